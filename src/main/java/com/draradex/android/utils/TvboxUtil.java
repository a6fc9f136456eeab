/*
 * Static helpers over platform services: registering receivers by API level, reading the active
 * network, reading a manifest meta-data value, and throttling repeated calls per call site. Only
 * the throttle keeps state, a map shared by all callers and guarded by the class lock through its
 * synchronized method.
 */
package com.draradex.android.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

import java.util.HashMap;
import java.util.Map;

/**
 * 类功能说明：网络、渠道与快速点击判断
 */
public class TvboxUtil {
    /** Last pass of each caller of isFastDoubleClick, so callers with different intervals do not reset each other. */
    private static final Map<String, Long> lastClickTimes = new HashMap<>();

    /**
     * Registers receiver for broadcasts of this app. The flags overload with RECEIVER_NOT_EXPORTED
     * exists from API 33. With it, only broadcasts from this app reach the receiver. Older versions
     * use the plain overload.
     */
    public static void registerAppReceiver(Context context, BroadcastReceiver receiver, IntentFilter filter) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(receiver, filter);
        }
    }

    /** 是否有可用网络 */
    public static boolean checkNet(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing connectivity service and no active network both count as offline.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /** 当前是否为wifi网络 */
    public static boolean isWifiActive(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    /** 渠道号：manifest中的UMENG_CHANNEL，没有时为空串 */
    public static String getChanelId(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // No meta-data bundle, no such key, or a failed package lookup all yield the empty
            // string below.
            if (info.metaData != null && info.metaData.get("UMENG_CHANNEL") != null) {
                return String.valueOf(info.metaData.get("UMENG_CHANNEL"));
            }
        } catch (PackageManager.NameNotFoundException e) {
            Logs.i("getChanelId:" + e.toString());
        }
        return "";
    }

    /**
     * 检查是否为快速点击：同一调用处在intervalTime毫秒内再次调用时返回true
     */
    public static synchronized boolean isFastDoubleClick(int intervalTime) {
        StackTraceElement caller = new Throwable().getStackTrace()[1];
        // Element 1 of the trace is the frame that called this method, so class name and line
        // number identify the call site; calls on different lines are throttled apart.
        String key = caller.getClassName() + ":" + caller.getLineNumber();
        long time = System.currentTimeMillis();
        Long last = lastClickTimes.get(key);
        long timeD = last == null ? 0 : time - last;
        // With intervalTime 500: a pass at t=1000 is stored; a call at 1300 gives 300 and returns
        // true without storing; a call at 1600 gives 600, so it passes and stores 1600. A first
        // call, or one in the same millisecond (0), always passes.
        if (0 < timeD && timeD < intervalTime) {
            return true;
        }
        lastClickTimes.put(key, time);
        return false;
    }
}
