/*
 * Builds label views for a flow layout from a list of strings and colours each label by a state
 * flag. One constructor gives every label the same flag; the other sets isAll and takes
 * per-position flags from isContainList. setBacColor styles whichever label the tv field last
 * pointed at, so getView and both setTv methods first point tv at a view and then style it.
 */
package cnki.net.psmc.adapter.detail;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import cnki.net.psmc.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 关键字布局
 */
public class AddFlowAdapter extends FlowAdapter {
    private int flag = 1;//状态
    /**
     * True only when built with per-position flags; getView then reads isContainList instead of
     * flag.
     */
    private boolean isAll = false;
    private List<String> mData;
    private Context mContext;
    private ArrayList<Integer> isContainList;
    private TextView tv;

    public AddFlowAdapter(Context context, List<String> mData, int flag) {
        mContext = context;
        this.mData = mData;
        this.flag = flag;
    }

    public AddFlowAdapter(Context context, List<String> mData,ArrayList<Integer> isContainList) {
        mContext = context;
        this.mData = mData;

        isAll = true;
        this.isContainList = isContainList;
    }

    @Override
    public int getCount() {
        return mData == null ? 0 : mData.size();
    }

    @Override
    public View getView(int position) {
        // A new view is inflated for every call, with no parent, so no views are reused.
        View view = LayoutInflater.from(mContext).inflate(R.layout.view_label, null);
        tv = (TextView) view.findViewById(R.id.tv);
        tv.setText(mData.get(position));
        //状态
        if(!isAll) {
            setBacColor(flag);
        }else{
            int i = isContainList.get(position);
            setBacColor(i);
        }
        return view;
    }

    public void setTv(View rootView,int flag){
        tv = (TextView) rootView.findViewById(R.id.tv);
        setBacColor(flag);

    }
    /**
     * Applies the given flag now but records 0 for this position, so a later getView draws it with
     * the 0 style.
     */
    public void setTv(View rootView,int flag,int position){
        tv = (TextView) rootView.findViewById(R.id.tv);
        isContainList.set(position,0);
        setBacColor(flag);
    }
    /**
     * Flags 0, 1 and 2 pick three pairs of background and text colour. Any other value leaves the
     * label as it is.
     */
    public void setBacColor(int flag){
        if (flag == 0) {
            tv.setBackgroundResource(R.drawable.view_label_nor);
            tv.setTextColor(mContext.getResources().getColor(R.color.title_color));
        } else if (flag == 1) {
            tv.setBackgroundResource(R.drawable.view_label_sel);
            tv.setTextColor(mContext.getResources().getColor(R.color.hint_view_color));
        } else if (flag == 2) {
            tv.setBackgroundResource(R.drawable.label_long_sel);
            tv.setTextColor(mContext.getResources().getColor(R.color.white_color));
        }
    }

    //更新数据
    public void refresh(List<String> mData) {
        // Only replaces the stored list; the new data appears in views built by later getView
        // calls.
        this.mData = mData;
    }

    //更新数据
    public void refresh(List<String> mData,int flag) {
        this.mData = mData;
        this.flag = flag;
    }

    //更新数据
    public void refresh(List<String> mData,ArrayList<Integer> isContainList,int flag) {
        this.mData = mData;
        this.isContainList = isContainList;
        this.flag = flag;
    }

}
