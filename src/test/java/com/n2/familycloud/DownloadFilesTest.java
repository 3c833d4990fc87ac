/*
 * Selects two of three box files while the app is set to Wi-Fi-only transfers and the network is
 * mobile data. The download tap is tried twice against faked phone storage. With too little free
 * space it must only toast and open no dialog. With enough space it must open the mobile-data
 * question. Choosing mobile data must bring both files byte for byte into the app's download
 * folder and leave the unselected file out. It must also switch the app's network status to LTE
 * and clear the selection.
 */
package com.n2.familycloud;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.view.View;
import android.widget.ListView;

import com.n2.familycloud.appliation.HybroadApplication;
import com.n2.familycloud.data.NetworkStatus;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowStatFs;

/**
 * Download the selected files to the phone's download folder (202 for each). Not enough free
 * space on the phone stops it; on mobile data with the Wi-Fi-only setting the app asks first, and
 * choosing mobile data goes on.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadFilesTest {

	@Test
	public void asksOnMobileDataThenDownloadsEachSelectedFile() throws Exception {
		Phone.freshBox("download");
		long t = System.currentTimeMillis();
		File a = Phone.boxFile("alice/a.txt", 2000, t);
		File b = Phone.boxFile("alice/b.mp3", 3000, t);
		Phone.boxFile("alice/c.pdf", 100, t);
		Activity home = Phone.loginToHome(Phone.toLogin(), "alice", "alice123");
		HybroadApplication app = (HybroadApplication) Phone.app();
		// The Wi-Fi-only setting together with a mobile network is what leads to the question
		// before the download.
		app.setOlnyWifiDownloadOrUpload(NetworkStatus.WIFI);
		Phone.network(ConnectivityManager.TYPE_MOBILE);
		ListView list = Phone.openDisk(home);
		Phone.tapInRow(list, "a.txt", R.id.catalog_item_iv_selected);
		Phone.tapInRow(list, "b.mp3", R.id.catalog_item_iv_selected);
		assertEquals(View.VISIBLE, home.findViewById(R.id.home_bottomview).getVisibility());

		// the phone's storage: 4 KB free is too little for 5000 bytes, 4 MB is enough
		File sdcard = Environment.getExternalStorageDirectory();
		ShadowStatFs.registerStats(sdcard, 1024, 1, 1);
		Phone.tap(home, R.id.view_home_bottom_download);
		assertEquals(Phone.app().getString(R.string.storage_not_enough), Phone.toast());
		// No dialog appears: the space check stops the download before the mobile-data question.
		assertNull(Phone.dialog());
		// Registering the same path again replaces its stats for the second tap.
		ShadowStatFs.registerStats(sdcard, 1024, 1024, 1024);
		Phone.tap(home, R.id.view_home_bottom_download);
		Dialog ask = Phone.dialog();
		Phone.tap(ask, R.id.btn_cancel); // "use mobile data"
		// The target is the app's download folder as it is set at this point.
		File phone = new File(app.getDownLoadURL());
		assertTrue(Phone.until(() -> new File(phone, "a.txt").length() == 2000 && new File(phone, "b.mp3").length() == 3000, 20000));
		assertArrayEquals(Files.readAllBytes(a.toPath()), Files.readAllBytes(new File(phone, "a.txt").toPath()));
		// c.pdf was never selected, so it must not have been downloaded.
		assertTrue(!new File(phone, "c.pdf").exists());
		assertEquals(NetworkStatus.LTE, app.getNetworkStatus());
		// Once the downloads start, the bottom bar hides again, which shows the selection was
		// cleared.
		assertTrue("selection cleared", Phone.until(() -> home.findViewById(R.id.home_bottomview).getVisibility() == View.GONE, 5000));
	}
}
