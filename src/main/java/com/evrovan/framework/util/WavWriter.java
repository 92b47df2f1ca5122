/*
 * Writes a 44-byte RIFF/WAVE header for 16 kHz mono 16-bit PCM ahead of packetLength bytes of
 * sample data, with every multi-byte field written lowest byte first by writeInt and writeShort.
 */
package com.evrovan.framework.util;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteOrder;

public class WavWriter {

	public static void writeWavHeader(final OutputStream output, int packetLength) throws IOException {
		final ByteOrder order = ByteOrder.nativeOrder();
		writeChars(output, "RIFF".toCharArray());
		// The RIFF size counts everything after its own 8 bytes: 32000 data bytes give 32000 + 44
		// - 8 = 32036.
		writeInt(output, order, packetLength + 44 - 8);
		writeChars(output, "WAVEfmt".toCharArray());
		writeByte(output, (byte) 32);
		writeInt(output, order, 16);
		writeShort(output, order, (short) 1);
		writeShort(output, order, (short) 1);
		writeInt(output, order, 16000);
		// Byte rate is the sample rate times 2 bytes per mono 16-bit sample.
		writeInt(output, order, 16000 * 2);
		writeShort(output, order, (short) (2));
		writeShort(output, order, (short) 16);
		writeChars(output, "data".toCharArray());
		writeInt(output, order, packetLength);
	}

	public static void writeInt(final OutputStream output, final ByteOrder order, final int value)
			throws IOException {
		output.write(value >> 0 & 255);
		output.write(value >> 8 & 255);
		output.write(value >> 16 & 255);
		output.write(value >> 24 & 255);
	}

	public static void writeByte(final OutputStream output, final byte value)
			throws IOException {
		output.write(value);
	}

	public static void writeChars(final OutputStream output, final char[] bytes)
			throws IOException {
		// Each char is written as one byte, so only its low 8 bits reach the stream.
		for (final char aByte : bytes) {
			output.write(aByte);
		}
	}

	public static void writeShort(final OutputStream output,
			final ByteOrder order, final short value) throws IOException {
		output.write(value >> 0 & 255);
		output.write(value >> 8 & 255);
	}

}
