/*
 * Shows an older home layout: header click targets, study counts fetched asynchronously, a
 * ViewPager paging mDatas three items per MainVpFragment, and a horizontal RecyclerView of search
 * conditions read from a string array. onCreateView wires the views and then calls loadData, which
 * requests the statistics and builds both lists. Avatar and search clicks open activities, and a
 * condition click opens search with that condition's position.
 */
package cnki.net.psmc.fragment.main;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cnki.net.psmc.R;
import cnki.net.psmc.activity.information.MainInfomationActivity;
import cnki.net.psmc.activity.search.SearchActivity;
import cnki.net.psmc.adapter.main.MyMainAdatpter;
import cnki.net.psmc.adapter.main.MyMainConditionAdapter;
import cnki.net.psmc.fragment.base.BaseFragment;
import cnki.net.psmc.moudle.home.BaseHomeStudyStaticsMoudle;
import cnki.net.psmc.moudle.home.HomeStudyStaticsMoudle;
import cnki.net.psmc.moudle.main.MainDataMoudle;
import cnki.net.psmc.moudle.search.ConditionMoudle;
import cnki.net.psmc.network.http.RequestCenter;

import com.net.cnki.wrllibrary.network.okhttp.listener.DisposeDataListener;

import java.util.ArrayList;

public class MainFragmentOld extends BaseFragment implements View.OnClickListener, MyMainConditionAdapter.OnItemClickListener {

