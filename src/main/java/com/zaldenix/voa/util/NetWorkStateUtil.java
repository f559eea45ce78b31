/*
 * Classifies the current connection as none, mobile or other through the application instance, so
 * callers pass no Context; both public methods share one lookup of the active network, and an
 * unconnected network counts as none.
 */
package com.zaldenix.voa.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.zaldenix.voa.frame.crash.CrashApplication;

/**
 * 当前网络类型
 */
public class NetWorkStateUtil {
	public static final int NONE = 0;
	public static final int MOBILE = 1;
	public static final int WIFI = 2;

	/**
	 * @return 0 无网络，1 移动网络（下载前询问），2 WIFI 或其他网络
	 */
	public static int getAPNType() {
		NetworkInfo info = getActiveNetworkInfo();
		if (info == null || !info.isConnected()) {
			return NONE;
		}
		// Any connected type other than mobile, such as Wi-Fi or Ethernet, is reported as WIFI.
		return info.getType() == ConnectivityManager.TYPE_MOBILE ? MOBILE : WIFI;
	}

	public static boolean isConnectingToInternet() {
		NetworkInfo info = getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	private static NetworkInfo getActiveNetworkInfo() {
		ConnectivityManager cm = (ConnectivityManager) CrashApplication.getInstance()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		return cm == null ? null : cm.getActiveNetworkInfo();
	}
}
