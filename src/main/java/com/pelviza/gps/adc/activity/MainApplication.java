/*
 * Holds process-wide state in static fields and sets up shared services when the process starts.
 * onCreate builds the Retrofit API on the client from getSafeHttpClient, opens the database
 * through initDatabase, registers the icon font, creates a notification channel on Android O and
 * later, starts TickService, and starts RegistrationIntentService when no push id is stored.
 * Screens and services then read and replace the agent, visit, order details, latest location, API
 * and database helper through the static getters and setters. Each setter only swaps the
 * reference, and nothing synchronizes access. The static context is null until onCreate runs, so
 * getContext and getPushId depend on that order.
 */
package com.pelviza.gps.adc.activity;

import android.app.ActivityManager;
import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Build;

import androidx.multidex.MultiDex;

import com.pelviza.gps.adc.activity.common.Api;
import com.pelviza.gps.adc.activity.common.Constants;
import com.pelviza.gps.adc.activity.database.DatabaseHelper;
import com.pelviza.gps.adc.activity.model.Agent;
import com.pelviza.gps.adc.activity.model.OrderDetail;
import com.pelviza.gps.adc.activity.model.Visit;
import com.pelviza.gps.adc.activity.service.RegistrationIntentService;
import com.pelviza.gps.adc.activity.service.TickService;
import com.pelviza.gps.adc.activity.util.FontDescriptor;
import com.pelviza.gps.adc.activity.util.PrefUtil;
import com.joanzapata.iconify.Iconify;

import java.security.cert.CertificateException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.converter.jackson.JacksonConverterFactory;

/**
 * Custom Application
 */
public class MainApplication extends Application {

    /**
     * Agent being viewed or edited across screens; ActivityAgent treats null as add mode and
     * leaves a placeholder here until a save succeeds.
     */
    private static Agent agent = null;
    /**
     * Starts at Constants.INVALID_USER_ID until setUserId is called, and is read back through
     * getUserId_2.
     */
    private static long userId = Constants.INVALID_USER_ID;
    /**
     * Last fix passed to setLatestLocation, null until the first one; readers in ActivityAgent use
     * coordinates of 0 while it is null.
     */
    private static Location latestLocation = null;
    private static Visit visit = null;
    /**
     * Stays null until setOrderDetails is called; the getter hands back the same list, not a copy.
     */
    private static ArrayList<OrderDetail> orderDetails = null;
    /**
     * Assigned in onCreate, so callers that run before it see null.
     */
    private static Api api;
    /**
     * Created lazily by initDatabase; closeDatabase closes it but leaves this reference set.
     */
    private static DatabaseHelper databaseHelper;
    /**
     * Application context captured in onCreate and used by getPushId to start the registration
     * service.
     */
    private static Context context;

    public static Agent getAgent() {
        return agent;
    }

    public static void setAgent(Agent info) {
        agent = info;
    }

    public static long getUserId_2() {
        return userId;
    }

    public static void setUserId(long id) {
        userId = id;
    }

    public static Location getLatestLocation() {
        return latestLocation;
    }

    public static void setLatestLocation(Location location) {
        latestLocation = location;
    }

    public static Visit getVisit() {
        return visit;
    }

    public static void setVisit(Visit info) {
        visit = info;
    }

    public static ArrayList<OrderDetail> getOrderDetails() {
        return orderDetails;
    }

    public static void setOrderDetails(ArrayList<OrderDetail> infos) {
        orderDetails = infos;
    }

    public static Api getApi() {
        return api;
    }

    public static void setApi(Api info) {
        api = info;
    }

    public static DatabaseHelper getDatabaseHelper() {
        return databaseHelper;
    }

    public static void setDatabaseHelper(DatabaseHelper databaseHelper) {
        MainApplication.databaseHelper = databaseHelper;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Assigned before the other steps, so getContext returns null only before this point.
        context = getApplicationContext();

        // Exit when the top activity does not belong to this application
        ActivityManager am = (android.app.ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        // Only the first task's top activity is checked, though up to 10 tasks are requested. An
        // empty list or a null top activity lets startup continue, and any class name that
        // contains the package string anywhere passes the test.
        List<ActivityManager.RunningTaskInfo> taskInfo = am.getRunningTasks(10);
        if (!taskInfo.isEmpty()) {
            ActivityManager.RunningTaskInfo runningTaskInfo = taskInfo.get(0);
            ComponentName componentInfo = runningTaskInfo.topActivity;

            if (componentInfo != null) {
                String currentActivity = componentInfo.getClassName();

                if (!currentActivity.contains("com.pelviza.gps.adc.activity")) {
                    System.exit(1);
                }
            }
        }

        // Api
        setApi(getRetrofit(getSafeHttpClient()).create(Api.class));

        // Database
        initDatabase(getApplicationContext());

        // Static initialization of a FontDescriptor with the Icon(s) to use.
        Iconify.with(new FontDescriptor());

        // The channel TickService and TickMessagingService post their notifications to
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).createNotificationChannel(
                    new NotificationChannel("fcm_default_channel", getString(R.string.app_name),
                            NotificationManager.IMPORTANCE_DEFAULT));
        }

        // Start Service
        startService(new Intent(this, TickService.class));

