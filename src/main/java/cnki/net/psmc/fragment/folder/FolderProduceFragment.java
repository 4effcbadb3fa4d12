/*
 * Pages come from RequestCenter.getAllAssemblyAndProduce, keyed by showType, fuzzyKey and
 * pageIndex. getData appends each non-empty answer to resultList, and addToList shows it through
 * an AssemblerAdapter that is made on the first answer for a view and only notified after that.
 * The adapter reports ticks and asks for the bottom bar through OnAssemblerStateChanged, which
 * fills checkList. Deleting sends the ticked ids and, on success, removes those items from
 * resultList; resetList then empties checkList and hides the bar. Every reload path sets
 * pageIndex, isAllLoaded and both lists before it calls getData.
 */
package cnki.net.psmc.fragment.folder;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cnki.net.psmc.R;
import cnki.net.psmc.adapter.folder.AssemblerAdapter;
import cnki.net.psmc.fragment.base.BaseFragment;
import cnki.net.psmc.moudle.folder.AssemblerItemModel;
import cnki.net.psmc.moudle.folder.AssemblerModel;
import cnki.net.psmc.network.http.RequestCenter;
import cnki.net.psmc.util.CommonUtil;
import cnki.net.psmc.view.TimeSelectionPopupWindow;

import com.net.cnki.wrllibrary.network.okhttp.listener.DisposeDataListener;
import com.net.cnki.wrllibrary.view.recycleview.BaseRefreshListener;
import com.net.cnki.wrllibrary.view.recycleview.PullToRefreshLayout;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * 创作Fragment
 * Lists a user's creations with paging, fuzzy search, a time filter and multi-select deletion;
 * every filter change restarts paging from page 1 with empty lists.
 */
public class FolderProduceFragment extends BaseFragment implements View.OnClickListener, OnAssemblerStateChanged, TimeSelectionPopupWindow.OnTimeSelect {
    private PullToRefreshLayout pullToRefreshLayout;
    private RecyclerView recyclerView;
    private AssemblerAdapter adapter;
    /**
     * Time filter code that is handed to the popup and sent with each request. 0 to 3 each get a
     * label in onSelect(int), and 0 is the starting value.
     */
    private int showType = 0;
    private TextView textType;
    private TextView textEmpty;
    private Button btnTime;
    private Button btnDelete;
    private Button btnSearch;
    private Button btnCancel;
    private EditText editText;
    private LinearLayout linearControl;
    /**
     * Page that the next getData asks for. It starts at 1, loadMore raises it before the call, and
     * a failed load-more lowers it again.
     */
    private int pageIndex=1;
    /**
     * Search text sent with each request. It starts empty, and a search with the same text as
     * before sends nothing.
     */
    private String fuzzyKey="";
    /**
     * Set once a page comes back empty. While it is set, loadMore only closes the footer and does
     * not ask the server.
     */
    private boolean isAllLoaded=false;
    /**
     * Every item loaded so far, in page order. The adapter is built over this list, so the list is
     * changed in place and the adapter is then notified.
     */
    private ArrayList<AssemblerItemModel> resultList=new ArrayList<>();
    /**
     * Items ticked in the list. onSelect keeps this list and isSelected reads it; removal and
     * lookup go by the model's equals.
     */
    private ArrayList<AssemblerItemModel> checkList=new ArrayList<>();
    /**
     * Number of the latest getData call; a reply to an earlier call is dropped, as a reset may have
     * cleared resultList since.
     */
    private int requestCount=0;

    public FolderProduceFragment() {

    }

    /**
     * Builds a fragment with no arguments, so all state starts at the field defaults.
     */
    public static FolderProduceFragment getInstance() {
        return new FolderProduceFragment();
    }

