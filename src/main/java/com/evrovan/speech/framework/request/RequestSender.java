/*
 * Offers BatchSender's part intake as send and its close as release, under the names that callers
 * feeding a RequestHandler use.
 */
package com.evrovan.speech.framework.request;

import com.evrovan.speech.framework.upload.BatchSender;

/**
 * A BatchSender, under the names DictationRecognizer uses.
 */
public class RequestSender extends BatchSender {
    public RequestSender(RequestHandler handler, long timeoutMs) {
        super(handler, timeoutMs);
    }

    /**
     * Follows onVoicePart's rules: a new part begins on first, on a changed start, or after the
     * previous part closed.
     */
    public void send(RequestCallback callback, long start, long end, byte[] data, int len, boolean first, boolean last) {
        onVoicePart(callback, start, end, data, len, first, last);
    }

    /**
     * After release, further chunks are dropped, but a packet already being sent still reaches its
     * callback.
     */
    public void release() {
        close();
    }
}
