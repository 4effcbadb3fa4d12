/*
 * Shows a paged, searchable list of study items for one group and opens the detail screen when an
 * item is tapped; the group's title and id arrive as intent extras. Every load goes through
 * getData, which sends the list request with the current search mode, label id, order, keyword and
 * page, and also refetches the labels used by the label popup. The search box, search button,
 * pull-to-refresh, order popup and label popup all reset pageIndex, isAllLoaded and result before
 * calling getData. Load-more calls getData without a reset. Each successful page is appended to
 * result, and the adapter reads that same list object. The nested holder and adapter bind each
 * item's title, note count, date, file-type picture and star score.
 */
package cnki.net.psmc.activity.study;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cnki.net.psmc.MyApplication;
import cnki.net.psmc.R;
import cnki.net.psmc.activity.detail.DetailActivity;
import cnki.net.psmc.moudle.study.StudyDetailItemModel;
import cnki.net.psmc.moudle.study.StudyDetailLabelItemModel;
import cnki.net.psmc.moudle.study.StudyDetailLabelModel;
import cnki.net.psmc.moudle.study.StudyDetailModel;
import cnki.net.psmc.moudle.study.StudyLearnModel;
import cnki.net.psmc.network.http.RequestCenter;
import cnki.net.psmc.util.CommonUtil;
import cnki.net.psmc.view.CourseMarkWindow;
import cnki.net.psmc.view.DetailTypeWindow;
import cnki.net.psmc.view.OnTypeSelect;

import com.net.cnki.wrllibrary.network.okhttp.listener.DisposeDataListener;
import com.net.cnki.wrllibrary.view.recycleview.BaseRefreshListener;
import com.net.cnki.wrllibrary.view.recycleview.PullToRefreshLayout;

import java.util.ArrayList;

public class CourseDetailActivity extends Activity implements View.OnClickListener,CourseMarkWindow.MarkChanged {

    private Button btnBack;
    private Button btnAdd;
    private Button btnSearch;
    private TextView textTitle;
    private TextView textType;
    private TextView textOrder;
    private TextView textEmpty;
    private EditText editSearch;
    private RelativeLayout relaSearch;
    private RecyclerView recyclerView;
    private TextView textMark;
    private PullToRefreshLayout ptfLayout;

    /**
     * One-based page number sent with the list request. It is reset to 1 for every new query,
     * raised by load-more, and lowered again when a later page fails.
     */
    private int pageIndex = 1;
    /**
     * Set once a page comes back empty. While it is true, load-more only stops its spinner and
     * sends no request. Every reset clears it.
     */
    private boolean isAllLoaded = false;
    /**
     * Accumulates all loaded pages. The adapter is built on this same list object, so the list
     * must be cleared and refilled in place, never replaced.
     */
    private ArrayList<StudyDetailItemModel> result = new ArrayList<>();
    private CourseDetailAdapter courseAdapter;
    /**
     * Stays null until the first search. A first search with an empty box therefore still differs
     * from it and triggers a reload.
     */
    private String fuzzyKey;//搜索关键词
    /**
     * Stays empty until a label is picked in the label popup. It is sent with every list request,
     * whatever the search mode.
     */
    private String labelId = "";//标签id

    /**
     * Set by the search-mode popup and forced to true by markResult. Changing the mode alone sends
     * no request.
     */
    private boolean isByMark = false;//是否按照标签查询
    /**
     * Lets the next keyword search reload even when the keyword is unchanged, because the list
     * then holds label results rather than that keyword's results.
     */
    private boolean isMarkResult = false;//标记当前请求是否由点击标签返回

    //windows
    private DetailTypeWindow windowType;//搜索方式：标题、标签
    /**
     * Popup for the sort order. Any selection in it resets paging and reloads.
     */
    private DetailTypeWindow windowOrder;
    private ArrayList<String> arrayType;
    private ArrayList<String> arrayOrder;
    private OnTypeSelect otsType;
    private OnTypeSelect otsOrder;

    /**
     * Passed negated to the list request, so true (importance) sends false and false (time) sends
     * true.
     */
    private boolean isImportentOrder = true;//是否按重要度排序  true-重要度   false-时间

    private String title;
    private String groupId;

