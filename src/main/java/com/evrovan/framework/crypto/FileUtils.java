/*
 * Android file helpers that read files into arrays or buffers, write and append, create, move,
 * copy and delete files and directory trees, and hash whole files or their head and tail through
 * Md5Utils.hashBytes. Most methods report failure with false, -1, null or an empty string and
 * print the stack trace, while appendToFile rethrows I/O errors. Streams and channels are closed
 * in finally blocks through IoUtils.closeQuietly.
 */
package com.evrovan.framework.crypto;

import android.text.TextUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;

import com.evrovan.speech.framework.audio.source.SpeechSeekableSource;

public final class FileUtils {

  public static byte[] readStream(final InputStream input) {
    return IoUtils.readBytes(input);
  }

  /**
   * Fills buffer from the start of the file, beginning at offset, and returns how many bytes were
   * read. An empty name or an I/O error gives -1.
   */
  public static int readFileIntoBuffer(final String filename, final byte[] buffer, final int offset) {
    FileInputStream source = null;
    BufferedInputStream in = null;
    int result = -1;
    if (TextUtils.isEmpty(filename)) {
      return result;
    }
    try {
      source = new FileInputStream(new File(filename));
      in = new BufferedInputStream(source);

      int pos = offset;
      int n;
      // Reads at most 1024 bytes per call; once the buffer is full the requested length is 0, read
      // returns 0 and the loop stops, so the rest of a larger file is not read. Example: a
      // 3000-byte file, a 2048-byte buffer and offset 48 read 1024 then 976 bytes, giving 2000.
      while ((n = in.read(buffer, pos, Math.min(1024, buffer.length - pos))) > 0) {
        pos += n;
      }
      result = pos - offset;
    } catch (IOException e) {
      e.printStackTrace();
    } finally {
      IoUtils.closeQuietly(in);
      IoUtils.closeQuietly(source);
    }
    return result;
  }

  public static byte[] readFileBytes(final String filename) {
    // An empty name, or a file that cannot be opened, gives null.
    if (TextUtils.isEmpty(filename)) {
      return null;
    }
    FileInputStream source = null;
    BufferedInputStream in = null;
    byte[] data = null;
    try {
      source = new FileInputStream(new File(filename));
      in = new BufferedInputStream(source);
      data = readStream(in);
    } catch (FileNotFoundException e) {
    } finally {
      IoUtils.closeQuietly(in);
      IoUtils.closeQuietly(source);
    }
    return data;
  }

  /**
   * mkdirs of a dir
   *
   * @param path
   *          of the dir
   * @return true if success, false Otherwise
   */
  public static boolean makeDirs(final String path) {
    boolean result = false;
    final File file = new File(path);
    // Returns true only when this call created the directories; an existing path of any type gives
    // false.
    if (!file.exists() && !file.isDirectory()) {
      result = file.mkdirs();
    }
    return result;
  }

  public static boolean deleteFile(final String path) {
    boolean result = false;
    final File file = new File(path);
    // Only regular files are deleted; a directory or a missing path gives false.
    if (file.exists() && file.isFile()) {
      result = file.delete();
    }
    return result;
  }

  public static void deleteRecursively(File file) {
    if (file == null || !file.exists()) {
      return;
    }
    if (file.isFile()) {
      // Each file is renamed to its absolute path with the current time in milliseconds appended,
      // and then deleted under that new name.
      final File pd = new File(file.getAbsolutePath() + System.currentTimeMillis());
      file.renameTo(pd);
      pd.delete();
    } else {
      final File[] childrenFiles = file.listFiles();
      // Children are removed depth-first before the directory itself, since a directory that still
      // holds entries cannot be deleted.
      if (childrenFiles != null && childrenFiles.length > 0) {
        for (final File childFile : childrenFiles) {
          deleteRecursively(childFile);
        }
      }
      final File pd = new File(file.getAbsolutePath() + System.currentTimeMillis());
      file.renameTo(pd);
      pd.delete();
    }
  }

