/*
 * Reads file or stream contents through an AbstractCoding's decode, returning the decoded stream,
 * its bytes or its UTF-8 text. The path-based methods open the file and delegate to the
 * stream-based ones, which return null for a null stream.
 */
package com.evrovan.framework.util.io;

import com.evrovan.framework.crypto.IoUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;

/**
 * 可以带Coding的从文件中读
 */
public class FileReader {

    public final AbstractCoding mCoding;

    public FileReader(AbstractCoding coding) {
        mCoding = coding;
    }

    public byte[] readBytes(InputStream fis) {
        return ((fis == null) ? null : IoUtils.readBytes(mCoding.decode(fis)));
    }

    public InputStream readAsStream(InputStream fis) {
        return ((fis == null) ? null : mCoding.decode(fis));
    }

    /**
     * Returns null when the file does not exist; otherwise the decoded stream is still open, and
     * the caller must close it.
     */
    public final InputStream readAsStream(String filePath) {
        InputStream fis = null;
        try {
            File file = new File(filePath);
            if (file.exists()) {
                fis = readAsStream(new FileInputStream(file));
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            IoUtils.closeQuietly(fis);
        }

        return fis;
    }

    /**
     * Returns null for a missing file; IoUtils.readBytes drains the decoded stream into memory.
     */
    public final byte[] readBytes(String filePath) {
        byte[] data = null;
        FileInputStream fis = null;
        try {
            File file = new File(filePath);
            if (file.exists()) {
                fis = new FileInputStream(file);
                data = readBytes(fis);
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            IoUtils.closeQuietly(fis);
        }

        return data;
    }

    /**
     * Empty content yields null rather than an empty string, as does a missing file.
     */
    public final String readUTF8String(String filePath) {
        byte[] data = readBytes(filePath);
        if (data != null && data.length != 0) {
            try {
                return new String(data, "utf-8");
            } catch (UnsupportedEncodingException e) {
            }
        }
        return null;
    }

    /**
     * The same null rule holds for a null stream or empty decoded content.
     */
    public final String readUTF8String(InputStream fis) {
        byte[] data = readBytes(fis);
        if (data != null && data.length != 0) {
            try {
                return new String(data, "utf-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        return null;
    }
}
