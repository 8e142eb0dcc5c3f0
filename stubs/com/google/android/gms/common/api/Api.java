/* Stand-in for Google Play services, which needs the Google Play services app that no machine here has. */
package com.google.android.gms.common.api;

/** The type of an API that a GoogleApiClient is built with. */
public final class Api {
}
