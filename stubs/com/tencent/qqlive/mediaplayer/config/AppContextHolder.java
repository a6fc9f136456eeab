/*
 * Stand-in for the Tencent player SDK (com.tencent.qqlive.mediaplayer), which is not served: the application context and guid of the SDK. TVK_SDKMgr.initSdk sets the context.
 */
package com.tencent.qqlive.mediaplayer.config;

import android.content.Context;

import java.util.UUID;

public class AppContextHolder {
    private static Context context;
    private static final String GUID = UUID.randomUUID().toString().replace("-", "");

    public static void setContext(Context appContext) {
        context = appContext;
    }

    public static Context getContext() {
        return context;
    }

    public static String getGuid() {
        return GUID;
    }
}
