/*
 * Thin wrappers over android.util.Log. log and printLog write at verbose level, while debug, info
 * and error map to d, i and e.
 */
package com.norvitix.util;

import android.util.Log;

/**
 * 日志工具类，按级别输出到 logcat；msg 为 null 时输出 "null"
 */
public class LogUtils {

	public static void log(String tag, String msg) {
		Log.v(tag, String.valueOf(msg));
	}

	public static void printLog(String tag, String msg) {
		log(tag, msg);
	}

	public static void debug(String tag, String msg) {
		Log.d(tag, String.valueOf(msg));
	}

	public static void info(String tag, String msg) {
		Log.i(tag, String.valueOf(msg));
	}

	public static void error(String tag, String msg) {
		Log.e(tag, String.valueOf(msg));
	}
}
