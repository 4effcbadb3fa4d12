/*
 * Pops up a menu of four rows, and each row closes the popup and reports a fixed type number to
 * the callback given to the constructor. The constructor inflates and measures the content, wires
 * the rows, then installs the content with a wrap-content size. A touch listener on the root view
 * closes the popup when a finger is lifted outside the root's bounds.
 */
package cnki.net.psmc.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import cnki.net.psmc.R;

public class StudyAddPopupWindow extends PopupWindow implements View.OnClickListener {

    private RelativeLayout relaScan;
    private RelativeLayout relaCreate;
    private RelativeLayout relaCnkiFile;
    private RelativeLayout relaUpload;
    /**
     * May be null; each click checks it before calling.
     */
    private StudyCallBack studyCallBack;

    public StudyAddPopupWindow(Context context , StudyCallBack studyCallBack){
        View window = LayoutInflater.from(context).inflate(R.layout.window_study_add,null);
        // Measuring with unspecified specs gives the content its natural size before it is
        // shown.
        window.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        this.studyCallBack = studyCallBack;


        relaCnkiFile = window.findViewById(R.id.rela_window_cnki_file);
        relaUpload = window.findViewById(R.id.rela_window_upload);
        relaCreate = window.findViewById(R.id.rela_window_create);
        relaScan = window.findViewById(R.id.rela_window_scan);
        relaCnkiFile.setOnClickListener(this);
        relaUpload.setOnClickListener(this);
        relaCreate.setOnClickListener(this);
        relaScan.setOnClickListener(this);


        setContentView(window);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Focusable lets the popup take key events such as back while it is open.
        setFocusable(true);


        //设置触摸之外消失
        window.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Bounds come from the view's position within its parent, while x and y are
                // relative to the view itself; a lift with x left of left, right of right, above
                // top or below bottom dismisses the popup.
                int top = v.getTop() ;
                int bottom = v.getBottom() ;
                int left = v.getLeft() ;
                int right = v.getRight() ;
                int y = (int) event.getY() ;
                int x = (int) event.getX() ;

                //抬起时判断点击坐标是否在布局内  如果在 不消失  否则消失
                if (event.getAction() == MotionEvent.ACTION_UP){
                    if (x < left || x > right || y < top || y > bottom){
                        dismiss();
                    }
                }
                // Returning true consumes every touch on the root, including down and move events,
                // which never dismiss.
                return true;
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The cnki_file row reports 0, upload 1, create 2 and scan 3; in each case the popup
            // is dismissed before the callback runs.
            case R.id.rela_window_cnki_file:
                dismiss();
                if (null != studyCallBack) {
                    studyCallBack.backType(0);
                }
                break;
            case R.id.rela_window_upload:
                dismiss();
                if (null != studyCallBack) {
                    studyCallBack.backType(1);
                }
                break;
            case R.id.rela_window_create:
                dismiss();
                if (null != studyCallBack) {
                    studyCallBack.backType(2);
                }
                break;
            case R.id.rela_window_scan:
                dismiss();
                if (null != studyCallBack) {
                    studyCallBack.backType(3);
                }
                break;
        }
    }

    public interface StudyCallBack{
        void backType(int type);
    }

}
