/*
 * Adds per-row swipe menus to a RefreshListView. setAdapter wraps the given adapter so each row
 * view comes inside a SwipeMenuLayout, whose menu the creator fills once, when the layout is first
 * made. Touches go through a small state machine. ACTION_DOWN records the start point and the row
 * under it, the first move beyond the touch slop chooses between a swipe and an ordinary list
 * gesture, and on release the row snaps open or shut. The layouts call back onMenuOpened,
 * onMenuClosed and onMenuItemClick, which keep openLayout, the one open row, up to date and
 * forward the events to the listeners.
 */
package com.evrovan.dictation.widget.swipemenulistview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.WrapperListAdapter;

import com.evrovan.dictation.history.widget.RefreshListView;

/**
 * 可滑动菜单的列表: each row of the adapter is wrapped in a {@link SwipeMenuLayout}; swiped to the
 * left, a row opens its menu (built by the menu creator), and a click on a menu item is reported
 * with the row's adapter position and the item's index. At most one row is open; a touch
 * anywhere else closes it.
 */
public class SwipeMenuListView extends RefreshListView {

    public interface OnMenuItemClickListener {
        /**
         * @param position the row's position in the adapter (headers not counted)
         * @return true to keep the menu open
         */
        boolean onMenuItemClick(int position, SwipeMenu menu, int index);
    }

    /** Positions are list positions (headers counted). */
    public interface OnMenuStateChangeListener {
        void onMenuOpen(int position);

        void onMenuClose(int position);
    }

    /** Positions are list positions (headers counted). */
    public interface OnSwipeListener {
        void onSwipeStart(int position);

        void onSwipeEnd(int position);
    }

    /**
     * Gesture states, reset to TOUCH_NONE on each ACTION_DOWN: undecided, swiping a row, left to
     * the list, or used up by closing the open menu.
     */
    private static final int TOUCH_NONE = 0;
    private static final int TOUCH_SWIPE = 1;
    private static final int TOUCH_OTHER = 2;
    private static final int TOUCH_CLOSING = 3;

    private final int touchSlop;
    private SwipeMenuCreator menuCreator;
    private OnMenuItemClickListener menuItemClickListener;
    private OnMenuStateChangeListener menuStateChangeListener;
    private OnSwipeListener swipeListener;
    private boolean swipeSupport = true;

    private int touchState = TOUCH_NONE;
    private float downX;
    private float downY;
    /**
     * The row under the ACTION_DOWN point, or null when that point is not on a wrapped row, e.g.
     * on a header or empty space.
     */
    private SwipeMenuLayout touchLayout;
    /**
     * The row's offset when the swipe began, so dragging an already open row continues from where
     * it rests.
     */
    private int startOffset;
    /**
     * The row whose menu is open, or null when none is; kept up to date by onMenuOpened,
     * onMenuClosed and the adapter's recycling.
     */
    private SwipeMenuLayout openLayout;

    public SwipeMenuListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setMenuCreator(SwipeMenuCreator menuCreator) {
        this.menuCreator = menuCreator;
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
        menuItemClickListener = listener;
    }

    public void setOnMenuStateChangeListener(OnMenuStateChangeListener listener) {
        menuStateChangeListener = listener;
    }

    public void setOnSwipeListener(OnSwipeListener listener) {
        swipeListener = listener;
    }

