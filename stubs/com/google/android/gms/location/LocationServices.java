/* Stand-in for Google Play services, which needs the Google Play services app that no machine here has. */
package com.google.android.gms.location;

import android.content.Context;
import android.location.LocationManager;
import android.os.Looper;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;

public final class LocationServices {
    public static final Api API = new Api();
    public static final FusedLocationProviderApi FusedLocationApi = new FusedLocationProviderApi();

    /** Hands the platform's GPS fixes on at the request's interval until the client disconnects. */
    public static final class FusedLocationProviderApi {
        /**
         * Needs no connected client and uses only the platform GPS provider, whereas the real API
         * throws if the client is not yet connected.
         */
        public void requestLocationUpdates(GoogleApiClient client, LocationRequest request,
                LocationListener listener) {
            android.location.LocationListener platformListener = listener::onLocationChanged;
            client.mLocationListeners.add(platformListener);
            ((LocationManager) client.mContext.getSystemService(Context.LOCATION_SERVICE))
                    .requestLocationUpdates(LocationManager.GPS_PROVIDER, request.mInterval, 0,
                            platformListener, Looper.getMainLooper());
        }
    }
}
