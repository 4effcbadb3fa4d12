/*
 * Shows a paged, searchable list of assembler items fetched through RequestCenter, with a
 * time-range filter and multi-select deletion. Every filter change, search or pull-to-refresh
 * resets the paging state and calls getData, which appends the returned page to resultList and
 * then renders it through addToList. Load-more raises pageIndex until a page comes back empty.
 * Item selection arrives through the OnAssemblerStateChanged callbacks and builds up in checkList.
 * The delete button sends checkList, after which resetList leaves selection mode.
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
 * 我的文集-汇编产出
 */
public class FolderAssemblerFragment extends BaseFragment implements View.OnClickListener, OnAssemblerStateChanged, TimeSelectionPopupWindow.OnTimeSelect {
    private PullToRefreshLayout pullToRefreshLayout;
    private RecyclerView recyclerView;
    private AssemblerAdapter adapter;

    private TextView textType;
    private TextView textEmpty;
    private EditText editText;
    private Button btnSearch;
    private Button btnTime;
    private Button btnDelete;
    private Button btnCancel;
    private LinearLayout linearControl;

    /**
     * Time filter chosen in the popup, 0 to 3, sent to the server as a string.
     */
    private int showType = 0;
    /**
     * One-based number of the next page to request; set back to 1 whenever the result set is
     * restarted.
     */
    private int pageIndex = 1;
    private String fuzzyKey = "";
    /**
     * Set once a page returns no items, so later load-more gestures stop sending requests.
     */
    private boolean isAllLoaded = false;
    /**
     * resultList is only cleared or appended to, never reassigned; checkList holds the items the
     * user has ticked and is what the delete request sends.
     */
    private ArrayList<AssemblerItemModel> resultList = new ArrayList<>();
    private ArrayList<AssemblerItemModel> checkList = new ArrayList<>();
    /**
     * Number of the latest getData call; a reply to an earlier call is dropped, as a reset may have
     * cleared resultList since.
     */
    private int requestCount = 0;

    public static FolderAssemblerFragment getInstance() {
        return new FolderAssemblerFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_folder_assembler, container, false);

        textType = view.findViewById(R.id.text_view_assembler_type);
        textEmpty = view.findViewById(R.id.text_folder_assembler_empty);
        editText = view.findViewById(R.id.edit_folder_assembler_search);
        btnSearch = view.findViewById(R.id.btn_folder_assembler_search);
        btnTime = view.findViewById(R.id.btn_assembler_type);
        btnDelete = view.findViewById(R.id.btn_assembler_delete);
        btnCancel = view.findViewById(R.id.btn_assembler_cancel);
        linearControl = view.findViewById(R.id.linear_assembler_control);
        pullToRefreshLayout = view.findViewById(R.id.pull_to_refresh_assembler);
        recyclerView = view.findViewById(R.id.recycler_view_folder_assembler);
        recyclerView.setLayoutManager(new LinearLayoutManager(mContext));

        textType.setOnClickListener(this);
        btnSearch.setOnClickListener(this);
        btnTime.setOnClickListener(this);
        btnDelete.setOnClickListener(this);
        btnCancel.setOnClickListener(this);

        pullToRefreshLayout.setRefreshListener(new BaseRefreshListener() {
            @Override
            public void refresh() {
                // Paging state is reset before getData because getData appends to resultList
                // rather than replacing it.
                pageIndex = 1;
                isAllLoaded = false;
                resultList.clear();
                checkList.clear();
                getData();
            }

            @Override
            public void loadMore() {
                // Example: pages 1 and 2 return items and page 3 returns none, so isAllLoaded
                // becomes true with pageIndex left at 3; the next pull only closes the load-more
                // indicator.
                if (!isAllLoaded) {
                    pageIndex++;
                    getData();
                } else {
                    pullToRefreshLayout.finishLoadMore();
                }
            }
        });

        editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                if (i == EditorInfo.IME_ACTION_SEARCH) {
                    String text = editText.getText().toString();
                    // Submitting the same text again does nothing, so the list is not reloaded for
                    // an unchanged key.
                    if (!text.equals(fuzzyKey)) {
                        fuzzyKey = text;
                        pageIndex = 1;
                        isAllLoaded = false;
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
        adapter = null;
        pageIndex = 1;
        isAllLoaded = false;
        resultList.clear();
        checkList.clear();
        // The first load shows the progress dialog, which getData dismisses on both success and
        // failure.
        CommonUtil.ShowColleagueProgressDialog(mContext);
        getData();

        return view;
    }

    void getData() {
        // Reads showType, fuzzyKey and pageIndex at call time, so callers must set them before
        // calling.
        final int request = ++requestCount;
        RequestCenter.getAllAssemblyAndProduce(1, showType + "", fuzzyKey, pageIndex, new DisposeDataListener() {
            @Override
            public void onSuccess(Object responseObj) {
                if (request != requestCount) {
                    return;
                }
                AssemblerModel model = (AssemblerModel) responseObj;
                ArrayList<AssemblerItemModel> result = model.data.result;
                // An empty page is the end-of-data signal; a non-empty page is added after the
                // earlier pages.
                if (result.size() > 0) {
                    resultList.addAll(result);
                } else {
                    isAllLoaded = true;
                }
                addToList();
                // Both indicators are closed because the same callback serves the first load, a
                // refresh and a load-more.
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
                    pageIndex--;
                }
                pullToRefreshLayout.finishLoadMore();
                pullToRefreshLayout.finishRefresh();
                CommonUtil.MissProgressDialog();
                // On failure the empty notice is shown even if earlier pages are still listed.
                textEmpty.setVisibility(View.VISIBLE);
            }
        });
    }

    void addToList() {
        if (resultList.size() > 0) {
            textEmpty.setVisibility(View.GONE);
        } else {
            textEmpty.setVisibility(View.VISIBLE);
        }

        // The adapter is built on the first successful load and is only notified after that.
        if (adapter == null) {
            adapter = new AssemblerAdapter(mContext, resultList, this);
            recyclerView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onSelect(AssemblerItemModel itemModel, boolean bl) {
        if (bl) {
            checkList.add(itemModel);
        } else {
            checkList.remove(itemModel);
        }
    }

    @Override
    public boolean isSelected(AssemblerItemModel itemModel) {
        return checkList.contains(itemModel);
    }

    @Override
    public void onShowMenu() {
        linearControl.setVisibility(View.VISIBLE);
    }

    /**
     * Leaves selection mode: clears checkList, hides the control bar, asks the adapter to uncheck
     * its items and recomputes the empty notice.
     */
    void resetList() {
        checkList.clear();
        linearControl.setVisibility(View.GONE);
        if (adapter != null) {
            adapter.changeCheck(false);
        }
        if (resultList.size() > 0) {
            textEmpty.setVisibility(View.GONE);
        } else {
            textEmpty.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.text_view_assembler_type:     //type
            case R.id.btn_assembler_type:
                new TimeSelectionPopupWindow(mContext, this, showType).showAsDropDown(textType, -10, 0);
                break;
            case R.id.btn_assembler_delete:     //delete
                // Each id is quoted and Arrays.toString adds brackets and ", " separators, so ids
                // a and b give ["a", "b"]; with nothing checked the request carries [].
                if (checkList != null) {
                    String[] strings = new String[checkList.size()];
                    for (int i = 0; i < checkList.size(); i++) {
                        strings[i] = "\"" + checkList.get(i).id + "\"";
                    }

                    RequestCenter.deleteAssembly(Arrays.toString(strings), new DisposeDataListener() {
                        @Override
                        public void onSuccess(Object responseObj) {
                            Log.v("delete", "删除汇编成功");
                            // Removed items are taken out of resultList before resetList clears
                            // checkList, since removeAll needs the checked items.
                            resultList.removeAll(checkList);
                            adapter.notifyDataSetChanged();
                            resetList();
                        }

                        @Override
                        public void onFailure(Object reasonObj) {
                            Log.v("delete", "删除汇编失败");
                            Toast.makeText(mContext, "删除失败", Toast.LENGTH_SHORT).show();
                            // On failure the selection is still dropped, so the user must pick the
                            // items again.
                            resetList();
                        }
                    });
                }
                break;
            case R.id.btn_assembler_cancel:     //cancel
                resetList();
                break;
            case R.id.btn_folder_assembler_search:      //search
                String text = editText.getText().toString();
                // Same reset sequence as the keyboard search action, run only when the key has
                // changed.
                if (!fuzzyKey.equals(text)) {
                    fuzzyKey = text;
                    pageIndex = 1;
                    isAllLoaded = false;
                    resultList.clear();
                    checkList.clear();
                    CommonUtil.ShowColleagueProgressDialog(mContext);
                    getData();
                }
                break;
        }
    }

    @Override
    public void onSelect(int type) {
        // Choosing the current type again does nothing; a value outside 0 to 3 keeps the old label
        // but still reloads.
        if (showType != type) {
            showType = type;
            switch (showType) {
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
            // Reset before getData, which reads pageIndex and appends to resultList.
            pageIndex = 1;
            isAllLoaded = false;
            resultList.clear();
            checkList.clear();
            getData();
        }
    }
}
