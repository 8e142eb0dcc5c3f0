/* Stand-in for Google Play services, which needs the Google Play services app that no machine here has. */
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;

/** A plain area of the map's colour; the lifecycle calls have nothing to render. */
public class MapView extends View {
    private final GoogleMap mMap = new GoogleMap();

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.rgb(0xaa, 0xd3, 0xdf));
    }

    public void onCreate(Bundle savedInstanceState) {
    }

    public void onStart() {
    }

    public void onResume() {
    }

    public void onStop() {
    }

    public void onPause() {
    }

    public void onLowMemory() {
    }

    /**
     * Calls back before returning, even without onCreate, whereas the real view waits until its
     * map is ready.
     */
    public void getMapAsync(OnMapReadyCallback callback) {
        callback.onMapReady(mMap);
    }
}
