/*
 * Horizontal tab bar. addItem appends an equally wide tab and binds its click to the tab's
 * position. selectTab moves the selection between children and tells the listener. Only
 * currentPosition holds the selection; it starts at 0 and changes only through clicks.
 */
package com.evrovan.dictation.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * 底部导航栏: a row of tabs of which one, at first the first added, is selected.
 */
public class SledogBottomBar extends LinearLayout {

    public interface OnTabSelectedListener {
        void onTabSelected(int position, int prePosition);

        void onTabUnselected(int position);

        void onTabReselected(int position);
    }

    private OnTabSelectedListener tabSelectedListener;
    /**
     * Positions follow the order tabs are added, since getChildCount gives each new tab its index.
     */
    private int currentPosition = 0;

    public SledogBottomBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public SledogBottomBar addItem(SledogBottomBarTab tab) {
        final int position = getChildCount();
        // A tab added at the current position starts selected, so before any click the first tab
        // is shown selected.
        tab.setSelected(position == currentPosition);
        tab.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                selectTab(position);
            }
        });
        addView(tab, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        return this;
    }

    public void setOnTabSelectedListener(OnTabSelectedListener listener) {
        tabSelectedListener = listener;
    }

    private void selectTab(int position) {
        int prePosition = currentPosition;
        // A click on the already selected tab only reports a reselect.
        if (position == prePosition) {
            if (tabSelectedListener != null) {
                tabSelectedListener.onTabReselected(position);
            }
            return;
        }
        currentPosition = position;
        // Both tabs' flags change before the listener is told. For example, moving from 0 to 2
        // calls onTabUnselected(0), then onTabSelected(2, 0).
        getChildAt(prePosition).setSelected(false);
        getChildAt(position).setSelected(true);
        if (tabSelectedListener != null) {
            tabSelectedListener.onTabUnselected(prePosition);
            tabSelectedListener.onTabSelected(position, prePosition);
        }
    }
}
