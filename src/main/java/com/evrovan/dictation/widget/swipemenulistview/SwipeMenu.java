package com.evrovan.dictation.widget.swipemenulistview;

import java.util.ArrayList;
import java.util.List;

/**
 * 滑动菜单: the items a row shows when swiped open, in the order added (the order gives their
 * index).
 */
public class SwipeMenu {

    private final List<SwipeMenuItem> menuItems = new ArrayList<SwipeMenuItem>();

    public void addMenuItem(SwipeMenuItem item) {
        menuItems.add(item);
    }

    public List<SwipeMenuItem> getMenuItems() {
        return menuItems;
    }
}
