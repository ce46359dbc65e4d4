/*
 * Forwards messages to Android's Log only when logLevel is high enough: at least 1 for errors, 3
 * for info, 4 for debug. logLevel starts at 0, so as initialized no method here writes anything.
 */
package com.gardelin.merchant.util;

import android.util.Log;

public class LogUtils {

	private static String TAG = "LogUtils";
	private static int logLevel = 0;

	public static void debug(String msg) {
		if (logLevel >= 4)
			Log.d(TAG, msg);
	}

	public static void info(String msg) {
		if (logLevel >= 3)
			Log.i(TAG, msg);
	}

	public static void error(String msg) {
		if (logLevel >= 1)
			Log.e(TAG, msg);
	}

	public static void errorWithTag(String tag, String msg) {
		if (logLevel >= 1)
			Log.e(tag, msg);
	}

	public static void errorWithThrowable(String tag, String msg, Throwable tr) {
		// A null message is dropped here even when the level is high enough.
		if (logLevel >= 1 && msg != null)
			Log.e(tag, msg, tr);
	}

	public static void infoWithTag(String tag, String msg) {
		if (logLevel >= 3)
			Log.i(TAG, msg);
	}
}
