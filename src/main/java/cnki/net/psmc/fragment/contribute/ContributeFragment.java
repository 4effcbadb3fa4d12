/*
 * Shows project items fetched page by page in a pull-to-refresh list, and lets an item be renamed
 * or deleted. View setup sends the first refresh request. Each response goes through the base
 * class's addDataToView, which fills the shared data list the adapter reads. When the adapter
 * reports onSelectMore for a position, an action dialog leads either to a rename dialog and
 * request or to a delete request. Each of these changes data and notifies the adapter only after
 * the server succeeds. The header opens a dropdown popup or the search screen.
 */
package cnki.net.psmc.fragment.contribute;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import cnki.net.psmc.R;
import cnki.net.psmc.activity.search.ContributeSearchActivity;
import cnki.net.psmc.adapter.contribute.ContributeAdapter;
import cnki.net.psmc.fragment.base.BaseListFragment;
import cnki.net.psmc.moudle.contribute.BaseContributeMoudle;
import cnki.net.psmc.moudle.contribute.ContributeMoudleProject;
import cnki.net.psmc.moudle.contribute.rename.BaseRenameMoudle;
import cnki.net.psmc.network.http.RequestCenter;
import cnki.net.psmc.util.CommonUtil;
import cnki.net.psmc.view.IosDialog;
import cnki.net.psmc.view.RenameDialog;

import com.net.cnki.wrllibrary.network.okhttp.listener.DisposeDataListener;
import com.net.cnki.wrllibrary.view.recycleview.BaseRefreshListener;
import com.net.cnki.wrllibrary.view.recycleview.PullToRefreshLayout;

public class ContributeFragment extends BaseListFragment<ContributeMoudleProject,ContributeAdapter> implements View.OnClickListener, ContributeAdapter.OnSelectMoreListner {


    private RelativeLayout searchLayout;
    private LinearLayout selectLayout;
    private View view;
    private LinearLayout mPopupCompletingLayout;
    private LinearLayout mPopupCompletedLayout;
    private PopupWindow mPopupWindow;
    private IosDialog iosDialog;
    /**
     * These shadow the base class's private fields of the same names; the base class reaches them
     * only through setPulltoRefreshLayou and setRecycleView.
     */
    private PullToRefreshLayout mPullToRefreshLayout;
    private RecyclerView mRecycleView;

