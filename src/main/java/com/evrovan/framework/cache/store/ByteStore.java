/*
 * Stores per-session byte files whose location each subclass supplies through getPath, and offers
 * read, append and overwrite calls on them. Every public method is synchronized on the store
 * instance, so calls on one instance run one at a time. writeText and writeBytes pass through to
 * writeBytesLimit, which appends, while saveText passes through to saveBytes, which overwrites.
 */
package com.evrovan.framework.cache.store;

import com.evrovan.framework.crypto.FileUtils;

public abstract class ByteStore {

    /**
     * 获取路径
     */
    protected abstract String getPath(long timestamp);

    /**
     * 通过sessionId获取文件的bytes
     */
    public synchronized byte[] readBytes(long timestamp) {
        byte[] ret = FileUtils.readFileBytes(getPath(timestamp));
        // When the read returns null, callers get an empty array instead, so this method never
        // returns null.
        return ret == null ? "".getBytes() : ret;
    }

    public synchronized int writeText(long timestamp, String text) {
        return writeBytes(timestamp, text.getBytes());
    }

    public synchronized int writeBytes(long timestamp, byte[] bytes) {
        return writeBytesLimit(timestamp, bytes, bytes.length);
    }

    public synchronized int writeBytesLimit(long timestamp, byte[] bytes,
            int size) {
        // Returns 0 on success and -1 if any step throws. The file is created first when it does
        // not exist yet, and then the first size bytes are appended.
        try {
            String path = getPath(timestamp);
            if (!FileUtils.isFile(path)) {
                FileUtils.createFile(path);
            }
            FileUtils.appendToFile(path, bytes, size);
        } catch (Exception e) {
            return -1;
        }
        return 0;
    }

    /**
     * 保存正文
     */
    public synchronized boolean saveText(long timestamp, String text) {
        return saveBytes(timestamp, text.getBytes());
    }
    //保存高亮用的是这个
    public synchronized boolean saveBytes(long timestamp, byte[] bytes) {
        // Returns true when the whole content was written and false if any step threw.
        try {
            String path = getPath(timestamp);
            if (!FileUtils.isFile(path)) {
                FileUtils.createFile(path);
            }
            FileUtils.writeFile(path, bytes);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

}
