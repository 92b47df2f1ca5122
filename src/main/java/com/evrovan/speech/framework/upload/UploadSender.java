package com.evrovan.speech.framework.upload;

/**
 * A BatchSender, under the names TranslationSession uses.
 */
public class UploadSender extends BatchSender {
    public UploadSender(Transport transport, int timeoutMs) {
        super(transport, timeoutMs);
    }

    public void cancel() {
        close();
    }
}
