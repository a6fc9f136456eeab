/*
 * Stand-in for the Tencent ad SDK (com.tencent.ads), which is not served: the screen density and images from the app's assets.
 */
package com.tencent.ads.utility;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;

public class Utils {
    public static float density = Resources.getSystem().getDisplayMetrics().density;

    /** The decoded asset, or null when the app has no such asset. */
    public static Bitmap bitmapFromAssets(Context context, String name) {
        try (InputStream in = context.getAssets().open(name)) {
            return BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            return null;
        }
    }
}
