package com.evrovan.speech.framework.recognize;

/**
 * Sends one packet to a recognition server.
 */
public interface Translator {
    Result translate(VoiceRequest request);

    /**
     * Bytes of audio per packet.
     */
    int getMaxPartLength();

    /**
     * Number of packets for this many milliseconds of audio.
     */
    int getLengthForDuration(long ms);

    /**
     * A reply: code -1 when the server answered 200 with body, else the error code.
     */
    class Result {
        public final boolean ok;
        public final int httpCode;
        public final int code;
        public final Exception error;
        public final String body;

        public Result(boolean ok, int httpCode, int code, Exception error, String body) {
            this.ok = ok;
            this.httpCode = httpCode;
            this.code = code;
            this.error = error;
            this.body = body;
        }

        public boolean isSuccess() {
            return ok && code == -1;
        }
    }
}
