package com.evrovan.speech.framework.upload;

import com.evrovan.speech.framework.recognize.RecognitionListener;
import com.evrovan.speech.framework.recognize.Translator;
import com.evrovan.speech.framework.recognize.VoiceRequest;

/**
 * Sends packets through a Translator. A failed attempt is made again up to retries times; after
 * that the listener's onPartError decides. A packet given up is reported to onGroupError.
 */
public class UploaderWrapper implements Uploader {
    private final Translator translator;
    private final int retries;

    public UploaderWrapper(Translator translator, int retries) {
        this.translator = translator;
        this.retries = retries;
    }

    @Override
    public int getMaxPacketLength() {
        return translator.getMaxPartLength();
    }

    @Override
    public boolean send(VoiceRequest packet, RecognitionListener listener, long deadline) {
        for (int attempt = 1; ; attempt++) {
            Translator.Result result = translator.translate(packet);
            if (result.isSuccess()) {
                listener.onPartComplete(packet, result.httpCode, result.body);
                return true;
            }
            boolean again = System.currentTimeMillis() < deadline && (attempt <= retries
                    || listener.onPartError(packet, result.httpCode, result.code, attempt, result.error));
            if (!again) {
                packet.setFinished();
                listener.onGroupError(packet, result.httpCode, result.code, result.error);
                return false;
            }
        }
    }
}
