/*
 * Lists the user's digests grouped under their creation date in an expandable list, loading them
 * page by page from RequestCenter.getDigestsByTime with the current search key and time type.
 * Refresh, a new search key and a new time type all reset the paging state, collapse and clear the
 * groups, then call getData; load-more only raises the page number first. Each reply is merged
 * into date groups by convert2Item and shown through addToList, which creates the adapter the
 * first time. A long press on a child row shows checkboxes and a control bar. Ticked rows gather
 * in checkList, and the delete button sends their ids, then removes them from the groups.
 */
package cnki.net.psmc.fragment.folder;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cnki.net.psmc.R;
import cnki.net.psmc.activity.detail.DetailActivity;
import cnki.net.psmc.fragment.base.BaseFragment;
import cnki.net.psmc.moudle.folder.DigestByTimeItemModel;
import cnki.net.psmc.moudle.folder.DigestByTimeModel;
import cnki.net.psmc.network.http.RequestCenter;
import cnki.net.psmc.util.CommonUtil;
import cnki.net.psmc.util.DigestTimeItem;
import cnki.net.psmc.util.ToastUtil;

import com.net.cnki.wrllibrary.network.okhttp.listener.DisposeDataListener;
import com.net.cnki.wrllibrary.view.recycleview.BaseRefreshListener;
import com.net.cnki.wrllibrary.view.recycleview.PullToRefreshLayout;

import java.util.ArrayList;
import java.util.Arrays;

public class FolderDigestTimeFragment extends BaseFragment implements View.OnClickListener {

    private Button btnCancel, btnDel;
    private LinearLayout linearControl;
    private TextView textEmpty;

    private PullToRefreshLayout pullToRefreshLayout;
    private ExpandableListView expandableListView;
    private DigestTimeExpandAdapter expandAdapter;
    /**
     * Date groups shown by the adapter, which holds a reference to this same list, so every clear
     * or add here reaches the screen on the next notifyDataSetChanged.
     */
    private ArrayList<DigestTimeItem> list = new ArrayList<>();

    /**
     * Child models ticked while checkboxes are shown; read by the delete button to build the id
     * list and emptied by resetList.
     */
    private ArrayList<DigestByTimeItemModel> checkList=new ArrayList<>();

    /**
     * One-based page sent with each request; loadMore raises it and a failed load-more lowers it
     * again.
     */
    private int pageIndex = 1;
    /**
     * Passed unchanged to the request as the time filter; changed only through changeTimeType.
     */
    private int timeType = 0;
    private String fuzzyKey = "";
    /**
     * Set once a page comes back empty; after that, loadMore only closes its spinner and asks for
     * no further page.
     */
    private boolean isAllLoaded = false;
    /**
     * Number of the latest getData call; a reply to an earlier call is dropped, as a reset may have
     * cleared the list since.
     */
    private int requestCount = 0;

