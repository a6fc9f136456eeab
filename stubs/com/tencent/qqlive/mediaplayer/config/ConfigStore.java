/*
 * Stand-in for the Tencent player SDK (com.tencent.qqlive.mediaplayer), which is not served: the SDK settings, kept in the app's preferences.
 */
package com.tencent.qqlive.mediaplayer.config;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps the proxy and p2p setting strings in the private preferences file mediaplayer_config. A
 * key that was never saved reads as an empty string.
 */
public class ConfigStore {
    private static final String PROXY_CONFIG = "proxy_config";
    private static final String P2P_CONFIG = "p2p_config";

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences("mediaplayer_config", Context.MODE_PRIVATE);
    }

    public static String getValue(Context context, String key) {
        return preferences(context).getString(key, "");
    }

    public static String getProxyConfig(Context context) {
        return getValue(context, PROXY_CONFIG);
    }

    public static void setProxyConfig(Context context, String config) {
        preferences(context).edit().putString(PROXY_CONFIG, config).apply();
    }

    public static String getP2pConfig(Context context) {
        return getValue(context, P2P_CONFIG);
    }

    public static void setP2pConfig(Context context, String config) {
        preferences(context).edit().putString(P2P_CONFIG, config).apply();
    }
}
