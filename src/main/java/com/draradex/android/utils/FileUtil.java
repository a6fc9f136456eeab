/*
 * Groups file-system helpers behind a lazily created singleton plus static methods: writing,
 * appending, reading and deleting files, measuring sizes and formatting them as B/K/M/G text,
 * hashing strings or files to 32-character lowercase MD5 hex, and testing a path's trailing
 * letters against a fixed set of video suffixes. The instance methods keep no state between calls,
 * so the singleton serves only as an access point. Most failures are caught and printed, so
 * callers usually see null, zero or an unchanged file rather than an exception. An APK download
 * ends by handing the saved file to the system installer through an ACTION_VIEW intent started
 * from the application object.
 */
package com.draradex.android.utils;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import com.draradex.android.TvboxApplication;
import com.draradex.android.constant.IdolGlobalConfig;
import com.draradex.android.downloader.FileDownloader;
import com.draradex.android.downloader.FileDownloaderInterface;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DecimalFormat;

public class FileUtil {

	/**
	 * Filled on the first getInstance call; the object has no fields, so every caller shares the
	 * same stateless instance.
	 */
	private static FileUtil instance = null;

	private static final String TAG = "FileUtil";

	private FileUtil() {

	}

	/**
	 * Checks once without the lock for the common already-created case, then again inside the
	 * class lock, so two threads racing on the first call do not both construct an instance.
	 */
	public static FileUtil getInstance() {
		if (instance == null) {
			synchronized (FileUtil.class) {
				if (instance == null) {
					instance = new FileUtil();
				}
			}
		}
		return instance;
	}

	/**
	 * write the content to the File in external storage .
	 * 
	 * @param fileName
	 *            File name
	 * @param path
	 *            Directory path
	 * @param szOutText
	 *            Write content
	 * @return
	 */
	public String writeToSDcardFile(String fileName, String path,
			String szOutText) {

		// Stays null, and null is returned, when external storage is neither mounted read-write
		// nor read-only; in the read-only case the path is returned whether or not the file
		// exists.
		File file = null;
		File dir = null;
		String sDStateString = Environment.getExternalStorageState(); // Get the
																		// external
																		// sDCard
																		// state

		if (sDStateString.equals(Environment.MEDIA_MOUNTED)) {
			// Creates any missing parent directories and the file, then overwrites the whole
			// content with szOutText encoded in the platform default charset; a failure is printed
			// and the path is still returned.
			try {
				// If the directory is not exist, create directory
				dir = new File(path);
				if (!dir.exists()) {
					dir.mkdirs();
				}
				// If the file is not exist, create it
				file = new File(dir + File.separator + fileName);
				if (!file.exists()) {
					file.createNewFile();
				}

				FileOutputStream out = new FileOutputStream(file);
				out.write(szOutText.getBytes());
				out.close();

			} catch (Exception e) {
				System.out.println(e.toString());
			}

		} else if (sDStateString.endsWith(Environment.MEDIA_MOUNTED_READ_ONLY)) {
			file = new File(path + File.separator + fileName);
			if (file.exists()) {
				try {
					FileInputStream in = new FileInputStream(file);
					byte buffer[] = new byte[1024];

					in.read(buffer);
					in.close();

				} catch (Exception e) {
					System.out.println(e.toString());
				}
			}
		}
		return file == null ? null : file.toString();
	}

	/**
	 * read the content from the file
	 * 
	 * @param fileName
	 * @param path
	 * @return
	 */
	public String readContentFromFile(String fileName, String path) {
		String str = null;
		File file = null;

		file = new File(path + File.separator + fileName);
		if (file.exists()) {
			try {
				FileInputStream in = new FileInputStream(file);
				// Sizes the buffer to the file length and reads once, so the text is whatever that
				// single read returned; a missing file or any exception leaves the result null.
				byte buffer[] = new byte[(int) file.length()];

				int length = in.read(buffer);
				in.close();
				// Math.max turns a -1 end-of-stream result into 0, giving an empty string instead
				// of an exception.
				str = new String(buffer, 0, Math.max(length, 0));

			} catch (Exception e) {
				System.out.println(e.toString());
			}
		}
		return str;
	}

