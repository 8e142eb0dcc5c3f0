/*
 * Screen-level tests of MainActivity, its guide and its fragments, driven through the launcher,
 * menus, buttons and search as a user would. The phone and its services are stood in for by
 * AppTest. Most tests first store the guide flag false so that only MainActivity starts. Places
 * are put on the map by calling HomeFragment.onMapLongClick directly, and the stored preferences
 * are read back as the observable result.
 */
package vn.melnonia.fakegps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.os.StrictMode;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.internal.view.menu.ContextMenuBuilder;
import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.Collections;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivityManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import vn.melnonia.fakegps.activity.HowToUseActivity;
import vn.melnonia.fakegps.activity.MainActivity;
import vn.melnonia.fakegps.fragment.BaseFragment;
import vn.melnonia.fakegps.fragment.HistoryFragment;
import vn.melnonia.fakegps.fragment.HomeFragment;
import vn.melnonia.fakegps.model.NamedLocation;
import vn.melnonia.fakegps.service.ChangeGpsService;
import vn.melnonia.fakegps.utils.GeneralUtils;
import vn.melnonia.fakegps.utils.PrefsUtils;

public class ScreensTest extends AppTest {

    private static Fragment shown(MainActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    private MainActivity launchWithoutGuide() throws Exception {
        // Storing false before launch keeps MainActivity from starting the guide.
        PrefsUtils.storeBoolean(app, PrefsUtils.PREFS_NEED_OPEN_HOW_TO_USE, false);
        return launch();
    }

    /** Stores places as the service does, oldest first, and opens History from the menu. */
    private MainActivity openHistory(double... latitudes) throws Exception {
        ArrayList<NamedLocation> places = new ArrayList<>();
        for (int i = 0; i < latitudes.length; i++) {
            // Timestamps rise with the index, so the last latitude given is the newest place.
            places.add(new NamedLocation("Street " + i, new LatLng(latitudes[i], 106.5), 1000L + i));
        }
        PrefsUtils.storeObject(app, PrefsUtils.PREFS_LOCATION_LIST, places);
        MainActivity activity = launchWithoutGuide();
        select(activity, R.id.action_history);
        return activity;
    }

    private static TextView row(MainActivity activity, int position) {
        ListView list = (ListView) activity.findViewById(android.R.id.list);
        // Builds the row from the adapter directly, so it needs no laid-out list.
        return (TextView) list.getAdapter().getView(position, null, list).findViewById(R.id.lite_listrow_text);
    }

    @Test
    public void startShowsTheHomeScreen() throws Exception {
        // After a debug-build launch the VM policy is no longer LAX, which shows that
        // LogUtils.activateStrictMode replaced it.
        StrictMode.setVmPolicy(StrictMode.VmPolicy.LAX);
        MainActivity activity = launch();
        assertEquals("Home", activity.getSupportActionBar().getTitle().toString());
        assertTrue(shown(activity) instanceof HomeFragment);
        assertNotNull(activity.findViewById(R.id.map));
        assertEquals("SET POSITION", text(activity, R.id.btnSetPosition));
        assertEquals("ACTIVE", text(activity, R.id.btnToggleFakeGps));
        assertNotSame(StrictMode.VmPolicy.LAX, StrictMode.getVmPolicy());
        assertNull(ShadowToast.getLatestToast());
    }

    @Test
    public void startAsksToAllowMockLocationsWhenTheyAreOff() throws Exception {
        // With the setting absent launch shows no toast; only an explicit "0" brings the reminder.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ALLOW_MOCK_LOCATION, null);
        launch();
        assertNull(ShadowToast.getLatestToast());
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ALLOW_MOCK_LOCATION, "0");
        launch();
        assertEquals(app.getString(R.string.common_allow_mock_locations), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void firstStartOpensTheGuideOnly() throws Exception {
        // The guide flag is unset here, so its default of true makes MainActivity start the guide.
        Intent guide = shadowOf(launch()).getNextStartedActivity();
        assertEquals(HowToUseActivity.class.getName(), guide.getComponent().getClassName());
        HowToUseActivity howTo = start(HowToUseActivity.class, guide);
        ViewPager pager = (ViewPager) howTo.findViewById(R.id.vpHowtouse);
        // The guide has six pages.
        assertEquals(6, pager.getAdapter().getCount());
        ImageView first = (ImageView) pager.getChildAt(0);
        // The image loader decodes on its own thread, so this polls up to 100 times 50 ms, five
        // seconds in all, for the first page's drawable.
        for (int i = 0; i < 100 && first.getDrawable() == null; i++) {
            Thread.sleep(50);
            idle();
        }
        Bitmap image = ((BitmapDrawable) first.getDrawable()).getBitmap();
        // The centre pixel must have the expected colour of the first guide image, which shows the
        // image itself was decoded and drawn.
        assertEquals(0xffd32f2f, image.getPixel(image.getWidth() / 2, image.getHeight() / 2));

        select(howTo, R.id.action_got_it);
        assertTrue(howTo.isFinishing());
        // After "got it" a new launch starts no guide, so the flag must now read false.
        assertNull(shadowOf(launch()).getNextStartedActivity());
    }

    @Test
    public void menuShowsEachScreenAndBackReturns() throws Exception {
        MainActivity activity = launchWithoutGuide();
        select(activity, R.id.action_history);
        Fragment history = shown(activity);
        assertTrue(history instanceof HistoryFragment);
        assertEquals("History", activity.getTitle().toString());
        // Choosing History again keeps the same fragment instance, because showFragment skips a
        // screen that is already shown.
        select(activity, R.id.action_history);
        assertSame(history, shown(activity));
        select(activity, R.id.action_how_to_use);
        assertEquals(HowToUseActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // History went onto the back stack over the home screen, so Back pops it and the title
        // returns to "Home".
        activity.onBackPressed();
        idle();
        assertTrue(shown(activity) instanceof HomeFragment);
        assertEquals("Home", activity.getTitle().toString());
    }

    @Test
    public void showingAScreenAgainPopsItsEarlierEntryFirst() throws Exception {
        MainActivity activity = launchWithoutGuide();
        select(activity, R.id.action_history);
        select(activity, R.id.action_home);
        select(activity, R.id.action_history);
        // History, then Home, then History leaves one back-stack entry, so showing a screen again
        // pops its earlier entry instead of stacking a new one.
        assertEquals(1, activity.getSupportFragmentManager().getBackStackEntryCount());
        try {
            // A title with a space maps to a class named without the space and ending in Fragment,
            // here "Clear History" to ClearHistoryFragment.
            BaseFragment.getFramentByName(activity, "Clear History");
            fail();
        } catch (ClassNotFoundException e) {
            assertEquals("vn.melnonia.fakegps.fragment.ClearHistoryFragment", e.getMessage());
        }
    }

    @Test
    public void setPositionStoresTheHideoutOnlyWithAMarker() throws Exception {
        MainActivity activity = launchWithoutGuide();
        click(activity, R.id.btnSetPosition);
        // Without a marker SET POSITION only shows a toast and stores nothing.
        assertEquals(app.getString(R.string.common_please_select_a_hideout), ShadowToast.getTextOfLatestToast());
        assertNull(pref(PrefsUtils.PREFS_FAKE_LAT));

        ((HomeFragment) shown(activity)).onMapLongClick(new LatLng(10.5, 106.5));
        ((HomeFragment) shown(activity)).onMapLongClick(new LatLng(21.0, 105.8));
        // The second long click replaces the first marker, so only 21.0 and 105.8 are stored.
        click(activity, R.id.btnSetPosition);
        assertEquals("21.0d", pref(PrefsUtils.PREFS_FAKE_LAT));
        assertEquals("105.8d", pref(PrefsUtils.PREFS_FAKE_LNG));
    }

    @Test
    public void homeComesBackWithTheStoredHideoutAndTheRunningService() throws Exception {
        storeHideout("10.5d", "106.5d");
        // The binder is registered before launch, so the home screen's bindService connects to the
        // running service.
        bindableService();
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new ComponentName(app, ChangeGpsService.class);
        ShadowActivityManager system = shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE));
        // Listing the service as running is what makes the home screen show DEACTIVATE at launch.
        system.setServices(Collections.singletonList(running));
        MainActivity activity = launchWithoutGuide();
        assertEquals("DEACTIVATE", text(activity, R.id.btnToggleFakeGps));

        // The marker was placed from the stored hideout at launch, so SET POSITION writes 10.5 and
        // 106.5 back over these values.
        storeHideout("1.0d", "1.0d");
        click(activity, R.id.btnSetPosition);
        assertEquals("10.5d", pref(PrefsUtils.PREFS_FAKE_LAT));
        assertEquals("106.5d", pref(PrefsUtils.PREFS_FAKE_LNG));

        // Stopped from the notification while the screen was away: ACTIVE starts it again.
        started.get(0).pause();
        ChangeGpsService.getInstance().stop();
        system.setServices(Collections.emptyList());
        started.get(0).resume();
        // With the service gone and no longer listed, ACTIVE starts it again and the button turns
        // back to DEACTIVATE.
        click(activity, R.id.btnToggleFakeGps);
        assertEquals("DEACTIVATE", text(activity, R.id.btnToggleFakeGps));
    }

    @Test
    public void searchedPlaceBecomesTheMarker() throws Exception {
        MainActivity activity = launchWithoutGuide();
        SearchView search = (SearchView) MenuItemCompat.getActionView(menu(activity).findItem(R.id.action_search));
        Geocoding.addresses.add(address(21.0, 105.8, "Hanoi"));
        search.setQuery("Hanoi", true);
        idle();
        Geocoding.addresses.clear();
        // An empty result shows the toast but leaves the Hanoi marker in place, as the stored 21.0
        // and 105.8 prove.
        search.setQuery("Nowhere", true);
        idle();
        assertEquals("unable to get address", ShadowToast.getTextOfLatestToast());
        click(activity, R.id.btnSetPosition);
        assertEquals("21.0d", pref(PrefsUtils.PREFS_FAKE_LAT));
        assertEquals("105.8d", pref(PrefsUtils.PREFS_FAKE_LNG));
    }

    @Test
    public void historyListsThePlacesNewestFirst() throws Exception {
        MainActivity activity = openHistory(1.5, 3.5);
        assertEquals("History", activity.getTitle().toString());
        // Row 0 is the newest place, latitude 3.5 stored as "Street 1", and its text lists
        // latitude, longitude and address on separate lines.
        assertEquals("Latitude: 3.5\nLongitude: 106.5\nAddress: Street 1", row(activity, 0).getText().toString());
        assertTrue(row(activity, 1).getText().toString().endsWith("Street 0"));
        assertNotNull(((View) row(activity, 0).getParent()).findViewById(R.id.lite_listrow_map));
        // With places present, the "no history" message is hidden.
        assertEquals(View.GONE, activity.findViewById(R.id.tvNoHistoryFound).getVisibility());
    }

    @Test
    public void tappingARowOpensTheMapThereAndBackReturns() throws Exception {
        MainActivity activity = openHistory(1.5, 3.5);
        // Row 1 is the older place at latitude 1.5, and tapping it shows the map with the marker
        // there.
        row(activity, 1).performClick();
        idle();
        click(activity, R.id.btnSetPosition);
        assertEquals("1.5d", pref(PrefsUtils.PREFS_FAKE_LAT));

        // The map went onto the back stack over History, so Back returns to History.
        activity.onBackPressed();
        idle();
        assertTrue(shown(activity) instanceof HistoryFragment);
    }

    @Test
    public void deleteRemovesOneEntryAndClearEmptiesTheHistory() throws Exception {
        MainActivity activity = openHistory(1.5, 3.5, 5.5);
        ContextMenuBuilder menu = new ContextMenuBuilder(activity);
        // Rows are newest first, so row 1 of latitudes 1.5, 3.5 and 5.5 is "Street 1".
        row(activity, 1).createContextMenu(menu);
        assertEquals("View", menu.getItem(0).getTitle().toString());
        // Item 0 is View, and item 1 deletes just that row's entry.
        activity.onMenuItemSelected(Window.FEATURE_CONTEXT_MENU, menu.getItem(1));
        String kept = pref(PrefsUtils.PREFS_LOCATION_LIST);
        assertTrue(kept, kept.contains("Street 2") && !kept.contains("Street 1") && kept.contains("Street 0"));

        select(activity, R.id.action_clear_history);
        // Cancelling the clear dialog leaves the stored list as it was.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals(kept, pref(PrefsUtils.PREFS_LOCATION_LIST));
        select(activity, R.id.action_clear_history);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // Confirming stores an empty JSON list rather than removing the key, and the empty-history
        // message shows.
        assertEquals("[]", pref(PrefsUtils.PREFS_LOCATION_LIST));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tvNoHistoryFound).getVisibility());
    }

    @Test
    public void spinnerGoesOnceTheClientConnectsAndFixesAreLogged() throws Exception {
        MainActivity activity = launchWithoutGuide();
        // The spinner lives in this activity's window and is hidden once the location client has
        // connected.
        assertSame(activity.getWindow().getDecorView(), GeneralUtils.mProgressBar.getRootView());
        assertEquals(View.GONE, GeneralUtils.mProgressBar.getVisibility());
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(10.5);
        fix.setLongitude(106.5);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        idle();
        // Location.toString prints coordinates to six decimals, so the fix shows as
        // "10.500000,106.500000" in HomeFragment's log.
        assertTrue(ShadowLog.getLogsForTag(HomeFragment.TAG).stream()
                .anyMatch(log -> log.msg.contains("10.500000,106.500000")));
    }
}
