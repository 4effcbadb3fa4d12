/*
 * Shows one detail tab chosen by the type argument: for "目录" a catalog list parsed from JSON, for
 * "笔记" notes parsed from JSON and optionally filtered to one paragraph, and for "文摘" abstract
 * entries fetched page by page through RequestCenter. The host activity must implement
 * DetailFactoryListener, which receives item clicks. The host also pushes new content in through
 * the refresh methods, which parse a string into a field list and then call getDataFromNet. That
 * method fills the shared datas list, and addDataToView binds it to mRecycleView, either directly
 * or through the handler. Notes for a single paragraph go to a second RecyclerView, which is
 * swapped in by changing visibility.
 */
package cnki.net.psmc.fragment.detail;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import cnki.net.psmc.R;
import cnki.net.psmc.adapter.detail.FragmentFactoryAdapter;
import cnki.net.psmc.fragment.base.BasePagerFragment;
import cnki.net.psmc.moudle.BaseModel;
import cnki.net.psmc.moudle.detail.BaseAbstractMoudle;
import cnki.net.psmc.moudle.detail.BaseCatlogMoudle;
import cnki.net.psmc.moudle.detail.BaseNoteDataMoudle;
import cnki.net.psmc.moudle.detail.BasePdfCatalogMoudle;
import cnki.net.psmc.moudle.detail.DetailAbstractMoudle;
import cnki.net.psmc.moudle.detail.DetailCatlogMoudle;
import cnki.net.psmc.moudle.detail.DetailNoteMoudle;
import cnki.net.psmc.moudle.detail.DetailPdfCatlogMoudle;
import cnki.net.psmc.network.http.RequestCenter;
import cnki.net.psmc.util.CommonUtil;

