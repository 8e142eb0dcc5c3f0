/*
 * Finishes inside onCreate, so launching it shows nothing and ends at once.
 */
package vn.melnonia.fakegps.activity;

import android.app.Activity;
import android.os.Bundle;

public class PreventStopServiceActivity extends Activity {
	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);

		// Finish immediately without showing anything
		finish();
	}
}
