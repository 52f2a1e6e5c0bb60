/*
 * Stand-in for SmartRefreshLayout 1.x (not served by any registry): what a refresh or load-more
 * listener may call on the layout that started it.
 */
package com.scwang.smartrefresh.layout.api;

public interface RefreshLayout {
    /** Ends the refresh after the given delay in milliseconds. */
    RefreshLayout finishRefresh(int delayed);

    /** Ends the load-more after the given delay in milliseconds. */
    RefreshLayout finishLoadMore(int delayed);
}
