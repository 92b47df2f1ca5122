/*
 * Maps the RecognitionListener callbacks to onResponse, onFailure and onRetry, presenting each
 * VoiceRequest as an UploadPacket so handlers see its task and part ids.
 */
package com.evrovan.speech.framework.upload;

import com.evrovan.speech.framework.recognize.VoiceRequest;

/**
 * The listener of an upload, under the upload names.
 */
public interface UploadCallback extends ResultHandler {
    boolean onResponse(UploadPacket packet, int httpCode, String body);

    /**
     * By the time this is called, isFinished is already true, so a handler can take it as the
     * part's final callback.
     */
    void onFailure(UploadPacket packet, int httpCode, int errorCode, Exception e);

    /**
     * Reached only once UploaderWrapper's own retries are spent; true sends the same packet again
     * if the deadline has not passed.
     */
    boolean onRetry(UploadPacket packet, int httpCode, int errorCode, int attempt, Exception e);

    @Override
    default boolean onPartComplete(VoiceRequest request, int httpCode, String body) {
        return onResponse(request, httpCode, body);
    }

    @Override
    default void onGroupError(VoiceRequest request, int httpCode, int errorCode, Exception e) {
        onFailure(request, httpCode, errorCode, e);
    }

    @Override
    default boolean onPartError(VoiceRequest request, int httpCode, int errorCode, int attempt, Exception e) {
        return onRetry(request, httpCode, errorCode, attempt, e);
    }
}
