/*
 * Receives a download's emitted items, completion, error and byte progress.
 */
package com.draradex.android.downloader;

public interface DownloadStateListener<T> {

    void onNext(T t);

    void onComplete();

    void onError(Throwable e);

    void updateProgress(String url, long bytesRead, long contentLength);
}
