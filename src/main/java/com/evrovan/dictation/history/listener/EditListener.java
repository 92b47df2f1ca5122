/*
 * Declares callbacks for a plain action and for edit-mode changes.
 */
package com.evrovan.dictation.history.listener;

public interface EditListener {

    void onAction();

    void onEditModeChanged(boolean isEditMode);
}
