package com.evrovan.speech.framework.recognize;

/**
 * Outcome of the packets of a part, called on the thread that sends them.
 */
public interface RecognitionListener {
    /**
     * The server answered the packet; body is its reply.
     */
    boolean onPartComplete(VoiceRequest request, int httpCode, String body);

    /**
     * The packet failed for good; the rest of its part is not sent. The packet is finished.
     */
    void onGroupError(VoiceRequest request, int httpCode, int errorCode, Exception e);

    /**
     * Attempt number attempt of the packet failed and the sender's own retries are spent;
     * true sends it again.
     */
    boolean onPartError(VoiceRequest request, int httpCode, int errorCode, int attempt, Exception e);
}
