/*
 * Makes an UploaderWrapper usable as a SpeechSender, so a SenderQueue sends through the given
 * Translator with retries.
 */
package com.evrovan.speech.framework.sender;

import com.evrovan.speech.framework.recognize.Translator;
import com.evrovan.speech.framework.upload.UploaderWrapper;

public class WrappedSender extends UploaderWrapper implements SpeechSender {
    public WrappedSender(Translator translator, int retries) {
        super(translator, retries);
    }
}
