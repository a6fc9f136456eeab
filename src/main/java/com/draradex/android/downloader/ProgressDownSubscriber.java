/*
 * RxJava subscriber for a download that also receives byte progress as a DownloadProgressListener.
 * It updates the given DownloadRecord's lengths and forwards every event to an optional
 * DownloadStateListener. Events that arrive before setDownloadStateListener are only logged, so
 * the listener must be set before subscribing to see all of them. On error, it calls stopDown on
 * HttpDownloadManager's instance before notifying.
 */
package com.draradex.android.downloader;

import com.draradex.android.utils.Logs;

import okhttp3.MediaType;

import rx.Subscriber;

public class ProgressDownSubscriber<T> extends Subscriber<T> implements DownloadProgressListener {

    private static final String TAG = ProgressDownSubscriber.class.getSimpleName();
    private DownloadStateListener downloadStateListener;
    private DownloadRecord downloadRecord;
    private boolean isM3u8;
    public ProgressDownSubscriber(DownloadRecord downloadRecord) {
        this.downloadRecord = downloadRecord;
    }

    /**
     * isM3u8 stays false with the other constructor. When true, progress still reaches the
     * listener, but the record's read length is left unchanged.
     */
    public ProgressDownSubscriber(DownloadRecord downloadRecord, boolean isM3u8) {
        this.downloadRecord = downloadRecord;
        this.isM3u8 = isM3u8;
    }

    @Override
    public void onNext(T t) {
        if (downloadStateListener != null) {
            downloadStateListener.onNext(t);
        } else {
            Logs.i("downloadStateListener == null");
        }
    }

    @Override
    public void update(String url, long bytesRead, long contentLength, boolean done, MediaType mediaType) {
        if (downloadRecord.getCountLength() > contentLength) {  // recorded total is larger than this response's length (resumed download): offset bytesRead by the difference
            // For example, with a recorded total of 1000, a resumed response length of 600 and 100
            // bytes read: 100 + (1000 - 600) = 500 is stored and reported against 1000.
            bytesRead += (downloadRecord.getCountLength() - contentLength);
        } else {
            downloadRecord.setCountLength(contentLength);
        }

        if (!isM3u8) {
            downloadRecord.setReadLength(bytesRead);
        }
        if (downloadStateListener != null) {
            downloadStateListener.updateProgress(url, bytesRead, downloadRecord.getCountLength());
        } else {
            Logs.i("downloadStateListener == null");
        }
    }

    @Override
    public void onCompleted() {
        Logs.i("onCompleted:");
        if (downloadStateListener != null) {
            downloadStateListener.onComplete();
        } else {
            Logs.i("downloadStateListener == null");
        }
    }

    @Override
    public void onError(Throwable e) {
        // stopDown runs before the listener hears of the error, whether or not a listener is set.
        HttpDownloadManager.getInstance().stopDown();
        if (downloadStateListener != null) {
            downloadStateListener.onError(e);
        } else {
            Logs.i("downloadStateListener == null");
        }
        Logs.i("onError:" + e.toString());
    }

    public DownloadStateListener getDownloadStateListener() {
        return downloadStateListener;
    }

    public void setDownloadStateListener(DownloadStateListener downloadStateListener) {
        this.downloadStateListener = downloadStateListener;
    }
}
