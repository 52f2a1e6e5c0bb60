/*
 * Stand-in for SmartRefreshLayout 1.x (not served by any registry): the layout's interface as the
 * listeners see it.
 */
package com.scwang.smartrefresh.layout.api;

public interface RefreshLayout {
    RefreshLayout finishRefresh(int delayed);

    RefreshLayout finishLoadMore(int delayed);
}
