/*
 * Compares the calendar years of two millisecond timestamps in the device's default time zone, so
 * year boundaries follow local time.
 */
package com.zaldenix.voa.util;

import java.util.Calendar;

/**
 * 时间工具
 */
public class TimeUtil {

	/**
	 * 两个时间（毫秒）是否在同一年
	 */
	public static boolean isSameYear(long time1, long time2) {
		Calendar c1 = Calendar.getInstance();
		c1.setTimeInMillis(time1);
		Calendar c2 = Calendar.getInstance();
		c2.setTimeInMillis(time2);
		return c1.get(Calendar.YEAR) == c2.get(Calendar.YEAR);
	}
}
