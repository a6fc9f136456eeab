/*
 * Stand-in for the Tencent player SDK (com.tencent.qqlive.mediaplayer), which is not served: what receives the outcome of a request.
 */
package com.tencent.qqlive.mediaplayer.http;

import org.apache.http.Header;

public abstract class ResponseHandler {
    /** A response with a 2xx status. */
    protected abstract void sendSuccess(int statusCode, Header[] headers, byte[] body);

    /** Any other status (statusCode 0 when no response came). */
    protected abstract void sendFailure(int statusCode, Header[] headers, byte[] body, Throwable error);
}
