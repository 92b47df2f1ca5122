/*
 * Holds the format fields of a PCM WAV file and writes them as the 44-byte RIFF header,
 * little-endian, into a stream. writeTo emits the RIFF chunk header, a 16-byte fmt chunk and the
 * data chunk header, deriving byte rate and block align from channels, sample rate and sample
 * width. No sample data is written.
 */
package com.evrovan.dictation.audio;

import java.io.IOException;
import java.io.OutputStream;

public class WaveHeader {
    private short format;
    private int sampleRate;
    private short numChannels;
    private short bitsPerSample;
    private int dataSize;

    /**
     * Leaves every field zero, so writeTo would then give zero rates and sizes.
     */
    public WaveHeader() {
    }

    public WaveHeader(short format, short numChannels, int sampleRate, short bitsPerSample, int dataSize) {
        this.format = format;
        this.sampleRate = sampleRate;
        this.numChannels = numChannels;
        this.bitsPerSample = bitsPerSample;
        this.dataSize = dataSize;
    }

    /**
     * Number of bytes required to store the wav header.
     */
    public static final int HEADER_LENGTH = 44;

    /**
     * Writes the wav header to the output stream.
     */

    public int writeTo(OutputStream out) throws IOException {
        writeFourCC(out, "RIFF");
        // RIFF size counts all bytes after this field: the 36 remaining header bytes plus the
        // data, e.g. 32000 data bytes give 32036.
        writeInt(out, 36 + dataSize);
        writeFourCC(out, "WAVE");
        writeFourCC(out, "fmt ");
        writeInt(out, 16);
        writeShort(out, format);
        writeShort(out, numChannels);
        writeInt(out, sampleRate);
        // Byte rate: mono at 16000 Hz and 16 bits gives 1*16000*16/8 = 32000 bytes per second.
        writeInt(out, numChannels * sampleRate * bitsPerSample / 8);
        // Block align, bytes per sample frame: 1*16/8 = 2 for mono 16-bit.
        writeShort(out, (short) (numChannels * bitsPerSample / 8));
        writeShort(out, bitsPerSample);
        writeFourCC(out, "data");
        writeInt(out, dataSize);
        // Always the fixed count written above: 12 RIFF bytes, 24 fmt bytes and 8 data-header
        // bytes make 44.
        return HEADER_LENGTH;
    }

    private static void writeFourCC(OutputStream out, String fourCC) throws IOException {
        // Each char goes out as one byte, in order.
        for (int i = 0; i < fourCC.length(); ++i)
            out.write(fourCC.charAt(i));
    }

    private static void writeInt(OutputStream out, int value) throws IOException {
        // OutputStream.write keeps only the low 8 bits of each shifted value, so 0x12345678 is
        // written as 78 56 34 12.
        out.write(value >> 0);
        out.write(value >> 8);
        out.write(value >> 16);
        out.write(value >> 24);
    }

    private static void writeShort(OutputStream out, short value) throws IOException {
        out.write(value >> 0);
        out.write(value >> 8);
    }

    @Override
    public String toString() {
        return String.format(
                "WaveHeader format=%d numChannels=%d sampleRate=%d bitsPerSample=%d numBytes=%d",
                format,
                numChannels,
                sampleRate,
                bitsPerSample,
                dataSize);
    }
}
