package com.zaldenix.voa.util;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import com.zaldenix.voa.frame.crash.CrashApplication;

public class GetLocationUtil {
    private static final String TAG = GetLocationUtil.class.getSimpleName();
    private static GetLocationUtil instance;
    private double latitude = 0.0; //  纬度
    private double longitude = 0.0; // 经度

    public static GetLocationUtil getInstance(Context context) {
        if (instance == null) {
            synchronized (GetLocationUtil.class) {
                instance = new GetLocationUtil();
            }
        }
        return instance;
    }

    /**
     * 获取地理位置，在子线程中调用.
     *
     * @return mlat, mLong；
     */

    public String[] getLocation() {
        // GPS is preferred. The network provider is used only when GPS is disabled. Both paths
        // read the last known fix rather than waiting for a new one.
        LocationManager manager = (LocationManager) CrashApplication.getInstance().getSystemService(Context.LOCATION_SERVICE);
        if (manager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            Location location = manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            if (location != null) {
                latitude = location.getLatitude();
                longitude = location.getLongitude();
            }
        } else if (manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
            // Updates are requested every 1000 ms with no minimum distance, so the network
            // provider keeps refreshing its last known fix. They are delivered on the main looper,
            // as the calling worker thread has none.
            manager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 1000, 0, locationListener,
                    Looper.getMainLooper());
            Location location = manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            if (location != null) {
                latitude = location.getLatitude();
                longitude = location.getLongitude();
            }
        }
        // With no fix, the previous values are kept. Before any fix, this gives "0.0" and "0.0".
        String mlat = latitude + "";
        String mLong = longitude + "";
        String[] locationP = {mlat, mLong};
        // A value of 0.0/0.0 counts as no fix. The listener is removed here after a nonzero
        // coordinate is seen, or by itself at its first fix.
        if (latitude != 0.0 || longitude != 0.0) {
            manager.removeUpdates(locationListener);
        }
        return locationP;
    }

    /**
     * The listener only keeps the update request registered until the first fix arrives; that fix
     * is then the last known one that getLocation reads.
     */
    LocationListener locationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            ((LocationManager) CrashApplication.getInstance().getSystemService(Context.LOCATION_SERVICE))
                    .removeUpdates(this);
        }

        @Override
        public void onProviderDisabled(String provider) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

    };

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }
}
