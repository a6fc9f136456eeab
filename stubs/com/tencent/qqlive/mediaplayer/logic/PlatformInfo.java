/*
 * Stand-in for the Tencent player SDK (com.tencent.qqlive.mediaplayer), which is not served: what the SDK says about the platform it runs on.
 */
package com.tencent.qqlive.mediaplayer.logic;

public class PlatformInfo {
    public static boolean checkProxyRetry = false;

    public static String getPlatform() {
        return "android";
    }

    public static String getSdtFrom() {
        return "";
    }

    public static String getAppPrivateKey() {
        return "";
    }
}
