/*
 * Stand-in for the Tencent player SDK (com.tencent.qqlive.mediaplayer), a player that is not
 * rebuilt here: it keeps the SDK's debug switch and context and offers no player factory, so
 * PlayerView plays through ijkplayer. OnLogListener is what Logger hands the SDK's log lines to.
 */
package com.tencent.qqlive.mediaplayer.api;

import android.content.Context;

import com.tencent.qqlive.mediaplayer.config.AppContextHolder;

public class TVK_SDKMgr {
    private static boolean debugEnable;

    public interface OnLogListener {
        int e(String tag, String msg);

        int w(String tag, String msg);

        int i(String tag, String msg);

        int d(String tag, String msg);

        int v(String tag, String msg);
    }

    public static void setDebugEnable(boolean enable) {
        debugEnable = enable;
    }

    public static boolean isDebugEnable() {
        return debugEnable;
    }

    public static void initSdk(Context context, String key, String extra) {
        AppContextHolder.setContext(context.getApplicationContext());
    }

    /** No player factory: the SDK's own player is not part of this stand-in. */
    public static TVK_IProxyFactory getProxyFactory() {
        return null;
    }
}
