package com.evrovan.framework.crypto;

import java.io.UnsupportedEncodingException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * HMAC-SHA1 signing helpers.
 */
public class HmacSigner {
    /**
     * Indexed by keyIndex in sign; an index outside this array gives a null signature.
     */
    private static final String[] keys = {
        "HMAC_SECRET_KEY"
    };

    /**
     * Returns null on any failure, including a null key; the key is used as its UTF-8 bytes.
     */
    public static byte[] hmacSha1(String key, byte[] encryptData){
        byte[] result = null;
        try {
            byte[] secretKey = key.getBytes("UTF-8");
            SecretKeySpec key1 = new SecretKeySpec(secretKey, "HmacSHA1");
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(key1);
            result = mac.doFinal(encryptData);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }
    /**
     * Compute the HMAC for a byte array.
     *
     * @param keyIndex Index of the key to use.
     * @param input    The input array to sign.
     * @return The hmac computed value.
     */
    public static byte[] sign(int keyIndex, byte[] input) {
        byte[] signature = null;

        if (keyIndex >= 0 && keyIndex < keys.length) {
            String key = keys[keyIndex];
            signature = hmacSha1(key, input);
        }

        return signature;
    }

    /**
     * Compute the HMAC for a byte array and return it as a hex string.
     *
     * @param keyIndex Index of the key to use.
     * @param input    The input array to sign.
     * @return The hmac computed value.
     */
    public static String signHex(int keyIndex, byte[] input) {
        byte[] raw = sign(keyIndex, input);
        // A null signature gives a null string; a 20-byte SHA-1 MAC gives 40 hex chars.
        return toHex(raw);
    }

    /**
     * Compute the HMAC for a string and return the signature as a base64
     * encoded string.
     *
     * @param data
     * @return The signed result using the default key.
     */
    public static String signString(String data) {
        String ret = null;

        try {
            // Only the encoding exception is caught; null data throws NullPointerException out of
            // this method.
            byte[] sig = signDefault(data.getBytes("utf-8"));
            ret = Base64Codec.encode(sig);
        } catch (UnsupportedEncodingException ex) {
            ex.printStackTrace();
        }

        return ret;
    }

    /**
     * Sign the given byte array with the default key
     *
     * @param input
     * @return The signature
     */
    public static byte[] signDefault(byte[] input) {

        // Stored in encoded form; signWithTransformedKey converts it before it is used as the HMAC
        // key.
        String key = "PT13WGgxMmJoaEdMc3dDTDE5Mlp2TjNY";

        return signWithTransformedKey(key, input);
    }

    /**
     * Sign with a key that is stored encoded and is decoded by a codec before use.
     *
     * @param key   The key to transform.
     * @param input The data to be signed
     * @return The signature
     */
    private static byte[] signWithTransformedKey(String key, byte[] input) {
        // Only encrypt performs the transform; decrypt always returns an empty array.
        ByteCodec tx = new ByteCodec() {
            @Override
            public byte[] decrypt(byte[] input) {
                return new byte[]{};
            }

            @Override
            public byte[] encrypt(byte[] input) {
                byte[] ret = null;

                try {
                    String s1 = new String(input, "utf-8");
                    // Transform: Base64-decode, reverse the bytes, then Base64-decode the result
                    // again.
                    byte[] x = Base64Codec.decode(s1);
                    int len = x.length;

                    // Swaps from both ends toward the middle; an odd-length middle byte stays put,
                    // so [1,2,3] becomes [3,2,1].
                    for (int i = 0; i < len / 2; i++) {
                        byte t = x[i];
                        byte n = x[len - i - 1];
                        x[len - i - 1] = t;
                        x[i] = n;
                    }

                    String s2 = new String(x, "utf-8");
                    ret = Base64Codec.decode(s2);
                } catch (UnsupportedEncodingException ex) {
                }

                // null if an encoding error occurred.
                return ret;
            }
        };

        return hmacSha1(tx.decryptString(key), input);
    }

    /**
     * Convert the given array into a string of hex characters.
     *
     * @param input The input array
     * @return A string representing the array as a list of hex chars.
     */
    public static String toHex(byte[] input) {
        String ret = null;

        if (input != null) {
            StringBuilder sb = new StringBuilder(128);

            for (int i = 0; i < input.length; i++) {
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
