/*
 * Robolectric tests for the package screen. Each case signs in through the shared helper and opens
 * the single seeded pending package from the packages list. It then records a note, a signature or
 * a camera photo and confirms or cancels. Because sending runs on other threads, the tests poll
 * the package's send status in the local database and then read what the test server stored under
 * "deliveries" and "packages". The `main` field is set by openPendingPackage or by a direct
 * signIn, so screen must only be called after one of them.
 */
package com.pelviza.gps.adc.activity;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.fasterxml.jackson.databind.JsonNode;
import com.pelviza.gps.adc.activity.activity.ActivityLogin;
import com.pelviza.gps.adc.activity.activity.ActivityPackage;
import com.pelviza.gps.adc.activity.common.Api;
import com.pelviza.gps.adc.activity.fragment.FragmentActivities;
import com.pelviza.gps.adc.activity.fragment.FragmentPackages;
import com.pelviza.gps.adc.activity.util.PrefUtil;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicInteger;

import retrofit2.Retrofit;
import retrofit2.converter.jackson.JacksonConverterFactory;

import static android.content.pm.PackageManager.PERMISSION_DENIED;
import static android.content.pm.PackageManager.PERMISSION_GRANTED;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 12: pending packages, delivered or cancelled with note, signature and photos. */
public class PackagesTest extends StandInTest {

    /**
     * Activity from the latest sign-in; screen reads its fragment manager, so it must be assigned
     * before any call to screen.
     */
    private MainActivity main;

    /** A main screen (by its menu entry) and its view, once shown. */
    private View screen(int index, Class<? extends Fragment> type) {
        // The menu item id Menu.FIRST + index picks the screen: 5 is the packages list, 1 the
        // activity history and 3 the settings elsewhere.
        main.onOptionsItemSelected(new RoboMenuItem(Menu.FIRST + index));
        // Idling the main looper lets the fragment transaction commit; without it the tag lookup
        // below returns null.
        shadowOf(Looper.getMainLooper()).idle();
        // Fragments are tagged with their class name; requireView throws if the fragment has no
        // view yet.
        return main.getSupportFragmentManager().findFragmentByTag(type.getName()).requireView();
    }

    /** Signs in and opens the pending package 41 from the packages list. */
    private ActivityPackage openPendingPackage() throws Exception {
        main = signIn();
        ListView list = screen(5, FragmentPackages.class).findViewById(R.id.lv_items);
        // A ListView in Robolectric has no child rows until populated, so getChildAt(0) would be
        // null without this.
        shadowOf(list).populateItems();
        assertEquals(1, list.getCount());
        assertEquals("PKG-0041", ((TextView) list.getChildAt(0).findViewById(R.id.tv_name)).getText().toString());
        // The click only records the start intent; the next line fetches it so the built
        // ActivityPackage receives the package's extras.
        list.performItemClick(list.getChildAt(0), 0, 0);
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return Robolectric.buildActivity(ActivityPackage.class, intent).setup().get();
    }

    /**
     * Clicks BUTTON_POSITIVE or BUTTON_NEGATIVE on the newest AlertDialog, then idles so work the
     * click posts has run before the caller asserts.
     */
    private static void press(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static int sendStatus() {
        // Reloads package 41 on every call, so waitFor sees changes written by the background
        // sender.
        return MainApplication.getDatabaseHelper().getPackage(41).getSendStatus();
    }

    @Test
    public void deliversWithNoteSignatureAndPhoto() throws Exception {
        ActivityPackage pack = openPendingPackage();
        ((EditText) pack.findViewById(R.id.edt_note)).setText("Left with the owner");
        // Tapping the signature area opens a dialog; accepting it is what makes the sent
        // "signature" non-empty below.
        pack.findViewById(R.id.layout_signature).performClick();
        press(DialogInterface.BUTTON_POSITIVE);
        shadowOf(pack).clickMenuItem(R.id.action_photo);
        // The photo action starts a camera activity for result; its recorded intent is answered
        // with a 40x30 bitmap under "data".
        Intent camera = shadowOf(pack).getNextStartedActivityForResult().intent;
        Bitmap photo = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        shadowOf(pack).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("data", photo));

        // OK only asks for confirmation; the screen finishes and sending starts after the positive
        // press.
        pack.findViewById(R.id.btn_ok).performClick();
        press(DialogInterface.BUTTON_POSITIVE);
        assertTrue(pack.isFinishing());
        // The sender runs off the main thread, so this polls for up to ten seconds until the
        // stored send status reaches 3.
        waitFor(() -> sendStatus() == 3);

        JsonNode delivery = server.stored("deliveries").get(0);
        assertEquals(41, delivery.path("deliveredPackage").asInt());
        // A delivery confirmed with OK is sent with status 1, while the cancel path below sends
        // -1.
        assertEquals(1, delivery.path("status").asInt());
        assertEquals("Left with the owner", delivery.path("deliveryNote").asText());
        assertFalse(delivery.path("signature").asText().isEmpty());
        // One photo was taken, so exactly one image is expected.
        assertEquals(1, delivery.path("images").size());

        // it has left the pending list and shows in the activity history
        RecyclerView history = screen(1, FragmentActivities.class).findViewById(R.id.lv_items);
        // A RecyclerView creates child views only after measure and layout; 480x800 leaves room
        // for the first row.
        history.measure(480, 800);
        history.layout(0, 0, 480, 800);
        assertEquals("PKG-0041", ((TextView) history.getChildAt(0).findViewById(R.id.tv_name)).getText().toString());
        assertEquals(View.VISIBLE, screen(5, FragmentPackages.class).findViewById(R.id.tv_no_one).getVisibility());
    }

