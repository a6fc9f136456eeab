/*
 * OkHttp interceptor that lets the request proceed, then returns the response with its body
 * replaced by a DownloadResponseBody built from the original body, the URL and the progress
 * listener. For URLs containing one specific host string, it first adds a User-Agent header to the
 * request.
 */
package com.draradex.android.downloader;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class DownloadInterceptor implements Interceptor {

    private static final String TAG = "DownloadInterceptor";
    private DownloadProgressListener listener;
    private String url;

    /**
     * 构造器
     */
    public DownloadInterceptor(DownloadProgressListener listener, String url) {
        this.listener = listener;
        this.url = url;
    }


    @Override
    public Response intercept(Chain chain) throws IOException {
        Response originalResponse;
        // A null url skips the header branch. addHeader appends rather than replaces, so an
        // existing User-Agent would stay alongside the new one.
        if (url != null && url.contains("tudou.com")) {
            Request newrequest = chain.request().newBuilder()
                    .addHeader("User-Agent", "Retrofit-Idol")
                    .build();
            originalResponse = chain.proceed(newrequest);
            return originalResponse.newBuilder()
                    .body(new DownloadResponseBody(originalResponse.body(), url, listener))
                    .build();
        } else {
            originalResponse = chain.proceed(chain.request());
            return originalResponse.newBuilder()
                    .body(new DownloadResponseBody(originalResponse.body(), url, listener))
                    .build();
        }

    }
}
