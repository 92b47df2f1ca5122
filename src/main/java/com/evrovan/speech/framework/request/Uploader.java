/*
 * Lets an implementer write upload, getMaxLength and getPacketCount while the Translator methods
 * forward to them, so it plugs into UploaderWrapper unchanged. Because Response is a
 * Translator.Result, upload's answer is returned as it is.
 */
package com.evrovan.speech.framework.request;

import com.evrovan.speech.framework.recognize.Translator;
import com.evrovan.speech.framework.recognize.VoiceRequest;

/**
 * A Translator under the request names: upload, getMaxLength and getPacketCount.
 */
public interface Uploader extends Translator {
    Response upload(SpeechRequest request);

    int getMaxLength();

    int getPacketCount(long ms);

    @Override
    default Translator.Result translate(VoiceRequest request) {
        // VoiceRequest implements SpeechRequest, so the packet goes straight to upload with no
        // conversion.
        return upload(request);
    }

    @Override
    default int getMaxPartLength() {
        return getMaxLength();
    }

    @Override
    default int getLengthForDuration(long ms) {
        return getPacketCount(ms);
    }

    class Response extends Translator.Result {
        public Response(boolean ok, int httpCode, int code, Exception error, String body) {
            super(ok, httpCode, code, error, body);
        }
    }
}
