/*
 * Receives location fixes and writes each one to the debug log under TAG, doing nothing else with
 * them.
 */
package vn.melnonia.fakegps.listener;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;

import vn.melnonia.fakegps.utils.LogUtils;

/**
 * Logs each fix of the mocked provider
 */
public class MyLocationListener implements LocationListener {
	public static String TAG = MyLocationListener.class.getName();

	public MyLocationListener(Context context) {
	}

	@Override
	public void onLocationChanged(Location location) {
		// The whole fix goes to the log as Location.toString renders it, including its coordinates
		// and altitude.
		LogUtils.d(TAG, location.toString());
	}
}
