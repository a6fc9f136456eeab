/*
 * Retrofit endpoints that fetch any URL as an rx Observable of the raw body; @Streaming skips
 * buffering.
 */
package com.draradex.android.downloader;

import okhttp3.ResponseBody;

import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Streaming;
import retrofit2.http.Url;

import rx.Observable;

public interface HttpService {
    @Streaming
    @GET
    Observable<ResponseBody> download(@Url String url);


    /**
     * Sends the first argument as the RANGE header, for example bytes=400- to fetch from byte 400
     * onward.
     */
    @Streaming
    @GET
    Observable<ResponseBody> download(@Header("RANGE") String start, @Url String url);

    @GET
    Observable<ResponseBody> downloadType(@Url String url);
}
