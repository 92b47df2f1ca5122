/*
 * Supplies menu labels for an index and receives a SpanRange on item click.
 */
package com.evrovan.dictation.widget.strongertextview;

public interface ActionMenuCallback {
    void onMenuItemClick(SpanRange rng);

    String[] getMenuItems(int currentIndex);
}