    /**
     * Creates a fresh instance, so all paging and selection state starts at its field defaults.
     */
    public static FolderDigestTimeFragment getInstance() {
        return new FolderDigestTimeFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_folder_digest_time, container, false);
        pullToRefreshLayout = view.findViewById(R.id.pull_to_refresh_digest_time);
        textEmpty = view.findViewById(R.id.text_folder_digest_time_empty);
        linearControl = view.findViewById(R.id.linear_digest_control);
        btnDel = view.findViewById(R.id.btn_digest_delete);
        btnCancel = view.findViewById(R.id.btn_digest_cancel);
        btnDel.setOnClickListener(this);
        btnCancel.setOnClickListener(this);
        expandableListView = view.findViewById(R.id.expand_listview_digest_time);
        expandableListView.setGroupIndicator(null);
        // Both pull directions lead to getData: refresh starts over from page 1, while load-more
        // asks for the next page only until an empty page has been seen.
        pullToRefreshLayout.setRefreshListener(new BaseRefreshListener() {
            @Override
            public void refresh() {
                pageIndex = 1;
                isAllLoaded = false;
                // getCount counts visible rows, expanded children included, so it is at least the
                // number of groups and the loop reaches every group before the data behind them is
                // cleared.
                int count = expandableListView.getCount();
                for (int i = 0; i < count; i++) {
                    expandableListView.collapseGroup(i);
                }
                list.clear();
                // The adapter stays null until the first reply has been shown, so there may be
                // nothing to notify yet.
                if (expandAdapter != null) {
                    expandAdapter.notifyDataSetChanged();
                }
                getData();
            }

            @Override
            public void loadMore() {
                if (!isAllLoaded) {
                    pageIndex++;
                    getData();
                } else {
                    pullToRefreshLayout.finishLoadMore();
                }
            }
        });
        // A rebuilt view starts again from the first page; the old adapter belongs to the old list
        // view.
        expandAdapter = null;
        pageIndex = 1;
        isAllLoaded = false;
        list.clear();
        checkList.clear();
        // The dialog is closed by whichever callback of the current request runs.
        CommonUtil.ShowColleagueProgressDialog(mContext);
        getData();
        return view;
    }

    /**
     * Sends one page request with the current key, page and time type, under a new number from
     * requestCount. Example: a refresh sends request 4 while request 3 is still pending; when 3's
     * reply arrives, 3 != 4, so it adds no rows and closes no spinner.
     */
    void getData() {
        final int request = ++requestCount;
        RequestCenter.getDigestsByTime(fuzzyKey, pageIndex, timeType, new DisposeDataListener() {
            @Override
            public void onSuccess(Object responseObj) {
                if (request != requestCount) {
                    return;
                }
                ArrayList<DigestByTimeItemModel> result = ((DigestByTimeModel) responseObj).data.result;
                // An empty page marks the end of the data; addToList still runs so the empty text
                // and adapter follow the list.
                if (result.size() <= 0) {
                    isAllLoaded = true;
                } else {
                    convert2Item(result);
                }
                addToList();
                // Both spinners are closed because the same callback serves refresh, load-more and
                // the other resets.
                pullToRefreshLayout.finishLoadMore();
                pullToRefreshLayout.finishRefresh();
                CommonUtil.MissProgressDialog();
            }

            @Override
            public void onFailure(Object reasonObj) {
                if (request != requestCount) {
                    return;
                }
                // A failed load-more gives its page back, so the next one asks for it again.
                if (pageIndex > 1) {
                    // Example: load-more raised the page from 2 to 3 and the request failed, so it
                    // goes back to 2.
                    pageIndex--;
                }
                pullToRefreshLayout.finishLoadMore();
                pullToRefreshLayout.finishRefresh();
                CommonUtil.MissProgressDialog();
                // The empty text is shown on every failure of the current request, whatever rows
                // are already in the list.
                textEmpty.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Starts a new search with this key from page 1. It reads expandableListView, so it needs the
     * view to be built already; the progress dialog it opens is closed by getData's callback.
     */
    public void setFuzzyKey(String key) {
        fuzzyKey = key;
        pageIndex = 1;
        isAllLoaded = false;
        int count = expandableListView.getCount();
        for (int i = 0; i < count; i++) {
            expandableListView.collapseGroup(i);
        }
        list.clear();
        if (expandAdapter != null) {
            expandAdapter.notifyDataSetChanged();
        }
        CommonUtil.ShowColleagueProgressDialog(mContext);
        getData();
    }

    /**
     * Brings the screen in line with list: toggles the empty text, then either binds a new adapter
     * or notifies the existing one.
     */
    void addToList() {
        if (list.size() > 0) {
            textEmpty.setVisibility(View.GONE);
        } else {
            textEmpty.setVisibility(View.VISIBLE);
        }
        if (expandAdapter == null) {
            expandAdapter = new DigestTimeExpandAdapter(mContext, list);
            expandableListView.setAdapter(expandAdapter);
            // Only the first binding expands group 0; later replies, including those after a
            // refresh, leave expansion to the user.
            if (list.size() > 0) {
                expandableListView.expandGroup(0);
            }
        } else {
            expandAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Merges one page into the date groups: each model joins the group whose time string equals
     * its createDate, or starts a new group at the end. Example: with a group for T1 already
     * listed, a page dated T1, T2, T2 adds one child to T1 and creates one T2 group with two
     * children. The parameter shadows the field, hence this.list for the groups.
     */
    private void convert2Item(ArrayList<DigestByTimeItemModel> list) {
        for (DigestByTimeItemModel model : list) {
            String time = model.createDate;
            boolean isFind = false;
            for (DigestTimeItem item : this.list) {
                if (item.getTime().equals(time)) {
                    isFind = true;
                    item.addItem(model);
                    break;
                }
            }
            if (!isFind) {
                DigestTimeItem item = new DigestTimeItem();
                item.setTime(time);
                item.addItem(model);
                this.list.add(item);
            }
        }
    }

    /**
     * The same reset as setFuzzyKey, but it changes the time filter and shows the dialog before
     * resetting.
     */
    public void changeTimeType(int type) {
        CommonUtil.ShowColleagueProgressDialog(mContext);
        timeType = type;
        pageIndex = 1;
        isAllLoaded = false;
        int count = expandableListView.getCount();
        for (int i = 0; i < count; i++) {
            expandableListView.collapseGroup(i);
        }
        list.clear();
        if (expandAdapter != null) {
            expandAdapter.notifyDataSetChanged();
        }
        getData();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_digest_cancel:
                resetList();
                break;
            case R.id.btn_digest_delete:
                // With nothing ticked the button does nothing and the checkboxes stay shown.
                if (checkList.size() > 0) {
                    String[] ids = new String[checkList.size()];
                    for (int i = 0; i < checkList.size(); i++) {
                        // Each id is wrapped in double quotes and Arrays.toString joins them, so
                        // ids a and b become the text ["a", "b"].
                        ids[i] = "\"" + checkList.get(i).centoId + "\"";
                    }
                    RequestCenter.deleteDigest(Arrays.toString(ids), new DisposeDataListener() {
                        @Override
                        public void onSuccess(Object responseObj) {
                            Log.v("delete","删除文摘成功");
                            // Rows are removed locally only after the server reports success;
                            // either outcome leaves selection mode through resetList.
                            delItemFromList();
                            resetList();
                        }

                        @Override
                        public void onFailure(Object reasonObj) {
                            Log.v("delete","删除文摘失败");
                            Toast.makeText(mContext,"删除失败",Toast.LENGTH_SHORT).show();
                            resetList();
                        }
                    });

                }
                break;
        }
    }

    /**
     * Shows or hides the delete and cancel bar; called from a child row's long press.
     */
    private void setControlVisible(boolean b) {
        if (b) {
            linearControl.setVisibility(View.VISIBLE);
        } else {
            linearControl.setVisibility(View.GONE);
        }
    }

    /**
     * For each ticked model, finds the first group holding a child with the same centoId, removes
     * that child, drops the group if it is now empty, and moves on to the next model. Both inner
     * loops stop right after removing, so iteration does not continue over a list it has just
     * changed.
     */
    void delItemFromList(){
        for(DigestByTimeItemModel model:checkList){
            // 遍历list
            for(DigestTimeItem item:list){
                boolean isFind = false;
                for(DigestByTimeItemModel model1:item.getList()){
                    if(model1.centoId.equals(model.centoId)){
                        item.getList().remove(model1);
                        isFind = true;
                        break;
                    }
                }
                if(isFind){
                    if(item.getList().size()<=0){
                        list.remove(item);
                    }
                    break;
                }
            }
        }
        if(expandAdapter!=null){
            expandAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Leaves selection mode: empties checkList, hides the control bar and the checkboxes, and sets
     * the empty text from the current list.
     */
    void resetList() {
        checkList.clear();
        linearControl.setVisibility(View.GONE);
        if (expandAdapter != null) {
            expandAdapter.changeCheck(false);
        }
        if (list.size() > 0) {
            textEmpty.setVisibility(View.GONE);
        } else {
            textEmpty.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Adapter over the date groups and their child models; group and child ids are plain positions
     * and are declared unstable.
     */
    class DigestTimeExpandAdapter extends BaseExpandableListAdapter {

        private ArrayList<DigestTimeItem> array;
        private LayoutInflater inflater;
        /**
         * When true, every child row shows its checkbox; set by a long press and cleared through
         * changeCheck(false).
         */
        private boolean isShowDel = false;

        public DigestTimeExpandAdapter(Context context, ArrayList<DigestTimeItem> list) {
            array = list;
            inflater = LayoutInflater.from(context);
        }

        public void changeCheck(boolean b) {
            isShowDel = b;
            notifyDataSetChanged();
        }

        @Override
        public int getGroupCount() {
            return array.size();
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            return array.get(groupPosition).getList().size();
        }

        @Override
        public Object getGroup(int groupPosition) {
            return array.get(groupPosition);
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return array.get(groupPosition).getList().get(childPosition);
        }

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
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_folder_note_time_parent, parent, false);
            }
            // Each row carries its group and child position as tags keyed by the two layout ids;
            // -1 as the child position marks a group row.
            convertView.setTag(R.layout.item_folder_note_time_parent, groupPosition);
            convertView.setTag(R.layout.item_folder_digest_time_child, -1);
            TextView textDate = convertView.findViewById(R.id.text_note_time_date);
            textDate.setText(array.get(groupPosition).getTime());
            ImageView imageState = convertView.findViewById(R.id.image_note_time_state);
            // The arrow image follows the group's expanded state.
            if (isExpanded) {
                imageState.setBackgroundResource(R.drawable.folder_open_down);
            } else {
                imageState.setBackgroundResource(R.drawable.folder_open_right);
            }
            return convertView;
        }

        @Override
        public View getChildView(int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_folder_digest_time_child, parent, false);
            }
            convertView.setTag(R.layout.item_folder_note_time_parent, groupPosition);
            convertView.setTag(R.layout.item_folder_digest_time_child, childPosition);
            TextView textOriginal = convertView.findViewById(R.id.text_digest_time_original);
            TextView textTitle = convertView.findViewById(R.id.text_digest_time_title);
            CheckBox checkBox=convertView.findViewById(R.id.check_digest);
            DigestByTimeItemModel model=array.get(groupPosition).getList().get(childPosition);
            // Html.fromHtml turns the stored markup into plain text, which is then trimmed; null
            // content is shown as empty, so a recycled row does not keep the old text.
            if (model.content != null) {
                textOriginal.setText(Html.fromHtml(model.content).toString().trim());
            } else {
                textOriginal.setText("");
            }
            // The title is shown inside 《》 book-title marks.
            textTitle.setText("《" + model.title + "》");
            // The previous bind's listener is dropped first, so the row shows whether its model
            // is in checkList without changing it.
            checkBox.setOnCheckedChangeListener(null);
            checkBox.setChecked(checkList.contains(model));
            if(isShowDel){
                checkBox.setVisibility(View.VISIBLE);
            }else{
                checkBox.setVisibility(View.GONE);
            }
            // Tapping the title opens DetailActivity with the model's url as readUrl, or shows a
            // toast when the url is null.
            textTitle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(model.url==null){
                        ToastUtil.show(getActivity(),"文件信息缺失，请在web端补全文件信息",Toast.LENGTH_SHORT);
                    }else{
                        Intent intent = new Intent(getActivity(), DetailActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("readUrl", model.url);
                        intent.putExtras(bundle);
                        startActivity(intent);
                    }
                }
            });

            // Set after setChecked, so that showing the tick does not alter checkList.
            checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                    if(isChecked){
                        checkList.add(model);
                    }else{
                        checkList.remove(model);
                    }
                }
            });
            // A long press on any child turns on checkboxes for all rows; returning false leaves
            // the press unconsumed.
            convertView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    isShowDel=true;
                    setControlVisible(true);
                    notifyDataSetChanged();
                    return false;
                }
            });

            return convertView;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }
    }
}
