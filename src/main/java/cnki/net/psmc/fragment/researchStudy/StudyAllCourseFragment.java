/*
 * Shows all study groups as a tree list loaded from RequestCenter.getAllCourse, with
 * pull-to-refresh enabled and load-more disabled; a search text and a search button both open
 * CourseSearchActivity. Each successful fetch with data builds a new SimpleTreeAdapter over the
 * returned list and stores its nodes in the static mAllCourseNode. An empty result or a failed
 * request shows the empty text and removes the list adapter. Tapping a node opens
 * CourseDetailActivity for that node. getData is public because the hosting fragment calls it
 * after adding a group.
 */
package cnki.net.psmc.fragment.researchStudy;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import cnki.net.psmc.R;
import cnki.net.psmc.activity.study.CourseDetailActivity;
import cnki.net.psmc.activity.study.CourseSearchActivity;
import cnki.net.psmc.adapter.study.SimpleTreeAdapter;
import cnki.net.psmc.fragment.base.BaseFragment;
import cnki.net.psmc.moudle.study.AllCourseModel;
import cnki.net.psmc.moudle.study.CourseItemModel;
import cnki.net.psmc.network.http.RequestCenter;
import cnki.net.psmc.util.treenode.Node;
import cnki.net.psmc.util.treenode.TreeListViewAdapter;

import com.net.cnki.wrllibrary.network.okhttp.listener.DisposeDataListener;
import com.net.cnki.wrllibrary.view.recycleview.BaseRefreshListener;
import com.net.cnki.wrllibrary.view.recycleview.PullToRefreshLayout;

import java.util.ArrayList;
import java.util.List;

public class StudyAllCourseFragment extends BaseFragment implements TreeListViewAdapter.OnTreeNodeClickListener {
    private View view;
    private TextView textSearch;
    private Button btnSearch;
    private ListView listView;
    private PullToRefreshLayout ptfLayout;
    private SimpleTreeAdapter<CourseItemModel> adapter;
    /**
     * Static, so it is shared by every instance and visible to other classes. It is replaced only
     * by a successful fetch with data, so an empty or failed fetch leaves the previous tree's
     * nodes in place.
     */
    public static List<Node> mAllCourseNode = new ArrayList<>();
    private TextView textEmpty;

    public static StudyAllCourseFragment getInstance() {
        // Returns a new instance on every call, with no arguments set.
        return new StudyAllCourseFragment();
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_study_all_course, container, false);
        textSearch = (TextView) view.findViewById(R.id.text_study_all_course_search);
        btnSearch = (Button) view.findViewById(R.id.btn_study_all_course_search);
        ptfLayout = (PullToRefreshLayout) view.findViewById(R.id.pull_to_refresh_study_all);
        listView = (ListView) view.findViewById(R.id.list_view_all_course);
        textEmpty = (TextView) view.findViewById(R.id.text_all_course_empty);
        textSearch.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, CourseSearchActivity.class);
                startActivity(intent);
            }
        });
        btnSearch.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, CourseSearchActivity.class);
                startActivity(intent);
            }
        });
        // Only the pull-down refresh is active, so loadMore is left empty.
        ptfLayout.setCanLoadMore(false);
        ptfLayout.setRefreshListener(new BaseRefreshListener() {
            @Override
            public void refresh() {
                getData();
            }

            @Override
            public void loadMore() {
            }
        });
        // A fetch starts each time the view is created, including when the parent rebuilds it.
        getData();
        return view;
    }

    public void getData() {
        RequestCenter.getAllCourse(new DisposeDataListener() {
            @Override
            public void onSuccess(Object responseObj) {
                AllCourseModel moudle = (AllCourseModel) responseObj;
                ArrayList<CourseItemModel> list = moudle.data;
                if (list.size() > 0) {
                    textEmpty.setVisibility(View.GONE);
                    try {
                        // If the constructor throws IllegalAccessException, the old adapter stays
                        // on the list and mAllCourseNode is left unchanged, but the refresh still
                        // finishes below.
                        adapter = new SimpleTreeAdapter<CourseItemModel>(listView, mContext, list, 0);
                        adapter.setOnTreeNodeClickListener(StudyAllCourseFragment.this);
                        listView.setAdapter(adapter);
                        // Empties the list object the field points to now (after the first fetch,
                        // that is the previous adapter's node list), then points the field at the
                        // new adapter's list.
                        mAllCourseNode.clear();
                        mAllCourseNode = adapter.getmAllNodes();
                    } catch (IllegalAccessException e) {
                        e.printStackTrace();
                    }
                } else {
                    textEmpty.setVisibility(View.VISIBLE);
                    listView.setAdapter(null);
                }
                // finishRefresh is called on every success and failure path, so the pull indicator
                // always stops.
                ptfLayout.finishRefresh();
            }

            @Override
            public void onFailure(Object reasonObj) {
                textEmpty.setVisibility(View.VISIBLE);
                listView.setAdapter(null);
                ptfLayout.finishRefresh();
            }
        });
    }

    @Override
    public void onClick(Node node, int position) {
        Log.v("studyAll", "study--all--potition==" + position);
        Intent intent = new Intent(getActivity(), CourseDetailActivity.class);
        Bundle bundle = new Bundle();
        // CourseDetailActivity receives the node's name as "title" and its id as "groupId".
        bundle.putString("title", node.getName());
        bundle.putString("groupId", node.getId());
        intent.putExtras(bundle);
        startActivity(intent);
    }
}
