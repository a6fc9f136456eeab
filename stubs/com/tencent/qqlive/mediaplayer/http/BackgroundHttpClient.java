/*
 * Stand-in for the Tencent player SDK (com.tencent.qqlive.mediaplayer), which is not served: the http client for calls from a worker thread: the request runs on that thread and its outcome comes back there.
 */
package com.tencent.qqlive.mediaplayer.http;

import java.io.IOException;

import okhttp3.OkHttpClient;
import okhttp3.Request;

import org.apache.http.Header;

public class BackgroundHttpClient extends MainHttpClient {
    private static final OkHttpClient CLIENT = new OkHttpClient();

    @Override
    protected void execute(Request request, ResponseHandler handler) {
        try {
            respond(CLIENT.newCall(request).execute(), handler);
        } catch (IOException e) {
            deliver(handler, 0, null, null, e);
        }
    }

    @Override
    protected void deliver(ResponseHandler handler, int status, Header[] headers, byte[] body, Throwable error) {
        send(handler, status, headers, body, error);
    }
}
