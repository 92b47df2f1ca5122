/*
 * Callback receiving the new value when the current index changes.
 */
package com.evrovan.dictation.widget.strongertextview;

public interface IndexListener {
    void onIndexChanged(int currentIndex);
}
