/*
 * Turns list scroll callbacks into onScrollDown and onScrollUp calls for subclasses. When the
 * first visible position is the same as on the previous callback, the first child's top offset
 * decides the direction; when it differs, the change of position decides. The fields carry this
 * state between callbacks, so sharing one instance across lists mixes their positions.
 */
package com.evrovan.dictation.widget;

import android.widget.AbsListView;

/**
 * 根据列表的滚动方向回调
 */
public abstract class ScrollDirectionListener implements AbsListView.OnScrollListener {

    private AbsListView listView;
    private int scrollThreshold;

    /**
     * Position and first-child top seen on the previous callback; both start at 0.
     */
    private int lastFirstVisibleItem;
    private int lastScrollTop;

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollStateCode) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int itemCount, int sumItemCount) {
        listView = view;
        if (0 == sumItemCount) {
            return;
        }

        if (isSameFirstItem(firstVisibleItem)) {
            int currentScrollTop = getCurrentScrollTop();
            // Within one item, a move counts only when the offset change exceeds scrollThreshold.
            // A smaller move still updates lastScrollTop, so small moves never add up.
            boolean roughEnough = Math.abs(lastScrollTop - currentScrollTop) > this.scrollThreshold;
            if (roughEnough) {
                // A shrinking top, e.g. from -10 to -40, means the content moved up, and that is
                // reported as onScrollDown.
                if (lastScrollTop > currentScrollTop) {
                    onScrollDown();
                } else {
                    onScrollUp();
                }
            }

            lastScrollTop = currentScrollTop;
        } else {
            if (firstVisibleItem > lastFirstVisibleItem) {
                onScrollDown();
            } else {
                onScrollUp();
            }

            lastScrollTop = getCurrentScrollTop();
            lastFirstVisibleItem = firstVisibleItem;
        }
    }

    private boolean isSameFirstItem(int firstVisibleItem) {
        return firstVisibleItem == lastFirstVisibleItem;
    }

    private int getCurrentScrollTop() {
        int scrollY = 0;
        if (listView != null && listView.getChildAt(0) != null) {
            scrollY = listView.getChildAt(0).getTop();
        }
        return scrollY;
    }

    public abstract void onScrollDown();

    public abstract void onScrollUp();
}
