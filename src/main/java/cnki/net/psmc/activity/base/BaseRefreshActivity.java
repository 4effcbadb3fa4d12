/*
 * Keeps a paged list for a RecyclerView inside a PullToRefreshLayout; the subclass supplies both
 * views through the abstract setters, and they are fetched lazily on the first addDataToView call.
 * Each page result comes in through addDataToView, tagged as a refresh or a load-more, and
 * pageIndex counts the pages taken in.
 */
package cnki.net.psmc.activity.base;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import cnki.net.psmc.R;
import cnki.net.psmc.moudle.BaseModel;
import cnki.net.psmc.util.CommonUtil;

import com.net.cnki.wrllibrary.view.recycleview.PullToRefreshLayout;

import java.util.ArrayList;

public abstract class BaseRefreshActivity<T extends BaseModel, V extends RecyclerView.Adapter> extends BaseActivity {
    public ArrayList<T> data = new ArrayList<>();
    /**
     * Next page to request; it starts at 1 and is only ever incremented here.
     */
    public int pageIndex = 1;
    private int emptyIvResId = R.drawable.ic_warn;
    private String emptyContent = "暂无数据";
    private PullToRefreshLayout mPullToRefreshLayout;
    private RecyclerView mRecycleView;
    private V adapter;

    public void addDataToView(String type, ArrayList<T> list) {
        if (mPullToRefreshLayout == null) mPullToRefreshLayout = setPulltoRefreshLayou();
        if (mRecycleView == null) mRecycleView = setRecycleView();

        if ("refresh_type".equals(type)) {
            mPullToRefreshLayout.finishRefresh();
            // An empty refresh shows the empty view and returns early, leaving data, adapter and
            // pageIndex as they were.
            if (list == null || list.size() == 0) {
                CommonUtil.MissProgressDialog();
                mPullToRefreshLayout.showView(2);
                mPullToRefreshLayout.setEmptyIv(emptyIvResId);
                mPullToRefreshLayout.setEmptyTv(emptyContent);
                return;
            } else {
                mPullToRefreshLayout.showView(0);
                data.clear();
                data.addAll(list);
            }
        } else if ("load_more_type".equals(type)) {
            mPullToRefreshLayout.finishLoadMore();
            data.addAll(list);
        }
        // A refresh always gets a fresh adapter from setAdapter; a load-more only notifies the
        // existing one.
        if (adapter == null || "refresh_type".equals(type)) {
            adapter = setAdapter();
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
            mRecycleView.setLayoutManager(linearLayoutManager);
            mRecycleView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
        // E.g. pageIndex 1 becomes 2 after a refresh with items, then 3 after one load-more.
        pageIndex++;
        CommonUtil.MissProgressDialog();
    }

    public abstract PullToRefreshLayout setPulltoRefreshLayou();

    public abstract RecyclerView setRecycleView();

    public abstract V setAdapter();

}
