package com.pelviza.gps.adc.activity.location;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;

import com.pelviza.gps.adc.activity.MainApplication;
import com.pelviza.gps.adc.activity.common.Constants;
import com.pelviza.gps.adc.activity.util.PrefUtil;

/**
 * Takes location updates from the GPS and network providers that are enabled. Each fix becomes
 * the application's latest location, is stored in the preferences LocationUtil reads, and is
 * broadcast as new_location_received. Without the location permission nothing is requested; the
 * callers ask for it themselves.
 */
public class LocationManager implements LocationListener {

    private Context mContext;
    private android.location.LocationManager mLocationManager;

    public LocationManager(Context context) {
        mContext = context;
        mLocationManager = (android.location.LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    /**
     * Must be called on a thread with a Looper. In background mode the interval is the one chosen
     * in the settings.
     */
    public void start(boolean isBackground) {
        long interval = isBackground
                ? PrefUtil.getLong(PrefUtil.PREF_LOCATION_BACKGROUND_INTERVAL, Constants.CONST_REQUEST_LOCATION_IN_BACKGROUND_INTERVAL)
                : Constants.CONST_REQUEST_LOCATION_IN_FOREGROUND_INTERVAL;
        try {
            for (String provider : new String[]{android.location.LocationManager.GPS_PROVIDER, android.location.LocationManager.NETWORK_PROVIDER}) {
                if (mLocationManager.isProviderEnabled(provider)) {
                    mLocationManager.requestLocationUpdates(provider, interval, Constants.CONST_SMALLEST_DISPLACEMENT, this);
                }
            }
        } catch (SecurityException e) {
            e.printStackTrace();
        }
    }

    public void stop() {
        mLocationManager.removeUpdates(this);
    }

    @Override
    public void onLocationChanged(Location location) {
        MainApplication.setLatestLocation(location);
        PrefUtil.putDouble(PrefUtil.PREF_LASTEST_LOCATION_LATITUDE, location.getLatitude());
        PrefUtil.putDouble(PrefUtil.PREF_LASTEST_LOCATION_LONGITUDE, location.getLongitude());
        PrefUtil.putLong(PrefUtil.PREF_LASTEST_LOCATION_TIME, location.getTime());

        Intent intent = new Intent(Constants.ACTION_NEW_LOCATION_RECEIVED);
        intent.putExtra(Constants.EXTRA_LOCATION, location);
        mContext.sendBroadcast(intent);
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }
}