	/**
	 * get the file size
	 * 
	 * @param file
	 * @return
	 */
	public long getFileSizes(File file) {
		FileInputStream fileInputStream = null;
		long size = 0;
		try {
			if (file.exists()) {
				fileInputStream = new FileInputStream(file);
				// Reports the stream's available() byte count; a missing file or an exception
				// leaves the result 0, so 0 does not tell an empty file from a failed read.
				size = fileInputStream.available();
				fileInputStream.close();
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return size;
	}

	// format file size type
	public static final int FORMAT_FILE_SIZE_TYPE_ALL = 1000;
	public static final int FORMAT_FILE_SIZE_TYPE_BYTE = 1001;
	public static final int FORMAT_FILE_SIZE_TYPE_KILOBYTE = 1002;
	public static final int FORMAT_FILE_SIZE_TYPE_MEGABYTE = 1003;
	public static final int FORMAT_FILE_SIZE_TYPE_GIGABYTE = 1004;

	/**
	 * Binary units: KB is 1024, MB 1,048,576 and GB 1,073,741,824 bytes, used both as thresholds
	 * and as divisors.
	 */
	private static final long KB = 1024;
	private static final long MB = KB * 1024;
	private static final long GB = MB * 1024;

	/**
	 * format the long type size of file
	 * 
	 * @param fileSize
	 * @param fromatType
	 * @return
	 */
	public String formatFileSize(long fileSize, int fromatType) {
		// Always two decimals. With FORMAT_FILE_SIZE_TYPE_ALL the first unit the size stays below
		// is chosen: 1536 is not below KB but is below MB, so it becomes 1536 / 1024 = 1.50 and
		// prints "1.50K"; -5 falls into the byte branch as "-5.00B". Fixed-unit types divide
		// regardless of size, and an unknown type returns an empty string.
		DecimalFormat df = new DecimalFormat("0.00");
		String fileSizeString = "";
		switch (fromatType) {
		case FORMAT_FILE_SIZE_TYPE_ALL:
			if (fileSize < KB) {
				fileSizeString = df.format((double) fileSize) + "B";
			} else if (fileSize < MB) {
				fileSizeString = df.format((double) fileSize / KB) + "K";
			} else if (fileSize < GB) {
				fileSizeString = df.format((double) fileSize / MB) + "M";
			} else {
				fileSizeString = df.format((double) fileSize / GB) + "G";
			}
			break;
		case FORMAT_FILE_SIZE_TYPE_BYTE:
			fileSizeString = df.format((double) fileSize) + "B";
			break;
		case FORMAT_FILE_SIZE_TYPE_KILOBYTE:
			fileSizeString = df.format((double) fileSize / KB) + "K";
			break;
		case FORMAT_FILE_SIZE_TYPE_MEGABYTE:
			fileSizeString = df.format((double) fileSize / MB) + "M";
			break;
		case FORMAT_FILE_SIZE_TYPE_GIGABYTE:
			fileSizeString = df.format((double) fileSize / GB) + "G";
			break;
		}

		return fileSizeString;
	}

	/**
	 * format the double type size of file
	 * 
	 * @param fileSize
	 * @param fromatType
	 * @return
	 */
	public String formatFileSize(double fileSize, int fromatType) {
		// Same thresholds and output as the long overload, compared as doubles, so a fractional
		// count such as 512.5 prints "512.50B".
		DecimalFormat df = new DecimalFormat("0.00");
		String fileSizeString = "";
		switch (fromatType) {
		case FORMAT_FILE_SIZE_TYPE_ALL:
			if (fileSize < KB) {
				fileSizeString = df.format(fileSize) + "B";
			} else if (fileSize < MB) {
				fileSizeString = df.format(fileSize / KB) + "K";
			} else if (fileSize < GB) {
				fileSizeString = df.format(fileSize / MB) + "M";
			} else {
				fileSizeString = df.format(fileSize / GB) + "G";
			}
			break;
		case FORMAT_FILE_SIZE_TYPE_BYTE:
			fileSizeString = df.format(fileSize) + "B";
			break;
		case FORMAT_FILE_SIZE_TYPE_KILOBYTE:
			fileSizeString = df.format(fileSize / KB) + "K";
			break;
		case FORMAT_FILE_SIZE_TYPE_MEGABYTE:
			fileSizeString = df.format(fileSize / MB) + "M";
			break;
		case FORMAT_FILE_SIZE_TYPE_GIGABYTE:
			fileSizeString = df.format(fileSize / GB) + "G";
			break;
		}

		return fileSizeString;
	}

	/**
	 * 字节数组转十六进制字符串
	 * 
	 * @param bts
	 * @return
	 */
	private static String bytes2Hex(byte[] bts) {
		String des = "";
		String tmp = null;
		for (int i = 0; i < bts.length; i++) {
			// Masking with 0xFF turns a negative byte such as -1 into 255, giving "ff" rather than
			// a sign-extended value; a one-digit result such as "a" gets a leading zero, so each
			// byte yields exactly two lowercase hex digits.
			tmp = (Integer.toHexString(bts[i] & 0xFF));
			if (tmp.length() == 1) {
				des += "0";
			}
			des += tmp;
		}
		return des;
	}

	/**
	 * 根据MD5算法生成签名
	 * 
	 * @param strSrc
	 * @return
	 */
	public String getStrMD5(String strSrc) {
		// Null input returns null without hashing; otherwise the string's bytes in the platform
		// default charset are digested, so non-ASCII text can hash differently under another
		// default charset.
		String result = null;
		// 判断输入字符串是否为NULL，如果为真直接返回空
		if (null != strSrc) {
			try {
				// 声明MessageDigest对象
				MessageDigest md = null;
				// 申明字节数组
				byte[] strTemp = strSrc.getBytes();
				// 获取MD5算法的MessageDigest对象
				md = MessageDigest.getInstance("MD5");
				// 使用MD5对传输近来的字符串进行摘要
				md.update(strTemp);
				// 将得到的字节数组变成字符串
				result = bytes2Hex(md.digest());
			} catch (NoSuchAlgorithmException ex) {
				// 输出异常信息
				ex.printStackTrace();
			}
		}
		return result;
	}

	/**
	 * 根据MD5算法生成签名
	 * 
	 * @param file
	 * @return
	 */
	public String getFileMD5(File file) {
		String value = null;
		// Returns null for a null argument, a directory or a missing path, and also when opening
		// or reading fails.
		if (null != file && file.isFile()) {
			FileInputStream in;
			byte buffer[] = new byte[1024];
			try {
				MessageDigest digest = MessageDigest.getInstance("MD5");
				in = new FileInputStream(file);
				int len;
				// Feeds the digest in 1024-byte chunks, so memory use does not grow with file
				// size.
				while ((len = in.read(buffer, 0, 1024)) != -1) {
					digest.update(buffer, 0, len);
				}
				in.close();
				// Signum 1 keeps the digest positive; BigInteger drops leading zero digits, so a
				// digest starting with byte 0x0F prints starting with "f", and the loop below pads
				// it back to 32 characters.
				BigInteger bigInt = new BigInteger(1, digest.digest());
				value = bigInt.toString(16);
				// 补足前导零至32位
				while (value.length() < 32) {
					value = "0" + value;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return value;
	}

	/**
	 * To determine the type of video document
	 * 
	 * @param path
	 * @return
	 */
	public boolean fileonVideoType(String path) {
		boolean isVideo = false;
		// Each branch lowercases the path and tests only its ending; no dot is required, so any
		// path whose last letters match a listed suffix counts, and a null path returns false.
		if (null != path && path.toLowerCase().endsWith("3gp")) {
			isVideo = true;
		} else if (null != path && path.toLowerCase().endsWith("avi")) {
			isVideo = true;
		} else if (null != path && path.toLowerCase().endsWith("flv")) {
			isVideo = true;
		} else if (null != path && path.toLowerCase().endsWith("mkv")) {
			isVideo = true;
		} else if (null != path && path.toLowerCase().endsWith("mov")) {
			isVideo = true;
		} else if (null != path && path.toLowerCase().endsWith("mp4")) {
			isVideo = true;
		} else if (null != path && path.toLowerCase().endsWith("mpg")) {
			isVideo = true;
		} else if (null != path && path.toLowerCase().endsWith("swf")) {
			isVideo = true;
		} else if (null != path && path.toLowerCase().endsWith("wmv")) {
			isVideo = true;
		} else if (null != path && path.toLowerCase().endsWith("m4v")) {
			isVideo = true;
		} else if (null != path && path.toLowerCase().endsWith("f4v")) {
			isVideo = true;
		} else if (null != path && path.toLowerCase().endsWith("rmvb")) {
			isVideo = true;
		} else if (null != path && path.toLowerCase().endsWith("rm")) {
			isVideo = true;
		} else if (null != path && path.toLowerCase().endsWith("asf")) {
			isVideo = true;
		} else if (null != path && path.toLowerCase().endsWith("divx")) {
			isVideo = true;
		} else if (null != path && path.toLowerCase().endsWith("mpeg")) {
			isVideo = true;
		} else if (null != path && path.toLowerCase().endsWith("mpe")) {
			isVideo = true;
		} else if (null != path && path.toLowerCase().endsWith("vob")) {
			isVideo = true;
		} else if (null != path && path.toLowerCase().endsWith("dat")) {
			isVideo = true;
		} else if (null != path && path.toLowerCase().endsWith("asx")) {
			isVideo = true;
		}

		return isVideo;
	}

	// 递归删除文件夹
	public static void recursionDeleteFile(File file) {

		// A plain file is deleted directly; a path that is neither file nor directory, such as a
		// missing one, is left alone.
		if (file.isFile()) {
			file.delete();
			return;
		} else if (file.isDirectory()) {
			// listFiles returns null when the directory cannot be read; that case and an empty
			// directory both go straight to delete.
			File[] childFile = file.listFiles();
			if (null == childFile || 0 == childFile.length) {
				file.delete();
				return;
			} else {
				// Children are removed first because File.delete only removes a directory once it
				// is empty.
				for (File f : childFile) {
					recursionDeleteFile(f);
				}
			}

			file.delete();
		}
	}

	/** 写入文件到本地存储(启示) 会覆盖原来的内容 */
	public static void writeByFileOutputStream(String destFile, String content)
			throws IOException {
		// A null path or null or empty content returns before opening, so an existing file is left
		// untouched rather than truncated.
		if (null == destFile) {
			return;
		}
		if (content == null || content.equalsIgnoreCase("")) {
			return;
		}

		FileOutputStream fos = null;
		try {
			// Opening without append mode truncates the file first; open and write errors are
			// printed, while an IOException from close in the finally block reaches the caller.
			fos = new FileOutputStream(destFile);
			fos.write(content.getBytes());
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (fos != null) {
				fos.close();
				fos = null;
			}
		}
	}

	public static void writeByFileOutputStreamAppend(String fileName,
			String content) {
		try {
			// Mode "rw" creates the file when absent; seeking to the current length before writing
			// puts the content's default-charset bytes after whatever is already there.
			RandomAccessFile randomFile = new RandomAccessFile(fileName, "rw");
			if (randomFile != null) {
				// 文件长度，字节数
				long fileLength = randomFile.length();
				// 将写文件指针移到文件尾。
				randomFile.seek(fileLength);
				randomFile.write(content.getBytes());
				randomFile.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/** 删除文件 */
	public static void removeFile(String filePath) {
		try {
			// The boolean from delete is ignored, so a missing or undeletable file passes
			// silently.
			File file = new File(filePath);
			if (file != null) {
				file.delete();
				file = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void downloadIdolapk(String apkurl) {
		// Saves under the configured download path's IDOLAPK subfolder with the given name prefix
		// and .apk extension; only downloadFinish acts, passing the saved path to openFile, while
		// start and failure do nothing and progress is only logged.
		FileDownloader.getInstance().downloadFile(apkurl, "idol", ".apk",
				IdolGlobalConfig.FILE_DOWNLOAD_PATH + "/IDOLAPK",
				new FileDownloaderInterface() {

					@Override
					public void downloadStart() {
					}

					@Override
					public void downloadProgressUpdate(int progress) {
						Logs.i("apk下载进度：" + progress);
					}

					@Override
					public void downloadFinish(String path, String downloadUrl) {
						openFile(new File(path));
					}

					@Override
					public void downloadFail(String downloadUrl) {
					}
				});
	}

	private static void openFile(File f) {
		Logs.i("打开apk文件：" + f.getName());
		Intent intent = new Intent();
		// NEW_TASK is required because the activity is started from the application object rather
		// than an Activity; the package-archive MIME type on a file Uri lets the system installer
		// take the APK.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setAction(android.content.Intent.ACTION_VIEW);
		Uri apkuri = Uri.fromFile(f);
		intent.setDataAndType(apkuri, "application/vnd.android.package-archive");
		TvboxApplication.getInstance().startActivity(intent);
	}

}