  public static void deleteDirectory(final String path) {
    final File dir = new File(path);
    // Deletes the tree in place without renaming anything; a path that is not a directory is left
    // untouched.
    if (dir.isDirectory()) {
      final String[] children = dir.list();
      for (final String element : children) {
        final File child = new File(dir, element);
        if (child.isDirectory()) {
          deleteDirectory(child.getPath());
        } else {
          child.delete();
        }
      }
      dir.delete();
    }
  }

  /**
   * file move to new location. If dest exits, the exits one would be removed.
   *
   * @return true means success, not only complete.
   */
  public static boolean moveFile(final String source, final String dest) {
    return moveFileOrDirectory(source, dest, false);
  }

  /**
   * fileOrDir move to new location. If dest exits, the exits one would be removed.
   *
   * @return true means success, not only complete.
   */
  public static boolean moveFileOrDirectory(final String source, final String dest, final boolean isDir) {
    boolean result = false;
    if (source != null && dest != null) {
      final File sourceFile = new File(source);
      final File destFile = new File(dest);

      if (sourceFile.exists()) {
        // The source must be of the requested kind, a directory when isDir and a regular file
        // otherwise, or nothing happens and false is returned.
        final boolean rightEntry = isDir ? sourceFile.isDirectory() : sourceFile.isFile();
        if (rightEntry) {
          if (destFile.exists()) {
            // An existing destination is cleared only when it is of the same kind; otherwise it
            // stays and the rename below decides the outcome.
            final boolean rightType = isDir ? destFile.isDirectory() : destFile.isFile();
            if (rightType) {
              if (isDir) {
                deleteDirectory(dest);
              } else {
                destFile.delete();
              }
            }
          }
          try {
            // Missing parent directories of the destination are created. An exception here, such
            // as a destination with no parent, is printed and the move is still attempted.
            if (!destFile.getParentFile().exists()) {
              destFile.getParentFile().mkdirs();
            }
          } catch (Exception ex) {
            ex.printStackTrace();
          }

          // The move is a plain rename, so the result is exactly what File.renameTo reports.
          result = sourceFile.renameTo(destFile);
        }
      }
    }
    return result;
  }

  private static boolean isPathOfType(final String path, final boolean isDir) {
    // True only for an existing path of the requested kind; a null or missing path gives false.
    if (path != null) {
      final File file = new File(path);
      if (file.exists()) {
        return isDir ? file.isDirectory() : file.isFile();
      }
    }
    return false;
  }

  public static boolean isFile(final String path) {
    return isPathOfType(path, false);
  }

  public static boolean isDirectory(final String path) {
    return isPathOfType(path, true);
  }

  public static boolean writeFile(final String filename, final byte[] data) {
    FileOutputStream out = null;
    boolean result = false;
    try {
      if (data != null && !TextUtils.isEmpty(filename)) {
        final File file = new File(filename);
        // Parent directories are created only when the file does not exist yet; an existing file
        // is overwritten, not appended to.
        if (!file.exists() && file.getParent() != null) {
          final File dir = new File(file.getParent());
          makeDirs(dir.toString());
        }
        out = new FileOutputStream(file);
        out.write(data);
        result = true;
      }
    } catch (FileNotFoundException e) {
      e.printStackTrace();
    } catch (IOException e) {
      e.printStackTrace();
    } finally {
      IoUtils.closeQuietly(out);
    }
    return result;
  }

  /**
   * 追加模式写入文件
   *
   * @param len
   *          - 写入data的长度
   */
  public static boolean appendToFile(final String filename, final byte[] data, final int len) throws IOException {
    FileOutputStream out = null;
    boolean result = false;
    IOException ioe = null;
    Exception fe = null;
    try {
      // Appends the first len bytes of data, but only to a file that already exists. A missing
      // file, an empty name, or null or empty data return false without writing anything.
      if ((data != null) && (data.length != 0) && (!TextUtils.isEmpty(filename))) {
        File f = new File(filename);
        if (f.exists()) {
          out = new FileOutputStream(f, true);
          out.write(data, 0, len);
          result = true;
        }
      }
    } catch (FileNotFoundException e) {
      fe = e;
      e.printStackTrace();
    } catch (IOException e) {
      ioe = e;
      e.printStackTrace();
    } finally {
      IoUtils.closeQuietly(out);
      // The stream is closed before the rethrow, and the new IOException keeps only the message,
      // not the original cause or stack.
      if (fe != null) {
        throw new IOException(fe.getMessage());
      }
      if (ioe != null) {
        throw new IOException(ioe.getMessage());
      }
    }
    return result;
  }

