/*
 * Resolves a latitude/longitude pair to an address string on a background thread and announces the
 * result with a broadcast. It also offers a static helper that splits such a string into country,
 * province, district and street. The constructor only stores the context and coordinates.
 * doInBackground passes them to LocationUtil.decodeAddress and then sends the load_address_success
 * broadcast carrying the address under KEY_ADDRESS. parseAddress does not depend on any task state
 * and can be called on its own.
 */
package com.pelviza.gps.adc.activity.task;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import com.pelviza.gps.adc.activity.util.LocationUtil;

public class LoadAddressTask extends AsyncTask<Void, Void, Void> {

    public static final String KEY_ADDRESS = "key_address";

    private Context mContext;

    private double mLatitude;

    private double mLongitude;

    public LoadAddressTask(Context context, double latitude, double longitude) {
        mContext = context;
        mLatitude = latitude;
        mLongitude = longitude;
    }

    @Override
    protected Void doInBackground(Void... voids) {
        String address = null;
        try {
            // The keep-alive setting is a process-wide system property, so it stays in effect
            // after this task returns.
            System.setProperty("http.keepAlive", "false");
            address = LocationUtil.decodeAddress(mLatitude, mLongitude);
        } catch (Exception e) {
        }
        // The broadcast is sent even when decoding threw, so receivers must expect a null
        // KEY_ADDRESS extra.
        Intent intent = new Intent();
        intent.setAction("com.dvs.tick.action.load_address_success");
        intent.putExtra(KEY_ADDRESS, address);
        mContext.sendBroadcast(intent);
        return null;
    }

    /**
     * Example: "A, B, C, D, E, F" starts at "E" and gives street E, district D, province C, and
     * country "A , B"; "F" is dropped. The array always has four slots, and slots that are never
     * reached stay null, so "X, Y" fills only street with X. A null address throws inside the try
     * and returns four nulls.
     */
    public static String[] parseAddress(String address) {
        String[] addressResult = new String[4];
        try {
            String[] addressParts = address.split(",");
            String country = null;
            String province = null;
            String district = null;
            String street = null;
            if (addressParts != null) {
                if (addressParts.length > 0) {
                    // Walks backwards from the second-to-last part; the last part is skipped
                    for (int i = addressParts.length - 2; i >= 0; i--) {
                        if (street == null) {
                            street = addressParts[i].trim();
                            if (street == null) {
                                street = "";
                            }
                        } else if (district == null) {
                            district = addressParts[i].trim();
                            if (district == null) {
                                district = "";
                            }
                        } else if (province == null) {
                            province = addressParts[i].trim();
                            if (province == null) {
                                province = "";
                            }
                        } else if (country == null) {
                            country = addressParts[i].trim();
                            if (country == null) {
                                country = "";
                            }
                        } else {
                            // Each part before the fourth one from the end is prepended to country
                            // with a " , " separator, so all leading parts end up in country.
                            country = addressParts[i].trim() + " , " + country;
                        }
                    }
                }
            }
            addressResult[0] = country;
            addressResult[1] = province;
            addressResult[2] = district;
            addressResult[3] = street;
        } catch (Exception e) {
        }
        return addressResult;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
    }
}
