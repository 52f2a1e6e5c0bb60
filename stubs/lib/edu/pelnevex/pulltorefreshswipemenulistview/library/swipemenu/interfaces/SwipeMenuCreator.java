/*
 * Stand-in for the pull-to-refresh swipe-menu list library (edu.pelnevex, not served by any
 * registry): fills the menu that a row shows when it is swiped to the left.
 */
package edu.pelnevex.pulltorefreshswipemenulistview.library.swipemenu.interfaces;

import edu.pelnevex.pulltorefreshswipemenulistview.library.swipemenu.bean.SwipeMenu;

public interface SwipeMenuCreator {
    void create(SwipeMenu menu);
}