  /**
   * @return true if the file created
   */
  public static boolean createFile(final String path) {
    final File shadow = new File(path);
    // Returns false both when the path already exists and when creation fails.
    if (!shadow.exists()) {
      try {
        return shadow.createNewFile();
      } catch (IOException e) {
        e.printStackTrace();
      }
    }
    return false;
  }

  public static String readHeadAndTail(final String path, final int count) {
    RandomAccessFile file = null;
    try {
      file = new RandomAccessFile(path, "r");
      final int length = (int) file.length();
      // Hashes the first and last count bytes of the file, joined together; if the file is shorter
      // than count, both halves are the whole file. Example: length 10 and count 4 read bytes 0–3
      // and 6–9 into an 8-byte array. Errors give an empty string.
      final int size = Math.min(length, count);
      final byte[] bytes = new byte[2 * size];
      file.read(bytes, 0, size);
      file.seek(length - size);
      file.read(bytes, size, size);
      return Md5Utils.hashBytes(bytes);
    } catch (Exception e) {
      e.printStackTrace();
    } finally {
      IoUtils.closeQuietly(file);
    }
    return "";
  }

  public static String readHeadAndTail(final SpeechSeekableSource source, final int count) {
    try {
      final int length = (int) source.length();
      // Takes the same head-and-tail digest as the path version, but reads through the source's
      // positioned readAt calls instead of a file.
      final int size = Math.min(length, count);
      final byte[] bytes = new byte[2 * size];
      source.readAt(bytes, 0, size, 0);
      source.readAt(bytes, size, size, length - size);
      return Md5Utils.hashBytes(bytes);
    } catch (Exception e) {
      e.printStackTrace();
    }
    return "";
  }

  public static String readWholeFile(final String path) {
    RandomAccessFile file = null;
    try {
      file = new RandomAccessFile(path, "r");
      // Loads the entire file into memory and returns its hash from Md5Utils, not its contents;
      // errors give an empty string.
      final int length = (int) file.length();
      final byte[] bytes = new byte[length];
      file.read(bytes, 0, length);
      return Md5Utils.hashBytes(bytes);
    } catch (Exception e) {
      e.printStackTrace();
    } finally {
      IoUtils.closeQuietly(file);
    }
    return "";
  }

  /**
   * 拷贝文件
   *
   * @return false when the copy failed
   */
  public static boolean copyFile(final String from, final String to) {
    FileChannel in = null;
    FileChannel out = null;
    boolean copied = false;
    try {
      final File toFile = new File(to);
      try {
        // Creates missing parent directories the same way moveFileOrDirectory does. The
        // destination is then truncated and filled by a single transferFrom of the source's full
        // size.
        if (!toFile.getParentFile().exists()) {
          toFile.getParentFile().mkdirs();
        }
      } catch (Exception ex) {
        ex.printStackTrace();
      }
      in = new FileInputStream(from).getChannel();
      out = new FileOutputStream(toFile).getChannel();
      out.transferFrom(in, 0, in.size());
      copied = true;
    } catch (Exception e) {
      e.printStackTrace();
    } finally {
      IoUtils.closeQuietly(in);
      IoUtils.closeQuietly(out);
    }
    return copied;
  }

  public static long fileLength(final String path) {
    final File shadow = new File(path);
    // A missing path reports length 0, so it cannot be told apart from an empty file.
    return shadow.exists() ? shadow.length() : 0;
  }

}
