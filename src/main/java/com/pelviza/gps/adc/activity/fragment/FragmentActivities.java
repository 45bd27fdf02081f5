/*
 * Shows one combined history list for the current user: quick notes, visit reports and packages,
 * all read from the database helper. The list is rebuilt whenever the fragment resumes or is shown
 * again. loadData builds the items in that fixed order and installs a new AdapterActivity, which
 * also receives this fragment; refreshUi then shows or hides the empty-state view based on the
 * adapter's item count. The public goDetail and selectPosition methods let callers open an item's
 * detail screen in history mode or scroll to a row.
 */
package com.pelviza.gps.adc.activity.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelviza.gps.adc.activity.MainApplication;
import com.pelviza.gps.adc.activity.R;
import com.pelviza.gps.adc.activity.activity.ActivityNote;
import com.pelviza.gps.adc.activity.activity.ActivityOrderDetail;
import com.pelviza.gps.adc.activity.activity.ActivityPackage;
import com.pelviza.gps.adc.activity.adapter.AdapterActivity;
import com.pelviza.gps.adc.activity.common.Constants;
import com.pelviza.gps.adc.activity.model.Note;
import com.pelviza.gps.adc.activity.model.Order;
import com.pelviza.gps.adc.activity.model.Package;
import com.pelviza.gps.adc.activity.model.Visit;
import com.pelviza.gps.adc.activity.util.SpacesItemDecoration;

import java.util.ArrayList;

public class FragmentActivities extends Fragment {
    private View mNoOne;
    private RecyclerView mLvItems;
    private ArrayList<Object> mItems;
    private LinearLayoutManager mLinearLayoutManager;

    public FragmentActivities() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_activities, container, false);
        mNoOne = view.findViewById(R.id.tv_no_one);
        mLvItems = (RecyclerView) view.findViewById(R.id.lv_items);

        // Kept in a field because selectPosition scrolls through it after the view is built.
        mLinearLayoutManager = new LinearLayoutManager(getActivity());
        mLvItems.setLayoutManager(mLinearLayoutManager);
        int spacing = getResources().getDimensionPixelSize(R.dimen.margin);
        mLvItems.addItemDecoration(new SpacesItemDecoration(spacing, false));

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Reloading on every resume means the list reflects changes made in detail screens opened
        // from it.
        loadData();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        // onHiddenChanged fires when the fragment is shown or hidden; the list is reloaded only
        // when it becomes visible.
        if (!hidden) {
            loadData();
        }
    }

    private void loadData() {
        // With no valid user, no database query runs and the adapter is not replaced, so any list
        // from an earlier load stays on screen and decides the empty view.
        if (MainApplication.getUserId_2() == Constants.INVALID_USER_ID) {
            refreshUi();
            return;
        }

        // quick notes
        mItems = new ArrayList<>();
        ArrayList<Visit> visitQuickNotes = MainApplication.getDatabaseHelper().getVisitQuickNotes(MainApplication.getUserId_2());
        ArrayList<Note> quickNotes = new ArrayList<>();
        // Notes are fetched per quick-note visit, keyed by user, the visit's agent and visit id;
        // null or empty results are skipped, so visits without notes add nothing.
        if (visitQuickNotes != null && !visitQuickNotes.isEmpty()) {
            for (Visit visit : visitQuickNotes) {
                ArrayList<Note> notesByVisitId = MainApplication.getDatabaseHelper().getNotesByVisitId(MainApplication.getUserId_2(), visit.getAgentId(), visit.getId());
                if (notesByVisitId != null && !notesByVisitId.isEmpty()) {
                    quickNotes.addAll(notesByVisitId);
                }
            }
        }

        // visit reports
        ArrayList<Visit> visits = MainApplication.getDatabaseHelper().getVisitsForActivity(MainApplication.getUserId_2());

        // packages
        ArrayList<Package> packages = MainApplication.getDatabaseHelper().getPackagesActivity(MainApplication.getUserId_2());

        if (mItems == null) {
            mItems = new ArrayList<>();
        }
        // The order of these three additions sets the display order: quick notes first, then
        // visits, then packages.
        if (!quickNotes.isEmpty()) {
            mItems.addAll(quickNotes);
        }
        if (visits != null && !visits.isEmpty()) {
            mItems.addAll(visits);
        }
        if (packages != null && !packages.isEmpty()) {
            mItems.addAll(packages);
        }

        // display on list
        mLvItems.setAdapter(new AdapterActivity(FragmentActivities.this, mItems));

        refreshUi();
    }

    private void refreshUi() {
        // The empty view is shown when there is no adapter yet or it holds zero items, and hidden
        // otherwise.
        mNoOne.setVisibility(mLvItems.getAdapter() != null && mLvItems.getAdapter().getItemCount() > 0 ? View.GONE : View.VISIBLE);
    }

    /**
     * A null object is ignored. A Note opens the note screen with its id and the quick-note flag,
     * and a Package opens the package screen. Anything else is cast to Order, so callers may pass
     * only these three types.
     */
    public void goDetail(Object object, boolean quickNote) {
        if (object == null) {
            return;
        }

        Intent intent = null;
        if (object instanceof Note) {
            intent = new Intent(getContext(), ActivityNote.class);
            intent.putExtra("com.dvs.tick.extra.note_id", ((Note) object).getId());
            intent.putExtra("com.dvs.tick.extra.is_quick_note", quickNote);
        } else if (object instanceof Package) {
            intent = new Intent(getContext(), ActivityPackage.class);
            intent.putExtra("com.dvs.tick.extra.package_id", ((Package) object).getId());
        } else {
            // order detail
            MainApplication.setOrderDetails(MainApplication.getDatabaseHelper().getOrderDetailByOrderId(((Order) object).getId()));

            intent = new Intent(getContext(), ActivityOrderDetail.class);
            intent.putExtra("com.dvs.tick.extra.order_id", ((Order) object).getId());
        }

        // Every branch opens its screen in history working mode.
        intent.putExtra("com.dvs.tick.extra.working_mode", Constants.WORKING_MODE_HISTORY);
        startActivity(intent);
    }

    public void selectPosition(int index) {
        // An offset of 0 places the chosen row flush with the top of the list.
        mLinearLayoutManager.scrollToPositionWithOffset(index, 0);
    }
}
