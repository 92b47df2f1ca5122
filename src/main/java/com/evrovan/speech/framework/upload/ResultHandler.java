package com.evrovan.speech.framework.upload;

import com.evrovan.speech.framework.recognize.RecognitionListener;

/**
 * A listener that takes the results of the parts a recorder uploads.
 */
public interface ResultHandler extends RecognitionListener {
}
