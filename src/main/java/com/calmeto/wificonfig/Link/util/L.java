/*
 * Routes log calls to android.util.Log under the one fixed tag "debug", skipping them all when the
 * debug flag is false.
 */
package com.calmeto.wificonfig.Link.util;

import android.util.Log;

public class L {
	private static final String TAG = "debug";
	private static boolean debug = true;

	public static void e(String msg) {
		if (debug)
			Log.e(TAG, msg);
	}

	public static void i(String msg) {
		if (debug)
			Log.i(TAG, msg);
	}

	/**
	 * d, w and a write at info level through Log.i, like i; only e uses Log.e.
	 */
	public static void d(String msg) {
		if (debug)
			Log.i(TAG, msg);
	}

	public static void w(String msg) {
		if (debug)
			Log.i(TAG, msg);
	}

	public static void a(String msg) {
		if (debug)
			Log.i(TAG, msg);
	}

	// tag
	public static void e(String tag, String msg) {
		if (debug)
			Log.e(TAG, msg);
	}

	public static void i(String tag, String msg) {
		if (debug)
			Log.i(TAG, msg);
	}

	public static void d(String tag, String msg) {
		if (debug)
			Log.i(TAG, msg);
	}

	public static void w(String tag, String msg) {
		if (debug)
			Log.i(TAG, msg);
	}

	public static void a(String tag, String msg) {
		if (debug)
			Log.i(TAG, msg);
	}

}
