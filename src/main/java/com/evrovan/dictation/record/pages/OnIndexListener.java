/*
 * Callback interface that receives an int index when notified.
 */
package com.evrovan.dictation.record.pages;

public interface OnIndexListener {

	void onIndexChanged(int index);
}
