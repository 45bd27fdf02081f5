/*
 * Fetches the current time from a web time service and stores the offset between that time and the
 * device clock in preferences. The service URL comes from a system property, with a built-in
 * default. doInBackground returns either the server time in milliseconds or one of three small
 * result codes. onPostExecute tells these apart, computes the offset on success and always writes
 * the delta preference.
 */
package com.pelviza.gps.adc.activity.task;

import android.content.Context;
import android.os.AsyncTask;

import com.pelviza.gps.adc.activity.model.ResponseServerDateTimeObject;
import com.pelviza.gps.adc.activity.util.NetworkUtil;
import com.pelviza.gps.adc.activity.util.PrefUtil;
import com.pelviza.gps.adc.activity.util.WebServicesHelper;
import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.ObjectMapper;

public class LoadSystemDateTimeTask extends AsyncTask<Void, Void, Long> {

    /**
     * These codes share the Long result with real server times; onPostExecute tells them apart
     * only by comparing against these three values.
     */
    public static final long RESULT_FAIL = 1;

    public static final long RESULT_NO_CONNECTION = 2;

    public static final long RESULT_CONNECTION_TIMEOUT = 3;

    private Context mContext;

    public LoadSystemDateTimeTask(Context context) {
        mContext = context;
    }

    @Override
    protected Long doInBackground(Void... voids) {
        if (!NetworkUtil.hasNetworkConnection(mContext)) {
            return RESULT_NO_CONNECTION;
        }
        try {
            String response = WebServicesHelper.getResponse(System.getProperty("com.dvs.tick.setting.time_url", "https://time-service.example/api/web/time.php"), null);
            if (response == null) {
                return RESULT_FAIL;
            }
            // WebServicesHelper reports a timeout by returning this marker string instead of a
            // response body.
            if ("com.dvs.tick.connections.timeout_result".equals(response)) {
                return RESULT_CONNECTION_TIMEOUT;
            }
            JsonFactory jfactory = new JsonFactory();
            JsonParser jParser = jfactory.createParser(response);
            ObjectMapper mapper = new ObjectMapper();
            if (jParser == null) {
                return RESULT_FAIL;
            }
            ResponseServerDateTimeObject objectResponse = mapper.readValue(jParser, ResponseServerDateTimeObject.class);
            if (objectResponse == null) {
                return RESULT_FAIL;
            }
            // The unixtime value is multiplied by 1000 into milliseconds, for example
            // 1,700,000,000 becomes 1,700,000,000,000.
            return objectResponse.getUnixtime() * 1000L;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return RESULT_FAIL;
    }

    @Override
    protected void onPostExecute(Long result) {
        long currentTimeMillis = System.currentTimeMillis();
        long deltaTime = PrefUtil.getLong("com.dvs.tick.pref.changed_date_time_receiver.delta", 0);
        // Any value other than the result codes is the server time in milliseconds
        if (result != RESULT_FAIL && result != RESULT_NO_CONNECTION && result != RESULT_CONNECTION_TIMEOUT) {
            // Example: server 1,000,005,000 ms and device 1,000,000,000 ms give a delta of 5,000,
            // meaning the device is 5 s behind. The need-to-update flag is cleared only on this
            // success path.
            deltaTime = result - currentTimeMillis;
            PrefUtil.putBoolean("com.dvs.tick.pref.changed_date_time_receiver.nedd_to_update_delta", false);
        }
        // On any result code, the previously stored delta (default 0) is written back unchanged.
        PrefUtil.putLong("com.dvs.tick.pref.changed_date_time_receiver.delta", deltaTime);
    }
}
