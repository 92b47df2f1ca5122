/*
 * Base64 coding over bytes: encode turns bytes into Base64 text stored as UTF-8 bytes, and decode
 * reads such bytes back as text and decodes them. The string overrides go straight to Base64Codec
 * without the byte round trip.
 */
package com.evrovan.framework.util.io;

import com.evrovan.framework.crypto.Base64Codec;

import java.io.UnsupportedEncodingException;

public class Base64Coding extends AbstractCoding {

    public Base64Coding() {
    }
    
    @Override
    public byte[] encode(byte[] input) {
        // Returns null when Base64Codec.encode yields null; decode likewise returns null for null
        // input.
        byte[] ret = null;
        String strBase64 = Base64Codec.encode(input);
        if (strBase64 != null) {
            try {
                ret = strBase64.getBytes(UTF8_CHARSET);
            } catch (UnsupportedEncodingException e) {
            }
        }
        return ret;
    }
    
    @Override
    public byte[] decode(byte[] input) {
        byte[] ret = null;
        if (input != null) {
            try {
                ret = Base64Codec.decode(new String(input, UTF8_CHARSET));
            } catch (UnsupportedEncodingException e) {
            }
        }
        return ret;
    }
    
    @Override
    public String encodeBytesToUTF8(byte[] input) {
        return Base64Codec.encode(input);
    }
    
    @Override
    public byte[] decodeUTF8ToBytes(String input) {
        return Base64Codec.decode(input);
    }
}
