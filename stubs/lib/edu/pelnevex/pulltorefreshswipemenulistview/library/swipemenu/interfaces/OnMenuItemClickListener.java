/*
 * Stand-in for the pull-to-refresh swipe-menu list library (edu.pelnevex, not served by any
 * registry): a tap on an item of a row's open menu; position is the adapter position of the row,
 * index the item's place in the menu.
 */
package edu.pelnevex.pulltorefreshswipemenulistview.library.swipemenu.interfaces;

import edu.pelnevex.pulltorefreshswipemenulistview.library.swipemenu.bean.SwipeMenu;

public interface OnMenuItemClickListener {
    void onMenuItemClick(int position, SwipeMenu menu, int index);
}
