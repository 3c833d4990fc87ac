/*
 * Drives the update code directly, with UpgradeServer serving a version.txt that each test writes,
 * and records the what of every handler message in mMessages. check runs one UpgradeCheckThread
 * and returns the first code it posts; replacingThisPackageStartsTheAppAgain uses deliver to reach
 * the manifest's receivers.
 */
package com.n2.familycloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.n2.familycloud.thread.UpgradeCheckThread;
import com.n2.familycloud.thread.UpgradeDwonloadAsyncTask;
import com.n2.familycloud.ui.LogoActivity;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import n2server.UpgradeServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowApplication;

/** The update's version check and download failure, and the app's relaunch after the package is replaced. */
@RunWith(RobolectricTestRunner.class)
public class UpgradeRulesTest {
	private final List<Integer> mMessages = new ArrayList<Integer>();
	private final Handler mHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			mMessages.add(msg.what);
		}
	};

	@After
	public void stopServer() throws Exception {
		UpgradeServer.stop();
	}

	private int check() {
		new UpgradeCheckThread(Phone.app(), mHandler).start();
		// If nothing arrives within 10 s, get(0) throws and the test fails.
		Phone.until(() -> !mMessages.isEmpty(), 10000);
		return mMessages.get(0);
	}

	private void serve(int verCode) throws Exception {
		File folder = Files.createTempDirectory("upgrade").toFile();
		Files.write(new File(folder, "version.txt").toPath(),
				("[{\"verCode\":\"" + verCode + "\",\"Message\":\"m\",\"apkname\":\"a.apk\"}]").getBytes());
		UpgradeServer.start(folder);
	}

	@Test
	public void onlyANewerServerVersionIsAnUpgrade() throws Exception {
		serve(2);
		// Code 2 is an upgrade and code 1 is not; with the server stopped, the failed check also
		// reports NO_UPGRADE rather than an error.
		assertEquals(UpgradeCheckThread.UPGRADE, check());
		// The list is cleared so that the next check returns its own first message.
		mMessages.clear();
		serve(1);
		assertEquals(UpgradeCheckThread.NO_UPGRADE, check());
		mMessages.clear();
		UpgradeServer.stop();
		assertEquals(UpgradeCheckThread.NO_UPGRADE, check());
	}

	@Test
	public void aMissingPackageIsNotReportedAsDownloaded() throws Exception {
		serve(2);
		File apk = new File(UpgradeDwonloadAsyncTask.APK_PATH + UpgradeDwonloadAsyncTask.APK_NAME);
		new UpgradeDwonloadAsyncTask(mHandler, "missing.apk").execute();
		// The condition never holds, so this simply lets 1.5 s pass for the download of the
		// missing file to fail.
		Phone.until(() -> false, 1500);
		assertFalse(mMessages.contains(UpgradeDwonloadAsyncTask.DOWNLOAD_SUCCESS));
		// A failed download must not leave a file at the package path either.
		assertFalse(apk.exists());
	}

	/** Hands the intent to the receivers the manifest registers for its action, as the system does. */
	private void deliver(Intent intent) {
		for (ShadowApplication.Wrapper w : shadowOf(Phone.app()).getRegisteredReceivers()) {
			if (w.intentFilter.hasAction(intent.getAction())) {
				w.broadcastReceiver.onReceive(Phone.app(), intent);
			}
		}
		// Posted main-thread work runs before the caller reads the next started activity.
		Phone.idle(0);
	}

	@Test
	public void replacingThisPackageStartsTheAppAgain() {
		deliver(new Intent(Intent.ACTION_PACKAGE_REPLACED, Uri.parse("package:com.example.other")));
		// Only a replace of this app's own package, matched through the package: URI, starts
		// LogoActivity.
		assertNull(shadowOf(Phone.app()).getNextStartedActivity());
		deliver(new Intent(Intent.ACTION_PACKAGE_REPLACED, Uri.parse("package:com.n2.familycloud")));
		assertEquals(LogoActivity.class.getName(), shadowOf(Phone.app()).getNextStartedActivity().getComponent().getClassName());
	}
}
