package com.evrovan.framework.crypto;

import java.io.InputStream;
import java.security.MessageDigest;

/**
 * MD5 hash utilities.
 */
public final class Md5Utils {
    /**
     * Compute MD5 hash of the given bytes.
     *
     * @param input
     */
    public static String hashBytes(byte[] input) {
        return hashStream(IoUtils.toInputStream(input));
    }

    /**
     * Computes MD5 hash on the given input stream and returns it as a hex string.
     *
     * @param input The input
     * @return MD5 hex digest
     */
    public static String hashStream(InputStream input) {
        // Returns null for a null stream or any read or digest error; the stream is always closed,
        // including on error.
        String ret = null;

        if (input != null) {
            try {
                MessageDigest digest = MessageDigest.getInstance("MD5");
                byte[] buffer = new byte[16384];
                int read;

                // read returns -1 at the end; a 0 return also ends the loop.
                while ((read = input.read(buffer)) > 0) {
                    digest.update(buffer, 0, read);
                }

                byte[] hash = digest.digest();
                ret = toHex(hash);
            } catch (Exception ex) {
            } finally {
                IoUtils.closeQuietly(input);
            }
        }

        return ret;
    }

    /**
     * Convert the given array into a string of hex characters.
     *
     * @param input The input array
     * @return A string representing the array as a list of hex chars.
     */
    private static String toHex(byte[] input) {
        String ret = null;

        if (input != null) {
            StringBuilder sb = new StringBuilder(128);

            for (int i = 0; i < input.length; i++) {
                // Masking with 0xf undoes sign extension: byte 0xAB (-85) gives 'a','b'. A 16-byte
                // MD5 digest becomes 32 lowercase chars.
                int high = (input[i] >> 4) & 0xf;
                int low = (input[i]) & 0xf;
                char highChar = (char) ((high > 9) ? (high - 10) + 'a' : high + '0');
                char lowChar = (char) ((low > 9) ? (low - 10) + 'a' : low + '0');

                sb.append(highChar).append(lowChar);
            }

            ret = sb.toString();
        }

        return ret;
    }
}
