package com.evrovan.dictation.widget.swipebackactivity;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.ViewDragHelper;
import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * 右滑返回的Activity: a drag from the left edge moves the whole page to the right; released past
 * a third of the width, or flung to the right, it slides out and the activity finishes, otherwise
 * it slides back.
 */
public class SwipeBackActivity extends AppCompatActivity {

    /**
     * Receives the swipe's state: 0 idle, 1 dragging, 2 settling (sliding out or back after the
     * release). A page that slides out finishes without a last idle report.
     */
    public interface SwipeStateListener {
        void onSwipeStateChanged(int state);
    }

    private SwipeStateListener swipeStateListener;

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // The window's content moves into a layout that follows the drag.
        ViewGroup decor = (ViewGroup) getWindow().getDecorView();
        View content = decor.getChildAt(0);
        if (content != null && !(content instanceof SwipeBackLayout)) {
            decor.removeView(content);
            SwipeBackLayout layout = new SwipeBackLayout(this);
            layout.addView(content);
            decor.addView(layout, 0, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
        }
    }

    public void setSwipeStateListener(SwipeStateListener listener) {
        swipeStateListener = listener;
    }

    private class SwipeBackLayout extends FrameLayout {

        private final ViewDragHelper dragHelper;

        /** Moves the released page one frame further, until it has arrived. */
        private final Runnable settleStep = new Runnable() {
            @Override
            public void run() {
                if (dragHelper.continueSettling(false)) {
                    ViewCompat.postOnAnimation(SwipeBackLayout.this, this);
                }
            }
        };

        SwipeBackLayout(Context context) {
            super(context);
            dragHelper = ViewDragHelper.create(this, new ViewDragHelper.Callback() {
                @Override
                public boolean tryCaptureView(View child, int pointerId) {
                    // Only a drag that starts at the left edge moves the page.
                    return false;
                }

                @Override
                public void onEdgeDragStarted(int edgeFlags, int pointerId) {
                    dragHelper.captureChildView(getChildAt(0), pointerId);
                }

                @Override
                public int getViewHorizontalDragRange(View child) {
                    return getWidth();
                }

                @Override
                public int clampViewPositionHorizontal(View child, int left, int dx) {
                    return Math.max(0, Math.min(left, getWidth()));
                }

                @Override
                public void onViewReleased(View child, float xvel, float yvel) {
                    boolean close = xvel > dragHelper.getMinVelocity() || child.getLeft() > getWidth() / 3;
                    if (dragHelper.settleCapturedViewAt(close ? getWidth() : 0, 0)) {
                        ViewCompat.postOnAnimation(SwipeBackLayout.this, settleStep);
                    }
                }

                @Override
                public void onViewDragStateChanged(int state) {
                    View child = getChildAt(0);
                    if (state == ViewDragHelper.STATE_IDLE && child.getLeft() >= getWidth()) {
                        finish();
                        overridePendingTransition(0, 0);
                        return;
                    }
                    if (swipeStateListener != null) {
                        swipeStateListener.onSwipeStateChanged(state);
                    }
                }
            });
            dragHelper.setEdgeTrackingEnabled(ViewDragHelper.EDGE_LEFT);
        }

        @Override
        public boolean onInterceptTouchEvent(MotionEvent ev) {
            return dragHelper.shouldInterceptTouchEvent(ev);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            dragHelper.processTouchEvent(event);
            return true;
        }
    }
}
