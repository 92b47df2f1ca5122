/*
 * Lifecycle contract for a recognizer: one listener, then start, pause, stop and release.
 */
package com.evrovan.dictation;

public interface Recognizer {
    void setListener(RecognitionListener listener);
    void removeListener(RecognitionListener listener);
    void start();
    void pause();
    void stop();
    void release();
}
