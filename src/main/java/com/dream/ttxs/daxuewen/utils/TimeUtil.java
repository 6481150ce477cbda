package com.dream.ttxs.daxuewen.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 时间工具
 */
public class TimeUtil {

	/**
	 * 把毫秒时间格式化为字符串
	 * 
	 * @param time
	 *            epoch milliseconds; the server sends seconds, so callers multiply by 1000
	 * @param format
	 *            a SimpleDateFormat pattern, e.g. "yyyy-MM-dd HH:mm"
	 * @return the time in the device's time zone, e.g. 1400000000000L with "yyyy-MM-dd" gives
	 *         "2014-05-14" in China
	 */
	public static String longToString(long time, String format) {
		// A fresh SimpleDateFormat per call, because instances are not thread-safe. An invalid
		// pattern throws IllegalArgumentException.
		SimpleDateFormat dateFormat = new SimpleDateFormat(format, Locale.getDefault());
		return dateFormat.format(new Date(time));
	}
}
