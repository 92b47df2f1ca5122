package com.evrovan.speech.framework.buffer;

import java.util.HashMap;
import java.util.Map;

public class Pools {
    /**
     * Keeps one array per length up to maxLength and hands it out again for the same length, so
     * an array is valid until the next request of its length. Longer ones are new each time.
     */
    public static class ObjectPool implements ArrayAllocator {
        private final int maxLength;
        private final Map<Integer, short[]> arrays = new HashMap<>();

        public ObjectPool(int maxLength) {
            this.maxLength = maxLength;
        }

        @Override
        public synchronized Object allocate(int n) {
            if (n > maxLength) {
                return new short[n];
            }
            short[] array = arrays.get(n);
            if (array == null) {
                array = new short[n];
                arrays.put(n, array);
            }
            return array;
        }
    }
}
