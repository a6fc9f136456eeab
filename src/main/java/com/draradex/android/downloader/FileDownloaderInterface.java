/*
 * Callbacks from FileDownloader: start, percent progress, failure with URL, and finish with the
 * saved path.
 */
package com.draradex.android.downloader;

public interface FileDownloaderInterface {
    void downloadStart();
    void downloadProgressUpdate(int progress);
    void downloadFail(String url);
    void downloadFinish(String filepath, String url);
}
