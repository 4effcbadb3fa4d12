/*
 * Binds a list of SearchMoudle search results to RecyclerView rows built from adapter_search_item.
 * onCreateViewHolder inflates a row, and SearchViewHolder looks up its views once.
 * onBindViewHolder passes the position to setData, which fills the row from mData: title, creator,
 * summary, date, download count, keyword chips and the selection icon. The adapter reads
 * isSelected but never changes it; taps on the selection area are only reported through the
 * listener given to setOnSearchIvClickListener. A tap on the content opens a login screen or a
 * detail screen.
 */
package cnki.net.psmc.adapter.search;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cnki.net.psmc.R;
import cnki.net.psmc.activity.detail.DetailActivity;
import cnki.net.psmc.activity.login.LoginActivity;
import cnki.net.psmc.moudle.search.SearchMoudle;
import cnki.net.psmc.util.CommonUtil;
import cnki.net.psmc.view.FlowLayout;

import java.util.ArrayList;
import java.util.List;

public class SearchAdapter  extends RecyclerView.Adapter{

    private Context mContext;
    /**
     * The caller's list itself, not a copy; getItemCount and setData read it on every bind, so
     * edits to it show once the adapter is notified.
     */
    private ArrayList<SearchMoudle> mData;
    /**
     * Optional; while it is null, taps on the selection area do nothing.
     */
    private OnSearchIvClickListener onSearchIvClickListener;

    public SearchAdapter(Context mContext, ArrayList<SearchMoudle> data) {
        this.mContext = mContext;
        this.mData = data;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.adapter_search_item,parent,false);
        return new SearchViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // onCreateViewHolder only ever creates SearchViewHolder, so this check passes for every
        // row.
        if(holder instanceof SearchViewHolder){
            ((SearchViewHolder) holder).setData(position);
        }
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    /**
     * 数据viewHolder
     */
    class SearchViewHolder extends RecyclerView.ViewHolder{
        /**
         * Holds one TextView chip per keyword, rebuilt on every bind.
         */
        private FlowLayout flowLayout;
        private TextView titleTv;
        private TextView contentTv;
        private TextView nameTv;
        private TextView timeTv;
        private TextView downloadTv;
        private TextView browserTv;
        private LinearLayout contentLayout;
        private LinearLayout selectIvLayout;
        private ImageView selectIv;

        public SearchViewHolder(View itemView) {
            super(itemView);
            flowLayout = (FlowLayout) itemView.findViewById(R.id.flow_layout);
            titleTv = (TextView)itemView.findViewById(R.id.search_title);
            contentTv = (TextView) itemView.findViewById(R.id.search_content);
            nameTv = (TextView) itemView.findViewById(R.id.name_tv);
            timeTv = (TextView) itemView.findViewById(R.id.time_tv);
            downloadTv = (TextView) itemView.findViewById(R.id.download_tv);
            browserTv = (TextView) itemView.findViewById(R.id.browser_tv);
            contentLayout = (LinearLayout) itemView.findViewById(R.id.content_layout);
            selectIvLayout = (LinearLayout) itemView.findViewById(R.id.select_iv_layout);
            selectIv = (ImageView) itemView.findViewById(R.id.select_iv);
        }

