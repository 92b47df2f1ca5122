/*
 * Fills each swipe menu with three items in order: a move button, a divider and a delete button.
 * The two buttons share background, width, title color, text size and icon-to-title spacing, and
 * differ only in icon and title.
 */
package com.evrovan.dictation.history.swipe;

import android.graphics.Color;

import com.evrovan.dictation.R;
import com.evrovan.dictation.widget.swipemenulistview.SwipeMenu;
import com.evrovan.dictation.widget.swipemenulistview.SwipeMenuCreator;
import com.evrovan.dictation.widget.swipemenulistview.SwipeMenuItem;
import com.evrovan.framework.sys.SystemHolder;
import com.evrovan.framework.util.ViewUtils;

/**
 * 左右滑动的时候弹出来的菜单项，包括：移动到、分隔线、删除
 */
public class HistorySwipeMenuCreator implements SwipeMenuCreator {

    /**
     * Button widths and title spacing are converted from dp with ViewUtils.dpToPx, while the
     * divider's width is passed as 1 unconverted. Items are added in this order, so move, divider
     * and delete take positions 0, 1 and 2 of the menu.
     */
    @Override
    public void create(SwipeMenu menu) {
        //「移动至」
        SwipeMenuItem moveToUnity = new SwipeMenuItem(SystemHolder.getInstance().getContext());
        //按钮背景
        moveToUnity.setBackground(R.drawable.swipe_menu_btn_bg);
        //宽度
        moveToUnity.setWidth(ViewUtils.dpToPx(90.0F));
        //icon
        moveToUnity.setIcon(R.drawable.ic_menu_move_bg);
        //title
        moveToUnity.setTitle(R.string.item_swipe_menu_move);
        //颜色
        moveToUnity.setTitleColor(Color.parseColor("#828992"));
        //文字大小
        moveToUnity.setTitleSize(11);
        //图片与文字间距
        moveToUnity.setTitleMarginTop(ViewUtils.dpToPx(5.0F));
        //添加菜单项
        menu.addMenuItem(moveToUnity);

        //分隔线
        SwipeMenuItem divider = new SwipeMenuItem(SystemHolder.getInstance().getContext());
        //背景
        divider.setBackground(R.drawable.swipe_menu_spliter_bg);
        //宽度
        divider.setWidth(1);
        //添加菜单项
        menu.addMenuItem(divider);

        //「删除」
        SwipeMenuItem delete = new SwipeMenuItem(SystemHolder.getInstance().getContext());
        //背景
        delete.setBackground(R.drawable.swipe_menu_btn_bg);
        //宽度
        delete.setWidth(ViewUtils.dpToPx(90.0F));
        //icon
        delete.setIcon(R.drawable.ic_menu_delete_bg);
        //title
        delete.setTitle(R.string.item_swipe_menu_delete);
        //颜色
        delete.setTitleColor(Color.parseColor("#828992"));
        //文字大小
        delete.setTitleSize(11);
        //图片与文字直间距
        delete.setTitleMarginTop(ViewUtils.dpToPx(5.0F));
        //添加菜单项
        menu.addMenuItem(delete);
    }

}
