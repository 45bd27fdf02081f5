// Stand-in for Google Maps (play-services-maps), which no registry here serves: the values a Marker
// is made from.
package com.google.android.gms.maps.model;

public final class MarkerOptions {
    public LatLng position;
    public boolean draggable;
    public BitmapDescriptor icon;
    /** Point of the icon on the position, as fractions of its width and height; bottom centre by default. */
    public float anchorU = 0.5f;
    public float anchorV = 1f;

    public MarkerOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    public MarkerOptions draggable(boolean draggable) {
        this.draggable = draggable;
        return this;
    }

    public MarkerOptions icon(BitmapDescriptor icon) {
        this.icon = icon;
        return this;
    }

    public MarkerOptions anchor(float u, float v) {
        anchorU = u;
        anchorV = v;
        return this;
    }
}
