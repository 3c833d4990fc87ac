/*
 * Maps the active network to one of three integer kinds, which callers compare against these
 * constants.
 */
package com.n2.familycloud.ui.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class AppUtil {

	public static final int APN_NONE = 0;

	public static final int APN_WIFI = 1;

	/**
	 * Mobile data; transfers pause on it when "only WiFi" is set (TransferRefreshThread).
	 */
	public static final int APN_MOBILE = 4;

	/**
	 * The kind of the active network: APN_WIFI, APN_MOBILE, or APN_NONE when there is none or it
	 * is another kind.
	 */
	public static int getAPNType(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// No active network, or one still connecting, counts as none.
		if (info == null || !info.isConnected()) {
			return APN_NONE;
		}
		if (info.getType() == ConnectivityManager.TYPE_WIFI) {
			return APN_WIFI;
		}
		if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
			return APN_MOBILE;
		}
		// Other transports, such as Ethernet or Bluetooth, also report APN_NONE, the same as being
		// offline.
		return APN_NONE;
	}

}
