/*
 * Three callbacks, one per play state; WaveViewBase.setState invokes the matching one.
 */
package com.evrovan.dictation.record.pages;

public interface WaveStateListener {
	void onStart();

	void onPause();

	void onStop();
}
