/*
 * Holds one assembler row. It fills the title, date and source label from an AssemblerItemModel,
 * reports checkbox changes to the shared OnAssemblerStateChanged callback, and shows the checkbox
 * only in selection mode.
 */
package cnki.net.psmc.adapter.folder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import cnki.net.psmc.R;
import cnki.net.psmc.fragment.folder.OnAssemblerStateChanged;
import cnki.net.psmc.moudle.folder.AssemblerItemModel;

class AssemblerView extends RecyclerView.ViewHolder {
    private TextView textTitle;
    private TextView textType;
    private TextView textTime;
    private CheckBox checkBox;

    public AssemblerView(View itemView) {
        super(itemView);
        textTitle = itemView.findViewById(R.id.text_assembler_title);
        textType = itemView.findViewById(R.id.text_assembler_type);
        textTime = itemView.findViewById(R.id.text_assembler_time);
        checkBox = itemView.findViewById(R.id.check_assembler);
    }

    public void bindData(final AssemblerItemModel model, final OnAssemblerStateChanged onChanged, boolean isShowSelect) {
        textTitle.setText(model.title);
        if (model.time != null) {//只取年月日
            // Assumes the time has at least ten characters, since substring(0, 10) throws
            // StringIndexOutOfBoundsException on a shorter string.
            textTime.setText(model.time.substring(0, 10));
        } else {
            textTime.setText("");
        }
        // The previous bind's listener is dropped first, so showing this model's tick does not
        // change the ticked set.
        checkBox.setOnCheckedChangeListener(null);
        checkBox.setChecked(onChanged.isSelected(model));
        //添加汇编
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The callback gets the model this holder was bound to, with true when checked and
                // false when unchecked.
                onChanged.onSelect(model, isChecked);
            }
        });
        //判断来源
        switch (model.sourceType) {
            case 1:
                textType.setText("来源：单篇文献笔记的汇编");
                break;
            case 2:
                textType.setText("来源：专题笔记的汇编");
                break;
            case 3:
                textType.setText("来源：我的创作");
                break;
            // Any sourceType other than 2 or 3 gets the same label as 1, including 0 or negative
            // values.
            default:
                textType.setText("来源：单篇文献笔记的汇编");
                break;
        }
        // GONE rather than INVISIBLE removes the checkbox's space from the row layout when
        // selection is off.
        if (isShowSelect) {
            checkBox.setVisibility(View.VISIBLE);
        } else {
            checkBox.setVisibility(View.GONE);
        }
    }
}
