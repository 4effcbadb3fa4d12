/*
 * Builds one TextView row per string, each keeping its own index, and stores the checked index in
 * a field that updateRows reads to colour the rows blue or grey. The popup is focusable and
 * touchable outside, so a tap outside or the back key closes it without a pick.
 */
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

import java.util.ArrayList;

/**
 * Drop-down list of choices with the checked one highlighted; a pick checks it, dismisses the
 * popup and reports its index.
 */
public class DetailTypeWindow extends PopupWindow {

    private LinearLayout list;
    private OnTypeSelect onTypeSelect;
    private int checkedIndex;

    public DetailTypeWindow(Context context, ArrayList<String> items, OnTypeSelect onTypeSelect, int checkedIndex) {
        this.onTypeSelect = onTypeSelect;
        this.checkedIndex = checkedIndex;
        View window = LayoutInflater.from(context).inflate(R.layout.window_detail_type, null);
        list = (LinearLayout) window.findViewById(R.id.detail_type_list);
        // 12dp in pixels; at density 2.0 the padding is 24px.
        int padding = (int) (12 * context.getResources().getDisplayMetrics().density);
        for (int i = 0; i < items.size(); i++) {
            // A final copy for each pass lets the click listener keep this row's index.
            final int index = i;
            TextView row = new TextView(context);
            row.setText(items.get(i));
            row.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            row.setPadding(padding, padding, padding, padding);
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Stored before dismiss, so showing the same window again highlights this
                    // pick.
                    DetailTypeWindow.this.checkedIndex = index;
                    updateRows();
                    dismiss();
                    // onTypeSelect is called without a null check, so the constructor needs a
                    // listener.
                    DetailTypeWindow.this.onTypeSelect.onSelect(index);
                }
            });
            list.addView(row);
        }
        // Colours the initial checked row; an index outside 0 to size-1 leaves every row grey.
        updateRows();

        setContentView(window);
        // WRAP_CONTENT width makes the popup as wide as its longest row.
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setOutsideTouchable(true);
        setFocusable(true);
    }

    private void updateRows() {
        // Child i matches item i, since rows are added in item order and never removed.
        for (int i = 0; i < list.getChildCount(); i++) {
            ((TextView) list.getChildAt(i)).setTextColor(i == checkedIndex ? 0xFF1E88E5 : 0xFF333333);
        }
    }
}
