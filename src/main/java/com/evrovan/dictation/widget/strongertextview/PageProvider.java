/*
 * Looks up a Transcript page by its index.
 */
package com.evrovan.dictation.widget.strongertextview;

import com.evrovan.dictation.record.pages.transcript.Transcript;

public interface PageProvider {
    Transcript getPage(int index);
}