        // Init push Id
        if (null == PrefUtil.getString("com.dvs.tick.pref.push_id", null)) {
            // This checks only for null, while getPushId also treats an empty stored id as missing
            // and starts the same service.
            startService(new Intent(this, RegistrationIntentService.class));
        }
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);

        // Multidex is installed while the base context attaches, which happens before onCreate and
        // any class loading from secondary dex files.
        MultiDex.install(this);
    }

    /**
     * Returns null when called before onCreate has run.
     */
    public static Context getContext() {
        return context;
    }

    /**
     * Returns a {@link Retrofit} instance.
     */
    public static Retrofit getRetrofit() {

        // Builds a new Retrofit object on every call. The base URL comes from the system property
        // com.dvs.tick.setting.api_url when it is set and from the built-in default otherwise, and
        // bodies are converted with Jackson.
        return new Retrofit.Builder()
                .baseUrl(System.getProperty("com.dvs.tick.setting.api_url", "https://api.example/gapi/v3.0/"))
                .addConverterFactory(JacksonConverterFactory.create())
                .client(getSafeHttpClient())
                .build();
    }

    /**
     * Returns a {@link Retrofit} instance.
     *
     * @param httpClient an {@link OkHttpClient} instance to apply to the Retrofit API.
     */
    public static Retrofit getRetrofit(OkHttpClient httpClient) {

        // Same setup as the no-argument overload, but with the caller's client; onCreate uses this
        // to pass in the client from getSafeHttpClient.
        return new Retrofit.Builder()
                .baseUrl(System.getProperty("com.dvs.tick.setting.api_url", "https://api.example/gapi/v3.0/"))
                .addConverterFactory(JacksonConverterFactory.create())
                .client(httpClient)
                .build();
    }

    /**
     * Returns an {@link OkHttpClient} instance configured to trust any SSL certificate.
     */
    public static OkHttpClient getUnSafeHttpClient() {

        // Create a trust manager that does not validate certificate chains
        final TrustManager[] trustAllCerts = new TrustManager[]{
                new X509TrustManager() {
                    @Override
                    public void checkClientTrusted(java.security.cert.X509Certificate[] chain, String authType) throws CertificateException {
                    }

                    @Override
                    public void checkServerTrusted(java.security.cert.X509Certificate[] chain, String authType) throws CertificateException {
                        try {
                            chain[0].checkValidity();
                        } catch (Exception ex) {
                        }
                    }

                    @Override
                    public java.security.cert.X509Certificate[] getAcceptedIssuers() {
                        return new java.security.cert.X509Certificate[0];
                    }
                }
        };

        OkHttpClient.Builder builder = new OkHttpClient.Builder();

        try {
            // Install the all-trusting trust manager
            final SSLContext sslContext = SSLContext.getInstance("SSL");
            sslContext.init(null, trustAllCerts, new java.security.SecureRandom());

            // Create an ssl socket factory with our all-trusting manager
            final javax.net.ssl.SSLSocketFactory sslSocketFactory = sslContext.getSocketFactory();

            builder = new OkHttpClient.Builder()
                    .connectTimeout(Constants.MAX_HTTP_CONNECT_TIMEOUT, TimeUnit.SECONDS)
                    .readTimeout(Constants.MAX_HTTP_READ, TimeUnit.SECONDS)
                    .writeTimeout(Constants.MAX_HTTP_WRITE, TimeUnit.SECONDS)
                    .sslSocketFactory(sslSocketFactory);

        } catch (Exception e) {
            e.printStackTrace();
        }

        return builder.build();
    }

    public static OkHttpClient getSafeHttpClient() {
        // Leaves TLS at OkHttp's defaults and applies the connect, read and write limits from
        // Constants, each in seconds.
        return new OkHttpClient.Builder()
                .connectTimeout(Constants.MAX_HTTP_CONNECT_TIMEOUT, TimeUnit.SECONDS)
                .readTimeout(Constants.MAX_HTTP_READ, TimeUnit.SECONDS)
                .writeTimeout(Constants.MAX_HTTP_WRITE, TimeUnit.SECONDS).build();
    }

    /**
     * Returns the stored id as read, which may be null or empty. In that case it also starts
     * RegistrationIntentService through the static context, so onCreate must have run, and this
     * call still returns the old null or empty value.
     */
    public static String getPushId() {
        String pushId = PrefUtil.getString("com.dvs.tick.pref.push_id", null);

        if (pushId == null || pushId.isEmpty()) {
            // Init push Id
            Intent i = new Intent(getContext(), RegistrationIntentService.class);
            getContext().startService(i);
        }

        return pushId;
    }

    /**
     * Does nothing once a helper exists. Otherwise, a stored version read as -1 when absent, or
     * any stored version below DatabaseHelper.DATABASE_CURRENT_VERSION, triggers a reset before
     * the helper is built. Example: stored 3 with current 4 saves 4 and sets the data date to 0,
     * while stored 4 with current 4 leaves both alone.
     */
    public static void initDatabase(Context context) {
        if (getDatabaseHelper() == null) {
            // when the database version is newer than the stored one, reset the data update date
            if (DatabaseHelper.DATABASE_CURRENT_VERSION > PrefUtil.getInt("com.pelviza.gpd.database.version", -1)) {
                // store the new database version
                PrefUtil.putInt("com.pelviza.gpd.database.version", DatabaseHelper.DATABASE_CURRENT_VERSION);

                // reset the update date of data to zero
                PrefUtil.putLong("com.dvs.tick.pref.data_updated_date", 0);
            }

            // The helper is given the application context rather than the context passed in.
            setDatabaseHelper(new DatabaseHelper(context.getApplicationContext()));
        }
    }

    /**
     * Closes through closeDB but keeps the static reference, so a later initDatabase sees a helper
     * and does not build a new one.
     */
    public static void closeDatabase() {
        if (getDatabaseHelper() != null) {
            getDatabaseHelper().closeDB();
        }
    }
}
