/*
 * Hosts the app's screens in content_frame and drives them from the action bar menu, opening the
 * usage guide on start until its preference flag is stored false. A submitted search query is
 * geocoded to its first match, whose coordinates go by local broadcast to the home screen, which
 * sets its marker there. The home screen is placed only on a fresh start; after recreation the
 * fragment manager restores whatever was shown. Each resume checks the mock-location setting and
 * asks the user to allow it when it is off.
 */
package vn.melnonia.fakegps.activity;

import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.SearchView;
import android.view.Menu;
import android.view.MenuItem;

import java.io.IOException;
import java.util.List;

import vn.melnonia.fakegps.BuildConfig;
import vn.melnonia.fakegps.R;
import vn.melnonia.fakegps.fragment.BaseFragment;
import vn.melnonia.fakegps.fragment.HomeFragment;
import vn.melnonia.fakegps.utils.GeneralUtils;
import vn.melnonia.fakegps.utils.LogUtils;
import vn.melnonia.fakegps.utils.PrefsUtils;

/**
 * Hosts the screens in content_frame, opens the guide until it has been seen, and sends a searched
 * place to the home screen.
 */
public class MainActivity extends ActionBarActivity {
	public static String TAG = MainActivity.class.getCanonicalName();
	/**
	 * Action of the local broadcast that carries a searched place's latitude and longitude, under
	 * HomeFragment's MARKER_LAT and MARKER_LNG keys.
	 */
	public static final String ADD_MARKER = "vn.melnonia.fakegps.activity.MainActivity.ADD_MARKER";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (BuildConfig.DEBUG) {
			LogUtils.activateStrictMode();
		}
		setContentView(R.layout.activity_main);

		// A non-null state means the fragment manager has already restored the shown screens, so
		// adding the home screen again would stack a second copy.
		if (savedInstanceState == null) {
			// The home screen goes in without a back-stack entry, so Back from any screen shown
			// later returns to it.
			BaseFragment.setFragmentNoBackStack(this, new HomeFragment());
		}
		// The default of true makes the very first start open the guide, and every later start
		// does the same until the flag is stored false.
		if (PrefsUtils.getBoolean(this, PrefsUtils.PREFS_NEED_OPEN_HOW_TO_USE,
				true)) {
			startActivity(new Intent(this, HowToUseActivity.class));
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// This runs on every resume, not only at creation, so the reminder comes back each time
		// the user returns without having changed the setting.
		if (!GeneralUtils.isMockSettingsON(this)) {
			GeneralUtils.showToast(this, R.string.common_allow_mock_locations);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.activity_main, menu);
		SearchView searchView = (SearchView) MenuItemCompat.getActionView(menu
				.findItem(R.id.action_search));
		searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
			@Override
			public boolean onQueryTextSubmit(String query) {
				searchPlace(query);
				// Returning true tells SearchView that the query was handled here, so it launches
				// no search intent of its own.
				return true;
			}

			@Override
			public boolean onQueryTextChange(String newText) {
				return false;
			}
		});
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.action_home:
		case R.id.action_history:
			// The menu item's title is the screen's name, and showFragment turns it into the
			// fragment class.
			showFragment(item.getTitle().toString());
			break;
		case R.id.action_how_to_use:
			startActivity(new Intent(this, HowToUseActivity.class));
			break;
		default:
			break;
		}

		return super.onOptionsItemSelected(item);
	}

	/**
	 * The menu title names the fragment class, e.g. "History" is HistoryFragment
	 */
	private void showFragment(String name) {
		// Any failure to find or create the fragment class is logged, and the current screen stays
		// as it is.
		try {
			Fragment fragment = (Fragment) BaseFragment.getFramentByName(this,
					name);
			// Choosing the screen that is already in content_frame does nothing, so repeated
			// selection adds no back-stack entries.
			if (!BaseFragment.isFragmentAdded(this, R.id.content_frame,
					fragment.getClass())) {
				BaseFragment.setFragment(this, fragment);
			}
		} catch (Exception e) {
			LogUtils.e(TAG, "Unable to open " + name, e);
		}
	}

	/**
	 * Sends the first address found for place to the home screen's marker
	 */
	private void searchPlace(String place) {
		try {
			// Asks for at most one match; an empty list or null means the place was not found.
			List<Address> addresses = new Geocoder(this).getFromLocationName(
					place, 1);
			if (addresses != null && addresses.size() > 0) {
				Intent intent = new Intent(ADD_MARKER);
				intent.putExtra(HomeFragment.MARKER_LAT, addresses.get(0)
						.getLatitude());
				intent.putExtra(HomeFragment.MARKER_LNG, addresses.get(0)
						.getLongitude());
				LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
				// Returning here skips the toast below, which is reached both when nothing matched
				// and when the lookup threw.
				return;
			}
		} catch (IOException e) {
			LogUtils.e(TAG, "Unable connect to Geocoder", e);
		}
		GeneralUtils.showToast(this, R.string.common_unalbe_get_address);
	}
}
