/*
 * Builds a one-key share dialog from the given fields and opens it. targetUrl is used both as the
 * shared link and as the site URL. The site name comes from the app_name string.
 */
package com.draradex.android.manager;

import android.content.Context;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.onekeyshare.OnekeyShareTheme;

import com.draradex.android.R;

public class ShareSdkManager {
	public void showShare(Context context, String title, String titleUrl,
			String content, String imageUrl, String targetUrl) {
		// initSDK runs on every call, before the OnekeyShare builder is created.
		ShareSDK.initSDK(context);
		OnekeyShare oks = new OnekeyShare();
		// 关闭sso授权
		oks.disableSSOWhenAuthorize();
		// 使用经典主题
		oks.setTheme(OnekeyShareTheme.CLASSIC);
		// 静默分享
		oks.setSilent(true);
		// 自定义分享标题
		oks.setTitle(title);
		// 分享标题的网址
		oks.setTitleUrl(titleUrl);
		// 分享时的描述
		oks.setText(content);
		// 分享时的图片地址
		oks.setImageUrl(imageUrl);
		// 分享时的链接
		oks.setUrl(targetUrl);
		// 站点名称
		oks.setSite(context.getResources().getString(R.string.app_name));
		// 站点网址
		oks.setSiteUrl(targetUrl);
		// 启动分享
		oks.show(context);
	}
}
