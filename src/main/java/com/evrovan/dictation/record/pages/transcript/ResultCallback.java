/*
 * Callback offering two ways to deliver a text result tied to a Transcript.
 */
package com.evrovan.dictation.record.pages.transcript;

public interface ResultCallback
{
    void showResult(CharSequence text, Transcript ts, int start, int end);

    void showResultWithFlag(CharSequence text, boolean highlight, Transcript ts, int sentenceId);
}
