/*
 * Tests of ChangeGpsService: starting and stopping it from the home screen, its foreground
 * notification, the mocked fixes it sends each second, and the history of places it records with
 * names from the geocoder. The service runs its ticks on a Handler of its own, reached by
 * reflection, whose looper the tests advance in virtual time before flushing the main looper.
 * Fixes are observed through MyLocationListener's log lines, and the history through the stored
 * JSON list.
 */
package vn.melnonia.fakegps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Intent;
import android.location.Address;
import android.os.Handler;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import vn.melnonia.fakegps.activity.MainActivity;
import vn.melnonia.fakegps.activity.PreventStopServiceActivity;
import vn.melnonia.fakegps.fragment.HomeFragment;
import vn.melnonia.fakegps.listener.MyLocationListener;
import vn.melnonia.fakegps.model.NamedLocation;
import vn.melnonia.fakegps.service.ChangeGpsService;
import vn.melnonia.fakegps.utils.PrefsUtils;

public class ServiceTest extends AppTest {

    private ChangeGpsService service;

    /** Runs the service's ticks on their thread for the given time, then what they posted here. */
    private void tick(long millis) {
        // The service's private handler runs the ticks on its own looper, so that looper's clock
        // is the one advanced.
        Handler ticks = ReflectionHelpers.getField(service, "mHandler");
        shadowOf(ticks.getLooper()).idleFor(Duration.ofMillis(millis));
        // Results the ticks posted back to the main thread run only after this flush.
        idle();
    }

    /** Binds the service as the system does, then lets its first tick run. */
    private ChangeGpsService mockAt(String lat, String lng) {
        storeHideout(lat, lng);
        service = Robolectric.buildService(ChangeGpsService.class).create().get();
        // Calling onBind directly is what starts mocking here; no activity is involved.
        service.onBind(new Intent(app, ChangeGpsService.class));
        // 100 ms is enough for the first tick, which sends one fix and records the point.
        tick(100);
        return service;
    }

    @SuppressWarnings("unchecked")
    private ArrayList<NamedLocation> history() {
        // A null default means a test can tell "nothing recorded" apart from an empty list.
        return (ArrayList<NamedLocation>) PrefsUtils.getObject(app, PrefsUtils.PREFS_LOCATION_LIST,
                new TypeToken<ArrayList<NamedLocation>>() {
                }.getType(), null);
    }

