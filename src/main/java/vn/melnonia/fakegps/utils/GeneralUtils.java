package vn.melnonia.fakegps.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.provider.Settings;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

/**
 * General functions
 * that keep you move quickly 
 */

public class GeneralUtils {
	/**
	 * Shared across all calls; addProgress replaces it each time it adds a new overlay.
	 */
	public static ProgressBar mProgressBar = null;

	public static void showToast(Context mContext, int resid) {
		Toast.makeText(mContext, mContext.getString(resid), Toast.LENGTH_LONG)
				.show();
	}

	public static void showToast(Context mContext, String msg) {
		Toast.makeText(mContext, msg, Toast.LENGTH_LONG).show();
	}

	public static void showProgress(Context context) {
		if (addProgress(context)) {
			mProgressBar.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Add progress bar to activity
	 * 
	 * @param context
	 */
	@SuppressLint("InlinedApi")
	public static boolean addProgress(Context context) {
		// Returns false and adds nothing while the current bar is visible. A hidden bar's overlay
		// is removed before a new one is added.
		boolean added = true;
		if (mProgressBar != null) {
			if (mProgressBar.getVisibility() == View.VISIBLE) {
				added = false;
			}
		}
		// context must be an Activity. The overlay fills the root view and centres the spinner.
		if (added) {
			if (mProgressBar != null) {
				View overlay = (View) mProgressBar.getParent();
				((ViewGroup) overlay.getParent()).removeView(overlay);
			}
			// Get rootView
			ViewGroup layout = (ViewGroup) ((Activity) context).findViewById(
					android.R.id.content).getRootView();

			// Progress bar
			mProgressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleLarge);
			mProgressBar.setIndeterminate(true);
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					android.view.ViewGroup.LayoutParams.MATCH_PARENT,
					android.view.ViewGroup.LayoutParams.MATCH_PARENT);
			params.addRule(RelativeLayout.CENTER_IN_PARENT);
			RelativeLayout rl = new RelativeLayout(context);
			rl.setGravity(Gravity.CENTER);
			rl.addView(mProgressBar);
			layout.addView(rl, params);
		}
		return added;
	}

	/**
	 * Hide progress bar
	 */
	public static void hideProgress() {
		if (mProgressBar != null) {
			mProgressBar.setVisibility(View.GONE);
		}
	}

	/**
	 * Check Mock settings is ON or OFF
	 * 
	 * @param context
	 * @return
	 */
	public static boolean isMockSettingsON(Context context) {
		// ALLOW_MOCK_LOCATION of "0" means off; any other value, or none, counts as on.
		String mockLocation = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ALLOW_MOCK_LOCATION);
		if ("0".equals(mockLocation)) {
			return false;
		} else {
			return true;
		}
	}


}
