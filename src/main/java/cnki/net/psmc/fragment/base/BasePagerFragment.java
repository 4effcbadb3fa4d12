/*
 * Lazy loading for pager fragments: loadData runs only once the fragment is both visible to the
 * user and past onActivityCreated. setUserVisibleHint and onActivityCreated each record their flag
 * and then call prepareFetchData, so whichever of the two comes last triggers the load.
 */
package cnki.net.psmc.fragment.base;

import android.os.Bundle;
import android.support.annotation.Nullable;

public abstract class BasePagerFragment extends BaseFragment {
    /**
     * 是否对用户可见
     */
    protected boolean isVisibleToUser;
    /**
     * 数据是否已经加载数据
     */
    protected boolean isDataInitiated;
    /**
     * 标识fragment视图已经初始化完毕
     */
    protected boolean isViewInitiated;

    /**
     * 设置Fragment要显示的数据
     */
    public abstract void loadData();

    /**
     * 可见性变化时尝试加载数据
     * @param isVisibleToUser 是否对用户可见
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        this.isVisibleToUser = isVisibleToUser;
        prepareFetchData(false);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reset on each creation so that a re-created fragment loads its data again.
        isDataInitiated=false;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        isViewInitiated = true;
        prepareFetchData(false);
    }
    protected void prepareFetchData(boolean forceUpdate) {
        // Without forceUpdate a page loads at most once. Passing true reloads it whenever it is
        // visible and its view is ready.
        if (isVisibleToUser && isViewInitiated && (!isDataInitiated || forceUpdate)) {
            loadData();
            isDataInitiated = true;
        }
    }
}
