// Stand-in for Google Maps (play-services-maps), which no registry here serves: a marker GoogleMap
// made from its options; it remembers them and whether its info window is open.
package com.google.android.gms.maps.model;

public final class Marker {
    public final MarkerOptions options;
    private boolean mInfoWindowShown;

    public Marker(MarkerOptions options) {
        this.options = options;
    }

    public LatLng getPosition() {
        return options.position;
    }

    public boolean isInfoWindowShown() {
        return mInfoWindowShown;
    }

    public void showInfoWindow() {
        mInfoWindowShown = true;
    }

    public void hideInfoWindow() {
        mInfoWindowShown = false;
    }
}
