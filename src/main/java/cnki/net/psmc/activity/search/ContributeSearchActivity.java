/*
 * Drives a keyword search screen over a refreshable list. The keyboard's search action,
 * pull-to-refresh and load-more all lead into getData, which asks RequestCenter for one page and
 * passes the result list to the base class's addDataToView along with the load type. searchKey and
 * pageIndex are the shared state, and a new search or a refresh sets pageIndex back to 1 before
 * sending the request. The base class gets its layout, list and adapter through the three set
 * overrides. The adapter reports item state back through the OnAssemblerStateChanged methods.
 */
package cnki.net.psmc.activity.search;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cnki.net.psmc.R;
import cnki.net.psmc.activity.base.BaseRefreshActivity;
import cnki.net.psmc.adapter.folder.AssemblerAdapter;
import cnki.net.psmc.fragment.folder.OnAssemblerStateChanged;
import cnki.net.psmc.moudle.folder.AssemblerItemModel;
import cnki.net.psmc.moudle.folder.AssemblerModel;
import cnki.net.psmc.network.http.RequestCenter;
import cnki.net.psmc.util.CommonUtil;

import com.net.cnki.wrllibrary.network.okhttp.listener.DisposeDataListener;
import com.net.cnki.wrllibrary.view.recycleview.BaseRefreshListener;
import com.net.cnki.wrllibrary.view.recycleview.PullToRefreshLayout;

/**
 * Searches the user's creations (projects) by keyword, paged by 10, opened from the contribute
 * tab's search box.
 */
public class ContributeSearchActivity extends BaseRefreshActivity<AssemblerItemModel, AssemblerAdapter> implements View.OnClickListener, OnAssemblerStateChanged {

    private EditText contributeContentEt;
    private ImageView contentClearIv;
    private TextView closeTv;
    private PullToRefreshLayout pullToRefreshLayout;
    private RecyclerView mRecycleView;
    /**
     * Starts empty, so a pull-to-refresh before any search sends an empty keyword. Only the search
     * action changes this value.
     */
    private String searchKey = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contribute_search);
        initView();
    }

    private void initView() {
        contributeContentEt = (EditText) findViewById(R.id.contribute_content_et);
        contentClearIv = (ImageView) findViewById(R.id.contribute_clear_content_iv);
        contentClearIv.setOnClickListener(this);
        closeTv = (TextView) findViewById(R.id.contribute_search_cancle_tv);
        closeTv.setOnClickListener(this);

        pullToRefreshLayout = (PullToRefreshLayout) findViewById(R.id.contribute_search_pulltorefresh);
        mRecycleView = (RecyclerView) findViewById(R.id.contribute_search_recycleview);
        pullToRefreshLayout.setRefreshListener(new BaseRefreshListener() {
            @Override
            public void refresh() {
                // A refresh always restarts from the first page, using the last submitted key.
                pageIndex = 1;
                getData("refresh_type");
            }

            @Override
            public void loadMore() {
                // Load-more sends pageIndex as it stands; this class does not change it here.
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
                // The clear icon shows only while there is text. Tapping it empties the field,
                // which calls back here and hides the icon.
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
                // Only the search action is handled; other actions return false so the editor's
                // default handling still runs.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    // The input is trimmed, so text made only of spaces counts as empty and gets
                    // the prompt toast instead of a request.
                    String textStr = contributeContentEt.getText().toString().trim();
                    if (textStr.length() == 0) {
                        Toast.makeText(ContributeSearchActivity.this, "请输入内容", Toast.LENGTH_SHORT).show();
                    } else {
                        searchKey = textStr;
                        pageIndex = 1;
                        getData("refresh_type");
                    }
                    // The search action is consumed even when the input is empty.
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * Creations (searchType 2) of any time ("0") whose title matches searchKey, page pageIndex.
     */
    private void getData(final String loadFresh) {
        // Shown before every request; the failure path below closes it.
        CommonUtil.ShowColleagueProgressDialog(this);
        RequestCenter.getAllAssemblyAndProduce(2, "0", searchKey, pageIndex, new DisposeDataListener() {
            @Override
            public void onSuccess(Object responseObj) {
                // The response is cast to AssemblerModel, and its data.result list is passed on
                // with the load type the caller gave.
                addDataToView(loadFresh, ((AssemblerModel) responseObj).data.result);
            }

            @Override
            public void onFailure(Object reasonObj) {
                CommonUtil.MissProgressDialog();
                // Both indicators are stopped because this callback cannot tell whether a refresh
                // or a load-more started the request.
                pullToRefreshLayout.finishRefresh();
                pullToRefreshLayout.finishLoadMore();
                CommonUtil.toastWrongMsg(reasonObj, ContributeSearchActivity.this);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.contribute_search_cancle_tv:
                finish();
                break;
            case R.id.contribute_clear_content_iv:
                // Clearing the field leaves searchKey and the results already shown unchanged.
                contributeContentEt.setText("");
                break;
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
    public AssemblerAdapter setAdapter() {
        // This activity serves as both the adapter's context and its OnAssemblerStateChanged
        // listener.
        return new AssemblerAdapter(this, data, this);
    }

    // The search screen offers no selection: a long press's selection mode is turned off again.
    @Override
    public void onSelect(AssemblerItemModel articleItemModel, boolean isChecked) {
    }

    @Override
    public boolean isSelected(AssemblerItemModel articleItemModel) {
        // No item ever shows as selected on this screen.
        return false;
    }

    /**
     * The adapter is read back from the RecyclerView and cast, so the RecyclerView must hold an
     * AssemblerAdapter when this runs.
     */
    @Override
    public void onShowMenu() {
        ((AssemblerAdapter) mRecycleView.getAdapter()).changeCheck(false);
    }
}
