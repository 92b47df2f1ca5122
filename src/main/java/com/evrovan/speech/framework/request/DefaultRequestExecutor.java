/*
 * Makes an UploaderWrapper usable as a RequestExecutor: packets go through the Translator, with
 * failed attempts retried.
 */
package com.evrovan.speech.framework.request;

import com.evrovan.speech.framework.recognize.Translator;

public class DefaultRequestExecutor extends DefaultRequestHandler implements RequestExecutor {
    public DefaultRequestExecutor(Translator translator, int retries) {
        super(translator, retries);
    }
}
