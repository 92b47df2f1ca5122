/*
 * A ListView that turns a downward drag at its top into pull-to-refresh. onTouchEvent measures the
 * drag from where the list was last at its top and shows half that distance as the header's
 * visible height through showState. On release it either starts refreshing or collapses the
 * header. State goes from IDLE to PULL or RELEASE while dragging, from RELEASE to REFRESHING on
 * lift, and back to IDLE through stopRefreshing, which the owner calls when its refresh ends.
 */
package com.evrovan.dictation.history.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.evrovan.dictation.R;

/**
 * 下拉刷新列表: pulled down at its top, its header grows; let go once the header is fully out, it
 * refreshes. The header is the list's only own header, at position 0.
 */
public class RefreshListView extends ListView {

    public interface OnRefreshListener {
        void onRefresh(RefreshListView refreshListView);

        /** false when a pull begins, true when it is let go. */
        void onPullStateChanged(boolean canPull);
    }

    /**
     * The header's text follows these states, and only REFRESHING shows the spinner. While
     * REFRESHING, moves start no new pull.
     */
    private static final int STATE_IDLE = 0;
    private static final int STATE_PULL = 1;
    private static final int STATE_RELEASE = 2;
    private static final int STATE_REFRESHING = 3;

    private final View header;
    private final TextView headerText;
    private final ProgressBar headerProgress;
    private final int headerHeight;
    private final int touchSlop;

    private OnRefreshListener refreshListener;
    private boolean allowPulldown = true;
    private int state = STATE_IDLE;
    private boolean pulling = false;
    /** Where the finger was when the list was last seen at its top; -1 while it was not. */
    private float startY = -1;

    public RefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        header = LayoutInflater.from(context).inflate(R.layout.widget_refresh_header_layout, this, false);
        headerText = (TextView) header.findViewById(R.id.refresh_header_text);
        headerProgress = (ProgressBar) header.findViewById(R.id.refresh_header_progress);
        // The header is measured unconstrained once, so headerHeight is its natural height. A top
        // padding of minus that height hides it fully.
        header.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        headerHeight = header.getMeasuredHeight();
        // Added as not selectable and with no data, so the header sits at position 0 and is not
        // treated as a selectable item.
        addHeaderView(header, null, false);
        showState(STATE_IDLE, 0);
    }

    public void setRefreshListener(OnRefreshListener listener) {
        refreshListener = listener;
    }

    public void setAllowPulldown(boolean allow) {
        allowPulldown = allow;
    }

    /**
     * Shows the header refreshing; notify also asks the listener to refresh.
     */
    public void setRefreshing(boolean notify) {
        showState(STATE_REFRESHING, headerHeight);
        // With notify false the header only shows refreshing and the listener's onRefresh is not
        // called.
        if (notify && refreshListener != null) {
            refreshListener.onRefresh(this);
        }
    }

    public void stopRefreshing() {
        showState(STATE_IDLE, 0);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // A pull can start only from a touch that begins with the list at its top.
                // Otherwise startY stays -1 until a move finds the list at its top.
                startY = atTop() ? ev.getY() : -1;
                break;
            case MotionEvent.ACTION_MOVE:
                if (!allowPulldown || state == STATE_REFRESHING) {
                    break;
                }
                if (startY < 0) {
                    // The list reached its top during this drag, so the pull is measured from here
                    // and the header does not jump by the distance already scrolled.
                    startY = atTop() ? ev.getY() : -1;
                    break;
                }
                // The header follows at half the finger's travel, while the slop check uses the
                // full travel. For example, with headerHeight 120 px a 240 px drag gives 120 and
                // RELEASE, and a 100 px drag gives 50 and PULL.
                float pulled = (ev.getY() - startY) / 2;
                if (!pulling && pulled * 2 > touchSlop) {
                    setPulling(true);
                }
                if (pulling) {
                    // Returning true keeps the list from scrolling while the header is out.
                    // Dragging back above startY clamps the visible height at 0.
                    showState(pulled >= headerHeight ? STATE_RELEASE : STATE_PULL, (int) Math.max(0, pulled));
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                startY = -1;
                if (pulling) {
                    setPulling(false);
                    // Only a lift in RELEASE refreshes. A cancel, or a lift short of the full
                    // height, collapses the header.
                    if (state == STATE_RELEASE && ev.getActionMasked() == MotionEvent.ACTION_UP) {
                        setRefreshing(true);
                    } else {
                        showState(STATE_IDLE, 0);
                    }
                    // The list does not take a pull as a click or a fling.
                    MotionEvent cancel = MotionEvent.obtain(ev);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    super.onTouchEvent(cancel);
                    cancel.recycle();
                    return true;
                }
                break;
        }
        return super.onTouchEvent(ev);
    }

    private boolean atTop() {
        // At top means the first adapter position, the header, is visible and the first child is
        // not scrolled above the list's top. A list with no children counts as at top.
        return getFirstVisiblePosition() == 0 && (getChildCount() == 0 || getChildAt(0).getTop() >= 0);
    }

    private void setPulling(boolean pulling) {
        this.pulling = pulling;
        if (refreshListener != null) {
            refreshListener.onPullStateChanged(!pulling);
        }
    }

    /** The header shows visibleHeight pixels of itself. */
    private void showState(int newState, int visibleHeight) {
        state = newState;
        // A visibleHeight of 0 gives a padding of -headerHeight, which hides the header, and
        // headerHeight gives 0, which shows all of it. For example, headerHeight 120 with
        // visibleHeight 50 gives a padding of -70.
        header.setPadding(0, visibleHeight - headerHeight, 0, 0);
        headerProgress.setVisibility(newState == STATE_REFRESHING ? VISIBLE : GONE);
        switch (newState) {
            case STATE_RELEASE:
                headerText.setText(R.string.refresh_header_release);
                break;
            case STATE_REFRESHING:
                headerText.setText(R.string.refresh_header_refreshing);
                break;
            default:
                headerText.setText(R.string.refresh_header_pull);
                break;
        }
    }
}
