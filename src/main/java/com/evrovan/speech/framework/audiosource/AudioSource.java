package com.evrovan.speech.framework.audiosource;

import android.media.AudioFormat;

/**
 * A microphone: mono PCM16 samples read in buffers of at most getBufferSize() bytes.
 */
public interface AudioSource {
    int getSampleRate();

    /**
     * Size of one read, in bytes.
     */
    int getBufferSize();

    int getBytesPerSample();

    AudioFormat getFormat();

    /**
     * Opens the device and starts capture; throws when the device cannot be used.
     */
    void start() throws Exception;

    /**
     * Reads up to len samples; returns the count read, or a negative error code.
     */
    int read(short[] buffer, int off, int len);

    /**
     * Stops capture; start() opens it again.
     */
    void stop();

    /**
     * 1 while a Bluetooth headset records, 2 while a wired headset does, else 0.
     */
    int getHeadsetType();
}
