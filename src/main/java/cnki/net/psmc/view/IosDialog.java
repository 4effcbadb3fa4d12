/*
 * Shows a full-width sheet anchored at the bottom of the screen with three rows. Any row tap
 * closes the sheet first. Only rename and delete reach the listener, and only when one is set;
 * cancel just closes.
 */
package cnki.net.psmc.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import cnki.net.psmc.R;

/**
 * iOS-style bottom sheet with rename, delete and cancel; a picked item closes the sheet and
 * reports "rename" or "delete".
 */
public class IosDialog extends Dialog implements View.OnClickListener {
    private OnClickIosDialogListener listener;

    public IosDialog(Context context) {
        super(context, R.style.Dialog);
        setContentView(R.layout.dialog_ios);
        initView();
    }

    private void initView() {
        findViewById(R.id.ios_rename_tv).setOnClickListener(this);
        findViewById(R.id.ios_delete_tv).setOnClickListener(this);
        findViewById(R.id.ios_cancel_tv).setOnClickListener(this);

        // Touching outside or pressing back also closes it without calling the listener.
        setCanceledOnTouchOutside(true);
        setCancelable(true);
        Window window = getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.ios_bottom_dialog_anim);
        // The window attributes are changed after the content is set, so the sheet spans the
        // screen width and is only as tall as its rows.
        WindowManager.LayoutParams params = window.getAttributes();
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(params);
    }

    @Override
    public void onClick(View v) {
        // dismiss runs for every tapped row, including cancel, which has no case below.
        dismiss();
        switch (v.getId()) {
            case R.id.ios_rename_tv:
                if (listener != null) {
                    listener.onClickItem("rename");
                }
                break;

            case R.id.ios_delete_tv:
                if (listener != null) {
                    listener.onClickItem("delete");
                }
                break;
        }
    }

    /**
     * Returns this so show() can be chained.
     */
    public IosDialog setOnClickIosDialogListener(OnClickIosDialogListener listener) {
        // A null listener is allowed, in which case taps only close the sheet.
        this.listener = listener;
        return this;
    }

    public interface OnClickIosDialogListener {
        void onClickItem(String type);
    }
}
