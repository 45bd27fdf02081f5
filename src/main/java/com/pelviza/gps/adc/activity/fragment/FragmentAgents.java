/*
 * Shows the agent list with search, sorting, paging and a per-second refresh. A stored preference
 * picks the query: value 0 sorts by name, any other value sorts by distance from the latest
 * location. loadDatas fetches the total match count and the first page. loadMoreDatas appends
 * further pages, starting at the adapter's current count, when the list is scrolled to its end.
 * Search text changes, sort choices and the fragment becoming visible all call loadDatas. A
 * Handler reposts a runnable every second to call notifyDataSetChanged; it starts on resume (only
 * with GPS on) or when shown, and is removed on hide or destroy. Tapping an agent stores it in
 * MainApplication and opens the menu activity.
 */
package com.pelviza.gps.adc.activity.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;

import com.pelviza.gps.adc.activity.MainActivity;
import com.pelviza.gps.adc.activity.MainApplication;
import com.pelviza.gps.adc.activity.R;
import com.pelviza.gps.adc.activity.activity.ActivityAgent;
import com.pelviza.gps.adc.activity.activity.ActivityBase;
import com.pelviza.gps.adc.activity.activity.ActivityMenu;
import com.pelviza.gps.adc.activity.adapter.AdapterAgent;
import com.pelviza.gps.adc.activity.common.Constants;
import com.pelviza.gps.adc.activity.model.Agent;
import com.pelviza.gps.adc.activity.util.FontIcons;
import com.pelviza.gps.adc.activity.util.NetworkUtil;
import com.pelviza.gps.adc.activity.util.PrefUtil;
import com.joanzapata.iconify.IconDrawable;

import java.util.ArrayList;

public class FragmentAgents extends Fragment implements AdapterView.OnItemClickListener{
    private ListView mLvItems;
    private AdapterAgent mAdapter = null;
    /**
     * The current search text; it starts empty, so the first load runs the queries with an empty
     * filter.
     */
    private String mFindText = "";
    private View mNoItem;
    /**
     * The number of rows that match the current filter, taken from the count query in loadDatas.
     * loadMoreDatas stops once the adapter holds this many rows.
     */
    private long mTotalItemCount = 0;
    Handler mUpdateTimerHandler = new Handler();
    /**
     * The runnable reposts itself, so once posted it runs every 1000 ms until removeCallbacks is
     * called. mAdapter must already be set by then, which loadDatas does in onCreateView.
     */
    Runnable mUpdateTimeRunnable = new Runnable() {
        @Override
        public void run() {
            mAdapter.notifyDataSetChanged();
            mUpdateTimerHandler.postDelayed(this, 1000);
        }
    };

    public FragmentAgents() {
        // empty
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_agents, container, false);
        // Without this call, onCreateOptionsMenu and onOptionsItemSelected are not invoked for
        // this fragment.
        setHasOptionsMenu(true);

