/*
 * Checks the Wi-Fi screen reached from the login screen. It names the connected network that the
 * WifiManager reports. Its pairing button sends the system Wi-Fi settings intent, and its
 * registration button opens NewUserRegistActivity.
 */
package com.n2.familycloud;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.widget.TextView;

import com.n2.familycloud.ui.NewUserRegistActivity;
import com.n2.familycloud.ui.WifiConfigureActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWifiInfo;

/** The Wi-Fi button of the login screen shows the phone's network, opens the Wi-Fi settings, then registration. */
@RunWith(RobolectricTestRunner.class)
public class WifiConfigureTest {

	@Test
	public void showsTheNetworkAndLeadsOn() throws Exception {
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setSSID("HomeNet");
		shadowOf(info).setNetworkId(3);
		// The connection info is put on the WifiManager before any screen opens, so the Wi-Fi
		// screen reads HomeNet.
		shadowOf((WifiManager) Phone.app().getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
		Activity login = Phone.toLogin();
		Phone.tap(login, R.id.login_wifi);
		Activity wifi = Phone.next(1000);
		assertEquals(WifiConfigureActivity.class, wifi.getClass());
		assertEquals("HomeNet", ((TextView) wifi.findViewById(R.id.wificonfigure_name)).getText().toString());
		Phone.tap(wifi, R.id.wificonfig_peidui);
		// Robolectric only records the settings intent, so the Wi-Fi screen stays current for the
		// next tap.
		assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(Phone.app()).getNextStartedActivity().getAction());
		Phone.tap(wifi, R.id.wificonfigure_registation);
		assertEquals(NewUserRegistActivity.class, Phone.next(1000).getClass());
	}
}
