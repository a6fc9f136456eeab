/*
 * Stand-in for the Tencent ad SDK (com.tencent.ads), which is not served: the app's ad settings: skip and countdown shown, no copyright warner, no own skip text.
 */
package com.tencent.ads.service;

public class AppAdConfig {
    private static final AppAdConfig INSTANCE = new AppAdConfig();

    public static AppAdConfig getInstance() {
        return INSTANCE;
    }

    public boolean isShowSkip() {
        return true;
    }

    public boolean isShowCountDown() {
        return true;
    }

    public boolean shouldWarnerHaveAd() {
        return false;
    }

    public String getSkipAdText() {
        return null;
    }
}
