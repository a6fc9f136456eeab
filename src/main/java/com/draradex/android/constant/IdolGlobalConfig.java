package com.draradex.android.constant;

import android.content.Context;

import com.draradex.android.TvboxApplication;

import java.io.File;

/**
 * 类功能说明：全局路径配置，都在应用自己的存储目录下（不需要存储权限）
 */
public class IdolGlobalConfig {
    /** 视频缓存根目录 */
    public static String APP_CACHE_URL_PATH = appDir("video_cache");
    /** 文件下载目录 */
    public static String FILE_DOWNLOAD_PATH = appDir("download");

    /** The app's folder on the shared storage, or in its private files when that storage is not there. */
    private static String appDir(String name) {
        Context context = TvboxApplication.getInstance();
        File dir = context.getExternalFilesDir(name);
        return (dir != null ? dir : new File(context.getFilesDir(), name)).getAbsolutePath();
    }
}
