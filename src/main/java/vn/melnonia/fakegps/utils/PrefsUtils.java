/*
 * Thin static wrappers over the app's default shared preferences, keyed by the constants below.
 * Booleans and strings are written one key per commit, and any object is stored as Gson JSON text
 * and read back with a caller-supplied Type, which generic lists need. The fake coordinates are
 * kept as strings, and the history list is kept as JSON.
 */
package vn.melnonia.fakegps.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.gson.Gson;

import java.lang.reflect.Type;

/**
 * Shared preferences of the app
 */
public class PrefsUtils {
	/**
	 * True, or absent, means the guide opens on the next start of MainActivity.
	 */
	public static final String PREFS_NEED_OPEN_HOW_TO_USE = "need_open_how_to_use";
	/**
	 * The hideout's latitude is stored as text rather than as a number.
	 */
	public static final String PREFS_FAKE_LAT = "fake_lat";
	public static final String PREFS_FAKE_LNG = "fake_lng";
	/**
	 * Holds the history of mocked places as a Gson JSON list.
	 */
	public static final String PREFS_LOCATION_LIST = "location_list";
	/**
	 * 0 means no hideout
	 */
	public static final double PREFS_DEFAULT_FAKE_LAT = 0;
	public static final double PREFS_DEFAULT_FAKE_LNG = 0;

	private static SharedPreferences getPrefs(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context);
	}

	public static void storeBoolean(Context context, String key, boolean value) {
		// commit writes synchronously, so a read straight after sees the new value.
		getPrefs(context).edit().putBoolean(key, value).commit();
	}

	public static boolean getBoolean(Context context, String key,
			boolean defValue) {
		return getPrefs(context).getBoolean(key, defValue);
	}

	public static void storeString(Context context, String key, String value) {
		getPrefs(context).edit().putString(key, value).commit();
	}

	public static String getString(Context context, String key,
			String defValue) {
		return getPrefs(context).getString(key, defValue);
	}

	/**
	 * Stored as Gson text
	 */
	public static void storeObject(Context context, String key, Object value) {
		// A null value is written as Gson's text for null, not removed.
		storeString(context, key, new Gson().toJson(value));
	}

	/**
	 * Returns defValue while nothing is stored under key
	 */
	public static Object getObject(Context context, String key, Type type,
			Object defValue) {
		String json = getString(context, key, null);
		// The Type lets Gson rebuild generic collections, such as a TypeToken for
		// ArrayList<NamedLocation>, instead of untyped maps.
		return json == null ? defValue : new Gson().fromJson(json, type);
	}
}
