package com.draradex.android.downloader;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;

import okhttp3.OkHttpClient;
import okhttp3.ResponseBody;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.exceptions.Exceptions;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * Downloads one DownloadRecord at a time into its save path, from its read length on (a Range
 * request), through an OkHttp client whose DownloadInterceptor reports the bytes read to the
 * subscriber. The subscriber's callbacks arrive on the main thread.
 */
public class HttpDownloadManager {
    private static volatile HttpDownloadManager instance;
    private ProgressDownSubscriber subscriber;

    public static HttpDownloadManager getInstance() {
        if (instance == null) {
            synchronized (HttpDownloadManager.class) {
                if (instance == null) {
                    instance = new HttpDownloadManager();
                }
            }
        }
        return instance;
    }

    public void setSubscriber(ProgressDownSubscriber subscriber) {
        this.subscriber = subscriber;
    }

    @SuppressWarnings("unchecked")
    public void startDown(final DownloadRecord record) {
        final ProgressDownSubscriber current = subscriber;
        OkHttpClient client = new OkHttpClient.Builder()
                .addInterceptor(new DownloadInterceptor(current, record.getUrl()))
                .build();
        HttpService service = new Retrofit.Builder()
                .baseUrl("https://api.service.example/")
                .client(client)
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .build()
                .create(HttpService.class);
        service.download("bytes=" + record.getReadLength() + "-", record.getUrl())
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .map(new Func1<ResponseBody, DownloadRecord>() {
                    @Override
                    public DownloadRecord call(ResponseBody body) {
                        try {
                            writeFile(body, record, current);
                        } catch (IOException e) {
                            throw Exceptions.propagate(e);
                        }
                        return record;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((Subscriber<DownloadRecord>) current);
    }

    /** Stops the running download, if any. */
    public void stopDown() {
        ProgressDownSubscriber current = subscriber;
        if (current != null && !current.isUnsubscribed()) {
            current.unsubscribe();
        }
    }

    /**
     * Writes the body at the record's read length; a body as long as the whole file (the server
     * ignored the range) is written from the start.
     */
    private static void writeFile(ResponseBody body, DownloadRecord record, Subscriber<?> subscriber) throws IOException {
        File file = new File(record.getSavePath());
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        long offset = record.getReadLength();
        if (offset > 0 && body.contentLength() >= 0 && body.contentLength() >= record.getCountLength()) {
            offset = 0;
        }
        try (RandomAccessFile out = new RandomAccessFile(file, "rw"); InputStream in = body.byteStream()) {
            out.setLength(offset);
            out.seek(offset);
            byte[] buffer = new byte[8192];
            int n;
            // What is read is written, so the read length the subscriber saves matches the file.
            while (!subscriber.isUnsubscribed() && (n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
        }
    }
}
