/*
 * Robolectric tests of the statistics screen that MainActivity opens for the menu item Menu.FIRST
 * + 2. Each test signs in and may store visits on the server through the app's own API client. It
 * then selects the item and checks the fragment's text views, its chart WebView or the latest
 * dialog. The report loads off the main thread, so checks poll with waitFor instead of reading
 * once. The package-visible helpers screen and dialogSays find a resumed fragment's view by its
 * class-name tag and match the message of a showing dialog.
 */
package com.pelviza.gps.adc.activity;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.pelviza.gps.adc.activity.activity.ActivityLogin;
import com.pelviza.gps.adc.activity.fragment.FragmentStatistic;
import com.pelviza.gps.adc.activity.util.DateTimeUtil;
import com.pelviza.gps.adc.activity.util.PrefUtil;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Calendar;

import okhttp3.MultipartBody;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class StatisticTest extends StandInTest {

    /**
     * One day in milliseconds, 86,400,000, used to place a visit three days before now.
     */
    private static final long DAY = 24L * 3600 * 1000;

    @Test
    public void showsTotalsAndChartOfTheChosenRange() throws Exception {
        MainActivity main = signIn();
        long now = DateTimeUtil.getTime();
        // A 90-minute visit now with two lines: product 31, 2 at 5000 (10,000), and product 33, 1
        // at 12000 (12,000), so one order worth 22,000.
        postVisit(now, 90, 31, 2, 5000, 33, 1, 12000);
        // A 30-minute visit three days earlier with product 33 once at 12000; it falls outside the
        // first range, which covers only today.
        postVisit(now - 3 * DAY, 30, 33, 1, 12000);

        main.onOptionsItemSelected(new RoboMenuItem(Menu.FIRST + 2));
        View screen = screen(main, FragmentStatistic.class);
        // Polls because the report arrives asynchronously after the screen is shown.
        waitFor(() -> "1".equals(text(screen, R.id.tv_visit_number)));   // the range starts as today
        assertEquals("2", text(screen, R.id.tv_sku_number));   // two products in one order

        screen.findViewById(R.id.tv_from_date).performClick();
        Calendar from = Calendar.getInstance();
        from.setTimeInMillis(now - 3 * DAY);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Calendar and DatePickerDialog both count months from 0, so the fields pass through
        // unchanged.
        picker.updateDate(from.get(Calendar.YEAR), from.get(Calendar.MONTH), from.get(Calendar.DAY_OF_MONTH));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        String fromDate = DateTimeUtil.toDateTime(now - 3 * DAY, "dd-MM-yyyy");
        // Waits for the from-date label to show the picked day in dd-MM-yyyy, so that OK asks for
        // the widened range.
        waitFor(() -> fromDate.equals(text(screen, R.id.tv_from_date)));
        screen.findViewById(R.id.btn_ok).performClick();

        // Worked totals: 2 visits, 90 + 30 = 120 minutes shown as 2h 00m 00s, 2 orders, 22,000 +
        // 12,000 = 34,000. The sku count is 2 + 1 = 3 even though product 33 appears on both days.
        waitFor(() -> "2".equals(text(screen, R.id.tv_visit_number)));
        assertEquals("2h 00m 00s", text(screen, R.id.tv_visit_time));
        assertEquals("2", text(screen, R.id.tv_order_number));
        assertEquals("$34,000", text(screen, R.id.tv_order_value));
        assertEquals("3", text(screen, R.id.tv_sku_number));   // the days' counts added
        // The chart is HTML handed to loadDataWithBaseURL; the check needs the Highcharts script
        // and today's date among its labels.
        String chart = shadowOf((WebView) screen.findViewById(R.id.wv_chart)).getLastLoadDataWithBaseURL().data;
        assertTrue(chart.contains("highcharts.js") && chart.contains(DateTimeUtil.toDateTime(now, "dd-MM-yyyy")));
    }

    @Test
    public void saysSoWhenTheRangeHasNoVisits() throws Exception {
        MainActivity main = signIn();
        main.onOptionsItemSelected(new RoboMenuItem(Menu.FIRST + 2));
        // No visit is posted in this test, so today's report is empty and the screen shows the
        // no-data message in a dialog.
        waitFor(() -> dialogSays(main.getString(R.string.message_report_has_no_data)));
    }

    @Test
    public void expiredSessionLogsOut() throws Exception {
        MainActivity main = signIn();
        // Replaces the saved token with one the server never issued, so the report call is refused
        // as unauthorized.
        PrefUtil.putString(PrefUtil.PREF_TOKEN, "expired");
        main.onOptionsItemSelected(new RoboMenuItem(Menu.FIRST + 2));
        // MainActivity finishing, the next started activity being ActivityLogin and the logout
        // flag being set together show that the user was signed out.
        waitFor(main::isFinishing);
        assertEquals(ActivityLogin.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
        assertTrue(PrefUtil.getBoolean("com.dvs.tick.pref.is_logout", false));
    }

    @Test
    public void answerAfterTheScreenIsGoneIsDropped() throws Exception {
        // The test has no assertion: it passes when delivering the answer to a removed screen
        // throws nothing.
        MainActivity main = signIn();
        main.onOptionsItemSelected(new RoboMenuItem(Menu.FIRST + 2));
        FragmentManager screens = main.getSupportFragmentManager();
        // Runs the pending transaction that adds the screen, so its report request goes out before
        // the screen is removed.
        screens.executePendingTransactions();   // the screen asks for its report
        screens.beginTransaction().remove(screens.findFragmentByTag(FragmentStatistic.class.getName())).commitNow();
        // Waits until no thread named for a running OkHttp call is left, meaning the answer has
        // come back and only its delivery on the main thread remains.
        waitFor(() -> Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t.getName().startsWith("OkHttp http")));
        shadowOf(Looper.getMainLooper()).idle();   // the answer arrives
    }

    /**
     * Stores a visit on the server as SendVisitTask does: a multipart "data" part holding its JSON, one
     * order whose lines (product id, quantity, price each) name the product by id, with no sku.
     */
    private static void postVisit(long start, int minutes, long... lines) throws Exception {
        // Each product takes three numbers, so the length of lines must be divisible by three;
        // (31, 2, 5000, 33, 1, 12000) gives two product objects joined by a comma.
        StringBuilder products = new StringBuilder();
        for (int i = 0; i < lines.length; i += 3) {
            products.append(i == 0 ? "" : ",").append("{\"productID\":").append(lines[i]).append(",\"sku\":null,\"quantity\":")
                    .append(lines[i + 1]).append(",\"price\":").append(lines[i + 2]).append("}");
        }
        // endVisit is start plus the minutes in milliseconds, computed as long: 90 minutes adds
        // 5,400,000.
        String visit = "{\"startVisit\":" + start + ",\"endVisit\":" + (start + minutes * 60000L)
                + ",\"agent\":{\"id\":11},\"notes\":[],\"orders\":[{\"products\":[" + products + "]}]}";
        // Sent with the token saved at sign-in and no files; the test fails at once if the server
        // does not accept the visit.
        assertTrue(MainApplication.getApi().sendVisit(PrefUtil.getString(PrefUtil.PREF_TOKEN, null),
                MultipartBody.Part.createFormData("data", visit), new ArrayList<>()).execute().isSuccessful());
    }

    private static String text(View screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** The view of one of MainActivity's screens, once the menu has shown it. */
    static View screen(MainActivity main, Class<? extends Fragment> type) throws Exception {
        // Polls until the fragment tagged with the class name exists, is resumed and has its view,
        // since the menu adds it asynchronously.
        waitFor(() -> {
            Fragment screen = main.getSupportFragmentManager().findFragmentByTag(type.getName());
            return screen != null && screen.isResumed() && screen.getView() != null;
        });
        return main.getSupportFragmentManager().findFragmentByTag(type.getName()).getView();
    }

    static boolean dialogSays(String message) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // No dialog, a hidden one, or one without the standard message view all give false.
        TextView view = dialog == null || !dialog.isShowing() ? null : dialog.findViewById(android.R.id.message);
        return view != null && message.contentEquals(view.getText());
    }
}
