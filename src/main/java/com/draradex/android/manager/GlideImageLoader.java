/*
 * Lets the banner load each slide by casting path to a String and passing it to
 * GlideManager.loadCommonImg; a non-String path fails the cast.
 */
package com.draradex.android.manager;

import android.content.Context;
import android.widget.ImageView;

import com.youth.banner.loader.ImageLoader;

/**
 * 类功能说明：轮播图的图片加载（Glide）
 */
public class GlideImageLoader extends ImageLoader {
    @Override
    public void displayImage(Context context, Object path, ImageView imageView) {
        GlideManager.loadCommonImg(context, (String) path, imageView);
    }
}
