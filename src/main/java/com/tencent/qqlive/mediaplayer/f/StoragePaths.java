/*
 * Builds File paths for app storage without creating any folder. There are three forms: the
 * external "<storage>/Android/data/<package>/files", a subpath under the internal files folder,
 * and a file under either, chosen by whether external storage is mounted.
 */
package com.tencent.qqlive.mediaplayer.f;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public class StoragePaths
{
	/**
	 * 获取SD卡app文件夹
	 */
	public static File getExternalFilesDir(Context context)
	{
		File file = Environment.getExternalStorageDirectory();
		if (file == null) 
		{	
			return null;
		}
		else
		{
			// Built from the storage root and the package name by hand, so the folder may not
			// exist yet; callers that write must create it.
			String path = file.getAbsolutePath()
					+ File.separator + "Android" + File.separator + "data"
					+ File.separator + context.getPackageName() + File.separator + "files";
			return new File(path);
		}
	}

	/**
	 * 获取应用files目录下的子目录
	 * 
	 * @param path
	 *            相对路径
	 */
	public static File getFilesSubDir(Context context, String path)
	{
		File file = context.getFilesDir();
		if (file == null)
		{
			return null;
		}
		StringBuilder sb = new StringBuilder();
		// The path is appended as given, so it may hold separators for nested folders; a null path
		// becomes the segment "null".
		sb.append(file.getAbsolutePath()).append(File.separator).append(path);
		return new File(sb.toString());
	}
	/**
	 *  @param subPath 子目录
	 * @param fileName 文件名
	 */
	public static File getFile(Context context, String subPath, String fileName)
	{
		// Example: getFile(ctx, "cache", "a.txt") gives
		// "<storage>/Android/data/<package>/files/cache/a.txt" when mounted, and "<files
		// dir>/cache/a.txt" otherwise.
		if (FileUtil2.isExternalStorageMounted())
		{
			File subdir = getExternalFilesDir(context);
			if (subdir == null)
			{
				subdir = null;
			}
			else
			{
				StringBuilder sb = new StringBuilder();
				sb.append(subdir.getAbsolutePath()).append(File.separator).append(subPath);
				subdir = new File(sb.toString());
			}
			return (subdir != null) ? new File(subdir, fileName) : null;
		}
		else
		{
			File subdir = getFilesSubDir(context, subPath);
			return subdir != null ? new File(subdir, fileName) : null;
		}
	}
}
