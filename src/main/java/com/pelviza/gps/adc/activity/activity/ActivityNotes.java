/*
 * Lists the notes for the current agent's visit and reloads them from the database helper each
 * time the screen resumes, so notes added or edited in ActivityNote show up on return. Tapping a
 * row opens ActivityNote in edit mode for that note, and the add action opens it with no extras.
 * delete asks for confirmation, removes the note through the database helper and reloads the list.
 * The empty label is visible whenever the adapter holds no notes.
 */
package com.pelviza.gps.adc.activity.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.pelviza.gps.adc.activity.MainApplication;
import com.pelviza.gps.adc.activity.R;
import com.pelviza.gps.adc.activity.adapter.AdapterNote;
import com.pelviza.gps.adc.activity.model.Note;
import com.pelviza.gps.adc.activity.util.FontIcons;
import com.pelviza.gps.adc.activity.util.Util;
import com.joanzapata.iconify.IconDrawable;

import java.util.ArrayList;

public class ActivityNotes extends ActivityBase {
    private ListView mLvItems;
    private View mNoOne;
    private AdapterNote mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notes);

        mLvItems = (ListView) findViewById(R.id.lv_items);
        mNoOne = findViewById(R.id.tv_no_one);
        mLvItems.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A tap can only arrive after onResume has run loadItems, so mAdapter is already
                // set here.
                final Note note = (Note) mAdapter.getItem(position);
                if (note != null) {
                    final Intent intent = new Intent(ActivityNotes.this, ActivityNote.class);
                    // The note id together with the edit flag set to true tells ActivityNote to
                    // edit an existing note; the add action below sends neither extra.
                    intent.putExtra("com.dvs.tick.extra.note_id", note.getId());
                    intent.putExtra("com.dvs.tick.extra.is_edit", true);
                    startActivity(intent);
                }
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.activity_notes, menu);
        // The icon is set only when the inflated menu actually holds items.
        if (menu != null && menu.size() > 0) {
            menu.findItem(R.id.action_add)
                    .setIcon(new IconDrawable(this, FontIcons.ic_add).colorRes(android.R.color.white).actionBarSize());
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            case R.id.action_add:
                startActivity(new Intent(this, ActivityNote.class));
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading here rather than in onCreate picks up changes made in ActivityNote, and it
        // also sets mAdapter before any tap can arrive.
        loadItems();
    }

    private void loadItems() {
        ArrayList<Note> notes;
        // Notes are scoped to user, agent and visit; with no current agent or visit there is
        // nothing to query, so the list stays empty and the empty label shows.
        if (MainApplication.getAgent() != null && MainApplication.getVisit() != null) {
            notes = MainApplication.getDatabaseHelper().getNotesByVisitId(MainApplication.getUserId_2(),
                    MainApplication.getAgent().getId(), MainApplication.getVisit().getId());
        } else {
            notes = new ArrayList<>();
        }

        // A null result from the helper is treated as no notes, so the adapter never receives
        // null.
        if (notes == null) {
            notes = new ArrayList<>();
        }

        // A new adapter is built on every load instead of updating the old one in place.
        mAdapter = new AdapterNote(this, notes);
        mLvItems.setAdapter(mAdapter);

        refreshUi();
    }

    private void refreshUi() {
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDefaultDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        // Covers the case where mAdapter is still null as well as an adapter with zero items.
        mNoOne.setVisibility(mAdapter == null || mAdapter.isEmpty() ? View.VISIBLE : View.GONE);
    }

    public void delete(final Note note) {
        if (note == null) return;

        // Empty title; the null last argument gives the negative choice no action.
        showAlertDialog("", getString(R.string.message_confirm_delete_note), new Runnable() {
            @Override
            public void run() {
                // Only a successful delete reloads the list; on failure the rows stay as they were
                // and a failure toast is shown.
                if (MainApplication.getDatabaseHelper().deleteNote(note.getId())) {
                    Util.toast(ActivityNotes.this, getString(R.string.message_delete_note_success));
                    loadItems();
                } else {
                    Util.toast(ActivityNotes.this, getString(R.string.message_delete_note_failed));
                }
            }
        }, null);
    }
}
