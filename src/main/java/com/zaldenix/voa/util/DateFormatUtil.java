/*
 * Converts date strings by removing every hyphen, and returns null when given null.
 */
package com.zaldenix.voa.util;

/**
 * 日期字符串格式转换
 */
public class DateFormatUtil {

	/**
	 * 去掉日期中的分隔符 "-"，如 "2016-05-04 10:20:30" 变为 "20160504 10:20:30"
	 */
	public static String transformWithoutSub(String date) {
		if (date == null) {
			return null;
		}
		return date.replace("-", "");
	}
}
