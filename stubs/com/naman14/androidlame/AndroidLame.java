/* Stand-in (stubs/): the native LAME MP3 encoder (com.naman14.androidlame), handing on to jump3r, a pure-Java
   LAME (de.sciss:jump3r). The input is 16-bit PCM; mono output encodes the left channel; the output
   has the input's sample rate (the app asks for the same). */
package com.naman14.androidlame;

import de.sciss.jump3r.lowlevel.LameEncoder;

import javax.sound.sampled.AudioFormat;

public class AndroidLame {
    private final LameEncoder encoder;
    private final int channels;

    AndroidLame(LameBuilder builder) {
        channels = builder.outChannels;
        AudioFormat pcm = new AudioFormat(builder.inSampleRate, 16, channels, true, false);
        encoder = new LameEncoder(pcm, builder.outBitrate,
                channels == 1 ? LameEncoder.CHANNEL_MODE_MONO : LameEncoder.CHANNEL_MODE_JOINT_STEREO,
                LameEncoder.QUALITY_MIDDLE, false);
    }

    /**
     * Encodes samples of each channel into mp3buf; returns the MP3 bytes written.
     */
    public int encode(short[] left, short[] right, int samples, byte[] mp3buf) {
        byte[] pcm = new byte[samples * channels * 2];
        for (int i = 0, p = 0; i < samples; i++) {
            for (int c = 0; c < channels; c++) {
                short s = c == 0 ? left[i] : right[i];
                pcm[p++] = (byte) s;
                pcm[p++] = (byte) (s >> 8);
            }
        }
        return encoder.encodeBuffer(pcm, 0, pcm.length, mp3buf);
    }

    /**
     * Writes the frames the encoder still holds into mp3buf (at least 7200 bytes); returns the MP3 bytes written.
     */
    public int flush(byte[] mp3buf) {
        return encoder.encodeFinish(mp3buf);
    }

    public void close() {
        encoder.close();
    }
}
