/*
 * Small file-system helpers: creating a file together with its missing parent folders, and
 * checking that external storage is mounted.
 */
package com.tencent.qqlive.mediaplayer.f;

import android.os.Environment;

import java.io.File;
import java.io.IOException;

public class FileUtil2 {

	public static boolean createFileIfAbsent(File f) {
		if (f == null)
			return false;
		
		if (f.exists())
			return true;
		
		boolean ret = false;
		boolean parentPrepared = false;

		File parentFile = f == null ?
				null : f.getParentFile();

		// A path with no parent counts as ready. If mkdirs fails, the method returns false without
		// trying to create the file.
		if (parentFile == null || parentFile.exists())
			parentPrepared = true;
		else if (parentFile != null) {
			ret = parentFile.mkdirs();
			if (ret)
				parentPrepared = true;
		}
		
		if (!parentPrepared)
			return parentPrepared;
		
		try {
			// createNewFile returns false when the file appeared after the exists check above; an
			// IOException also yields false.
			ret = f.createNewFile();
		} catch (IOException e) {
			ret = false;
		}
		
		return ret;
	}
	
	/**
	 * 判断外部存储是否打开
	 */
	public static boolean isExternalStorageMounted()
	{
		// Only MEDIA_MOUNTED counts, so storage mounted read-only reports false.
		String state = Environment.getExternalStorageState();
		if(state.equals(Environment.MEDIA_MOUNTED))
		{
			return true;
		}
		else
		{
			return false;
		}
	}
}
