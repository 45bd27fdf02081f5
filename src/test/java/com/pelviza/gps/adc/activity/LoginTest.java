/*
 * Tests sign-in through ActivityLogin: validation, server refusal, offline attempts, the stored
 * session, token expiry, permission results, data kept or wiped per user id, and the upgrade of an
 * old database. submit builds a fresh login activity, fills both fields and taps sign in.
 * alertText and assertNoCallMade read the dialogs that Robolectric recorded. Several tests seed
 * preferences or database rows before signIn to observe what sign-in keeps or removes.
 */
package com.pelviza.gps.adc.activity;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.Menu;
import android.widget.TextView;

import com.google.android.material.textfield.TextInputLayout;
import com.pelviza.gps.adc.activity.activity.ActivityLogin;
import com.pelviza.gps.adc.activity.database.DatabaseHelper;
import com.pelviza.gps.adc.activity.model.Message;
import com.pelviza.gps.adc.activity.util.PrefUtil;
import com.pelviza.gps.adc.activity.util.StringUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LoginTest extends StandInTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void logsInAndSyncs() throws Exception {
        MainActivity main = signIn();
        assertTrue(main.findViewById(R.id.layout_container).isShown());
        // After signIn the stored user id is 7 and a non-empty token is stored.
        assertEquals(7, PrefUtil.getLong(PrefUtil.PREF_USER_ID, -1));
        assertFalse(PrefUtil.getString(PrefUtil.PREF_TOKEN, "").isEmpty());
        DatabaseHelper db = MainApplication.getDatabaseHelper();
        // The sync stores 3 customers, 2 categories and 3 products. It also stores package
        // PKG-0041, which the lookup finds for user 7 with status 0.
        assertEquals(3, db.getAgents().size());
        assertEquals(2, db.getAllCategories().size());
        assertEquals(3, db.getAllProducts().size());
        assertEquals("PKG-0041", db.getPackagesByStatus(7, "", 0).get(0).getName());
    }

    @Test
    public void emptyFieldsAreRequiredAndNotSent() throws Exception {
        // Each empty field shows message_required on its own TextInputLayout.
        ActivityLogin login = submit("agent", "");
        assertEquals(app.getString(R.string.message_required),
                ((TextInputLayout) login.findViewById(R.id.til_password_wrapper)).getError());
        login = submit("", "secret");
        assertEquals(app.getString(R.string.message_required),
                ((TextInputLayout) login.findViewById(R.id.til_username_wrapper)).getError());
        assertNoCallMade();
    }

    @Test
    public void wrongPasswordIsRefused() throws Exception {
        submit("agent", "wrong");
        // The wait ends once the latest dialog is not the progress dialog, so the server's answer
        // is on screen.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && !(ShadowDialog.getLatestDialog() instanceof ProgressDialog));
        assertEquals(app.getString(R.string.message_error_wrong_account), alertText());
        assertNull(shadowOf(app).getNextStartedActivity());
        // A refused login stores no token.
        assertNull(PrefUtil.getString(PrefUtil.PREF_TOKEN, null));
    }

    @Test
    public void noNetworkShowsConnectionError() throws Exception {
        setNetwork(false);
        submit("agent", "secret");
        // Offline, the connection error appears without any wait and without a progress dialog
        // being shown.
        assertEquals(app.getString(R.string.message_error_connection), alertText());
        assertNoCallMade();
    }

    @Test
    public void keepsOnlyTheHashOfThePassword() throws Exception {
        setNetwork(false);
        // Even a failed offline attempt stores the username and the password hash.
        submit("agent", "secret");   // the account is kept for the next try
        assertEquals(StringUtil.sha256("secret"), PrefUtil.getString(PrefUtil.PREF_PASSWORD, null));
        ActivityLogin again = Robolectric.buildActivity(ActivityLogin.class).setup().get();
        // A new login form is filled with the stored username but leaves the password empty.
        assertEquals("agent", ((TextInputLayout) again.findViewById(R.id.til_username_wrapper)).getEditText().getText().toString());
        assertEquals("", ((TextInputLayout) again.findViewById(R.id.til_password_wrapper)).getEditText().getText().toString());
        setNetwork(true);
        signIn();
        // After a successful sign-in the same SHA-256 hash is still stored.
        assertEquals(StringUtil.sha256("secret"), PrefUtil.getString(PrefUtil.PREF_PASSWORD, null));
    }

    @Test
    public void storageGrantedWithTheCameraDeniedIsTakenAsGranted() throws Exception {
        shadowOf(app).denyPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ActivityLogin login = Robolectric.buildActivity(ActivityLogin.class).setup().get();   // asks for the permissions
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);   // the user allows all but the camera
        // The first requested permission is reported denied and the other three granted. The test
        // treats that first one as the camera.
        login.onRequestPermissionsResult(ActivityLogin.REQUEST_CODE_PERMISSION_WRITE_EXTERNAL_STORAGE,
                shadowOf(login).getLastRequestedPermission().requestedPermissions, new int[]{
                        PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_GRANTED,
                        PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        // No dialog appears, so the screen goes on as if the permissions were granted.
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void storedSessionSkipsTheForm() throws Exception {
        signIn();
        ActivityLogin login = Robolectric.buildActivity(ActivityLogin.class).setup().get();
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // A stored session starts MainActivity with is_login_manually set to false and finishes
        // the login screen.
        assertFalse(next.getBooleanExtra("com.dvs.tick.extra.is_login_manually", true));
        assertTrue(login.isFinishing());
    }

    @Test
    public void expiredTokenLogsOut() throws Exception {
        MainActivity main = signIn();
        // the server forgets its sessions
        int port = server.port();
        server.stop();
        server = StandInServer.start(port);
        // The menu item with id Menu.FIRST + 2 makes a server call. The refused token makes
        // MainActivity finish, open ActivityLogin and reset the token to an empty string.
        main.onOptionsItemSelected(new RoboMenuItem(Menu.FIRST + 2)); // statistics asks the server
        waitFor(main::isFinishing);
        assertEquals(ActivityLogin.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertEquals("", PrefUtil.getString(PrefUtil.PREF_TOKEN, null));
    }

    @Test
    public void anotherUsersDataIsWiped() throws Exception {
        // A different user id, 99, and message -1 are stored before signing in as user 7.
        PrefUtil.putLong(PrefUtil.PREF_USER_ID, 99);
        MainApplication.getDatabaseHelper().insert(message(-1));
        signIn();
        // Message -1 is removed, and the 3 customers now present come from the new sync.
        assertNull(MainApplication.getDatabaseHelper().getMessageById(-1));
        assertEquals(3, MainApplication.getDatabaseHelper().getAgents().size());
    }

    @Test
    public void sameUsersDataIsKept() throws Exception {
        // The stored id matches the user who signs in, so message -2 is kept.
        PrefUtil.putLong(PrefUtil.PREF_USER_ID, 7);
        MainApplication.getDatabaseHelper().insert(message(-2));
        signIn();
        assertNotNull(MainApplication.getDatabaseHelper().getMessageById(-2));
    }

    @Test
    public void oldDatabaseIsUpgraded() throws Exception {
        // an install at version 5: a customer named with accents, no name_ascii, no package table yet
        MainApplication.getDatabaseHelper().close();
        app.deleteDatabase("com.pelviza.gps.database.tick");
        SQLiteDatabase old = app.openOrCreateDatabase("com.pelviza.gps.database.tick", 0, null);
        old.execSQL("CREATE TABLE agent (agent_id INTEGER PRIMARY KEY NOT NULL, title TEXT, name TEXT, latitude TEXT, longitude TEXT, image TEXT, "
                + "description TEXT, address TEXT, ward TEXT, district TEXT, city TEXT, client_code TEXT, contact_name TEXT, contact_phone TEXT)");
        old.execSQL("CREATE TABLE message (message_id INTEGER PRIMARY KEY NOT NULL, message_date INTEGER DEFAULT 0)");
        old.execSQL("CREATE TABLE notes (note_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, address TEXT)");
        old.execSQL("CREATE TABLE product (product_id INTEGER PRIMARY KEY NOT NULL)");
        old.execSQL("INSERT INTO agent (agent_id, name) VALUES (1, 'C\u00e0 ph\u00ea \u0110\u00e0 L\u1ea1t')");
        old.setVersion(5);
        old.close();
        DatabaseHelper db = MainApplication.getDatabaseHelper();
        // The lookup without accents is expected to find the accented customer written into the
        // version-5 table.
        assertNotNull(db.getAgentsByName("ca phe da", 0));
        // The query fails if any listed column or the package table is missing after the upgrade.
        // Only its success matters, so the cursor is closed at once.
        db.getReadableDatabase().rawQuery("SELECT m.send_status, m.is_read, n.date, p.quantity, k.end_time, k.path, k.latitude, "
                + "k.longitude, k.custom_data FROM message m, notes n, product p, package k", null).close();
    }

    private static Message message(long id) {
        Message message = new Message();
        message.setId(id);
        message.setFrom("me");
        message.setType("off");
        message.setFullMessage("sent earlier");
        message.setSendStatus(2);
        return message;
    }

    private ActivityLogin submit(String username, String password) {
        ActivityLogin login = Robolectric.buildActivity(ActivityLogin.class).setup().get();
        ((TextInputLayout) login.findViewById(R.id.til_username_wrapper)).getEditText().setText(username);
        ((TextInputLayout) login.findViewById(R.id.til_password_wrapper)).getEditText().setText(password);
        // Tapping sign in runs field validation and, when allowed, the login call shown by the
        // progress dialog.
        login.findViewById(R.id.btn_sign_in).performClick();
        return login;
    }

    private static String alertText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The latest dialog must still be showing, not merely recorded.
        assertTrue(dialog.isShowing());
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    /** Every login call shows the signing-in progress first; nothing started or stored. */
    private void assertNoCallMade() throws Exception {
        shadowOf(Looper.getMainLooper()).idle();
        // Every dialog shown during the test is checked, not only the latest one.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            assertFalse(dialog instanceof ProgressDialog);
        }
        assertNull(shadowOf(app).getNextStartedActivity());
        assertNull(PrefUtil.getString(PrefUtil.PREF_TOKEN, null));
    }
}
