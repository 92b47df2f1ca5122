package com.evrovan.speech.framework.audiosource;

/**
 * Receives the buffers of an AudioRecorder, on its thread.
 */
public interface AudioSourceListener {
    void onAudioStart(AudioProducer producer);

    /**
     * @param data   a short[] of samples
     * @param newPos samples captured up to the end of this buffer
     * @param oldPos samples captured before it
     * @param status bit 0 marks the last buffer before a pause or the end
     */
    void onAudioData(AudioProducer producer, Object data, long newPos, long oldPos, int status);

    /**
     * The capture has ended: code 0 after stop or cancel, else the error; pos is the sample count.
     */
    void onAudioError(AudioProducer producer, int code, Exception e, long pos);
}