    public ContributeFragment() {

    }


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // mContext is already set here because onAttach runs before onCreateView, and initView and
        // initPopupWindow depend on it.
        view = inflater.inflate(R.layout.fragment_contribute, container, false);
        initView();
        return view;
    }

    private void initView() {
        selectLayout = view.findViewById(R.id.select_layout);
        selectLayout.setOnClickListener(this);
        searchLayout = view.findViewById(R.id.search_layout);
        searchLayout.setOnClickListener(this);
        mPullToRefreshLayout=view.findViewById(R.id.contribute_fragment_pulltorefresh);
        mPullToRefreshLayout.setCanLoadMore(true);
        mPullToRefreshLayout.setCanRefresh(true);
        mRecycleView=view.findViewById(R.id.contribute_fragment_recycleview);
        initPopupWindow();
        mPullToRefreshLayout.setRefreshListener(new BaseRefreshListener() {
            @Override
            public void refresh() {
                // Reset before the request so a refresh asks for page 1; addDataToView then
                // advances it to 2 for the next load-more.
                pageIndex=1;
                getContributeData("refresh_type");
            }

            @Override
            public void loadMore() {
                // Uses the current pageIndex, which the previous delivered page has already
                // advanced.
                getContributeData("load_more_type");
            }
        });
        // Requests the first page as soon as the views exist, using the current pageIndex, which
        // is 1 on a new instance.
        getContributeData("refresh_type");
    }

    private void initPopupWindow() {
        View popupWindowView = LayoutInflater.from(mContext).inflate(R.layout.contribute_popupwindow_layout, null);
        mPopupCompletingLayout = popupWindowView.findViewById(R.id.completing_layout);
        mPopupCompletingLayout.setOnClickListener(this);
        mPopupCompletedLayout = popupWindowView.findViewById(R.id.completed_layout);
        mPopupCompletedLayout.setOnClickListener(this);
        // Sized to its content; with the white background, outside-touchable and focusable
        // settings, a tap outside the popup closes it.
        mPopupWindow = new PopupWindow(popupWindowView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        mPopupWindow.setOutsideTouchable(true);
        mPopupWindow.setTouchable(true);
        mPopupWindow.setFocusable(true);
    }

    private void getContributeData(final String dataType) {
        CommonUtil.ShowColleagueProgressDialog(mContext);
        // dataType is captured in the callback so the response is later handled as either a
        // refresh or a load-more.
        RequestCenter.getAssembleAndProject(pageIndex,new DisposeDataListener() {
            @Override
            public void onSuccess(Object responseObj) {
                CommonUtil.MissProgressDialog();
                // Assumes this request delivers a BaseContributeMoudle; any other type throws
                // ClassCastException here.
                BaseContributeMoudle contributeList= (BaseContributeMoudle) responseObj;
                addDataToView(dataType,contributeList.data.result);
            }

            @Override
            public void onFailure(Object reasonObj) {
                CommonUtil.MissProgressDialog();
                CommonUtil.toastWrongMsg(reasonObj,mContext);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.select_layout:
                // Drops the popup below the select header, shifted 10 pixels down.
                mPopupWindow.showAsDropDown(selectLayout, 0, 10);
                break;
            case R.id.completing_layout:
                mPopupWindow.dismiss();
                break;
            case R.id.completed_layout:
                mPopupWindow.dismiss();
                break;
            case R.id.search_layout:
                Intent intent = new Intent(mContext, ContributeSearchActivity.class);
                startActivity(intent);
                break;
        }
    }

    @Override
    public PullToRefreshLayout setPulltoRefreshLayou() {
        return mPullToRefreshLayout;
    }

    @Override
    public RecyclerView setRecycleView() {
        return mRecycleView;
    }

    @Override
    public ContributeAdapter setAdapter() {
        // Built over the shared data list, so later changes to data appear after
        // notifyDataSetChanged.
        ContributeAdapter contributeAdapter=new ContributeAdapter(mContext, data);
        contributeAdapter.setOnSelectMoreListener(this);
        return contributeAdapter;
    }

    @Override
    public void onSelectMore(final int position) {
        // A new dialog is made for each call, and position is captured so the chosen action
        // applies to that entry.
        iosDialog = new IosDialog(mContext);
        iosDialog.setOnClickIosDialogListener(new IosDialog.OnClickIosDialogListener() {
            @Override
            public void onClickItem(String type) {
                // Only the rename and delete types are acted on; any other type is ignored.
                if (type.equals("rename")) {
                    showRenameDialog(position);
                } else if (type.equals("delete")) {
                    deleteContribute(position);
                }
            }
        }).show();
    }

    private void showRenameDialog(final int position) {
        new RenameDialog(mContext).setOnSureClickListener(new RenameDialog.OnSureClickListener() {
            @Override
            public void onSureClick(String name) {
                renameContribute(position,name);
            }
        }).show();
    }

    private void renameContribute(final int position, final String name){
        // The item is looked up before the request, so the callback updates this same object
        // rather than looking up the position again.
        final ContributeMoudleProject contributeMoudleProject = data.get(position);
        CommonUtil.ShowColleagueProgressDialog(mContext);
        RequestCenter.editContributeName(name,contributeMoudleProject.project,new DisposeDataListener() {
            @Override
            public void onSuccess(Object responseObj) {
                CommonUtil.MissProgressDialog();
                BaseRenameMoudle renameMoudle = (BaseRenameMoudle) responseObj;
                // Here data is a success flag; on false the server's errorMessage is shown and the
                // local name stays unchanged.
                if (!renameMoudle.data) {
                    CommonUtil.toastWrongMsg(renameMoudle.errorMessage, mContext);
                    return;
                }
                // The new name is applied locally only after the server confirms it, so no refetch
                // of the page is needed.
                contributeMoudleProject.project.name=name;
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(Object reasonObj) {
                CommonUtil.MissProgressDialog();
                CommonUtil.toastWrongMsg(reasonObj,mContext);
            }
        });
    }

    private void deleteContribute(final int position){
        // Only the project id is sent with the delete request.
        ContributeMoudleProject contributeMoudleProject = data.get(position);
        CommonUtil.ShowColleagueProgressDialog(mContext);
        RequestCenter.deleteContribute(contributeMoudleProject.project.id,new DisposeDataListener() {
            @Override
            public void onSuccess(Object responseObj) {
                CommonUtil.MissProgressDialog();
                // Removes the entry at the position captured when the dialog opened, and only
                // after the server has accepted the delete.
                data.remove(position);
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(Object reasonObj) {
                CommonUtil.MissProgressDialog();
                CommonUtil.toastWrongMsg(reasonObj,mContext);
            }
        });
    }
}