import com.net.cnki.wrllibrary.network.okhttp.listener.DisposeDataListener;
import com.net.cnki.wrllibrary.util.ResponseEntityToModule;
import com.net.cnki.wrllibrary.view.recycleview.BaseRefreshListener;
import com.net.cnki.wrllibrary.view.recycleview.PullToRefreshLayout;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FragmentDetaiFactory extends BasePagerFragment implements FragmentFactoryAdapter.OnDetailClickListener {

    private View view;
    private RecyclerView mRecycleView;
    private PullToRefreshLayout mPullToRefresh;
    /**
     * Page number sent with the abstract request. It starts at 1, is reset to 1 on a pull refresh,
     * and every addDataToView call increments it, so once the first page is shown the next request
     * asks for page 2.
     */
    private int pageIndex = 1;
    /**
     * Rows of the main list. The adapter is constructed over this same list object, and refresh
     * calls clear it before refilling.
     */
    private ArrayList<BaseModel> datas = new ArrayList<>();
    private String type, catalog, note;
    private FragmentFactoryAdapter adapter;

    private RecyclerView paragraphRecycleView;
    private FragmentFactoryAdapter paragraphAdapter;
    private ArrayList<BaseModel> paragraphDatas = new ArrayList<>();

    /**
     * Set once a catalog or note list has been put into datas. While it is true, loadData does
     * nothing, so the list is not cleared and rebuilt again.
     */
    private boolean isRefresh;
    /**
     * Filled by catalogData and copied into datas for a plain catalog.
     */
    private ArrayList<DetailCatlogMoudle> catlogInfos;
    /**
     * Filled by catalogPdfData and copied into datas when isPdfCatalog is set.
     */
    private ArrayList<DetailPdfCatlogMoudle> catlogPdfInfos;
    private ArrayList<DetailNoteMoudle> xmlNotes = new ArrayList<>();    //存储每篇笔记的数据
    private String mParagraphId;    //是否是某个段落的笔记
    private DetailFactoryListener listener;
    /**
     * Stays true until the note list is first shown, either by getDataFromNet or by
     * setInVisibleParagraphRecycleview. While it is true, refreshNoteData(DetailNoteMoudle)
     * ignores new notes.
     */
    private boolean isFirst = true;
    private boolean isPdfCatalog = false;
    /**
     * Parallel to levels and catlogPdfInfos: entry i holds the pid of catalog row i and is
     * searched to find an earlier sibling's level.
     */
    private List<String> pids = new ArrayList<>();
    /**
     * Depth of each PDF catalog row, handed to the adapter when isPdfCatalog is set.
     */
    private List<Integer> levels = new ArrayList<>();

    /**
     * Stores the three strings as arguments so onCreate can read them back after the fragment is
     * recreated; type picks which tab this instance shows.
     */
    public static FragmentDetaiFactory newInstance(String type, String catalog, String note) {
        FragmentDetaiFactory factory = new FragmentDetaiFactory();
        Bundle bundle = new Bundle();
        bundle.putString("type", type);
        bundle.putString("catalog", catalog);
        bundle.putString("note", note);
        factory.setArguments(bundle);
        return factory;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast throws ClassCastException when the host does not implement
        // DetailFactoryListener, so every host must implement it.
        listener = (DetailFactoryListener) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            type = getArguments().getString("type");
            catalog = getArguments().getString("catalog");
            note = getArguments().getString("note");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.factory_fragment_detail, container, false);
        initView();
        return view;
    }

    private void initView() {
        mPullToRefresh = (PullToRefreshLayout) view.findViewById(R.id.detail_factory_pull_to);
        mRecycleView = (RecyclerView)view.findViewById(R.id.detail_factory_recycleview);
        paragraphRecycleView = (RecyclerView)view.findViewById(R.id.detail_factory_paragh_recycleview);
        // Both branches make the same two calls, disabling pull refresh and load more whatever the
        // type.
        if (!type.equals("笔记")) {
            mPullToRefresh.setCanLoadMore(false);
            mPullToRefresh.setCanRefresh(false);
        } else {
            mPullToRefresh.setCanRefresh(false);
            mPullToRefresh.setCanLoadMore(false);
        }
        mPullToRefresh.setRefreshListener(new BaseRefreshListener() {
            @Override
            public void refresh() {
                // A pull refresh restarts paging at the first page before refetching.
                pageIndex = 1;
                getDataFromNet("refresh_type");
            }

            @Override
            public void loadMore() {
                getDataFromNet("load_more_type");
            }
        });
    }

    @Override
    public void loadData() {
        // Overrides the base pager hook and is skipped once isRefresh is set.
        if (!isRefresh)
        getDataFromNet("refresh_type");
    }

    private void getDataFromNet(String tag) {
        // Only a refresh clears datas; a load more appends to the rows already shown.
        if (tag.equals("refresh_type")) {
            datas.clear();
        }
        if (type.equals("目录")) {
            // An empty catalog string leaves datas cleared and binds nothing. Otherwise
            // isPdfCatalog chooses which parsed list is copied in.
            if (!catalog.equals("")) {
                if (isPdfCatalog)
                    datas.addAll(catlogPdfInfos);
                else
                datas.addAll(catlogInfos);
                isRefresh = true;
                // Binding goes through handler message 0, so addDataToView runs when the handler's
                // looper processes the message rather than inside this call.
                handler.sendEmptyMessage(0);
            }
        } else if (type.equals("笔记")) {
            if (TextUtils.isEmpty(mParagraphId)) { //不是段落笔记, 显示笔记列表段落笔记list
                mPullToRefresh.setVisibility(View.VISIBLE);
                paragraphRecycleView.setVisibility(View.INVISIBLE);
                // xmlNotes is only filled by noteData, so an empty note string skips the addAll.
                if (!note.equals("")) {
                    isRefresh = true;
                    datas.addAll(xmlNotes);
                    handler.sendEmptyMessage(0);
                }
                // Marks the note list as shown. This lets refreshNoteData(DetailNoteMoudle)
                // prepend notes and stops setInVisibleParagraphRecycleview from copying xmlNotes
                // in a second time.
                isFirst = false;
            } else { //是段落的笔记
                    getParagraphNoteData();
            }
        } else if (type.equals("文摘")) {
            // Abstracts come from the network; the tag is carried into the callback so the
            // matching refresh or load-more state is finished there.
            getAbstractData(tag);
        }
    }

    /**
     * Built with the default constructor, so it posts to the looper of the thread that creates the
     * fragment. Message 0 binds datas as a refresh.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 0)
            addDataToView("refresh_type");
        }
    };
    private void catalogData(String catalog) {
        try {
            // The bare array is wrapped under "catlogInfos" so it can be mapped onto the field of
            // the same name in BaseCatlogMoudle. On malformed JSON the list is emptied.
            JSONArray jsonArray = new JSONArray(catalog);
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("catlogInfos", jsonArray);
            BaseCatlogMoudle moudle = (BaseCatlogMoudle) ResponseEntityToModule
                    .parseJsonObjectToModule(jsonObject, BaseCatlogMoudle.class);
            catlogInfos = moudle.catlogInfos;
        } catch (JSONException e) {
            e.printStackTrace();
            catlogInfos = new ArrayList<>();
        }
    }

    /**
     * Unlike catalogData, the PDF catalog JSON is already an object and is mapped directly. Its
     * catalogs list then gets levels computed for it.
     */
    private void catalogPdfData(String catalog) {
        try {
            JSONObject jsonObject = new JSONObject(catalog);
            BasePdfCatalogMoudle moudle = (BasePdfCatalogMoudle) ResponseEntityToModule
                    .parseJsonObjectToModule(jsonObject, BasePdfCatalogMoudle.class);
            catlogPdfInfos = moudle.catalogs;
            setPdfCataLevel();
        } catch (JSONException e) {
            e.printStackTrace();
            catlogPdfInfos = new ArrayList<>();
        }
    }

    /**
     * 根据 id   pid 设置目录层级, 级别从0开始, 判断前一个的id 是否为当前的pid , 是: 级别+1, 否: 沿用相同pid的级别
     */
    private void setPdfCataLevel() {
        // Each call starts levels and pids afresh, so index i describes row i of this catalog. For
        // example, with ids A, B, C and pids "", A, A, the levels come out as 0, 1, 1.
        levels.clear();
        pids.clear();
        for (int i = 0; i < catlogPdfInfos.size(); i++) {
            DetailPdfCatlogMoudle moudle = catlogPdfInfos.get(i);
            String pid = moudle.pid;
            String id = moudle.id;
            // A row with an empty pid, or whose pid equals its own id, is a root at level 0.
            if (pid.equals("") || pid.equals(id)) {
                levels.add(0);
                pids.add(pid);
            } else {
                // A pid equal to the id of the row just above makes this row one level deeper than
                // that row.
                if (pid.equals(catlogPdfInfos.get(i - 1).id)) {
                    levels.add(levels.get(i - 1) + 1);
                    pids.add(pid);
                } else {
                    // Otherwise the row takes the level of the first earlier row with the same
                    // pid. For example, with ids A, B, C, D and pids "", A, B, A, row D finds A at
                    // index 1 and gets level 1.
                    for (int j = 0; j < pids.size(); j++) {
                        if (pid.equals(pids.get(j))) {
                            levels.add(levels.get(j));
                            pids.add(pid);
                            break;
                        }
                    }
                }
            }
        }
    }

    /**
     * Uses the same wrapping as catalogData, under "notes" for BaseNoteDataMoudle. Malformed JSON
     * leaves xmlNotes empty rather than keeping the previous notes.
     */
    private void noteData(String note) {
        try {
            JSONArray jsonArray = new JSONArray(note);
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("notes", jsonArray);
            BaseNoteDataMoudle moudle = (BaseNoteDataMoudle) ResponseEntityToModule
                    .parseJsonObjectToModule(jsonObject, BaseNoteDataMoudle.class);
            xmlNotes = moudle.notes;
        } catch (JSONException e) {
            e.printStackTrace();
            xmlNotes = new ArrayList<>();
        }
    }

    private void getAbstractData(final String tag) {
        // The dialog is dismissed in both callbacks, and again in addDataToView.
        CommonUtil.ShowColleagueProgressDialog(mContext);
        RequestCenter.getDetailAbstract(pageIndex, new DisposeDataListener() {
            @Override
            public void onSuccess(Object responseObj) {
                CommonUtil.MissProgressDialog();
                BaseAbstractMoudle moudle = (BaseAbstractMoudle) responseObj;
                // Code 500 shows a toast and returns before addDataToView, so datas stays as it
                // was and pageIndex does not advance.
                if (moudle.Code == 500) {
                    Toast.makeText(mContext, "调用文摘服务出错！", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Null Data at either level adds no rows, and entries with empty Content are
                // dropped. addDataToView still runs, so the refresh or load state is finished.
                if (moudle.Data != null && moudle.Data.Data != null) {
                    for (DetailAbstractMoudle datum : moudle.Data.Data) {
                        if (!TextUtils.isEmpty(datum.Content))
                        datas.add(datum);
                    }
                }
                addDataToView(tag);
            }

            @Override
            public void onFailure(Object reasonObj) {
                // A failure only dismisses the dialog; datas and pageIndex are left unchanged.
                CommonUtil.MissProgressDialog();
            }
        });
    }


    private void addParagraphDataToView(ArrayList<DetailNoteMoudle> arrayList) {
        // Appends to paragraphDatas, which getParagraphNoteData clears first. The first call
        // creates the adapter over that same list object and sets up the view; later calls only
        // notify it.
        paragraphDatas.addAll(arrayList);
        if (paragraphAdapter == null) {
            paragraphAdapter = new FragmentFactoryAdapter(mContext, paragraphDatas, type, false);
            LinearLayoutManager manager = new LinearLayoutManager(mContext);
            paragraphRecycleView.setLayoutManager(manager);
            paragraphRecycleView.setAdapter(paragraphAdapter);
        }else
            paragraphAdapter.notifyDataSetChanged();
    }


    private void addDataToView(String tag) {
        if ("refresh_type".equals(tag)) {
            mPullToRefresh.finishRefresh();
        } else if ("load_more_type".equals(tag)) {
            mPullToRefresh.finishLoadMore();
        }
        // A refresh tag builds a new adapter and layout manager instead of notifying, so a switch
        // between PDF and plain catalogs takes effect. The PDF variant receives levels, which line
        // up with datas by index.
        if (adapter == null || "refresh_type".equals(tag)) {
            if (isPdfCatalog)
            adapter = new FragmentFactoryAdapter(mContext, datas, type, true, levels);
            else
            adapter = new FragmentFactoryAdapter(mContext, datas, type, false);
            adapter.setOnDetailClickListener(this);
            LinearLayoutManager manager = new LinearLayoutManager(mContext);
            mRecycleView.setLayoutManager(manager);
            mRecycleView.setAdapter(adapter);
        }else
            adapter.notifyDataSetChanged();
        // Advanced on every call, including catalog and note refreshes, though only
        // getAbstractData reads it. For example, the first abstract load uses page 1, this line
        // raises it to 2, and the next load more requests page 2.
        pageIndex++;
        CommonUtil.MissProgressDialog();
    }



    /**
     * 根据段落id, 在每篇展示的笔记中选取与段落相同的插入其中展示
     */
    public void getParagraphNoteData() {
//显示段落笔记
        mPullToRefresh.setVisibility(View.INVISIBLE);
        // Hides the main list and shows the paragraph list, then rebuilds the paragraph list's
        // content from xmlNotes.
        paragraphRecycleView.setVisibility(View.VISIBLE);
        paragraphDatas.clear();
        ArrayList<DetailNoteMoudle> arrayList = new ArrayList<>();
        for (DetailNoteMoudle moudle : xmlNotes) {
            // mParagraphId must be non-null here, and notes whose ParagraphId differs or is null
            // are left out. For example, with mParagraphId "p3" and notes tagged p1, p3, p3, two
            // rows are shown.
            if (mParagraphId.equals(moudle.ParagraphId))
            arrayList.add(moudle);
        }
        addParagraphDataToView(arrayList);
    }

    /**
     * 刷新目录数据
     *
     * @param str
     */
    public void refreshCatlogData(String str, boolean isPdfCatlog) {
        catalog = str;
        isPdfCatalog = isPdfCatlog;
        // Setting isPdfCatalog first decides which list getDataFromNet shows, and which parser fills it.
        if (isPdfCatlog)
            catalogPdfData(str);
        else
            catalogData(str);
        getDataFromNet("refresh_type");
    }
    /**
     * Always parses the string as a plain catalog but leaves isPdfCatalog unchanged, and
     * getDataFromNet picks the list to show from that flag.
     */
    public void refreshCatlogData(String str) {
        catalog = str;
        catalogData(str);
        getDataFromNet("refresh_type");
    }

    public void refreshNoteData(String str) {
        note = str;
        // Parses into xmlNotes and reloads. When mParagraphId is set, the paragraph list is
        // rebuilt instead of the main list.
        noteData(str);
        getDataFromNet("refresh_type");
    }

    public void refreshNoteData(DetailNoteMoudle moudle) {
        // The note is put at the top only after the note list has first been shown; before that,
        // datas is filled from xmlNotes instead.
        if (datas != null && !isFirst) {
            datas.add(0, moudle);
            if (adapter != null)
                adapter.notifyDataSetChanged();
        }
    }

    public void refreshAbstractData(String str) {
        // Wraps the text in a new entry at the top of the list and scrolls there so the entry is
        // in view.
        if (datas != null) {
            DetailAbstractMoudle moudle = new DetailAbstractMoudle();
            moudle.Content = str;
            datas.add(0, moudle);
            if (adapter != null)
            adapter.notifyDataSetChanged();
            mRecycleView.smoothScrollToPosition(0);
        }
    }

    @Override
    public void onDetailClickListener(String tab, String pos) {
        // Clicks from the adapter are forwarded to the host captured in onAttach.
        if (listener != null)
        listener.detailFactoryListerer(tab, pos);
    }

    @Override
    public void onDetailPdfClickListener(String tab, String pos) {
        if (listener != null)
        listener.detailFactoryPdfListerer(tab, pos);
    }

    public void setmParagraphId(String mParagraphId) {
        this.mParagraphId = mParagraphId;
    }

    public void setInVisibleParagraphRecycleview(boolean isVisible) {
        // true shows the paragraph list. false shows the main list and, the first time, copies
        // xmlNotes into datas and binds it, because getDataFromNet may not have done so yet.
        if (isVisible) {
            mPullToRefresh.setVisibility(View.INVISIBLE);
            paragraphRecycleView.setVisibility(View.VISIBLE);
        }else {
            mPullToRefresh.setVisibility(View.VISIBLE);
            paragraphRecycleView.setVisibility(View.INVISIBLE);
            if (isFirst) {
                datas.addAll(xmlNotes);
                addDataToView("refresh_type");
                isFirst = false;
            }
        }
    }

    /**
     * Implemented by the host activity to receive plain and PDF item clicks, with the tab and
     * position strings that the adapter passes.
     */
    public interface DetailFactoryListener {
        void detailFactoryListerer(String tab, String pos);
        void detailFactoryPdfListerer(String tab, String pos);
    }
}
