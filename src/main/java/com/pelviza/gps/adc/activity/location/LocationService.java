package com.pelviza.gps.adc.activity.location;

import android.app.Service;
import android.content.Intent;
import android.location.Location;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.pelviza.gps.adc.activity.MainApplication;
import com.pelviza.gps.adc.activity.common.Api;
import com.pelviza.gps.adc.activity.common.Constants;
import com.pelviza.gps.adc.activity.model.Error;
import com.pelviza.gps.adc.activity.model.ResponseLocationObject;
import com.pelviza.gps.adc.activity.util.NetworkUtil;
import com.pelviza.gps.adc.activity.util.PrefUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

import okhttp3.RequestBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Tracks the location in the background for as long as it is bound or started, at the interval
 * chosen in the settings. The fixes are kept in memory and uploaded every
 * CONST_TIME_UPLOAD_LOCATION_INTERVAL; those the server stored are dropped, the others wait for the
 * next round.
 */
public class LocationService extends Service {

    private final IBinder mBinder = new ServiceBinder();
    private LocationManager mLocationController;
    private final ArrayList<Location> mLocations = new ArrayList<>();
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private Call<ResponseLocationObject> mUploadLocationCall = null;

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
        mLocationController = new LocationManager(this) {
            @Override
            public void onLocationChanged(Location location) {
                super.onLocationChanged(location);
                mLocations.add(location);
            }
        };
        mLocationController.start(true);
        startUploadLocationTimer();
    }

    @Override
    public void onDestroy() {
        stopUploadLocationTimer();
        mLocationController.stop();
        super.onDestroy();
    }

    /**
     * Null until the first fix of this process.
     */
    public Location getLastestLocation() {
        return MainApplication.getLatestLocation();
    }

    private void startUploadLocationTimer() {
        mHandler.postDelayed(mUploadLocationTask, Constants.CONST_TIME_UPLOAD_LOCATION_INTERVAL);
    }

    private void stopUploadLocationTimer() {
        mHandler.removeCallbacks(mUploadLocationTask);
    }

    /**
     * Runs on the main thread, as the fixes and the answers do, so the list needs no lock. Fixes
     * that arrive while a call is on its way stay behind the ones it sends; a round is skipped while
     * the last call is unanswered.
     */
    private final Runnable mUploadLocationTask = new Runnable() {
        @Override
        public void run() {
            startUploadLocationTimer();
            boolean isLogout = PrefUtil.getBoolean("com.dvs.tick.pref.is_logout", true);
            if (isLogout || mUploadLocationCall != null || mLocations.isEmpty() || !NetworkUtil.hasNetworkConnection(LocationService.this)) {
                return;
            }

            final int count = mLocations.size();
            JSONArray track = new JSONArray();
            try {
                for (Location location : mLocations) {
                    track.put(new JSONObject().put("latitude", location.getLatitude())
                            .put("longitude", location.getLongitude()).put("time", location.getTime()));
                }
            } catch (JSONException e) {
                e.printStackTrace();
                return;
            }
            mUploadLocationCall = MainApplication.getApi()
                    .sendLocation(PrefUtil.getString("com.dvs.tick.pref.token", null),
                            RequestBody.create(Api.JSON_FORMAT, track.toString()));
            mUploadLocationCall.enqueue(new Callback<ResponseLocationObject>() {
                @Override
                public void onResponse(Call<ResponseLocationObject> call, Response<ResponseLocationObject> response) {
                    mUploadLocationCall = null;
                    if (response.isSuccessful()) {
                        if (response.body() != null && response.body().getIds() != null) {
                            mLocations.subList(0, count).clear();
                        }
                    } else if (Error.parseError(response).getCode() == 401) {
                        sendBroadcast(new Intent("com.dvs.tick.action.unauthorized"));
                    }
                }

                @Override
                public void onFailure(Call<ResponseLocationObject> call, Throwable t) {
                    mUploadLocationCall = null;
                }
            });
        }
    };
}
