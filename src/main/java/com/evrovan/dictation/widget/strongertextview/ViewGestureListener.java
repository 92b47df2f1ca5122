/*
 * Receives a view's scroll offsets and its press, long-press and release events.
 */
package com.evrovan.dictation.widget.strongertextview;

import android.view.View;

public interface ViewGestureListener {
    public void onViewScrolled(View view, int scrollX, int scrollY, int oldX, int oldY);

    public void onViewPressed(View view);

    public void onViewLongPressed(View view);

    public void onViewReleased(View view);
}
