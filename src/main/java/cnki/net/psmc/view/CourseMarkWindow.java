package cnki.net.psmc.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import cnki.net.psmc.R;
import cnki.net.psmc.moudle.study.StudyDetailLabelItemModel;

import java.util.ArrayList;

/**
 * Drop-down list of a course's labels. The rows are built from the given list each time the popup
 * is shown, so changes made to that list in the meantime appear. The first row "全部" reports an
 * empty id; a label row reports its id and label. Either pick dismisses the popup first.
 */
public class CourseMarkWindow extends PopupWindow {

    private Context mContext;
    private ArrayList<StudyDetailLabelItemModel> items;
    private MarkChanged markChanged;
    private LinearLayout list;

    public CourseMarkWindow(Context context, ArrayList<StudyDetailLabelItemModel> items, MarkChanged markChanged) {
        mContext = context;
        this.items = items;
        this.markChanged = markChanged;
        View window = LayoutInflater.from(context).inflate(R.layout.window_course_mark, null);
        list = (LinearLayout) window.findViewById(R.id.course_mark_list);

        setContentView(window);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setOutsideTouchable(true);
        setFocusable(true);
    }

    @Override
    public void showAsDropDown(View anchor, int xoff, int yoff) {
        list.removeAllViews();
        addRow("", "全部");
        for (int i = 0; i < items.size(); i++) {
            addRow(items.get(i).id, items.get(i).label);
        }
        super.showAsDropDown(anchor, xoff, yoff);
    }

    private void addRow(final String id, final String name) {
        int padding = (int) (12 * mContext.getResources().getDisplayMetrics().density);
        TextView row = new TextView(mContext);
        row.setText(name);
        row.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        row.setTextColor(0xFF333333);
        row.setPadding(padding, padding, padding, padding);
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                markChanged.markResult(id, name);
            }
        });
        list.addView(row);
    }

    public interface MarkChanged {
        void markResult(String id, String name);
    }
}
