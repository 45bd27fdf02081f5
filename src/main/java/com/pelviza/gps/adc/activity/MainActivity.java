/*
 * Hosts six screens in one container and switches among them from the options menu or from
 * select_fragment intents. showFragment hides the screen in mCurrentFragment and then shows or
 * adds the chosen one, with its class name as the tag that later lookups use. The activity binds
 * TickService always and LocationService only with the location privilege, and exposes both
 * through getters. It registers a receiver whose broadcasts reload the visible screens or, on
 * unauthorized, end the session through logout. onStart and onStop write to the preferences
 * whether the app is in the background.
 */
package com.pelviza.gps.adc.activity;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.view.Menu;
import android.view.MenuItem;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.pelviza.gps.adc.activity.activity.ActivityBase;
import com.pelviza.gps.adc.activity.activity.ActivityLogin;
import com.pelviza.gps.adc.activity.activity.ActivityNote;
import com.pelviza.gps.adc.activity.common.Constants;
import com.pelviza.gps.adc.activity.fragment.FragmentActivities;
import com.pelviza.gps.adc.activity.fragment.FragmentAgents;
import com.pelviza.gps.adc.activity.fragment.FragmentMessages;
import com.pelviza.gps.adc.activity.fragment.FragmentPackages;
import com.pelviza.gps.adc.activity.fragment.FragmentSetting;
import com.pelviza.gps.adc.activity.fragment.FragmentStatistic;
import com.pelviza.gps.adc.activity.location.LocationService;
import com.pelviza.gps.adc.activity.model.ResponseLogoutObject;
import com.pelviza.gps.adc.activity.service.TickService;
import com.pelviza.gps.adc.activity.task.SyncDataTask;
import com.pelviza.gps.adc.activity.util.PrefUtil;
import com.pelviza.gps.adc.activity.util.Util;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Hosts the main screens. Each one is added to the container the first time it is selected and
 * afterwards only shown or hidden, so the screens reload in onHiddenChanged.
 */
public class MainActivity extends ActivityBase {

    /**
     * Parallel to TITLES: index i names a screen and its title. The class name is also the
     * fragment's tag, so showFragment, getFragment and the restore loop in onCreate all find
     * screens by it. Index 0 is the default screen, and menu ids follow the order.
     */
    private static final String[] FRAGMENTS = {
            FragmentAgents.class.getName(),
            FragmentActivities.class.getName(),
            FragmentStatistic.class.getName(),
            FragmentSetting.class.getName(),
            FragmentMessages.class.getName(),
            FragmentPackages.class.getName()
    };

    /**
     * Must keep the same length and order as FRAGMENTS, because both arrays are read with one
     * index.
     */
    private static final int[] TITLES = {
            R.string.title_agents,
            R.string.title_activities,
            R.string.title_statistic,
            R.string.title_setting,
            R.string.title_messages,
            R.string.title_packages
    };

    /**
     * The first id after the screen items: Menu.FIRST is 1 and there are six screens, so this is
     * 7. The range check in onOptionsItemSelected therefore never treats it as a screen.
     */
    private static final int MENU_QUICK_NOTE = Menu.FIRST + FRAGMENTS.length;

    /**
     * The screen that is shown. showFragment hides it before showing another, and onCreate finds
     * it again after recreation.
     */
    private Fragment mCurrentFragment = null;
    /**
     * Set and cleared only by the service connections, so it is null until the bind completes and
     * again after a disconnect; callers of the getters must handle null.
     */
    private TickService mTickService = null;
    private LocationService mLocationService = null;
    /**
     * Holds the result of bindService so that onDestroy unbinds only a connection that was bound;
     * unbinding one that was never bound throws IllegalArgumentException.
     */
    private boolean mIsLocationServiceBound = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Binding is asynchronous, so mTickService is still null when onCreate returns.
        bindService(new Intent(this, TickService.class), mTickServiceConnection, BIND_AUTO_CREATE);
        // Background tracking runs only for users with the location privilege; the others track
        // in the screens that need a location.
        if (PrefUtil.getPrivilege().getLocation() == 1) {
            mIsLocationServiceBound = bindService(new Intent(this, LocationService.class),
                    mLocationServiceConnection, BIND_AUTO_CREATE);
        }

