/*
 * Shows one pager page of items for a single hot word taken from the arguments. The hot word "推荐"
 * loads from RequestCenter.getRecommendData with load-more turned off; any other word loads from
 * getFileByHotWord. loadData and pull-down ask for page 1 and pull-up asks for pageIndex. Both
 * kinds of answer go through addDataToView, which replaces or extends mData and moves pageIndex to
 * the next page to ask for. A refresh builds a new MyVpFragmentAdapter and layout manager, while a
 * load-more only notifies the adapter already there. The RecyclerView is handed to
 * HeaderScrollHelper as the scrollable view.
 */
package cnki.net.psmc.fragment.main;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cnki.net.psmc.R;
import cnki.net.psmc.adapter.main.MyVpFragmentAdapter;
import cnki.net.psmc.fragment.base.BasePagerFragment;
import cnki.net.psmc.moudle.main.BaseMainDataMoudle;
import cnki.net.psmc.moudle.main.BaseRecommendDataMoudle;
import cnki.net.psmc.moudle.main.MainDataMoudle;
import cnki.net.psmc.network.http.RequestCenter;
import cnki.net.psmc.util.CommonUtil;
import cnki.net.psmc.view.HeaderScrollHelper;

import com.net.cnki.wrllibrary.network.okhttp.listener.DisposeDataListener;
import com.net.cnki.wrllibrary.view.recycleview.BaseRefreshListener;
import com.net.cnki.wrllibrary.view.recycleview.PullToRefreshLayout;

import java.util.ArrayList;

public class FragmentFactory extends BasePagerFragment implements HeaderScrollHelper.ScrollableContainer {

    /**
     * Key sent to getFileByHotWord, and the choice between the two data sources. It stays null
     * when the fragment has no arguments, and null picks getFileByHotWord.
     */
    private String hotWord;
    private MyVpFragmentAdapter adapter;
    private ArrayList<MainDataMoudle> mData = new ArrayList<MainDataMoudle>();
    /**
     * Next page to ask for on pull-up. A refresh answer sets it to 1 and addDataToView then raises
     * it, so after a refresh it is 2.
     */
    private int pageIndex = 1;
    private PullToRefreshLayout mPullToRefresh;
    private RecyclerView mRecycleView;
    private View view;
    public FragmentFactory() {

    }

    /**
     * Puts the hot word in the arguments bundle so onCreate reads it back, also when Android
     * recreates the fragment.
     */
    public static FragmentFactory newInstance(String hotWord) {
        FragmentFactory fragment = new FragmentFactory();
        Bundle args = new Bundle();
        args.putString("hotWord", hotWord);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            hotWord = getArguments().getString("hotWord");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept in a field so initView can find its children.
        view = inflater.inflate(R.layout.fragment_factory, container, false);
        initView();
        return view;
    }

    private void initView() {
        mPullToRefresh = (PullToRefreshLayout) view.findViewById(R.id.fragment_factory_pulltorefrsh);
        mRecycleView = (RecyclerView) view.findViewById(R.id.fragment_factory_recycleview);
       //不显示加载更多
        if("推荐".equals(hotWord))
            mPullToRefresh.setCanLoadMore(false);
        else
            mPullToRefresh.setCanLoadMore(true);
        //设置下拉监听
        mPullToRefresh.setRefreshListener(new BaseRefreshListener() {
            @Override
            public void refresh() {
                // A refresh asks for page 1 and only its answer resets pageIndex, so after a failed
                // refresh load-more still asks for the page after the list shown.
                if ("推荐".equals(hotWord)) {
                    getRecommentDataFromNetWork("refresh_type");
                } else {
                    getDataFromNetwork("refresh_type");
                }
            }

            @Override
            public void loadMore() {
                // Pull-up uses the same data source as refresh, but asks for pageIndex instead of
                // page 1.
                if ("推荐".equals(hotWord)) {
                    getRecommentDataFromNetWork("load_more_type");
                } else {
                    getDataFromNetwork("load_more_type");
                }
            }
        });

    }

