package com.evrovan.speech.framework.buffer;

/**
 * Hands out sample arrays.
 */
public interface ArrayAllocator {
    /**
     * @return a short[n]
     */
    Object allocate(int n);
}
