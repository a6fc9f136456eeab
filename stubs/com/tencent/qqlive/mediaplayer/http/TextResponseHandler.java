/*
 * Stand-in for the Tencent player SDK (com.tencent.qqlive.mediaplayer), which is not served: a ResponseHandler that decodes the body as text in the given charset.
 */
package com.tencent.qqlive.mediaplayer.http;

import java.nio.charset.Charset;

import org.apache.http.Header;

public abstract class TextResponseHandler extends ResponseHandler {
    private final Charset charset;

    public TextResponseHandler(String charset) {
        this.charset = Charset.forName(charset);
    }

    public abstract void onSuccess(int statusCode, Header[] headers, String responseString);

    public abstract void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable);

    @Override
    protected void sendSuccess(int statusCode, Header[] headers, byte[] body) {
        onSuccess(statusCode, headers, body == null ? null : new String(body, charset));
    }

    @Override
    protected void sendFailure(int statusCode, Header[] headers, byte[] body, Throwable error) {
        onFailure(statusCode, headers, body == null ? null : new String(body, charset), error);
    }
}
