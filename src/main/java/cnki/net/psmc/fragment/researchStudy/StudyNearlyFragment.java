/*
 * Shows the user's recently studied items, fetched a page at a time and grouped under date
 * headings in an expandable list whose groups all stay open. Each getData call asks for page
 * pageIndex, and only the reply to the latest call is applied. A reply is merged into resultList
 * by convert2Time, and then addToList binds or refreshes the adapter, which reads that same list.
 * Pull-to-refresh starts again from page 1, and load-more moves to the next page until an empty
 * page sets isAllLoaded. Tapping a row opens the detail screen with the item's read URL, or the
 * login screen once authorisation has expired.
 */
package cnki.net.psmc.fragment.researchStudy;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cnki.net.psmc.R;
import cnki.net.psmc.activity.detail.DetailActivity;
import cnki.net.psmc.activity.login.LoginActivity;
import cnki.net.psmc.fragment.base.BaseFragment;
import cnki.net.psmc.moudle.study.StudyDetailItemModel;
import cnki.net.psmc.moudle.study.StudyDetailModel;
import cnki.net.psmc.network.http.RequestCenter;
import cnki.net.psmc.util.CommonUtil;
import cnki.net.psmc.util.NearlyTimeItem;
import cnki.net.psmc.util.ToastUtil;

import com.net.cnki.wrllibrary.network.okhttp.listener.DisposeDataListener;
import com.net.cnki.wrllibrary.view.recycleview.BaseRefreshListener;
import com.net.cnki.wrllibrary.view.recycleview.PullToRefreshLayout;

import java.util.ArrayList;

public class StudyNearlyFragment extends BaseFragment {

    /**
     * Its refresh and loadMore callbacks drive getData, and every applied reply or failure ends
     * both of its indicators.
     */
    public PullToRefreshLayout pullToRefreshLayout;

    /**
     * Page number starting at 1, sent with the next request. It is raised before a load-more and
     * lowered again if that load fails, so it names the last page that was loaded.
     */
    public int pageIndex = 1;

    public ExpandableListView exListView;

    private NearlyExpandAdapter expandAdapter;

    /**
     * Date groups, kept in the order each date was first seen across all loaded pages. The adapter
     * holds this same object, so it is only ever changed in place.
     */
    private ArrayList<NearlyTimeItem> resultList = new ArrayList<>();

    public TextView textEmpty;


    /**
     * Set when a page comes back with no items; loadMore then only stops its spinner. It is
     * cleared by a refresh and by a rebuilt view.
     */
    private boolean isAllLoaded = false;

    /**
     * Number of the latest getData call; a reply to an earlier call is dropped, as a refresh or a
     * rebuilt view may have cleared the list since.
     */
    private int requestCount = 0;

    /**
     * Creates a new fragment on each call, with no arguments bundle.
     */
    public static StudyNearlyFragment getInstance() {
        return new StudyNearlyFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_study_nearly, container, false);

        textEmpty = (TextView) rootView.findViewById(R.id.text_study_nearly_empty);

        pullToRefreshLayout = (PullToRefreshLayout) rootView.findViewById(R.id.pull_to_refresh_study_nearly);

        exListView = (ExpandableListView) rootView.findViewById(R.id.ex_listview_study_nearly);
        // Removes the default expand arrow, since every group is kept open.
        exListView.setGroupIndicator(null);

        exListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                // Returning true consumes the tap, so a group cannot be collapsed by the user.
                return true;
            }
        });

        pullToRefreshLayout.setRefreshListener(new BaseRefreshListener() {
            @Override
            public void refresh() {
                pageIndex = 1;
                // Cleared in place rather than replaced, because the adapter holds this same list
                // object; it is told at once, so no row is bound from the emptied list.
                resultList.clear();
                if (expandAdapter != null) {
                    expandAdapter.notifyDataSetChanged();
                }
                isAllLoaded = false;
                getData();
            }

            @Override
            public void loadMore() {
                // For example, if pages 1 and 2 held items and page 3 came back empty, the next
                // pull no longer asks for page 4.
                if (!isAllLoaded) {
                    pageIndex++;
                    getData();
                } else {
                    pullToRefreshLayout.finishLoadMore();
                }
            }
        });

        // A rebuilt view starts again from page 1 with its own adapter, as a refresh does.
        pageIndex = 1;
        resultList.clear();
        isAllLoaded = false;
        expandAdapter = null;

        // Closed in onSuccess or onFailure of the latest request.
        CommonUtil.ShowColleagueProgressDialog(mContext);

        getData();

        return rootView;
    }


    void getData() {
        // Tags this call with a fresh number. For example, a refresh made while page 2 is still
        // loading takes number 3, so the page 2 reply, tagged 2, is ignored.
        final int request = ++requestCount;
        RequestCenter.getNearlyCourse(pageIndex, new DisposeDataListener() {
            @Override
            public void onSuccess(Object responseObj) {
                if (request != requestCount) {
                    return;
                }

                StudyDetailModel model = (StudyDetailModel) responseObj;

                // The reply is expected to carry a non-null data.result list.
                ArrayList<StudyDetailItemModel> learnList = model.data.result;

                // An empty page marks the end, but addToList still runs so the empty text reflects
                // what is already loaded.
                if (learnList.size() > 0) {
                    convert2Time(learnList);
                } else {
                    isAllLoaded = true;
                }

                addToList();

                // Both are ended because this one callback serves the first load, a refresh and a
                // load-more alike.
                pullToRefreshLayout.finishLoadMore();
                pullToRefreshLayout.finishRefresh();

                CommonUtil.MissProgressDialog();
            }

            @Override
            public void onFailure(Object reasonObj) {
                if (request != requestCount) {
                    return;
                }
                pullToRefreshLayout.finishLoadMore();
                pullToRefreshLayout.finishRefresh();
                CommonUtil.MissProgressDialog();
                // A failed load-more is asked for again by the next one.
                if (pageIndex > 1) {
                    pageIndex--;
                }
                // The empty text shows only when no earlier page is on screen.
                textEmpty.setVisibility(resultList.size() > 0 ? View.GONE : View.VISIBLE);
            }
        });
    }

    void addToList() {

        // Checks all groups gathered so far, not only the page that just arrived, so an empty last
        // page keeps earlier rows visible.
        if (resultList.size() > 0) {
            textEmpty.setVisibility(View.GONE);
        } else {
            textEmpty.setVisibility(View.VISIBLE);
        }

        // The adapter is created once per view and shares resultList, so later pages only need
        // notifyDataSetChanged.
        if (expandAdapter == null) {
            expandAdapter = new NearlyExpandAdapter(mContext, resultList);
            exListView.setAdapter(expandAdapter);
        } else {
            expandAdapter.notifyDataSetChanged();
        }

        // Runs after every change so that groups added by a later page open like the earlier ones.
        for (int i = 0; i < expandAdapter.getGroupCount(); i++) {
            exListView.expandGroup(i);
        }
    }


    // Groups items by the date part (first 10 chars) of their update time
    void convert2Time(ArrayList<StudyDetailItemModel> list) {
        // Scans the groups for each item and joins the first group with the same key, otherwise
        // appending a new group. For example, two items sharing a ten-character prefix form one
        // group, and a third item with another prefix adds a second group after it. Groups are not
        // sorted.
        for (StudyDetailItemModel model : list) {
            String uTime = model.learn.uTime;
            // Requires uTime to hold at least 10 characters.
            String time = uTime.substring(0, 10);
            boolean isExisted = false;
            // A date already seen on an earlier page joins that existing group, so one group can
            // grow across pages.
            for (NearlyTimeItem item : resultList) {
                if (item.getTime().equals(time)) {
                    item.addItem(model);
                    isExisted = true;
                    break;
                }
            }
            if (!isExisted) {
                NearlyTimeItem item = new NearlyTimeItem();
                item.setTime(time);
                item.addItem(model);
                resultList.add(item);
            }
        }
    }


    /**
     * Reads the fragment's resultList directly, so counts and rows always reflect its current
     * contents after notifyDataSetChanged.
     */
    class NearlyExpandAdapter extends BaseExpandableListAdapter {

        private Context context;

        private LayoutInflater inflater;

        private ArrayList<NearlyTimeItem> list;


        /**
         * Keeps a reference to the list rather than a copy.
         */
        public NearlyExpandAdapter(Context context, ArrayList<NearlyTimeItem> list) {
            this.context = context;
            this.inflater = LayoutInflater.from(context);
            this.list = list;
        }

        @Override
        public int getGroupCount() {
            return list.size();
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            return list.get(groupPosition).getList().size();
        }

        @Override
        public Object getGroup(int groupPosition) {
            return list.get(groupPosition);
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return list.get(groupPosition).getList().get(childPosition);
        }

        /**
         * Ids are plain positions, which matches hasStableIds returning false.
         */
        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            // Reuses a recycled header view when one is given and only resets its text.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_study_nearly_parent, parent, false);
            }
            TextView time = (TextView) convertView.findViewById(R.id.text_study_nearly_time);
            time.setText(list.get(groupPosition).getTime());
            return convertView;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {

            View view;
            // Inflates a row only when no recycled view is passed in. Every field below is set
            // again on each bind, so a reused row shows nothing left over from its previous item.
            if (convertView == null) {
                view = inflater.inflate(R.layout.item_study_nearly_child, parent, false);
            } else {
                view = convertView;
            }

            ImageView imgPic = (ImageView) view.findViewById(R.id.image_study_nearly_pic);
            TextView text_title = (TextView) view.findViewById(R.id.text_study_nearly_title);
            TextView text_noteNum = (TextView) view.findViewById(R.id.text_study_nearly_note_num);

            ImageView star1 = (ImageView) view.findViewById(R.id.image_course_adpater_star1);
            ImageView star2 = (ImageView) view.findViewById(R.id.image_course_adpater_star2);
            ImageView star3 = (ImageView) view.findViewById(R.id.image_course_adpater_star3);
            ImageView star4 = (ImageView) view.findViewById(R.id.image_course_adpater_star4);
            ImageView star5 = (ImageView) view.findViewById(R.id.image_course_adpater_star5);

            final StudyDetailItemModel model = list.get(groupPosition).getList().get(childPosition);

            text_title.setText(model.learn.title);

            // Setting a new listener on each bind replaces the old one on a recycled view, so a
            // tap always refers to this row's model.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // An expired authorisation sends the user to login. Otherwise the detail
                    // screen opens only when readUrl is non-null and non-empty, and a short toast
                    // is shown in its place.
                    if (!CommonUtil.isOAuthExpired()) {
                        Intent intent = new Intent(getActivity(), DetailActivity.class);
                        if (model.readUrl != null && !model.readUrl.equals("")) {
                            intent.putExtra("readUrl", model.readUrl);
                            startActivity(intent);
                        } else {
                            ToastUtil.show(mContext, "文件信息缺失，请在web端补全文件信息", Toast.LENGTH_SHORT);
                        }
                    } else {
                        Intent intent = new Intent(mContext, LoginActivity.class);
                        mContext.startActivity(intent);
                    }
                }
            });

            // Maps the source type and file type to an icon code. Source type 1 gives 1 when
            // fileType contains "xml", source type 2 maps the listed codes, and anything else
            // stays 0. For example, source type 2 with fileType "6" gives 4, which shows the ppt
            // drawable.
            int picType = 0;
            if (model.learn.fileSourceType == 1) {
                if (model.learn.fileType != null && model.learn.fileType.contains("xml")) {
                    picType = 1;
                }
            } else if (model.learn.fileSourceType == 2) {
                String type = model.learn.fileType;
                if (type.equals("1") || type.equals("2")) {
                    picType = 2;
                } else if (type.equals("3")) {
                    picType = 3;
                } else if (type.equals("4") || type.equals("6")) {
                    picType = 4;
                } else if (type.equals("5")) {
                    picType = 5;
                } else if (type.equals("7")) {
                    picType = 1;
                } else if (type.equals("15")) {
                    picType = 15;
                } else if (type.equals("16") || type.equals("17")) {
                    picType = 16;
                } else if (type.equals("21") || type.equals("22")) {
                    picType = 21;
                }
            }
            // Code 0 and any unmapped value fall to the default, which shows the same drawable as
            // code 1.
            switch (picType) {
                case 1:
                    imgPic.setImageDrawable(mContext.getResources().getDrawable(R.drawable.xml));
                    break;
                case 2:
                    imgPic.setImageDrawable(mContext.getResources().getDrawable(R.drawable.word));
                    break;
                case 3:
                    imgPic.setImageDrawable(mContext.getResources().getDrawable(R.drawable.pic_caj));
                    break;
                case 4:
                    imgPic.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ppt));
                    break;
                case 5:
                    imgPic.setImageDrawable(mContext.getResources().getDrawable(R.drawable.pdf));
                    break;
                case 15:
                    imgPic.setImageDrawable(mContext.getResources().getDrawable(R.drawable.txt));
                    break;
                case 16:
                    imgPic.setImageDrawable(mContext.getResources().getDrawable(R.drawable.jpg));
                    break;
                case 21:
                    imgPic.setImageDrawable(mContext.getResources().getDrawable(R.drawable.pic_excel));
                    break;
                default:
                    imgPic.setImageDrawable(mContext.getResources().getDrawable(R.drawable.xml));
                    break;
            }

            // Appending the empty string turns the count into text before it is passed to setText.
            text_noteNum.setText(model.noteNum + "");

            // A score from 1 to 5 fills that many stars from the left and leaves the rest empty.
            // For example, 3 fills stars 1 to 3 and empties 4 and 5. Any other value, including 0,
            // leaves all five empty. Every branch sets all five, so a recycled row keeps no stars
            // from before.
            switch (model.learn.score) {
                case 1:
                    star1.setImageDrawable(mContext.getResources().getDrawable(R.drawable.course_star));
                    star2.setImageDrawable(mContext.getResources().getDrawable(R.drawable.course_umpty_star));
                    star3.setImageDrawable(mContext.getResources().getDrawable(R.drawable.course_umpty_star));
                    star4.setImageDrawable(mContext.getResources().getDrawable(R.drawable.course_umpty_star));
                    star5.setImageDrawable(mContext.getResources().getDrawable(R.drawable.course_umpty_star));
                    break;
                case 2:
                    star1.setImageDrawable(mContext.getResources().getDrawable(R.drawable.course_star));
                    star2.setImageDrawable(mContext.getResources().getDrawable(R.drawable.course_star));
                    star3.setImageDrawable(mContext.getResources().getDrawable(R.drawable.course_umpty_star));
                    star4.setImageDrawable(mContext.getResources().getDrawable(R.drawable.course_umpty_star));
                    star5.setImageDrawable(mContext.getResources().getDrawable(R.drawable.course_umpty_star));
                    break;
                case 3:
                    star1.setImageDrawable(mContext.getResources().getDrawable(R.drawable.course_star));
                    star2.setImageDrawable(mContext.getResources().getDrawable(R.drawable.course_star));
                    star3.setImageDrawable(mContext.getResources().getDrawable(R.drawable.course_star));
                    star4.setImageDrawable(mContext.getResources().getDrawable(R.drawable.course_umpty_star));
                    star5.setImageDrawable(mContext.getResources().getDrawable(R.drawable.course_umpty_star));
                    break;
                case 4:
                    star1.setImageDrawable(mContext.getResources().getDrawable(R.drawable.course_star));
                    star2.setImageDrawable(mContext.getResources().getDrawable(R.drawable.course_star));
                    star3.setImageDrawable(mContext.getResources().getDrawable(R.drawable.course_star));
                    star4.setImageDrawable(mContext.getResources().getDrawable(R.drawable.course_star));
                    star5.setImageDrawable(mContext.getResources().getDrawable(R.drawable.course_umpty_star));
                    break;
                case 5:
                    star1.setImageDrawable(mContext.getResources().getDrawable(R.drawable.course_star));
                    star2.setImageDrawable(mContext.getResources().getDrawable(R.drawable.course_star));
                    star3.setImageDrawable(mContext.getResources().getDrawable(R.drawable.course_star));
                    star4.setImageDrawable(mContext.getResources().getDrawable(R.drawable.course_star));
                    star5.setImageDrawable(mContext.getResources().getDrawable(R.drawable.course_star));
                    break;
                default:

                    star1.setImageDrawable(mContext.getResources().getDrawable(R.drawable.course_umpty_star));
                    star2.setImageDrawable(mContext.getResources().getDrawable(R.drawable.course_umpty_star));
                    star3.setImageDrawable(mContext.getResources().getDrawable(R.drawable.course_umpty_star));
                    star4.setImageDrawable(mContext.getResources().getDrawable(R.drawable.course_umpty_star));
                    star5.setImageDrawable(mContext.getResources().getDrawable(R.drawable.course_umpty_star));

                    break;
            }

            return view;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            // Taps are handled by the row's own click listener instead of the list's child
            // selection.
            return false;
        }

    }
}
