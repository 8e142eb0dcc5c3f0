/*
 * Stops the mock-location service when the notification's stop button sends FAKE_GPS_STOP.
 */
package vn.melnonia.fakegps.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import vn.melnonia.fakegps.service.ChangeGpsService;

/**
 * Change GPS Receiver
 */
public class ChangeGpsReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent.getAction().equals(ChangeGpsService.FAKE_GPS_STOP)) {
			// Null before any service is created or once stop() has run; then the broadcast does
			// nothing.
			if (ChangeGpsService.getInstance() != null) {
				ChangeGpsService.getInstance().stop();
			}
		}
	}
}
