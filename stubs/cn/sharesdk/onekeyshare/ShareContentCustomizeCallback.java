/*
 * Stand-in for ShareSDK's one-key share (cn.sharesdk.onekeyshare), not rebuilt here.
 */
package cn.sharesdk.onekeyshare;

import cn.sharesdk.framework.Platform;

public interface ShareContentCustomizeCallback {
    void onShare(Platform platform, Platform.ShareParams paramsToShare);
}
