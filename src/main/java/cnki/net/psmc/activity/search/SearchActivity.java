/*
 * Runs a paged title search against a remote service and shows the results in a pull-to-refresh
 * list, with tabs that choose the search type, a relevance/newest toggle and an expert query
 * screen. The fields type, queryContent, queryOrder and startItem together make up the current
 * query, and every trigger sets the ones it needs before calling getData. A keyboard search, tab
 * change, sort change or expert result resets startItem to 0, while load-more moves it forward by
 * 15. Tapping an item's icon toggles its selection and opens a bottom popup. From there the course
 * list is fetched once and cached, a SpecialDialog picks a node, and the selected items are posted
 * to that node as JSON.
 */
package cnki.net.psmc.activity.search;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import cnki.net.psmc.R;
import cnki.net.psmc.activity.base.BaseRefreshActivity;
import cnki.net.psmc.adapter.main.MyMainConditionAdapter;
import cnki.net.psmc.adapter.search.SearchAdapter;
import cnki.net.psmc.moudle.search.AddFileToSpecialMoudle;
import cnki.net.psmc.moudle.search.BaseSearchMoudle;
import cnki.net.psmc.moudle.search.ConditionMoudle;
import cnki.net.psmc.moudle.search.SearchCellMoudle;
import cnki.net.psmc.moudle.search.SearchMoudle;
import cnki.net.psmc.moudle.study.AllCourseModel;
import cnki.net.psmc.moudle.study.CourseItemModel;
import cnki.net.psmc.network.http.RequestCenter;
import cnki.net.psmc.util.CommonUtil;
import cnki.net.psmc.util.treenode.Node;
import cnki.net.psmc.view.SpecialDialog;

import com.net.cnki.wrllibrary.network.okhttp.listener.DisposeDataListener;
import com.net.cnki.wrllibrary.view.recycleview.BaseRefreshListener;
import com.net.cnki.wrllibrary.view.recycleview.PullToRefreshLayout;

import java.lang.reflect.Method;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Provides the view hooks and adapter for the inherited refresh list, and handles clicks for the
 * toolbar, the popup, the condition tabs and each result's icon.
 */
public class SearchActivity extends BaseRefreshActivity<SearchMoudle, SearchAdapter> implements View.OnClickListener, MyMainConditionAdapter.OnItemClickListener,SearchAdapter.OnSearchIvClickListener {

    private EditText contributeContentEt;
    private ImageView contentClearIv;
    private TextView closeTv;
    private RecyclerView tabRecycleView;
    private TextView expertSearchTv;
    private TextView relativeTv;
    private TextView newestTv;
    private PullToRefreshLayout pullToRefreshLayout;
    private RecyclerView mRecycleView;
    private MyMainConditionAdapter conditionAdapter;
    private ArrayList<ConditionMoudle> conditionData = new ArrayList<ConditionMoudle>();
    /**
     * Index of the selected condition tab. It starts from the "position" intent extra and later
     * follows tab clicks, and it is used to read the search type out of conditionData.
     */
    private int passToPosition = 0;

    private PopupWindow specialPopupWindow;
    private TextView pwAddToSpecialTv;
    private TextView pwCancleTv;
    /**
     * Cache of the course list used by the add-to-special dialog. It is filled on first use and
     * then reused, so the server is asked again only while it is still empty.
     */
    private ArrayList<CourseItemModel> specialData = new ArrayList<>();
    private String queryContent;

