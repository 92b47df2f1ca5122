package com.evrovan.framework.crypto;

import java.io.InputStream;

/**
 * A pass-through codec for use in contexts where a byte codec is required but
 * no-op implementation is suitable.
 */
public class PassThroughCodec extends ByteCodec {
    /**
     * Each method returns its argument unchanged with no copy, so callers share the same array or
     * stream.
     */
    @Override
    public byte[] encrypt(byte[] data) {
        return data;
    }

    @Override
    public byte[] decrypt(byte[] data) {
        return data;
    }

    @Override
    public InputStream decryptStream(InputStream is) {
        return is;
    }
}
