/*
 * Base for a reversible byte transform: a subclass supplies encode and decode of byte arrays, and
 * the stream and UTF-8 string forms here are built only on those two. Strings become UTF-8 bytes,
 * are transformed, and the result is read back as UTF-8, with null passing through as null at each
 * step.
 */
package com.evrovan.framework.util.io;

import com.evrovan.framework.crypto.IoUtils;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;

/**
 * 双向变换：encode/decode字节，流与UTF-8字符串的形式由它们得出
 */
public abstract class AbstractCoding {

    public static final String UTF8_CHARSET = "utf-8";

    public abstract byte[] encode(byte[] input);

    public abstract byte[] decode(byte[] input);

    /**
     * 读完整个流后变换；流为null或变换失败时返回null
     */
    public InputStream encode(InputStream input) {
        // The stream is read into one byte array before the transform, so its whole content is
        // held in memory.
        return IoUtils.toInputStream(input == null ? null : encode(IoUtils.readBytes(input)));
    }

    public InputStream decode(InputStream input) {
        return IoUtils.toInputStream(input == null ? null : decode(IoUtils.readBytes(input)));
    }

    public String encodeBytesToUTF8(byte[] input) {
        return toUTF8(encode(input));
    }

    /**
     * Takes text, not encoded bytes: the string's UTF-8 bytes are what get decoded.
     */
    public byte[] decodeUTF8ToBytes(String input) {
        return decode(fromUTF8(input));
    }

    public String encodeUTF8ToUTF8(String input) {
        return toUTF8(encode(fromUTF8(input)));
    }

    public String decodeBytesToUTF8(byte[] input) {
        return toUTF8(decode(input));
    }

    private static String toUTF8(byte[] bytes) {
        try {
            // A null array maps to null instead of throwing; UTF-8 support is required of every
            // Java platform, so the catch is not expected to run.
            return bytes == null ? null : new String(bytes, UTF8_CHARSET);
        } catch (UnsupportedEncodingException e) {
            return null;
        }
    }

    private static byte[] fromUTF8(String value) {
        try {
            return value == null ? null : value.getBytes(UTF8_CHARSET);
        } catch (UnsupportedEncodingException e) {
            return null;
        }
    }
}
