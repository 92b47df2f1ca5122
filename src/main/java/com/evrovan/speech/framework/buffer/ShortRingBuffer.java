package com.evrovan.speech.framework.buffer;

import java.util.Arrays;

/**
 * A fixed-size FIFO of samples. Not thread-safe: callers lock.
 */
public class ShortRingBuffer {
    private final short[] data;
    private final short fill;
    private int head;
    private int size;

    /**
     * @param fill the value the free space holds
     */
    public ShortRingBuffer(int capacity, short fill) {
        this.data = new short[capacity];
        this.fill = fill;
        Arrays.fill(data, fill);
    }

    public int available() {
        return size;
    }

    /**
     * Appends at most the free space; returns the count written.
     */
    public int write(short[] src, int off, int len) {
        int n = Math.min(len, data.length - size);
        for (int i = 0; i < n; i++) {
            data[(head + size + i) % data.length] = src[off + i];
        }
        size += n;
        return n;
    }

    /**
     * Appends all of it, dropping the oldest samples to make room.
     */
    public void writeOverwriting(short[] src, int off, int len) {
        if (len > data.length) {
            off += len - data.length;
            len = data.length;
        }
        int over = len - (data.length - size);
        if (over > 0) {
            skip(over);
        }
        write(src, off, len);
    }

    /**
     * Copies up to len of the oldest samples without taking them; returns the count copied.
     */
    public int peek(short[] dst, int off, int len) {
        int n = Math.min(len, size);
        for (int i = 0; i < n; i++) {
            dst[off + i] = data[(head + i) % data.length];
        }
        return n;
    }

    /**
     * Takes up to len of the oldest samples; returns the count read.
     */
    public int read(short[] dst, int off, int len) {
        int n = peek(dst, off, len);
        skip(n);
        return n;
    }

    /**
     * Drops up to n of the oldest samples.
     */
    public void skip(int n) {
        n = Math.min(n, size);
        for (int i = 0; i < n; i++) {
            data[(head + i) % data.length] = fill;
        }
        head = (head + n) % data.length;
        size -= n;
    }

    public void clear() {
        skip(size);
        head = 0;
    }
}
