/*
 * Stand-in for ShareSDK (cn.sharesdk), a sharing service that is not rebuilt here: starting and
 * stopping it do nothing.
 */
package cn.sharesdk.framework;

import android.content.Context;

public class ShareSDK {
    public static void initSDK(Context context) {
    }

    public static void stopSDK(Context context) {
    }
}
