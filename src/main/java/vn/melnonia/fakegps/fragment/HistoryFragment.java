/*
 * Lists the stored named locations, newest first, with a small map in each row, and lets the user
 * view one on the home map, delete one, or clear all. initData reads the list from preferences
 * with Gson and hands that same ArrayList to MapAdapter, so edits to mLocationList followed by
 * notifyDataSetChanged update the rows. Each edit is also written back to PREFS_LOCATION_LIST.
 * Every row's MapView is kept in the adapter's set so the fragment can pass start, resume, pause,
 * stop and low-memory events on to each map. Opening a row's context menu records its position in
 * mSelectedLocation, and onContextItemSelected then acts on that position.
 */
package vn.melnonia.fakegps.fragment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.ListFragment;
import android.support.v7.app.ActionBarActivity;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;

import vn.melnonia.fakegps.R;
import vn.melnonia.fakegps.model.NamedLocation;
import vn.melnonia.fakegps.utils.PrefsUtils;

public class HistoryFragment extends BaseFragment {
	public static String TAG = HistoryFragment.class.getName();

	/**
	 * Position of the row whose context menu was opened last; -1 until a menu is built.
	 */
	private int mSelectedLocation = -1;
	/**
	 * The same list object that MapAdapter displays, so it must be changed in place.
	 */
	private ArrayList<NamedLocation> mLocationList = new ArrayList<NamedLocation>();
	private MapAdapter mAdapter;
	private ListFragment mList;
	private TextView mNoHistoryFound;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without this, onCreateOptionsMenu and onOptionsItemSelected are not called, and the
		// clear-history action would not appear.
		setHasOptionsMenu(true);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.fragment_history, menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.action_clear_history:
			clearHistory();
			break;
		default:
			break;
		}

		return super.onOptionsItemSelected(item);
	}

	private void clearHistory() {
		// Nothing is cleared unless the user confirms with OK.
		AlertDialog alert = new AlertDialog.Builder(mActivity).setTitle(
				getString(R.string.dialog_alert))
				.setMessage(getString(R.string.dialog_comfirm_clear_history))
				.setPositiveButton(android.R.string.ok,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// Clear GPS history list in store
								PrefsUtils.storeObject(mActivity,
										PrefsUtils.PREFS_LOCATION_LIST,
										new ArrayList<NamedLocation>());

								// Clear items in list adapter and list view
								if (mLocationList == null) {
									mLocationList = new ArrayList<NamedLocation>();
								}
								// Clearing in place keeps the adapter on the same list object; the
								// notify call then removes every row.
								mLocationList.clear();
								mAdapter.notifyDataSetChanged();

								// Show no history found message with empty list
								mNoHistoryFound.setVisibility(View.VISIBLE);
								// Hides the list and shows the empty message, the same state
								// initData sets up for an empty history.
								mList.getListView()
										.setVisibility(View.GONE);
							}
						})
				.setNegativeButton(android.R.string.cancel,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						})
				.setIcon(android.R.drawable.ic_dialog_alert).create();
		alert.show();
	}

	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		// The view is inflated and filled only once, then reused when the fragment comes back from
		// the back stack. A reused view is first detached from its old parent, because a view with
		// a parent cannot be added to the new container.
		if (mView == null) {
			mView = inflater.inflate(R.layout.fragment_history, container,
					false);
			initView();
			initData();
		} else {
			// Remove duplication of Fragment
			ViewGroup parent = (ViewGroup) mView.getParent();
			if (parent != null) {
				parent.removeView(mView);
			}
		}

		return mView;
	}

	private void initView() {
		mActivity.setTitle(getString(R.string.common_history));
		mNoHistoryFound = (TextView) mView.findViewById(R.id.tvNoHistoryFound);
	}

	@SuppressLint("NewApi")
	private void initData() {
		// The TypeToken keeps the generic element type, so elements come back as NamedLocation
		// objects; an empty list is the default when nothing is stored.
		mLocationList = (ArrayList<NamedLocation>) PrefsUtils.getObject(
				mActivity,
				PrefsUtils.PREFS_LOCATION_LIST,
				new TypeToken<ArrayList<NamedLocation>>() {
				}.getType(), new ArrayList<NamedLocation>());
		if (mLocationList != null && mLocationList.size() > 0) {
			// For sort from the newest to oldest location
			Collections.sort(mLocationList, new Comparator<NamedLocation>() {
				@Override
				public int compare(NamedLocation lhs, NamedLocation rhs) {
					// Arguments are swapped to get descending order: with lhs 100 and rhs 200,
					// "200".compareTo("100") is positive, so 200 is placed first.
					return String.valueOf(rhs.timeStamp).compareTo(
							String.valueOf(lhs.timeStamp));
				}
			});
		} else {
			// A missing or empty history becomes a fresh list, so the adapter never receives null.
			mLocationList = new ArrayList<NamedLocation>();
		}
		mAdapter = new MapAdapter(mActivity, mLocationList);

		// Setup ListView with map
		mList = (ListFragment) getChildFragmentManager().findFragmentById(
				R.id.lvHistory);
		// mList is a child ListFragment declared in the layout as lvHistory, which is why it is
		// found through the child fragment manager.
		mList.setListAdapter(mAdapter);

		// Show no history found message if history is empty
		if (mLocationList == null || mLocationList.size() == 0) {
			mNoHistoryFound.setVisibility(View.VISIBLE);
			mList.getListView().setVisibility(View.GONE);
		}

		AbsListView lv = mList.getListView();
		// Without this listener, rows that scroll away would keep their map markers and map
		// drawing.
		lv.setRecyclerListener(mRecycleListener);

	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	/**
	 * For a row going to the scrap heap, its markers are cleared and its map type is set to NONE;
	 * setMapLocation restores NORMAL when the row is bound again.
	 */
	private AbsListView.RecyclerListener mRecycleListener = new AbsListView.RecyclerListener() {
		// Recycle view and map to get smoother scrolling list view
		@Override
		public void onMovedToScrapHeap(View v) {
			ViewHolder holder = (ViewHolder) v.getTag();
			if (holder != null && holder.map != null) {
				holder.map.clear();
				holder.map.setMapType(GoogleMap.MAP_TYPE_NONE);
			}
		}
	};

	/**
	 * Row holder and map callback in one; map stays null until getMapAsync delivers it.
	 */
	class ViewHolder implements OnMapReadyCallback {
		TextView title;
		MapView mapView;
		GoogleMap map;

		@Override
		public void onMapReady(GoogleMap googleMap) {
			MapsInitializer.initialize(mActivity.getApplicationContext());
			// Once map is set, later getView calls draw on it directly instead of waiting for this
			// callback.
			map = googleMap;

			// Only items with tags already were set should be applied
			NamedLocation data = ((NamedLocation) mapView.getTag());
			// The item is read from the MapView tag when the map becomes ready, so a recycled row
			// shows its current item rather than the one it had when the request was made.
			if (data != null) {
				setMapLocation(map, data);
			}
		}

		public void initializeMapView() {
			if (mapView != null) {
				// The MapView must first be set up by calling this method
				mapView.onCreate(null);
				// Resumed right away because a row can be created after the fragment's own
				// onResume has already run over the map set.
				mapView.onResume();
				mapView.getMapAsync(this);
			}
		}
	}

	@Override
	public boolean onContextItemSelected(MenuItem aItem) {
		switch (aItem.getItemId()) {
		// Both menu entries use this same id, because they were added with the title view's id, so
		// they are told apart by their title text.
		case R.id.lite_listrow_text:
			if (aItem.getTitle().equals(
					mActivity.getString(R.string.menu_view_title))) {
				viewLocationOnMap(mSelectedLocation);
			} else if (aItem.getTitle().equals(
					mActivity.getString(R.string.menu_delete_title))) {
				// Target to delete GPS item from the list
				if (mAdapter == null || mLocationList == null
						|| mLocationList.size() <= 0) {
					break;
				}

				// Removes by the index captured when the menu opened (remove(int), not
				// remove(Object)), then saves the shortened list.
				mLocationList.remove(mSelectedLocation);
				PrefsUtils.storeObject(mActivity,
						PrefsUtils.PREFS_LOCATION_LIST, mLocationList);

				// Refresh the list and show no history found message if
				// all history were removed
				mAdapter.notifyDataSetChanged();
				if (mLocationList.size() == 0) {
					mNoHistoryFound.setVisibility(View.VISIBLE);
					mList.getListView().setVisibility(View.GONE);
				}
			}
			break;
		}
		// Every context item is reported as handled, including ids other than the row text.
		return true;
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
		// These map loops use mAdapter, which initData creates during onCreateView.
		for (MapView m : mAdapter.getMaps()) {
			m.onLowMemory();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		for (MapView m : mAdapter.getMaps()) {
			m.onPause();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		for (MapView m : mAdapter.getMaps()) {
			m.onResume();
		}
	}

	// Adapter to populate the ListView
	private class MapAdapter extends ArrayAdapter<NamedLocation> {
		/**
		 * A MapView is added only when a row is inflated, so the set grows with the number of
		 * inflated rows, not with the list size.
		 */
		private final HashSet<MapView> mMaps = new HashSet<MapView>();
		private Context mContext;

		public MapAdapter(Context context, ArrayList<NamedLocation> locations) {
			// The layout and text ids are passed on, but getView below builds each row itself.
			super(context, R.layout.item_history, R.id.lite_listrow_text,
					locations);
			mContext = context;
		}

		@Override
		@SuppressLint("InflateParams")
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			// Setup new view holder
			View row = convertView;
			final ViewHolder holder;

			// A new row gets a holder, a started map and an entry in mMaps; a recycled row reuses
			// the holder stored in its tag.
			if (row == null) {
				row = mActivity.getLayoutInflater().inflate(
						R.layout.item_history, null);
				row.setLongClickable(true);

				holder = new ViewHolder();

				holder.mapView = (MapView) row
						.findViewById(R.id.lite_listrow_map);
				holder.title = (TextView) row
						.findViewById(R.id.lite_listrow_text);

				row.setTag(holder);

				// The MapView must first be set up by calling this method
				holder.initializeMapView();
				this.mMaps.add(holder.mapView);
			} else {
				holder = (ViewHolder) row.getTag();
			}

			// Context menu to View and Delete options
			holder.title
					.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {
						@Override
						public void onCreateContextMenu(ContextMenu menu,
								View v, ContextMenu.ContextMenuInfo aMenuInfo) {
							if (v.getId() == R.id.lite_listrow_text) {
								// position is this getView call's value; the listeners are set
								// again on every bind, so a recycled row reports its new position.
								mSelectedLocation = position;
								menu.setHeaderTitle(mLocationList.get(position).name);
								menu.add(0, v.getId(), 0,
										mContext.getString(R.string.menu_view_title));
								menu.add(0, v.getId(), 0,
										mContext.getString(R.string.menu_delete_title));
							}
						}
					});

			// Set item click will view on the map
			holder.title.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					viewLocationOnMap(position);
				}
			});

			// Setup map with the current data
			NamedLocation item = getItem(position);
			// The tag is set before the ready check: if the map is not ready yet, onMapReady later
			// reads this item from the tag.
			holder.mapView.setTag(item);
			// Draw now only if the map already exists; otherwise onMapReady does it.
			if (holder.map != null) {
				// The map is already ready to be used
				setMapLocation(holder.map, item);
			}

			// Set text information with GPS location
			String message = mContext.getString(R.string.common_latitude)
					+ ": " + item.location.latitude + "\n";
			// Example: latitude 10.5, longitude 106.7 and name "X" give three lines, "<latitude
			// label>: 10.5", "<longitude label>: 106.7" and "<address label>: X".
			message = message + mContext.getString(R.string.common_longitude)
					+ ": " + item.location.longitude + "\n";
			message = message + mContext.getString(R.string.common_address)
					+ ": " + item.name;
			holder.title.setText(message);
			return row;
		}

		public HashSet<MapView> getMaps() {
			// Returns the live set that the fragment's lifecycle loops walk.
			return mMaps;
		}
	}

	private void viewLocationOnMap(int position) {
		// Open HomeFragment and move to the selected location
		LatLng location = mLocationList.get(position).location;
		HomeFragment homeFragment = new HomeFragment();
		Bundle bundle = new Bundle();
		bundle.putDouble(HomeFragment.MARKER_LAT, location.latitude);
		bundle.putDouble(HomeFragment.MARKER_LNG, location.longitude);
		homeFragment.setArguments(bundle);
		// Added to the back stack, so pressing back returns to the history list.
		BaseFragment.setFragment((ActionBarActivity) mActivity, homeFragment);
	}

	private static void setMapLocation(GoogleMap map, NamedLocation data) {
		// Add a marker for this item and set the camera
		map.moveCamera(CameraUpdateFactory.newLatLngZoom(data.location, 13f));
		map.addMarker(new MarkerOptions().position(data.location));

		// Set the map type back to normal
		map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
	}

	@Override
	public void onStart() {
		super.onStart();
		for (MapView m : mAdapter.getMaps()) {
			m.onStart();
		}
	}

	@Override
	public void onStop() {
		// Maps are stopped before the fragment's own stop, while onStart starts them only after
		// super.onStart.
		for (MapView m : mAdapter.getMaps()) {
			m.onStop();
		}
		super.onStop();
	}
}
