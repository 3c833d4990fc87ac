/*
 * Logs in to a fresh box, then drops the connection and broadcasts the change, expecting
 * OfflineActivity to open with its offline-files text. Confirming finishes that screen and brings
 * HomeActivity back, through a new intent, on the transfer list. With Wi-Fi restored and the
 * classification tab shown, a first back press only shows a tip toast, and a second one finishes
 * the home screen.
 */
package com.n2.familycloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.KeyEvent;
import android.widget.TextView;

import com.n2.familycloud.ui.OfflineActivity;
import com.n2.familycloud.ui.fragment.ClassifcationFragment;
import com.n2.familycloud.ui.fragment.TransferListFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Losing the network while the app is in use opens the offline screen, which leads to the
 * transfer list; back twice on the home screen leaves the app.
 */
@RunWith(RobolectricTestRunner.class)
public class OfflineTest {

	@Test
	public void offlineScreenLeadsToTransfersAndBackTwiceLeaves() throws Exception {
		Phone.freshBox("offline");
		Activity home = Phone.loginToHome(Phone.toLogin(), "alice", "alice123");

		ConnectivityManager cm = (ConnectivityManager) Phone.app().getSystemService(Context.CONNECTIVITY_SERVICE);
		// Removes the active network and announces it with the same broadcast the system sends.
		shadowOf(cm).setActiveNetworkInfo(null);
		Phone.app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		Activity offline = Phone.next(1000);
		assertEquals(OfflineActivity.class, offline.getClass());
		assertEquals(Phone.app().getString(R.string.show_offline_file),
				((TextView) offline.findViewById(R.id.dialog_text1)).getText().toString());
		Phone.tap(offline, R.id.btn_ok);
		assertTrue(offline.isFinishing());
		// The offline screen restarts the home activity with a new intent, which toFront delivers.
		assertTrue(Phone.toFront(home, 1000));
		assertTrue(Phone.shown(home) instanceof TransferListFragment);

		Phone.network(ConnectivityManager.TYPE_WIFI);
		Phone.tap(home, R.id.checktextview_homeactivity_classifaction);
		assertTrue(Phone.shown(home) instanceof ClassifcationFragment);
		// The first press only warns with a toast.
		back(home);
		assertEquals(Phone.app().getString(R.string.cancellation_twice_tip), Phone.toast());
		assertFalse(home.isFinishing());
		back(home);
		assertTrue(home.isFinishing());
	}

	private static void back(Activity a) {
		// Sends both halves of a key press, then idle runs what they posted, the toast included.
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		Phone.idle(0);
	}
}
