/*
 * Reports whether the current network may be used freely. It returns false only when the active
 * network is mobile on LTE, and true otherwise, including when no network is available.
 */
package com.n2.familycloud.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

public class CurrentNetworkIsWifiUtils {

	public static boolean checkWifi(Context mContext) {
		boolean flag = true;
		ConnectivityManager cm = (ConnectivityManager) mContext
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		if (info != null && info.isAvailable()) {
			if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
				TelephonyManager tm = (TelephonyManager) mContext
						.getSystemService(Context.TELEPHONY_SERVICE);
				if (tm.getNetworkType() == TelephonyManager.NETWORK_TYPE_LTE) {
					flag = false;
				} else {
					flag = true;
				}
			} else {
				flag = true;
			}
		}
		return flag;
	}

}
