/* Stand-in for Google Play services, which needs the Google Play services app that no machine here has. */
package com.google.android.gms.maps;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/** Its map is there as soon as the fragment is; its view is a MapView's plain area. */
public class SupportMapFragment extends Fragment {
    private final GoogleMap mMap = new GoogleMap();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return new MapView(getActivity(), null);
    }

    /**
     * Returns the map at once, even before onCreateView, whereas the real fragment gives null
     * until its map is ready.
     */
    public GoogleMap getMap() {
        return mMap;
    }

    public void getMapAsync(OnMapReadyCallback callback) {
        callback.onMapReady(mMap);
    }
}
