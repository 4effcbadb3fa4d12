/*
 * Lists assembler items in a RecyclerView and switches every row into selection mode at once. A
 * long press on any row sets the shared isShowSelect flag, tells the OnAssemblerStateChanged
 * callback to show its menu, and rebinds all rows so each checkbox appears. The owner calls
 * changeCheck to turn the mode on or off the same way, for example to hide the checkboxes again.
 */
package cnki.net.psmc.adapter.folder;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cnki.net.psmc.R;
import cnki.net.psmc.fragment.folder.OnAssemblerStateChanged;
import cnki.net.psmc.moudle.folder.AssemblerItemModel;

import java.util.ArrayList;

public class AssemblerAdapter extends RecyclerView.Adapter<AssemblerView> {
    private LayoutInflater inflater;
    private ArrayList<AssemblerItemModel> list;
    private OnAssemblerStateChanged onChanged;

    //是否显示选择框
    private boolean isShowSelect = false;

    public AssemblerAdapter(Context context, ArrayList<AssemblerItemModel> list, OnAssemblerStateChanged onChanged) {
        inflater = LayoutInflater.from(context);
        this.list = list;
        this.onChanged = onChanged;
    }

    @Override
    public AssemblerView onCreateViewHolder(ViewGroup parent, int viewType) {
        return new AssemblerView(inflater.inflate(R.layout.item_folder_assembler, parent, false));
    }

    @Override
    public void onBindViewHolder(AssemblerView holder, int position) {
        // The listener is set again on each bind because holders are recycled across positions.
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                //显示批量删除和选择
                isShowSelect = true;
                onChanged.onShowMenu();
                notifyDataSetChanged();
                // Returning false leaves the long press unconsumed, so other handlers may still
                // react to it.
                return false;
            }
        });
        holder.bindData(list.get(position),onChanged,isShowSelect);
    }

    /**
     * 改变
     *
     * @param isShow true显示 false隐藏
     */
    public void changeCheck(boolean isShow) {
        isShowSelect = isShow;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return list.size();
    }
}
