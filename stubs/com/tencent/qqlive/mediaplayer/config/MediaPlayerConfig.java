/*
 * Stand-in for the Tencent player SDK (com.tencent.qqlive.mediaplayer), which is not served: the player configuration. The proxy is off: no proxy library ships.
 */
package com.tencent.qqlive.mediaplayer.config;

public class MediaPlayerConfig {
    public static class PlayerConfig {
        public static boolean use_proxy = false;
        public static int use_proxy_max_retry = 3;
        public static int encrypt_ver = 1;
        public static int vod_device_level = 0;
    }
}
