package com.pelviza.gps.adc.activity;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.google.android.material.textfield.TextInputLayout;
import com.pelviza.gps.adc.activity.activity.ActivityLogin;
import com.pelviza.gps.adc.activity.location.LocationService;
import com.pelviza.gps.adc.activity.service.TickService;
import com.pelviza.gps.adc.activity.util.PrefUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.function.BooleanSupplier;

import standin.StandInServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The app in its host, Robolectric, pointed at the stand-in server through its settings; the device
 * has a network, GPS on and the permissions the app asks for.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class StandInTest {

    protected static StandInServer server;
    protected TickService tickService;

    @BeforeClass
    public static void pointAppAtStandIn() throws Exception {
        if (server == null) {
            server = StandInServer.start(0);
        }
        System.setProperty("com.dvs.tick.setting.api_url", server.url("/gapi/v3.0/"));
        System.setProperty("com.dvs.tick.setting.geocoder_url", server.url("/v1.1/geocode"));
        System.setProperty("com.dvs.tick.setting.time_url", server.url("/api/web/time.php"));
        System.setProperty("com.dvs.tick.setting.directions_url", server.url("/maps/api/directions/xml"));
        System.setProperty("com.dvs.tick.setting.video_url", server.url("/upload/youtube/v3/videos"));
    }

    @Before
    public void device() throws Exception {
        // every test meets the seeded state, on the port the app was pointed at
        int port = server.port();
        server.stop();
        server = StandInServer.start(port);

        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        setNetwork(true);
    }

    /**
     * Logs in with the seeded user through ActivityLogin's form and opens the MainActivity it starts,
     * with TickService and LocationService bound as the host would bind them; waits for the sync.
     */
    protected MainActivity signIn() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ActivityLogin login = Robolectric.buildActivity(ActivityLogin.class).setup().get();
        ((TextInputLayout) login.findViewById(R.id.til_username_wrapper)).getEditText().setText("agent");
        ((TextInputLayout) login.findViewById(R.id.til_password_wrapper)).getEditText().setText("secret");
        login.findViewById(R.id.btn_sign_in).performClick();
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent main = shadowOf(app).getNextStartedActivity();

        tickService = Robolectric.buildService(TickService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, TickService.class),
                new ComponentName(app, TickService.class), tickService.onBind(null));
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, LocationService.class),
                new ComponentName(app, LocationService.class),
                Robolectric.buildService(LocationService.class).create().get().onBind(null));
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, main).setup().get();
        waitFor(() -> PrefUtil.getLong("com.dvs.tick.pref.data_updated_date", 0) > 0);
        return activity;
    }

    /** Robolectric's default networks (Wi-Fi and mobile) carry no type name; a device's do. */
    protected static void setNetwork(boolean connected) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        for (NetworkInfo info : cm.getAllNetworkInfo()) {
            ReflectionHelpers.setField(info, "mTypeName",
                    info.getType() == ConnectivityManager.TYPE_WIFI ? "WIFI" : "MOBILE");
            shadowOf(info).setConnectionStatus(connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
        }
    }

    /** Runs the main looper until the condition holds; network calls finish on other threads. */
    protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /**
     * Here one process runs all tests: the app's static state is dropped and the bound TickService's
     * timers stopped after each, as a new process on a device starts without them.
     */
    @After
    public void endProcess() throws InterruptedException {
        if (tickService != null) {
            tickService.onDestroy();
        }
        // work still on its way (a call, a background task) answers into this test, not the next
        do {
            waitFor(StandInTest::quiet);
            shadowOf(Looper.getMainLooper()).idle();
        } while (!quiet());
        MainApplication.setAgent(null);
        MainApplication.setUserId(-1);
        MainApplication.setVisit(null);
        MainApplication.setOrderDetails(null);
        MainApplication.setLatestLocation(null);
        MainApplication.setDatabaseHelper(null);
    }

    /** No OkHttp call in flight and no AsyncTask in its background work. */
    private static boolean quiet() {
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            String name = thread.getName();
            if (name.startsWith("OkHttp http") || name.startsWith("AsyncTask #")
                    && (thread.getState() == Thread.State.RUNNABLE || thread.getState() == Thread.State.BLOCKED)) {
                return false;
            }
        }
        return true;
    }
}
