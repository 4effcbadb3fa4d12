/*
 * Loads the user's notes page by page, groups them by creation date and shows them in an
 * expandable list with a select-and-delete mode. Reloads start from refresh, changeTimeType or
 * setFuzzyKey: each resets paging, collapses the groups, clears the shared list and calls getData.
 * The latest getData result merges into that list, which the adapter holds by reference, and addToList
 * then redraws it. A long press on a note turns on checkboxes and the control bar. Ticked notes
 * collect in checkList until delete or cancel clears them.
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
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cnki.net.psmc.R;
import cnki.net.psmc.activity.detail.DetailActivity;
import cnki.net.psmc.fragment.base.BaseFragment;
import cnki.net.psmc.moudle.folder.AllNotesByTimeModel;
import cnki.net.psmc.moudle.folder.NotesByTimeItemModel;
import cnki.net.psmc.network.http.RequestCenter;
import cnki.net.psmc.util.CommonUtil;
import cnki.net.psmc.util.NoteTimeItem;
import cnki.net.psmc.util.ToastUtil;

import com.net.cnki.wrllibrary.network.okhttp.listener.DisposeDataListener;
import com.net.cnki.wrllibrary.view.recycleview.BaseRefreshListener;
import com.net.cnki.wrllibrary.view.recycleview.PullToRefreshLayout;

import java.util.ArrayList;
import java.util.Arrays;

public class FolderNoteTimeFragment extends BaseFragment implements View.OnClickListener {

    public static FolderNoteTimeFragment getInstance(){
        return new FolderNoteTimeFragment();
    }

    private PullToRefreshLayout pullToRefreshLayout;
    private ExpandableListView expandableListView;
    private NoteTimeExpandAdapter expandAdapter;
    private TextView textEmpty;
    private Button btnDel,btnCancel;
    private LinearLayout linearControl;

    /**
     * Date groups shown by the adapter. The adapter keeps this same instance, so it is cleared and
     * mutated in place and must never be reassigned.
     */
    private ArrayList<NoteTimeItem> list=new ArrayList<>();

    /**
     * Notes ticked in select mode, filled by the child checkbox listeners and read by delete.
     */
    private ArrayList<NotesByTimeItemModel> checkList=new ArrayList<>();

    /**
     * One-based page sent with each request. isAllLoaded turns true once a page comes back empty,
     * after which load-more fetches nothing.
     */
    private int pageIndex=1;
    private int timeType=0;
    private boolean isAllLoaded=false;
    private String fuzzyKey="";

    /**
     * Number of the latest getData call; a reply to an earlier call is dropped, as a reset may have
     * cleared the list since.
     */
    private int requestCount=0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view=inflater.inflate(R.layout.fragment_folder_note_time,container,false);
        pullToRefreshLayout=(PullToRefreshLayout)view.findViewById(R.id.pull_to_refresh_note_time);
        textEmpty=(TextView)view.findViewById(R.id.text_folder_note_time_empty);
        linearControl=(LinearLayout)view.findViewById(R.id.linear_note_control);
        btnDel=(Button)view.findViewById(R.id.btn_note_delete);
        btnCancel=(Button)view.findViewById(R.id.btn_note_cancel);
        btnDel.setOnClickListener(this);
        btnCancel.setOnClickListener(this);

        expandableListView=(ExpandableListView)view.findViewById(R.id.expand_listview_note_time);
        expandableListView.setGroupIndicator(null);

        // A rebuilt view starts again from the first page; the old adapter belongs to the old list
        // view.
        expandAdapter=null;
        pageIndex=1;
        isAllLoaded=false;
        list.clear();
        checkList.clear();

        // Each getData callback, success or failure, dismisses this dialog.
        CommonUtil.ShowColleagueProgressDialog(mContext);

        getData();

        pullToRefreshLayout.setRefreshListener(new BaseRefreshListener() {
            @Override
            public void refresh() {
                pageIndex=1;
                isAllLoaded=false;

                // getCount counts visible rows, groups plus expanded children, so it is at least
                // the group count and every group is covered.
                int len=expandableListView.getCount();
                for(int i=0; i<len; i++){
                    expandableListView.collapseGroup(i);
                }
                list.clear();
                if(expandAdapter!=null)
                    expandAdapter.notifyDataSetChanged();
                getData();
            }

            @Override
            public void loadMore() {
                // Only asks for the next page while the last page was not empty; otherwise it just
                // ends the load-more indicator.
                if(!isAllLoaded) {
                    pageIndex++;
                    getData();
                }
                else
                    pullToRefreshLayout.finishLoadMore();
            }
        });

        return view;
    }


    void getData(){
        // The current range code, search text and page go with each request, so a reset must set
        // them before calling this.
        final int request=++requestCount;
        RequestCenter.getNotesByTime(timeType, fuzzyKey, pageIndex, new DisposeDataListener() {
            @Override
            public void onSuccess(Object responseObj) {
                if(request!=requestCount)
                    return;
                AllNotesByTimeModel model=(AllNotesByTimeModel)responseObj;
                ArrayList<NotesByTimeItemModel>items=model.data.result;
                if(items.size()<=0){
                    isAllLoaded=true;
                }
                else{
                    // A non-empty page is merged into the existing groups rather than replacing
                    // them.
                    convert2Item(items);
                }
                // Runs even for an empty page, so the empty label updates after a reset that
                // cleared the list.
                addToList();
                pullToRefreshLayout.finishLoadMore();
                pullToRefreshLayout.finishRefresh();
                CommonUtil.MissProgressDialog();
            }

            @Override
            public void onFailure(Object reasonObj) {
                if(request!=requestCount)
                    return;
                // A failed load-more gives its page back, so the next one asks for it again.
                if(pageIndex>1)
                    pageIndex--;
                pullToRefreshLayout.finishLoadMore();
                pullToRefreshLayout.finishRefresh();
                CommonUtil.MissProgressDialog();
                // Failure shows the empty label but leaves already loaded groups in the list.
                textEmpty.setVisibility(View.VISIBLE);
            }
        });
    }

    void addToList(){

        // The empty label follows whether any group is loaded.
        if(list.size()>0)
            textEmpty.setVisibility(View.GONE);
        else
            textEmpty.setVisibility(View.VISIBLE);

        // The adapter is built once over the shared list. Only at that first build is group 0
        // expanded; later loads just notify.
        if(expandAdapter==null){
            expandAdapter=new NoteTimeExpandAdapter(mContext,list);
            expandableListView.setAdapter(expandAdapter);
            if(list.size()>0)
                expandableListView.expandGroup(0);
        }
        else{
            expandAdapter.notifyDataSetChanged();
        }
    }

    public void changeTimeType(int type){
        CommonUtil.ShowColleagueProgressDialog(mContext);

        // The picker index and the request code differ for 2 and 3: picking index 2 sends 3, and
        // index 3 sends 2. Indices 0 and 1 pass through.
        if(type==2){
            timeType=3;
        }
        else if(type==3){
            timeType=2;
        }
        else
            timeType=type;

        pageIndex=1;
        isAllLoaded=false;

        int len=expandableListView.getCount();
        for(int i=0; i<len; i++){
            expandableListView.collapseGroup(i);
        }

        list.clear();
        if(expandAdapter!=null)
            expandAdapter.notifyDataSetChanged();
        getData();

    }

    /**
     * Same reset as changeTimeType, but with a new search text and the range kept.
     */
    public void setFuzzyKey(String key){
        fuzzyKey=key;

        pageIndex=1;
        isAllLoaded=false;

        int len=expandableListView.getCount();
        for(int i=0; i<len; i++){
            expandableListView.collapseGroup(i);
        }

        list.clear();
        if(expandAdapter!=null)
            expandAdapter.notifyDataSetChanged();
        CommonUtil.ShowColleagueProgressDialog(mContext);
        getData();
    }

    private void convert2Item(ArrayList<NotesByTimeItemModel>items){
        // Each note joins the first group whose date string equals its createDate, or starts a new
        // group at the end. Dates A, B, A give two groups, A holding two notes, in order of first
        // appearance, and later pages add to existing groups.
        for(NotesByTimeItemModel item:items){
            String currentDate=item.createDate;
            boolean isExist=false;
            for(NoteTimeItem timeItem:list){
                if(timeItem.getTime().equals(currentDate)){
                    isExist=true;
                    timeItem.addItem(item);
                    break;
                }
            }
            if(!isExist){
                NoteTimeItem timeItem=new NoteTimeItem();
                timeItem.setTime(currentDate);
                timeItem.addItem(item);
                list.add(timeItem);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_note_cancel:
                resetList();
                break;
            case R.id.btn_note_delete:
                if(checkList.size()>0){
                    // Each id is wrapped in quotes and joined by Arrays.toString: ids 7 and 9 give
                    // ["7", "9"]. With nothing ticked, delete does nothing.
                    String str[]=new String[checkList.size()];
                    for(int i=0; i<checkList.size(); i++){
                        str[i]="\""+checkList.get(i).id+ "\"";
                    }
                    RequestCenter.deleteNotes(Arrays.toString(str), new DisposeDataListener() {
                        @Override
                        public void onSuccess(Object responseObj) {
                            Log.v("delete","删除笔记成功");
                            // The local list is pruned before the reset, because resetList clears
                            // checkList, which pruning reads.
                            delItemFromList();
                            resetList();
                        }

                        @Override
                        public void onFailure(Object reasonObj) {
                            Log.v("delete","删除笔记失败");
                            Toast.makeText(mContext,"删除失败",Toast.LENGTH_SHORT).show();
                            // On failure the selection is dropped as well, and the list is left
                            // unchanged.
                            resetList();
                        }
                    });
                }
                break;
            default: break;
        }
    }

    private void setControlVisible(boolean isVisible){
        if(isVisible)
            linearControl.setVisibility(View.VISIBLE);
        else
            linearControl.setVisibility(View.GONE);
    }

    /**
     * For each ticked note, removes the first note with the same id from the first group holding
     * it, then drops that group once it is empty.
     */
    void delItemFromList(){
        for(NotesByTimeItemModel model:checkList){
            for(NoteTimeItem timeItem:list){
                boolean isExist=false;
                for(NotesByTimeItemModel temp:timeItem.getList()) {
                    if (temp.id.equals(model.id)) {
                        timeItem.getList().remove(temp);
                        isExist = true;
                        break;
                    }
                }
                if(isExist){
                    if(timeItem.getList().size()<=0){
                        list.remove(timeItem);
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
     * Leaves select mode: clears the ticks, hides the control bar, hides the checkboxes and
     * updates the empty label.
     */
    void resetList(){
        checkList.clear();
        linearControl.setVisibility(View.GONE);
        if(expandAdapter!=null)
            expandAdapter.changeCheck(false);
        if(list.size()>0)
            textEmpty.setVisibility(View.GONE);
        else
            textEmpty.setVisibility(View.VISIBLE);
    }

    /**
     * Groups are NoteTimeItem dates and children are their notes, read from the shared list at
     * call time, so its contents change the view once notified.
     */
    class NoteTimeExpandAdapter extends BaseExpandableListAdapter{

        private ArrayList<NoteTimeItem>array;
        private LayoutInflater inflater;

        /**
         * Select mode flag; it controls checkbox visibility on every child row.
         */
        private boolean isShowDel=false;

        public NoteTimeExpandAdapter(Context context, ArrayList<NoteTimeItem>array){
            this.array=array;
            inflater= LayoutInflater.from(context);
        }

        public void changeCheck(boolean isChecked){
            this.isShowDel=isChecked;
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
            // Ids are plain positions, and hasStableIds reports false to match.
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
            if(convertView==null){
                convertView=inflater.inflate(R.layout.item_folder_note_time_parent,parent,false);
            }
            // Positions are stored under layout ids as keys; group rows store -1 as the child
            // position.
            convertView.setTag(R.layout.item_folder_note_time_parent,groupPosition);
            convertView.setTag(R.layout.item_folder_note_time_child,-1);

            TextView textDate=(TextView)convertView.findViewById(R.id.text_note_time_date);
            textDate.setText(array.get(groupPosition).getTime());

            ImageView imageState=(ImageView)convertView.findViewById(R.id.image_note_time_state);
            if(isExpanded)
                imageState.setBackgroundResource(R.drawable.folder_open_down);
            else
                imageState.setBackgroundResource(R.drawable.folder_open_right);

            return convertView;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            if(convertView==null){
                convertView=inflater.inflate(R.layout.item_folder_note_time_child,parent,false);
            }
            convertView.setTag(R.layout.item_folder_note_time_parent,groupPosition);
            convertView.setTag(R.layout.item_folder_note_time_child,childPosition);
            RelativeLayout relaNote=(RelativeLayout)convertView.findViewById(R.id.rela_note_time_note);
            TextView textDesc=(TextView)convertView.findViewById(R.id.text_note_time_note);
            TextView textSentence=(TextView)convertView.findViewById(R.id.text_note_time_original);
            TextView textTitle=(TextView)convertView.findViewById(R.id.text_note_time_title);
            CheckBox checkBox=(CheckBox)convertView.findViewById(R.id.check_note);

            final NotesByTimeItemModel model=array.get(groupPosition).getList().get(childPosition);

            String original="";
            // A null sentence is treated as empty text.
            if(model.sentence!=null){
                original=model.sentence;
            }

            if(original.equals("笔记为原文的划线")){//注意注意：如果后台改掉这个大字，这里就出问题了
                relaNote.setVisibility(View.GONE);
            }
            else
            {
                relaNote.setVisibility(View.VISIBLE);
                textDesc.setText(model.sentence);
            }

            String desc="";
            if(model.content!=null){
                // The content is HTML, turned into plain trimmed text for display.
                desc=Html.fromHtml(model.content).toString().trim();
            }

            textDesc.setText(desc);
            textSentence.setText(original);
            textTitle.setText("《"+model.title+"》");

            checkBox.setOnCheckedChangeListener(null);
            checkBox.setChecked(checkList.contains(model));
            // Checkboxes appear only in select mode.
            if(isShowDel)
                checkBox.setVisibility(View.VISIBLE);
            else
                checkBox.setVisibility(View.GONE);

            textTitle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A note with no url cannot be opened, so a toast is shown instead of the
                    // detail screen.
                    if(model.url==null){
                        ToastUtil.show(getActivity(),"文件信息缺失，请在web端补全文件信息",Toast.LENGTH_SHORT);
                    }
                    else{
                        Intent intent=new Intent(getActivity(), DetailActivity.class);
                        Bundle bundle=new Bundle();
                        // DetailActivity receives the note's url under the key "readUrl".
                        bundle.putString("readUrl",model.url);
                        intent.putExtras(bundle);
                        startActivity(intent);
                    }
                }
            });

            checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Ticks go straight into the fragment's checkList, which delete reads.
                    if(isChecked){
                        checkList.add(model);
                    }
                    else{
                        checkList.remove(model);
                    }
                }
            });

            convertView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // A long press on any note starts select mode for the whole list and shows the
                    // delete and cancel bar.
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
