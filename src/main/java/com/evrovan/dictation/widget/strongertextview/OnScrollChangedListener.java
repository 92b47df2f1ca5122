/*
 * Receives an ObservableScrollView's new and previous scroll offsets after each change.
 */
package com.evrovan.dictation.widget.strongertextview;

public interface OnScrollChangedListener {
    public void onScrollChanged(ObservableScrollView sv, int x, int y,
                                int oldx, int oldy);
}
