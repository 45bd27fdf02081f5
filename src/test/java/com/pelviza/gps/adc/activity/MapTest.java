/*
 * Checks the map screen that a customer opens. It covers the customer's marker, the route drawn
 * from the device's fix, closing when the screen starts with no customer, and moving the marker,
 * then keeping the move with Done or dropping it with Undo. Each test reaches the GoogleMap
 * through map(), which waits for the fragment's async callback, so marker and polyline lists are
 * read only once the map is ready. drag() plays the listener calls a real drag makes and waits for
 * the looked-up address. openMap() pauses the edit form as a screen in front of it would.
 */
package com.pelviza.gps.adc.activity;

import android.os.Looper;
import android.view.MenuItem;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.pelviza.gps.adc.activity.activity.ActivityAgent;
import com.pelviza.gps.adc.activity.activity.ActivityMap;
import com.pelviza.gps.adc.activity.activity.ActivityMenu;
import com.pelviza.gps.adc.activity.model.Agent;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import static com.pelviza.gps.adc.activity.CustomersTest.editDuringVisit;
import static com.pelviza.gps.adc.activity.CustomersTest.fix;
import static com.pelviza.gps.adc.activity.CustomersTest.next;
import static com.pelviza.gps.adc.activity.CustomersTest.openCustomer;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 4: a customer's place on the map, the route to it, moving it, done and undo. */
public class MapTest extends StandInTest {

    @Test
    public void drawsRouteToCustomer() throws Exception {
        MainActivity main = signIn();
        fix(10.80, 106.71);
        ActivityMenu menu = openCustomer(main, "Sunrise Cafe");
        menu.findViewById(R.id.edt_address).performClick();
        ActivityMap map = next(ActivityMap.class).get();
        GoogleMap google = map(map);
        // The map opens with one marker, the customer's, at its stored coordinates.
        assertEquals(1, google.markers.size());
        assertPosition(10.8011, 106.7148, google.markers.get(0).getPosition());

        map.findViewById(R.id.iv_direction).performClick();
        waitFor(() -> !google.polylines.isEmpty());
        // two steps, each drawn as its start, the two points of its polyline and its end
        assertEquals(8, google.polylines.get(0).points.size());
        // The route starts at the fix given by fix(10.80, 106.71), not at the customer.
        assertPosition(10.80, 106.71, google.polylines.get(0).points.get(0));
        assertPosition(10.8011, 106.7148, google.markers.get(0).getPosition());
        // Drawing the route adds a second marker at the fix, and the customer's marker stays first
        // in the list.
        assertPosition(10.80, 106.71, google.markers.get(1).getPosition());
        // The distance label shows metres with one decimal place.
        assertEquals("538.2 m", ((TextView) map.findViewById(R.id.tv_distance)).getText().toString());
    }

    @Test
    public void routeWaitsForAFixWhenNoneIsKnown() throws Exception {
        ActivityMenu menu = openCustomer(signIn(), "Sunrise Cafe");
        menu.findViewById(R.id.edt_address).performClick();
        ActivityMap map = next(ActivityMap.class).get();
        GoogleMap google = map(map);
        // Direction is pressed before any fix is known and the fix arrives afterwards. The
        // polyline still starts at that fix, so the route request waits for a location.
        map.findViewById(R.id.iv_direction).performClick();
        fix(10.80, 106.71);
        waitFor(() -> !google.polylines.isEmpty());
        assertPosition(10.80, 106.71, google.polylines.get(0).points.get(0));
    }

    @Test
    public void mapWithoutCustomerCloses() {
        // Built with no intent, so the screen has no customer to show. Only create is run, and the
        // screen finishes inside it.
        ActivityController<ActivityMap> map = Robolectric.buildActivity(ActivityMap.class).create();
        assertTrue(map.get().isFinishing());
        map.destroy();   // a screen finished in onCreate goes straight to onDestroy
    }