    public void setSwipeSupport(boolean swipeSupport) {
        this.swipeSupport = swipeSupport;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // null is passed through unwrapped, so the list can be cleared.
        super.setAdapter(adapter == null ? null : new SwipeMenuAdapter(adapter));
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            touchState = TOUCH_NONE;
            downX = ev.getX();
            downY = ev.getY();
            // pointToPosition gives a list position; subtracting the first visible position turns
            // it into a child index.
            View row = getChildAt(pointToPosition((int) downX, (int) downY) - getFirstVisiblePosition());
            touchLayout = row instanceof SwipeMenuLayout ? (SwipeMenuLayout) row : null;
            // Only the open row's menu takes a touch; any other touch closes the menu.
            if (openLayout != null && (touchLayout != openLayout
                    || downX < openLayout.getRight() - openLayout.getOffset())) {
                // A touch left of the visible strip (the row's right edge minus the offset) counts
                // as off the menu; e.g. with right 1080 and offset 200, the strip starts at 880.
                // Intercepting takes the whole gesture, so the row under the finger gets no click.
                openLayout.closeMenu();
                touchState = TOUCH_CLOSING;
                return true;
            }
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && startSwipe(ev)) {
            return true;
        }
        // Passing ACTION_DOWN on to the list lets the rows and menu buttons receive clicks until a
        // swipe is decided.
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        if (touchState == TOUCH_CLOSING) {
            // The gesture that closed the menu is consumed to its end; the next ACTION_DOWN resets
            // the state.
            return true;
        }
        if (action == MotionEvent.ACTION_MOVE && startSwipe(ev)) {
            return true;
        }
        if (touchState == TOUCH_SWIPE) {
            if (action == MotionEvent.ACTION_MOVE) {
                // Moving left increases the offset; e.g. a start offset of 0, a down at x 500 and
                // a finger now at 380 give 120, which setOffset then clamps.
                touchLayout.setOffset(startOffset + (int) (downX - ev.getX()));
            } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                touchState = TOUCH_OTHER;
                // Snaps open past half the menu width; with menuWidth 200, an offset of 101 opens
                // the menu and 100 closes it.
                if (touchLayout.getOffset() > touchLayout.getMenuWidth() / 2) {
                    touchLayout.openMenu();
                } else {
                    touchLayout.closeMenu();
                }
                if (swipeListener != null) {
                    // getPositionForView gives the list position with headers counted, unlike the
                    // adapter position that the item-click listener gets.
                    swipeListener.onSwipeEnd(getPositionForView(touchLayout));
                }
            }
            return true;
        }
        return super.onTouchEvent(ev);
    }

    /**
     * Decides at the first move past the touch slop: a move to the left on a row starts a swipe,
     * any other move leaves the gesture to the list.
     */
    private boolean startSwipe(MotionEvent ev) {
        if (touchState != TOUCH_NONE) {
            return false;
        }
        float dx = ev.getX() - downX;
        float dy = ev.getY() - downY;
        // Within the slop on both axes the gesture stays undecided, and later moves are checked
        // again.
        if (Math.abs(dx) <= touchSlop && Math.abs(dy) <= touchSlop) {
            return false;
        }
        // Only a mostly horizontal move to the left on a row starts a swipe. Once a gesture is
        // TOUCH_OTHER it cannot become a swipe, even if it later turns left.
        if (!swipeSupport || touchLayout == null || dx >= 0 || Math.abs(dx) <= Math.abs(dy)) {
            touchState = TOUCH_OTHER;
            return false;
        }
        touchState = TOUCH_SWIPE;
        startOffset = touchLayout.getOffset();
        // Keeps the parent views from intercepting the rest of this drag.
        getParent().requestDisallowInterceptTouchEvent(true);
        // The list drops its press, long press and scroll of this gesture.
        MotionEvent cancel = MotionEvent.obtain(ev);
        cancel.setAction(MotionEvent.ACTION_CANCEL);
        // Sent to super.onTouchEvent rather than to this class's onTouchEvent, which, with the
        // state now TOUCH_SWIPE, would treat the cancel as the end of the swipe.
        super.onTouchEvent(cancel);
        // obtain made a copy of the event, so the copy is recycled here.
        cancel.recycle();
        if (swipeListener != null) {
            swipeListener.onSwipeStart(getPositionForView(touchLayout));
        }
        return true;
    }

    void onMenuOpened(SwipeMenuLayout layout) {
        // Keeps one row open: opening another row closes the previous one first, with its
        // animation and close callback.
        if (openLayout != null && openLayout != layout) {
            openLayout.closeMenu();
        }
        openLayout = layout;
        if (menuStateChangeListener != null) {
            menuStateChangeListener.onMenuOpen(getPositionForView(layout));
        }
    }

    void onMenuClosed(SwipeMenuLayout layout) {
        // Only the recorded row clears the field, so closing some other layout leaves the current
        // open row in place.
        if (openLayout == layout) {
            openLayout = null;
        }
        if (menuStateChangeListener != null) {
            menuStateChangeListener.onMenuClose(getPositionForView(layout));
        }
    }

    void onMenuItemClick(SwipeMenuLayout layout, int index) {
        // The menu closes after the click when there is no listener or when the listener returns
        // false.
        if (menuItemClickListener == null
                || !menuItemClickListener.onMenuItemClick(layout.getPosition(), layout.getMenu(), index)) {
            layout.closeMenu();
        }
    }

    /**
     * Wraps each row of the given adapter in a SwipeMenuLayout; everything else, data-set
     * observers included, is the given adapter's.
     */
    private class SwipeMenuAdapter implements WrapperListAdapter {

        private final ListAdapter adapter;

        SwipeMenuAdapter(ListAdapter adapter) {
            this.adapter = adapter;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Only a SwipeMenuLayout is reused, and its old content view goes back to the wrapped
            // adapter as that adapter's convertView.
            SwipeMenuLayout layout = convertView instanceof SwipeMenuLayout ? (SwipeMenuLayout) convertView : null;
            View content = adapter.getView(position, layout != null ? layout.getContentView() : null, parent);
            if (layout == null) {
                // The menu is built once per layout and the creator is not given the position, so
                // a recycled row keeps the menu it was made with.
                SwipeMenu menu = new SwipeMenu();
                if (menuCreator != null) {
                    menuCreator.create(menu);
                }
                layout = new SwipeMenuLayout(getContext(), SwipeMenuListView.this, menu);
            } else if (layout == openLayout) {
                // A recycled open layout now shows another item, so it no longer counts as the
                // open row; resetMenu below closes it without callbacks.
                openLayout = null;
            }
            layout.setContentView(content);
            // The adapter position, headers not counted, which is the position reported for item
            // clicks.
            layout.setPosition(position);
            layout.resetMenu();
            return layout;
        }

        @Override
        public ListAdapter getWrappedAdapter() {
            return adapter;
        }

        @Override
        public boolean areAllItemsEnabled() {
            return adapter.areAllItemsEnabled();
        }

        @Override
        public boolean isEnabled(int position) {
            return adapter.isEnabled(position);
        }

        @Override
        public void registerDataSetObserver(DataSetObserver observer) {
            // Observers go straight to the wrapped adapter, so its change notifications reach the
            // list.
            adapter.registerDataSetObserver(observer);
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
            adapter.unregisterDataSetObserver(observer);
        }

        @Override
        public int getCount() {
            return adapter.getCount();
        }

        @Override
        public Object getItem(int position) {
            return adapter.getItem(position);
        }

        @Override
        public long getItemId(int position) {
            return adapter.getItemId(position);
        }

        @Override
        public boolean hasStableIds() {
            return adapter.hasStableIds();
        }

        @Override
        public int getItemViewType(int position) {
            return adapter.getItemViewType(position);
        }

        @Override
        public int getViewTypeCount() {
            return adapter.getViewTypeCount();
        }

        @Override
        public boolean isEmpty() {
            return adapter.isEmpty();
        }
    }
}
