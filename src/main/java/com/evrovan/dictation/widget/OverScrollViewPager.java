package com.evrovan.dictation.widget;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

import java.util.ArrayList;
import java.util.List;

/**
 * ViewPager that reports a drag past its ends: released after a drag of more than a quarter of
 * its width beyond the last page ({@link Direction#RIGHT}) or before the first
 * ({@link Direction#LEFT}).
 */
public class OverScrollViewPager extends ViewPager {

    public enum Direction {
        LEFT, RIGHT
    }

    public interface OnPageOverScrollListener {
        void onOverScroll(Direction direction);
    }

    private final List<OnPageOverScrollListener> overScrollListeners = new ArrayList<OnPageOverScrollListener>();
    private float downX;
    private int downPage;

    public OverScrollViewPager(Context context) {
        super(context);
    }

    public OverScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void addOnPageOverScrollListener(OnPageOverScrollListener listener) {
        overScrollListeners.add(listener);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Read before the pager handles the event: the page is still the one the drag began on.
        PagerAdapter adapter = getAdapter();
        if (adapter != null && adapter.getCount() > 0) {
            if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
                downX = ev.getX();
                downPage = getCurrentItem();
            } else if (ev.getActionMasked() == MotionEvent.ACTION_UP) {
                float dx = ev.getX() - downX;
                if (downPage == adapter.getCount() - 1 && dx < -getWidth() / 4f) {
                    notifyOverScroll(Direction.RIGHT);
                } else if (downPage == 0 && dx > getWidth() / 4f) {
                    notifyOverScroll(Direction.LEFT);
                }
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    private void notifyOverScroll(Direction direction) {
        for (OnPageOverScrollListener listener : overScrollListeners) {
            listener.onOverScroll(direction);
        }
    }
}
