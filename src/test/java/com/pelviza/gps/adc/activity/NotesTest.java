/*
 * Checks notes in two places: notes written during a visit, and quick notes written from the main
 * screen. It covers photo and video captures, saving, editing, deleting, the upload that follows,
 * and storage permission prompts. The helpers act out the other apps involved. capture() plays the
 * camera by answering the capture request with a written file, answer() plays the permission
 * screen, and ok() presses the latest dialog's positive button. Screens are built from the intents
 * their parents start, so each helper that opens a screen must run after the click that starts it.
 * Pausing and resuming a list reloads it from the database.
 */
package com.pelviza.gps.adc.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.fasterxml.jackson.databind.JsonNode;
import com.pelviza.gps.adc.activity.activity.ActivityMenu;
import com.pelviza.gps.adc.activity.activity.ActivityNote;
import com.pelviza.gps.adc.activity.activity.ActivityNotes;
import com.pelviza.gps.adc.activity.database.DatabaseHelper;
import com.pelviza.gps.adc.activity.model.Visit;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.ThreadPoolExecutor;

import static android.content.pm.PackageManager.PERMISSION_DENIED;
import static android.content.pm.PackageManager.PERMISSION_GRANTED;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 7: notes in a visit and quick notes, with photos and videos. */
public class NotesTest extends StandInTest {

    @Test
    public void visitNoteWithTypeAndVideoIsSentWithTheVisit() throws Exception {
        ActivityController<ActivityMenu> menu = startVisit(signIn());
        ActivityController<ActivityNotes> notes = openNotes(menu.get());
        ActivityNote note = newNote(notes.get());
        ((Spinner) note.findViewById(R.id.spn_note_type)).setSelection(1);
        ((EditText) note.findViewById(R.id.edt_note)).setText("Deliver before noon");
        capture(note, R.id.action_video, "video");
        confirm(note, R.id.action_done);
        // Pausing and resuming the list reloads it, so the note just saved shows up.
        notes.pause().resume();
        assertEquals(note.getString(R.string.note_type_delivery_time), ((TextView) row(notes.get(), R.id.tv_name)).getText().toString());
        assertEquals(4, db().getLastestNote().getType());
        // The notes screen is closed before the visit is ended from the menu.
        notes.pause().stop().destroy();

        // A second press of the start button, confirmed with OK, ends the visit and leads to it
        // being sent with its notes.
        menu.get().findViewById(R.id.ib_start).performClick();
        ok();
        waitFor(() -> server.stored("visits").size() == 1);
        JsonNode sent = server.stored("visits").get(0).path("notes").get(0);
        assertEquals("Deliver before noon", sent.path("description").asText());
        // A sent video is referenced as an embed link built from the id the server gave the
        // uploaded video.
        assertEquals(embed(0), sent.path("videos").get(0).asText());
    }

    @Test
    public void quickNoteWithPhotoAndVideoIsSent() throws Exception {
        ActivityNote note = openQuickNote(signIn());
        ((EditText) note.findViewById(R.id.edt_note)).setText("Shelf empty");
        capture(note, R.id.action_photo, "photo");
        capture(note, R.id.action_video, "video");
        // The photo and the video each take one cell of the grid.
        assertEquals(2, ((GridView) note.findViewById(R.id.lv_images)).getAdapter().getCount());
        confirm(note, R.id.action_done);
        // The quick note is sent once its visit reaches status 4.
        waitFor(() -> quickNoteVisit().getStatus() == 4);
        JsonNode sent = server.stored("notes").get(0);
        assertEquals("Shelf empty", sent.path("description").asText());
        // agentID is sent as Integer.MIN_VALUE for a quick note.
        assertEquals(-2147483648L, sent.path("agentID").asLong());
        // binaryValue decodes the base64 text of the image data, which gives back the bytes
        // capture() wrote.
        assertEquals("photo", new String(sent.path("images").get(0).path("data").binaryValue()));
        assertEquals(embed(0), sent.path("videos").get(0).asText());
    }

