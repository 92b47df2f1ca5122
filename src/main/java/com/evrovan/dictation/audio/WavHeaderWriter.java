package com.evrovan.dictation.audio;

import java.io.ByteArrayOutputStream;

/**
 * Builds WAV header bytes for 16 kHz mono 16-bit PCM data
 */
public class WavHeaderWriter {

    /**
     * @param pcmLength     length of pcm bytes
     * @return return wav head bytes
     */
    public static byte[] createWavHeader(int pcmLength) {
        try {
            // Format 1 is PCM: mono, 16000 Hz, 16 bits, giving a byte rate of 32000. The result is
            // 44 bytes, or null if anything throws.
            WaveHeader header = new WaveHeader((short) 1, (short) 1, 16000, (short) 16, pcmLength);

            ByteArrayOutputStream out = new ByteArrayOutputStream();

            header.writeTo(out);
            return out.toByteArray();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

}
