package com.valvabex.hybridframe.log;

import android.util.Log;

public class Logger {

	private static int level = Log.ERROR;

	/**
	 * Set the current log level. This value determines how many and which
	 * messages will be logged.
	 * 
	 * @param newLevel
	 */
	public static void setLevel(int newLevel) {
		level = newLevel;
		Log.i("CordovaLog", "Changing log level to " + newLevel);
	}

	public static void verbose(final String tag, final String msg) {
		if (Log.VERBOSE >= level) {
			Log.v(tag, msg);
		}
	}

	public static void debug(final String tag, final String msg) {
		if (Log.DEBUG >= level) {
			Log.d(tag, msg);
		}
	}

	public static void info(final String tag, final String msg) {
		if (Log.INFO >= level) {
			Log.i(tag, msg);
		}
	}
	
	public static void warn(final String tag, final String msg) {
		if (Log.WARN >= level) {
			Log.w(tag, msg);
		}
	}

	public static void error(final String tag, final String msg) {
		if (Log.ERROR >= level) {
			Log.e(tag, msg);
		}
	}

	public static void errorWithThrowable(final String tag, final String msg,
			final Throwable tr) {
		if (Log.ERROR >= level) {
			Log.e(tag, msg, tr);
		}
	}

	/**
	 * 格式化Log信息的使用示例： Logger.debugFormat("DEBUG_TAG",
	 * 						"Call: %s, Arg: %s", "Class1", 10);
	 * 
	 * @param tag Log标识元素
	 * @param format 格式化字符串
	 * @param args 字符串显示的格式化的内容
	 */
	public static void debugFormat(final String tag, final String format,
			final Object... args) {
		if (Log.DEBUG >= level) {
			String msg = String.format(java.util.Locale.getDefault(), format,
					args);
			Log.d(tag, msg);
		}
	}

	/**
	 * 格式化Log信息的使用示例： Logger.infoFormat("INFO_TAG",
	 * 						"Call: %s, Arg: %s", "Class",10);
	 * 
	 * @param tag Log标识元素
	 * @param format 格式化字符串
	 * @param args 字符串显示的格式化的内容
	 */
	public static void infoFormat(final String tag, final String format,
			final Object... args) {
		if (Log.INFO >= level) {
			String msg = String.format(java.util.Locale.getDefault(), format,
					args);
			Log.i(tag, msg);
		}
	}
}
