/*
 * Checks the messages screen in four cases: a chat message that reaches the server, one sent with
 * an expired token, one sent offline, and a notice opened from the list. send() opens the screen
 * through the main menu and presses Send. chat() reads back the one stored chat message, so each
 * test can assert on both the screen and the database row. The server's "messages" list already
 * holds one record before anything is sent, so a sent message is read at index 1.
 */
package com.pelviza.gps.adc.activity;

import android.content.Intent;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.pelviza.gps.adc.activity.activity.ActivityNotice;
import com.pelviza.gps.adc.activity.fragment.FragmentMessages;
import com.pelviza.gps.adc.activity.model.Message;
import com.pelviza.gps.adc.activity.util.DateTimeUtil;
import com.pelviza.gps.adc.activity.util.PrefUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MessagesTest extends StandInTest {

    @Test
    public void sendsAMessage() throws Exception {
        MainActivity main = signIn();
        View screen = send(main, "Stock arrives Monday");

        // Sending finishes off the main thread, so the test waits for the stored message to reach
        // send status 2.
        waitFor(() -> chat().getSendStatus() == 2);
        Message sent = chat();
        assertEquals("Stock arrives Monday", server.stored("messages").get(1).path("message").asText());
        // The local row takes the id the server gave the message.
        assertEquals(server.stored("messages").get(1).path("id").asLong(), sent.getId());
        ListView list = screen.findViewById(R.id.lv_items);
        assertEquals(1, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Stock arrives Monday", ((TextView) row.findViewById(R.id.tv_message)).getText().toString());
        // A row whose message was sent keeps its status area hidden.
        assertEquals(View.GONE, row.findViewById(R.id.layout_status).getVisibility());
    }

    @Test
    public void expiredSessionKeepsTheMessageUnsentAndLogsOut() throws Exception {
        MainActivity main = signIn();
        // With this token saved, the send ends with the main screen finishing.
        PrefUtil.putString(PrefUtil.PREF_TOKEN, "expired");
        send(main, "Stock arrives Monday");

        waitFor(main::isFinishing);
        assertEquals(0, chat().getSendStatus());
        // The row keeps status 0 and a negative local id. The server's list still holds only its
        // first record.
        assertTrue(chat().getId() < 0);
        assertEquals(1, server.stored("messages").size());
    }

    @Test
    public void messageSentOfflineShowsAsNotSent() throws Exception {
        MainActivity main = signIn();
        setNetwork(false);
        ListView list = send(main, "Stock arrives Monday").findViewById(R.id.lv_items);
        // The row's status text changes to the not-sent string once the failed send has been
        // handled.
        waitFor(() -> main.getString(R.string.status_cannot_sent).contentEquals(
                ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.tv_status)).getText()));
        assertEquals(0, chat().getSendStatus());
    }

    @Test
    public void opensANoticeWithItsFullText() throws Exception {
        MainActivity main = signIn();
        Message notice = new Message();
        notice.setId(51);   // the stand-in's notice, stored as a push left it: its first words
        notice.setFrom("office");
        notice.setType("on");
        notice.setShortMessage("Welcome to the field team.");
        notice.setFullMessage("Welcome to the field team.");
        notice.setDate(DateTimeUtil.getTime());
        notice.setSendStatus(2);
        MainApplication.getDatabaseHelper().insert(notice);

        // Menu.FIRST + 4 is the main menu item for the messages screen, the same one send() uses.
        main.onOptionsItemSelected(new RoboMenuItem(Menu.FIRST + 4));
        ListView list = StatisticTest.screen(main, FragmentMessages.class).findViewById(R.id.lv_items);
        list.performItemClick(null, 0, 0);
        // Clicking the notice row starts the notice screen. Its intent is taken from the
        // application and used to build that screen.
        Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        ActivityNotice activity = Robolectric.buildActivity(ActivityNotice.class, open).setup().get();

        // The notice's full text as the server holds it. The stored row has only its first words
        // until the notice screen loads the rest.
        String full = server.stored("messages").get(0).path("message").asText();
        TextView text = activity.findViewById(R.id.tv_message);
        waitFor(() -> full.contentEquals(text.getText()));
        assertEquals(full, MainApplication.getDatabaseHelper().getMessageById(51).getFullMessage());
        // Opening the notice also stores its full text and marks the message as read.
        assertTrue(MainApplication.getDatabaseHelper().getMessageById(51).isRead());
    }

    /** Opens the messages screen and sends the text from its form. */
    private static View send(MainActivity main, String text) throws Exception {
        main.onOptionsItemSelected(new RoboMenuItem(Menu.FIRST + 4));
        View screen = StatisticTest.screen(main, FragmentMessages.class);
        ((EditText) screen.findViewById(R.id.edt_message)).setText(text);
        screen.findViewById(R.id.btn_send).performClick();
        return screen;
    }

    /** The one chat message stored. */
    private static Message chat() {
        // "off" selects chat messages and leaves out notices such as the one of type "on". These
        // tests send one message, so the first row is that message.
        return MainApplication.getDatabaseHelper().getMessagesLimit("off", 0).get(0);
    }
}
