/*
 * Feeds one RecyclerView with detail items of a single kind, chosen by the type string: catalog
 * entries, notes or abstracts. getItemViewType maps that string to one of three view types for
 * every position, onCreateViewHolder inflates the matching layout, and each holder casts its item
 * from the shared data list to the model for that kind. Notes hold HTML, which analyseHtmlData
 * splits into plain text, attachment link rows and thumbnail images; abstracts are also parsed
 * with Jsoup. Catalog and note clicks go to an optional OnDetailClickListener registered through
 * setOnDetailClickListener.
 */
package cnki.net.psmc.adapter.detail;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cnki.net.psmc.R;
import cnki.net.psmc.moudle.BaseModel;
import cnki.net.psmc.moudle.detail.DetailAbstractMoudle;
import cnki.net.psmc.moudle.detail.DetailCatlogMoudle;
import cnki.net.psmc.moudle.detail.DetailNoteMoudle;
import cnki.net.psmc.moudle.detail.DetailPdfCatlogMoudle;
import cnki.net.psmc.moudle.detail.LinkMoudle;
import cnki.net.psmc.util.CommonUtil;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.LazyHeaders;
import com.net.cnki.wrllibrary.util.ImageLoaderManager;

import java.util.ArrayList;
import java.util.List;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

/**
 * Desc:分出对应的数据进行适配
 */

public class FragmentFactoryAdapter extends RecyclerView.Adapter {
    private Context mContext;
    private List<BaseModel> data;
    private ImageLoaderManager mImageLoaderManager;
    /**
     * Label that selects the item kind for the whole list. getItemViewType compares it against the
     * catalog, note and abstract labels.
     */
    private String type;
    /**
     * View type codes returned by getItemViewType; each maps to one holder class in
     * onCreateViewHolder.
     */
    private final int MENU_TYPE = 10;//目录类型
    private final int NOTE_TYPE = 11;//笔记类型
    private final int ABSTRACT_TYPE = 12;//文摘类型
    /**
     * When true, catalog items are DetailPdfCatlogMoudle and their indent comes from levels.
     * Otherwise they are DetailCatlogMoudle, which carries its own Level.
     */
    private boolean isPdf = false;
    /**
     * Indent levels for PDF catalog items, read at the same index as data. Only the second
     * constructor sets it.
     */
    private List<Integer> levels;

    public FragmentFactoryAdapter(Context context, List<BaseModel> data,
                                  String type,boolean isPDF) {
        mContext = context;
        this.data = data;
        this.type = type;
        this.isPdf = isPDF;
        mImageLoaderManager = ImageLoaderManager.getInstance(context);
    }