        IntentFilter filter = new IntentFilter(Constants.ACTION_UNAUTHORIZED);
        filter.addAction(Constants.ACTION_SHOW_CLOSE_BUTTON_ALERT);
        filter.addAction(Constants.ACTION_UPDATE_AGENT_ADAPTER);
        filter.addAction(Constants.ACTION_ACTIVITY_CREATED);
        filter.addAction(Constants.ACTION_DATA_SYNCED_UP);
        filter.addAction(Constants.ACTION_NEW_LOCATION_RECEIVED);
        // Not exported, so only broadcasts from inside this app reach the receiver.
        ContextCompat.registerReceiver(this, mReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);

        // On a fresh start the intent's screen is shown, or else the first one. A manual login
        // also starts a data sync.
        if (savedInstanceState == null) {
            if (!selectFragment(getIntent())) {
                showFragment(0);
            }
            if (getIntent().getBooleanExtra(Constants.EXTRA_IS_LOGIN_MANUALLY, false)) {
                new SyncDataTask(this).execute();
            }
        } else {
            // The fragment manager has put the screens back; only the one shown is looked up.
            for (int i = 0; i < FRAGMENTS.length; i++) {
                Fragment fragment = getSupportFragmentManager().findFragmentByTag(FRAGMENTS[i]);
                if (fragment != null && !fragment.isHidden()) {
                    mCurrentFragment = fragment;
                    setTitle(TITLES[i]);
                }
            }
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so that later getIntent calls see this one and not the launch
        // intent.
        setIntent(intent);
        selectFragment(intent);
    }

    @Override
    protected void onStart() {
        super.onStart();
        PrefUtil.putBoolean(PrefUtil.PREF_IS_RUNNING_BACKGROUND, false);
    }

