/*
 * Reports connectivity and GPS provider state through Android system services. It also holds
 * response status codes and a marker string that decodeAddress compares a response body against.
 */
package com.pelviza.gps.adc.activity.util;

import android.content.Context;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtil {
    public static boolean hasNetworkConnection(Context context) {
        boolean wifiConnected = false;
        boolean mobileConnected = false;

        if (context == null) {
            return false;
        }

        ConnectivityManager connectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager != null) {
            NetworkInfo[] networkInfoList = connectivityManager.getAllNetworkInfo();
            if (networkInfoList != null) {
                // Returns true if any WIFI or MOBILE entry is connected. Other network types are
                // ignored, and a missing ConnectivityManager or list counts as offline.
                for (NetworkInfo netInfo : networkInfoList) {
                    if (netInfo.getTypeName().equalsIgnoreCase("WIFI")) {
                        if (netInfo.isConnected()) {
                            wifiConnected = true;
                        }
                    }
                    if (netInfo.getTypeName().equalsIgnoreCase("MOBILE")) {
                        if (netInfo.isConnected()) {
                            mobileConnected = true;
                        }
                    }
                }
            }
        }

        return wifiConnected || mobileConnected ? true : false;
    }

    public static boolean isGpsOn(Context context){
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // Only the GPS provider is checked; network-based location being enabled does not count.
        if ( !locationManager.isProviderEnabled( LocationManager.GPS_PROVIDER ) ) {
            return false;
        }
        return true;
    }

    //Response state
    public static final int CONNECTION_STATUS_OK = 0;
    public static final int CONNECTION_STATUS_TIMEOUT = 1;
    public static final int CONNECTION_STATUS_CONNECTION_FAIL = 2;

    /**
     * Compared by value against a response body to detect a timeout.
     */
    public static final String CONNECTION_TIMEOUT_RESULT = "com.dvs.tick.connections.timeout_result";
}
