/*
 * Runs the update from the user's side: with UpgradeServer serving stubs/upgrade, the test logs
 * in, waits on Mine for the update badge, opens the update page, taps update and checks the
 * downloaded file and the installer intent. The file's size is compared with the served package on
 * disk, so a partial download fails the test.
 */
package com.n2.familycloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Button;

import com.n2.familycloud.thread.UpgradeDwonloadAsyncTask;
import com.n2.familycloud.ui.fragment.UpgradeFragment;

import java.io.File;

import n2server.UpgradeServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Mine shows the update badge; the update downloads the APK and hands it to the installer. */
@RunWith(RobolectricTestRunner.class)
public class UpgradeTest {

	@After
	public void stopServer() throws Exception {
		UpgradeServer.stop();
	}

	@Test
	public void newerVersionIsDownloadedAndHandedToTheInstaller() throws Exception {
		UpgradeServer.start(new File("stubs/upgrade"));
		Activity home = Phone.loginToHome(Phone.toLogin(), "alice", "alice123");
		Phone.tap(home, R.id.checktextview_homeactivity_mine);
		assertTrue(Phone.until(() -> home.findViewById(R.id.updrade_version).getVisibility() == View.VISIBLE, 10000));

		Phone.tap(home, R.id.fragment_mine_checkupgrade);
		Phone.settle(1000);
		assertTrue(((FragmentActivity) home).getSupportFragmentManager()
				.findFragmentById(R.id.framelayout_home) instanceof UpgradeFragment);
		// The update button is tapped only once it is clickable; this wait is not asserted itself.
		Phone.until(() -> home.findViewById(R.id.btn_update).isClickable(), 10000);
		Phone.tap(home, R.id.btn_update);
		Button update = (Button) home.findViewById(R.id.btn_update);
		File apk = new File(UpgradeDwonloadAsyncTask.APK_PATH + UpgradeDwonloadAsyncTask.APK_NAME);
		long size = new File("stubs/upgrade/N2yun_1.1.apk").length();
		// 102 at 100% greys the button; 103 (download done, installer started) makes it clickable again
		assertTrue(Phone.until(() -> "100%".equals(update.getText().toString()) && update.isClickable(), 10000));
		// The saved package must be exactly as long as the one the server holds.
		assertEquals(size, apk.length());
		Intent install = shadowOf(Phone.app()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		// The package reaches the installer through the app's FileProvider authority, not as a
		// plain file path.
		assertEquals("com.n2.familycloud.fileprovider", install.getData().getAuthority());
	}
}
