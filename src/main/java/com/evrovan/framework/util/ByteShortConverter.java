/*
 * Converts between byte and short arrays in the platform's native byte order, so a round trip
 * restores the input; null or empty input yields null.
 */
package com.evrovan.framework.util;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class ByteShortConverter {
	public static short[] bytesToShorts(byte[] bytes) {
		short[] shorts = null;
		if (bytes == null || bytes.length == 0) {
			return shorts;
		}
		// An odd length drops the last byte: 5 bytes give 2 shorts.
		shorts = new short[bytes.length / 2];

		ByteBuffer bb = ByteBuffer.wrap(bytes);
		bb.order(ByteOrder.nativeOrder()).asShortBuffer().get(shorts);
		return shorts;
	}

	public static byte[] shortsToBytes(short[] shorts) {
		byte[] bytes = null;
		if (shorts == null || shorts.length == 0) {
			return bytes;
		}
		bytes = new byte[shorts.length * 2];

		ByteBuffer bb = ByteBuffer.wrap(bytes);
		bb.order(ByteOrder.nativeOrder()).asShortBuffer().put(shorts);
		return bytes;
	}
}