    @Override
    public void loadData() {
        if ("推荐".equals(hotWord)) {
            getRecommentDataFromNetWork("refresh_type");
        } else {
            getDataFromNetwork("refresh_type");
        }
    }

    private void getRecommentDataFromNetWork(final String loadType) {
        CommonUtil.ShowColleagueProgressDialog(mContext);

        // A refresh always asks for page 1, whatever pageIndex holds.
        RequestCenter.getRecommendData("refresh_type".equals(loadType) ? 1 : pageIndex, new DisposeDataListener() {
            @Override
            public void onSuccess(Object responseObj) {
                CommonUtil.MissProgressDialog();
                BaseRecommendDataMoudle recommendMoudle = (BaseRecommendDataMoudle) responseObj;
                ArrayList<MainDataMoudle> data = recommendMoudle.data;
                addDataToView(data, loadType);
            }

            @Override
            public void onFailure(Object reasonObj) {
                CommonUtil.MissProgressDialog();
                // On failure mData stays as it was, and only the pull that started this load is
                // closed.
                finishPull(loadType);
                CommonUtil.toastWrongMsg(reasonObj,mContext);
            }
        });
    }

    private void getDataFromNetwork(final String loadType) {
        CommonUtil.ShowColleagueProgressDialog(mContext);
        RequestCenter.getFileByHotWord(hotWord, "refresh_type".equals(loadType) ? 1 : pageIndex, new DisposeDataListener() {
            @Override
            public void onSuccess(Object responseObj) {
                CommonUtil.MissProgressDialog();
                BaseMainDataMoudle responseMoudle = (BaseMainDataMoudle) responseObj;
                ArrayList<MainDataMoudle> data = responseMoudle.data;
                addDataToView(data, loadType);
            }

            @Override
            public void onFailure(Object reasonObj) {
                CommonUtil.MissProgressDialog();
                finishPull(loadType);
                CommonUtil.toastWrongMsg(reasonObj,mContext);
            }
        });
    }

    private void addDataToView(ArrayList<MainDataMoudle> data, String loadType) {
        // For a refresh, a null or empty answer shows the empty page and returns early, so mData,
        // pageIndex and the adapter keep their old values.
        if ("refresh_type".equals(loadType)) {
            mPullToRefresh.finishRefresh();  //结束刷新
            if (data == null || data.size() == 0) {
                CommonUtil.MissProgressDialog();
                mPullToRefresh.showView(2);  //显示空页面
                return;
            }else{
                mPullToRefresh.showView(0);  //显示主页面
            }
            // A non-empty refresh replaces the list and resets the count to 1. The pageIndex++
            // below makes it 2, so the next pull-up asks for page 2.
            mData.clear();
            mData.addAll(data);
            pageIndex = 1;

        } else if ("load_more_type".equals(loadType)) {
            mPullToRefresh.finishLoadMore();
            // A load-more appends whatever came back, and pageIndex is raised below even when the
            // page was empty.
            mData.addAll(data);
        }
        // A refresh, or a first answer with no adapter yet, sets a new adapter and layout manager
        // over mData; later load-mores only notify the existing adapter.
        if (adapter != null &&!"refresh_type".equals(loadType)) {
            adapter.notifyDataSetChanged();
        } else {
            adapter = new MyVpFragmentAdapter(mContext, mData);
            LinearLayoutManager manager = new LinearLayoutManager(mContext);
            mRecycleView.setLayoutManager(manager);
            mRecycleView.setAdapter(adapter);
        }
        pageIndex++;
        CommonUtil.MissProgressDialog();
    }

    /** Closes the pull that started a load, so a failed load leaves the list ready for the next pull. */
    private void finishPull(String loadType) {
        if ("refresh_type".equals(loadType)) {
            mPullToRefresh.finishRefresh();
        } else {
            mPullToRefresh.finishLoadMore();
        }
    }

    @Override
    public View getScrollableView() {
        // Hands the RecyclerView to HeaderScrollHelper. It is null until onCreateView has run.
        return mRecycleView;
    }
}
