/*
 * Builds a confirmation AlertDialog whose title and message travel in the fragment's arguments and
 * whose OK and cancel listeners sit in static fields. Because those fields are shared, the
 * listeners any instance uses are those from the latest newInstance call.
 */
package cnki.net.psmc.activity.base;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

public class BaseDialogFragment extends DialogFragment {

    static DialogInterface.OnClickListener mOk;
    static DialogInterface.OnClickListener mCancel;

    /**
     * Use this rather than the constructor: it stores both listeners and puts the texts under
     * "title" and "msg", the keys onCreateDialog reads back.
     */
    public static BaseDialogFragment newInstance(String title, String message,
            DialogInterface.OnClickListener onOK,
            DialogInterface.OnClickListener onCancel) {
        BaseDialogFragment frag = new BaseDialogFragment();
        mOk = onOK;
        mCancel = onCancel;
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("msg", message);
        frag.setArguments(args);
        return frag;
    }

    public BaseDialogFragment() {
        super();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // A null cancel listener is replaced by one that just dismisses the dialog it is clicked in;
        // once set it stays for later instances until newInstance overwrites it.
        if (mCancel == null) {
            mCancel = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            };
        }
        return new AlertDialog.Builder(getActivity())
                .setTitle(getArguments().getString("title"))
                .setMessage(getArguments().getString("msg"))
                .setPositiveButton("确定", mOk)
                .setNegativeButton("取消", mCancel)
                .create();
    }

}
