/*
 * Stand-in for the pull-to-refresh swipe-menu list library (edu.pelnevex, not served by any
 * registry): the list's refresh and load-more callbacks, the same pair as the app's own XListView.
 */
package edu.pelnevex.pulltorefreshswipemenulistview.library.pulltorefresh.interfaces;

import calmeto.com.smartmeret.xlistview.XListView;

public interface IXListViewListener extends XListView.IXListViewListener {
}
