package com.evrovan.speech.framework.audiosource;

/**
 * A capture of the source of the given recorder, under the name DictationRecognizer uses; its
 * listeners are AudioListeners.
 */
public class AudioCapture extends AudioRecorder {
    public AudioCapture(AudioRecorder recorder) {
        super(recorder.getSource());
    }

    /**
     * DictationRecognizer's stop ends the capture.
     */
    @Override
    public void stop() {
        cancel();
    }
}
