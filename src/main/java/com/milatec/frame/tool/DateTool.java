/*
 * Formats a Unix timestamp in seconds as local date and time.
 */
package com.milatec.frame.tool;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateTool {
	/**
	 * 时间戳（秒）转为yyyy-MM-dd HH:mm:ss，非数字原样返回
	 */
	public static String timestampToStrTime(String timestamp) {
		// Accepts only 1 to 10 digits after trimming, so a 13-digit millisecond value or any other
		// text is returned unchanged.
		if (timestamp == null || !timestamp.trim().matches("\\d{1,10}"))
			return timestamp;
		long time = Long.parseLong(timestamp.trim()) * 1000;
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date(time));
	}
}
