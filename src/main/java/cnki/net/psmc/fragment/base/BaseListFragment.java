/*
 * Shared paging logic for fragments that list models in a pull-to-refresh RecyclerView. Subclasses
 * supply the layout, list view and adapter through the abstract getters. They fetch a page
 * themselves and pass it to addDataToView tagged as a refresh or a load-more. That method replaces
 * or extends data, rebuilds or notifies the adapter, and advances pageIndex.
 */
package cnki.net.psmc.fragment.base;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import cnki.net.psmc.R;
import cnki.net.psmc.moudle.BaseModel;
import cnki.net.psmc.util.CommonUtil;

import com.net.cnki.wrllibrary.view.recycleview.PullToRefreshLayout;

import java.util.ArrayList;

public abstract class BaseListFragment<T extends BaseModel,V extends RecyclerView.Adapter> extends BaseFragment {

    private PullToRefreshLayout mPullToRefreshLayout;
    private RecyclerView mRecycleView;
    public ArrayList<T> data;
    /**
     * Page to request next. It starts at 1 and goes up by one after each delivered page, so after
     * a first refresh it is 2.
     */
    public int pageIndex;
    public V adapter;
    public int emptyIvResId;
    public String emptyContent;

    public BaseListFragment(){
        super();
        data=new ArrayList<>();
        pageIndex=1;
        emptyIvResId= R.drawable.ic_warn;
        emptyContent="暂无数据";
    }

    public abstract PullToRefreshLayout setPulltoRefreshLayou();

    public abstract RecyclerView setRecycleView();

    public abstract V setAdapter();

    public void addDataToView(String dataType,ArrayList<T> list){
        // Views are fetched lazily on first use, so the getters must return ready views by the
        // time the first page arrives.
        if(mPullToRefreshLayout==null){
            mPullToRefreshLayout=setPulltoRefreshLayou();
        }
        if(mRecycleView==null){
            mRecycleView=setRecycleView();
        }
        if("refresh_type".equals(dataType)) {
            mPullToRefreshLayout.finishRefresh();
            // An empty refresh leaves data and pageIndex unchanged and switches the layout to view
            // 2 with the empty icon and text.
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
        }
        else if("load_more_type".equals(dataType)){
            mPullToRefreshLayout.finishLoadMore();
            data.addAll(list);
        }
        // A refresh always builds a new adapter. A load-more reuses the old one, whose notify
        // shows the new rows only if it reads data.
        if(adapter==null||"refresh_type".equals(dataType)) {
            adapter = setAdapter();
            LinearLayoutManager layoutManager=new LinearLayoutManager(mContext);
            mRecycleView.setLayoutManager(layoutManager);
            mRecycleView.setAdapter(adapter);
        }
        else{
            adapter.notifyDataSetChanged();
        }
        pageIndex++;
        CommonUtil.MissProgressDialog();
    }

}
