/*
 * Turns the headerless run of fixed-size Speex frames back into samples, one frame at a time. Its
 * frame sizes come from a SpeexEncoder built with the same mode and rate. Calls to decode are
 * synchronized because the JSpeex decoder keeps state from one frame to the next.
 */
package com.evrovan.speech.framework.speex;

import java.io.StreamCorruptedException;

/**
 * Decodes what SpeexEncoder writes, through JSpeex.
 */
public class SpeexDecoder {
    private final org.xiph.speex.SpeexDecoder decoder = new org.xiph.speex.SpeexDecoder();
    private final int frameBytes;
    private final int frameSamples;

    public SpeexDecoder() {
        decoder.init(SpeexEncoder.MODE_WIDEBAND, SpeexEncoder.SAMPLE_RATE, 1, false);
        SpeexEncoder encoder = new SpeexEncoder();
        // The stream carries no headers, so the byte length of a frame comes from the encoder's
        // probe.
        frameBytes = encoder.getEncodedFrameBytes();
        frameSamples = encoder.getFrameSize();
    }

    /**
     * Bytes of one encoded frame.
     */
    public int getFrameSize() {
        return frameBytes;
    }

    /**
     * Decodes the whole frames in data; returns their samples.
     */
    public synchronized short[] decode(byte[] data) throws StreamCorruptedException {
        // Trailing bytes short of a whole frame are ignored. For example, with 40-byte frames, 100
        // bytes decode as 2 frames and the last 20 bytes are dropped.
        int frames = data.length / frameBytes;
        short[] out = new short[frames * frameSamples];
        int pos = 0;
        for (int f = 0; f < frames; f++) {
            decoder.processData(data, f * frameBytes, frameBytes);
            pos += decoder.getProcessedData(out, pos);
        }
        // Trims the array only when the decoder gave fewer samples than the frame count allows;
        // otherwise the full array is returned.
        return pos == out.length ? out : java.util.Arrays.copyOf(out, pos);
    }
}
