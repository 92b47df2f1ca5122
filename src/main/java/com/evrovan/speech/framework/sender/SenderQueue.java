package com.evrovan.speech.framework.sender;

import com.evrovan.speech.framework.upload.BatchSender;

/**
 * A BatchSender, under the name TranslationActivity uses.
 */
public class SenderQueue extends BatchSender {
    public SenderQueue(SpeechSender sender, int timeoutMs) {
        super(sender, timeoutMs);
    }
}
