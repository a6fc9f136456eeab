/*
 * Static helpers that load an image path into a view through Glide. Each request turns off the
 * fade animation and shows a placeholder drawable until the image arrives. The overloads differ in
 * their placeholder, their priority or their target size. Java picks the overload from the
 * declared type of the view argument, so a CircleImageView held in a View variable gets the
 * generic photo placeholder.
 */
package com.draradex.android.manager;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.draradex.android.R;
import com.draradex.android.widget.RoundedImageView;

import de.hdodenhof.circleimageview.CircleImageView;

public class GlideManager {
    //默认加载常规图片
    public static void loadCommonImg(Context mContext, String imgPath, View img) {
        // The view must really be an ImageView, because the cast throws ClassCastException for any
        // other View.
        Glide.with(mContext)
                .load(imgPath)
                .dontAnimate()
                .placeholder(R.mipmap.bg_photo_default)
                .into((ImageView) img);
    }
    //高优先级加载
    public static void loadImgHighPriority(Context mContext, String imgPath, View img) {
        // Priority.HIGH makes Glide start this request ahead of normal-priority requests that are
        // waiting at the same time.
        Glide.with(mContext)
                .load(imgPath)
                .dontAnimate()
                .placeholder(R.mipmap.bg_photo_default)
                .priority(Priority.HIGH)
                .into((ImageView) img);
    }
    //默认加载图片
    public static void loadCommonImg(Context mContext, String imgPath, CircleImageView img) {
        // Avatar-style placeholder for circular header images.
        Glide.with(mContext)
                .load(imgPath)
                .dontAnimate()
                .placeholder(R.mipmap.ic_default_star_header)
                .into(img);
    }

    public static void loadCommonImg(Context mContext, String imgPath, RoundedImageView img) {
        Glide.with(mContext)
                .load(imgPath)
                .dontAnimate()
                .placeholder(R.drawable.idol_userinfo_avatar_default)
                .into(img);
    }

    /**
     * override makes Glide decode the image at exactly width by height pixels instead of using the
     * view's measured size.
     */
    public static void loadImgOverride(Context mContext, String imgPath, ImageView img,int width,int height) {
        Glide.with(mContext)
                .load(imgPath)
                .dontAnimate()
                .placeholder(R.mipmap.bg_photo_default)
                .override(width,height)
                .into(img);
    }
}
