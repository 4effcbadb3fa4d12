/*
 * Bottom-anchored, full-width dialog with two options. Each option passes a fixed connector string
 * to the listener and then closes the dialog. The constructor inflates the layout and configures
 * the window at once, and the listener is attached afterwards through the chained setter.
 */
package cnki.net.psmc.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import cnki.net.psmc.R;

public class SearchLinkDialog extends Dialog implements View.OnClickListener{
    private Context mContext;
    private TextView andTv;
    private TextView orTv;
    private OnSearchLinkListener listener;
    public SearchLinkDialog(Context context) {
        super(context, R.style.Dialog);
        setContentView(R.layout.dialog_search_link);
        mContext= context;
        initView();
    }

    private void initView() {
        andTv = findViewById(R.id.and_tv);
        andTv.setOnClickListener(this);
        orTv = findViewById(R.id.or_tv);
        orTv.setOnClickListener(this);
        setCanceledOnTouchOutside(true);
        setCancelable(true);
        Window window = getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.ios_bottom_dialog_anim);
        WindowManager.LayoutParams params = window.getAttributes();
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(params);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){

            // The dialog closes on either option even when no listener is set, so a tap then just
            // dismisses it.
            case R.id.and_tv:
                if (listener != null) {
                    // The listener receives this literal string rather than a numeric code, so
                    // callers must compare against these exact values.
                    listener.onSearchLinkClick("并且");
                }
                dismiss();
                break;

            case R.id.or_tv:
                if (listener != null) {
                    listener.onSearchLinkClick("或者");
                }
                dismiss();
                break;
        }
    }

    /**
     * Returns this so it can be chained onto the constructor.
     */
    public SearchLinkDialog setOnSearchLinkListener(OnSearchLinkListener listener){
        this.listener = listener;
        return this;
    }

    public interface OnSearchLinkListener{
        void onSearchLinkClick(String link);
    }
}
