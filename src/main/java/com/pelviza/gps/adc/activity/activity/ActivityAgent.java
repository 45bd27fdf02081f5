/*
 * Lets the user enter a new agent or edit the one held in MainApplication, then saves it to the
 * local database. onCreate decides whether the screen is in add mode and creates a placeholder
 * agent with a negative id when none is shared. Each onResume registers the receiver, and
 * refreshUi fills the form from the shared agent. In add mode, location broadcasts fill in the
 * agent's missing coordinates and start an address lookup, and the lookup's result broadcast fills
 * the address field. Opening the map first copies the form into the shared agent; submitData
 * validates the form, inserts or updates the agent, and finishes the screen.
 */
package com.pelviza.gps.adc.activity.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.appcompat.widget.Toolbar;

import com.pelviza.gps.adc.activity.MainApplication;
import com.pelviza.gps.adc.activity.R;
import com.pelviza.gps.adc.activity.model.Agent;
import com.pelviza.gps.adc.activity.task.LoadAddressTask;
import com.pelviza.gps.adc.activity.util.FontIcons;
import com.pelviza.gps.adc.activity.util.LocationUtil;
import com.pelviza.gps.adc.activity.util.Util;
import com.joanzapata.iconify.IconDrawable;

/**
 * Create or update(if has been selected) agent information.
 */
public class ActivityAgent extends ActivityBase implements View.OnClickListener {

    final private static String TAG = ActivityAgent.class.getName();
    /**
     * These fields are bound in refreshUi, not onCreate, so they stay null until the first
     * onResume; updateAddress and submitData rely on that having happened.
     */
    private EditText mEdtAgentName, mEdtAgentId, mEdtContactName, mEdtPhone, mEdtAddress;
    private ImageView mIvViewMap;
    // Location used when the agent has no coordinates yet
    private Location mCurrentLocation = null;
    // present to flag user create new one
    private boolean mIsCreateNew = false;
    /**
     * Last address from a lookup broadcast. While it is empty, every new location broadcast starts
     * another lookup.
     */
    private String mAgentAddress = "";
    /**
     * Guards unregisterReceiver, so the onPause then onDestroy sequence unregisters only once.
     */
    private boolean mIsReceiverRegistered = false;
    /**
     * Both actions are ignored unless the screen is in add mode.
     */
    BroadcastReceiver mReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            String intentAction = intent.getAction();

