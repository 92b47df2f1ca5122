/*
 * Saves and reads audio part files named by their start time with a ".speex" suffix in a given
 * directory, and also passes each written part to an OriginalSpeexStore under the given id. Every
 * file access runs under one per-instance lock, so reads, size checks and writes through the same
 * PartFileStorage never overlap. Errors are printed or ignored, not thrown.
 */
package com.evrovan.framework.translation.storage;

import android.text.TextUtils;
import android.util.Log;

import com.evrovan.framework.cache.store.OriginalSpeexStore;
import com.evrovan.framework.crypto.FileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;

/**
 * 负责临时语音分片文件的保存和读取。
 */

public class PartFileStorage {

  private OriginalSpeexStore store;
  private Object lock = new Object();
  public PartFileStorage(String RootPath) {
    store = new OriginalSpeexStore(RootPath);
  }


  /**
   * 写入Bytes到文件中
   *
   * @param id    文件id
   * @param path  文件路径
   * @param start 分片的起始时间
   * @param data  数据
   * @param len   数据长度
   */
  public void writePart(long id, String path, long start, byte[] data, int len) {
    // An empty path, a negative start or a null or empty array makes the call do nothing.
    if (!TextUtils.isEmpty(path) && start >= 0 && data != null && data.length > 0) {
      FileOutputStream out = null;
      //确保文件写入时该文件仅能被写
      synchronized (lock) {
        try {
          // The name is the start time in decimal, so start 1500 gives "1500.speex" in path.
          // readPart and getPartSize build the same name.
          String filePath = String.format("%s/%d.speex", path, start);
          File file = new File(filePath);
          if (!file.exists()) {
            file.createNewFile();
          }
          // The stream is opened without append, so writing the same start time again replaces the
          // file.
          out = new FileOutputStream(file);
          out.write(data, 0, len);
          out.flush();
        } catch (Exception e) {
          e.printStackTrace();
        } finally {
          try {
            if (out != null) {
              out.close();
              out = null;
            }
          } catch (Exception e) {
            e.printStackTrace();
          }
        }
        // The store write runs after the file write, whether or not that write succeeded, and
        // still under the lock.
        try {
          store.writeBytesLimit(id, data, len);
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
    }
  }

  /**
   * 读当前路径下的voicePart文件到缓存中
   *
   * @param path  文件父路径
   * @param start voicePart起始时间
   * @param data  缓存
   * @param seek  读取的起始偏移
   * @return 此缓存中总共读入的字节数，如果因为已到达文件末尾而没有更多的数据，则返回 -1。
   */
  public int readPart(String path, long start, byte[] data, int seek) {

    // An empty path or a negative start returns -1 without touching the disk.
    if (!TextUtils.isEmpty(path) && start >= 0) {
      int size = -1;
      //确保文件读取时不能被写
      synchronized (lock) {
        String filePath = String.format("%s/%d.speex", path, start);
        Log.d("VoicePartsStorage", "path:" + filePath);
        //从头读取
        if (seek == 0) {
          size = FileUtils.readFileIntoBuffer(filePath, data, seek);
        } else {
          RandomAccessFile in = null;
          // A nonzero seek reads at most data.length bytes in one call. RandomAccessFile.read
          // returns -1 at end of file, and any exception leaves size at -1.
          try {
            //以只读方式打开文件
            in = new RandomAccessFile(filePath, "r");
            //设置读取文件的开始位置
            in.seek(seek);
            //从此文件读取最多 data.length 个字节的数据到data中
            size = in.read(data);
          } catch (Exception e) {

          } finally {
            try {
              if (in != null) {
                in.close();
              }
            } catch (Exception e) {
            }
          }
        }
      }
      return size;
    }
    return -1;
  }

  /**
   * 获取该 VoicePart 的真实大小
   *
   * @param path  文件的父路径
   * @param start voicePart的起始时间
   * @return voicePart的真实大小
   */
  public int getPartSize(String path, long start) {
    if (!TextUtils.isEmpty(path) && start >= 0) {
      long size = -1L;
      synchronized (lock) {
        String filePath = String.format("%s/%d.speex", path, start);
        Log.d("VoicePartsStorage", "path:" + filePath);
        try {
          //获取该文件的真实大小
          size = new File(filePath).length();
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
      // A missing file gives a File.length() of 0, not an exception, so the result is 0. Only an
      // exception leaves -1.
      return (int) size;
    }
    return -1;
  }

}
