/*
 * Base activity that locks the screen orientation so it ignores the sensor, inflates the layout a
 * subclass names through getLayoutId, binds its views with ButterKnife and then calls initViews.
 * It reports each resume and pause to MobclickAgent and stops ShareSDK when destroyed. Any
 * subclass can call showShare, which starts ShareSDK, fills a one-key share panel with the given
 * title, text, image and target link, and adds a button that copies the target link to the
 * clipboard.
 */
package com.draradex.android.ui.base;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import butterknife.ButterKnife;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.onekeyshare.OnekeyShareTheme;

import com.draradex.android.R;
import com.draradex.android.utils.ToastUtil;
import com.umeng.analytics.MobclickAgent;

public abstract class BaseActivity extends AppCompatActivity {
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //屏幕方向
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);
        // The content view must exist before ButterKnife.bind, because bind looks the annotated
        // fields up in it. initViews runs last so that subclasses can already use those bound
        // fields.
        setContentView(getLayoutId());
        ButterKnife.bind(this);
        initViews();
    }

    public abstract int getLayoutId();

    public abstract void initViews();

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the ShareSDK.initSDK call that showShare makes each time it shares.
        ShareSDK.stopSDK(this);
    }


    /**
     * 分享
     */
    public void showShare(String title, String titleUrl, final String content, String imgUrl
            , final String targetUrl) {
        ShareSDK.initSDK(this);
        OnekeyShare oks = new OnekeyShare();
        //关闭sso授权
        oks.disableSSOWhenAuthorize();

        oks.setTheme(OnekeyShareTheme.CLASSIC);
        oks.setSilent(true);
        // title标题
        oks.setTitle(title);
        // titleUrl是标题的网络链接
        oks.setTitleUrl(titleUrl);
        // text是分享文本
        oks.setText(content);
        // imageUrl是图片的网络地址
        oks.setImageUrl(imgUrl);
        // 分享到的链接
        oks.setUrl(targetUrl);
        // site是分享此内容的网站名称
        oks.setSite(getResources().getString(R.string.app_name));
        // siteUrl是分享此内容的网站地址
        oks.setSiteUrl(targetUrl);

        //自定义复制分享链接按钮
        Bitmap enableLogo = BitmapFactory.decodeResource(getResources(), R.drawable
                .ssdk_oks_classic_link);
        String label = "复制链接";
        // The copy button puts the target link on the clipboard, not the share text. targetUrl is
        // declared final so that this listener can read it.
        View.OnClickListener listener = new View.OnClickListener() {
            public void onClick(View v) {
                ClipboardManager cm = (ClipboardManager) getSystemService(Context
                        .CLIPBOARD_SERVICE);
                // 将文本内容放到系统剪贴板里。
                ClipData mClipData = ClipData.newPlainText("Label", targetUrl);
                cm.setPrimaryClip(mClipData);
                ToastUtil.showShort(getApplicationContext(), getResources().getString(R.string
                        .share_copy_links_done));
            }
        };
        oks.setCustomerLogo(enableLogo, label, listener);
        oks.show(this);
    }
}
