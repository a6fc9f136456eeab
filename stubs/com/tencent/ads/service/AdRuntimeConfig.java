/*
 * Stand-in for the Tencent ad SDK (com.tencent.ads), which is not served: the ad settings the server would send; none are set here.
 */
package com.tencent.ads.service;

public class AdRuntimeConfig {
    private static final AdRuntimeConfig INSTANCE = new AdRuntimeConfig();

    public static AdRuntimeConfig getInstance() {
        return INSTANCE;
    }

    /** Seconds before a TrueView ad may be skipped. */
    public int getTrueViewSkipSeconds() {
        return 5;
    }

    public String getSkipAdText() {
        return null;
    }
}
