/*
 * Lists the current user's packages with status 0 from the local database and opens
 * ActivityPackage for the tapped one. The list is rebuilt with a new adapter on resume, when the
 * fragment is shown again, and on each ACTION_RELOAD_PACKAGE broadcast. The receiver for that
 * broadcast is registered in onCreateView and removed in onDestroyView.
 */
package com.pelviza.gps.adc.activity.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.pelviza.gps.adc.activity.MainApplication;
import com.pelviza.gps.adc.activity.R;
import com.pelviza.gps.adc.activity.activity.ActivityPackage;
import com.pelviza.gps.adc.activity.adapter.AdapterPackage;
import com.pelviza.gps.adc.activity.common.Constants;
import com.pelviza.gps.adc.activity.model.Package;

/**
 * The packages still to deliver (status 0), latest delivery time first.
 */
public class FragmentPackages extends Fragment implements AdapterView.OnItemClickListener {
    private ListView mLvItems;
    private View mNoOne;

    public FragmentPackages() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_packages, container, false);
        mLvItems = (ListView) view.findViewById(R.id.lv_items);
        mNoOne = view.findViewById(R.id.tv_no_one);
        mLvItems.setOnItemClickListener(this);

        // Because the receiver is not exported, only this app's broadcasts trigger a reload. It is
        // unregistered in onDestroyView.
        ContextCompat.registerReceiver(requireContext(), mReceiver,
                new IntentFilter(Constants.ACTION_RELOAD_PACKAGE), ContextCompat.RECEIVER_NOT_EXPORTED);

        return view;
    }

    @Override
    public void onDestroyView() {
        requireContext().unregisterReceiver(mReceiver);
        super.onDestroyView();
    }

    /**
     * ActivityPackage finishes after saving, which resumes this screen.
     */
    @Override
    public void onResume() {
        super.onResume();

        loadData();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        // Showing a hidden fragment does not call onResume, so the list reloads here.
        if (!hidden) {
            loadData();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // Reads the row from the list's current adapter, which loadData replaces on every reload.
        Package item = (Package) adapterView.getAdapter().getItem(position);
        Intent intent = new Intent(getContext(), ActivityPackage.class);
        intent.putExtra(Constants.EXTRA_PACKAGE_ID, item.getId());
        startActivity(intent);
    }

    public void loadData() {
        // Each reload builds a new adapter rather than updating the old one.
        mLvItems.setAdapter(new AdapterPackage(getContext(),
                MainApplication.getDatabaseHelper().getPackagesByStatus(MainApplication.getUserId_2(), "", 0)));

        // The placeholder shows only when the query returns no package.
        boolean empty = mLvItems.getAdapter().isEmpty();
        mLvItems.setVisibility(empty ? View.GONE : View.VISIBLE);
        mNoOne.setVisibility(empty ? View.VISIBLE : View.GONE);
    }

    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            loadData();
        }
    };
}
