// Stand-in for Google Maps (play-services-maps), which no registry here serves: a plain androidx
// Fragment, inflatable from a <fragment> tag, that shows an empty View in place of map tiles and
// hands its GoogleMap (which keeps markers, lines and camera) to the getMapAsync callbacks.
package com.google.android.gms.maps;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

public class SupportMapFragment extends Fragment {
    private final List<OnMapReadyCallback> mCallbacks = new ArrayList<>();
    private GoogleMap mMap;

    public SupportMapFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return new View(inflater.getContext());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (mMap == null) {
            mMap = new GoogleMap();
        }
        for (OnMapReadyCallback callback : mCallbacks) {
            post(callback);
        }
        mCallbacks.clear();
    }

    /** Calls back on the main thread once the map exists; before the view is made the call waits. */
    public void getMapAsync(OnMapReadyCallback callback) {
        if (mMap == null) {
            mCallbacks.add(callback);
        } else {
            post(callback);
        }
    }

    private void post(final OnMapReadyCallback callback) {
        new Handler(Looper.getMainLooper()).post(() -> callback.onMapReady(mMap));
    }
}
