/*
 * Static helpers: a connectivity check that treats Wi-Fi first and then mobile data as connected
 * and reports false on any exception, a numeric string parser that falls back to 0, and a builder
 * that prefixes a relative path with a fixed server base, giving an empty string for a null path.
 */
package com.alderen.mobile.android.fzzs.doctor.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.alderen.mobile.android.fzzs.doctor.FZZSDApplication;
import com.alderen.mobile.android.lib.util.ConvertUtil;

public class FZZSDUtil {
	/**
	 * 网络检测
	 * 
	 * @return true:网络可用；false：网络不可用；
	 */
	public static boolean isConnected() {

		boolean isConnected = true;

		try {
			ConnectivityManager conn = (ConnectivityManager) FZZSDApplication
					.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo.State wifi = conn.getNetworkInfo(ConnectivityManager.TYPE_WIFI)
					.getState();

			// Mobile state is checked only when Wi-Fi is not connected, and either one being
			// connected gives true.
			if (wifi != NetworkInfo.State.CONNECTED) {
				NetworkInfo.State mobile = conn.getNetworkInfo(ConnectivityManager.TYPE_MOBILE)
						.getState();
				isConnected = (mobile == NetworkInfo.State.CONNECTED);
			}

		} catch (Exception e) {
			e.printStackTrace();
			isConnected = false;
		}

		return isConnected;
	}
	
	public static long strToLong(String src) {
		// Any text that ConvertUtil.isNum rejects, including null or empty input, returns 0.
		if(ConvertUtil.isNum(src))
			return Long.valueOf(src);
		return 0;
	}
	
	public static String getDownLoadUrl(int actionFindAction, String url) {
		return url == null ?
			"" :
			String.format("%s%s", "http://office.example:8855/", url);
	}
}
