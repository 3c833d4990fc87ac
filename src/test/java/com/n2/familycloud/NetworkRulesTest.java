/*
 * Checks the application's two network answers for each pairing of connection and transfer
 * setting. The helper network installs an active NetworkInfo, or none, together with a radio type.
 * assertStates reads both answers after each setting change made through
 * setOlnyWifiDownloadOrUpload. The last check reads the setting back from shared preferences.
 */
package com.n2.familycloud;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.n2.familycloud.appliation.HybroadApplication;
import com.n2.familycloud.data.NetworkStatus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;

/**
 * HybroadApplication.checkNetWork, the rule behind getNetWorkState (any connection) and
 * getTransferNetWorkState (transfers: mobile data only when allowed, LTE only on an LTE radio).
 */
@RunWith(RobolectricTestRunner.class)
public class NetworkRulesTest {
	/**
	 * The cast holds only if the manifest's application class is HybroadApplication; one instance
	 * serves every step.
	 */
	private final HybroadApplication mApp = (HybroadApplication) Phone.app();

	@Test
	public void transfersUseMobileDataOnlyWhenTheSettingAllowsIt() {
		// With no active network, both answers are false.
		network(null, 0);
		assertStates(false, false);

		network(ConnectivityManager.TYPE_WIFI, 0);
		// On Wi-Fi every setting allows transfers.
		for (NetworkStatus status : NetworkStatus.values()) {
			mApp.setOlnyWifiDownloadOrUpload(status);
			assertStates(true, true);
		}

		network(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE);
		// On LTE mobile data, WIFI and CHECK forbid transfers while LTE and ALL allow them.
		mApp.setOlnyWifiDownloadOrUpload(NetworkStatus.WIFI);
		assertStates(true, false);
		mApp.setOlnyWifiDownloadOrUpload(NetworkStatus.CHECK);
		assertStates(true, false);
		mApp.setOlnyWifiDownloadOrUpload(NetworkStatus.LTE);
		assertStates(true, true);
		mApp.setOlnyWifiDownloadOrUpload(NetworkStatus.ALL);
		assertStates(true, true);

		network(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_UMTS);
		// A UMTS radio fails the LTE setting, but ALL still allows transfers.
		mApp.setOlnyWifiDownloadOrUpload(NetworkStatus.LTE);
		assertStates(true, false);
		mApp.setOlnyWifiDownloadOrUpload(NetworkStatus.ALL);
		assertStates(true, true);
		// The setting is stored as its enum ordinal under n2_network in the n2 preferences; the -1
		// default would show it was never written.
		assertEquals(NetworkStatus.ALL.ordinal(), mApp.getSharedPreferences("n2", 0).getInt("n2_network", -1));
	}

	private void network(Integer type, int radio) {
		ConnectivityManager cm = (ConnectivityManager) mApp.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null type leaves no active network. Otherwise the radio goes into the NetworkInfo
		// subtype, and the same radio into TelephonyManager, so both places agree.
		shadowOf(cm).setActiveNetworkInfo(type == null ? null
				: ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, radio, true,
						NetworkInfo.State.CONNECTED));
		shadowOf((TelephonyManager) mApp.getSystemService(Context.TELEPHONY_SERVICE)).setNetworkType(radio);
	}

	private void assertStates(boolean any, boolean transfer) {
		assertEquals(any, mApp.getNetWorkState());
		assertEquals(transfer, mApp.getTransferNetWorkState());
	}
}