    private String type;
    /**
     * Sort order sent with each search: empty for relevance and "date desc" for newest. A change
     * is re-requested right away only when results are already shown.
     */
    private String queryOrder = "";
    /**
     * Offset of the first row to request, moving in steps of 15: 0, 15, 30 and so on.
     */
    private int startItem = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        initView();
        initTabData();
        initSpecialPopupWindow();
    }

    private void initView() {
        tabRecycleView = (RecyclerView) findViewById(R.id.tab_recycleview);

        contributeContentEt = (EditText) findViewById(R.id.contribute_content_et);
        contentClearIv = (ImageView) findViewById(R.id.contribute_clear_content_iv);
        contentClearIv.setOnClickListener(this);
        closeTv = (TextView) findViewById(R.id.contribute_search_cancle_tv);
        closeTv.setOnClickListener(this);

        expertSearchTv = (TextView) findViewById(R.id.expert_search_tv);
        expertSearchTv.setOnClickListener(this);
        relativeTv = (TextView) findViewById(R.id.relative_tv);
        relativeTv.setOnClickListener(this);
        newestTv = (TextView) findViewById(R.id.newest_tv);
        newestTv.setOnClickListener(this);

        pullToRefreshLayout = (PullToRefreshLayout) findViewById(R.id.search_pullto_refresh);
        mRecycleView = (RecyclerView) findViewById(R.id.search_recycleview);
        pullToRefreshLayout.setRefreshListener(new BaseRefreshListener() {
            @Override
            public void refresh() {
                // A pull-to-refresh restarts from the first row but keeps the last type, query and
                // order.
                startItem = 0;
                getData("refresh_type");
            }

            @Override
            public void loadMore() {
                // Moves to the next 15-row page. If that request fails, onFailure moves the offset
                // back.
                startItem = startItem + 15;
                getData("load_more_type");
            }
        });

        contributeContentEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The clear icon is visible only while the box holds text.
                if (s.length() > 0) {
                    contentClearIv.setVisibility(View.VISIBLE);
                } else {
                    contentClearIv.setVisibility(View.GONE);
                }
            }
        });

        contributeContentEt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the keyboard's search action is consumed. Any other action returns false so
                // the EditText handles it as usual.
                if (actionId == EditorInfo.IME_ACTION_SEARCH){
                    String textStr = contributeContentEt.getText().toString().trim();
                    if (textStr == null || textStr.length() == 0) {
                        Toast.makeText(SearchActivity.this, "请输入内容", Toast.LENGTH_SHORT).show();
                    } else {
                        startItem = 0;
                        // Builds a title filter from the trimmed text, for example typing
                        // "climate" gives "Title eq climate".
                        queryContent = "Title eq "+textStr;
                        // The type comes from the selected tab at search time, because initTabData
                        // only marks the tab and never sets this field.
                        type = conditionData.get(passToPosition).type;
                        getData("refresh_type");
                    }
                    return true;
                }
                return false;
            }
        });
    }

    private void getData(final String loadFresh) {
        // The progress dialog opened here is closed in both callbacks, so every request path
        // dismisses it.
        CommonUtil.ShowColleagueProgressDialog(this);
        RequestCenter.getSearch(type, queryContent, startItem + "", queryOrder, new DisposeDataListener() {
            @Override
            public void onSuccess(Object responseObj) {
                CommonUtil.MissProgressDialog();
                ArrayList<SearchMoudle> datas = ((BaseSearchMoudle) responseObj).Rows;
                // An empty page shows a toast and goes through addDataToView like any other, which
                // shows the empty view on a refresh.
                if (datas == null || datas.size() == 0) {
                    Toast.makeText(SearchActivity.this, "数据为空", Toast.LENGTH_SHORT).show();
                    addDataToView(loadFresh, new ArrayList<SearchMoudle>());
                } else {
                    // Each row's cells are read by fixed position: 0 title, 1 summary, 2 creator,
                    // 3 date, 4 download count, 5 file name, 6 keywords, 7 table name. A row must
                    // therefore carry at least eight cells.
                    for (int i = 0; i < datas.size(); i++) {
                        SearchMoudle mMoudle = datas.get(i);
                        ArrayList<SearchCellMoudle> cells = mMoudle.Cells;
                        mMoudle.Title = cells.get(0).Value;
                        mMoudle.Summary = cells.get(1).Value;
                        mMoudle.Creator = cells.get(2).Value;
                        mMoudle.Date = cells.get(3).Value;
                        mMoudle.DownloadedTimes = cells.get(4).Value;
                        mMoudle.FileName = cells.get(5).Value;

                        String keywords = cells.get(6).Value;
                        mMoudle.TableName = cells.get(7).Value;
                        // DbCode copies the row's own Type, which addToSpecial later sends as
                        // dbCode.
                        mMoudle.DbCode = mMoudle.Type;

                        // 解析文章关键字
                        if (keywords != null && keywords.length() > 0) {
                            String divide = "";
                            // ";;" is tested before ";" because any string with ";;" also contains
                            // ";". Splitting "a;;b" on ";" would give "a", "", "b" instead of "a",
                            // "b". The full-width semicolon is tried last.
                            if (keywords.contains(";;")) {
                                divide = ";;";
                            } else if (keywords.contains(";")) {
                                divide = ";";
                            } else if (keywords.contains("；")) {
                                divide = "；";
                            }
                            ArrayList<String> keyArray = new ArrayList<String>();
                            // If no separator is found, the whole string becomes one keyword. If
                            // the keywords cell is empty, KeyWords is left untouched.
                            if (divide == null || "".equals(divide)) {
                                keyArray.add(keywords);
                            } else {
                                // split takes a regular expression, and none of the three
                                // separators holds a regex metacharacter, so each one matches
                                // literally.
                                String[] keyStr = keywords.split(divide);
                                for (int j = 0; j < keyStr.length; j++) {
                                    keyArray.add(keyStr[j]);
                                }
                            }
                            mMoudle.KeyWords = keyArray;
                        }
                    }

                    addDataToView(loadFresh, datas);
                }
            }

            @Override
            public void onFailure(Object reasonObj) {
                Toast.makeText(SearchActivity.this, "请求失败", Toast.LENGTH_SHORT).show();
                CommonUtil.MissProgressDialog();
                // A failed page is asked for again by the next load-more.
                if ("load_more_type".equals(loadFresh)) {
                    // Undoes the 15-row step from loadMore. For example, if the page at offset 45
                    // fails, the offset goes back to 30 and the next load-more asks for 45 again.
                    startItem = startItem - 15;
                }
                // Both indicators are stopped, since the failure callback does not know whether a
                // refresh or a load-more started it.
                pullToRefreshLayout.finishRefresh();
                pullToRefreshLayout.finishLoadMore();
            }
        });
    }

    private void initTabData() {
        if (getIntent() != null){
            passToPosition = getIntent().getIntExtra("position", 0);
        }
        // The title and type arrays are matched by index, and the loop runs over the titles. The
        // type array must therefore be at least as long as the title array.
        String[] itemTitles = getResources().getStringArray(R.array.condition_item);
        String[] itemTypes = getResources().getStringArray(R.array.condition_type);
        for (int i = 0; i < itemTitles.length; i++){
            // Only the tab at passToPosition starts out selected. If the extra is out of range, no
            // tab is marked, and later lookups by passToPosition would fail.
            if (i == passToPosition){
                ConditionMoudle cMoudle = new ConditionMoudle(itemTitles[i], itemTypes[i], true);
                conditionData.add(cMoudle);
            } else {
                ConditionMoudle cMoudle = new ConditionMoudle(itemTitles[i], itemTypes[i], false);
                conditionData.add(cMoudle);
            }
        }
        conditionAdapter = new MyMainConditionAdapter(this, conditionData, true);
        conditionAdapter.setOnItemClickListener(this);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        tabRecycleView.setLayoutManager(linearLayoutManager);
        tabRecycleView.setAdapter(conditionAdapter);
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()){
            case R.id.contribute_search_cancle_tv:
                finish();
                break;
            case R.id.contribute_clear_content_iv:
                contributeContentEt.setText("");
                break;

            case R.id.expert_search_tv:
                Intent expertIntent = new Intent(SearchActivity.this, ExpertSearchActivity.class);
                // Request code 1000 is matched in onActivityResult, where a result code of 2000
                // carries the expert query.
                startActivityForResult(expertIntent, 1000);
                break;
            case R.id.relative_tv:
                relativeTv.postInvalidate();
                relativeTv.getPaint().setFakeBoldText(true);
                newestTv.getPaint().setFakeBoldText(false);
                relativeTv.postInvalidate();
                newestTv.postInvalidate();

                // Relevance order is sent as an empty string. When nothing is listed yet, only the
                // order changes, and it applies to the next search.
                queryOrder = "";
                if (data.size() > 0) {
                    startItem = 0;
                    getData("refresh_type");
                }
                break;
            case R.id.newest_tv:
                relativeTv.getPaint().setFakeBoldText(false);
                newestTv.getPaint().setFakeBoldText(true);
                relativeTv.postInvalidate();
                newestTv.postInvalidate();

                // Newest-first order. As with relevance, an immediate re-query happens only when
                // results are already listed.
                queryOrder = "date desc";
                if (data.size() > 0) {
                    startItem = 0;
                    getData("refresh_type");
                }
                break;
            case R.id.add_to_special_tv:
                // 添加到专题
                if (specialData.size() == 0) {
                    getSpecialData();
                } else {
                    showSpecialDialog();
                }
                break;
            case R.id.picture_cancle:
                // Dismissing the popup also runs its dismiss listener, which clears the selections
                // again.
                specialPopupWindow.dismiss();
                for (int i = 0; i < data.size(); i++) {
                    SearchMoudle moudle = data.get(i);
                    moudle.isSelected = false;
                }
                mRecycleView.getAdapter().notifyDataSetChanged();
                break;
            default:
                break;
        }
    }

    @Override
    public void onItemClick(int position) {
        // Records the tab and its type, so a later pull-to-refresh or keyboard search uses the new
        // type.
        passToPosition = position;
        for (int i = 0; i < conditionData.size(); i++){
            ConditionMoudle moudle = conditionData.get(i);
            if (i == position){
                moudle.isSelected = true;
                type = moudle.type;
            } else {
                moudle.isSelected = false;
            }
        }

        conditionAdapter.notifyDataSetChanged();

        String textStr = contributeContentEt.getText().toString().trim();
        // Re-searches only when the box has text. The query is rebuilt as a title filter, so an
        // expert query in use is replaced by "Title eq" and the box text.
        if (!TextUtils.isEmpty(textStr)) {
            queryContent = "Title eq "+textStr;
            startItem = 0;
            getData("refresh_type");
        }
    }

    @Override
    public PullToRefreshLayout setPulltoRefreshLayou() {
        return pullToRefreshLayout;
    }

    @Override
    public RecyclerView setRecycleView() {
        return mRecycleView;
    }

    @Override
    public SearchAdapter setAdapter() {
        // The adapter shares the inherited data list, so the selection flags changed in this
        // activity show up after notifyDataSetChanged.
        SearchAdapter adapter = new SearchAdapter(this, data);
        adapter.setOnSearchIvClickListener(this);
        return adapter;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1000 && resultCode == 2000) {
            // The expert string is used as the whole query, without the "Title eq" prefix that
            // keyboard searches add.
            queryContent = data.getStringExtra("expert_content");
            type = conditionData.get(passToPosition).type;
            startItem = 0;
            getData("refresh_type");
        }
    }

    private void initSpecialPopupWindow() {
        View view = LayoutInflater.from(this).inflate(R.layout.special_add_layout, null);
        pwAddToSpecialTv = (TextView) view.findViewById(R.id.add_to_special_tv);
        pwAddToSpecialTv.setOnClickListener(this);
        pwCancleTv = (TextView) view.findViewById(R.id.picture_cancle);
        pwCancleTv.setOnClickListener(this);
        specialPopupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // The popup is focusable and ignores outside touches, so it stays open until cancel, a
        // successful or rejected add, or another dismiss.
        specialPopupWindow.setBackgroundDrawable(null);
        specialPopupWindow.setOutsideTouchable(false);
        specialPopupWindow.setTouchable(true);
        specialPopupWindow.setFocusable(true);
        specialPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                for (int i = 0; i < data.size(); i++) {
                    SearchMoudle moudle = data.get(i);
                    moudle.isSelected = false;
                }
                mRecycleView.getAdapter().notifyDataSetChanged();
            }
        });

        // Calls PopupWindow's non-public setTouchModal through reflection to turn touch-modal mode
        // off, so touches outside the popup reach the list and more items can still be toggled. If
        // the call throws, the error is printed and the popup keeps its default touch handling.
        try {
            Method setTouchModal = PopupWindow.class.getDeclaredMethod("setTouchModal", boolean.class);
            setTouchModal.setAccessible(true);
            setTouchModal.invoke(specialPopupWindow, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onSearchIvClick(int position) {
        SearchMoudle moudle = data.get(position);
        // Toggles the item's selection rather than setting it, so a second tap on the same icon
        // deselects it. The popup is shown on each tap.
        moudle.isSelected = !moudle.isSelected;
        mRecycleView.getAdapter().notifyDataSetChanged();

        specialPopupWindow.showAtLocation(mRecycleView, Gravity.BOTTOM, 0, 0);
    }

    private void getSpecialData() {
        CommonUtil.ShowColleagueProgressDialog(this);
        RequestCenter.getAllCourse(new DisposeDataListener() {
            @Override
            public void onSuccess(Object responseObj) {
                CommonUtil.MissProgressDialog();
                AllCourseModel model = (AllCourseModel) responseObj;
                // The fetched courses are appended to the cache. If the server returns an empty
                // list, the cache stays empty and the next tap fetches again.
                specialData.addAll(model.data);
                showSpecialDialog();
            }

            @Override
            public void onFailure(Object reasonObj) {
                CommonUtil.MissProgressDialog();
                CommonUtil.toastWrongMsg(reasonObj, SearchActivity.this);
            }
        });
    }

    private void showSpecialDialog() {
        new SpecialDialog(SearchActivity.this, specialData).setOnSpecialClickListener(new SpecialDialog.OnSpecialClickListener() {
            @Override
            public void onSpecialClick(Node node) {
                addToSpecial(node);
            }
        }).show();
    }

    private void addToSpecial(Node node) {
        // The chosen node's id identifies the special the files are added to.
        String packId = node.getId();

        CommonUtil.ShowColleagueProgressDialog(this);
        JSONArray jsonArray = new JSONArray();
        for (int i = 0; i < data.size(); i++) {
            SearchMoudle moudle = data.get(i);
            // Only rows flagged through onSearchIvClick are sent. Each one becomes an object with
            // its db code, table name, file name and a fixed fileSourceType of "1".
            if (moudle.isSelected) {
                try {
                    JSONObject json = new JSONObject();
                    json.put("dbCode", moudle.DbCode);
                    json.put("tableCode", moudle.TableName);
                    json.put("fileCode", moudle.FileName);
                    json.put("fileSourceType", "1");
                    jsonArray.put(json);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }

        RequestCenter.addToSpecial(packId, jsonArray.toString(), new DisposeDataListener() {
            @Override
            public void onSuccess(Object responseObj) {
                CommonUtil.MissProgressDialog();
                AddFileToSpecialMoudle moudle = (AddFileToSpecialMoudle) responseObj;
                // The response's boolean data tells success from rejection. In both cases the
                // popup is dismissed, which clears the selections.
                if (moudle.data) {
                    Toast.makeText(SearchActivity.this, "添加到专题成功", Toast.LENGTH_SHORT).show();
                    specialPopupWindow.dismiss();
                    return;
                } else {
                    Toast.makeText(SearchActivity.this, "添加到专题失败", Toast.LENGTH_SHORT).show();
                    specialPopupWindow.dismiss();
                    return;
                }
            }

            @Override
            public void onFailure(Object reasonObj) {
                CommonUtil.MissProgressDialog();
                // On a transport failure the popup stays open and the selections are kept, so the
                // add can be tried again.
                Toast.makeText(SearchActivity.this, "添加到专题失败", Toast.LENGTH_SHORT).show();
            }
        });
    }
}
