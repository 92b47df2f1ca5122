/*
 * Builds the swipe menu shown for each folder row: a rename button, a one-pixel divider and a
 * delete button, added in that order. The activity's menu click handler relies on this order,
 * treating index 0 as rename and index 2 as delete. Moving or adding items therefore changes which
 * action runs.
 */
package com.evrovan.dictation.history.tag;

import android.graphics.Color;

import com.evrovan.dictation.R;
import com.evrovan.dictation.widget.swipemenulistview.SwipeMenu;
import com.evrovan.dictation.widget.swipemenulistview.SwipeMenuCreator;
import com.evrovan.dictation.widget.swipemenulistview.SwipeMenuItem;
import com.evrovan.framework.sys.SystemHolder;
import com.evrovan.framework.util.ViewUtils;

/**
 * 文件夹列表的滑动菜单
 */
public class TagSwipeMenuCreator implements SwipeMenuCreator {

    @Override
    public void create(SwipeMenu menu) {
        SwipeMenuItem editItem = new SwipeMenuItem(SystemHolder.getInstance().getContext());
        editItem.setBackground(R.drawable.swipe_menu_btn_bg);
        editItem.setWidth(ViewUtils.dpToPx(90.0F));
        editItem.setIcon(R.drawable.ic_btn_rename_bg);
        editItem.setTitle(R.string.item_swipe_menu_rename);
        editItem.setTitleColor(Color.parseColor("#828992"));
        editItem.setTitleSize(11);
        editItem.setTitleMarginTop(ViewUtils.dpToPx(5.0F));
        menu.addMenuItem(editItem);

        SwipeMenuItem spliterItem = new SwipeMenuItem(SystemHolder.getInstance().getContext());
        spliterItem.setBackground(R.drawable.swipe_menu_spliter_bg);
        // Width 1 is passed without dpToPx, unlike the 90 dp buttons, so the divider stays one
        // pixel wide at any density.
        spliterItem.setWidth(1);
        menu.addMenuItem(spliterItem);

        SwipeMenuItem deleteItem = new SwipeMenuItem(SystemHolder.getInstance().getContext());
        deleteItem.setBackground(R.drawable.swipe_menu_btn_bg);
        deleteItem.setWidth(ViewUtils.dpToPx(90.0F));
        deleteItem.setIcon(R.drawable.ic_menu_delete_bg);
        deleteItem.setTitle(R.string.item_swipe_menu_delete);
        deleteItem.setTitleColor(Color.parseColor("#828992"));
        deleteItem.setTitleSize(11);
        deleteItem.setTitleMarginTop(ViewUtils.dpToPx(5.0F));
        menu.addMenuItem(deleteItem);
    }
}