        mLvItems = (ListView) view.findViewById(R.id.lv_items);
        mNoItem = view.findViewById(R.id.tv_no_one);
        mLvItems.setOnItemClickListener(this);
        mLvItems.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // This fires when the last row is visible and the list holds at least
                // ITEMS_PER_PAGE rows. For example, rows 14 to 19 of 20 visible gives 14 + 6 = 20,
                // the total. A first page shorter than ITEMS_PER_PAGE never triggers paging.
                if (firstVisibleItem + visibleItemCount == totalItemCount && totalItemCount >= Constants.ITEMS_PER_PAGE) {
                    loadMoreDatas();
                }
            }
        });

        // This runs on the UI thread, so runOnUiThread inside loadDatas executes immediately and
        // the adapter exists before the view is returned.
        loadDatas();

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        // The selected agent is cleared each time the list comes back to the foreground, undoing
        // the value set in onItemClick.
        MainApplication.setAgent(null);

        // Without GPS, the host (which must be a MainActivity for the cast) is asked to turn it
        // on, and the refresh timer is not started.
        if (!NetworkUtil.isGpsOn(MainApplication.getContext()) && getActivity() != null) {
            ((MainActivity) getActivity()).turnGpsOn();
            return;
        }

        startUpdateTimeTimer();
    }

    @Override
    public void onDestroy() {
        // Removing pending posts stops the self-reposting runnable from touching the adapter after
        // destruction.
        stopUpdateTimeTimer();
        super.onDestroy();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.fragment_agents, menu);

        super.onCreateOptionsMenu(menu, inflater);

        if (menu != null) {
            // The menu's icons are replaced with white font icons sized for the action bar.
            menu.findItem(R.id.action_search).setIcon(new IconDrawable(getActivity(), FontIcons.ic_search).colorRes(android.R.color.white).actionBarSize());
            menu.findItem(R.id.action_sort).setIcon(new IconDrawable(getActivity(), FontIcons.ic_sort).colorRes(android.R.color.white).actionBarSize());
            menu.findItem(R.id.action_add).setIcon(new IconDrawable(getActivity(), FontIcons.ic_add).colorRes(android.R.color.white).actionBarSize());
        }

        SearchView searchView = (SearchView) menu.findItem(R.id.action_search).getActionView();
        // Removing the width cap lets the expanded search field span the whole toolbar.
        searchView.setMaxWidth(Integer.MAX_VALUE);
        searchView.setQueryHint(getString(R.string.find_agent));
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String query) {
                // prevent requery
                if (query != null && !TextUtils.equals(mFindText, query)) {
                    mFindText = query;

                    loadDatas();
                }

                // Returning false leaves the SearchView's default handling in place.
                return false;
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();

        switch (itemId) {
            case R.id.action_sort:
                showSortByPopup();

                return true;
            case R.id.action_add:
                // Adding an agent requires GPS. Without it, the user is prompted to turn GPS on
                // instead of the editor opening.
                if (NetworkUtil.isGpsOn(getActivity())) {
                    Intent intentAdd = new Intent(getActivity(), ActivityAgent.class);
                    intentAdd.putExtra("com.dvs.tick.extra.view_mode", ActivityBase.VIEW_MODE_NEW);
                    getActivity().startActivity(intentAdd);
                } else if (getActivity() != null) {
                    ((MainActivity) getActivity()).turnGpsOn();
                }

                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        // Being shown reloads the list and restarts the per-second refresh; being hidden stops the
        // refresh.
        if (!hidden) {
            loadDatas();
            startUpdateTimeTimer();
        } else {
            stopUpdateTimeTimer();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // The item is read from the list's adapter by position; a null item does nothing.
        Agent agent = (Agent) ((AdapterAgent) adapterView.getAdapter()).getItem(position);
        if (agent == null) {
            return;
        }

        // The chosen agent is stored application-wide before ActivityMenu starts; onResume clears
        // it again.
        MainApplication.setAgent(agent);

        Intent intent = new Intent(getContext(), ActivityMenu.class);
        startActivity(intent);
    }

    public void loadDatas() {
        // The default of 1 means distance sorting applies when no preference has been saved.
        int sortBy = PrefUtil.getInt("com.dvs.tick.pref.arrange_agent_by", 1);

        final ArrayList agents;
        if (sortBy == 0) {
            // Both the count and the first page (offset 0) use the same trimmed filter, so the
            // paging check in loadMoreDatas compares like with like.
            mTotalItemCount = MainApplication.getDatabaseHelper().getAgentsByNameCount(mFindText.trim());
            agents = MainApplication.getDatabaseHelper().getAgentsByName(mFindText.trim(), 0);
        } else {
            // With no location fix yet, latitude and longitude 0 are used as the reference point
            // for distances.
            double myLatitude = MainApplication.getLatestLocation() == null ? 0 : MainApplication.getLatestLocation().getLatitude();
            double myLongitude = MainApplication.getLatestLocation() == null ? 0 : MainApplication.getLatestLocation().getLongitude();

            mTotalItemCount = MainApplication.getDatabaseHelper().getAgentsByLatLngCount(mFindText.trim(), myLatitude, myLongitude);
            agents = MainApplication.getDatabaseHelper().getAgentsByLatLng(mFindText.trim(), myLatitude, myLongitude, 0);
        }

        // The queries run on the calling thread. Only the adapter swap happens on the UI thread,
        // and it discards any pages loaded earlier.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mAdapter = new AdapterAgent(getContext(), agents);
                mLvItems.setAdapter(mAdapter);
                checkList();
            }
        });
    }

    public void loadMoreDatas() {
        int sortBy = PrefUtil.getInt("com.dvs.tick.pref.arrange_agent_by", 1);

        final ArrayList agents;
        // The offset is the number of rows already loaded. For example, with 40 loaded and 45
        // total, the query starts at 40; with 45 loaded, the method returns without querying.
        long offset = mAdapter == null ? 0 : mAdapter.getCount();
        if (offset >= mTotalItemCount) {
            return;
        }

        if (sortBy == 0) {
            agents = MainApplication.getDatabaseHelper().getAgentsByName(mFindText.trim(), offset);
        } else {
            double myLatitude = MainApplication.getLatestLocation() == null ? 0 : MainApplication.getLatestLocation().getLatitude();
            double myLongitude = MainApplication.getLatestLocation() == null ? 0 : MainApplication.getLatestLocation().getLongitude();
            agents = MainApplication.getDatabaseHelper().getAgentsByLatLng(mFindText.trim(), myLatitude, myLongitude, offset);
        }

        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // If no adapter exists yet, this page becomes the adapter's initial content.
                if (mAdapter == null) {
                    mAdapter = new AdapterAgent(getContext(), agents);
                    mLvItems.setAdapter(mAdapter);
                } else {
                    // Otherwise the page is appended to the existing adapter, keeping the rows
                    // already shown.
                    mAdapter.add(agents);
                }

                checkList();
            }
        });
    }

    private void checkList() {
        // The list is hidden and the empty view shown when there is no adapter or it has no rows.
        if (mLvItems.getAdapter() != null && !mLvItems.getAdapter().isEmpty()) {
            mLvItems.setVisibility(View.VISIBLE);
            mNoItem.setVisibility(View.GONE);
        } else {
            mLvItems.setVisibility(View.GONE);
            mNoItem.setVisibility(View.VISIBLE);
        }
    }

    public void refreshAdapter() {
        // The adapter is refreshed only when it exists and a location fix is known.
        if (mAdapter != null && MainApplication.getLatestLocation() != null) {
            mAdapter.refresh();
        }
    }

    private void showSortByPopup() {
        // The saved value doubles as the preselected index into the agents_arrange_by array.
        int pref = PrefUtil.getInt("com.dvs.tick.pref.arrange_agent_by", 1);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(getString(R.string.dialog_title_sort_by))
                .setSingleChoiceItems(R.array.agents_arrange_by, pref, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // A non-negative tapped index is saved as the new sort. The list is
                        // reloaded and the dialog closed even if the choice did not change.
                        if (which >= 0) {
                            PrefUtil.putInt("com.dvs.tick.pref.arrange_agent_by", which);
                        }

                        loadDatas();

                        dialog.dismiss();
                    }
                });
        builder.show();
    }
    private void startUpdateTimeTimer() {
        // The first tick happens one second after start; later ticks come from the runnable
        // reposting itself.
        mUpdateTimerHandler.postDelayed(mUpdateTimeRunnable, 1000);
    }

    private void stopUpdateTimeTimer() {
        // This removes any pending post of this runnable from the handler's queue.
        mUpdateTimerHandler.removeCallbacks(mUpdateTimeRunnable);
    }
}