    /**
     * Label items for windowMark. The same list object is handed to the popup and refilled on each
     * label response.
     */
    private ArrayList<StudyDetailLabelItemModel> itemsData = new ArrayList<>();

    //标签
    private CourseMarkWindow windowMark;

    /**
     * Shows the progress dialog before any request. Only the list request's callbacks dismiss it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_course_detail);

        //获取传入参数
        this.title = getIntent().getExtras().getString("title","");
        // groupId has no default, so a missing extra is passed on as null to both requests.
        this.groupId = getIntent().getExtras().getString("groupId");

        //progress
        CommonUtil.ShowColleagueProgressDialog(this);

        // initView must run before getData, because the response callbacks use ptfLayout and
        // textEmpty, which initView finds.
        initView();
        initData();
        getData();

    }

    /**
     * Finds every view and makes this activity the click handler for the buttons and for the type,
     * order and label texts. It also installs the keyboard-search and pull-to-refresh listeners.
     */
    void initView() {
        btnBack = (Button)findViewById(R.id.btn_course_detail_back);
        btnAdd = (Button)findViewById(R.id.btn_course_detail_add);
        btnSearch = (Button)findViewById(R.id.btn_course_detail_search);
        textTitle = (TextView) findViewById(R.id.text_course_detail_title);
        textType = (TextView) findViewById(R.id.text_course_detail_type);
        textOrder = (TextView) findViewById(R.id.text_course_detail_order);
        textEmpty = (TextView) findViewById(R.id.text_course_detail_empty);
        editSearch = (EditText) findViewById(R.id.edit_course_detail_search);
        relaSearch = (RelativeLayout) findViewById(R.id.rela_course_detail_search);
        textMark = (TextView) findViewById(R.id.text_course_detail_mark);
        ptfLayout = (PullToRefreshLayout) findViewById(R.id.pull_to_refresh_course_detail);
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view_course_detail);
        // A RecyclerView shows no rows without a layout manager.
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        btnBack.setOnClickListener(this);
        btnAdd.setOnClickListener(this);
        btnSearch.setOnClickListener(this);
        textType.setOnClickListener(this);
        textOrder.setOnClickListener(this);
        textMark.setOnClickListener(this);

        // title was read in onCreate before initView runs, so it is already set here.
        textTitle.setText(title);

