/*
 * Shows a map on which a long press places a single marker, saves that marker's coordinates to
 * preferences, and starts and binds ChangeGpsService or asks it to stop, all from one toggle
 * button. Each resume restores the marker from the fragment arguments or else from preferences,
 * rebinds if the service is already running, registers two local broadcast receivers and connects
 * a GoogleApiClient. onPause undoes the client connection, the receivers and the binding.
 * mIsServiceBound decides whether the toggle starts or stops the service, and the toggle's label
 * follows the same transitions.
 */
package vn.melnonia.fakegps.fragment;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.location.Location;
import android.os.Bundle;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.GoogleApiClient.ConnectionCallbacks;
import com.google.android.gms.common.api.GoogleApiClient.OnConnectionFailedListener;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.GoogleMap.OnMapLongClickListener;
import com.google.android.gms.maps.GoogleMap.OnMyLocationButtonClickListener;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import vn.melnonia.fakegps.R;
import vn.melnonia.fakegps.activity.MainActivity;
import vn.melnonia.fakegps.service.ChangeGpsService;
import vn.melnonia.fakegps.utils.GeneralUtils;
import vn.melnonia.fakegps.utils.LogUtils;
import vn.melnonia.fakegps.utils.PrefsUtils;

public class HomeFragment extends BaseFragment
        implements ConnectionCallbacks, OnConnectionFailedListener,
        LocationListener, OnMyLocationButtonClickListener,
        OnMapReadyCallback, OnMapLongClickListener,
        View.OnClickListener {

    public static String TAG = HomeFragment.class.getName();
    /**
     * High-accuracy updates every 1000 ms, accepted as often as every 16 ms; requested once the
     * client connects in onConnected, and the results are only logged.
     */
    private static final LocationRequest REQUEST = LocationRequest.create()
            .setInterval(1000)
            .setFastestInterval(16)
            .setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
    /**
     * Zoom level used each time the camera is centred on a restored or broadcast marker.
     */
    private static float MAP_DEFAULT_ZOME = 12.0f;
    /**
     * These two keys are read both from the fragment arguments and from the extras of the
     * ADD_MARKER broadcast.
     */
    public static String MARKER_LAT = "marker_lat";
    public static String MARKER_LNG = "marker_lng";
    private GoogleApiClient mGoogleApiClient;
    private SupportMapFragment mMapSupport;
    private MarkerOptions mMarkerOptions;
    private Marker mMarker;
    /**
     * Last position read by initHideout; a zero in either coordinate is treated as no saved
     * position.
     */
    private double mLat = 0.0;
    private double mLng = 0.0;
    private Button mSetPositionButton;
    private Button mToggleFakeGpsButton;
    /**
     * Set in onServiceConnected and cleared by the unbind broadcast, onPause or a disconnection;
     * onClick reads it to choose between starting and stopping.
     */
    private boolean mIsServiceBound = false;
    private boolean mForceConnect = false;
    /**
     * Created on the first connect and reused, so the bind, start and stop calls all target the
     * same intent.
     */
    private Intent mChangeGpsIntent = null;
    private ChangeGpsService mChangeGpsService = null;
    private BroadcastReceiver mChangeGpsUnbindReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context content, Intent intent) {
            // Unbinding comes before stopping because a started service that still has a bound
            // client is not destroyed by stopService.
            mActivity.unbindService(mChangeGpsConnection);
            mActivity.stopService(mChangeGpsIntent);
            mIsServiceBound = false;
            setToStateStop();
        }
    };
    private BroadcastReceiver mAddMarkerReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The map is cleared even when the broadcast carries no usable position, so a bad
            // broadcast still removes the current marker.
            if (null != mMapSupport) {
                mMapSupport.getMap().clear();
                Bundle extras = intent.getExtras();
                if (null != extras) {
                    double mMarLat = extras.getDouble(MARKER_LAT, 0);
                    double mMarLng = extras.getDouble(MARKER_LNG, 0);
                    // Both coordinates must be non-zero; for example, lat 21.0 with lng 0 clears
                    // the map but adds no marker.
                    if (mMarLat != 0 && mMarLng != 0) {
                        LatLng latLng = new LatLng(mMarLat, mMarLng);
                        setHideout(latLng);
                        CameraUpdate update = CameraUpdateFactory.newLatLngZoom(latLng,
                                MAP_DEFAULT_ZOME);
                        mMapSupport.getMap().animateCamera(update);
                    }
                }
            }
        }
    };

    private ServiceConnection mChangeGpsConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(
                ComponentName className,
                IBinder binder) {
            // The cast only holds for the service's own local binder, which is what binding to
            // ChangeGpsService in this process returns.
            ChangeGpsService.ChangeGpsBinder mChangeGpsBinder =
                    (ChangeGpsService.ChangeGpsBinder) binder;
            mChangeGpsService = mChangeGpsBinder.getService();
            setToStateRunning();
            mIsServiceBound = true;
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            LogUtils.d(TAG, "onServiceDisconnected");
            mIsServiceBound = false;
        }
    };

    @SuppressLint("DefaultLocale")
    private void setToStateRunning() {
        mToggleFakeGpsButton.setText(getString(
                R.string.common_deactivate_title).toUpperCase());
    }

    @SuppressLint("DefaultLocale")
    private void setToStateStop() {
        mToggleFakeGpsButton.setText(getString(R.string.common_active_title).toUpperCase());
    }

    /**
     * Skips binding when already bound, unless forced. startService after bindService keeps the
     * service alive after onPause unbinds, so it keeps running while this screen is hidden.
     */
    private void connectToService(boolean forceConnect) {
        mForceConnect = forceConnect;
        if (!mIsServiceBound || forceConnect) {
            if (null == mChangeGpsIntent) {
                mChangeGpsIntent = new Intent(mActivity, ChangeGpsService.class);
            }
            mActivity.bindService(mChangeGpsIntent,
                    mChangeGpsConnection, Context.BIND_AUTO_CREATE);
            mActivity.startService(mChangeGpsIntent);
        }
    }

    /**
     * Paired with releaseReceiver: registered in onResume and unregistered in onPause, so
     * broadcasts are only handled while the fragment is resumed.
     */
    private void initReceiver() {
        LocalBroadcastManager.getInstance(mActivity)
                .registerReceiver(mChangeGpsUnbindReceiver,
                        new IntentFilter(ChangeGpsService.FAKE_GPS_UNBIND));
        LocalBroadcastManager.getInstance(mActivity)
                .registerReceiver(mAddMarkerReceiver,
                        new IntentFilter(MainActivity.ADD_MARKER));
    }

    private void releaseReceiver() {
        LocalBroadcastManager.getInstance(mActivity)
                .unregisterReceiver(mChangeGpsUnbindReceiver);
        LocalBroadcastManager.getInstance(mActivity)
                .unregisterReceiver(mAddMarkerReceiver);
    }

    @SuppressLint("InflateParams")
    @Override
    public View onCreateView(LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // The view is kept across recreation; it must be detached from any old parent before being
        // returned, because a view that already has a parent cannot be added again.
        if (mView == null) {
            mView = inflater.inflate(R.layout.fragment_map, container, false);
            initView();
            initMap(savedInstanceState);
        } else {
            ViewGroup parent = (ViewGroup) mView.getParent();
            if (parent != null) {
                parent.removeView(mView);
            }
        }
        // The progress indicator stays up until the client connects or fails to.
        GeneralUtils.showProgress(mActivity);
        return mView;
    }

    private void initHideout() {
        // Arguments take precedence. If arguments exist but lack a key or hold a zero, the method
        // returns without falling back to preferences.
        if (getArguments() != null) {
            if (!getArguments().containsKey(MARKER_LAT)
                    || !getArguments().containsKey(MARKER_LNG)) {
                return;
            }
            mLat = getArguments().getDouble(MARKER_LAT, 0);
            mLng = getArguments().getDouble(MARKER_LNG, 0);
            if (mLat == 0 || mLng == 0) {
                return;
            }
        } else {
            // Preferences hold text such as "21.03d" written by storeFakeGps; Double.valueOf
            // accepts the trailing d as a type suffix and yields 21.03.
            mLat = Double.valueOf(PrefsUtils.getString(mActivity,
                    PrefsUtils.PREFS_FAKE_LAT,
                    String.valueOf(PrefsUtils.PREFS_DEFAULT_FAKE_LAT)));
            mLng = Double.valueOf(PrefsUtils.getString(mActivity,
                    PrefsUtils.PREFS_FAKE_LNG,
                    String.valueOf(PrefsUtils.PREFS_DEFAULT_FAKE_LNG)));
            // A point on the equator or the prime meridian counts as unset here and is not shown.
            if (mLat == 0 || mLng == 0) {
                return;
            }
        }
        LatLng latLng = new LatLng(mLat, mLng);
        setHideout(latLng);
        CameraUpdate update = CameraUpdateFactory.newLatLngZoom(latLng,
                MAP_DEFAULT_ZOME);
        mMapSupport.getMap().animateCamera(update);
    }

    /**
     * Runs on every resume, so the marker is re-read and a running service is rebound each time
     * the screen returns.
     */
    private void initData() {
        mActivity.setTitle(getString(R.string.common_home));
        initHideout();
        // Rebind to the service if it is already running
        if (isServiceRunning(ChangeGpsService.class)) {
            // Forced because the service may have been started before this fragment existed, and
            // the stale flag must not block the bind.
            connectToService(true);
        }
    }

    @SuppressLint("DefaultLocale")
    private void initView() {
        mSetPositionButton = (Button) mView.findViewById(R.id.btnSetPosition);
        mSetPositionButton.setText(getString(
                R.string.common_set_position).toUpperCase());
        mToggleFakeGpsButton = (Button) mView.findViewById(R.id.btnToggleFakeGps);
        mToggleFakeGpsButton.setText(getString(
                R.string.common_active_title).toUpperCase());
        mSetPositionButton.setOnClickListener(this);
        mToggleFakeGpsButton.setOnClickListener(this);
    }

    /**
     * The marker options object is reused by setHideout for every marker. The client is only built
     * here; it connects in onResume.
     */
    private void initMap(Bundle savedInstanceState) {
        mMarkerOptions = new MarkerOptions();
        mMapSupport = (SupportMapFragment) getChildFragmentManager()
                .findFragmentById(R.id.map);
        // The synchronous getMap() is used for the long-press listener, while the my-location
        // setup waits for onMapReady.
        mMapSupport.getMap().setOnMapLongClickListener(this);
        mMapSupport.getMapAsync(this);
        mGoogleApiClient = new GoogleApiClient.Builder(getActivity())
                .addApi(LocationServices.API)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .build();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Disconnecting the client also ends the location updates requested in onConnected.
        mGoogleApiClient.disconnect();
        releaseReceiver();
        // Unbinds only while bound and while the service is both listed as running and holds a
        // static instance; the service itself keeps running because it was also started.
        if (mIsServiceBound && isChageGpsServiceRunning()) {
            if (null != mChangeGpsConnection) {
                mActivity.unbindService(mChangeGpsConnection);
                mIsServiceBound = false;
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        initData();
        initReceiver();
        mGoogleApiClient.connect();
    }

    @Override
    public void onConnected(Bundle bundle) {
        // Once connected, starts the updates and removes the progress indicator shown in
        // onCreateView.
        LocationServices.FusedLocationApi
                .requestLocationUpdates(mGoogleApiClient, REQUEST, this);
        GeneralUtils.hideProgress();
    }

    @Override
    public void onConnectionSuspended(int cause) {
        LogUtils.i(TAG, "GoogleApiClient connection has been suspend");
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        // A failure also hides the progress indicator, so the screen does not stay blocked; no
        // retry is made.
        LogUtils.i(TAG, "GoogleApiClient connection has failed");
        GeneralUtils.hideProgress();
    }

    @Override
    public void onLocationChanged(Location location) {
        // Updates are only logged; the marker and the service do not use them.
        if (null != location) {
            LogUtils.d(TAG, location.toString());
        }
    }

    @Override
    public boolean onMyLocationButtonClick() {
        // Returning false leaves the map's default action, centring the camera on the device's own
        // location.
        return false;
    }

    @Override
    public void onMapReady(GoogleMap gmap) {
        // Enables the blue location dot and its button; the button's clicks go to
        // onMyLocationButtonClick.
        gmap.setMyLocationEnabled(true);
        gmap.setOnMyLocationButtonClickListener(this);
    }

    @Override
    public void onMapLongClick(LatLng latLng) {
        // A long press replaces any existing marker with one at the pressed point; nothing is
        // saved until a button is pressed.
        setHideout(latLng);
    }

    private void setHideout(LatLng latLng) {
        if (mMapSupport != null) {
            // Clearing first keeps at most one marker on the map, and mMarker always points to the
            // newest one.
            mMapSupport.getMap().clear();
            mMarkerOptions.position(latLng).title("My hideout");
            mMarker = mMapSupport.getMap().addMarker(mMarkerOptions);
        }
    }

    @Override
    public void onClick(final View view) {
        switch (view.getId()) {
            case R.id.btnSetPosition:
                storeFakeGps();
                break;
            case R.id.btnToggleFakeGps:
                // Not bound: saves the marker and starts the service, if there is a marker. Bound:
                // asks the service to stop, and the button resets when its unbind broadcast arrives.
                if (!mIsServiceBound) {
                    storeFakeGps();
                    if (null != mMarker) {
                        connectToService(false);
                    }
                } else if (null != mChangeGpsIntent && mIsServiceBound) {
                    // The button label is not changed here; it resets when the service's unbind
                    // broadcast reaches mChangeGpsUnbindReceiver.
                    mChangeGpsService.stop();
                }
                break;
            default:
                break;
        }
    }

    /**
     * With no marker it shows a toast and stores nothing. Otherwise a latitude of 10.5 is saved as
     * "10.5d", the form initHideout parses back.
     */
    private void storeFakeGps() {
        if (null == mMarker) {
            GeneralUtils.showToast(getActivity(),
                    R.string.common_please_select_a_hideout);
        } else {
            PrefsUtils.storeString(getActivity(),
                    PrefsUtils.PREFS_FAKE_LAT, mMarker.getPosition().latitude + "d");
            PrefsUtils.storeString(getActivity(),
                    PrefsUtils.PREFS_FAKE_LNG, mMarker.getPosition().longitude + "d");
        }
    }

    /**
     * Compares the fully qualified class name against every service that ActivityManager reports
     * as running; Integer.MAX_VALUE asks for the list with no practical cap.
     */
    private boolean isServiceRunning(Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager)
                mActivity.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service
                : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    private boolean isChageGpsServiceRunning() {
        // Requires the service to be both listed by the system and holding its static instance, so
        // a listed service with no instance counts as not running.
        return isServiceRunning(ChangeGpsService.class) && null != ChangeGpsService.getInstance();
    }
}
