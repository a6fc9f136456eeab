/*
 * Stand-in for the Banner 1.x library (com.youth.banner), which no registry serves: how a Banner
 * makes and fills the view of each page.
 */
package com.youth.banner.loader;

import android.content.Context;
import android.widget.ImageView;

public abstract class ImageLoader {
    public abstract void displayImage(Context context, Object path, ImageView imageView);

    public ImageView createImageView(Context context) {
        return new ImageView(context);
    }
}
