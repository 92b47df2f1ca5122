package com.evrovan.speech.framework.buffer;

public class Allocators {
    /**
     * A new array on each call.
     */
    public static class SimpleAllocator implements ArrayAllocator {
        @Override
        public Object allocate(int n) {
            return new short[n];
        }
    }
}
