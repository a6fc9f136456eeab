/*
 * Maps a network or parsing throwable to a negative error code. The checks run in a fixed order
 * and the first instanceof match wins. ConnectException is a SocketException,
 * HttpResponseException is a ClientProtocolException, and most classes checked are IOExceptions,
 * so each narrower check must come before the broader one. A null or unmatched throwable gives
 * -11100.
 */
package com.tencent.qqlive.mediaplayer.f;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.ConnectException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import javax.net.ssl.SSLException;

import org.apache.http.NoHttpResponseException;
import org.apache.http.client.CircularRedirectException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpResponseException;
import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONException;

/**
 * 网络工具类
 *
 */
public class NetErrorCodes {

    /**
     * 将异常信息转换成错误码
     */
    public static int toErrorCode(Throwable throwable) {
        int errCode = -10001;
        if (throwable != null) {
            if (throwable instanceof ConnectTimeoutException) {
                return -10003;
            }
            if (throwable instanceof SocketTimeoutException) {
                return -10004;
            }
            if (throwable instanceof UnknownHostException) {
                // An unknown host shares -10001 with an unreachable network and with IO errors
                // whose text mentions UnknownHostException.
                return errCode;
            }
            if (throwable instanceof FileNotFoundException) {
                return -10009;
            }
            if (throwable instanceof ConnectException) {
                // A connect failure whose text says "Network is unreachable" stays -10001; any
                // other connect failure gives -10002.
                if (!throwable.toString().contains("Network is unreachable")) {
                    errCode = -10002;
                }
                return errCode;
            }
            if (throwable instanceof HttpResponseException) {
                errCode = -11100;
                try {
                    // Example: status 404 gives -10000 - 404 = -10404. A status of 0 or below
                    // gives status - 11000, so 0 becomes -11000. If getStatusCode throws, errCode
                    // still holds -11100.
                    errCode = ((HttpResponseException) throwable).getStatusCode();
                    // 正的HTTP状态码映射到 -10000 以下
                    if (errCode > 0) {
                        return -10000 - errCode;
                    }
                    return errCode - 11000;
                } catch (Throwable t) {
                    return errCode;
                }
            }
            if (throwable instanceof CircularRedirectException) {
                return -10013;
            }
            if (throwable instanceof ClientProtocolException) {
                return -10012;
            }
            if (throwable instanceof JSONException) {
                return -11102;
            }
            if (throwable instanceof SSLException) {
                return -10017;
            }
            if (throwable instanceof SocketException) {
                return -10018;
            }
            if (throwable instanceof NoHttpResponseException) {
                return -10014;
            }
            if (throwable instanceof IOException) {
                // Reached only by IOExceptions not matched above; the text check sends wrapped
                // unknown-host failures to -10001, and the rest to -10005.
                if (!throwable.toString().contains("UnknownHostException")) {
                    errCode = -10005;
                }
                return errCode;
            }
        }
        return -11100;
    }

}
