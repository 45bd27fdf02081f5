/*
 * Robolectric tests of a customer visit in ActivityMenu, reached by tapping a customer in
 * FragmentAgents' list and building the activity from the intent that tap started. The start
 * button, confirmed in a dialog, opens the visit; pressing it again offers to send it (positive)
 * or delete it (neutral). Results are read from the local database by status and from the server's
 * stored visits. Status 1 holds the open visit, 3 a visit waiting for the network and 4 one the
 * server took. The package-visible helpers openCustomer and press can serve other tests too.
 */
package com.pelviza.gps.adc.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.fasterxml.jackson.databind.JsonNode;
import com.pelviza.gps.adc.activity.activity.ActivityMenu;
import com.pelviza.gps.adc.activity.fragment.FragmentAgents;
import com.pelviza.gps.adc.activity.model.Visit;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 5: a visit to a customer is started, timed, ended and sent, or deleted. */
public class VisitTest extends StandInTest {

    @Test
    public void startsTimesEndsAndSendsVisit() throws Exception {
        ActivityMenu menu = startVisit();
        long agent = MainApplication.getAgent().getId();
        ArrayList<Visit> open = visits(agent, 1);
        assertEquals(1, open.size());
        // Until the server answers, the open visit carries a negative local id.
        assertTrue(open.get(0).getId() < 0);
        TextView time = menu.findViewById(R.id.tv_time);
        // Waits until the clock shows one to nine seconds, which proves the visit timer ticks.
        waitFor(() -> time.getText().toString().matches("00:00:0[1-9]"));

        // The same button ends the visit; the positive answer sends it and closes the screen.
        menu.findViewById(R.id.ib_start).performClick();
        press(DialogInterface.BUTTON_POSITIVE);
        assertTrue(menu.isFinishing());
        waitFor(() -> !visits(agent, 4).isEmpty());
        JsonNode sent = server.stored("visits").get(0);
        // Once sent, the local copy takes the id the server gave it.
        assertEquals(sent.path("id").asLong(), visits(agent, 4).get(0).getId());
        assertEquals(agent, sent.path("agent").path("id").asLong());
        assertTrue(sent.path("endVisit").asLong() > sent.path("startVisit").asLong());
    }

    @Test
    public void visitEndedWithFixCarriesItsPlace() throws Exception {
        ActivityMenu menu = startVisit();
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(10.78);
        fix.setLongitude(106.69);
        fix.setTime(System.currentTimeMillis());
        // Feeds a GPS fix through Robolectric's LocationManager, then idles the main looper so
        // listeners get it before the visit ends.
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
                .simulateLocation(fix);
        shadowOf(Looper.getMainLooper()).idle();

        menu.findViewById(R.id.ib_start).performClick();
        press(DialogInterface.BUTTON_POSITIVE);
        waitFor(() -> server.stored("visits").size() == 1);
        // Compared within 1e-9, since the coordinates pass through JSON as doubles.
        assertEquals(10.78, server.stored("visits").get(0).path("latitude").asDouble(), 1e-9);
        assertEquals(106.69, server.stored("visits").get(0).path("longitude").asDouble(), 1e-9);
    }

    @Test
    public void deletesVisit() throws Exception {
        ActivityMenu menu = startVisit();
        menu.findViewById(R.id.ib_start).performClick();
        // The neutral button deletes the visit, so nothing is left locally, the clock is back to
        // zero and nothing reaches the server.
        press(DialogInterface.BUTTON_NEUTRAL);
        assertTrue(visits(MainApplication.getAgent().getId(), -1).isEmpty());
        assertEquals("00:00:00", ((TextView) menu.findViewById(R.id.tv_time)).getText().toString());
        assertTrue(server.stored("visits").isEmpty());
    }

    @Test
    public void visitEndedOfflineWaitsAndIsSentWhenNetworkReturns() throws Exception {
        ActivityMenu menu = startVisit();
        long agent = MainApplication.getAgent().getId();
        // With the network off, the ended visit is kept with status 3 and the server receives
        // nothing.
        setNetwork(false);
        menu.findViewById(R.id.ib_start).performClick();
        press(DialogInterface.BUTTON_POSITIVE);
        waitFor(() -> !visits(agent, 3).isEmpty());
        assertTrue(server.stored("visits").isEmpty());

        setNetwork(true);
        // The connectivity broadcast is what makes the app retry; afterwards the waiting visit
        // reaches status 4 and the server stores exactly one.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        waitFor(() -> !visits(agent, 4).isEmpty());
        assertEquals(1, server.stored("visits").size());
    }

    @Test
    public void screenWithoutCustomerCloses() {
        // Built with no intent, so there is no customer and the screen finishes in onCreate.
        ActivityController<ActivityMenu> menu = Robolectric.buildActivity(ActivityMenu.class).create();
        assertTrue(menu.get().isFinishing());
        menu.destroy();   // a screen finished in onCreate goes straight to onDestroy
        // An empty list means destroying the screen made no unbindService call.
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getUnboundServiceConnections().isEmpty());
    }

    @Test
    public void visitClockStopsWithItsScreen() throws Exception {
        startVisit();
        // Counts java.util.Timer threads, which are named Timer-0, Timer-1 and so on, while the
        // first screen's clock runs.
        long clocks = clocks();
        ActivityController<ActivityMenu> again = Robolectric.buildActivity(ActivityMenu.class).setup();   // the visit's screen again
        // The second screen starts its own clock; after it is paused, resumed, stopped and
        // destroyed, the count must fall back to the first value.
        again.pause().resume().pause().stop().destroy();
        waitFor(() -> clocks() == clocks);
    }

    private static long clocks() {
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().startsWith("Timer-")).count();
    }

    private ActivityMenu startVisit() throws Exception {
        ActivityMenu menu = openCustomer(signIn(), 0);
        menu.findViewById(R.id.ib_start).performClick();
        press(DialogInterface.BUTTON_POSITIVE);
        return menu;
    }

    private static ArrayList<Visit> visits(long agent, int status) {
        // Reads the signed-in user's visits to this agent that have the given status from the
        // local database.
        return MainApplication.getDatabaseHelper().getVisits(MainApplication.getUserId_2(), agent, status);
    }

    /** Taps a customer in FragmentAgents' list and opens the ActivityMenu it starts. */
    static ActivityMenu openCustomer(MainActivity main, int position) {
        FragmentAgents agents = (FragmentAgents) main.getSupportFragmentManager().findFragmentByTag(FragmentAgents.class.getName());
        ListView list = agents.getView().findViewById(R.id.lv_items);
        // Clicking with a view taken from the adapter runs the list's item listener as a tap
        // would.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        // Robolectric only records the started intent, so the test builds and sets up ActivityMenu
        // from it itself.
        return Robolectric.buildActivity(ActivityMenu.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
    }

    /** Presses a button of the dialog shown last. */
    static void press(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        // Runs the work the button posted to the main thread before the caller checks the result.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
