/*
 * Tests the work the app does without user action: resending unsent visits, messages, quick notes
 * and deliveries when connectivity returns; giving a waiting visit the latest location fix;
 * uploading tracked locations each interval; and keeping the offset to a server clock. Tests
 * switch the network off with setNetwork and create pending work through the screens or by writing
 * rows straight into the database. networkBack then turns the network on and broadcasts
 * CONNECTIVITY_ACTION. Results are checked in the test server's stored collections or in the
 * database rows. quickNote builds quick-note visits for user 7 under the QUICK_NOTE agent id.
 */
package com.pelviza.gps.adc.activity;

import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.Menu;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import com.pelviza.gps.adc.activity.activity.ActivityMenu;
import com.pelviza.gps.adc.activity.common.Constants;
import com.pelviza.gps.adc.activity.database.DatabaseHelper;
import com.pelviza.gps.adc.activity.model.Note;
import com.pelviza.gps.adc.activity.model.Package;
import com.pelviza.gps.adc.activity.model.Visit;
import com.pelviza.gps.adc.activity.service.TickService;
import com.pelviza.gps.adc.activity.util.DateTimeUtil;
import com.pelviza.gps.adc.activity.util.PrefUtil;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

public class BackgroundTest extends StandInTest {

    /**
     * The agent id under which quick-note visits and their notes are stored. Tests look those
     * visits up by visit id together with this value.
     */
    private static final long QUICK_NOTE = -2147483648L;
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The app's shared database helper. Tests insert pending rows into it directly and poll it for
     * send states.
     */
    private final DatabaseHelper db = MainApplication.getDatabaseHelper();