    @Test
    public void packageWithoutDeliveryTimeShowsNoDate() throws Exception {
        // Added to the server's data before signing in, so the sync brings down a package that has
        // no deliveryTime field.
        server.stored("packages").addObject().put("id", 42).put("userID", 7).put("packageID", "PKG-0042").put("status", 0);
        main = signIn();
        ListView list = screen(5, FragmentPackages.class).findViewById(R.id.lv_items);
        // the row of package 41 (latest first) is reused for the one with no delivery time
        View row = list.getAdapter().getView(0, null, list);
        list.getAdapter().getView(1, row, list);
        assertEquals("PKG-0042", ((TextView) row.findViewById(R.id.tv_name)).getText().toString());
        // A missing delivery time must clear the date to an empty string, not keep the previous
        // row's text.
        assertEquals("", ((TextView) row.findViewById(R.id.tv_date)).getText().toString());
    }

    @Test
    public void finishedPackageKeepsItsPhotosWhenLeft() throws Exception {
        ActivityPackage pack = openPendingPackage();
        shadowOf(pack).clickMenuItem(R.id.action_photo);
        Intent camera = shadowOf(pack).getNextStartedActivityForResult().intent;
        Bitmap photo = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        shadowOf(pack).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("data", photo));
        pack.findViewById(R.id.btn_ok).performClick();
        press(DialogInterface.BUTTON_POSITIVE);
        waitFor(() -> sendStatus() == 3);

        RecyclerView history = screen(1, FragmentActivities.class).findViewById(R.id.lv_items);
        history.measure(480, 800);
        history.layout(0, 0, 480, 800);
        // Tapping the history row reopens the finished package through a recorded intent, which
        // the next statement builds.
        history.getChildAt(0).findViewById(R.id.layout_main).performClick();
        ActivityPackage finished = Robolectric.buildActivity(ActivityPackage.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
        finished.onBackPressed();
        assertTrue(finished.isFinishing());
        // The image is kept as a URI string; getPath turns it into a file path so the test can
        // check that leaving the screen did not delete the file.
        String image = MainApplication.getDatabaseHelper().getPackage(41).getImages().get(0);
        assertTrue(new File(Uri.parse(image).getPath()).exists());
    }

