/*
 * Thin wrappers over Log.d that use a shared default tag and accept null input.
 */
package com.alderen.mobile.android.base.lib.util;

import android.util.Log;

/**
 * Debug logging through android.util.Log.
 */
public class LogUtil {

	private static final String TAG = "FZZS";

	public static void log(String msg) {
		// String.valueOf turns a null message into "null", so Log.d is never handed null text.
		Log.d(TAG, String.valueOf(msg));
	}

	public static void log(String tag, String msg) {
		Log.d(tag == null ? TAG : tag, String.valueOf(msg));
	}
}
