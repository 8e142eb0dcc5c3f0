/* Stand-in for Google Play services, which needs the Google Play services app that no machine here has. */
package com.google.android.gms.maps;

import android.content.Context;

/** Nothing to set up: the stand-in's maps need no renderer. */
public final class MapsInitializer {
    /**
     * Does nothing, whereas the real initializer sets up the map classes.
     */
    public static void initialize(Context context) {
    }
}
