// Stand-in for Google Maps (play-services-maps), which no registry here serves: the callback that
// SupportMapFragment.getMapAsync hands its GoogleMap to.
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