    private ViewPager mViewPager;
    /**
     * Items split across pager pages, three per page.
     */
    private ArrayList<MainDataMoudle> mDatas = new ArrayList<>();
    /**
     * One MainVpFragment per page; cleared before each rebuild so repeated loads do not append
     * duplicates.
     */
    private ArrayList<Fragment> mFragments = new ArrayList<>();
    private View view;
    private RecyclerView mainHeadRecycleview;
    private ArrayList<ConditionMoudle> conditionData = new ArrayList<>();
    private RelativeLayout searchLayout, specialLayout, noteLayout, creatLayout, abstractLayout, readHistoryLayout, docLayout;
    private ImageView headImageIv;
    /**
     * Filled by getStudyStatistic once the statistics response arrives.
     */
    private TextView specialNumTv, noteNumTv, createNumTv, abstractNumTv, readHistoryNumTv, docNumTv;
    private MyMainAdatpter adapter;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.fragment_main, container, false);
        // Views must be bound before loadData, which fills the pager and list and whose callback
        // writes the counts.
        initView();
        loadData();
        return view;
    }

    private void initView() {
        mViewPager = (ViewPager) view.findViewById(R.id.main_viewpager);
        mainHeadRecycleview = (RecyclerView) view.findViewById(R.id.main_head_recycleview);
        searchLayout = (RelativeLayout) view.findViewById(R.id.search_layout);
        searchLayout.setOnClickListener(this);
        specialLayout = (RelativeLayout) view.findViewById(R.id.main_special_layout);
        specialLayout.setOnClickListener(this);
        specialNumTv = (TextView)view.findViewById(R.id.main_special_number);
        noteLayout = (RelativeLayout) view.findViewById(R.id.main_study_note_layout);
        noteLayout.setOnClickListener(this);
        noteNumTv = (TextView) view.findViewById(R.id.main_study_note_number);
        creatLayout = (RelativeLayout) view.findViewById(R.id.main_create_layout);
        creatLayout.setOnClickListener(this);
        createNumTv = (TextView) view.findViewById(R.id.main_create_number);
        abstractLayout = (RelativeLayout) view.findViewById(R.id.main_abstract_layout);
        abstractLayout.setOnClickListener(this);
        abstractNumTv = (TextView) view.findViewById(R.id.main_abstact_number);
        docLayout = (RelativeLayout) view.findViewById(R.id.main_doc_layout);
        docLayout.setOnClickListener(this);
        docNumTv = (TextView) view.findViewById(R.id.main_doc_number);
        readHistoryLayout = (RelativeLayout) view.findViewById(R.id.main_reading_history_layout);
        readHistoryLayout.setOnClickListener(this);
        readHistoryNumTv = (TextView) view.findViewById(R.id.main_reading_history_number);
        headImageIv = (ImageView) view.findViewById(R.id.head_image_iv);
        headImageIv.setOnClickListener(this);
    }

    private void loadData() {
      // Asynchronous: the counts arrive after the pager and condition list below are already
      // built.
      getStudyStatistic();

        //每页展示3条数据
        int pages = mDatas.size() / 3;
        int pageNumber = mDatas.size() % 3;

        if ((mDatas.size() % 3) != 0) {
            pages++;
        }
        mFragments.clear();
        for (int i = 1; i <= pages; i++) {
            ArrayList<MainDataMoudle> mData = new ArrayList<MainDataMoudle>();
            // Pages before the last take three items starting at index 3*(i-1); page 2 takes
            // indices 3, 4 and 5.
            if (i != pages) {
                for (int j = 0; j < 3; j++) {
                    mData.add(mDatas.get(j + 3 * i - 3));
                }
            } else if (i == pages) {
                // The last page takes three items when the size divides by 3, otherwise just the
                // remainder; with 7 items page 3 holds index 6 only. An empty list gives zero
                // pages and an empty adapter.
                if (pageNumber == 0) {
                    for (int k = 0; k < 3; k++) {
                        mData.add(mDatas.get(k + 3 * i - 3));
                    }
                } else {
                    for (int m = 0; m < pageNumber; m++) {
                        mData.add(mDatas.get(m + 3 * i - 3));
                    }
                }

            }

            MainVpFragment fragment = MainVpFragment.newInstance(mData);
            mFragments.add(fragment);
        }
        adapter = new MyMainAdatpter(getChildFragmentManager(), mFragments);
        // The limit equals the page count so every page stays in memory.
        mViewPager.setOffscreenPageLimit(mFragments.size());
        mViewPager.setAdapter(adapter);

        //数据检索条件
        String[] condition = getResources().getStringArray(R.array.condition_item);
        conditionData.clear();
        // One ConditionMoudle per array string in array order, so the position reported on click
        // equals the array index.
        for (int i = 0; i < condition.length; i++) {
            ConditionMoudle model = new ConditionMoudle(condition[i]);
            conditionData.add(model);
        }
        MyMainConditionAdapter conditionAdapter = new MyMainConditionAdapter(mContext, conditionData);
        conditionAdapter.setOnItemClickListener(this);
        LinearLayoutManager manager = new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false);
        mainHeadRecycleview.setLayoutManager(manager);
        mainHeadRecycleview.setAdapter(conditionAdapter);
    }

    private void getStudyStatistic() {
        RequestCenter.getHomeStatistics(new DisposeDataListener() {
            @Override
            public void onSuccess(Object responseObj) {
                BaseHomeStudyStaticsMoudle baseMoudle=(BaseHomeStudyStaticsMoudle)responseObj;
                HomeStudyStaticsMoudle moudle=baseMoudle.data;
                // Each count is shown with a unit suffix; achievements fill the abstract count and
                // creationOverNum the document count.
                specialNumTv.setText(moudle.taskNum+"个");
                noteNumTv.setText(moudle.noteNum+"个");
                createNumTv.setText(moudle.creationNum+"个");
                abstractNumTv.setText(moudle.achievements+"个");
                docNumTv.setText(moudle.creationOverNum+"个");
            }

            // On failure the count views keep whatever text they already show.
            @Override
            public void onFailure(Object reasonObj) {

            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.head_image_iv:
                startActivity(new Intent(mContext, MainInfomationActivity.class));
                break;
            case R.id.search_layout:
                startActivity(new Intent(mContext, SearchActivity.class));
                break;
        }
    }

    @Override
    public void onItemClick(int position) {
        Intent intent = new Intent(mContext, SearchActivity.class);
        // The position extra tells SearchActivity which condition was chosen.
        intent.putExtra("position", position);
        startActivity(intent);
    }
}
