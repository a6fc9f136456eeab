/*
 * Sends info-level messages to the Android log, under a fixed tag unless the caller gives one.
 */
package com.draradex.android.utils;

import android.util.Log;

/**
 * 类功能说明：日志输出
 */
public class Logs {
    private static final String TAG = "tvbox";

    public static void i(String msg) {
        i(TAG, msg);
    }

    public static void i(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }
}
