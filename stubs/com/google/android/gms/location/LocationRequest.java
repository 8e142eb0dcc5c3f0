/* Stand-in for Google Play services, which needs the Google Play services app that no machine here has. */
package com.google.android.gms.location;

/** Only the interval matters to the platform GPS provider that the stand-in hands on. */
public final class LocationRequest {
    public static final int PRIORITY_HIGH_ACCURACY = 100;
    long mInterval;

    public static LocationRequest create() {
        return new LocationRequest();
    }

    public LocationRequest setInterval(long millis) {
        mInterval = millis;
        return this;
    }

    /**
     * Ignored here, unlike the real request, which keeps the fastest interval and the priority.
     */
    public LocationRequest setFastestInterval(long millis) {
        return this;
    }

    public LocationRequest setPriority(int priority) {
        return this;
    }
}
