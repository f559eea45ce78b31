/*
 * Reads the hardware address of the interface named wlan0 and formats it as colon-separated
 * lowercase hex pairs. It returns DEFAULT_MAC when that interface is absent, has no address, or
 * the lookup throws.
 */
package com.zaldenix.voa.util;

import java.net.NetworkInterface;
import java.util.Collections;

/**
 * 设备标识：无线网卡的 MAC 地址。读不到时（Android 6 以后常见）返回系统给应用的固定值 02:00:00:00:00:00
 */
public class MacAddressUtil {
	private static final String DEFAULT_MAC = "02:00:00:00:00:00";

	public static String getMacAddress() {
		try {
			for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
				if (!"wlan0".equalsIgnoreCase(ni.getName())) {
					continue;
				}
				byte[] mac = ni.getHardwareAddress();
				if (mac == null || mac.length == 0) {
					// An empty address ends the search at once, since no interface other than
					// wlan0 is considered.
					break;
				}
				StringBuilder sb = new StringBuilder();
				for (byte b : mac) {
					if (sb.length() > 0) {
						sb.append(':');
					}
					// Masking with 0xff maps a negative byte into 0 to 255, so -1 prints as "ff"
					// rather than a sign-extended value.
					sb.append(String.format("%02x", b & 0xff));
				}
				return sb.toString();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return DEFAULT_MAC;
	}
}