        /**
         * Every view is set on every call, including the else branches, because a recycled holder
         * still shows the previous row's text, chips and icon.
         */
        public void setData(final int position){
            final SearchMoudle searchMoudle = mData.get(position);
            String title = searchMoudle.Title;
            // Only the first "###" that has a "$$$" after it is highlighted; any later marker
            // pairs are stripped but get no colour.
            if (title.contains("###") && title.indexOf("$$$", title.indexOf("###")) > 0){
                int keyStart = title.indexOf("###");
                int keyEnd = title.indexOf("$$$", keyStart);
                Log.i("TAG", "title=" + title );
                // The highlighted keyword is wrapped as "###word$$$". For example, "ab###cd$$$ef"
                // gives keyStart 2 and keyEnd 7, so keyStrs is "cd". A title with a lone "#" or
                // no closing "$$$" is shown as it is.
                String keyStrs = title.substring(keyStart + 3, keyEnd);
                // Removing all markers moves the keyword back to keyStart, because the first "###"
                // is the only marker before it. For "ab###cd$$$ef" the text becomes "abcdef" and
                // the span covers 2 to 4, which is "cd".
                String keyStr = title.replace("###","").replace("$$$","");
                SpannableString spannableString =  new SpannableString(keyStr);
                spannableString.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.search_title)),
                        keyStart, keyStart + keyStrs.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                titleTv.setText(spannableString);
            }else{
                titleTv.setText(title);
            }
            String creator = searchMoudle.Creator;
            // Several creators are separated by ";". Only the first is kept and "等" is appended,
            // so "A;B;C" shows "A等". Markers are stripped afterwards, so creator names are never
            // highlighted.
            if(creator.contains(";")){
                creator = creator.split(";")[0] + "等";
            }
            creator = creator.replace("###","").replace("$$$","");
            nameTv.setText(creator);
            String summary = searchMoudle.Summary;
            // An empty summary is shown as "无" on one line; a reused holder gets its lines back.
            if(summary == null || "".equals(summary)) {
                summary = "无";
                contentTv.setSingleLine();
            } else {
                contentTv.setSingleLine(false);
            }
            contentTv.setText(summary);
            timeTv.setText(searchMoudle.Date);
            downloadTv.setText(searchMoudle.DownloadedTimes);
            //关键词
            if (searchMoudle.KeyWords != null && searchMoudle.KeyWords.size() > 0) {
                flowLayout.setVisibility(View.VISIBLE);
                // Old chips must be removed first; without this, a recycled holder would keep the
                // previous row's keywords and the new ones would be added after them.
                flowLayout.removeAllViews();
                addKeyWordView(searchMoudle.KeyWords, flowLayout);
            } else {
                flowLayout.setVisibility(View.GONE);
            }

            if(searchMoudle.isSelected){
                selectIv.setImageResource(R.drawable.search_selected);
            }else{
                selectIv.setImageResource(R.drawable.unselected);
            }
            contentLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // When CommonUtil.isOAuthExpired() is true, the tap opens LoginActivity
                    // instead. Otherwise DetailActivity gets the file name, table name and
                    // database code under "filename", "tablename" and "dbcode".
                    if (CommonUtil.isOAuthExpired()) {
                        Intent intent = new Intent(mContext, LoginActivity.class);
                        mContext.startActivity(intent);
                    } else {
                        Intent intent = new Intent(mContext, DetailActivity.class);
                        intent.putExtra("filename", searchMoudle.FileName);
                        intent.putExtra("tablename", searchMoudle.TableName);
                        intent.putExtra("dbcode", searchMoudle.DbCode);
                        mContext.startActivity(intent);
                    }
                }
            });
            selectIvLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(onSearchIvClickListener != null){
                        // Reports the position captured at bind time. Because setData reads
                        // isSelected only while binding, the listener has to notify the adapter
                        // before the icon changes.
                        onSearchIvClickListener.onSearchIvClick(position);
                    }
                }
            });
        }
    }

    public void setOnSearchIvClickListener(OnSearchIvClickListener onSearchIvClickListener) {
        this.onSearchIvClickListener = onSearchIvClickListener;
    }

    /**
     * 关键词
     */
    @SuppressLint("NewApi")
    private void addKeyWordView(List<String> keyWords, FlowLayout flowLayout) {
        // One params object is shared by all chips added in this call, leaving 12dp to the right
        // of each keyword and 8dp below it.
        ViewGroup.MarginLayoutParams layoutParams = new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.rightMargin = CommonUtil.dp2px(mContext, 12);
        layoutParams.bottomMargin = CommonUtil.dp2px(mContext, 8);
        TextView tv;

        for (int i = 0; i < keyWords.size(); i++) {
            tv = new TextView(mContext);
            // Markers are stripped, so keywords are shown as plain text without highlighting.
            String name = keyWords.get(i).replace("###", "").replace("$$$","");

            tv.setText(name);
            tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            tv.setTextColor(mContext.getResources().getColor(R.color.title_color));
            tv.setPadding(CommonUtil.dp2px(mContext, 4), CommonUtil.dp2px(mContext, 2), CommonUtil.dp2px(mContext, 4),
                    CommonUtil.dp2px(mContext, 2));
            tv.setBackground(mContext.getResources().getDrawable(R.drawable.search_hotword_backgroud));

            tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                }
            });
            flowLayout.addView(tv, layoutParams);
        }

    }

    /**
     * Implemented by the owner of the list to learn which row's selection area was tapped.
     */
    public interface OnSearchIvClickListener{
        void onSearchIvClick(int position);
    }
}
