/*
 * Tests the activity history screen from start to finish. Each test signs in, creates work through
 * the visit, quick-note and package screens, then opens the history from MainActivity's options
 * menu and reads rows from its RecyclerView. The helpers follow one pattern: act on a view, idle
 * the main looper so posted work and fragment transactions run, then look views up by id. show
 * finds the screen by using the fragment's class name as its tag. row idles before asking for a
 * view holder, because holders exist only after layout.
 */
package com.pelviza.gps.adc.activity;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.pelviza.gps.adc.activity.activity.ActivityMenu;
import com.pelviza.gps.adc.activity.activity.ActivityNote;
import com.pelviza.gps.adc.activity.activity.ActivityPackage;
import com.pelviza.gps.adc.activity.fragment.FragmentActivities;
import com.pelviza.gps.adc.activity.fragment.FragmentPackages;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 8: the activity history of visits, quick notes and delivered packages. */
public class ActivitiesTest extends StandInTest {

    @Test
    public void historyShowsVisitsQuickNotesAndPackagesWithDetails() throws Exception {
        MainActivity main = signIn();
        ActivityController<ActivityMenu> menu = NotesTest.startVisit(main);
        // The customer name is read from the visit screen's edt_name so that the visit row in the
        // history can be matched by name later.
        String customer = text(menu.get().findViewById(android.R.id.content), R.id.edt_name);
        NotesTest.addNote(NotesTest.openNotes(menu.get()), "Shelf empty");
        // A second tap on ib_start, confirmed by ok, ends the visit, which is then sent.
        menu.get().findViewById(R.id.ib_start).performClick();
        NotesTest.ok();
        sendQuickNote(main, "Road closed");
        deliverPackage(main);
        // The wait polls all three server collections because the sends finish asynchronously.
        // Opening the history before all three arrive could show fewer rows.
        waitFor(() -> server.stored("visits").size() == 1 && server.stored("notes").size() == 1
                && server.stored("deliveries").size() == 1);

        RecyclerView list = show(main, FragmentActivities.class, R.string.title_activities).findViewById(R.id.lv_items);
        // There are three rows: the delivery, the quick note and the visit. The visit's own note
        // appears only inside that visit's detail list, not as a separate row.
        assertEquals(3, list.getAdapter().getItemCount());
        // newest first
        assertEquals("PKG-0041", text(row(list, 0), R.id.tv_name));
        assertEquals(main.getString(R.string.quick_note), text(row(list, 1), R.id.tv_name));
        assertEquals(customer, text(row(list, 2), R.id.tv_name));
        View visit = row(list, 2);
        // The visit's note count is shown as the number followed by the lowercased R.string.note
        // label.
        assertEquals("1 " + main.getString(R.string.note).toLowerCase(), text(visit, R.id.tv_note_number));
        // Tapping tv_show_detail expands the row's nested ListView and changes the label to the
        // hide text.
        visit.findViewById(R.id.tv_show_detail).performClick();
        ListView details = visit.findViewById(R.id.lv_items);
        assertTrue(details.isShown());
        assertEquals(main.getString(R.string.hide), text(visit, R.id.tv_show_detail));
        // The detail row is built straight from the nested adapter rather than taken from the
        // list's children.
        View detail = details.getAdapter().getView(0, null, details);
        assertEquals(main.getString(R.string.note_type_note), text(detail, R.id.tv_detail_name));
        // Clicking the note starts ActivityNote with working_mode 1. Built from that intent, the
        // activity shows the note's text in a disabled field.
        shadowOf(details).performItemClick(0);
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(1, open.getIntExtra("com.dvs.tick.extra.working_mode", 0));
        ActivityNote note = Robolectric.buildActivity(ActivityNote.class, open).setup().get();
        EditText text = note.findViewById(R.id.edt_note);
        assertEquals("Shelf empty", text.getText().toString());
        assertFalse(text.isEnabled());
    }

    @Test
    public void historyReloadsWhenAQuickNoteIsSent() throws Exception {
        MainActivity main = signIn();
        View history = show(main, FragmentActivities.class, R.string.title_activities);
        // tv_no_one is the empty view, visible while the history has no rows.
        assertTrue(history.findViewById(R.id.tv_no_one).isShown());
        sendQuickNote(main, "Road closed");
        RecyclerView list = history.findViewById(R.id.lv_items);
        // Nothing on the history screen is touched after the quick note is sent, so this wait
        // passes only if the fragment reloads by itself.
        waitFor(() -> list.getAdapter().getItemCount() == 1);
        assertFalse(history.findViewById(R.id.tv_no_one).isShown());
        assertEquals(main.getString(R.string.quick_note), text(row(list, 0), R.id.tv_name));
        // A quick-note row hides its iv_status image.
        assertFalse(row(list, 0).findViewById(R.id.iv_status).isShown());
    }

    @Test
    public void visitRowBoundToAnotherVisitStartsCollapsed() throws Exception {
        MainActivity main = signIn();
        // Two visits are started and ended so the list has two visit rows whose contents can be
        // swapped.
        for (int i = 0; i < 2; i++) {
            NotesTest.startVisit(main).get().findViewById(R.id.ib_start).performClick();
            NotesTest.ok();
        }
        RecyclerView list = show(main, FragmentActivities.class, R.string.title_activities).findViewById(R.id.lv_items);
        View visit = row(list, 0);
        visit.findViewById(R.id.tv_show_detail).performClick();
        // the list reuses the row for the other visit, as when it scrolls
        ((RecyclerView.Adapter) list.getAdapter()).bindViewHolder(list.findViewHolderForAdapterPosition(0), 1);
        assertFalse(visit.findViewById(R.id.lv_items).isShown());
        assertEquals(main.getString(R.string.show), text(visit, R.id.tv_show_detail));
    }

    private static void sendQuickNote(MainActivity main, String text) {
        ActivityNote note = NotesTest.openQuickNote(main);
        ((EditText) note.findViewById(R.id.edt_note)).setText(text);
        NotesTest.confirm(note, R.id.action_done);
    }

    /** Delivers the pending package from the packages screen. */
    private static void deliverPackage(MainActivity main) {
        ListView packages = show(main, FragmentPackages.class, R.string.title_packages).findViewById(R.id.lv_items);
        shadowOf(packages).performItemClick(0);
        ActivityPackage pack = Robolectric.buildActivity(ActivityPackage.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        pack.findViewById(R.id.btn_ok).performClick();
        NotesTest.ok();
    }

    /** Picks a screen from MainActivity's menu and returns its view. */
    private static View show(MainActivity main, Class<? extends Fragment> screen, int title) {
        // Every options-menu item is scanned, and the one whose title equals the requested string
        // is clicked. If no title matches, nothing is clicked and the fragment lookup below
        // returns null.
        for (int i = 0; i < shadowOf(main).getOptionsMenu().size(); i++) {
            if (main.getString(title).contentEquals(shadowOf(main).getOptionsMenu().getItem(i).getTitle())) {
                shadowOf(main).clickMenuItem(shadowOf(main).getOptionsMenu().getItem(i).getItemId());
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        return main.getSupportFragmentManager().findFragmentByTag(screen.getName()).getView();
    }

    private static View row(RecyclerView list, int position) {
        // Idling lets the RecyclerView lay out, so findViewHolderForAdapterPosition can return a
        // holder for a visible position.
        shadowOf(Looper.getMainLooper()).idle();
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