    @Test
    public void videoKeepsItsIconInARowThatWasLoadingAPhoto() throws Exception {
        ActivityNote note = openQuickNote(signIn());
        capture(note, R.id.action_photo, "photo");
        capture(note, R.id.action_video, "video");
        GridView grid = note.findViewById(R.id.lv_images);
        // AsyncTask's shared pool is a ThreadPoolExecutor, so its count of finished tasks shows
        // when the photo load is done.
        ThreadPoolExecutor loads = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        // The count is taken before any row is bound, so that only loads started afterwards count.
        long done = loads.getCompletedTaskCount();
        // the grid reuses the row of the photo, its image still loading, for the video
        View row = grid.getAdapter().getView(0, null, grid);
        grid.getAdapter().getView(1, row, grid);
        ImageView image = row.findViewById(R.id.iv_image);
        // The icon the video gets when its row is bound, before the photo load for that row has
        // returned.
        Drawable icon = image.getDrawable();
        waitFor(() -> loads.getCompletedTaskCount() > done);
        // Idling the main looper delivers the finished load's result to the row.
        shadowOf(Looper.getMainLooper()).idle();
        // The late photo result must not replace the video's icon in the reused row.
        assertSame(icon, image.getDrawable());
    }

    @Test
    public void photoGoesToTheAppFolderInItsFiles() throws Exception {
        ActivityNote note = openQuickNote(signIn());
        shadowOf(note).clickMenuItem(R.id.action_photo);
        Uri output = shadowOf(note).getNextStartedActivityForResult().intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The camera is asked to write into Tick/note_images under the app's private files folder.
        assertEquals(new File(note.getFilesDir(), "Tick/note_images"), new File(output.getPath()).getParentFile());
    }

    @Test
    public void emptyNoteIsNotSaved() throws Exception {
        ActivityNote note = openQuickNote(signIn());
        // Done with no text and no media shows a message, leaves the screen open and stores
        // nothing.
        shadowOf(note).clickMenuItem(R.id.action_done);
        assertEquals(note.getString(R.string.message_note_has_no_data), message());
        assertFalse(note.isFinishing());
        assertNull(db().getLastestNote());
    }

    @Test
    public void editedNoteKeepsItsRow() throws Exception {
        ActivityController<ActivityNotes> notes = openNotes(startVisit(signIn()).get());
        addNote(notes, "Shelf empty");
        ListView list = notes.get().findViewById(R.id.lv_items);
        shadowOf(list).performItemClick(0);
        ActivityNote edit = Robolectric.buildActivity(ActivityNote.class,
                shadowOf(notes.get()).getNextStartedActivity()).setup().get();
        EditText text = edit.findViewById(R.id.edt_note);
        assertEquals("Shelf empty", text.getText().toString());
        text.setText("Shelf refilled");
        confirm(edit, R.id.action_done);
        notes.pause().resume();
        // Saving the edit updates the same note, so the list still has one row.
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("Shelf refilled", db().getLastestNote().getDesc());
    }

    @Test
    public void deletedNoteLeavesTheList() throws Exception {
        ActivityController<ActivityNotes> notes = openNotes(startVisit(signIn()).get());
        addNote(notes, "Shelf empty");
        // The row's icon asks to delete its note, behind a confirmation dialog.
        row(notes.get(), R.id.iv_icon).performClick();
        assertEquals(notes.get().getString(R.string.message_confirm_delete_note), message());
        ok();
        assertEquals(0, ((ListView) notes.get().findViewById(R.id.lv_items)).getAdapter().getCount());
        // With the last note gone, the empty-list label is shown.
        assertTrue(notes.get().findViewById(R.id.tv_no_one).isShown());
        assertNull(db().getLastestNote());
    }

