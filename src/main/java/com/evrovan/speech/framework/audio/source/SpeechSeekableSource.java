package com.evrovan.speech.framework.audio.source;

import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * A file read and written at given offsets. Calls on one lock object do not interleave.
 */
public class SpeechSeekableSource {
    private final String path;
    private final Object lock;
    private RandomAccessFile file;

    public SpeechSeekableSource(String path, Object lock) {
        this.path = path;
        this.lock = lock;
    }

    /**
     * Opens the file for reading and writing, creating it when missing.
     */
    public SpeechSeekableSource open() throws IOException {
        synchronized (lock) {
            if (file == null) {
                file = new RandomAccessFile(path, "rw");
            }
        }
        return this;
    }

    public long length() throws IOException {
        synchronized (lock) {
            return file.length();
        }
    }

    /**
     * Reads up to len bytes at pos; returns the count read, or -1 at the end of the file.
     */
    public int readAt(byte[] buffer, int off, int len, long pos) throws IOException {
        synchronized (lock) {
            file.seek(pos);
            return file.read(buffer, off, len);
        }
    }

    /**
     * Writes len bytes at pos; returns the count written, or -1 when the write fails.
     */
    public long write(byte[] buffer, int off, int len, long pos) {
        synchronized (lock) {
            try {
                file.seek(pos);
                file.write(buffer, off, len);
                return len;
            } catch (IOException e) {
                e.printStackTrace();
                return -1;
            }
        }
    }

    /**
     * The offset just after the last read or write.
     */
    public long getPosition() throws IOException {
        synchronized (lock) {
            return file.getFilePointer();
        }
    }

    /**
     * Closes the file; open() opens it again.
     */
    public void close() throws IOException {
        synchronized (lock) {
            if (file != null) {
                file.close();
                file = null;
            }
        }
    }

    /**
     * Empties the file.
     */
    public void reset() throws IOException {
        synchronized (lock) {
            file.setLength(0);
        }
    }
}
