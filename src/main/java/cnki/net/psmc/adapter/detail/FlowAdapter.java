/*
 * Base for label adapters: reports a count and builds the view for each position.
 */
package cnki.net.psmc.adapter.detail;

import android.view.View;

/**
 * 关键字布局
 */
public abstract class FlowAdapter<T> {
    public abstract int getCount();

    public abstract View getView(int position);
}
