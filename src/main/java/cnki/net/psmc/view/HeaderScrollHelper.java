package cnki.net.psmc.view;

import android.view.View;

/**
 * Tells HeaderViewPager whether the current page's list is scrolled to its top.
 */
public class HeaderScrollHelper {

    private ScrollableContainer container;

    public void setCurrentScrollableContainer(ScrollableContainer container) {
        this.container = container;
    }

    /**
     * True when there is no list yet (no container, or its view not created) or the list cannot
     * scroll further up.
     */
    public boolean isTop() {
        View view = container == null ? null : container.getScrollableView();
        return view == null || !view.canScrollVertically(-1);
    }

    public interface ScrollableContainer {
        View getScrollableView();
    }
}