            if (intentAction.equals("com.dvs.tick.action.new_location_received")) {

                if (mIsCreateNew) {

                    if (MainApplication.getAgent() != null) {

                        Log.v(TAG, "BroadcastReceiver.mReceiver" + intentAction + mAgentAddress);
                        // Only when the shared agent's latitude is still 0 are both coordinates
                        // overwritten with the latest fix, or with 0 when there is no fix yet.
                        if (MainApplication.getAgent().getLatitude() == 0) {
                            MainApplication.getAgent().setLatitude(MainApplication.getLatestLocation() == null ? 0 : MainApplication.getLatestLocation().getLatitude());
                            MainApplication.getAgent().setLongitude(MainApplication.getLatestLocation() == null ? 0 : MainApplication.getLatestLocation().getLongitude());
                        }
                    }

                    // With no fix yet, the lookup is started for coordinates 0,0.
                    if (mAgentAddress.equals("")) {
                        LoadAddressTask loadAddressTask = new LoadAddressTask(getApplicationContext(), MainApplication.getLatestLocation() == null ? 0 : MainApplication.getLatestLocation().getLatitude(), MainApplication.getLatestLocation() == null ? 0 : MainApplication.getLatestLocation().getLongitude());
                        loadAddressTask.execute();
                    }
                }
            } else if (intentAction.equals("com.dvs.tick.action.load_address_success")) {

                if (mIsCreateNew) {

                    // A null extra and the timeout result string both become empty, so the next
                    // location broadcast retries the lookup.
                    mAgentAddress = intent.getStringExtra("key_address");

                    if (mAgentAddress == null || mAgentAddress.equals("com.dvs.tick.connections.timeout_result")) {
                        mAgentAddress = "";
                    }

                    updateAddress(mAgentAddress);
                    Log.v(TAG, "BroadcastReceiver.mReceiver" + intentAction + mAgentAddress);
                }
            }
        }
    };

    /**
     * Called from onResume and undone in onPause, so broadcasts reach this screen only while it is
     * in the foreground; the inner call is the framework's two-argument registerReceiver.
     */
    public void registerReceiver() {

        IntentFilter filter = new IntentFilter("com.dvs.tick.action.new_location_received");

        filter.addAction("com.dvs.tick.action.load_address_success");

        registerReceiver(mReceiver, filter);
        mIsReceiverRegistered = true;
    }

    public void unregisterReceiver() {
        if (mIsReceiverRegistered) {
            unregisterReceiver(mReceiver);
            mIsReceiverRegistered = false;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        hideStatusBar();

        setContentView(R.layout.activity_agent);

        // A null shared agent, or the add intent's view mode (the screen created again, e.g. on
        // rotation, over its placeholder), means add mode. A placeholder is created at once so
        // refreshUi can read its fields.
        mIsCreateNew = getIntent().getIntExtra("com.dvs.tick.extra.view_mode", -1) == VIEW_MODE_NEW;
        if (MainApplication.getAgent() == null) {
            mIsCreateNew = true;

            // generateNewAgent reads the database helper, so MainApplication.onCreate must already
            // have opened it.
            MainApplication.setAgent(generateNewAgent());
        }

        // Uses the agent's own coordinates when both are non-zero, and otherwise the latest fix,
        // which may be null.
        resetCurrentLocation();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.activity_agent, menu);

        menu.findItem(R.id.action_done).setIcon(
                new IconDrawable(this, FontIcons.ic_done).colorRes(android.R.color.white).actionBarSize());

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Done saves through submitData, and the up arrow goes through onBack so it acts like the
        // back key.
        switch (item.getItemId()) {

            case R.id.action_done:

                submitData();

                return true;

            case android.R.id.home:

                onBack();

                return true;

            default:

                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        registerReceiver();

        // LocationUtil is asked only when resetCurrentLocation found neither agent coordinates nor
        // a latest fix; once set, the value is kept across pauses.
        if (mCurrentLocation == null) {
            mCurrentLocation = LocationUtil.getCurrentLocation(this);
        }

        // This runs only when the shared agent is null at this point, which onCreate itself never
        // leaves it.
        if (mCurrentLocation != null && MainApplication.getAgent() == null) {

            LoadAddressTask loadAddressTask = new LoadAddressTask(getApplicationContext(), mCurrentLocation.getLatitude(), mCurrentLocation.getLongitude());
            loadAddressTask.execute();
        }

        // Reloads every field from the shared agent, which holds what was typed before the map
        // opened.
        refreshUi();
    }

    @Override
    protected void onDestroy() {

        // The broadcast is sent after unregistering, so only other registered receivers of
        // update_agent_adapter get it, on both save and cancel.
        unregisterReceiver();
        sendBroadcast(new Intent("com.dvs.tick.action.update_agent_adapter"));
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        unregisterReceiver();
        super.onPause();
    }

    public void onBack() {

        Handler handler = new Handler();
        // Run after main thread done
        handler.post(new Runnable() {
            @Override
            public void run() {
                // The call goes through ActivityAgent.super because it sits in an anonymous
                // Runnable. It runs on a later pass of the main looper, after
                // onOptionsItemSelected has returned true.
                ActivityAgent.super.onBackPressed();
            }
        });
    }

    @Override
    public void onClick(View v) {

        // refreshUi wires only the map icon to this listener.
        if (v.getId() == R.id.iv_view) {

            // The typed fields are copied into the shared agent first, so refreshUi restores them
            // after the map closes.
            if (MainApplication.getAgent() != null) {
                MainApplication.getAgent().setName(mEdtAgentName.getText().toString());
                MainApplication.getAgent().setClientCode(mEdtAgentId.getText().toString());
                MainApplication.getAgent().setContactName(mEdtContactName.getText().toString());
                MainApplication.getAgent().setContactPhone(mEdtPhone.getText().toString());
                MainApplication.getAgent().setAddress(mEdtAddress.getText().toString());
            }

            // resetCurrentLocation is not called again when this screen resumes, so
            // mCurrentLocation keeps its earlier value while refreshUi reloads the fields.
            Intent intent = new Intent(this, ActivityMap.class);
            intent.putExtra("com.dvs.tick.extra.is_edit", true);
            startActivity(intent);
        }
    }

    /**
     * Generate a agent when user choose add new one.
     *
     * @return {@link Agent}.
     */
    public Agent generateNewAgent() {

        // Ids for unsaved agents count down, so each new one gets an id below the value the helper
        // returns.
        Agent store = new Agent();

        // Generate id negative for agent addition.
        int id = MainApplication.getDatabaseHelper().getAgentSmallestAgentId();

        // Example: a smallest id of 12 or 0 gives -1, and a smallest id of -3 gives -4.
        if (id >= 0) {
            id = -1;
        } else {
            --id;
        }

        store.setId(id);
        store.setLatitude(MainApplication.getLatestLocation() == null ? 0 : MainApplication.getLatestLocation().getLatitude());
        store.setLongitude(MainApplication.getLatestLocation() == null ? 0 : MainApplication.getLatestLocation().getLongitude());

        return store;
    }

    /**
     * Initialize ui.
     */
    private void refreshUi() {

        // Runs on every onResume, so views are found again and the toolbar is set up again each
        // time.
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(getString(R.string.agent_info));
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        // Edittext agent name
        mEdtAgentName = (EditText) findViewById(R.id.edt_name);

        // Edittext agent id
        mEdtAgentId = (EditText) findViewById(R.id.edt_id);

        // Edittext contact name
        mEdtContactName = (EditText) findViewById(R.id.edt_contact);

        // Edittext contact phone
        mEdtPhone = (EditText) findViewById(R.id.edt_phone);

        // Edittext agent address
        mEdtAddress = (EditText) findViewById(R.id.edt_address);

        // Imageview view map
        mIvViewMap = (ImageView) findViewById(R.id.iv_view);
        mIvViewMap.setImageDrawable(
                new IconDrawable(this, FontIcons.ic_location).colorRes(R.color.second).actionBarSize());

        mIvViewMap.setOnClickListener(this);

        // The shared agent must be non-null here. A null field shows as empty text, so the form
        // mirrors the agent when the screen returns from the map.
        mEdtAgentName.setText(MainApplication.getAgent().getName() == null ? "" : MainApplication.getAgent().getName());
        mEdtAgentId.setText(MainApplication.getAgent().getClientCode() == null ? "" : MainApplication.getAgent().getClientCode());
        mEdtContactName.setText(MainApplication.getAgent().getContactName() == null ? "" : MainApplication.getAgent().getContactName());
        mEdtPhone.setText(MainApplication.getAgent().getContactPhone() == null ? "" : MainApplication.getAgent().getContactPhone());
        mEdtAddress.setText(MainApplication.getAgent().getAddress() == null ? "" : MainApplication.getAgent().getAddress());
    }

    /**
     * Agent coordinates are used only if both are non-zero. For example, latitude 10.5 with
     * longitude 0 falls back to the latest fix, which may be null.
     */
    public void resetCurrentLocation() {
        if (MainApplication.getAgent() != null &&
                MainApplication.getAgent().getLatitude() != 0 &&
                MainApplication.getAgent().getLongitude() != 0) {
            mCurrentLocation = new Location("");
            mCurrentLocation.setLatitude(MainApplication.getAgent().getLatitude());
            mCurrentLocation.setLongitude(MainApplication.getAgent().getLongitude());
        } else
            mCurrentLocation = MainApplication.getLatestLocation();
    }

    public void updateAddress(String address) {

        if (address == null || address.isEmpty())
            return;
        try {
            // Drops the last comma and everything after it, so "12 Main St, Springfield, Country"
            // becomes "12 Main St, Springfield". With no comma, lastIndexOf gives -1 and substring
            // throws; the exception is caught and the whole address is kept.
            address = address.substring(0, address.lastIndexOf(","));
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (address == null || address.equals("com.dvs.tick.connections.timeout_result"))
            return;

        // Enables focus and touch focus on the field before showing the trimmed address.
        mEdtAddress.setFocusable(true);
        mEdtAddress.setFocusableInTouchMode(true);
        mEdtAddress.setText(address);

    }

    /**
     * Submit new information of agent.
     */
    public void submitData() {

        // Only name and client code are required; contact name and phone may be left empty.
        String agentName = mEdtAgentName.getText().toString();
        String agentId = mEdtAgentId.getText().toString();
        String agentContact = mEdtContactName.getText().toString();
        String agentPhone = mEdtPhone.getText().toString();

        // flag to check valid or content of must filled fields
        boolean valid = true;

        // Check name must filled field
        if (agentName == null || agentName.isEmpty()) {
            valid = false;
            mEdtAgentName.setError(getString(R.string.message_required));
        } else {
            mEdtAgentName.setError(null);
        }

        // Check agent id must filled field
        if (agentId == null || agentId.isEmpty()) {
            valid = false;
            mEdtAgentId.setError(getString(R.string.message_required));
        } else {
            mEdtAgentId.setError(null);
        }

        // If content is invalid, return.
        if (!valid) {
            // Both checks run before this return, so every empty required field shows its own
            // error at once.
            return;
        }

        // if no agent selected (add new)
        if (MainApplication.getAgent() == null)
            MainApplication.setAgent(generateNewAgent());

        // Fill in missing coordinates from the current location.
        if (mCurrentLocation != null) {
            // Latitude and longitude are filled separately, each only while it is still exactly 0.
            if (MainApplication.getAgent().getLatitude() == 0) {
                MainApplication.getAgent().setLatitude(mCurrentLocation.getLatitude());
            }
            if (MainApplication.getAgent().getLongitude() == 0) {
                MainApplication.getAgent().setLongitude(mCurrentLocation.getLongitude());
            }
        }
        MainApplication.getAgent().setName(agentName);
        MainApplication.getAgent().setClientCode(agentId);
        MainApplication.getAgent().setContactName(agentContact);
        MainApplication.getAgent().setContactPhone(agentPhone);
        // The old address is kept so that, after the update, the location message shows only when
        // the address changed or was null before.
        String currentAddress = MainApplication.getAgent().getAddress();
        MainApplication.getAgent().setAddress(mEdtAddress.getText().toString());

        if (mIsCreateNew) {
            // The new agent's negative id is its row id, so getting it back counts as success.
            // Only then is the shared agent cleared, so the next open starts a new one.
            if (MainApplication.getDatabaseHelper().insert(MainApplication.getAgent()) == MainApplication.getAgent().getId()) {
                MainApplication.setAgent(null);
                Util.toast(this, getString(R.string.message_agent_stored_success));
            }
        } else {

            // A failed update shows no message, and the screen still finishes.
            if (MainApplication.getDatabaseHelper().update(MainApplication.getAgent())) {
                if (currentAddress == null || !currentAddress.equals(MainApplication.getAgent().getAddress()))
                    Util.toast(this, getString(R.string.message_location_stored_success));
            }
        }

        // The screen finishes even when insert returned another id or update failed. In those
        // cases no message appears, and the typed values remain only in the shared agent.
        finish();
    }
}