    /**
     * Binds the views and listeners, then starts a load from page 1 with a progress dialog. This
     * runs on every view creation, not only the first.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view=inflater.inflate(R.layout.fragment_folder_produce,container,false);
        textType=(TextView)view.findViewById(R.id.text_view_produce_type);
        textEmpty=(TextView)view.findViewById(R.id.text_folder_produce_empty);
        editText=(EditText)view.findViewById(R.id.edit_folder_produce_search);
        btnSearch=(Button)view.findViewById(R.id.btn_folder_produce_search);
        btnTime=(Button)view.findViewById(R.id.btn_produce_type);
        btnDelete=(Button)view.findViewById(R.id.btn_produce_delete);
        btnCancel=(Button)view.findViewById(R.id.btn_produce_cancel);
        linearControl=(LinearLayout)view.findViewById(R.id.linear_produce_control);
        pullToRefreshLayout=(PullToRefreshLayout)view.findViewById(R.id.pull_to_refresh_produce);
        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view_folder_produce);
        recyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        textType.setOnClickListener(this);
        btnSearch.setOnClickListener(this);
        btnTime.setOnClickListener(this);
        btnDelete.setOnClickListener(this);
        btnCancel.setOnClickListener(this);
        // Pull-down starts over from page 1. Pull-up asks for the next page unless an empty page
        // has already ended the list.
        pullToRefreshLayout.setRefreshListener(new BaseRefreshListener() {
            @Override
            public void refresh() {
                pageIndex=1;
                isAllLoaded=false;
                resultList.clear();
                checkList.clear();
                getData();
            }

            @Override
            public void loadMore() {
                if(!isAllLoaded){
                    // The page number goes up before the call so getData asks for the next page;
                    // onFailure takes it back if the call fails.
                    pageIndex++;
                    getData();
                }else {
                    pullToRefreshLayout.finishLoadMore();
                }

            }
        });
        // The keyboard's search action gets the same handling as the search button. Returning true
        // consumes that action, and any other action returns false.
        editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                if(actionId== EditorInfo.IME_ACTION_SEARCH){
                    String key=editText.getText().toString();
                    // An unchanged key does nothing, so pressing search twice neither reloads nor
                    // clears the ticks.
                    if(!key.equals(fuzzyKey)){
                        fuzzyKey=key;
                        pageIndex=1;
                        isAllLoaded=false;
                        resultList.clear();
                        checkList.clear();
                        CommonUtil.ShowColleagueProgressDialog(mContext);
                        getData();
                    }
                    return true;
                }
                return false;
            }
        });
        // A rebuilt view starts again from the first page; the old adapter belongs to the old list
        // view.
        adapter=null;
        pageIndex=1;
        isAllLoaded=false;
        resultList.clear();
        checkList.clear();
        CommonUtil.ShowColleagueProgressDialog(mContext);
        getData();
        return view;
    }

    /**
     * 获取相关数据
     */
    void getData(){
        // The number is taken before the call so both callbacks can compare it with requestCount.
        // For example, if a search is sent as request 3 while page 2 (request 2) is still pending,
        // the page-2 reply is dropped.
        final int request=++requestCount;
        // The time type goes as its decimal string, for example showType 3 as "3", together with
        // the key and the page number.
        RequestCenter.getAllAssemblyAndProduce(2, showType + "", fuzzyKey, pageIndex, new DisposeDataListener() {
            @Override
            public void onSuccess(Object responseObj) {
                if(request!=requestCount){
                    return;
                }
                AssemblerModel model=(AssemblerModel) responseObj;
                ArrayList<AssemblerItemModel> currentList=model.data.result;
                // A non-empty page is appended, and an empty page marks the end. For example, with
                // 10 items per page, a list of 25 ends when page 4 comes back empty.
                if (currentList.size()>0){
                    resultList.addAll(currentList);
                } else {
                    isAllLoaded=true;
                }
                // addToList runs even for an empty page, so the empty label follows resultList.
                addToList();
                // Both pull states are closed whichever pull started the load. MissProgressDialog
                // is called even on paths that showed no dialog, such as pull-down.
                pullToRefreshLayout.finishLoadMore();
                pullToRefreshLayout.finishRefresh();
                CommonUtil.MissProgressDialog();
            }
            @Override
            public void onFailure(Object reasonObj) {
                if(request!=requestCount){
                    return;
                }
                // A failed load-more gives its page back, so the next one asks for it again.
                if(pageIndex>1){
                    pageIndex--;
                }
                pullToRefreshLayout.finishLoadMore();
                pullToRefreshLayout.finishRefresh();
                CommonUtil.MissProgressDialog();
                // The empty label is shown on any failure, whatever resultList holds.
                textEmpty.setVisibility(View.VISIBLE);

            }
        });
    }

