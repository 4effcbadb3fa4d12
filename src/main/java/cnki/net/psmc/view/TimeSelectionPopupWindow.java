/*
 * Shows a radio-group popup for picking a time range. It preselects the option given by checkItem
 * and reports each new choice as an index to the callback. The same 0 to 3 index maps onto the
 * four radio ids both when preselecting and when reporting, so a value from onSelect can be passed
 * back as checkItem next time. A touch listener on the root view dismisses the popup when a touch
 * is lifted outside the root's bounds.
 */
package cnki.net.psmc.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.RadioGroup;

import cnki.net.psmc.R;

public class TimeSelectionPopupWindow extends PopupWindow {

    private RadioGroup radioGroup;
    private OnTimeSelect onTimeSelect;

    public TimeSelectionPopupWindow(Context context , OnTimeSelect onTimeSelect, int checkItem){
        this.onTimeSelect = onTimeSelect;
        View window = LayoutInflater.from(context).inflate(R.layout.window_time_selection,null);

        radioGroup = window.findViewById(R.id.radio_group_time_select);

        setContentView(window);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);


        // Preselection happens before the change listener is attached, so it never fires onSelect;
        // a checkItem outside 0 to 3 leaves the group as the layout defines it.
        switch (checkItem){
            case 0:
                radioGroup.check(R.id.radio_time_window_all);
                break;
            case 1:
                radioGroup.check(R.id.radio_time_window_week);
                break;
            case 2:
                radioGroup.check(R.id.radio_time_window_month);
                break;
            case 3:
                radioGroup.check(R.id.radio_time_window_three_month);
                break;
        }

        // Fires only on a change, so tapping the option that is already checked neither reports
        // nor dismisses.
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Dismissal comes before the callback; for example, choosing the month option
                // closes the popup and then calls onSelect(2).
                dismiss();
                switch (checkedId){
                    case R.id.radio_time_window_all:
                        TimeSelectionPopupWindow.this.onTimeSelect.onSelect(0);
                        break;
                    case R.id.radio_time_window_week:
                        TimeSelectionPopupWindow.this.onTimeSelect.onSelect(1);
                        break;
                    case R.id.radio_time_window_month:
                        TimeSelectionPopupWindow.this.onTimeSelect.onSelect(2);
                        break;
                    case R.id.radio_time_window_three_month:
                        TimeSelectionPopupWindow.this.onTimeSelect.onSelect(3);
                        break;
                }


            }
        });

        //设置触摸之外消失
        window.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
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
                // Returning true consumes every touch on the root view, whether or not it
                // dismisses.
                return true;
            }
        });
    }


    public interface OnTimeSelect {
        void onSelect(int time);
    }

}
