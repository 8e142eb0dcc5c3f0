/* Stand-in for Google Play services, which needs the Google Play services app that no machine here has. */
package com.google.android.gms.location;

import android.location.Location;

public interface LocationListener {
    void onLocationChanged(Location location);
}
