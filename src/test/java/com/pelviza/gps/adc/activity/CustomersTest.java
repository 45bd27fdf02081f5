/*
 * Tests the customer list on MainActivity and the ActivityAgent form used to add and edit
 * customers. fix feeds a GPS location to the shadow LocationManager and idles the looper. next
 * builds the activity the app last asked to start and checks its class. names reads the customer
 * names from the list adapter in adapter order, so the order assertions check the adapter's
 * sorting. openCustomer and editDuringVisit chain those helpers to reach the edit form inside a
 * visit. The static helpers are also called from the other test classes.
 */
package com.pelviza.gps.adc.activity;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;

import com.pelviza.gps.adc.activity.activity.ActivityAgent;
import com.pelviza.gps.adc.activity.activity.ActivityMenu;
import com.pelviza.gps.adc.activity.adapter.AdapterAgent;
import com.pelviza.gps.adc.activity.model.Agent;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 3: the customer list, its search and sort, adding and editing a customer. */
public class CustomersTest extends StandInTest {

    @Test
    public void addsCustomerWithAddressFromGeocoder() throws Exception {
        MainActivity main = signIn();
        // The stored latitude is expected to be 10.80, the fix taken before the form opened, while
        // the address comes from the later fix.
        fix(10.80, 106.71);
        shadowOf(main).clickMenuItem(R.id.action_add);
        ActivityController<ActivityAgent> add = next(ActivityAgent.class);
        EditText address = add.get().findViewById(R.id.edt_address);
        // the form asks the geocoder for the address of the next fix
        fix(10.801, 106.711);
        waitFor(() -> address.length() > 0);
        // The address text must match exactly what the geocoder returned for the fix at 10.801,
        // 106.711.
        assertEquals("11 STREET 106.7110, WARD 1, DISTRICT 4, CITY 10-106", address.getText().toString());

        type(add.get(), R.id.edt_name, "Green Bakery");
        type(add.get(), R.id.edt_id, "C099");
        shadowOf(add.get()).clickMenuItem(R.id.action_done);
        assertEquals("Customer saved", ShadowToast.getTextOfLatestToast());
        // The first customer added on the device is stored under id -1.
        Agent stored = MainApplication.getDatabaseHelper().getAgent(-1);
        assertEquals("C099", stored.getClientCode());
        assertEquals(10.80, stored.getLatitude(), 1e-9);
        assertEquals(address.getText().toString(), stored.getAddress());

        // After the form is destroyed and the looper idles, MainActivity's list shows the new
        // customer at index 0.
        add.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Green Bakery", names(main).get(0));
    }

    @Test
    public void savingNeedsNameAndCode() throws Exception {
        MainActivity main = signIn();
        shadowOf(main).clickMenuItem(R.id.action_add);
        ActivityAgent add = next(ActivityAgent.class).get();
        type(add, R.id.edt_contact, "Dan Ho");
        shadowOf(add).clickMenuItem(R.id.action_done);
        assertEquals("Required", ((EditText) add.findViewById(R.id.edt_name)).getError().toString());
        assertEquals("Required", ((EditText) add.findViewById(R.id.edt_id)).getError().toString());
        assertFalse(add.isFinishing());
        // The count stays at the 3 customers that signIn synced, so nothing was saved.
        assertEquals(3, MainApplication.getDatabaseHelper().getAgents().size());
    }

    @Test
    public void listsNearestFirstAndSortsByName() throws Exception {
        MainActivity main = signIn();
        fix(10.80, 106.71);
        // With the device at 10.80, 106.71, the list is ordered nearest first.
        assertEquals(Arrays.asList("Sunrise Cafe", "Corner Grocery", "Blue Pharmacy"), names(main));
        View first = ((ListView) main.findViewById(R.id.lv_items)).getAdapter().getView(0, null, null);
        // The distance text has a leading space and is given in metres with one decimal.
        assertEquals(" 538.2 m", ((TextView) first.findViewById(R.id.tv_distance)).getText().toString());
        // a further page of customers is measured from the same place
        Agent far = new Agent();
        far.setName("Hill Bakery");
        far.setLatitude(10.90);
        far.setLongitude(106.71);
        ((AdapterAgent) ((ListView) main.findViewById(R.id.lv_items)).getAdapter()).add(new ArrayList<>(Arrays.asList(far)));
        assertEquals("Hill Bakery", names(main).get(3));

        shadowOf(main).clickMenuItem(R.id.action_sort);
        AlertDialog sort = (AlertDialog) ShadowDialog.getLatestDialog();
        // Item 0 of the sort dialog orders by name. The expected list then holds only the three
        // synced customers, in alphabetical order.
        shadowOf(sort.getListView()).performItemClick(0);
        assertEquals(Arrays.asList("Blue Pharmacy", "Corner Grocery", "Sunrise Cafe"), names(main));
    }

