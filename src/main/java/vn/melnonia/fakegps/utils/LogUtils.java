package vn.melnonia.fakegps.utils;

import android.os.StrictMode;
import android.util.Log;

import java.io.IOException;

/**
 * Debug log
 */
public class LogUtils {

	/**
	 * On/off log information
	 */
	private static boolean isDebug = true;

	/**
	 * Active StrictMode
	 */
	public static void activateStrictMode() {
		// Logs every thread violation and leaked SQLite objects, also to DropBox, only while
		// isDebug is true.
		if (isDebug) {
			// Set up the StrictMode.ThreadPolicy, which governs activities on a
			// per-thread basis.
			StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder()
					.detectAll().penaltyLog().build());
			// Set up the StrictMode.VmPolicy, which governs activities in an
			// application's virtual machine.
			StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder()
					.detectLeakedSqlLiteObjects().penaltyLog()
					.penaltyDropBox().build());
		}
	}

	/**
	 * System debug function
	 * 
	 * 
	 * @param TAG
	 * @param msg
	 */
	public static void debug(String TAG, String msg) {
		// debug, error, info and verbose behave the same as d, e, i and v. Every method logs only
		// while isDebug is true.
		if (isDebug) {
			// Concatenating with "" turns a null message into "null", since Log rejects a null
			// message.
			Log.d(TAG, "" + msg);
		}
	}

	/**
	 * Error function
	 * 
	 * 
	 * @param TAG
	 * @param msg
	 */
	public static void error(String TAG, String msg) {
		if (isDebug) {
			Log.e(TAG, "" + msg);
		}
	}

	/**
	 * Error function with throwable
	 * 
	 * 
	 * @param TAG
	 * @param message
	 */
	public static void error(String TAG, String message, Throwable e) {
		if (isDebug) {
			Log.e(TAG, "" + message, e);
		}
	}

	/**
	 * Info function
	 * 
	 * 
	 * @param TAG
	 * @param msg
	 */
	public static void info(String TAG, String msg) {
		if (isDebug) {
			Log.i(TAG, "" + msg);
		}
	}

	/**
	 * Verbose function
	 * 
	 * 
	 * @param TAG
	 * @param msg
	 */
	public static void verbose(String TAG, String msg) {
		if (isDebug) {
			Log.v(TAG, "" + msg);
		}
	}

	/**
	 * Debug function
	 * 
	 * 
	 * @param TAG
	 * @param msg
	 */
	public static void d(String TAG, String msg) {
		if (isDebug) {
			Log.d(TAG, "" + msg);
		}
	}

	/**
	 * Error function
	 * 
	 * 
	 * @param TAG
	 * @param msg
	 */
	public static void e(String TAG, String msg) {
		if (isDebug) {
			Log.e(TAG, "" + msg);
		}
	}

	/**
	 * Error function with throwable
	 * 
	 * 
	 * @param TAG
	 * @param message
	 */
	public static void e(String TAG, String message, Throwable e) {
		if (isDebug) {
			Log.e(TAG, "" + message, e);
		}
	}

	/**
	 * Info function
	 * 
	 * 
	 * @param TAG
	 * @param msg
	 */
	public static void i(String TAG, String msg) {
		if (isDebug) {
			Log.i(TAG, "" + msg);
		}
	}

	/**
	 * Verbose function
	 * 
	 * 
	 * @param TAG
	 * @param msg
	 */
	public static void v(String TAG, String msg) {
		if (isDebug) {
			Log.v(TAG, "" + msg);
		}
	}

	/**
	 * Warning function
	 * 
	 * 
	 * @param TAG
	 * @param msg
	 */
	public static void w(String TAG, String msg) {
		if (isDebug) {
			Log.w(TAG, "" + msg);
		}
	}

	/**
	 * Printing function
	 * 
	 * 
	 * @param aTag
	 * @param msg
	 */
	public static void println(int aPriority, String aTag, String msg) {
		if (isDebug) {
			// Passes msg unchanged, so a null message is not converted here.
			Log.println(aPriority, aTag, msg);
		}
	}

	/**
	 * Same as w(String, String), but also logs the IOException stack trace.
	 */
	public static void w(String logTag, String string, IOException e) {
		if (isDebug) {
			Log.w(logTag, string, e);
		}
	}

}
