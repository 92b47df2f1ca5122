/*
 * Chains two codings: encode runs mFirst then mSecond, and decode undoes them in reverse, mSecond
 * first, for both byte arrays and streams.
 */
package com.evrovan.framework.util.io;

import java.io.InputStream;

/**
 * 组合型变换，变换顺序是先mFirst后mSecond 
 */
public class CompositeCoding extends AbstractCoding {

    private final AbstractCoding mFirst;

    private final AbstractCoding mSecond;

    public CompositeCoding(AbstractCoding first, AbstractCoding second) {
        mFirst = first;
        mSecond = second;
    }
    
    @Override
    public byte[] encode(byte[] input) {
        return mSecond.encode(mFirst.encode(input));
    }
    
    @Override
    public byte[] decode(byte[] input) {
        // The reverse order matters: with AES first and Base64 second, decode must strip the
        // Base64 before AES can decrypt.
        return mFirst.decode(mSecond.decode(input));
    }
    
    @Override
    public InputStream encode(InputStream input) {
        return mSecond.encode(mFirst.encode(input));
    }
    
    @Override
    public InputStream decode(InputStream input) {
        return mFirst.decode(mSecond.decode(input));
    }
}
