/*
 * Lists article records from MainDataMoudle as cards. Each bind fills the file type, source,
 * title, summary, authors, citation and download counts and time, and collapses empty fields.
 * Tapping a card opens DetailActivity with the record's readUrl while CommonUtil reports the
 * authorization as valid, or opens LoginActivity when it has expired.
 */
package cnki.net.psmc.adapter.main;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cnki.net.psmc.R;
import cnki.net.psmc.activity.detail.DetailActivity;
import cnki.net.psmc.activity.login.LoginActivity;
import cnki.net.psmc.moudle.main.MainDataMoudle;
import cnki.net.psmc.util.CommonUtil;

import java.util.ArrayList;

public class MyVpFragmentAdapter extends RecyclerView.Adapter{
    private Context mContext;
    private ArrayList<MainDataMoudle> mData;

    public MyVpFragmentAdapter(Context context, ArrayList<MainDataMoudle> list) {
        this.mContext = context;
        this.mData = list;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.main_fragment_adapter_item, parent, false);
        return new VpFragmentViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof VpFragmentViewHolder) {
            ((VpFragmentViewHolder) holder).setData(position);
        }
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    /**
     * Card holder: all views are looked up once in the constructor and reused on every bind.
     */
    class VpFragmentViewHolder extends RecyclerView.ViewHolder {
        private TextView titleTv,contentTv,authorTv,citedTv,downloadTv,timeTv,lblSource,lblFileType;
        private LinearLayout layout,nameLayout;
        private RelativeLayout citedDownLayout;

        public VpFragmentViewHolder(View view) {
            super(view);
            this.titleTv = (TextView) view.findViewById(R.id.main_adapter_title_tv);
            this.contentTv = (TextView) view.findViewById(R.id.content_tv);
            this.authorTv = (TextView) view.findViewById(R.id.author_tv);
            this.citedTv = (TextView) view.findViewById(R.id.main_cited_tv);
            this.downloadTv = (TextView) view.findViewById(R.id.main_download_tv);
            this.timeTv = (TextView) view.findViewById(R.id.main_time_tv);
            this.layout = (LinearLayout) view.findViewById(R.id.content_layout);
            this.nameLayout = (LinearLayout) view.findViewById(R.id.name_layout);
            this.citedDownLayout = (RelativeLayout) view.findViewById(R.id.cited_download_layout);
            this.lblSource = view.findViewById(R.id.lbl_source);
            this.lblFileType = view.findViewById(R.id.lbl_fileType);
        }

        public void setData(int position) {
            final MainDataMoudle mainDataMoudle = mData.get(position);
            // Only a fileType containing "xml" in any letter case shows XML; an empty, null or
            // other type shows PDF, so "text/XML" gives XML and "caj" gives PDF.
            if (!TextUtils.isEmpty(mainDataMoudle.fileType)){
                if (mainDataMoudle.fileType.toLowerCase().contains("xml")){
                    lblFileType.setText("XML");
                }else {
                    lblFileType.setText("PDF");
                }
            }else {
                lblFileType.setText("PDF");
            }
            lblSource.setText(CommonUtil.getCnkiFileSource(mainDataMoudle.dbcode));
            titleTv.setText(mainDataMoudle.title);
            String content = mainDataMoudle.summary;
            // Null and empty summaries both hide the summary line, and equals is called on the
            // literal so a null content does not throw before the null check.
            if ("".equals(content) || content == null) {
                contentTv.setVisibility(View.GONE);
            } else {
                contentTv.setVisibility(View.VISIBLE);
                contentTv.setText(content);
            }
            //处理作者
            String sAuthor = mainDataMoudle.author;
            // With no author, the name row is removed and the counts row gets a 15dp top margin
            // instead of 3dp to keep spacing under the content. Both branches set the margin
            // because recycled holders keep the previous value.
            if (sAuthor == null || "".equals(sAuthor)) {
                nameLayout.setVisibility(View.GONE);
                ViewGroup.MarginLayoutParams pl = (ViewGroup.MarginLayoutParams) citedDownLayout.getLayoutParams();
                pl.topMargin = CommonUtil.dp2px(mContext,15);
                citedDownLayout.setLayoutParams(pl);
            } else {
                nameLayout.setVisibility(View.VISIBLE);
                // Semicolon-separated authors are shown separated by spaces, so "A;B;C" becomes "A
                // B C".
                if (sAuthor.contains(";")){
                    sAuthor = sAuthor.replace(";"," ");
                }
                authorTv.setText(sAuthor);
                ViewGroup.MarginLayoutParams pl = (ViewGroup.MarginLayoutParams) citedDownLayout.getLayoutParams();
                pl.topMargin = CommonUtil.dp2px(mContext,3);
                citedDownLayout.setLayoutParams(pl);
            }
            //引用数量
            String citedNum = mainDataMoudle.citationTimes;
            // Missing counts show as 0 rather than an empty label, and the citation count keeps
            // its 被引 prefix in both cases.
            if (TextUtils.isEmpty(citedNum)) {
                citedTv.setText("被引 0");
            } else {
                citedTv.setText("被引 "+citedNum);
            }
            // 下载数量
            String downNum = mainDataMoudle.downloads;
            if (TextUtils.isEmpty(downNum)) {
                downloadTv.setText("0");
            } else {
                downloadTv.setText(downNum);
            }

            timeTv.setText(mainDataMoudle.postTime);
            // The listener captures the final model, so a tap acts on the record bound to this
            // holder at bind time.
            layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The authorization check runs at tap time, not bind time, so it follows the
                    // current login state.
                    if (!CommonUtil.isOAuthExpired()) {
                        Intent intent = new Intent(mContext, DetailActivity.class);
                        //没有readurl时候
                        if (TextUtils.isEmpty(mainDataMoudle.readUrl)) {
                            // Without a readUrl the detail screen is not started; only a toast is
                            // shown and the prepared intent is dropped.
                            Toast.makeText(mContext, "当前文献错误", Toast.LENGTH_LONG).show();
                        } else {
                            intent.putExtra("readUrl", mainDataMoudle.readUrl);
                            mContext.startActivity(intent);
                        }
                    } else {
                        // Expired authorization opens login without passing along the tapped
                        // record.
                        Intent intent = new Intent(mContext, LoginActivity.class);
                        mContext.startActivity(intent);
                    }
                }
            });
        }
    }
}