    @Test
    public void failedVideoUploadLeavesStatus7() throws Exception {
        ActivityNote note = openQuickNote(signIn());
        capture(note, R.id.action_video, "video");
        // The server stops after the capture, so the video upload that Done starts cannot succeed.
        server.stop();
        confirm(note, R.id.action_done);
        // The running upload task is read from the service's field, so the test can wait for it to
        // finish.
        AsyncTask<?, ?, ?> upload = ReflectionHelpers.getField(tickService, "mUploadVideoTask");
        waitFor(() -> upload.getStatus() == AsyncTask.Status.FINISHED);
        assertEquals(7, quickNoteVisit().getStatus());
        // A failed upload stores no video id for the media.
        assertNull(db().getLastestNote().getMedias().get(0).getYoutubeId());
    }

    @Test
    public void deniedStoragePermissionsShowTheirMessages() throws Exception {
        ActivityNote note = openQuickNote(signIn());
        // Write access is denied before the photo action, so the screen has to ask for it.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        shadowOf(note).clickMenuItem(R.id.action_photo);
        // Results line up by position with the names the request carries, so only the second
        // requested permission is refused.
        answer(note, PERMISSION_GRANTED, PERMISSION_DENIED, PERMISSION_GRANTED);
        assertEquals(note.getString(R.string.message_must_grant_write_external_storage_permission), message());
        ok(); // asks again; this time write is granted and read denied
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // After OK the screen asks again. Two requests are answered in turn, and both refuse the
        // third permission.
        answer(note, PERMISSION_GRANTED, PERMISSION_GRANTED, PERMISSION_DENIED);
        answer(note, PERMISSION_GRANTED, PERMISSION_GRANTED, PERMISSION_DENIED);
        assertEquals(note.getString(R.string.message_must_grant_read_external_storage_permission), message());
    }

    @Test
    public void photoTakenWhileTheScreenIsRebuiltIsKept() throws Exception {
        ActivityNotes notes = openNotes(startVisit(signIn()).get()).get();
        shadowOf(notes).clickMenuItem(R.id.action_add);
        ActivityController<ActivityNote> note = Robolectric.buildActivity(ActivityNote.class,
                shadowOf(notes).getNextStartedActivity()).setup();
        shadowOf(note.get()).clickMenuItem(R.id.action_photo);
        // The capture request holds the file path the camera should write to.
        Intent request = shadowOf(note.get()).getNextStartedActivityForResult().intent;
        Uri output = request.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        Files.write(new File(output.getPath()).toPath(), "photo".getBytes());
        // Recreating the note screen between the capture and its result is what the test checks.
        // The file path must survive the rebuild for the result to find the photo.
        note.recreate();
        // The result is delivered to the rebuilt screen, and the photo must still appear in its
        // grid.
        shadowOf(note.get()).receiveResult(request, Activity.RESULT_OK, null);
        assertEquals(1, ((GridView) note.get().findViewById(R.id.lv_images)).getAdapter().getCount());
    }

    /** Plays the host's permission screen: answers the screen's next permission request. */
    static void answer(Activity activity, int... results) {
        // The screen's permission request is started as an activity for a result. Its intent lists
        // the permissions asked for.
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        // The extra key under which the platform's permission request carries the permission
        // names, copied unchanged into the answer.
        String names = "android.content.pm.extra.REQUEST_PERMISSIONS_NAMES";
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, new Intent()
                .putExtra(names, request.getStringArrayExtra(names))
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", results));
        // Idling runs whatever the screen posts in reply, such as a dialog.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static DatabaseHelper db() {
        return MainApplication.getDatabaseHelper();
    }

    private static Visit quickNoteVisit() {
        // The first visit holding quick notes for the signed-in user, the one a quick note test
        // creates.
        return db().getVisitQuickNotes(MainApplication.getUserId_2()).get(0);
    }

    private static String embed(int video) {
        // The embed link for the video the server stored at the given index, built from the id the
        // server assigned.
        return "https://www.youtube.com/embed/" + server.stored("videos").get(video).path("id").asText();
    }

