/*
 * Stand-in for the Tencent player SDK (com.tencent.qqlive.mediaplayer), which is not served: the debug settings; debug follows TVK_SDKMgr.setDebugEnable.
 */
package com.tencent.qqlive.mediaplayer.wrapper;

import com.tencent.qqlive.mediaplayer.api.TVK_SDKMgr;

public class DebugConfig {
    /** No wrapper configuration is set. */
    public static String getWrapperConfig() {
        return null;
    }

    public static boolean isDebugEnabled() {
        return TVK_SDKMgr.isDebugEnable();
    }
}
