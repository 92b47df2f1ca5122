/*
 * Makes an UploaderWrapper usable as a Transport, so an UploadSender sends through the Translator
 * with retries.
 */
package com.evrovan.speech.framework.upload;

import com.evrovan.speech.framework.recognize.Translator;

public class TransportWrapper extends UploaderWrapper implements Transport {
    public TransportWrapper(Translator translator, int retries) {
        super(translator, retries);
    }
}