        //搜索框监听
        editSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                // Only the keyboard's search action is handled. Both paths return false, so the
                // event is not reported as consumed.
                if(i == EditorInfo.IME_ACTION_SEARCH) {
                    String key = editSearch.getText().toString();
                    // A repeated search for the same keyword is skipped unless the last load came
                    // from a label pick. Example: searching "abc" twice sends one request, but
                    // picking a label between the two searches makes the second one reload.
                    if (!key.equals(fuzzyKey) || isMarkResult){
                        fuzzyKey = key;
                        pageIndex = 1;
                        isAllLoaded = false;
                        result.clear();
                        // Clearing the flag makes later searches for this keyword compare normally
                        // again.
                        isMarkResult = false;
                        getData();
                    }
                    return false;
                }
                return false;
            }
        });
        // The application object supplies the input filters for every keyword typed here.
        editSearch.setFilters(MyApplication.getInstance().getFilters());



        //刷新
        ptfLayout.setRefreshListener(new BaseRefreshListener() {
            @Override
            public void refresh() {
                //刷新
                pageIndex = 1;
                isAllLoaded = false;
                result.clear();
                getData();
            }

            @Override
            public void loadMore() {
                // Example: with pages 1 and 2 loaded, load-more sends page 3. If page 3 comes back
                // empty, isAllLoaded turns true and later pulls only end the spinner.
                if (!isAllLoaded){
                    pageIndex++;
                    getData();
                } else {
                    ptfLayout.finishLoadMore();
                }
            }
        });

    }

    /**
     * Builds the two selection handlers and the two popups that call them. Index 0 and index 1 in
     * each handler match the order of the strings added to that popup's list.
     */
    void initData() {
        otsType = new OnTypeSelect() {
            @Override
            public void onSelect(int index) {
                // Choosing a search mode only swaps the keyword box for the label chooser and sets
                // isByMark. The list reloads on the next search or label pick. Other indexes
                // change nothing.
                switch (index){
                    case 0:
                        isByMark = false;
                        textType.setText("标题");
                        relaSearch.setVisibility(View.VISIBLE);
                        textMark.setVisibility(View.GONE);
                        break;
                    case 1:
                        isByMark = true;
                        textType.setText("标签");
                        relaSearch.setVisibility(View.GONE);
                        textMark.setVisibility(View.VISIBLE);
                        break;
                }
            }
        };

        otsOrder = new OnTypeSelect() {
            @Override
            public void onSelect(int index) {
                // Each choice reloads from page 1, even when the chosen order is already active.
                switch (index){
                    case 0://重要度

                        textOrder.setText("重要度");
                        isImportentOrder = true;
                        pageIndex = 1;
                        isAllLoaded = false;
                        result.clear();
                        getData();
                        break;
                    case 1://时间

                        textOrder.setText("时间");
                        isImportentOrder = false;
                        pageIndex = 1;
                        isAllLoaded = false;
                        result.clear();
                        getData();
                        break;
                }
            }
        };
        arrayType = new ArrayList<>();
        arrayType.add("标题");
        arrayType.add("标签");

        arrayOrder = new ArrayList<>();
        arrayOrder.add("重要度");
        arrayOrder.add("时间");

        // Both popups are built once here and reused. onClick only shows them.
        windowType = new DetailTypeWindow(this,arrayType,otsType,0);
        windowOrder = new DetailTypeWindow(this,arrayOrder,otsOrder,0);

    }

    /**
     * Sends two independent requests per call, so every page load and every reload also refetches
     * the labels. Only the list request ends the refresh and load-more spinners and dismisses the
     * progress dialog.
     */
    void getData(){
        //获取列表数据
        RequestCenter.getStudyLearn(isByMark, labelId, !isImportentOrder, groupId, fuzzyKey, pageIndex, new DisposeDataListener() {
            @Override
            public void onSuccess(Object responseObj) {
                StudyDetailModel model = (StudyDetailModel) responseObj;
                ArrayList<StudyDetailItemModel> temp = model.data.result;
                // Only an empty page marks the end. A short but non-empty page does not, so one
                // more load-more is needed to find the end.
                if (temp.size() <= 0){
                    isAllLoaded = true;
                }
                // An empty page is still passed on, so addToList updates the empty hint after a
                // reset that returns nothing.
                addToList(temp);
                // Both finish calls run whatever gesture started the request, so neither spinner
                // is left running.
                ptfLayout.finishRefresh();
                ptfLayout.finishLoadMore();
                CommonUtil.MissProgressDialog();
            }

            @Override
            public void onFailure(Object reasonObj) {
                // On failure the list keeps what it already shows, and the empty hint is hidden
                // instead of shown. A failed load-more is asked for again by the next one.
                if (pageIndex > 1) {
                    // Example: load-more raised pageIndex from 2 to 3 and the request failed, so
                    // pageIndex returns to 2.
                    pageIndex--;
                }
                textEmpty.setVisibility(View.GONE);
                ptfLayout.finishRefresh();
                ptfLayout.finishLoadMore();
                CommonUtil.MissProgressDialog();
            }
        });
        //获取标签数据
        RequestCenter.getStudyLabel(groupId, new DisposeDataListener() {
            @Override
            public void onSuccess(Object responseObj) {
                // A null data field leaves the label list empty after the clear.
                StudyDetailLabelModel tempModel = (StudyDetailLabelModel)responseObj;
                // Updated in place: windowMark, built once at the first label tap, keeps this list.
                itemsData.clear();
                if (tempModel.data != null) {
                    itemsData.addAll(tempModel.data);
                }
            }

            @Override
            public void onFailure(Object reasonObj) {

            }
        });
    }

    //刷新RecyclerView
    void addToList(ArrayList<StudyDetailItemModel> temp) {

        // Appends rather than replaces, so every reset depends on the caller clearing result
        // first. The empty hint follows the combined size. Example: an empty page 3 after two full
        // pages keeps the hint hidden.
        result.addAll(temp);
        if (result.size() > 0){
            textEmpty.setVisibility(View.GONE);
        } else {
            textEmpty.setVisibility(View.VISIBLE);
        }
        // The adapter is created on the first response and bound to result itself, so later
        // responses only need a notify.
        if (courseAdapter == null){
            courseAdapter = new CourseDetailAdapter(this,result);
            recyclerView.setAdapter(courseAdapter);
        } else {
            courseAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onClick(View view) {

        // Dispatches on view id. The type and order cases only show their prebuilt popups, and the
        // label case creates its popup on first use.
        switch (view.getId()){
            case R.id.btn_course_detail_back:
                //返回
                finish();
                break;
            case R.id.btn_course_detail_search:
                //搜索
                String key = editSearch.getText().toString();
                // Kept identical to the keyboard handler, so both entry points run or skip the
                // same searches.
                if (!key.equals(fuzzyKey) || isMarkResult){
                    fuzzyKey = key;
                    pageIndex = 1;
                    isAllLoaded = false;
                    result.clear();
                    isMarkResult = false;
                    getData();
                }
                break;
            case R.id.text_course_detail_type:
                //搜索方式--标签、标题

                if (windowType != null){

                    // The offsets are in pixels: this popup shifts 10 left of the type text, and
                    // the order popup also moves 15 up.
                    windowType.showAsDropDown(textType,-10,0);

                }

                break;
            case R.id.text_course_detail_order:
                //排序方式--重要度、时间

                if (windowOrder != null){

                    windowOrder.showAsDropDown(textOrder,-10,-15);

                }
                break;
            case R.id.text_course_detail_mark:

                if (windowMark == null){
                    // Built on the first tap with itemsData. Labels that arrive later still appear
                    // because that list is filled in place.
                    windowMark = new CourseMarkWindow(this, itemsData, this);
                }
                // Drops 15 pixels below the layout holding the type selector, not below the tapped
                // label text.
                windowMark.showAsDropDown(findViewById(R.id.rela_course_detail_type),0,15);

                break;
        }

    }

    //Mark 回调
    @Override
    public void markResult(String id, String name) {
        // Called back by the label popup. An empty id restores the placeholder text and sends an
        // empty labelId. Any pick reloads from page 1 in label mode, even if the search-mode popup
        // last chose title.
        if (id.length() <= 0){
            textMark.setText("选择标签");
        } else {
            textMark.setText(name);
        }
        isByMark = true;
        this.labelId = id;
        pageIndex = 1;
        isAllLoaded = false;
        result.clear();
        // Marks the list as label results, so the next keyword search reloads even when the
        // keyword is unchanged.
        isMarkResult = true;
        getData();
    }

    /**
     * Holds one row's views, found once per inflated row. bindData fills them for each item and
     * sets a new click listener on every bind.
     */
    class CourseViewHolder extends RecyclerView.ViewHolder{

        private ImageView imagePic;
        private TextView textTitle;
        private TextView textNoteNum;
        private TextView textTime;
        private ImageView mStar1;
        private ImageView mStar2;
        private ImageView mStar3;
        private ImageView mStar4;
        private ImageView mStar5;
        private RelativeLayout all_layout ;
        public CourseViewHolder (View v){
            super(v);
            imagePic = (ImageView) v.findViewById(R.id.image_course_item_pic);
            textTitle = (TextView) v.findViewById(R.id.text_course_item_title);
            textNoteNum = (TextView) v.findViewById(R.id.text_course_item_note_num);
            textTime = (TextView) v.findViewById(R.id.text_course_item_time);
            mStar1 = (ImageView) v.findViewById(R.id.image_course_adpater_star1);
            mStar2 = (ImageView) v.findViewById(R.id.image_course_adpater_star2);
            mStar3 = (ImageView) v.findViewById(R.id.image_course_adpater_star3);
            mStar4 = (ImageView) v.findViewById(R.id.image_course_adpater_star4);
            mStar5 = (ImageView) v.findViewById(R.id.image_course_adpater_star5);
            all_layout = (RelativeLayout) v.findViewById(R.id.course_layout);

        }

        public void bindData(StudyDetailItemModel model){

            // Captured as final so the click listener can read this item's file fields when there
            // is no URL.
            final StudyLearnModel learn = model.learn;

            // The tag carries this row's read URL to the click handler. Rows are recycled, so the
            // tag is reset on every bind and a tap reads the current item's URL.
            all_layout.setTag(model.readUrl);

            //标题
            textTitle.setText(model.learn.title);

            //笔记数量
            textNoteNum.setText(model.noteNum+"");

            //时间
            String date = "";
            // Values of at least 10 characters are cut to their first 10. A null or shorter value
            // shows an empty time.
            if (model.learn.uTime != null && model.learn.uTime.length() >= 10){
                date = model.learn.uTime.substring(0 , 10);
            }
            textTime.setText(date);
            all_layout .setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String url = (String) all_layout.getTag();

                    // A non-empty URL goes as the readUrl extra. Otherwise the file code, table
                    // code, db code and source type go as separate extras, with the source type
                    // turned into a string.
                    if (!TextUtils.isEmpty(url)) {
                        Intent intent = new Intent(CourseDetailActivity.this, DetailActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("readUrl", url);
                        intent.putExtras(bundle);
                        startActivity(intent);
                    }else {
                        Intent intent = new Intent(CourseDetailActivity.this, DetailActivity.class);
                        intent.putExtra("filename", learn.fileCode); //文件id
                        intent.putExtra("tablename", learn.tableCode); //表名
                        intent.putExtra("dbcode", learn.dbCode);
                        intent.putExtra("fileSourceType", learn.fileSourceType+"");
                        startActivity(intent);
                    }
                }
            });
            //图片

            int picType = 0;

//          根据 fileSourceType 和 fileType 判断展示的图片
                if (model.learn.fileSourceType == 1) { // 不同的文件类型显示不同的图片
                        // Source type 1 gets picType 1 only when fileType contains "xml";
                        // otherwise it stays 0. Any source type other than 1 or 2 also stays 0.
                        if (model.learn.fileType != null && model.learn.fileType.contains("xml")) {
                            picType = 1; // 其他
                }
            } else if (model.learn.fileSourceType == 2) {
                // Source type 2 maps the fileType string; a null or unmatched value keeps 0.
                // Example: "4" and "6" both give 4, which shows the ppt picture.
                String s = model.learn.fileType;
                if (s != null) {
                    if (s.equals("1") || s.equals("2")) { // doc
                        picType = 2;
                    } else if (s.equals("3")) { // caj
                        picType = 3;
                    } else if (s.equals("4") || s.equals("6")) { // ppt
                        picType = 4;
                    } else if (s.equals("5")) { // pdf
                        picType = 5;
                    } else if (s.equals("7")) { // 其他
                        picType = 1;
                    } else if (s.equals("15")) { // txt
                        picType = 15;
                    } else if (s.equals("16") || s.equals("17")) { // jpg
                        picType = 16;
                    } else if (s.equals("21") || s.equals("22")) {
                        picType = 21;
                    }
                }
            }
            // The case values are the picType codes set above, not the raw file type codes; for
            // example codes 16 and 17 both become 16.
            switch (picType) {
                // Codes 0 and 1 both show pic_temp. Every code assigned above has a case here, so
                // each bind sets a picture.
                case 0: // 默认的临时图片
                    imagePic.setImageDrawable(getResources().getDrawable(R.drawable.pic_temp));
                    break;
                case 1: // 其他
                    imagePic.setImageDrawable(getResources().getDrawable(R.drawable.pic_temp));
                    break;
                case 2: // doc
                    imagePic.setImageDrawable(getResources().getDrawable(R.drawable.pic_word));
                    break;
                case 3: // caj
                    imagePic.setImageDrawable(getResources().getDrawable(R.drawable.pic_caj));
                    break;
                case 4: // ppt
                    imagePic.setImageDrawable(getResources().getDrawable(R.drawable.pic_ppt));
                    break;
                case 5: // pdf
                    imagePic.setImageDrawable(getResources().getDrawable(R.drawable.pic_pdf));
                    break;
                case 15: // txt
                    imagePic.setImageDrawable(getResources().getDrawable(R.drawable.pic_txt));
                    break;
                case 16: // jpg
                    imagePic.setImageDrawable(getResources().getDrawable(R.drawable.pic_jpg));
                    break;
                case 21: // excel
                    imagePic.setImageDrawable(getResources().getDrawable(R.drawable.pic_excel));
                    break;
            }

            //设置星星个数
            int score = model.learn.score;
            // A score from 1 to 5 fills that many stars from the left; for example, 3 fills stars
            // one to three. The default covers 0, negatives and values above 5, and leaves all
            // five empty. All five images are set on every bind, so a recycled row never keeps the
            // previous item's stars.
            switch (score){
                default:
                    mStar1.setImageDrawable(getResources().getDrawable(R.drawable.course_umpty_star));
                    mStar2.setImageDrawable(getResources().getDrawable(R.drawable.course_umpty_star));
                    mStar3.setImageDrawable(getResources().getDrawable(R.drawable.course_umpty_star));
                    mStar4.setImageDrawable(getResources().getDrawable(R.drawable.course_umpty_star));
                    mStar5.setImageDrawable(getResources().getDrawable(R.drawable.course_umpty_star));
                    break;
                case 1:
                    mStar1.setImageDrawable(getResources().getDrawable(R.drawable.course_star));
                    mStar2.setImageDrawable(getResources().getDrawable(R.drawable.course_umpty_star));
                    mStar3.setImageDrawable(getResources().getDrawable(R.drawable.course_umpty_star));
                    mStar4.setImageDrawable(getResources().getDrawable(R.drawable.course_umpty_star));
                    mStar5.setImageDrawable(getResources().getDrawable(R.drawable.course_umpty_star));
                    break;
                case 2:
                    mStar1.setImageDrawable(getResources().getDrawable(R.drawable.course_star));
                    mStar2.setImageDrawable(getResources().getDrawable(R.drawable.course_star));
                    mStar3.setImageDrawable(getResources().getDrawable(R.drawable.course_umpty_star));
                    mStar4.setImageDrawable(getResources().getDrawable(R.drawable.course_umpty_star));
                    mStar5.setImageDrawable(getResources().getDrawable(R.drawable.course_umpty_star));
                    break;
                case 3:
                    mStar1.setImageDrawable(getResources().getDrawable(R.drawable.course_star));
                    mStar2.setImageDrawable(getResources().getDrawable(R.drawable.course_star));
                    mStar3.setImageDrawable(getResources().getDrawable(R.drawable.course_star));
                    mStar4.setImageDrawable(getResources().getDrawable(R.drawable.course_umpty_star));
                    mStar5.setImageDrawable(getResources().getDrawable(R.drawable.course_umpty_star));
                    break;
                case 4:
                    mStar1.setImageDrawable(getResources().getDrawable(R.drawable.course_star));
                    mStar2.setImageDrawable(getResources().getDrawable(R.drawable.course_star));
                    mStar3.setImageDrawable(getResources().getDrawable(R.drawable.course_star));
                    mStar4.setImageDrawable(getResources().getDrawable(R.drawable.course_star));
                    mStar5.setImageDrawable(getResources().getDrawable(R.drawable.course_umpty_star));
                    break;
                case 5:
                    mStar1.setImageDrawable(getResources().getDrawable(R.drawable.course_star));
                    mStar2.setImageDrawable(getResources().getDrawable(R.drawable.course_star));
                    mStar3.setImageDrawable(getResources().getDrawable(R.drawable.course_star));
                    mStar4.setImageDrawable(getResources().getDrawable(R.drawable.course_star));
                    mStar5.setImageDrawable(getResources().getDrawable(R.drawable.course_star));
                    break;
            }

        }

    }

    /**
     * Adapter over the same list object as result. Clearing or appending to result changes what it
     * reports once it is notified.
     */
    class CourseDetailAdapter extends RecyclerView.Adapter<CourseViewHolder>{

        private LayoutInflater inflater;
        private ArrayList<StudyDetailItemModel> list;
        public CourseDetailAdapter(Context context,ArrayList<StudyDetailItemModel> temp){
            inflater = LayoutInflater.from(context);
            this.list = temp;
        }
        @Override
        public CourseViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {

            // Inflated with attachToRoot false, because the RecyclerView attaches the row itself.
            return new CourseViewHolder(inflater.inflate(R.layout.item_course_detail,viewGroup,false));
        }

        @Override
        public void onBindViewHolder(CourseViewHolder courseViewHolder, int i) {
            // getItemCount reports the size of this same list, so the position is an index into
            // list.
            courseViewHolder.bindData(list.get(i));
        }

        @Override
        public int getItemCount() {
            return list.size();
        }
    }
}
