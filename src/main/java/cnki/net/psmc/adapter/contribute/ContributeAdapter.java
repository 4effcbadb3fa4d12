/*
 * Binds a list of contribution projects into RecyclerView rows that show each project's name and
 * the date part of its update time. onCreateViewHolder inflates one row layout, onBindViewHolder
 * hands the position to the holder, and the holder reads the project from the shared mData list.
 * Pressing a row's "more" icon calls the listener registered through setOnSelectMoreListener with
 * that row's position.
 */
package cnki.net.psmc.adapter.contribute;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cnki.net.psmc.R;
import cnki.net.psmc.moudle.contribute.ContributeMoudle;
import cnki.net.psmc.moudle.contribute.ContributeMoudleProject;

import java.util.ArrayList;

/**
 * Desc: 投稿列表
 */

public class ContributeAdapter extends RecyclerView.Adapter {
    private Context mContext;
    private ArrayList<ContributeMoudleProject> mData;

    public ContributeAdapter(Context context, ArrayList<ContributeMoudleProject> data) {
        mContext = context;
        mData = data;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(mContext)
                .inflate(R.layout.contribute_adapter_item, parent, false);
        return new ContributeViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ContributeViewHolder) {
            ((ContributeViewHolder)holder).setData(position);
        }
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    class ContributeViewHolder extends RecyclerView.ViewHolder {
        private TextView titleTv;
        private TextView timeTv;
        private TextView wordCountTv;//字数
        private ImageView selectMoreIv;

        public ContributeViewHolder(View itemView) {
            super(itemView);
            titleTv = (TextView) itemView.findViewById(R.id.contribute_title_tv);
            timeTv = (TextView) itemView.findViewById(R.id.contribute_time_tv);
            wordCountTv = (TextView) itemView.findViewById(R.id.contribute_word_count_tv);
            selectMoreIv = (ImageView) itemView.findViewById(R.id.select_more_iv);
        }

        /**
         * Only the text before the first space of updateTime is shown, so a value holding a date
         * and a time separated by a space displays just the date. A value with no space is shown
         * whole.
         */
        public void setData(final int position) {
            ContributeMoudle contributeMoudle = mData.get(position).project;
            titleTv.setText(contributeMoudle.name);

            String date = contributeMoudle.updateTime;
            String[] split = date.split(" ");
            timeTv.setText(split[0]);

            // The position is captured at bind time, but the listener field is read at click time,
            // so a listener set after binding is still used.
            selectMoreIv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listner.onSelectMore(position);
                }
            });

        }
    }

    public void setOnSelectMoreListener(OnSelectMoreListner listener) {
        this.listner = listener;
    }

    private OnSelectMoreListner listner;

    /**
     * Callback for the "more" icon; it receives the adapter position of the row that was pressed.
     */
    public interface OnSelectMoreListner {
        void onSelectMore(int positon);
    }

}
