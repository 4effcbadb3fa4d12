/*
 * Shows a prompt with a text field and cancel and confirm buttons, and hands the trimmed text to a
 * listener on confirm. The constructor inflates the layout and sizes the window to wrap its
 * content. The listener is attached afterwards through the chained setter.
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

public class RenameDialog extends Dialog implements View.OnClickListener{
    private Context mContext;
    private EditText et;
    private TextView cancleTv;
    private TextView sureTv;
    private OnSureClickListener listener;

    public RenameDialog(Context context) {
        super(context, R.style.Dialog);
        setContentView(R.layout.diialog_rename);
        mContext = context;
        initView();
    }

    private void initView() {
        et = findViewById(R.id.rename_et);
        cancleTv = findViewById(R.id.cancle_tv);
        cancleTv.setOnClickListener(this);
        sureTv = findViewById(R.id.sure_tv);
        sureTv.setOnClickListener(this);

        setCanceledOnTouchOutside(true);
        setCancelable(true);
        Window window = getWindow();
        // CENTER_HORIZONTAL gravity with WRAP_CONTENT on both axes leaves the window only as large
        // as its content.
        window.setGravity(Gravity.CENTER_HORIZONTAL);
        WindowManager.LayoutParams params = window.getAttributes();
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        params.width = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(params);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.cancle_tv:
                dismiss();
                break;

            case R.id.sure_tv:
                // Trimming makes input of only spaces count as empty: "   " becomes "" and
                // triggers the toast, while " a " is passed on as "a".
                String newName = et.getText().toString().trim();
                // With no listener set, confirm does nothing: no toast, no callback, and the
                // dialog stays open; with one set, the dialog closes only after a non-empty name
                // is delivered.
                if (listener != null) {
                    if (!TextUtils.isEmpty(newName)) {
                        listener.onSureClick(newName);
                        dismiss();
                    } else {
                        Toast.makeText(mContext,"输入内容不能为空",Toast.LENGTH_SHORT).show();
                    }
                }
                break;
        }
    }

    public RenameDialog setOnSureClickListener(OnSureClickListener listener){
        this.listener = listener;
        return this;
    }

    public interface OnSureClickListener{
        void onSureClick(String newName);
    }
}
