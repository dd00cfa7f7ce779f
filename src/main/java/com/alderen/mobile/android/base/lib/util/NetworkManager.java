/*
 * Checks connectivity through the system ConnectivityManager, treating any missing piece as
 * offline.
 */
package com.alderen.mobile.android.base.lib.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Network state.
 */
public class NetworkManager {

	/** True when the active network is connected. */
	public static boolean isConnected(Context context) {
		if (context == null) {
			return false;
		}
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (manager == null) {
			return false;
		}
		// There is no active network in airplane mode or with no connections, and then the answer
		// is false.
		NetworkInfo info = manager.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}
}