    @Test
    public void movedMarkerIsSavedWithItsAddressOnDone() throws Exception {
        ActivityController<ActivityAgent> edit = editCorner();
        ActivityMap map = openMap(edit);
        drag(map, new LatLng(10.79, 106.72));
        shadowOf(map).clickMenuItem(R.id.action_done);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(map.isFinishing());

        // The address looked up for 10.79, 106.72. The ward, district and city fields hold its
        // parts, and they are joined with | below so one assert checks all three.
        String address = "100 STREET 106.7200, WARD 20, DISTRICT 5, CITY 10-106, ";
        // The agent row the edit of Corner Grocery is expected to write when Done is pressed on
        // the map.
        Agent stored = MainApplication.getDatabaseHelper().getAgent(11);
        assertEquals(10.79, stored.getLatitude(), 1e-9);
        assertEquals(106.72, stored.getLongitude(), 1e-9);
        assertEquals(address, stored.getAddress());
        assertEquals("WARD 20|DISTRICT 5|CITY 10-106", stored.getWard() + "|" + stored.getDistrict() + "|" + stored.getCity());
        // Resuming the form that openMap paused must refresh its address field from the saved
        // agent.
        edit.resume();
        assertEquals(address, ((TextView) edit.get().findViewById(R.id.edt_address)).getText().toString());
    }

    @Test
    public void undoPutsMarkerBackAtStoredPlace() throws Exception {
        ActivityMap map = openMap(editCorner());
        MenuItem undo = shadowOf(map).getOptionsMenu().findItem(R.id.action_undo);
        // Undo starts disabled because the marker has not moved yet.
        assertFalse(undo.isEnabled());
        drag(map, new LatLng(10.79, 106.72));
        assertTrue(undo.isEnabled());

        // Undo puts both the marker and the in-memory agent back at the stored place.
        shadowOf(map).clickMenuItem(R.id.action_undo);
        GoogleMap google = map(map);
        assertEquals(1, google.markers.size());
        assertPosition(10.7769, 106.7009, google.markers.get(0).getPosition());
        assertPosition(10.7769, 106.7009, new LatLng(MainApplication.getAgent().getLatitude(), MainApplication.getAgent().getLongitude()));
        assertFalse(undo.isEnabled());
        // The database row still holds the first latitude, because the moved place is written only
        // on Done.
        assertEquals(10.7769, MainApplication.getDatabaseHelper().getAgent(11).getLatitude(), 1e-9);
    }

    private ActivityController<ActivityAgent> editCorner() throws Exception {
        // The edit form is reached as in CustomersTest: signed in, Corner Grocery opened, and its
        // agent edited during a visit.
        return editDuringVisit(openCustomer(signIn(), "Corner Grocery"));
    }

    /** The edit form's map button; the form is paused while the map is in front. */
    private static ActivityMap openMap(ActivityController<ActivityAgent> edit) {
        edit.get().findViewById(R.id.iv_view).performClick();
        edit.pause();
        return next(ActivityMap.class).get();
    }

    /** Drags the customer's marker as the map does: start, the marker moves, end; waits for the new address. */
    private static void drag(ActivityMap map, LatLng to) throws Exception {
        GoogleMap google = map(map);
        Marker marker = google.markers.get(0);
        // The customer's marker must be draggable for the drag events played below to match what
        // the map would send.
        assertTrue(marker.options.draggable);
        google.onMarkerDragListener.onMarkerDragStart(marker);
        // The position changes between start and end, as in a real drag, so the end listener reads
        // the new place.
        marker.options.position(to);
        google.onMarkerDragListener.onMarkerDragEnd(marker);
        TextView address = map.findViewById(R.id.tv_address);
        // The address is looked up off the main thread, so the test waits for the label to show
        // the expected street.
        waitFor(() -> address.getText().toString().startsWith("100 STREET"));
    }

    static GoogleMap map(ActivityMap activity) throws Exception {
        // A one-slot array lets the callback lambda hand the map out. waitFor then polls until the
        // callback has run.
        GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fragment_map))
                .getMapAsync(ready -> map[0] = ready);
        waitFor(() -> map[0] != null);
        return map[0];
    }

    private static void assertPosition(double latitude, double longitude, LatLng position) {
        // A tolerance of 1e-9 compares coordinates as effectively exact while allowing for double
        // rounding.
        assertEquals(latitude, position.latitude, 1e-9);
        assertEquals(longitude, position.longitude, 1e-9);
    }
}
