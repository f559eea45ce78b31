/*
 * Accepts only a non-null 11-digit string starting 1 then 3-9, e.g. 13812345678 but not
 * 12812345678.
 */
package com.zaldenix.voa.util;

import java.util.regex.Pattern;

/**
 * 手机号码校验（中国大陆 11 位手机号）
 */
public class TelNumMatch {
	private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");

	public static boolean isPhonenumberLegal(String phoneNum) {
		return phoneNum != null && MOBILE.matcher(phoneNum).matches();
	}
}
