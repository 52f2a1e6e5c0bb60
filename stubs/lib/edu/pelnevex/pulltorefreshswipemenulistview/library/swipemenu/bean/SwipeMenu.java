/*
 * Stand-in for the pull-to-refresh swipe-menu list library (edu.pelnevex, not served by any
 * registry): the items of one row's swipe menu, in the order they were added.
 */
package edu.pelnevex.pulltorefreshswipemenulistview.library.swipemenu.bean;

import java.util.ArrayList;
import java.util.List;

public class SwipeMenu {
    private final List<SwipeMenuItem> items = new ArrayList<>();

    public void addMenuItem(SwipeMenuItem item) {
        items.add(item);
    }

    public List<SwipeMenuItem> getMenuItems() {
        return items;
    }

    /** The sum of the items' widths in px. */
    public int getWidth() {
        int width = 0;
        for (SwipeMenuItem item : items) {
            width += item.getWidth();
        }
        return width;
    }
}
