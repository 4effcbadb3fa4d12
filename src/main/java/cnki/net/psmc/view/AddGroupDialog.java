/*
 * Builds the new-group dialog from its layout, wires the cancel and confirm texts to one click
 * handler, and passes a confirmed name to the AddGroupBack the caller set. The callback is read at
 * click time, so it can be set after construction or after show.
 */
package cnki.net.psmc.view;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cnki.net.psmc.R;

/**
 * Centered dialog asking for the name of a new study group; an empty name keeps it open with a
 * toast, otherwise it closes and hands the trimmed name back.
 */
public class AddGroupDialog extends Dialog implements View.OnClickListener {
    private Context mContext;
    private EditText et;
    private AddGroupBack addGroupBack;

    public AddGroupDialog(Context context) {
        // setContentView must come before initView, which looks up its views in that layout.
        super(context, R.style.Dialog);
        setContentView(R.layout.dialog_add_group);
        mContext = context;
        initView();
    }

    private void initView() {
        et = (EditText) findViewById(R.id.add_group_et);
        TextView cancelTv = (TextView) findViewById(R.id.add_group_cancel_tv);
        cancelTv.setOnClickListener(this);
        TextView sureTv = (TextView) findViewById(R.id.add_group_sure_tv);
        sureTv.setOnClickListener(this);

        // A touch outside or the back key closes the dialog without calling the callback.
        setCanceledOnTouchOutside(true);
        setCancelable(true);
        // Both sizes wrap the content, so the dialog's size comes from the layout rather than the
        // default dialog width.
        Window window = getWindow();
        window.setGravity(Gravity.CENTER);
        WindowManager.LayoutParams params = window.getAttributes();
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        params.width = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(params);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.add_group_cancel_tv:
                dismiss();
                break;

            case R.id.add_group_sure_tv:
                // Trimmed first, so a name of only spaces counts as empty, and " math " is
                // reported as "math".
                String name = et.getText().toString().trim();
                if (TextUtils.isEmpty(name)) {
                    Toast.makeText(mContext, "专题名称不能为空", Toast.LENGTH_SHORT).show();
                    break;
                }
                // The dialog is closed before the callback runs, so the callback finds it already
                // dismissed.
                dismiss();
                // Without a callback, confirming only closes the dialog.
                if (addGroupBack != null) {
                    addGroupBack.onConfirmBack(name);
                }
                break;
        }
    }

    public void setAddGroupBack(AddGroupBack addGroupBack) {
        this.addGroupBack = addGroupBack;
    }

    public interface AddGroupBack {
        void onConfirmBack(String text);
    }
}
