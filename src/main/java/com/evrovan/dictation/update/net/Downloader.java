/*
 * Downloads an update APK into the app's download directory, resuming a partial temp file and
 * reusing a finished APK. Both file names come from Md5Utils.hashBytes of the URL, with .temp for
 * data in progress and .apk for a verified file. download() checks the .apk first, then the .temp,
 * then fetches the missing bytes with an HTTP Range request through downloadRange. Only when the
 * length reaches totalSize and the FileUtils.readWholeFile result equals versionInfo.md5 does it
 * move the temp file to the APK path and call the callback. The caller's thread is blocked.
 * Nothing is reported on an empty URL, an I/O failure, a short download or a mismatch.
 */
package com.evrovan.dictation.update.net;

import android.text.TextUtils;

import com.evrovan.dictation.update.DownloadCallback;
import com.evrovan.dictation.update.entity.UpdateVersionInfo;
import com.evrovan.framework.sys.SystemHolder;
import com.evrovan.framework.crypto.FilePath;
import com.evrovan.framework.crypto.FileUtils;
import com.evrovan.framework.crypto.Md5Utils;
import com.evrovan.speech.framework.audio.source.SpeechSeekableSource;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

public class Downloader {
    /**
     * A read buffer of 102,400 bytes (100 KiB).
     */
    private final int chunkSize;

    public Downloader() {
        chunkSize = 100 * 1024;
    }

    /**
     * The same URL always maps to the same pair of paths, which is what lets a later call find and
     * resume earlier data. The directory is created on demand.
     */
    private String getLocalPath(String url, boolean isTemporary) {
        String dir = SystemHolder.getInstance().getDownloadDir();
        FileUtils.makeDirs(dir);
        String hashUrl = Md5Utils.hashBytes(url.getBytes());
        return FilePath.joinPath(dir, hashUrl + (isTemporary ? ".temp" : ".apk"));
    }

    private long getFileLength(String path) {
        return FileUtils.fileLength(path);
    }

    public void download(UpdateVersionInfo versionInfo, DownloadCallback callback) {
        if (TextUtils.isEmpty(versionInfo.downloadUrl)) {
            return;
        }
        // check if local apk is available
        String localApk = getLocalPath(versionInfo.downloadUrl, false);
        // A cached APK whose value does not match is deleted, and work continues from the temp
        // file.
        if (FileUtils.isFile(localApk)) {
            String localChecksum = FileUtils.readWholeFile(localApk);
            if (TextUtils.equals(versionInfo.md5, localChecksum)) {
                if (callback != null) {
                    callback.onDownloaded(localApk);
                }
                return;
            }
            FileUtils.deleteFile(localApk);
        }

        // check if temporary file is avaible
        String downloadUrl = versionInfo.downloadUrl;
        long totalSize = versionInfo.totalSize;
        String destPath = getLocalPath(downloadUrl, true);
        long localLength = getFileLength(destPath);
        // A temp file at least totalSize long is treated as finished. If its value does not match,
        // it is discarded and the download restarts from zero.
        if (localLength >= totalSize) {
            String localChecksum = FileUtils.readWholeFile(destPath);
            if (TextUtils.equals(versionInfo.md5, localChecksum)) {
                FileUtils.moveFile(destPath, localApk);
                if (callback != null) {
                    callback.onDownloaded(localApk);
                }
                return;
            }
            FileUtils.deleteFile(destPath);
            // Resetting the offset makes downloadRange request the whole file again.
            localLength = 0;
        }

        // download apk to temporary file
        long position;
        try {
            // downloadRange writes at absolute offsets, so bytes already in the temp file before
            // localLength are kept.
            SpeechSeekableSource dest = new SpeechSeekableSource(destPath, new Object()).open();

            // download in chunk range
            downloadRange(downloadUrl, localLength, dest, totalSize);
            // If downloadRange stopped early, position stays below totalSize and the temp file is
            // left for a later call to resume.
            position = dest.getPosition();
            // closed before the checksum below reads the file
            dest.close();
        } catch (IOException e) {
            e.printStackTrace();
            // An IOException from opening or closing abandons this attempt and leaves the temp
            // file in place.
            return;
        }

        // check downloaded file if it is available
        if (position >= totalSize) {
            String localChecksum = FileUtils.readWholeFile(destPath);
            if (TextUtils.equals(versionInfo.md5, localChecksum)) {
                FileUtils.moveFile(destPath, localApk);
                if (callback != null) {
                    callback.onDownloaded(localApk);
                }
            } else {
                // Deleting a mismatched temp file makes the next attempt start from zero instead
                // of resuming bad data.
                FileUtils.deleteFile(destPath);
            }
        }
    }

    /**
     * Errors are only logged, not thrown, so download() judges success solely by the file position
     * afterwards.
     */
    private void downloadRange(String downloadUrl, long position, SpeechSeekableSource dest, long totalSize) {
        HttpURLConnection conn = null;
        BufferedInputStream r = null;
        try {
            URL httpUrl = new URL(downloadUrl);
            conn = (HttpURLConnection) httpUrl.openConnection();
            conn.setRequestMethod("GET");
            conn.setConnectTimeout(30 * 1000);
            conn.setReadTimeout(30 * 1000);
            // For example, with 204,800 bytes already on disk, the request sends Range
            // bytes=204800-, which asks for everything from that offset to the end.
            conn.setRequestProperty("Range", "bytes=" + position + "-");
            r = new BufferedInputStream(conn.getInputStream());
            byte[] buffer = new byte[chunkSize];
            int readCount;
            // A negative offset is clamped to 0 before any write.
            if (position <= 0) {
                position = 0;
            }
            do {
                readCount = r.read(buffer, 0, buffer.length);
                // read returns -1 at end of stream, and a count of 0 also ends the loop.
                if (readCount <= 0) {
                    break;
                }
                long bytesWritten = dest.write(buffer, 0, readCount, (int) position);
                // A negative result from dest.write stops the download.
                if (bytesWritten < 0) {
                    break;
                }
                position += readCount;
            } while (position <= totalSize);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Both the stream and the connection are released whichever way the loop ended.
            try {
                if (r != null) {
                    r.close();
                }
                if (conn != null) {
                    conn.disconnect();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

}
