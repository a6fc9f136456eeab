/*
 * Formats a message and sends it to an installed OnLogListener, or, when there is none and debug
 * is enabled, to android.util.Log. Numeric levels pick the listener method or the Log priority.
 * Any exception or OutOfMemoryError while formatting or writing is printed and the message is
 * dropped, so logging never throws to callers. logInfo and the exception helpers pass through log
 * and return 0.
 */
package com.tencent.qqlive.mediaplayer.f;

import android.text.TextUtils;
import android.util.Log;

import com.tencent.qqlive.mediaplayer.api.TVK_SDKMgr;
import com.tencent.qqlive.mediaplayer.wrapper.DebugConfig;

import java.util.MissingFormatArgumentException;

/**
 * 日志辅助类
 * 
 * 
 */
public class Logger {
	private static TVK_SDKMgr.OnLogListener logListener = null;

	public static void setLogListener(TVK_SDKMgr.OnLogListener listener) {
		Logger.logListener = listener;
	}

	// level: 10 error, 20 warn, 30/40 info, 50 debug, 60 verbose
	public static void log(String filename, int fileLine, int level,
			String feature, String str_Base, Object... objectArray) {

		try {
			// String.format runs only when arguments are given, so a message containing '%' but no
			// arguments is logged unchanged.
			str_Base = (objectArray == null || objectArray.length == 0) ? str_Base
					: String.format(str_Base, objectArray);
		} catch (MissingFormatArgumentException e) {
			e.printStackTrace();
			return;
		} catch (Exception e) {
			e.printStackTrace();
			return;
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
			return;
		}

		try {
			// A null filename still concatenates, so logInfo's messages start with "[null]".
			String str = "[" + filename + "]" + str_Base;

			// An installed listener takes precedence and bypasses the debug check; a level outside
			// 10 to 60 reaches neither the listener nor Log.
			if (logListener != null) {
				switch (level) {
				case 10:
					logListener.e(feature, str);
					break;
				case 20:
					logListener.w(feature, str);
					break;
				case 30:
					logListener.i(feature, str);
					break;
				case 40:
					logListener.i(feature, str);
					break;
				case 50:
					logListener.d(feature, str);
					break;
				case 60:
					logListener.v(feature, str);
					break;

				default:
					break;
				}
				return;
			}

			if (!DebugConfig.isDebugEnabled()) {
				return;
			}

			// An unknown level leaves priority 0, which is passed to Log.println as it is.
			int androidLevel = 0;
			switch (level) {
			case 10:
				androidLevel = Log.ERROR;
				break;
			case 20:
				androidLevel = Log.WARN;
				break;
			case 30:
			case 40:
				androidLevel = Log.INFO;
				break;
			case 50:
				androidLevel = Log.DEBUG;
				break;
			case 60:
				androidLevel = Log.VERBOSE;
				break;
			default:
				break;
			}

			Log.println(androidLevel, feature, str);
		} catch (MissingFormatArgumentException e) {
			e.printStackTrace();
			return;
		} catch (Exception e) {
			e.printStackTrace();
			return;
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
			return;
		}
	}

	static public int logInfo(String tag, String message) {

		log(null, 0, 40, tag, message);

		return 0;
	}

	public static int logException(String tag, Throwable tr) {
		return logExceptionWithMessage(tag, tr, "");
	}

	/**
	 * Logs at level 20. The message, if any, comes first, then a newline, then the stack trace, so
	 * a null throwable with message "x" logs "x\n".
	 */
	public static int logExceptionWithMessage(String tag, Throwable tr,
			String message) {
		String str = "";

		if (!TextUtils.isEmpty(message))
			str = message + '\n';

		if (tr != null)
			str += Log.getStackTraceString(tr);

		log(null, 0, 20, tag, str);

		return 0;
	}
}
