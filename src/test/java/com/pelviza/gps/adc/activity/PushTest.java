/*
 * Tests for push handling. The push helper wraps a task name and two raw JSON fragments into the
 * payload Firebase carries under "message" and feeds it to a fresh TickMessagingService. Package
 * pushes are checked against the local database, the open packages list and the posted
 * notifications, including their channel and tap intent. Message pushes are checked for the stored
 * short and full text, the new-message broadcast and the dropping of a repeated id. The last case
 * covers the push id saved by the registration service and by onNewToken.
 */
package com.pelviza.gps.adc.activity;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;
import android.view.Menu;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.RemoteMessage;
import com.pelviza.gps.adc.activity.database.DatabaseHelper;
import com.pelviza.gps.adc.activity.fragment.FragmentPackages;
import com.pelviza.gps.adc.activity.model.Message;
import com.pelviza.gps.adc.activity.service.RegistrationIntentService;
import com.pelviza.gps.adc.activity.service.TickMessagingService;
import com.pelviza.gps.adc.activity.util.PrefUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 13: pushed package changes and messages, and the push id. */
public class PushTest extends StandInTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /** Delivers a push as Firebase would: data.message = {task, deliveryData, messageData}. */
    private static void push(String task, String deliveryData, String messageData) {
        // deliveryData and messageData are spliced in unquoted, so callers pass "\"\"" for an
        // empty value; push("message", "\"\"", data) yields
        // {"task":"message","deliveryData":"","messageData":{...}}.
        String json = "{\"task\":\"" + task + "\",\"deliveryData\":" + deliveryData + ",\"messageData\":" + messageData + "}";
        // Each push builds a new service instance, as a separate delivery would.
        Robolectric.buildService(TickMessagingService.class).create().get()
                .onMessageReceived(new RemoteMessage(Collections.singletonMap("message", json)));
        // Idling runs the list refreshes and notifications the handler posts to the main thread.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private List<Notification> notifications() {
        // Returns every notification posted so far in the test, not just the newest one.
        return shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications();
    }

    private List<String> texts(String extra) {
        List<String> texts = new ArrayList<>();
        for (Notification n : notifications())
            texts.add(String.valueOf(n.extras.getCharSequence(extra)));
        return texts;
    }

    private static DatabaseHelper db() {
        return MainApplication.getDatabaseHelper();
    }

    @Test
    public void newPackageIsStoredListedAndNotified() throws Exception {
        MainActivity main = signIn();
        main.onOptionsItemSelected(new RoboMenuItem(Menu.FIRST + 5));
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = main.getSupportFragmentManager().findFragmentByTag(FragmentPackages.class.getName())
                .requireView().findViewById(R.id.lv_items);
        // Before the push the list holds only the one seeded package.
        assertEquals(1, list.getCount());

        push("delivery-new", "{\"id\":42,\"userID\":7,\"packageID\":\"PKG-0042\",\"receiverName\":\"Ben Tran\","
                + "\"deliveryTime\":1767312000000,\"status\":0}", "\"\"");
        assertEquals("Ben Tran", db().getPackage(42).getRecipient());
        // The list on screen grows without being reopened, so the push must refresh it.
        assertEquals(2, list.getCount());

        // indexOf returns -1 if no notification has this text, and the get on the next line then
        // throws.
        int index = texts(Notification.EXTRA_TEXT).indexOf("New package: PKG-0042");
        Notification notification = notifications().get(index);
        assertNotNull(app.getSystemService(NotificationManager.class).getNotificationChannel(notification.getChannelId()));
        // a tap opens the packages screen
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        // Building MainActivity from the saved PendingIntent intent must show the packages
        // fragment.
        MainActivity opened = Robolectric.buildActivity(MainActivity.class, open).setup().get();
        Fragment shown = opened.getSupportFragmentManager().findFragmentByTag(FragmentPackages.class.getName());
        assertTrue(shown != null && shown.isVisible());
    }

    @Test
    public void updatedAndDeletedPackagesChangeTheTable() throws Exception {
        signIn();
        push("delivery-update", "{\"id\":41,\"userID\":7,\"packageID\":\"PKG-0041\",\"receiverName\":\"Cat Vo\",\"status\":0}", "\"\"");
        assertEquals("Cat Vo", db().getPackage(41).getRecipient());
        assertTrue(texts(Notification.EXTRA_TEXT).contains("Package PKG-0041 has been updated"));

        int before = notifications().size();
        // An unknown id deletes nothing and posts no notification.
        push("delivery-delete", "{\"id\":99}", "\"\"");
        assertEquals(before, notifications().size());
        push("delivery-delete", "{\"id\":41}", "\"\"");
        assertNull(db().getPackage(41));
        assertTrue(texts(Notification.EXTRA_TEXT).contains("Package PKG-0041 has been deleted"));
    }

    @Test
    public void messageIsStoredWithItsFullTextAndNotified() throws Exception {
        signIn();
        String data = "{\"message_id\":51,\"from\":\"office\",\"message\":\"Welcome to the field team.\",\"type\":\"on\"}";
        push("message", "\"\"", data);
        // The message row appears only after background work, so the test polls for it.
        waitFor(() -> db().getMessageById(51) != null);
        Message stored = db().getMessageById(51);
        assertEquals("Welcome to the field team.", stored.getShortMessage());
        // The full text must equal the message the server holds, while the short text is the
        // pushed one.
        assertEquals(server.stored("messages").get(0).path("message").asText(), stored.getFullMessage());
        boolean broadcast = false;
        for (Intent intent : shadowOf(app).getBroadcastIntents())
            broadcast |= "com.dvs.tick.action.new_message_received".equals(intent.getAction())
                    && intent.getLongExtra("com.dvs.tick.extra.message_id", -1) == 51;
        assertTrue(broadcast);
        waitFor(() -> texts(Notification.EXTRA_TITLE).contains("Notice from office"));

        // the same message pushed again is dropped
        int before = notifications().size();
        // The same id with changed text must keep the first text and post nothing new.
        push("message", "\"\"", data.replace("Welcome", "Hello"));
        assertEquals("Welcome to the field team.", db().getMessageById(51).getShortMessage());
        assertEquals(before, notifications().size());
    }

    @Test
    public void registrationAndNewTokensStoreThePushId() throws Exception {
        Intent registration = null;
        // Drains every started service and keeps the registration one, which the app queued
        // without any sign-in.
        for (Intent started; (started = shadowOf(app).getNextStartedService()) != null; )
            if (RegistrationIntentService.class.getName().equals(started.getComponent().getClassName()))
                registration = started;
        assertNotNull(registration);
        Robolectric.buildService(RegistrationIntentService.class, registration).create().startCommand(0, 1);
        String token = FirebaseMessaging.getInstance().getToken().getResult();
        // The push id is written off the main thread, so the test polls until it equals the
        // Firebase token.
        waitFor(() -> token.equals(PrefUtil.getString(PrefUtil.PREF_PUSH_ID, null)));

        Robolectric.buildService(TickMessagingService.class).create().get().onNewToken("fresh-token");
        // onNewToken stores the id at once, with no wait needed.
        assertEquals("fresh-token", PrefUtil.getString(PrefUtil.PREF_PUSH_ID, null));
    }
}