    @Test
    public void activeStartsTheServiceAndDeactivateStopsIt() throws Exception {
        // The binder must be registered before launch, or the toggle's bindService would not reach
        // the service.
        bindableService();
        MainActivity activity = launch();
        ((HomeFragment) activity.getSupportFragmentManager().findFragmentById(R.id.content_frame))
                .onMapLongClick(new LatLng(10.5, 106.5));
        // ACTIVE first stores the marker as the hideout, then starts the service.
        click(activity, R.id.btnToggleFakeGps);
        assertEquals("10.5d", pref(PrefsUtils.PREFS_FAKE_LAT));
        assertEquals(ChangeGpsService.class.getName(),
                shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertEquals("DEACTIVATE", text(activity, R.id.btnToggleFakeGps));

        click(activity, R.id.btnToggleFakeGps);
        assertEquals("ACTIVE", text(activity, R.id.btnToggleFakeGps));
        assertEquals(ChangeGpsService.class.getName(),
                shadowOf(app).getNextStoppedService().getComponent().getClassName());
        // DEACTIVATE both stops the service and unbinds its connection.
        assertEquals(1, shadowOf(app).getUnboundServiceConnections().size());
    }

    @Test
    public void mocksTheStoredPlaceEverySecondWithItsNotification() {
        ChangeGpsService service = mockAt("10.5d", "106.5d");
        Notification notification = shadowOf(service).getLastForegroundNotification();
        assertEquals("Fake GPS", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals(app.getString(R.string.common_hiding_title),
                notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals("Stop", notification.actions[0].title.toString());
        // One more second of ticks gives the second fix, and both come from the stored place with
        // an altitude of 300.
        tick(1000);
        List<ShadowLog.LogItem> fixes = ShadowLog.getLogsForTag(MyLocationListener.TAG);
        assertEquals(2, fixes.size());
        assertTrue(fixes.get(1).msg, fixes.get(1).msg.contains("10.500000,106.500000"));
        assertTrue(fixes.get(1).msg, fixes.get(1).msg.contains("alt=300.0"));
    }

    @Test
    public void mocksNothingWhileACoordinateIsZero() {
        // A zero latitude counts as no hideout, so no fix is sent and nothing is recorded.
        mockAt("0.0d", "106.5d");
        tick(1000);
        assertTrue(ShadowLog.getLogsForTag(MyLocationListener.TAG).isEmpty());
        assertNull(history());
    }

    @Test
    public void recordsEachNewPointOnceNamedByTheGeocoder() {
        Address place = address(10.5, 106.5, "12 Main St");
        place.setLocality("Hanoi");
        place.setPostalCode("100000");
        place.setCountryName("Vietnam");
        Geocoding.addresses.add(place);
        mockAt("10.5d", "106.5d");
        // Two more seconds of ticks at the same point still leave a single history entry.
        tick(2000);
        assertEquals(1, history().size());
        // The address line, locality, postal code and country are joined with ", ".
        assertEquals("12 Main St, Hanoi, 100000, Vietnam", history().get(0).name);
        // The reverse lookups ran off the main looper's thread.
        assertFalse(Geocoding.askedOnMainThread);
    }

    @Test
    public void namesLeaveOutNullPartsAndFallBackWithoutAnAddress() {
        Address place = address(10.5, 106.5, "12 Main St");
        place.setCountryName("Vietnam");
        Geocoding.addresses.add(place);
        // The first point is named from its address line and country, leaving out the parts that
        // are null.
        mockAt("10.5d", "106.5d");
        Geocoding.addresses.clear();
        storeHideout("11.5d", "106.5d");
        // An empty geocoder result gives the fallback name.
        tick(1000);
        // A failing lookup gives the same fallback name as an empty result.
        Geocoding.error = new IOException("no network");
        storeHideout("12.5d", "106.5d");
        tick(1000);
        List<NamedLocation> history = history();
        assertEquals("12 Main St, Vietnam", history.get(0).name);
        assertEquals("unable to get address", history.get(1).name);
        assertEquals("unable to get address", history.get(2).name);
        // The failed lookup's entry still keeps its coordinates, so the third entry is the 12.5
        // point.
        assertEquals(12.5, history.get(2).location.latitude, 0);
    }

    @Test
    public void aKnownPointMovesToTheFrontWithANewTime() {
        ArrayList<NamedLocation> stored = new ArrayList<>();
        stored.add(new NamedLocation("A", new LatLng(1.5, 2.5), 1000L));
        stored.add(new NamedLocation("B", new LatLng(10.5, 106.5), 2000L));
        PrefsUtils.storeObject(app, PrefsUtils.PREFS_LOCATION_LIST, stored);
        // Mocking at B's coordinates adds no entry; B moves to index 0 with a timestamp later than
        // before.
        mockAt("10.5d", "106.5d");
        List<NamedLocation> history = history();
        assertEquals(2, history.size());
        assertEquals("B", history.get(0).name);
        assertTrue(history.get(0).timeStamp > 2000L);
        assertEquals("A", history.get(1).name);
    }

    @Test
    public void notificationStopsMockingAndOpensTheApp() throws Exception {
        // The service is registered before launch so that the toggle binds to this instance.
        ChangeGpsService service = bindableService();
        storeHideout("10.5d", "106.5d");
        MainActivity activity = launch();
        click(activity, R.id.btnToggleFakeGps);
        Notification notification = shadowOf(service).getLastForegroundNotification();
        assertEquals(MainActivity.class.getName(),
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());

        // The Stop action clears the static instance, leaves the foreground, removes the test
        // provider, and turns the home button back to ACTIVE.
        notification.actions[0].actionIntent.send();
        idle();
        assertNull(ChangeGpsService.getInstance());
        assertTrue(shadowOf(service).isForegroundStopped());
        assertTrue(LocationService.testProviders.isEmpty());
        assertEquals("ACTIVE", text(activity, R.id.btnToggleFakeGps));
    }

    @Test
    public void stopReachesTheServiceCreatedAfterOneWasDestroyed() {
        // The first service is created and destroyed before the second is made, and the stop
        // broadcast must still reach the second.
        Robolectric.buildService(ChangeGpsService.class).create().destroy();
        ChangeGpsService service = Robolectric.buildService(ChangeGpsService.class).create().get();
        app.sendBroadcast(new Intent(ChangeGpsService.FAKE_GPS_STOP));
        idle();
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void swipeFromRecentsStartsAnActivityThatFinishesAtOnce() {
        ChangeGpsService service = Robolectric.buildService(ChangeGpsService.class).create().get();
        // Swiping the app from recents makes the service start PreventStopServiceActivity.
        service.onTaskRemoved(new Intent());
        Intent intent = shadowOf(service).getNextStartedActivity();
        assertEquals(PreventStopServiceActivity.class.getName(), intent.getComponent().getClassName());
        // That activity finishes as soon as it is created, so it shows nothing to the user.
        assertTrue(Robolectric.buildActivity(PreventStopServiceActivity.class, intent).create().get()
                .isFinishing());
    }
}
