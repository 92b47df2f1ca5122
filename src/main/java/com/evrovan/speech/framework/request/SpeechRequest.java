package com.evrovan.speech.framework.request;

/**
 * A packet as the request family sees it.
 */
public interface SpeechRequest {
    int getSequenceNo();

    boolean isLast();

    byte[] getData();

    long getStartTime();

    long getStartPoint();

    long getLength();
}
