/*
 * Receives the whole live mark list after marks are added or range-edited.
 */
package com.evrovan.dictation.record.pages.highlight;

import java.util.List;

public interface MarkListener {
    void onMarksChanged(List<SpeechMark> marks);
}
