/*
 * Makes an UploaderWrapper usable as a RequestHandler: each packet is sent through the Translator,
 * and failed attempts are tried again up to retries times.
 */
package com.evrovan.speech.framework.request;

import com.evrovan.speech.framework.recognize.Translator;
import com.evrovan.speech.framework.upload.UploaderWrapper;

public class DefaultRequestHandler extends UploaderWrapper implements RequestHandler {
    public DefaultRequestHandler(Translator translator, int retries) {
        super(translator, retries);
    }
}
