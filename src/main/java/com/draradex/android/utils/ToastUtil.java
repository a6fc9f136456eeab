/*
 * Shows short toasts from any thread: on the main thread it shows at once, and elsewhere it posts
 * the same call to a handler bound to the main looper.
 */
package com.draradex.android.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * 类功能说明：Toast提示，可在任意线程调用（显示总在主线程）
 */
public class ToastUtil {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    public static void showShort(Context context, int resId) {
        showShort(context, context.getResources().getString(resId));
    }

    public static void showShort(final Context context, final String msg) {
        // The application context keeps the toast, and any posted runnable, from holding on to an
        // activity.
        final Context appContext = context.getApplicationContext();
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(appContext, msg, Toast.LENGTH_SHORT).show();
        } else {
            MAIN.post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(appContext, msg, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }
}