    /**
     * 更新数据
     */
    void addToList(){
        // The empty label follows resultList: it is hidden while there are items and shown when
        // there are none.
        if (resultList.size()>0){
            textEmpty.setVisibility(View.GONE);
        } else {
            textEmpty.setVisibility(View.VISIBLE);
        }
        // adapter is null after each onCreateView, so the first answer for a new view attaches a
        // new adapter to the new RecyclerView.
        if(adapter==null){
            adapter=new AssemblerAdapter(mContext, resultList,FolderProduceFragment.this);
            recyclerView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
    }


    /**
     * 选中列表变化
     * @param articleItemModel
     * @param isChecked
     */
    @Override
    public void onSelect(AssemblerItemModel articleItemModel, boolean isChecked) {
        // Ticking adds the item and unticking removes one equal item. A repeated tick adds it
        // twice, and a single untick then leaves one copy.
        if(isChecked){
            checkList.add(articleItemModel);
        } else {
            checkList.remove(articleItemModel);
        }
    }

    @Override
    public boolean isSelected(AssemblerItemModel articleItemModel) {
        // Checks membership by equals, so once a reset has emptied checkList every row reads as
        // unticked.
        return checkList.contains(articleItemModel);
    }

    /**
     * 显示底部bar
     */
    @Override
    public void onShowMenu() {
        // Only shows the bar; resetList hides it again after a delete or a cancel.
        linearControl.setVisibility(View.VISIBLE);
    }

    /**
     * Ends selection: it empties checkList, hides the bar, passes false to adapter.changeCheck and
     * matches the empty label to resultList again.
     */
    void resetList(){
        checkList.clear();
        linearControl.setVisibility(View.GONE);
        if(adapter!=null){
            adapter.changeCheck(false);
        }
        if (resultList.size()>0){
            textEmpty.setVisibility(View.GONE);
        } else {
            textEmpty.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            // The type label and the type button both open the time popup. It starts at the
            // current showType and drops below the label, moved 10 pixels left.
            case R.id.text_view_produce_type:
            case R.id.btn_produce_type:
                TimeSelectionPopupWindow popupWindow=new TimeSelectionPopupWindow(mContext,FolderProduceFragment.this,showType);
                popupWindow.showAsDropDown(textType,-10,0);
                break;
            case R.id.btn_produce_delete:
                // Each id is quoted and the array is joined by Arrays.toString, so ids a and b go
                // out as ["a", "b"].
                if(checkList!=null){
                    String [] keyArr=new String[checkList.size()];
                    for(int i=0;i<checkList.size();i++){
                        keyArr[i]="\""+checkList.get(i).id+"\"";
                    }
                    RequestCenter.deleteProduce(Arrays.toString(keyArr), new DisposeDataListener() {
                        @Override
                        public void onSuccess(Object responseObj) {
                            Log.v("delete","删除创作成功");
                            // removeAll drops every item equal to a ticked one before resetList
                            // empties checkList. Emptying it first would remove nothing.
                            resultList.removeAll(checkList);
                            adapter.notifyDataSetChanged();
                            resetList();
                        }

                        @Override
                        public void onFailure(Object reasonObj) {
                            Log.v("delete","删除创作失败");
                            // A failed delete also clears the ticks and hides the bar, so the
                            // items must be picked again.
                            resetList();
                            Toast.makeText(mContext,"删除失败",Toast.LENGTH_SHORT).show();
                        }
                    });
                }
                break;
            case R.id.btn_produce_cancel:
                resetList();
                break;
            // Follows the same rule as the keyboard search: only a changed key resets and reloads.
            case R.id.btn_folder_produce_search:
                String key=editText.getText().toString();
                if(!fuzzyKey.equals(key)){
                    fuzzyKey=key;
                    pageIndex=1;
                    isAllLoaded=false;
                    resultList.clear();
                    checkList.clear();
                    CommonUtil.ShowColleagueProgressDialog(mContext);
                    getData();
                }
                break;
        }
    }

    /**
     * 时间弹窗返回
     * @param type
     */
    @Override
    public void onSelect(int type) {
        // Picking the current type again does nothing. A new type changes the label and reloads
        // from page 1 without the progress dialog.
        if(showType!=type){
            showType=type;
            // A type outside 0 to 3 keeps the old label, but it is still stored and sent.
            switch (showType){
                case 0:
                    textType.setText("全部");
                    break;
                case 1:
                    textType.setText("一周");
                    break;
                case 2:
                    textType.setText("一个月");
                    break;
                case 3:
                    textType.setText("三个月");
                    break;
            }
            pageIndex=1;
            isAllLoaded=false;
            resultList.clear();
            checkList.clear();
            getData();
        }
    }
}
