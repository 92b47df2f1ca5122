/*
 * Callback interface that receives a boolean flagged state when notified.
 */
package com.evrovan.dictation.record.pages;

public interface OnFlagListener {

    void onFlagChanged(boolean flagged);
}
