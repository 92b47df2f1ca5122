/*
 * Callback that Downloader invokes with the local APK path once the file is verified.
 */
package com.evrovan.dictation.update;

public interface DownloadCallback {
    void onDownloaded(String path);
}
