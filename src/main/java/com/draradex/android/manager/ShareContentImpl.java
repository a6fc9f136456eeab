/*
 * ShareSDK's OnekeyShare calls this share callback before it sends to the chosen platform. It
 * replaces the share text for four platforms, matched exactly by Platform.getName(). Any other
 * platform keeps the text it was given.
 */
package com.draradex.android.manager;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.onekeyshare.ShareContentCustomizeCallback;

public class ShareContentImpl implements ShareContentCustomizeCallback {

	@Override
	public void onShare(Platform platform, Platform.ShareParams paramsToShare) {
		// 按平台重写分享文本
		if ("WechatMoments".equals(platform.getName())) {
			paramsToShare.setText("被重写的内容");
		}
		if ("SinaWeibo".equals(platform.getName())) {
			paramsToShare.setText("http://share.example/app.html被重写的内容");
		}
		if ("TencentWeibo".equals(platform.getName())) {
			paramsToShare.setText("被重写的内容");
		}
		if ("ShortMessage".equals(platform.getName())) {
			paramsToShare.setText("被重写的内容");
		}
	}
}
