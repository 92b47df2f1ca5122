package com.evrovan.speech.framework.sender;

/**
 * A packet as TranslationActivity sees it.
 */
public interface SpeechSegment {
    /**
     * True for the last callback of the part.
     */
    boolean isActive();

    long getStartTime();

    long getDuration();
}
