/*
 * Resolves a coordinate to a street address through a JSON geocoding endpoint, measures
 * great-circle distance between two points, and produces the device's latest known location.
 * decodeAddress calls getAddress to POST the coordinate, then scans the reply for an addr field.
 * getCurrentLocation builds a Location from the last fix saved in preferences. When the activity
 * has a grandparent activity, it passes that to getLocationFromMain, which asks its
 * LocationService first and falls back to the same preference values. Every member is static and
 * the class keeps no state of its own.
 */
package com.pelviza.gps.adc.activity.util;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.util.Log;

import com.pelviza.gps.adc.activity.MainActivity;
import com.pelviza.gps.adc.activity.location.LocationService;
import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonParser;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;

public class LocationUtil {

   /**
    * Returns the first addr value in the reply, upper-cased. Returns null when the request gave no
    * body, the body is the timeout marker, or the field is absent. Parser errors propagate as
    * exceptions.
    */
   public static String decodeAddress(double latitude, double longitude)
         throws Exception {
      JsonParser jsonParser = null;

      try {

          // The geocoder endpoint can be overridden through a JVM system property; otherwise the
          // built-in default is used.
          String url = System.getProperty("com.dvs.tick.setting.geocoder_url", "http://geo.example/v1.1/geocode");
          String response = getAddress(latitude, longitude, url);
          Log.i("response", response+"");

         if (response != null && !NetworkUtil.CONNECTION_TIMEOUT_RESULT.equals(response)) {
            jsonParser = new JsonFactory().createJsonParser(response);

             // Streams through every token instead of binding the whole document, so the first
             // field named addr at any nesting depth wins.
             while (jsonParser.nextToken() != null) {
                 if ("addr".equals(jsonParser.getCurrentName())) {
                     // Moves from the field name to its value before reading it.
                     jsonParser.nextToken();
                     String addr = jsonParser.getValueAsString();
                     Log.i("jsonParser", addr+"");
                     return addr != null ? addr.toUpperCase() : null;
                 }
             }

         }
      } finally {
         if (jsonParser != null) {
            jsonParser.close();
         }
      }
      return null;
   }

   public static float calculateDistance(double initLatitude, double initLongitude,
         double destLatitude, double destLongitude) {

      // A point at exactly 0,0 is treated as unset, so any pair involving it measures 0 rather
      // than a real distance.
      if ((initLatitude == 0 && initLongitude == 0)
                || (destLatitude == 0 && destLongitude == 0)) {
         return 0;
      }

      // create result variables
      double distance = 0;

      // get the difference between our two points then convert the difference
      // into radians
      double diffLat = Math.toRadians(destLatitude - initLatitude);
      double diffLong = Math.toRadians(destLongitude - initLongitude);

      // calculate the distance using some complex trig
      double a = (Math.sin(diffLat / 2) * Math.sin(diffLat / 2))
            + (Math.cos(Math.toRadians(initLatitude))
                  * Math.cos(Math.toRadians(destLatitude))
                  * Math.sin(diffLong / 2) * Math.sin(diffLong / 2));

      // c is the central angle in radians. For points one degree of latitude apart it is about
      // 0.01745, which gives 3958.75 × 0.01745 ≈ 69.09 miles and, after × 1609, about 111,170
      // metres.
      double c = 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));

      // now zoom it out by the average radius of the earth
      distance = (3958.75 * c);

      // now convert to Meters
      distance = distance * 1609;

      return (float) distance;
   }

   public static Location getCurrentLocation(Activity activity) {
      double latitude = PrefUtil.getDouble(
              PrefUtil.PREF_LASTEST_LOCATION_LATITUDE, -1);
      double longitude = PrefUtil.getDouble(
                PrefUtil.PREF_LASTEST_LOCATION_LONGITUDE, -1);
      long time = PrefUtil.getLong(
              PrefUtil.PREF_LASTEST_LOCATION_TIME, 0);

      // The preference defaults, latitude and longitude -1 and time 0, mark that no fix was ever
      // saved.
      Location storedLocation = new Location("");
      storedLocation.setLatitude(latitude);
      storedLocation.setLongitude(longitude);
      storedLocation.setTime(time);

      try {
         // The MainActivity, when there is one, is expected to be this activity's grandparent.
         // Without one, the saved preference location is returned, and any exception along the way
         // ends the same way.
         Activity parentActivity = activity.getParent();
         Context mainContext = null;
         if (parentActivity != null) {
            mainContext = parentActivity.getParent();
         }

         if (mainContext == null) {
            return storedLocation;
         }
         return getLocationFromMain(mainContext);
      } catch (Exception e) {
         e.printStackTrace();
      }

      return storedLocation;
   }

    public static Location getLocationFromMain(Context mainContext) {
        Location lastKnownLocation = null;
        try {
            // A context that is not a MainActivity throws ClassCastException here. It is caught,
            // so the preference fallback below still applies.
            LocationService service = ((MainActivity) mainContext).getLocationService();
            if (service != null) {
                lastKnownLocation = service.getLastestLocation();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (lastKnownLocation == null) {
            double latitude = PrefUtil.getDouble(PrefUtil.PREF_LASTEST_LOCATION_LATITUDE, -1);
            double longitude = PrefUtil.getDouble(PrefUtil.PREF_LASTEST_LOCATION_LONGITUDE, -1);
            long time = PrefUtil.getLong(PrefUtil.PREF_LASTEST_LOCATION_TIME, 0);

            lastKnownLocation = new Location("");
            lastKnownLocation.setLatitude(latitude);
            lastKnownLocation.setLongitude(longitude);
            lastKnownLocation.setTime(time);
        }
        return lastKnownLocation;
    }

   public static String getAddress(double latitude, double longitude, String baseUrl) {
       String result = null;
       HttpClient client = new DefaultHttpClient();

       try {
           HttpContext localContext = new BasicHttpContext();
           HttpPost post = new HttpPost(baseUrl);

           // %s formats each double with Double.toString, so 10.5 and 106.7 give
           // {"latLngs":[{"id":"address","lat":10.5,"lng":106.7}]}.
           String strJson = "{\"latLngs\":[{\"id\":\"address\",\"lat\":%s,\"lng\":%s}]}";
           strJson = String.format(strJson,latitude,longitude);

           post.setHeader("Content-type", "application/json");
           StringEntity entity = new StringEntity(strJson);
           post.setEntity(entity);
           // The body is read whatever the HTTP status is; only transport or read failures leave
           // result null.
           HttpResponse response = client.execute(post, localContext);
           HttpEntity httpEntity = response.getEntity();
           result = EntityUtils.toString(httpEntity);

       } catch (Exception e) {
           e.printStackTrace();
       } finally {
           // Each call owns a fresh client, so its connections are shut down here on success and
           // failure alike.
           client.getConnectionManager().shutdown();
       }
       return result;
   }
}
