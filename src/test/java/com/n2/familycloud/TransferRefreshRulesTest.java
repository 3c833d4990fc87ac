/*
 * Runs TransferRefreshThread on two rows seeded straight into the database and collects the
 * messages it posts to a main-looper handler. The list handed to the thread is shared with it: the
 * thread rewrites the rows' state, progress and order in place, and the assertions read that same
 * list.
 */
package com.n2.familycloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.n2.familycloud.appliation.HybroadApplication;
import com.n2.familycloud.data.CloudUpAndDownloadData;
import com.n2.familycloud.data.CloudUpAndDownloadData.TransferState;
import com.n2.familycloud.data.NetworkStatus;
import com.n2.familycloud.db.N2SQLiteHelper;
import com.n2.familycloud.thread.TransferRefreshThread;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * TransferRefreshThread keeps the transfer list's rows in step with Hybroad.db (state,
 * progress, finished rows moved to the end) and, with Wi-Fi only set, pauses a running transfer
 * (216) as soon as the phone is on mobile data.
 */
@RunWith(RobolectricTestRunner.class)
public class TransferRefreshRulesTest {

	@Test
	public void rowsFollowTheDatabaseAndPauseOnMobileDataWhenWifiOnly() throws Exception {
		Phone.freshBox("TransferRefreshRulesTest");
		Phone.network(ConnectivityManager.TYPE_WIFI);
		HybroadApplication app = (HybroadApplication) Phone.app();
		N2SQLiteHelper rows = N2SQLiteHelper.getIntance(app);
		List<CloudUpAndDownloadData> list = new ArrayList<CloudUpAndDownloadData>();
		for (String name : new String[] { "a.jpg", "b.jpg" }) {
			long id = rows.insertLocalData("/sdcard/" + name, "/mnt/usb0/alice/" + name, name, 5, "/mnt/usb0", 10,
					"2024-05-01 10:00:00", 201, 3, 0, 0, 0);
			CloudUpAndDownloadData row = new CloudUpAndDownloadData();
			row.setId((int) id);
			row.setAppPath("/sdcard/" + name);
			row.setStbPaht("/mnt/usb0/alice/" + name);
			list.add(row);
		}
		// -1 marks a.jpg as transferring without touching its progress; the next call sets
		// progress to 50.
		rows.updateLocalData("/sdcard/a.jpg", -1, 201);
		rows.updateLocalData("/sdcard/a.jpg", 50, 201);
		rows.updateLocalData("/sdcard/b.jpg", TransferState.Finished.ordinal());
		final List<Message> refreshes = new ArrayList<Message>();
		Handler handler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				// The message is copied because the original can be recycled once handleMessage
				// returns.
				refreshes.add(Message.obtain(msg));
			}
		};

		TransferRefreshThread thread = new TransferRefreshThread(app, 201, handler, list, 2, false);
		thread.start();
		assertTrue(Phone.until(() -> !refreshes.isEmpty(), 3000));
		assertEquals(Boolean.TRUE, refreshes.get(0).obj);
		assertEquals("/sdcard/a.jpg", list.get(0).getAppPath());
		assertEquals(TransferState.Transfering, list.get(0).getTransferState());
		assertEquals(50, list.get(0).getProgress());
		// The finished b.jpg is placed after a.jpg, and its progress in the list is expected as
		// 101, not the 100 that the database holds.
		assertEquals("/sdcard/b.jpg", list.get(1).getAppPath());
		assertEquals(TransferState.Finished, list.get(1).getTransferState());
		assertEquals(101, list.get(1).getProgress());

		// With Wi-Fi only set, a switch to mobile data must pause the running a.jpg within 3 s,
		// both in the list and in its isPause column.
		app.setOlnyWifiDownloadOrUpload(NetworkStatus.WIFI);
		Phone.network(ConnectivityManager.TYPE_MOBILE);
		assertTrue(Phone.until(() -> list.get(0).getTransferState() == TransferState.Pause, 3000));
		// The thread is stopped before the row is read, so the check sees the state the thread
		// left.
		thread.stopThread();
		Cursor c = rows.getDataByAppPath("/sdcard/a.jpg", 201);
		c.moveToFirst();
		assertEquals(TransferState.Pause.ordinal(), c.getInt(c.getColumnIndex("isPause")));
		c.close();
		// Only the running a.jpg gets a stop request; the finished b.jpg does not, so exactly one
		// StopTransfer reaches the box.
		assertTrue(Phone.until(() -> n2box.BoxStandIn.received("StopTransfer") == 1, 2000));
	}
}
