package com.pelviza.gps.adc.activity.util;

import android.net.Uri;
import android.os.Bundle;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;

public class WebServicesHelper {

    private static final int TIMEOUT = 30000;

    /**
     * Blocking GET of url, with each entry of params (may be null) added as a query parameter.
     * Returns the body text, NetworkUtil.CONNECTION_TIMEOUT_RESULT on a timeout, and null on any
     * other failure or an HTTP error status. Do not call it on the main thread.
     */
    public static String getResponse(String url, Bundle params) {
        HttpURLConnection connection = null;
        try {
            Uri.Builder builder = Uri.parse(url).buildUpon();
            if (params != null) {
                for (String key : params.keySet()) {
                    builder.appendQueryParameter(key, String.valueOf(params.get(key)));
                }
            }
            connection = (HttpURLConnection) new URL(builder.build().toString()).openConnection();
            connection.setConnectTimeout(TIMEOUT);
            connection.setReadTimeout(TIMEOUT);
            if (connection.getResponseCode() >= 400) {
                return null;
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            in.close();
            return out.toString("UTF-8");
        } catch (SocketTimeoutException e) {
            return NetworkUtil.CONNECTION_TIMEOUT_RESULT;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
