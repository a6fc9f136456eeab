/*
 * Stand-in for the Tencent player SDK (com.tencent.qqlive.mediaplayer), which is not served: the http client for calls from a looper thread, handed on to OkHttp. Requests run in the background and their outcome comes back on the main thread. The app's server setting (RetrofitUtil) applies to them as to the app's own requests.
 */
package com.tencent.qqlive.mediaplayer.http;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.draradex.android.retrofit.RetrofitUtil;

import java.io.IOException;
import java.util.Map;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.apache.http.Header;
import org.apache.http.client.HttpResponseException;
import org.apache.http.message.BasicHeader;

/**
 * Turns get and post calls into OkHttp requests against the address RetrofitUtil.serverUrl gives,
 * and hands the status, headers, body and any error to the ResponseHandler. Here execute enqueues
 * the request, and respond reads the response and closes it. Then deliver posts the outcome to the
 * main looper, where send calls sendSuccess for a 2xx reply and sendFailure otherwise, with status
 * 0 and no body after an I/O failure.
 */
public class MainHttpClient {
    private static final OkHttpClient CLIENT = new OkHttpClient();
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    public void get(String url, RequestParams params, ResponseHandler handler) {
        HttpUrl.Builder builder = HttpUrl.get(RetrofitUtil.serverUrl(url)).newBuilder();
        for (Map.Entry<String, String> param : params.params.entrySet()) {
            builder.addQueryParameter(param.getKey(), param.getValue());
        }
        execute(new Request.Builder().url(builder.build()).build(), handler);
    }

    public void post(String url, RequestParams params, ResponseHandler handler) {
        postWithHeaders(null, url, null, params, null, handler);
    }

    public void postWithHeaders(Context context, String url, Header[] headers, RequestParams params, String contentType, ResponseHandler handler) {
        FormBody.Builder form = new FormBody.Builder();
        for (Map.Entry<String, String> param : params.params.entrySet()) {
            form.add(param.getKey(), param.getValue());
        }
        RequestBody body = form.build();
        if (contentType != null) {
            okio.Buffer buffer = new okio.Buffer();
            try {
                body.writeTo(buffer);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            body = RequestBody.create(MediaType.get(contentType), buffer.readByteArray());
        }
        Request.Builder request = new Request.Builder().url(RetrofitUtil.serverUrl(url)).post(body);
        if (headers != null) {
            for (Header header : headers) {
                request.addHeader(header.getName(), header.getValue());
            }
        }
        execute(request.build(), handler);
    }

    protected void execute(Request request, final ResponseHandler handler) {
        CLIENT.newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                deliver(handler, 0, null, null, e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                respond(response, handler);
            }
        });
    }

    /** Reads the response and hands it to the handler through deliver. */
    protected final void respond(Response response, ResponseHandler handler) throws IOException {
        try {
            Header[] headers = new Header[response.headers().size()];
            for (int i = 0; i < headers.length; i++) {
                headers[i] = new BasicHeader(response.headers().name(i), response.headers().value(i));
            }
            byte[] body = response.body().bytes();
            Throwable error = response.isSuccessful() ? null : new HttpResponseException(response.code(), response.message());
            deliver(handler, response.code(), headers, body, error);
        } finally {
            response.close();
        }
    }

    protected void deliver(final ResponseHandler handler, final int status, final Header[] headers, final byte[] body, final Throwable error) {
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                send(handler, status, headers, body, error);
            }
        });
    }

    static void send(ResponseHandler handler, int status, Header[] headers, byte[] body, Throwable error) {
        if (error == null) {
            handler.sendSuccess(status, headers, body);
        } else {
            handler.sendFailure(status, headers, body, error);
        }
    }
}
