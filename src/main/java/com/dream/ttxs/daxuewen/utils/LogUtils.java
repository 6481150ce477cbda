package com.dream.ttxs.daxuewen.utils;

import android.util.Log;

import com.dream.ttxs.daxuewen.BuildConfig;

/**
 * 日志工具
 */
public class LogUtils {

	/**
	 * Filter logcat by this tag to see only this app's output.
	 */
	public static final String TAG = "Daxuewen";

	/**
	 * Writes to logcat under the tag "Daxuewen", only in debug builds. A null message is logged
	 * as the text "null".
	 */
	public static void logDebug(String debug) {
		// Catches what Log.d throws on a plain JVM, e.g. unit tests where android.util.Log is not
		// mocked.
		try {
			if (BuildConfig.DEBUG) {
				Log.d(TAG, String.valueOf(debug));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
