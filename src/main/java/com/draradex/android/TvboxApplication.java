/*
 * Process-wide Application that stores itself for getInstance, then starts the video SDK with
 * debug output on and installs the crash handler.
 */
package com.draradex.android;

import android.app.Application;

import com.tencent.qqlive.mediaplayer.api.TVK_SDKMgr;
import com.draradex.android.manager.CrashHandler;

public class TvboxApplication extends Application {

    /**
     * Null until onCreate runs.
     */
    private static TvboxApplication instance;

    public static TvboxApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        TVK_SDKMgr.setDebugEnable(true);
        TVK_SDKMgr.initSdk(this, "YOUR_TVK_APP_KEY", "");
        CrashHandler.getInstance().init(getApplicationContext());
    }

}
