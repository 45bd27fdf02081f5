/*
 * Tests for the settings screen: choosing the location interval, showing the version and changing
 * the password. The password change goes through a popup form, then a confirmation dialog, then
 * the server. openSettings picks menu entry 3, changePassword fills and submits the popup, and
 * clickOk presses OK and waits for that dialog to close. logsIn calls the login API directly, so
 * each test can check which password the server now accepts.
 */
package com.pelviza.gps.adc.activity;

import android.content.DialogInterface;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentManager;

import com.pelviza.gps.adc.activity.fragment.FragmentSetting;
import com.pelviza.gps.adc.activity.model.RequestLoginObject;
import com.pelviza.gps.adc.activity.util.PrefUtil;
import com.pelviza.gps.adc.activity.util.StringUtil;

import org.junit.Test;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static com.pelviza.gps.adc.activity.StatisticTest.dialogSays;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SettingTest extends StandInTest {

    @Test
    public void choosesTheLocationIntervalAndShowsTheVersion() throws Exception {
        MainActivity main = signIn();
        View settings = openSettings(main);
        TextView time = settings.findViewById(R.id.tv_time);
        // The interval shown before any choice is 10 seconds.
        assertEquals("10 seconds", time.getText().toString());
        assertEquals("1.0", ((TextView) settings.findViewById(R.id.tv_version)).getText().toString());

        settings.findViewById(R.id.layout_time).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        assertEquals(30000L, PrefUtil.getLong("com.dvs.tick.pref.background_interval", 0));
        assertEquals("30 seconds", time.getText().toString());
        assertEquals(main.getString(R.string.message_put_time_interval_success), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void changesThePasswordOnTheServer() throws Exception {
        MainActivity main = signIn();
        View settings = openSettings(main);
        String token = PrefUtil.getString(PrefUtil.PREF_TOKEN, null);
        // changePassword submits the form; clickOk then confirms, and only that sends the change.
        changePassword(settings, "secret", "newer", "newer");
        clickOk();   // the confirmation
        waitFor(() -> dialogSays(main.getString(R.string.message_change_password_success)));

        // A successful change stores a new token in place of the old one.
        assertNotEquals(token, PrefUtil.getString(PrefUtil.PREF_TOKEN, null));
        assertEquals(StringUtil.sha256("newer"), PrefUtil.getString(PrefUtil.PREF_PASSWORD, null));   // not the password itself
        // The server must now accept the new password and refuse the old one.
        assertTrue(logsIn("newer"));
        assertFalse(logsIn("secret"));
    }

    @Test
    public void refusesWhatTheFormGetsWrong() throws Exception {
        MainActivity main = signIn();
        View settings = openSettings(main);
        // Each bad form shows its error dialog and sends nothing, so the seeded password still
        // logs in afterwards.
        changePassword(settings, "", "newer", "newer");
        assertTrue(dialogSays(main.getString(R.string.message_error_password_blank)));
        ShadowDialog.getLatestDialog().dismiss();
        changePassword(settings, "wrong", "newer", "newer");
        assertTrue(dialogSays(main.getString(R.string.message_error_old_password_not_right)));
        ShadowDialog.getLatestDialog().dismiss();
        changePassword(settings, "secret", "newer", "other");
        assertTrue(dialogSays(main.getString(R.string.message_error_new_password_repassword_not_match)));
        assertTrue(logsIn("secret"));
    }

    @Test
    public void showsTheServersRefusalOfTheOldPassword() throws Exception {
        MainActivity main = signIn();
        View settings = openSettings(main);
        // The saved hash now matches the typed old password, so the local check passes and the
        // refusal can only come from the server.
        PrefUtil.putString(PrefUtil.PREF_PASSWORD, StringUtil.sha256("stale"));   // changed elsewhere since this login
        String token = PrefUtil.getString(PrefUtil.PREF_TOKEN, null);
        changePassword(settings, "stale", "newer", "newer");
        clickOk();
        waitFor(() -> dialogSays(main.getString(R.string.message_error_old_password_not_right)));
        // A refused change keeps the existing token.
        assertEquals(token, PrefUtil.getString(PrefUtil.PREF_TOKEN, null));
        assertTrue(logsIn("secret"));
    }

    @Test
    public void noWaitIsLeftWhenTheServiceIsGone() throws Exception {
        MainActivity main = signIn();
        View settings = openSettings(main);
        for (ServiceConnection connection : shadowOf(main.getApplication()).getBoundServiceConnections()) {
            // Each bound connection is told its service is gone, so a change sent now has no
            // service to answer it.
            connection.onServiceDisconnected(null);   // the services' process died
        }
        changePassword(settings, "secret", "newer", "newer");
        clickOk();
        // The progress or confirmation dialog must not stay open waiting for an answer that cannot
        // arrive.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void keepsTheNewSessionWhenTheScreenGoesBeforeTheAnswer() throws Exception {
        MainActivity main = signIn();
        View settings = openSettings(main);
        String token = PrefUtil.getString(PrefUtil.PREF_TOKEN, null);
        changePassword(settings, "secret", "newer", "newer");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        FragmentManager screens = main.getSupportFragmentManager();
        // the change is sent, then the screen goes before the answer comes
        new Handler(Looper.getMainLooper()).post(() -> screens.beginTransaction()
                .remove(screens.findFragmentByTag(FragmentSetting.class.getName())).commitNow());
        // Even with the screen gone, the answer must still store the new token and password hash.
        waitFor(() -> !token.equals(PrefUtil.getString(PrefUtil.PREF_TOKEN, null)));
        assertEquals(StringUtil.sha256("newer"), PrefUtil.getString(PrefUtil.PREF_PASSWORD, null));
    }

    static View openSettings(MainActivity main) throws Exception {
        // Menu.FIRST + 3 selects the settings screen.
        main.onOptionsItemSelected(new RoboMenuItem(Menu.FIRST + 3));
        return StatisticTest.screen(main, FragmentSetting.class);
    }

    /** Fills the change-password popup and presses its OK. */
    private static void changePassword(View settings, String old, String next, String repeat) throws Exception {
        settings.findViewById(R.id.layout_password).performClick();
        AlertDialog popup = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) popup.findViewById(R.id.edt_old_password)).setText(old);
        ((EditText) popup.findViewById(R.id.edt_new_password)).setText(next);
        ((EditText) popup.findViewById(R.id.edt_repassword)).setText(repeat);
        clickOk();
    }

    private static void clickOk() throws Exception {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The dialog can stay open while validation or a call runs, so this polls until it closes.
        waitFor(() -> !dialog.isShowing());
    }

    private static boolean logsIn(String password) throws Exception {
        RequestLoginObject login = new RequestLoginObject();
        login.setUsername("agent");
        login.setPassword(password);
        // isSuccessful is true only for a 2xx answer, so a refused password gives false.
        return MainApplication.getApi().login(login).execute().isSuccessful();
    }
}