    public FragmentFactoryAdapter(Context context, List<BaseModel> data,
                                  String type,boolean isPDF,List<Integer> levels) {
        mContext = context;
        this.data = data;
        this.type = type;
        this.isPdf = isPDF;
        this.levels = levels;
        mImageLoaderManager = ImageLoaderManager.getInstance(context);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == MENU_TYPE) {
            View v = LayoutInflater.from(mContext)
                    .inflate(R.layout.menu_item_layout, parent, false);
            return new MenuViewholder(v);
        } else if (viewType == NOTE_TYPE) {
            View v = LayoutInflater.from(mContext)
                    .inflate(R.layout.note_item_layout, parent, false);
            return new NoteViewHolder(v);
        } else if (viewType == ABSTRACT_TYPE) {
            View v = LayoutInflater.from(mContext)
                    .inflate(R.layout.abstrac_item_layout, parent, false);
            return new AbstractViewHolder(v);
        }
        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof MenuViewholder) {
            ((MenuViewholder)holder).setData(position);
        } else if (holder instanceof NoteViewHolder) {
            ((NoteViewHolder)holder).setData(position);
        } else if (holder instanceof AbstractViewHolder) {
            ((AbstractViewHolder)holder).setData(position);
        }
    }

    /**
     * The view type depends on type, not on position, so all rows share one layout. A type that
     * matches none of the labels yields 0.
     */
    @Override
    public int getItemViewType(int position) {
        if (type.equals("目录")) {
            return MENU_TYPE;
        } else if (type.equals("笔记")) {
            return NOTE_TYPE;
        } else if (type.equals("文摘")) {
            return ABSTRACT_TYPE;
        }
        return 0;
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    //目录
    class MenuViewholder extends RecyclerView.ViewHolder {
        private TextView menuTv;
        private LinearLayout menulayout;

        public MenuViewholder(View itemView) {
            super(itemView);
            menuTv = (TextView) itemView.findViewById(R.id.menu_tv);
            menulayout = (LinearLayout) itemView.findViewById(R.id.menu_layout);
        }

        /**
         * Indents each title by two spaces per level, so level 2 gets four leading spaces and
         * level 0 gets none. A click reports the catalog label together with the PDF page or the
         * catalog Id.
         */
        public void setData(int position) {
            if(isPdf){
                final DetailPdfCatlogMoudle pdfMoudle = (DetailPdfCatlogMoudle) data.get(position);
                // When isPdf is set, levels must hold at least as many entries as data.
                int levelNum = levels.get(position);
                String space = "";
                for(int i=1;i<=levelNum;i++){
                    space += "  ";
                }
                String name = space+pdfMoudle.name;
                menuTv.setText(name);
                //绑定点击item的事件
                menulayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (listener != null) {
                            listener.onDetailPdfClickListener("目录",pdfMoudle.page);
                        }
                    }
                });
            }else{
                final DetailCatlogMoudle moudle = (DetailCatlogMoudle) data.get(position);
                int level = moudle.Level;
                String space = "";
                for(int i=1;i<=level;i++){
                    space += "  ";
                }
                String cataTitle = space+moudle.CataTitle;
                menuTv.setText(cataTitle);
                //绑定点击item的事件
                menulayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (listener != null) {
                            listener.onDetailClickListener("目录",moudle.Id);
                        }
                    }
                });
            }
        }
    }

    //笔记
    class NoteViewHolder extends RecyclerView.ViewHolder {
        private TextView commentTv;//笔记内容
        private TextView quoteTv;//引用
        private TextView timeTv;//时间
        private LinearLayout picLayout;//图片缩略图
        private LinearLayout linkLayout;//附件链接
        private LinearLayout noteLayout;//笔记
        private View line;

        public NoteViewHolder(View itemView) {
            super(itemView);
            commentTv = (TextView) itemView.findViewById(R.id.note_item_text);
            quoteTv = (TextView) itemView.findViewById(R.id.quote_tv);
            timeTv = (TextView) itemView.findViewById(R.id.note_time_tv);
            picLayout = (LinearLayout) itemView.findViewById(R.id.multi_pic_layout);
            linkLayout = (LinearLayout) itemView.findViewById(R.id.detail_link_layout);
            noteLayout = (LinearLayout) itemView.findViewById(R.id.note_layout);
            line = itemView.findViewById(R.id.line1);
        }

        /**
         * A note with null content hides its text and separator line. Otherwise its HTML is parsed
         * into this row's text, picture and link areas.
         */
        public void setData(int position) {
           final DetailNoteMoudle detailNoteMoudle = (DetailNoteMoudle) data.get(position);
            String quote = detailNoteMoudle.Quote;
            quoteTv.setText(quote);
            String time = detailNoteMoudle.CreateTime;
            timeTv.setText(time);
            String content = detailNoteMoudle.Content;
            //笔记
            if(content!=null){
                commentTv.setVisibility(View.VISIBLE);
                line.setVisibility(View.VISIBLE);
                analyseHtmlData(content,commentTv,picLayout,linkLayout);
            }else{
                commentTv.setVisibility(View.GONE);
                line.setVisibility(View.GONE);
            }

            //绑定点击笔记的事件
            noteLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        listener.onDetailClickListener("笔记",detailNoteMoudle.SectionId);
                    }
                }
            });
        }
    }

    //解析摘要的html内容,获取文本/img/link的url地址
    private void analyseHtmlData(String summaryText, TextView textView, LinearLayout picLayout,
                                 LinearLayout linkLayout) {
        // Reads the note's HTML in three passes: it collects every anchor's text and href, then
        // every image source, and finally takes the remaining document text. Anchors and images
        // are removed from the document after being read, so link captions and image markup don't
        // end up in the plain text. For example, "<p>See <a href=x>file</a></p>" yields one link
        // row captioned "file" and the text "See".
        Document doc = Jsoup.parse(summaryText);
        ArrayList<String> picUrls = new ArrayList<>();
        ArrayList<LinkMoudle> linkUrls = new ArrayList<>();
        ArrayList<String> httpPicUrls = new ArrayList<>();
        ArrayList<String> base64PicUrls = new ArrayList<>();
        Elements links = doc.getElementsByTag("a");
        if (links != null && links.size() > 0) {
            for (Element aElement : links) {
                LinkMoudle linkMoudle = new LinkMoudle();
                linkMoudle.content = aElement.text();
                linkMoudle.url = aElement.attr("href");
                linkUrls.add(linkMoudle);
            }
        }
        links.remove();
        Elements imgs = doc.getElementsByTag("img");
        if (imgs != null && imgs.size() > 0) {
            for (Element imgElement : imgs) {
                String src = imgElement.attr("src");
                // Image sources containing "base64" go to one list and http or https URLs to
                // another. Any other source is skipped.
                if (src.contains("base64")) {
                    base64PicUrls.add(src);
                } else if (src.contains("http:") || src.contains("https:")) {
                    httpPicUrls.add(src);
                }
            }
            // Web images are listed before inline ones, whatever their order in the note.
            picUrls.addAll(httpPicUrls);
            picUrls.addAll(base64PicUrls);
        }

        imgs.remove();
        String summaryStr = doc.text();
        if (summaryStr != null && !summaryStr.equals("")) {
            textView.setVisibility(View.VISIBLE);
            textView.setText(summaryStr);
        } else {
            textView.setVisibility(View.GONE);
        }

        //加载link附件链接
        linkLayout.removeAllViews();
        if (linkUrls.size() > 0) {
            linkLayout.setVisibility(View.VISIBLE);
            for (LinkMoudle linkMoudle : linkUrls) {
                View rootView = createLinkLayout(linkMoudle);
                linkLayout.addView(rootView);
            }
        } else {
            linkLayout.setVisibility(View.GONE);
        }

        // The row may be recycled from another note, so old pictures are removed before new ones
        // are added; the link area is cleared the same way just above.
        picLayout.removeAllViews();
        if (picUrls.size() == 0) {
            picLayout.setVisibility(View.GONE);
        } else {
            picLayout.setVisibility(View.VISIBLE);
            for (int i = 0; i < picUrls.size(); i++) {
                View view = createImageView(picUrls.get(i));
                picLayout.addView(view);
            }
        }
    }

    //创建link链接
    private View createLinkLayout(LinkMoudle linkMoudle) {
        View rootView = LayoutInflater.from(mContext)
                .inflate(R.layout.detail_link_layout, null);
        TextView linkTv = (TextView) rootView.findViewById(R.id.detail_link_tv);
        ImageView linkIv = (ImageView) rootView.findViewById(R.id.detail_link_iv);
        // A URL containing "DownloadAttachment" gets the attachment icon; any other link gets the
        // image icon.
        if (linkMoudle.url.contains("DownloadAttachment")) {
            linkIv.setImageResource(R.drawable.detail_link);
        } else {
            linkIv.setImageResource(R.drawable.detail_image);
        }
        linkTv.setText(linkMoudle.content);
        return rootView;
    }


    //创建imageView
    private View createImageView(final String url) {
        ImageView imageView = new ImageView(mContext);
        // Each thumbnail is a fixed 65dp square with a 5dp gap to its right, stretched to fill it
        // by FIT_XY.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                CommonUtil.dp2px(mContext, 65), CommonUtil.dp2px(mContext, 65));
        layoutParams.rightMargin = CommonUtil.dp2px(mContext, 5);
        imageView.setLayoutParams(layoutParams);
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
        if (!url.contains("base64")) {
            loadUrlToImage(imageView, url);
        } else {
            // For an inline data URI, only the part after the comma, the encoded payload, is
            // handed to CommonUtil.stringtoBitmap. A source without a comma leaves the view empty.
            if (url.contains(",")) {
                String split[] = url.split(",");
                String content = split[1];
                Bitmap bitmap = CommonUtil.stringtoBitmap(content);
                imageView.setImageBitmap(bitmap);
            }
        }
        return imageView;
    }

    //使用Glide加载签名的图片地址
    private void loadUrlToImage(final ImageView imageView, final String url) {
        // Headers are built fresh for each image, so the cookie is attached only to requests whose
        // host passes the test below.
        LazyHeaders.Builder builder = new LazyHeaders.Builder();
        // The access token cookie goes only to the app's own hosts (studyhub.example and the reader).
        String host = "." + String.valueOf(Uri.parse(url).getHost()).toLowerCase();
        if (host.endsWith(".studyhub.example") || host.endsWith(".reader.example")) {
            builder.addHeader("Cookie", "LID=" + CommonUtil.getOAuthAccessToken());
        }
        GlideUrl glideUrl = new GlideUrl(url,builder.build());
        // Glide shows the placeholder while loading, caches the downloaded source data on disk and
        // keeps the memory cache enabled.
        Glide.with(mContext).load(glideUrl)
                .placeholder(R.drawable.placeholder)
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .skipMemoryCache(false)
                .into(imageView);
    }

    //摘要
    class AbstractViewHolder extends RecyclerView.ViewHolder {
        private TextView positionTv;//位置从1开始
        private TextView abstractTv;
        private ImageView abstractIv;

        public AbstractViewHolder(View itemView) {
            super(itemView);
            positionTv = (TextView) itemView.findViewById(R.id.abstart_position_tv);
            abstractTv = (TextView) itemView.findViewById(R.id.abstract_content_tv);
            abstractIv = (ImageView) itemView.findViewById(R.id.abstract_iv);
        }

        /**
         * Numbers items from 1. An abstract containing any image shows only an image, loaded from
         * the src of the first img that has one, and hides its text; otherwise only the HTML's
         * plain text is shown.
         */
        public void setData(int position) {
            DetailAbstractMoudle abstractMoudle = (DetailAbstractMoudle) data.get(position);
            positionTv.setText((position + 1) + ".");
            String content = abstractMoudle.Content;
            Document doc = Jsoup.parse(content);
            Elements imgs = doc.getElementsByTag("img");
            if (imgs != null && imgs.size() > 0) {
                abstractIv.setVisibility(View.VISIBLE);
                String urlStr = imgs.attr("src");
                mImageLoaderManager.displayImage(abstractIv, urlStr);
                abstractTv.setVisibility(View.GONE);
            } else {
                abstractIv.setVisibility(View.GONE);
                abstractTv.setVisibility(View.VISIBLE);
                String textContent = doc.text();
                abstractTv.setText(textContent);
            }
        }
    }

    /**
     * Optional: every click handler checks it for null, so clicks do nothing until a listener is
     * set.
     */
    private OnDetailClickListener listener;

    public void setOnDetailClickListener(OnDetailClickListener listener) {
        this.listener = listener;
    }

    /**
     * The first argument is the label of the list the click came from. The second is a catalog Id
     * or a note SectionId, or the page for PDF catalogs.
     */
    public interface OnDetailClickListener {
        void onDetailClickListener(String click,String sectionId);
        void onDetailPdfClickListener(String click,String page);
    }

}
