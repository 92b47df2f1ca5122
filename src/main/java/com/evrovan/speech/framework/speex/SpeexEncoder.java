package com.evrovan.speech.framework.speex;

import android.media.AudioFormat;

/**
 * Speex wideband (16 kHz) at a constant bit rate, through JSpeex: the output is the encoded
 * frames one after another, each of SpeexDecoder.getFrameSize() bytes, with no container.
 */
public class SpeexEncoder {
    static final int MODE_WIDEBAND = 1;
    static final int SAMPLE_RATE = 16000;
    static final int QUALITY = 8;

    private final org.xiph.speex.SpeexEncoder encoder = new org.xiph.speex.SpeexEncoder();
    private int frameBytes = -1;

    public SpeexEncoder() {
        encoder.init(MODE_WIDEBAND, QUALITY, SAMPLE_RATE, 1);
    }

    /**
     * Samples per frame.
     */
    public int getFrameSize() {
        return encoder.getFrameSize();
    }

    /**
     * Encodes whole frames; a last partial frame is filled with silence.
     */
    public synchronized byte[] encode(short[] pcm) {
        int frameSize = getFrameSize();
        int frames = (pcm.length + frameSize - 1) / frameSize;
        short[] frame = new short[frameSize];
        byte[] out = new byte[frames * getEncodedFrameBytes()];
        int pos = 0;
        for (int f = 0; f < frames; f++) {
            int n = Math.min(frameSize, pcm.length - f * frameSize);
            System.arraycopy(pcm, f * frameSize, frame, 0, n);
            java.util.Arrays.fill(frame, n, frameSize, (short) 0);
            encoder.processData(frame, 0, frameSize);
            pos += encoder.getProcessedData(out, pos);
        }
        return out;
    }

    /**
     * Encoded bytes per second of audio at this sample rate.
     */
    public int getBytesPerSecond(int sampleRate) {
        return getEncodedFrameBytes() * sampleRate / getFrameSize();
    }

    public int computeMaxLength(int sampleRate) {
        return getBytesPerSecond(sampleRate);
    }

    public int prepare(AudioFormat format) {
        return getBytesPerSecond(format.getSampleRate());
    }

    /**
     * Bytes of one encoded frame, found by encoding a silent frame with a second encoder.
     */
    synchronized int getEncodedFrameBytes() {
        if (frameBytes < 0) {
            org.xiph.speex.SpeexEncoder probe = new org.xiph.speex.SpeexEncoder();
            probe.init(MODE_WIDEBAND, QUALITY, SAMPLE_RATE, 1);
            probe.processData(new short[probe.getFrameSize()], 0, probe.getFrameSize());
            frameBytes = probe.getProcessedData(new byte[1024], 0);
        }
        return frameBytes;
    }
}
