/*
 * Base of the Robolectric tests: it stands in for the phone with shadows for the geocoder and the
 * location manager, resets their static state before each test, and closes every started activity
 * afterwards. Helpers start activities through the real launcher resolution, drive menus and
 * buttons the way the framework would, and flush the main looper after each action so posted work
 * has run before assertions. bindableService registers a created ChangeGpsService's binder, so an
 * activity's bindService reaches it. Subclasses must call bindableService before launching
 * anything that binds.
 */
package vn.melnonia.fakegps;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.Settings;
import android.support.v7.view.menu.MenuBuilder;
import android.view.Menu;
import android.view.Window;
import android.widget.Button;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLocationManager;

import vn.melnonia.fakegps.activity.MainActivity;
import vn.melnonia.fakegps.service.ChangeGpsService;
import vn.melnonia.fakegps.utils.GeneralUtils;
import vn.melnonia.fakegps.utils.PrefsUtils;

/**
 * Does the host's part for the tests: the phone's settings, the launcher, the menu, the system's
 * binding, the geocoding server and the location service's delivery of mocked fixes.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {AppTest.Geocoding.class, AppTest.LocationService.class})
public abstract class AppTest {
    // Robolectric's application for the current test, also used as the Context for preferences and
    // settings.
    protected final Application app = RuntimeEnvironment.getApplication();
    // Every controller that start created, kept so that tearDown can close them all.
    protected final List<ActivityController<?>> started = new ArrayList<>();

    /** The geocoding server: answers what the test gave it, or fails with the test's error. */
    @Implements(Geocoder.class)
    public static class Geocoding {
        /**
         * Static because the shadow instance is created by Robolectric; every Geocoder in the test
         * shares this answer.
         */
        static List<Address> addresses;
        static IOException error;
        /**
         * Stays true once any reverse lookup has run on the main looper's thread.
         */
        static boolean askedOnMainThread;

        @Implementation
        protected List<Address> getFromLocation(double lat, double lng, int max) throws IOException {
            askedOnMainThread |= Looper.myLooper() == Looper.getMainLooper();
            return answer();
        }

        @Implementation
        protected List<Address> getFromLocationName(String name, int max) throws IOException {
            return answer();
        }

        /**
         * A set error wins over the addresses, so a test can make every lookup fail without
         * clearing the list.
         */
        private static List<Address> answer() throws IOException {
            if (error != null) {
                throw error;
            }
            return addresses;
        }
    }

    /**
     * The device's location service: an enabled test provider stands in for the real one until it
     * is removed, and its fixes go to the provider's listeners.
     */
    @Implements(LocationManager.class)
    public static class LocationService extends ShadowLocationManager {
        /**
         * Providers currently enabled as test providers; it empties again when removeTestProvider
         * is called.
         */
        static final Set<String> testProviders = new HashSet<>();

        @Implementation
        protected void setTestProviderEnabled(String provider, boolean enabled) {
            // Any call records the provider, whatever the enabled flag is.
            testProviders.add(provider);
        }

        @Implementation
        protected void removeTestProvider(String provider) {
            testProviders.remove(provider);
        }

        @Implementation
        protected void setTestProviderLocation(String provider, Location location) {
            // simulateLocation delivers the fix to the listeners registered with the shadowed
            // LocationManager.
            simulateLocation(location);
        }
    }

    @Before
    public void setUpPhone() {
        // The shadows' fields are static and outlive a test, so each test starts from a fresh
        // list, no error and no main-thread record.
        Geocoding.addresses = new ArrayList<>();
        Geocoding.error = null;
        Geocoding.askedOnMainThread = false;
        LocationService.testProviders.clear();
        // The progress bar is a static field of GeneralUtils, so it would otherwise keep a view
        // from the previous test's activity.
        GeneralUtils.mProgressBar = null;
        // "1" turns on the developer option that allows mock locations, so no test sees the
        // reminder toast unless it changes this.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ALLOW_MOCK_LOCATION, "1");
    }

    @After
    public void tearDown() {
        // Closing runs each activity through pause, stop and destroy, so receivers and service
        // connections are released.
        for (ActivityController<?> controller : started) {
            controller.close();
        }
        // The running service's static instance outlives the test unless it is stopped here.
        if (ChangeGpsService.getInstance() != null) {
            ChangeGpsService.getInstance().stop();
        }
    }

    /** Starts the activity that the manifest's launcher intent resolves to, up to resumed. */
    @SuppressWarnings("unchecked")
    protected MainActivity launch() throws Exception {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(app.getPackageName());
        // Goes through the manifest's launcher entry, so a test fails if that entry stops naming
        // MainActivity.
        String name = app.getPackageManager().resolveActivity(intent, 0).activityInfo.name;
        return (MainActivity) start((Class<Activity>) Class.forName(name), intent);
    }

    protected <T extends Activity> T start(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent);
        started.add(controller);
        // setup drives create, start, postCreate, resume and visible, and idle then runs whatever
        // those posted.
        T activity = controller.setup().get();
        idle();
        return activity;
    }

    /** The activity's options menu, fragments' items included. */
    protected static Menu menu(Activity activity) {
        MenuBuilder menu = new MenuBuilder(activity);
        // Filling a fresh MenuBuilder through onCreatePanelMenu runs the activity's and the
        // fragments' onCreateOptionsMenu, as the framework would.
        activity.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
        return menu;
    }

    protected static void select(Activity activity, int id) {
        // The item is looked up in a newly built menu, so its id must be one that this activity or
        // a shown fragment inflates.
        activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, menu(activity).findItem(id));
        idle();
    }

    protected static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    protected static String text(Activity activity, int id) {
        return ((Button) activity.findViewById(id)).getText().toString();
    }

    protected static void idle() {
        // Runs every task due on the main looper, including fragment transactions and posted
        // callbacks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected String pref(String key) {
        return PrefsUtils.getString(app, key, null);
    }

    /** Stores the hideout as SET POSITION does. */
    protected void storeHideout(String lat, String lng) {
        // Both values are strings in the form the app writes, such as "10.5d".
        PrefsUtils.storeString(app, PrefsUtils.PREFS_FAKE_LAT, lat);
        PrefsUtils.storeString(app, PrefsUtils.PREFS_FAKE_LNG, lng);
    }

    protected static Address address(double lat, double lng, String line) {
        Address address = new Address(Locale.US);
        address.setLatitude(lat);
        address.setLongitude(lng);
        address.setAddressLine(0, line);
        return address;
    }

    /** The system's part of binding: bindService hands on this created service's binder. */
    protected ChangeGpsService bindableService() {
        ChangeGpsService service = Robolectric.buildService(ChangeGpsService.class).create().get();
        // Later bindService calls for this component connect to the given binder instead of
        // creating another service.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, ChangeGpsService.class), service.onBind(null));
        return service;
    }
}
