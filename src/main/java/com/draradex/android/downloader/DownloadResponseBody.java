/*
 * Wraps an OkHttp ResponseBody so that reading its data reports progress for one url. Content type
 * and length come straight from the wrapped body. source() lays a counting ForwardingSource over
 * the wrapped source and buffers it once. Each read adds its bytes to a running total, then passes
 * the total, the length and whether the end was reached to the listener.
 */
package com.draradex.android.downloader;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.ResponseBody;
import okio.Buffer;
import okio.BufferedSource;
import okio.ForwardingSource;
import okio.Okio;
import okio.Source;

/**
 * A response body that tells the listener how many bytes have been read each time it is read.
 */
public class DownloadResponseBody extends ResponseBody {
    private final ResponseBody responseBody;
    private final String url;
    private final DownloadProgressListener progressListener;
    private BufferedSource bufferedSource;

    public DownloadResponseBody(ResponseBody responseBody, String url, DownloadProgressListener progressListener) {
        this.responseBody = responseBody;
        this.url = url;
        this.progressListener = progressListener;
    }

    @Override
    public MediaType contentType() {
        return responseBody.contentType();
    }

    @Override
    public long contentLength() {
        return responseBody.contentLength();
    }

    @Override
    public BufferedSource source() {
        // Built lazily and then kept, so every caller reads one counted stream and the running
        // total is never reset.
        if (bufferedSource == null) {
            bufferedSource = Okio.buffer(source(responseBody.source()));
        }
        return bufferedSource;
    }

    private Source source(Source source) {
        return new ForwardingSource(source) {
            long totalBytesRead = 0L;

            @Override
            public long read(Buffer sink, long byteCount) throws IOException {
                long bytesRead = super.read(sink, byteCount);
                // A read of -1 marks the end and adds nothing, so the total stays equal to the
                // bytes actually delivered.
                totalBytesRead += bytesRead != -1 ? bytesRead : 0;
                if (progressListener != null) {
                    progressListener.update(url, totalBytesRead, contentLength(), bytesRead == -1, contentType());
                }
                return bytesRead;
            }
        };
    }
}
