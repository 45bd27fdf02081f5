/*
 * Shows the agent held by MainApplication on a Google map and lets the user move it or route to
 * it. onCreate builds mEditedAgent from the shared agent, registers one broadcast receiver and
 * requests the map; onMapReady then places the agent's marker. Marker drags start LoadAddressTask,
 * and its result broadcast fills the address fields of mEditedAgent; Done makes that object the
 * shared agent and updates the database, while Undo reloads the record. Outside edit mode the
 * direction button takes a cached fix or waits for a location broadcast under a countdown timer,
 * then runs showRouteTask to draw the driving path.
 */
package com.pelviza.gps.adc.activity.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.pelviza.gps.adc.activity.MainApplication;
import com.pelviza.gps.adc.activity.R;
import com.pelviza.gps.adc.activity.location.LocationManager;
import com.pelviza.gps.adc.activity.map.MapDirection;
import com.pelviza.gps.adc.activity.model.Agent;
import com.pelviza.gps.adc.activity.task.LoadAddressTask;
import com.pelviza.gps.adc.activity.util.CustomCountDownTimer;
import com.pelviza.gps.adc.activity.util.FontIcons;
import com.pelviza.gps.adc.activity.util.LocationUtil;
import com.pelviza.gps.adc.activity.util.NumbericUtil;
import com.pelviza.gps.adc.activity.util.Util;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import androidx.core.content.ContextCompat;
import com.joanzapata.iconify.IconDrawable;

import java.util.ArrayList;

/**
 * Map screen for the shared agent. In edit mode the marker can be dragged and edits go to the copy
 * in mEditedAgent until Done; otherwise the direction button draws a driving route from the
 * device's position.
 */
public class ActivityMap extends ActivityBase implements View.OnClickListener, GoogleMap.OnMarkerDragListener, GoogleMap.OnMarkerClickListener, GoogleMap.OnInfoWindowClickListener, OnMapReadyCallback {

