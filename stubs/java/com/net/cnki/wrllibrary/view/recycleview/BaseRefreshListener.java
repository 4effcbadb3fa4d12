// Stand-in for the maker's library com.net.cnki.wrllibrary (not published), written from the app's callers.
package com.net.cnki.wrllibrary.view.recycleview;

/**
 * Told by PullToRefreshLayout when the user pulls down past the top (refresh) or up past the
 * bottom (loadMore).
 */
public interface BaseRefreshListener {

    void refresh();

    void loadMore();
}
