/* Stand-in for Google Play services, which needs the Google Play services app that no machine here has. */
package com.google.android.gms.maps.model;

public final class MarkerOptions {
    private LatLng mPosition;

    public MarkerOptions position(LatLng position) {
        mPosition = position;
        return this;
    }

    /**
     * Drops the title, which the real options keep.
     */
    public MarkerOptions title(String title) {
        return this;
    }

    public LatLng getPosition() {
        return mPosition;
    }
}
