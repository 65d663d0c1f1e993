package com.braletor.engine_common.SdkImpl;

import android.content.Context;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

import com.braletor.engine_common.utils.LogUtils;

/**
 * Location through Android's LocationManager: updates from every enabled provider (but the
 * passive one) reach the listener that init was given, at the interval startLocation asks for.
 */
public class MapImpl {
    private static volatile MapImpl sMapImpl = null;
    private LocationManager mLocationManager;
    private LocationListener mLocationListener;

    private MapImpl() {
    }

    public static MapImpl getInstance() {
        if (sMapImpl == null) {
            synchronized (MapImpl.class) {
                if (sMapImpl == null) {
                    sMapImpl = new MapImpl();
                }
            }
        }
        return sMapImpl;
    }

    public void init(Context context, LocationListener listener) {
        LogUtils.d("MapImpl--init");
        mLocationManager = (LocationManager) context.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
        mLocationListener = listener;
    }

    /**
     * Only interval (milliseconds between updates) shapes the Android request; the other options
     * belong to the map SDK and are logged.
     */
    public void startLocation(int minTime, boolean isPush, int interval, int buyerRequired, boolean multiple,
                              boolean isNice, boolean lastGPS, int coos, boolean isPic, boolean isNoti,
                              boolean interrupted, int limitTime) {
        LogUtils.d("MapImpl--startLocation minTime:" + minTime + " isPush:" + isPush + " interval:" + interval
                + " buyerRequired:" + buyerRequired + " multiple:" + multiple + " isNice:" + isNice
                + " lastGPS:" + lastGPS + " coos:" + coos + " isPic:" + isPic + " isNoti:" + isNoti
                + " interrupted:" + interrupted + " limitTime:" + limitTime);
        if (mLocationManager == null || mLocationListener == null) {
            LogUtils.e("MapImpl--startLocation before initMap");
            return;
        }
        try {
            for (String provider : mLocationManager.getProviders(true)) {
                // The passive provider only repeats what the others find.
                if (LocationManager.PASSIVE_PROVIDER.equals(provider)) continue;
                mLocationManager.requestLocationUpdates(provider, interval, 0, mLocationListener,
                        Looper.getMainLooper());
            }
        } catch (SecurityException e) {
            LogUtils.e("MapImpl--no location permission : " + e.getMessage());
        }
    }

    public void stopLocation() {
        LogUtils.d("MapImpl--stopLocation");
        if (mLocationManager != null && mLocationListener != null) {
            mLocationManager.removeUpdates(mLocationListener);
        }
    }
}
