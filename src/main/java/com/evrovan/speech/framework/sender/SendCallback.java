/*
 * Maps the three RecognitionListener callbacks to onSuccess, onError and onFailure, handing over
 * each VoiceRequest as the SpeechSegment it implements. Unlike RequestCallback, it has no defaults
 * for these three, so an implementer must write all of them.
 */
package com.evrovan.speech.framework.sender;

import com.evrovan.speech.framework.recognize.RecognitionListener;
import com.evrovan.speech.framework.recognize.VoiceRequest;

/**
 * The listener of a sender, under the names TranslationActivity uses.
 */
public interface SendCallback extends RecognitionListener {
    boolean onSuccess(SpeechSegment segment, int httpCode, String body);

    /**
     * Called only after the sender's own retries are spent; true tries the packet again while its
     * deadline has not passed.
     */
    boolean onError(SpeechSegment segment, int httpCode, int errorCode, int attempt, Exception e);

    /**
     * By this point the segment's isActive already returns true, because setFinished runs before
     * this callback.
     */
    void onFailure(SpeechSegment segment, int httpCode, int errorCode, Exception e);

    @Override
    default boolean onPartComplete(VoiceRequest request, int httpCode, String body) {
        return onSuccess(request, httpCode, body);
    }

    @Override
    default void onGroupError(VoiceRequest request, int httpCode, int errorCode, Exception e) {
        onFailure(request, httpCode, errorCode, e);
    }

    @Override
    default boolean onPartError(VoiceRequest request, int httpCode, int errorCode, int attempt, Exception e) {
        return onError(request, httpCode, errorCode, attempt, e);
    }
}
