/*
 * Routes each RecognitionListener callback through two layers of defaults, ending at onSuccess,
 * onFailure and shouldRetry(Request...), so an implementer may override at either layer. The casts
 * hold because VoiceRequest implements both SpeechRequest and Request. Left as they are, the
 * defaults accept each answer, ignore failures and never ask for another attempt.
 */
package com.evrovan.speech.framework.request;

import com.evrovan.speech.framework.recognize.RecognitionListener;
import com.evrovan.speech.framework.recognize.VoiceRequest;

/**
 * The listener of a request, under either of the two sets of names its users implement:
 * onResponse / onRequestError / shouldRetry(SpeechRequest...), which hand on to
 * onSuccess / onFailure / shouldRetry(Request...).
 */
public interface RequestCallback extends RecognitionListener {
    /**
     * The returned value becomes onPartComplete's result, which UploaderWrapper.send does not
     * read.
     */
    default boolean onSuccess(Request request, int httpCode, String body) {
        return true;
    }

    default void onFailure(Request request, int httpCode, int errorCode, Exception e) {
    }

    /**
     * Returning false means that once UploaderWrapper's own retries are spent, the packet is given
     * up and reaches onFailure through onGroupError.
     */
    default boolean shouldRetry(Request request, int httpCode, int errorCode, int attempt, Exception e) {
        return false;
    }

    default boolean onResponse(SpeechRequest request, int httpCode, String body) {
        return onSuccess((Request) request, httpCode, body);
    }

    default void onRequestError(SpeechRequest request, int httpCode, int errorCode, Exception e) {
        onFailure((Request) request, httpCode, errorCode, e);
    }

    /**
     * The cast to Request makes the compiler pick the Request overload; without it this method
     * would call itself forever.
     */
    default boolean shouldRetry(SpeechRequest request, int httpCode, int errorCode, int attempt, Exception e) {
        return shouldRetry((Request) request, httpCode, errorCode, attempt, e);
    }

    @Override
    default boolean onPartComplete(VoiceRequest request, int httpCode, String body) {
        return onResponse((SpeechRequest) request, httpCode, body);
    }

    @Override
    default void onGroupError(VoiceRequest request, int httpCode, int errorCode, Exception e) {
        onRequestError((SpeechRequest) request, httpCode, errorCode, e);
    }

    @Override
    default boolean onPartError(VoiceRequest request, int httpCode, int errorCode, int attempt, Exception e) {
        return shouldRetry((SpeechRequest) request, httpCode, errorCode, attempt, e);
    }
}