    /** The device has a GPS fix; MainActivity's "Quick note" entry opens the note screen. */
    static ActivityNote openQuickNote(MainActivity main) {
        // The note screen needs a fix. It is timed now so that it counts as current.
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(10.77);
        fix.setLongitude(106.70);
        fix.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) main.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        MenuItem quickNote = null;
        // The quick note item is found by its title. If no title matches, quickNote stays null and
        // the click below throws.
        for (int i = 0; i < shadowOf(main).getOptionsMenu().size(); i++) {
            MenuItem item = shadowOf(main).getOptionsMenu().getItem(i);
            if (main.getString(R.string.quick_note).contentEquals(item.getTitle())) {
                quickNote = item;
            }
        }
        shadowOf(main).clickMenuItem(quickNote.getItemId());
        // The main screen starts the note screen through the application, so the intent is taken
        // from there.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return Robolectric.buildActivity(ActivityNote.class, intent).setup().get();
    }

    /** Opens the first customer of the list and starts a visit there. */
    static ActivityController<ActivityMenu> startVisit(MainActivity main) {
        // Tapping the first row of the customer list starts the customer's menu screen.
        shadowOf((ListView) main.findViewById(R.id.lv_items)).performItemClick(0);
        ActivityController<ActivityMenu> menu = Robolectric.buildActivity(ActivityMenu.class,
                shadowOf(main).getNextStartedActivity()).setup();
        menu.get().findViewById(R.id.ib_start).performClick();
        // Starting a visit asks for confirmation first.
        ok();
        return menu;
    }

    static ActivityController<ActivityNotes> openNotes(ActivityMenu menu) {
        // The note area of the menu starts the notes list for the visit.
        menu.findViewById(R.id.layout_note).performClick();
        return Robolectric.buildActivity(ActivityNotes.class, shadowOf(menu).getNextStartedActivity()).setup();
    }

    private static ActivityNote newNote(ActivityNotes notes) {
        // The add action starts a blank note screen.
        shadowOf(notes).clickMenuItem(R.id.action_add);
        return Robolectric.buildActivity(ActivityNote.class, shadowOf(notes).getNextStartedActivity()).setup().get();
    }

    /** Adds a note from the list and comes back to it. */
    static void addNote(ActivityController<ActivityNotes> notes, String text) {
        ActivityNote note = newNote(notes.get());
        ((EditText) note.findViewById(R.id.edt_note)).setText(text);
        confirm(note, R.id.action_done);
        // The pause and resume reload the list with the new note.
        notes.pause().resume();
    }

    /** A view of the list's first row, laid out as the list shows it. */
    private static View row(ActivityNotes notes, int id) {
        ListView list = notes.findViewById(R.id.lv_items);
        // Idling lets the list lay out its rows. Before that, getChildAt(0) has no row to return.
        shadowOf(Looper.getMainLooper()).idle();
        return list.getChildAt(0).findViewById(id);
    }

    static void confirm(Activity activity, int action) {
        shadowOf(activity).clickMenuItem(action);
        // Done on a note asks for confirmation, so a click alone would not save it.
        ok();
    }

    private static String message() {
        // The text of the latest dialog, whether it is a prompt or an error.
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    /** Presses OK on the dialog shown last; its click arrives through the main looper. */
    static void ok() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Plays the camera app: takes the capture request, writes the file and answers RESULT_OK. */
    private static void capture(ActivityNote note, int action, String content) throws Exception {
        shadowOf(note).clickMenuItem(action);
        // The camera app is started for a result, with the capture request as its intent.
        Intent request = shadowOf(note).getNextStartedActivityForResult().intent;
        Uri output = request.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // A photo request names its output file. A video request names none, so a temp file is
        // written and returned as the result's data instead.
        File file = output != null ? new File(output.getPath()) : File.createTempFile("clip", ".mp4");
        Files.write(file.toPath(), content.getBytes());
        shadowOf(note).receiveResult(request, Activity.RESULT_OK,
                output != null ? null : new Intent().setData(Uri.fromFile(file)));
    }
}
