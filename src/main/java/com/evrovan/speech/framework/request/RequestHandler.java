package com.evrovan.speech.framework.request;

import com.evrovan.speech.framework.upload.Uploader;

/**
 * An upload.Uploader, under the name DictationRecognizer uses.
 */
public interface RequestHandler extends Uploader {
}
