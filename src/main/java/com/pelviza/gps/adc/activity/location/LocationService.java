package com.pelviza.gps.adc.activity.location;

import android.app.Service;
import android.content.Intent;
import android.location.Location;
import android.os.Binder;
import android.os.IBinder;

import com.pelviza.gps.adc.activity.MainApplication;

/**
 * Tracks the location in the background for as long as it is bound or started, at the interval
 * chosen in the settings.
 */
public class LocationService extends Service {

    private final IBinder mBinder = new ServiceBinder();
    private LocationManager mLocationController;

    public class ServiceBinder extends Binder {
        public LocationService getService() {
            return LocationService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mLocationController = new LocationManager(this);
        mLocationController.start(true);
    }

    @Override
    public void onDestroy() {
        mLocationController.stop();
        super.onDestroy();
    }

    /**
     * Null until the first fix of this process.
     */
    public Location getLastestLocation() {
        return MainApplication.getLatestLocation();
    }
}