    @Override
    protected void onStop() {
        // Written before super.onStop.
        PrefUtil.putBoolean(PrefUtil.PREF_IS_RUNNING_BACKGROUND, true);
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Unconditional because every onCreate registers the receiver and binds TickService.
        unregisterReceiver(mReceiver);
        unbindService(mTickServiceConnection);
        if (mIsLocationServiceBound) {
            unbindService(mLocationServiceConnection);
        }
        dismissDialogProgrees();
        dismissDialogAlert();
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // One entry per screen, after the items of the screen shown, then the quick note.
        for (int i = 0; i < FRAGMENTS.length; i++) {
            // Screen i gets id Menu.FIRST + i and order 100 + i; statistic, for example, gets id 3
            // and order 102.
            menu.add(Menu.NONE, Menu.FIRST + i, 100 + i, TITLES[i]);
        }
        menu.add(Menu.NONE, MENU_QUICK_NOTE, 100 + FRAGMENTS.length, R.string.quick_note);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Turns the id back into the array index. Id 3 gives 2, the statistic screen. The quick
        // note id 7 gives 6, which falls outside the range and is handled below.
        int index = item.getItemId() - Menu.FIRST;
        if (index >= 0 && index < FRAGMENTS.length) {
            showFragment(index);
            return true;
        }
        if (item.getItemId() == MENU_QUICK_NOTE) {
            startActivity(new Intent(this, ActivityNote.class)
                    .putExtra(Constants.EXTRA_IS_QUICK_NOTE, true));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public TickService getTickService() {
        return mTickService;
    }

    public LocationService getLocationService() {
        return mLocationService;
    }

    /**
     * Shows the screen named by a select_fragment intent. Returns false when the intent names
     * none.
     */
    private boolean selectFragment(Intent intent) {
        // A missing extra leaves name null, no entry matches, and the method returns false.
        if (intent == null || !Constants.ACTION_SELECT_FRAGMENT.equals(intent.getAction())) {
            return false;
        }
        String name = intent.getStringExtra(Constants.EXTRA_SELECT_FRAGMENT_WHAT);
        for (int i = 0; i < FRAGMENTS.length; i++) {
            if (FRAGMENTS[i].equals(name)) {
                showFragment(i);
                return true;
            }
        }
        return false;
    }

    private void showFragment(int index) {
        FragmentManager fm = getSupportFragmentManager();
        Fragment fragment = fm.findFragmentByTag(FRAGMENTS[index]);
        // The title is set even when the screen is already shown.
        setTitle(TITLES[index]);
        // Selecting the screen already shown commits no transaction.
        if (fragment != null && fragment == mCurrentFragment) {
            return;
        }

        FragmentTransaction transaction = fm.beginTransaction();
        if (mCurrentFragment != null) {
            transaction.hide(mCurrentFragment);
        }
        if (fragment == null) {
            // Built from the class name by the fragment factory, so each screen class needs a
            // public no-argument constructor. It is added with the tag that findFragmentByTag
            // looks for.
            fragment = fm.getFragmentFactory().instantiate(getClassLoader(), FRAGMENTS[index]);
            transaction.add(R.id.layout_container, fragment, FRAGMENTS[index]);
        } else {
            transaction.show(fragment);
        }
        // The commit runs later, but mCurrentFragment is updated now. A second call before the
        // commit runs still hides the right screen, although findFragmentByTag cannot yet see the
        // new fragment.
        transaction.commit();
        mCurrentFragment = fragment;
    }

    /**
     * The screen of this class, or null while it has not been added or has no view.
     */
    private Fragment getFragment(Class<?> type) {
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(type.getName());
        // A fragment without a view has not created it yet or has already destroyed it, so it is
        // not asked to load data.
        return fragment != null && fragment.getView() != null ? fragment : null;
    }

    private void reloadAgents() {
        FragmentAgents agents = (FragmentAgents) getFragment(FragmentAgents.class);
        if (agents != null) {
            agents.loadDatas();
        }
    }

    private void logout() {
        // After the first logout calls finish, isFinishing is true, so further unauthorized
        // broadcasts do nothing.
        if (isFinishing()) {
            return;
        }
        // Best effort: the session ends here whatever the server answers.
        MainApplication.getApi().logout(PrefUtil.getString(PrefUtil.PREF_TOKEN, null))
                .enqueue(new Callback<ResponseLogoutObject>() {
                    @Override
                    public void onResponse(Call<ResponseLogoutObject> call, Response<ResponseLogoutObject> response) {
                    }

                    @Override
                    public void onFailure(Call<ResponseLogoutObject> call, Throwable t) {
                    }
                });
        // The token was read into the logout call above before the stored data is cleared here.
        Util.clearOfflinePreferencesData();

        // finish removes this activity, so pressing back on the login screen does not return to
        // the main screens.
        startActivity(new Intent(this, ActivityLogin.class));
        finish();
    }

    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (Constants.ACTION_UNAUTHORIZED.equals(action)) {
                logout();
            } else if (Constants.ACTION_SHOW_CLOSE_BUTTON_ALERT.equals(action)) {
                // The alert has an empty title and shows only the broadcast's message.
                showAlertDialogWithCloseButton("", intent.getStringExtra(Constants.EXTRA_MESSAGE), null);
            } else if (Constants.ACTION_UPDATE_AGENT_ADAPTER.equals(action)) {
                reloadAgents();
            } else if (Constants.ACTION_DATA_SYNCED_UP.equals(action)) {
                // The sync replaced the stored customers and packages.
                reloadAgents();
                FragmentPackages packages = (FragmentPackages) getFragment(FragmentPackages.class);
                if (packages != null) {
                    packages.loadData();
                }
            } else if (Constants.ACTION_NEW_LOCATION_RECEIVED.equals(action)) {
                // The customers' distances and the nearest-first order follow the new fix.
                FragmentAgents agents = (FragmentAgents) getFragment(FragmentAgents.class);
                if (agents != null) {
                    agents.refreshAdapter();
                }
            } else if (Constants.ACTION_ACTIVITY_CREATED.equals(action)) {
                // A hidden history screen reloads when it is shown again.
                Fragment activities = getFragment(FragmentActivities.class);
                if (activities != null && activities.isVisible()) {
                    // Calling it by hand runs the reload that the screen does in onHiddenChanged,
                    // since a screen that is already visible gets no such call.
                    activities.onHiddenChanged(false);
                }
            }
        }
    };

    /* -----------------------------	BIND SERVICES ----------------------------- */

    private ServiceConnection mTickServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The cast works because the service runs in this process and returns its own binder.
            mTickService = ((TickService.ServiceBinder) service).getService();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Called when the service's process is lost. The binding stays and reconnects, so only
            // the reference is cleared.
            mTickService = null;
        }
    };

    private ServiceConnection mLocationServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            mLocationService = ((LocationService.ServiceBinder) service).getService();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            mLocationService = null;
        }
    };
}
