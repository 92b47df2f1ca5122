/*
 * Receives a chosen floating-menu label with the start and end of its range.
 */
package com.evrovan.dictation.widget.strongertextview;

public interface FloatMenuCallback {
    void onFloatMenuAction(String item, int start, int end);
}
