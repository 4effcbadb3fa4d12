/*
 * Builds a bottom-anchored, full-width picker dialog whose three text rows share one click handler
 * that routes by view id. The constructor inflates the layout and configures the window at once,
 * so the dialog is ready before show. The listener is attached afterwards through the chained
 * setter and is read only when a row is tapped.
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

/**
 * Bottom sheet offering camera or album; the listener gets code 1 for the camera and 2 for the
 * album, and the dialog closes after either.
 */
public class PictureDialog extends Dialog implements View.OnClickListener{
    private Context mContext;
    private TextView cameraTv;
    private TextView albumTv;
    private TextView cancle;
    private OnClickPcitureAndAlbumListener listerner;
    public PictureDialog(Context context) {
        super(context, R.style.Dialog);
        setContentView(R.layout.dialog_picture);
        mContext = context;
        initView();
    }

    private void initView(){
        cameraTv = findViewById(R.id.camera_tv);
        albumTv = findViewById(R.id.album_tv);
        cancle = findViewById(R.id.picture_cancle);
        cameraTv.setOnClickListener(this);
        albumTv.setOnClickListener(this);
        cancle.setOnClickListener(this);

        // Back press and touches outside the window close it without any listener call, just as
        // the cancel row does.
        setCanceledOnTouchOutside(true);
        setCancelable(true);
        Window window = getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.ios_bottom_dialog_anim);
        // MATCH_PARENT width with BOTTOM gravity spans the window edge to edge at the bottom,
        // while WRAP_CONTENT keeps its height to that of the rows.
        WindowManager.LayoutParams params = window.getAttributes();
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(params);
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.camera_tv:
                listerner.onClickItem(1);
                dismiss();
                break;

            case R.id.album_tv:
                listerner.onClickItem(2);
                dismiss();
                break;

            case R.id.picture_cancle:
                dismiss();
                break;
        }
    }

    /**
     * Returns this so the setter can be chained onto the constructor before show.
     */
    public PictureDialog setOnClickPictureAndAlbumListerner(OnClickPcitureAndAlbumListener listerner){
        this.listerner= listerner;
        return this;
    }


    public interface OnClickPcitureAndAlbumListener{
        void onClickItem(int code);
    }
}