    @Test
    public void searchFindsByNameAndShowsNoneWhenNothingMatches() throws Exception {
        MainActivity main = signIn();
        SearchView search = (SearchView) shadowOf(main).getOptionsMenu().findItem(R.id.action_search).getActionView();
        // setQuery with submit false filters as the user types. "pharm" matches Blue Pharmacy
        // regardless of case.
        search.setQuery("pharm", false);
        assertEquals(Arrays.asList("Blue Pharmacy"), names(main));
        search.setQuery("bakery", false);
        // No customer name contains "bakery", so the empty view tv_no_one is shown.
        assertTrue(main.findViewById(R.id.tv_no_one).isShown());
    }

    @Test
    public void editsCustomerDuringVisit() throws Exception {
        MainActivity main = signIn();
        ActivityMenu menu = openCustomer(main, "Corner Grocery");
        ActivityAgent edit = editDuringVisit(menu).get();
        // The form opens filled with the phone number of customer 11 from the sync.
        assertEquals("0901000011", ((EditText) edit.findViewById(R.id.edt_phone)).getText().toString());
        type(edit, R.id.edt_phone, "0909999999");
        shadowOf(edit).clickMenuItem(R.id.action_done);
        assertTrue(edit.isFinishing());
        assertEquals("0909999999", MainApplication.getDatabaseHelper().getAgent(11).getContactPhone());
    }

    @Test
    public void addFormCreatedAgainStillAdds() throws Exception {
        MainActivity main = signIn();
        shadowOf(main).clickMenuItem(R.id.action_add);
        // recreate destroys the form and builds it again, as a screen rotation does. Saving must
        // still add a customer, with id -1.
        ActivityController<ActivityAgent> add = next(ActivityAgent.class).recreate();   // the screen turns
        type(add.get(), R.id.edt_name, "Green Bakery");
        type(add.get(), R.id.edt_id, "C099");
        shadowOf(add.get()).clickMenuItem(R.id.action_done);
        assertEquals("C099", MainApplication.getDatabaseHelper().getAgent(-1).getClientCode());
    }

    @Test
    public void editKeepsWhatWasTypedWhileTheMapWasOpen() throws Exception {
        ActivityController<ActivityAgent> edit = editDuringVisit(openCustomer(signIn(), "Corner Grocery"));
        type(edit.get(), R.id.edt_phone, "0909999999");
        edit.get().findViewById(R.id.iv_view).performClick();
        // Pausing and then resuming is what the form goes through when the map opens over it and
        // closes. The typed phone must survive the resume.
        edit.pause().resume();   // back from the map
        assertEquals("0909999999", ((EditText) edit.get().findViewById(R.id.edt_phone)).getText().toString());
    }

    /** A GPS fix some seconds after the last one, as the device would report it. */
    static void fix(double latitude, double longitude) {
        Application app = RuntimeEnvironment.getApplication();
        // The looper clock moves 11 seconds so that each fix carries a later time than the one
        // before.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setTime(System.currentTimeMillis());
        // The fix is stamped with both wall-clock time and elapsed realtime from the current
        // clocks.
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The activity the app started last, created and resumed. */
    static <T extends Activity> ActivityController<T> next(Class<T> type) {
        android.content.Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // getNextStartedActivity removes the intent it returns from the queue, so repeated calls
        // see successive starts. A wrong class fails here.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup();
    }

    static List<String> names(MainActivity main) {
        ListView list = main.findViewById(R.id.lv_items);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            names.add(((Agent) list.getAdapter().getItem(i)).getName());
        }
        return names;
    }

    static ActivityMenu openCustomer(MainActivity main, String name) {
        // The click position is the customer's index in the list's current order.
        shadowOf((ListView) main.findViewById(R.id.lv_items)).performItemClick(names(main).indexOf(name));
        return next(ActivityMenu.class).get();
    }

    /** Starts a visit on the customer's screen, then opens its edit form (the form opens only in a visit). */
    static ActivityController<ActivityAgent> editDuringVisit(ActivityMenu menu) {
        menu.findViewById(R.id.ib_start).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(MainApplication.getVisit());
        menu.findViewById(R.id.tv_edit).performClick();
        return next(ActivityAgent.class);
    }

    static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }
}
