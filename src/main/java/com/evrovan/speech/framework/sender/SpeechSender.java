package com.evrovan.speech.framework.sender;

import com.evrovan.speech.framework.speex.SpeexEncoder;
import com.evrovan.speech.framework.upload.Uploader;

/**
 * An upload.Uploader, under the name TranslationActivity uses.
 */
public interface SpeechSender extends Uploader {
    /**
     * Encoded bytes per second of audio at this sample rate.
     */
    static int bytesPerSecond(int sampleRate) {
        return new SpeexEncoder().getBytesPerSecond(sampleRate);
    }
}