    /**
     * Set only in onMapReady; every marker, polyline, padding and camera call in this class goes
     * through it.
     */
    private GoogleMap mGoogleMap;
    private TextView mTvAddress;
    private TextView mTvName;
    private TextView mTvDistance;
    private FloatingActionButton mIvDirection;
    /**
     * Marker last dragged, set in onMarkerDragStart and onMarkerDragEnd; until a drag it stays
     * null and the address receiver neither shows its info window nor copies its position.
     */
    private Marker mMarker;
    /**
     * Last marker created by either addMarker overload, whose info window is opened as soon as it
     * is added.
     */
    private Marker mShowInfoMarker;
    /**
     * Stored only in edit mode, so refreshMenu does nothing when the screen is opened just to view
     * the agent.
     */
    private Menu mMenu;
    private SupportMapFragment mSupportMapFragment;
    /**
     * Working agent: drag positions and looked-up address parts are written here, Done publishes
     * it and Undo replaces it with the database record.
     */
    private Agent mEditedAgent = null;
    private LocationManager mLocationController;
    private Location mCurrentLocation = null;
    /**
     * True only between startFindRoute and stopFindRoute; the receiver ignores location broadcasts
     * while it is false.
     */
    public boolean mRequestLocation = false;
    /**
     * Countdown that bounds the wait for a location fix; at most one runs, see startGenaralTimer.
     */
    protected CustomCountDownTimer mCountDownTimer;
    /**
     * Enables the Undo item; set at the end of a drag and cleared by Undo.
     */
    private boolean mIsDragged = false;
    /**
     * From the launch extra: makes the agent marker draggable, inflates the Done/Undo menu and
     * hides the direction button.
     */
    private boolean mModeEdit = false;
    /**
     * Lets onDestroy unregister only a receiver that registerReceiver actually registered.
     */
    private boolean mIsReceiverRegistered = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_map);

        // Everything below reads the shared agent, so without one the screen closes at once;
        // finish() does not leave the method, hence the return.
        if (MainApplication.getAgent() == null) {
            finish();
            return;
        }

        Bundle bundleExtra = getIntent().getExtras();
        if (bundleExtra != null) {
            // Missing extras or a missing key both leave the screen in view mode.
            mModeEdit = bundleExtra.getBoolean("com.dvs.tick.extra.is_edit", false);
        }

        // Registered before any LoadAddressTask can start (refreshUi in onResume and marker drags
        // both start one), because its result only comes back as a broadcast.
        registerReceiver();

        mIvDirection = (FloatingActionButton) findViewById(R.id.iv_direction);
        mTvName = (TextView) findViewById(R.id.tv_name);
        mTvAddress = (TextView) findViewById(R.id.tv_address);
        mTvDistance = (TextView) findViewById(R.id.tv_distance);

        mSupportMapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_map);
        // onMapReady is called later, so mGoogleMap stays null until then.
        mSupportMapFragment.getMapAsync(this);
        // Drags and address results are written to this object; only Done or an info window click
        // hand it back to MainApplication.
        mEditedAgent = Agent.clone(MainApplication.getAgent());
        mIvDirection.setOnClickListener(this);
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        mGoogleMap = googleMap;
        setupMap();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The menu exists only in edit mode; in view mode mMenu stays null.
        if (mModeEdit) {
            getMenuInflater().inflate(R.menu.activity_map, menu);
            mMenu = menu;
            if (menu != null && menu.size() > 0) {
                menu.findItem(R.id.action_done).setIcon(new IconDrawable(this, FontIcons.ic_done)
                        .colorRes(android.R.color.white).actionBarSize());
                menu.findItem(R.id.action_undo).setIcon(new IconDrawable(this, FontIcons.ic_undo)
                        .colorRes(android.R.color.white).actionBarSize());
            }
            // Undo starts visible but disabled, since mIsDragged is false until the first drag
            // ends.
            refreshMenu();
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_done:
                // The shared agent becomes mEditedAgent itself, the database row is updated from
                // it, and the screen closes.
                MainApplication.setAgent(mEditedAgent);
                MainApplication.getDatabaseHelper().update(MainApplication.getAgent());
                onBack();
                return true;
            case R.id.action_undo:
                // Discards all drags by reloading the stored row with the same id; the shared
                // agent is rebuilt from it with Agent.clone, the map is cleared and one marker is
                // redrawn through the resource-icon overload, and Undo is disabled again.
                mEditedAgent = MainApplication.getDatabaseHelper().getAgent(mEditedAgent.getId());
                MainApplication.setAgent(Agent.clone(mEditedAgent));
                mGoogleMap.clear();
                addMarker(mEditedAgent, mModeEdit, R.drawable.point);
                mIsDragged = false;
                refreshMenu();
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
        // Runs on every resume, so the title, texts and button always reflect the current shared
        // agent.
        refreshUi();
    }

    @Override
    public void onDestroy() {
        // Any progress dialog is dismissed before the views go away.
        dismissDialogProgrees();
        // onCreate returns before registering when there is no shared agent
        if (mIsReceiverRegistered) {
            unregisterReceiver(mReceiver);
        }
        // Removal of the map fragment is attempted and any exception from the transaction is
        // ignored so super.onDestroy still runs.
        try {
            getSupportFragmentManager().beginTransaction().remove(mSupportMapFragment).commit();
        } catch (Exception ex) {

        }
        super.onDestroy();
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_direction:
                if (!mModeEdit) {
                    // Uses the last known fix if there is one (time 0 means none was stored);
                    // otherwise waits up to 60 s (60 * 1000 = 60000 ms) for a fix from the
                    // receiver, then shows a failure toast and stops.
                    mCurrentLocation = LocationUtil.getCurrentLocation(this);
                    if (mCurrentLocation == null || mCurrentLocation.getTime() == 0) {
                        // The Runnable is handed to the countdown as its timeout action; a fix
                        // that arrives first goes through the receiver, which calls stopFindRoute
                        // and cancels the timer.
                        startFindRoute(60 * 1000, new Runnable() {
                            @Override
                            public void run() {
                                Util.toast(ActivityMap.this, getResources().getString(R.string.message_get_location_failed));
                                stopFindRoute();
                            }
                        });
                    } else {
                        // A stored fix is used directly, with no progress dialog or timer.
                        new showRouteTask(mCurrentLocation).execute();
                    }
                }
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Hardware back is ignored; navigation goes through onBack()
    }

    @Override
    public void onMarkerDrag(Marker marker) {

    }

    @Override
    public void onMarkerDragEnd(Marker marker) {
        // The dragged marker is remembered so the address receiver can read its final position and
        // reopen its info window.
        mMarker = marker;

        mEditedAgent.setLatitude(mMarker.getPosition().latitude);
        mEditedAgent.setLongitude(mMarker.getPosition().longitude);

        // The dialog is dismissed by the receiver when the load_address_success broadcast arrives.
        showProgressDialog(getString(R.string.message_waiting));
        (new LoadAddressTask(getApplicationContext(), mEditedAgent.getLatitude(), mEditedAgent.getLongitude())).execute();
        // Set before refreshUi so refreshMenu enables Undo in the same pass.
        mIsDragged = true;

        refreshUi();
    }

    @Override
    public void onMarkerDragStart(Marker marker) {
        mMarker = marker;

        // The info window is closed while the marker is being dragged.
        if (mMarker.isInfoWindowShown()) {
            mMarker.hideInfoWindow();
        }
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        if (marker != null) {
            if (!marker.isInfoWindowShown())
                marker.showInfoWindow();
            else
                marker.hideInfoWindow();
        }
        // Returning true consumes the click, so the map skips its default centring and info window
        // handling and only the toggle above applies.
        return true;
    }

    @Override
    public void onInfoWindowClick(Marker marker) {
        // Publishes the edited agent when it differs by Agent.equals, then leaves the screen;
        // unlike Done this does not update the database.
        if (mEditedAgent != null && MainApplication.getAgent() != null) {
            if (!mEditedAgent.equals(MainApplication.getAgent())) {
                MainApplication.setAgent(Agent.clone(mEditedAgent));
            }
        }

        onBack();
    }

    public void refreshUi() {
        if (getSupportActionBar() != null) {
            // The title always shows the shared agent's name, not the edited one.
            getSupportActionBar().setTitle(MainApplication.getAgent().getName());
            getSupportActionBar().setDefaultDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        // Null names or addresses show as empty text; other values are trimmed.
        mTvName.setText(MainApplication.getAgent() == null || MainApplication.getAgent().getName() == null ? "" : MainApplication.getAgent().getName().trim());
        mTvAddress.setText(MainApplication.getAgent() == null || MainApplication.getAgent().getAddress() == null ? "" : MainApplication.getAgent().getAddress().trim());

        // A lookup runs only when the shared agent has no stored address, using the edited
        // coordinates; its result arrives through the receiver.
        if (MainApplication.getAgent().getAddress() == null || MainApplication.getAgent().getAddress().isEmpty()) {
            (new LoadAddressTask(getApplicationContext(), mEditedAgent.getLatitude(), mEditedAgent.getLongitude())).execute();
        }

        mIvDirection.setImageDrawable(new IconDrawable(this, FontIcons.ic_direction)
                .colorRes(android.R.color.white).actionBarSize());
        // INVISIBLE keeps the button's layout space in edit mode.
        mIvDirection.setVisibility(mModeEdit ? View.INVISIBLE : View.VISIBLE);

        refreshMenu();
    }

    private void refreshMenu() {
        if (mMenu != null && mMenu.size() > 0) {
            //menu undo
            MenuItem menuItemUndo = mMenu.findItem(R.id.action_undo);
            // Undo is visible only in edit mode and enabled only after a drag; refreshMenu runs
            // from both onCreateOptionsMenu and refreshUi, whichever comes later.
            if (menuItemUndo != null && mModeEdit) {
                menuItemUndo.setVisible(true);
                menuItemUndo.setEnabled(mIsDragged);
            } else {
                menuItemUndo.setVisible(false);
            }
        }
    }

    private void setupMap() {
        double lat = MainApplication.getAgent().getLatitude();
        double lon = MainApplication.getAgent().getLongitude();
        // Uses the drawn circle with a centred anchor, draggable only in edit mode; the camera
        // moves to it at zoom 16 when Play services are available.
        addMarker(new LatLng(lat, lon), mModeEdit, getCurrentPointIcon(), true);
        // Listeners are attached after the first marker, so they cover both that marker and any
        // added later.
        mGoogleMap.setOnMarkerDragListener(this);
        mGoogleMap.setOnMarkerClickListener(this);
        mGoogleMap.setOnInfoWindowClickListener(this);
    }

    /**
     * Fetches a driving path in the background and draws it with both end markers on the main
     * thread; only RESULT_OK leads to drawing.
     */
    private class showRouteTask extends AsyncTask<Void, Void, Integer> {
        private LatLngBounds.Builder mBuilder;
        private LatLng mFromPoint, mToPoint;
        private Location currentLocation = null;
        private PolylineOptions mDirectionLine = null;

        /**
         * Private result codes, compared only in onPostExecute.
         */
        public static final int RESULT_AGENT_NULL_ERROR = 201;
        public static final int RESULT_AGENT_LOCATION_NOT_EXIST_ERROR = 202;
        public static final int RESULT_OK = 203;

        public showRouteTask(Location currentLocation) {
            this.currentLocation = currentLocation;
        }

        @Override
        protected Integer doInBackground(Void... params) {
            if (MainApplication.getAgent() == null)
                return RESULT_AGENT_NULL_ERROR;
            double lat = MainApplication.getAgent().getLatitude();
            double lon = MainApplication.getAgent().getLongitude();
            // A coordinate equal to -1 is treated as the agent having no stored position.
            if (lat == -1 || lon == -1) {
                return RESULT_AGENT_LOCATION_NOT_EXIST_ERROR;
            }

            MapDirection md = new MapDirection();
            mFromPoint = new LatLng(currentLocation.getLatitude(), currentLocation.getLongitude());
            mToPoint = new LatLng(lat, lon);

            // Route points come from MapDirection for the "driving" mode between the device and
            // the agent.
            ArrayList<LatLng> directionPoint = md.getDirection(md.getDocument(mFromPoint, mToPoint, "driving"));
            if (directionPoint != null && !directionPoint.isEmpty()) {
                mBuilder = new LatLngBounds.Builder();
                for (LatLng point : directionPoint) {
                    if (point != null)
                        mBuilder.include(point);
                }
            }

            mDirectionLine = new PolylineOptions().width(6).color(getResources().getColor(R.color.second));
            // Points are added in the order MapDirection returned them, so the polyline follows
            // the route.
            for (int i = 0; i < directionPoint.size(); i++) {
                mDirectionLine.add(directionPoint.get(i));
            }

            return RESULT_OK;
        }

        @Override
        protected void onPostExecute(Integer retCode) {
            // A missing agent or agent position closes the screen instead of drawing.
            if (retCode == RESULT_AGENT_NULL_ERROR || retCode == RESULT_AGENT_LOCATION_NOT_EXIST_ERROR) {
                finish();
            } else {
                if (mDirectionLine != null) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            //Display distance
                            float distance = LocationUtil.calculateDistance(mToPoint.latitude, mToPoint.longitude,
                                    mFromPoint.latitude, mFromPoint.longitude);
                            // Over 1000 m the value is shown in km: 2345 m gives 2345 / 1000 =
                            // 2.345, rounded by NumbericUtil.round to 1 place; exactly 1000 m or
                            // less stays in metres.
                            if (distance > 0) {
                                String value;
                                String unit = "m";
                                if (distance > 1000) {
                                    value = "" + NumbericUtil.round(distance / (float) 1000, 1);
                                    unit = "km";
                                } else {
                                    value = "" + NumbericUtil.round(distance, 1);
                                }

                                Spannable span = new SpannableString(value + " " + unit);
                                // Only the number is coloured black; the unit after the space
                                // keeps the TextView's own colour.
                                span.setSpan(new ForegroundColorSpan(Color.BLACK), 0, value.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                mTvDistance.setText(span);
                            }

                            // Clearing removes any earlier route and markers before the two end
                            // markers and the new line are added.
                            mGoogleMap.clear();
                            addMarker(mToPoint, mModeEdit, getCurrentPointIcon(), true);
                            // The device marker uses the location icon with the default anchor and
                            // is never draggable.
                            addMarker(mFromPoint, false, getLocationIcon(), false);

                            mGoogleMap.addPolyline(mDirectionLine);

                            //add padding for map
                            int padding = ActivityMap.this.getResources().getDimensionPixelSize(R.dimen.spacing_screen);
                            // Map padding keeps both markers clear of the screen edges.
                            mGoogleMap.setPadding(padding, padding, padding, padding);

                            //setup boundbox
                            mBuilder = new LatLngBounds.Builder();
                            mBuilder.include(mFromPoint);
                            mBuilder.include(mToPoint);
                            CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(mBuilder.build(), 17);
                            mGoogleMap.animateCamera(cu);
                        }
                    });
                }
            }
        }
    }

    /**
     * Shows the waiting dialog, restarts location updates and starts the timeout; the receiver
     * builds the route when a location broadcast arrives while mRequestLocation is true.
     */
    public void startFindRoute(long timeout, Runnable runnable) {
        mRequestLocation = true;
        showProgressDialog(getString(R.string.message_waiting));
        if (mLocationController == null) {
            mLocationController = new LocationManager(this);
        } else {
            // An existing controller is stopped before start(false) so updates restart rather than
            // run twice.
            mLocationController.stop();
        }
        mLocationController.start(false);

        // The timeout is passed as both the total time and the interval.
        startGenaralTimer(timeout, timeout, runnable);
    }

    /**
     * Undoes each step of startFindRoute; called by the receiver after a fix and by the timeout
     * Runnable.
     */
    public void stopFindRoute() {
        mRequestLocation = false;
        dismissDialogProgrees();
        if (mLocationController != null) {
            mLocationController.stop();
        }

        cancelGenaralTimer();
    }

    /**
     * Any running countdown is cancelled first, so starting a new wait replaces the old timeout.
     */
    public void startGenaralTimer(long millisInFuture, long countDownInterval, Runnable runnable) {
        if (mCountDownTimer != null) {
            mCountDownTimer.cancel();
            mCountDownTimer = null;
        }

        mCountDownTimer = new CustomCountDownTimer(millisInFuture, countDownInterval, runnable);
        mCountDownTimer.start();
    }

    public void cancelGenaralTimer() {
        if (mCountDownTimer != null) {
            mCountDownTimer.cancel();
            mCountDownTimer = null;
        }
    }

    BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @SuppressWarnings("deprecation")
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Location broadcasts count only while a route search is pending; address results are
            // handled at any time.
            if (mRequestLocation && action.equals("com.dvs.tick.action.new_location_received")) {
                Bundle bundle = intent.getExtras();

                Location location = null;
                if (bundle != null) {
                    // The fix is read from the extra keyed "com.google.android.location.LOCATION";
                    // a missing bundle or extra leaves the search and timer running.
                    location = (Location) bundle.getParcelable("com.google.android.location.LOCATION");
                }

                if (location != null) {
                    (new showRouteTask(location)).execute();
                    // Clears mRequestLocation and cancels the timer, so later location broadcasts
                    // are ignored.
                    stopFindRoute();
                }
            } else if (action.equals("com.dvs.tick.action.load_address_success")) {
                dismissDialogProgrees();
                String data = intent.getStringExtra("key_address");
                String[] arrResult = null;
                if (data != null) {
                    // The timeout marker string means the lookup failed, so arrResult is left null
                    // and replaced by an empty four-slot array.
                    if (!"com.dvs.tick.connections.timeout_result".equals(data))
                        arrResult = LoadAddressTask.parseAddress(data);
                }

                if (arrResult == null) {
                    arrResult = new String[4];
                }

                String address = "";
                // Every part is followed by ", ", including the last: parts A, B, C, D give "A, B,
                // C, D, ".
                for (int i = 0; i < arrResult.length; i++) {
                    address += arrResult[i] + ", ";
                }
                mTvAddress.setText(address);
                if (mMarker != null) {
                    // The info window is shown immediately and once more from a Runnable posted to
                    // a later pass of the message loop.
                    mMarker.showInfoWindow();
                    new Handler().post(new Runnable() {
                        @Override
                        public void run() {
                            mMarker.showInfoWindow();
                        }
                    });
                }

                // The edited agent takes the marker position, the joined address and parts 1 to 3
                // as ward, district and city; part 0 appears only in the joined address.
                if (mEditedAgent != null && mMarker != null) {
                    mEditedAgent.setLatitude(mMarker.getPosition().latitude);
                    mEditedAgent.setLongitude(mMarker.getPosition().longitude);
                    mEditedAgent.setAddress(address);
                    mEditedAgent.setWard(arrResult[1]);
                    mEditedAgent.setDistrict(arrResult[2]);
                    mEditedAgent.setCity(arrResult[3]);
                }
            }
        }
    };

    public void registerReceiver() {
        IntentFilter ifilter = new IntentFilter("com.dvs.tick.action.load_address_success");
        ifilter.addAction("com.dvs.tick.action.new_location_received");
        // Not exported, so the receiver takes only broadcasts sent from within this app.
        ContextCompat.registerReceiver(this, mReceiver, ifilter, ContextCompat.RECEIVER_NOT_EXPORTED);
        mIsReceiverRegistered = true;
    }

    public Marker addMarker(Agent agent, boolean draggable, int icon) {
        // Places a marker at the agent's stored coordinates with a drawable resource as its icon.
        return addMarker(new LatLng(agent.getLatitude(), agent.getLongitude()), draggable, icon);
    }

    public Marker addMarker(LatLng latLng, boolean draggable, int icon) {
        MarkerOptions markerOptions = new MarkerOptions().position(latLng).draggable(draggable);
        // -1 means no resource, so the map's default marker icon is used.
        if (icon != -1) {
            markerOptions.icon(BitmapDescriptorFactory.fromResource(icon));
        }
        // The camera moves to the new marker at zoom 16 only when Play services report SUCCESS.
        if (GooglePlayServicesUtil.isGooglePlayServicesAvailable(getApplicationContext()) == ConnectionResult.SUCCESS) {
            CameraUpdate center = CameraUpdateFactory.newLatLngZoom(latLng, 16);
            mGoogleMap.moveCamera(center);
        }
        mShowInfoMarker = mGoogleMap.addMarker(markerOptions);
        mShowInfoMarker.showInfoWindow();
        return mShowInfoMarker;
    }

    public Marker addMarker(LatLng latLng, boolean draggable, BitmapDescriptor markerIcon, boolean centerOfImage) {
        MarkerOptions markerOptions = new MarkerOptions().position(latLng).draggable(draggable).icon(markerIcon);
        // A centred anchor puts the middle of the image on the point; otherwise the map's default
        // anchor applies.
        if (centerOfImage) {
            markerOptions.anchor(0.5f, 0.5f);
        }

        if (GooglePlayServicesUtil.isGooglePlayServicesAvailable(getApplicationContext()) == ConnectionResult.SUCCESS) {
            CameraUpdate center = CameraUpdateFactory.newLatLngZoom(latLng, 16);
            mGoogleMap.moveCamera(center);
        }
        mShowInfoMarker = mGoogleMap.addMarker(markerOptions);
        mShowInfoMarker.showInfoWindow();
        return mShowInfoMarker;
    }

    public void onBack() {
        // Runs the default back handling on a later pass of the message loop
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                // Calls the inherited handler, because this class's own onBackPressed does
                // nothing.
                ActivityMap.super.onBackPressed();
            }
        });
    }

    private BitmapDescriptor getLocationIcon() {
        // 1. Initialize our bitmap
        //createBitmap(int width, int height, Bitmap.Config config)
        //Creates a new bitmap, with the specified width, height, and Config.
        //Bitmap.Config.ARGB_8888 - Each pixel is stored on 4 bytes.
        //Bitmap.Config.ARGB_4444 - Each pixel is stored on 2 bytes.
        //Bitmap.Config.RGB_565 - Each pixel is stored on 2 bytes.
        //Bitmap.Config.ALPHA_8 - Each pixel is stored on 1 byte.
        Bitmap.Config conf = Bitmap.Config.ARGB_8888;
        // Square bitmap whose side is the text_size_very_large dimension in pixels.
        Bitmap bitmap = Bitmap.createBitmap(getResources().getDimensionPixelSize(R.dimen.text_size_very_large), getResources().getDimensionPixelSize(R.dimen.text_size_very_large), conf);


        // 2. Initialize a new Canvas instance
        Canvas canvas = new Canvas(bitmap);

        // 3. Draw the tinted location drawable over the whole canvas
        Drawable drawable = getResources().getDrawable(R.drawable.ic_location);
        // LightingColorFilter multiplies each RGB channel by the matching channel of the first
        // value and adds the second, here zero.
        drawable.setColorFilter(new LightingColorFilter(0x7cb71e, 0x00000000));
        // The tinted drawable is stretched to fill the whole bitmap.
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);

        return BitmapDescriptorFactory.fromBitmap(bitmap);
    }

    private BitmapDescriptor getCurrentPointIcon() {
        // 1. Initialize our bitmap
        //createBitmap(int width, int height, Bitmap.Config config)
        //Creates a new bitmap, with the specified width, height, and Config.
        //Bitmap.Config.ARGB_8888 - Each pixel is stored on 4 bytes.
        //Bitmap.Config.ARGB_4444 - Each pixel is stored on 2 bytes.
        //Bitmap.Config.RGB_565 - Each pixel is stored on 2 bytes.
        //Bitmap.Config.ALPHA_8 - Each pixel is stored on 1 byte.
        Bitmap.Config conf = Bitmap.Config.ARGB_8888;
        // Square bitmap whose side is the text_size_large dimension in pixels.
        int width = getResources().getDimensionPixelSize(R.dimen.text_size_large);
        int height = getResources().getDimensionPixelSize(R.dimen.text_size_large);
        Bitmap bitmap = Bitmap.createBitmap(width, height, conf);


        // 2. Initialize a new Canvas instance
        Canvas canvas = new Canvas(bitmap);


        Paint paint = new Paint();
        paint.setColor(getResources().getColor(R.color.second));
        paint.setStyle(Paint.Style.FILL);
        // A filled oval inside a square bounding box is a circle, used with a centred anchor so
        // its middle sits on the agent's point.
        canvas.drawOval(new RectF(0, 0, width, height), paint);

        return BitmapDescriptorFactory.fromBitmap(bitmap);
    }
}
