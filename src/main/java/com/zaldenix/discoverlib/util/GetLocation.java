/*
 * Reads the last known location without asking for a new fix, trying GPS and then the network
 * provider. It returns latitude and longitude as strings. getInstance builds a new object on every
 * call and keeps only the application context.
 */
package com.zaldenix.discoverlib.util;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

/**
 * 取最近一次定位（GPS 优先，其次网络）。没有定位时经纬度都是 "0"。
 */
public class GetLocation {
	private final Context context;

	private GetLocation(Context context) {
		this.context = context.getApplicationContext();
	}

	public static GetLocation getInstance(Context context) {
		return new GetLocation(context);
	}

	/**
	 * @return {纬度, 经度}，没有定位时为 {"0", "0"}
	 */
	public String[] getLocation() {
		Location location = null;
		// A missing permission or an unknown provider ends the lookup with location still null,
		// which gives the "0" pair.
		try {
			LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
			if (manager != null) {
				location = manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
				if (location == null) {
					// Consulted only when GPS has no cached fix.
					location = manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
				}
			}
		} catch (SecurityException e) {
			// 没有定位权限
		} catch (IllegalArgumentException e) {
			// 没有该定位方式
		}
		if (location == null) {
			return new String[]{"0", "0"};
		}
		// Latitude comes first, then longitude, each written with String.valueOf(double).
		return new String[]{String.valueOf(location.getLatitude()), String.valueOf(location.getLongitude())};
	}
}