    @Test
    public void deniedStoragePermissionShowsItsMessage() throws Exception {
        ActivityPackage pack = openPendingPackage();
        // Write storage is now denied, so the photo action has to request it again before the
        // camera can start.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        shadowOf(pack).clickMenuItem(R.id.action_photo);
        // Three permission results are passed, the middle one denied; the expected outcome is the
        // storage message dialog asserted below.
        NotesTest.answer(pack, PERMISSION_GRANTED, PERMISSION_DENIED, PERMISSION_GRANTED);
        assertEquals(pack.getString(R.string.message_must_grant_write_external_storage_permission),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
    }

    @Test
    public void withoutExtrasTheScreenCloses() throws Exception {
        signIn();
        // Built with no intent extras, the screen has no package to show and is expected to finish
        // at once.
        assertTrue(Robolectric.buildActivity(ActivityPackage.class).setup().get().isFinishing());
    }

    @Test
    public void cancelAsksFirstThenSendsCancelled() throws Exception {
        ActivityPackage pack = openPendingPackage();
        pack.findViewById(R.id.btn_cancel).performClick();
        // Declining the confirmation leaves the screen open and the package status unchanged at 0.
        press(DialogInterface.BUTTON_NEGATIVE);
        assertFalse(pack.isFinishing());
        assertEquals(0, MainApplication.getDatabaseHelper().getPackage(41).getStatus());

        pack.findViewById(R.id.btn_cancel).performClick();
        press(DialogInterface.BUTTON_POSITIVE);
        waitFor(() -> sendStatus() == 3);
        // Cancelling sets status -1 locally, on the sent delivery and on the server's copy of the
        // package.
        assertEquals(-1, MainApplication.getDatabaseHelper().getPackage(41).getStatus());
        assertEquals(-1, server.stored("deliveries").get(0).path("status").asInt());
        assertEquals(-1, server.stored("packages").get(0).path("status").asInt());
    }

    @Test
    public void withoutNetworkStaysQueuedAndIsSentWhenTheNetworkIsBack() throws Exception {
        ActivityPackage pack = openPendingPackage();
        // All network entries report disconnected, so the confirmed package must wait in the
        // queue.
        setNetwork(false);
        pack.findViewById(R.id.btn_ok).performClick();
        press(DialogInterface.BUTTON_POSITIVE);
        // The status stops at 1 and nothing reaches the server while offline.
        waitFor(() -> sendStatus() == 1);
        assertEquals(0, server.stored("deliveries").size());

        setNetwork(true);
        // The connectivity broadcast is what triggers the resend; without it the status would stay
        // at 1.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        waitFor(() -> sendStatus() == 3);
        assertEquals(1, server.stored("packages").get(0).path("status").asInt());
    }

    @Test
    public void refusedOrEmptyAnswerLeavesThePackageToBeSentAgain() throws Exception {
        ActivityPackage pack = openPendingPackage();
        // an API server that refuses the delivery, then answers with no body
        AtomicInteger calls = new AtomicInteger();
        // Port 0 lets the system choose a free port, which is then read back to build the base
        // URL.
        HttpServer refusing = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        refusing.createContext("/", ex -> {
            // The first call gets a 200 whose data.status is false; every later call gets a 204
            // with length -1, meaning no body at all.
            if (calls.getAndIncrement() == 0) {
                byte[] body = "{\"data\":{\"status\":false}}".getBytes(StandardCharsets.UTF_8);
                ex.sendResponseHeaders(200, body.length);
                ex.getResponseBody().write(body);
            } else {
                ex.sendResponseHeaders(204, -1);
            }
            ex.close();
        });
        refusing.start();
        Api api = MainApplication.getApi();
        // The API is swapped for one aimed at the refusing server; the finally block restores it
        // so later tests still reach the usual test server.
        MainApplication.setApi(new Retrofit.Builder().baseUrl("http://127.0.0.1:" + refusing.getAddress().getPort() + "/")
                .addConverterFactory(JacksonConverterFactory.create()).build().create(Api.class));
        try {
            pack.findViewById(R.id.btn_ok).performClick();
            press(DialogInterface.BUTTON_POSITIVE);
            waitFor(() -> sendStatus() == 1);
            // Neither answer may be reported as a successful send in any broadcast message.
            for (Intent sent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents())
                assertNotEquals(pack.getString(R.string.message_send_package_success), sent.getStringExtra("com.dvs.tick.extra.message"));

            // Sending again by hand reaches the second, empty answer; the package must still be
            // left at status 1.
            tickService.send(MainApplication.getDatabaseHelper().getPackage(41));
            waitFor(() -> calls.get() == 2 && sendStatus() == 1);
        } finally {
            MainApplication.setApi(api);
            refusing.stop(0);
        }
    }

    @Test
    public void expiredTokenLogsOut() throws Exception {
        ActivityPackage pack = openPendingPackage();
        // The saved token is overwritten with one the server did not issue; the expected result is
        // the login screen, the package held at status 1 and no stored delivery.
        PrefUtil.putString(PrefUtil.PREF_TOKEN, "expired");
        pack.findViewById(R.id.btn_ok).performClick();
        press(DialogInterface.BUTTON_POSITIVE);
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        assertEquals(ActivityLogin.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
        assertEquals(1, sendStatus());
        assertEquals(0, server.stored("deliveries").size());
    }
}
