/*
 * Callback interface that receives a list of SpeechMark records.
 */
package com.evrovan.dictation.record.pages;

import com.evrovan.dictation.record.pages.highlight.SpeechMark;

import java.util.List;

public interface OnRecordsListener {
	void onRecordsLoaded(List<SpeechMark> records);
}
