/* Stand-in for Google Play services, which needs the Google Play services app that no machine here has. */
package com.google.android.gms.maps;

/** Nothing is rendered, so an update carries nothing. */
public final class CameraUpdate {
}