    @Test
    public void workDoneOfflineIsSentWhenTheNetworkComesBack() throws Exception {
        MainActivity main = signIn();
        setNetwork(false);
        // Item 0 of the customer list opens ActivityMenu. Its intent is taken from the
        // application's queue of started activities.
        shadowOf((ListView) main.findViewById(R.id.lv_items)).performItemClick(0);
        ActivityMenu menu = Robolectric.buildActivity(ActivityMenu.class, shadowOf(app).getNextStartedActivity()).setup().get();
        menu.findViewById(R.id.ib_start).performClick();
        confirm();
        menu.findViewById(R.id.ib_start).performClick();
        confirm(); // ends and sends the visit
        // The menu item with id Menu.FIRST + 4 opens the screen that holds edt_message and
        // btn_send.
        main.onOptionsItemSelected(new RoboMenuItem(Menu.FIRST + 4));
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) main.findViewById(R.id.edt_message)).setText("Back at six");
        main.findViewById(R.id.btn_send).performClick();
        // both tries fail and stay pending
        waitFor(() -> db.getPendingVisits(7) != null && db.getMessageBySendStatus(0) != null);

        networkBack();
        // Two stored messages are expected, and the one typed here is second.
        waitFor(() -> server.stored("visits").size() == 1 && server.stored("messages").size() == 2);
        assertEquals("Back at six", server.stored("messages").get(1).path("message").asText());
    }

    @Test
    public void quickNoteAndDeliveryTriedOfflineAreSentLater() throws Exception {
        signIn();
        setNetwork(false);
        // The quick note is built by hand: a visit with status 2, then a note tied to it by visit
        // id -3 and the QUICK_NOTE agent id. Then the visit is sent.
        Visit visit = quickNote(-3, 2);
        Note note = new Note();
        note.setAgentId(QUICK_NOTE);
        note.setUserId(7);
        note.setVisitId(-3);
        note.setDesc("Shop closed");
        db.insert(note);
        tickService.sendQuickNote(visit);
        // Package 41 is set to status 1 and send status 1, saved, and sent while still offline.
        Package pack = db.getPackage(41);
        pack.setStatus(1);
        pack.setSendStatus(1);
        db.update(pack);
        tickService.send(pack);
        // The wait expects the quick-note visit to be at send status 3 and the package still at
        // send status 1, so both failed sends are recorded.
        waitFor(() -> db.getVisitQuickNoteBySendStatus(7, 3) != null && db.getPackagesBySendStatus(7, 1) != null);

        networkBack();
        waitFor(() -> server.stored("notes").size() == 1 && server.stored("deliveries").size() == 1);
        assertEquals("Shop closed", server.stored("notes").get(0).path("description").asText());
    }

    @Test
    public void quickNoteWithoutItsNoteGoesBackToPending() throws Exception {
        signIn();
        // Visit -5 has no note row. After the send, its status is expected to become 3.
        tickService.sendQuickNote(quickNote(-5, 3));
        waitFor(() -> db.getVisit(-5, QUICK_NOTE).getStatus() == 3);
    }

    @Test
    public void lostNetworkResendsNothing() throws Exception {
        // The service is built without signIn. With the network down, the connectivity broadcast
        // must not lead the app to broadcast network_connected.
        tickService = Robolectric.buildService(TickService.class).create().get();
        setNetwork(false);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        // Every intent the application has broadcast is checked, including the CONNECTIVITY_ACTION
        // sent here.
        for (Intent sent : shadowOf(app).getBroadcastIntents()) {
            assertNotEquals("com.dvs.tick.action.network_connected", sent.getAction());
        }
    }

    @Test
    public void visitWaitingForALocationGetsTheLatestFix() throws Exception {
        signIn();
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(10.5);
        fix.setLongitude(106.25);
        fix.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        // The fix is simulated before the visit exists, and the wait confirms that MainApplication
        // has recorded it.
        waitFor(() -> MainApplication.getLatestLocation() != null);
        // Status 9 stores the visit with coordinates -1. After networkBack they are expected to
        // become the fix's 10.5 and 106.25.
        quickNote(-4, 9);

        networkBack();
        waitFor(() -> db.getVisit(-4, QUICK_NOTE).getLatitude() == 10.5);
        assertEquals(106.25, db.getVisit(-4, QUICK_NOTE).getLongitude(), 0);
    }

    @Test
    public void trackedLocationsAreUploadedEachInterval() throws Exception {
        signIn();
        CustomersTest.fix(10.5, 106.25);
        // Advancing the main looper by one upload interval triggers a single upload of the tracked
        // fix.
        uploadInterval();
        waitFor(() -> server.stored("locations").size() == 1);
        assertEquals(10.5, server.stored("locations").get(0).path("latitude").asDouble(), 0);
        assertEquals(106.25, server.stored("locations").get(0).path("longitude").asDouble(), 0);

        setNetwork(false);
        CustomersTest.fix(10.75, 106.5);
        uploadInterval();
        // Offline, the interval passes without an upload, so the count stays at 1.
        assertEquals(1, server.stored("locations").size());
        setNetwork(true);
        uploadInterval();
        // only the fix kept offline: the one stored before is not sent again
        waitFor(() -> server.stored("locations").size() == 2);
        assertEquals(10.75, server.stored("locations").get(1).path("latitude").asDouble(), 0);
    }

    @Test
    public void serverClockDeltaIsKept() throws Exception {
        // a time service one hour ahead of the device
        HttpServer clock = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        clock.createContext("/", ex -> {
            // The body carries device seconds plus 3600, which is one hour ahead of the device
            // clock.
            byte[] body = ("{\"time\":" + (System.currentTimeMillis() / 1000 + 3600) + "}").getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        clock.start();
        String timeUrl = System.getProperty("com.dvs.tick.setting.time_url");
        System.setProperty("com.dvs.tick.setting.time_url", "http://127.0.0.1:" + clock.getAddress().getPort() + "/");
        try {
            // The service is built after the property is set, so it reads the URL of the local
            // clock server.
            tickService = Robolectric.buildService(TickService.class).create().get();
            networkBack();
            waitFor(() -> !PrefUtil.getBoolean(PrefUtil.PREF_NEED_TO_UPDATE_DELTA, true));
            // The delta is kept in milliseconds: 3600 s gives 3600000. The 1500 ms tolerance
            // covers the round trip and the truncation of the server time to whole seconds.
            assertEquals(3600000, PrefUtil.getLong(PrefUtil.PREF_DELTA_TIME, 0), 1500);
            // DateTimeUtil.getTime is expected to return device time plus the kept delta.
            assertEquals(System.currentTimeMillis() + 3600000, DateTimeUtil.getTime(), 1500);
        } finally {
            System.setProperty("com.dvs.tick.setting.time_url", timeUrl);
            clock.stop(0);
        }
    }

    /** A quick note's visit as ActivityNote stores it. */
    private Visit quickNote(long id, int status) {
        Visit visit = new Visit(QUICK_NOTE, 7, id);
        visit.setStartTime(DateTimeUtil.getTime());
        visit.setEndTime(visit.getStartTime());
        // Status 9 gives coordinates of -1 and any other status gives 10.7, 106.7. The location
        // test relies on this difference.
        visit.setLatitude(status == 9 ? -1 : 10.7);
        visit.setLongitude(status == 9 ? -1 : 106.7);
        visit.setStatus(status);
        db.insert(visit);
        return visit;
    }

    private static void uploadInterval() {
        // idleFor runs every task on the main looper that falls due within
        // CONST_TIME_UPLOAD_LOCATION_INTERVAL milliseconds.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Constants.CONST_TIME_UPLOAD_LOCATION_INTERVAL));
    }

    /** The device's network comes back, as the system reports it. */
    private void networkBack() {
        setNetwork(true);
        // Turning the network on is not enough; the app reacts only when the connectivity
        // broadcast arrives.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    private static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
