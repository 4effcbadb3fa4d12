/*
 * Shows a row of condition strings in one of two looks, chosen once at construction. One is a
 * plain text item; the other is a selectable item whose underline and text color follow each
 * ConditionMoudle's isSelected flag. Both holder kinds read the adapter's shared mData and report
 * taps by position through the single OnItemClickListener, which may be set after construction.
 */
package cnki.net.psmc.adapter.main;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cnki.net.psmc.R;
import cnki.net.psmc.moudle.search.ConditionMoudle;
import cnki.net.psmc.util.CommonUtil;

import java.util.ArrayList;

public class MyMainConditionAdapter extends RecyclerView.Adapter {
    private Context mContext;
    private ArrayList<ConditionMoudle> mData;
    private OnItemClickListener listener;
    //是否用搜索页的可选中样式
    private boolean isSelectable = false;

    public MyMainConditionAdapter(Context context, ArrayList<ConditionMoudle> list) {
        this.mContext = context;
        this.mData = list;
    }

    /**
     * A true flag picks the selectable layout and SearchConditonViewHolder for every row; the
     * two-argument constructor leaves it false.
     */
    public MyMainConditionAdapter(Context context, ArrayList<ConditionMoudle> list, boolean flag) {
        this(context, list);
        isSelectable = flag;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (isSelectable) {//来自搜索页
            View view = LayoutInflater.from(mContext).inflate(R.layout.search_condition_item, parent, false);
            return new SearchConditonViewHolder(view);
        } else {
            View view = LayoutInflater.from(mContext).inflate(R.layout.main_condiditon_item, parent, false);
            return new MainConditionAdapter(view);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The instanceof dispatch is needed because the holder type depends only on
        // isSelectable; viewType is never used.
        if (holder instanceof MainConditionAdapter) {
            ((MainConditionAdapter) holder).setData(position);
        } else if (holder instanceof SearchConditonViewHolder) {
            ((SearchConditonViewHolder) holder).setData(position);
        }
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    /**
     * Tap handlers read this field when clicked, so a listener set after binding still gets later
     * taps.
     */
    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * Plain row holder that shows the condition text and forwards taps on the text view itself.
     */
    class MainConditionAdapter extends RecyclerView.ViewHolder {
        private TextView tv;

        public MainConditionAdapter(View view) {
            super(view);
            this.tv = (TextView) view.findViewById(R.id.condition_item_tv);
        }

        public void setData(final int position) {
            ConditionMoudle moudle = mData.get(position);
            String condition = moudle.condition;
            tv.setText(condition);
            tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The captured position is the one at bind time, so rows must be rebound after
                    // the list changes or taps report old indexes.
                    if (listener != null) listener.onItemClick(position);
                }
            });
        }
    }

    class SearchConditonViewHolder extends RecyclerView.ViewHolder {
        private TextView tv;
        private View underlineView;
        private LinearLayout layout;

        public SearchConditonViewHolder(View view) {
            super(view);
            this.tv = (TextView) view.findViewById(R.id.search_condition_item_tv);
            this.underlineView = view.findViewById(R.id.underline_view);
            this.layout = (LinearLayout) view.findViewById(R.id.layout);
        }

        /**
         * Selection is drawn from the model and not tracked here. The owner must update isSelected
         * and notify the adapter for a tap to move the highlight.
         */
        public void setData(final int position) {
            ConditionMoudle moudle = mData.get(position);
            String condition = moudle.condition;
            boolean flag = moudle.isSelected;
            tv.setText(condition);
            // 判断是否被选中
            if (flag) {
                underlineView.setVisibility(View.VISIBLE);
                tv.setTextColor(mContext.getResources().getColor(R.color.blue_color));
            } else {
                // INVISIBLE keeps the underline's space, so the row height stays the same between
                // selected and unselected states.
                underlineView.setVisibility(View.INVISIBLE);
                tv.setTextColor(mContext.getResources().getColor(R.color.unselect_gray_color));
            }
            layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) listener.onItemClick(position);
                }
            });
            //layout的右外边距
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) layout.getLayoutParams();
            // Every item but the last gets a 15dp right margin, so spacing appears only between
            // items: with three items, positions 0 and 1 get 15dp and position 2 gets 0. Both
            // branches set the margin because recycled holders keep the old one.
            if (position == mData.size() - 1) {//最后一个
                lp.rightMargin = 0;
            } else {
                lp.rightMargin = CommonUtil.dp2px(mContext, 15);
            }
            layout.setLayoutParams(lp);
        }
    }


    /**
     * Receives the adapter position of the tapped row.
     */
    public interface OnItemClickListener {
        void onItemClick(int position);
    }

}
