/*
 * Switches the phone to mobile data before logging in, answers the start question with Wi-Fi only
 * and checks that this choice is stored. It then shows that an upload is refused and sends nothing
 * to the box. After the Settings switch is slid off, the same upload runs and the file appears on
 * the box disk. upload() always takes the same path through the upload tab, so the two attempts
 * differ only in the setting.
 */
package com.n2.familycloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.net.ConnectivityManager;
import android.widget.AdapterView;
import android.widget.TextView;

import com.n2.familycloud.data.NetworkStatus;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * On mobile data the app asks at start (CheckLTEDialog); chosen Wi-Fi only, an upload is
 * refused with the same question; with the Settings switch turned to mobile data it runs.
 */
@RunWith(RobolectricTestRunner.class)
public class MobileDataTest {

	@Test
	public void wifiOnlyRefusesOnMobileDataAndTheSwitchLetsItRun() throws Exception {
		Phone.freshBox("MobileDataTest");
		// A video on the phone under Movies, which the upload video list offers.
		Phone.phoneFile("Movies/clip.mp4", "video".getBytes());
		Activity login = Phone.toLogin();
		// The network is set before login so the question appears as home opens.
		Phone.network(ConnectivityManager.TYPE_MOBILE);
		Activity home = Phone.loginToHome(login, "alice", "alice123");

		Dialog ask = Phone.dialog();
		assertEquals(home.getString(R.string.upload_only_wifi_title), text(ask, R.id.dialog_text1));
		// Cancel on this dialog is the Wi-Fi only answer, as the stored preference confirms.
		Phone.tap(ask, R.id.btn_cancel);
		assertEquals(NetworkStatus.WIFI.ordinal(), home.getSharedPreferences("n2", 0).getInt("n2_network", -1));
		upload(home);
		Dialog refused = Phone.dialog();
		// The refusal text sits on the dialog's OK button.
		assertEquals(home.getString(R.string.upload_only_wifi), text(refused, R.id.btn_ok));
		Phone.tap(refused, R.id.btn_ok);
		Phone.settle(1000);
		// No SendFile command may reach the box while uploads are refused.
		assertEquals(0, n2box.BoxStandIn.received("SendFile"));

		Phone.tap(home, R.id.checktextview_homeactivity_mine);
		Phone.tap(home, R.id.fragment_mine_setting);
		// Sliding the Wi-Fi only switch off lets uploads use mobile data.
		Phone.slide(home.findViewById(R.id.fragment_setting_tog_wifi), false);
		upload(home);
		Phone.settle(2000);
		// The uploaded video lands in the user's Videos folder on the box.
		assertTrue(new File(n2box.BoxStandIn.diskRoot(), "alice/Videos/clip.mp4").isFile());
	}

	/**
	 * Opens the upload tab, picks the video category, selects the clip and taps upload.
	 */
	private static void upload(Activity home) {
		Phone.tap(home, R.id.checktextview_homeactivity_upload);
		Phone.tapRow((AdapterView<?>) home.findViewById(R.id.gridview_upload), home.getString(R.string.classify_video));
		Phone.tapInRow((AdapterView<?>) home.findViewById(R.id.fragment_upload_video_content), "clip.mp4",
				R.id.item_upload_list_selected);
		Phone.tap(home, R.id.view_upload_path_upload);
	}

	private static String text(Dialog d, int id) {
		return ((TextView) d.findViewById(id)).getText().toString();
	}
}
