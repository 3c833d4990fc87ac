/*
 * Exercises N2SQLiteHelper directly, with no screens: each test starts from a cleared helper,
 * inserts rows through insert and reads single columns back with column. Rows are looked up by app
 * path and type code, so the same path under another type is a different row.
 */
package com.n2.familycloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;

import com.n2.familycloud.data.CloudUpAndDownloadData.TransferState;
import com.n2.familycloud.db.N2SQLiteHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The transfer rows of Hybroad.db (N2SQLiteHelper): their states and progress, one row
 * per transfer however often it is restarted, and the counts the "all done" tips and the restart
 * after login read.
 */
@RunWith(RobolectricTestRunner.class)
public class TransferRowsRulesTest {
	private N2SQLiteHelper mRows;

	@Before
	public void openRows() {
		// Clearing first keeps one test's rows out of the next.
		N2SQLiteHelper.clear();
		mRows = N2SQLiteHelper.getIntance(Phone.app());
	}

	@Test
	public void anUploadWaitsThenRunsWithItsProgressAndEndsAtAHundred() {
		insert("/sdcard/a.jpg", "/mnt/usb0/alice/a.jpg", 201, 0);
		assertEquals(TransferState.Waiting.ordinal(), column("/sdcard/a.jpg", 201, "isPause"));
		assertTrue(mRows.updateLocalData("/sdcard/a.jpg", 40, 201));
		// Path and type must both match: a.jpg has no row under 202, so the call returns false and
		// the stored progress stays 40.
		assertFalse(mRows.updateLocalData("/sdcard/a.jpg", 60, 202));
		// -1 only moves the row to Transfering; its progress stays at the earlier 40.
		assertTrue(mRows.updateLocalData("/sdcard/a.jpg", -1, 201));
		assertEquals(TransferState.Transfering.ordinal(), column("/sdcard/a.jpg", 201, "isPause"));
		assertEquals(40, column("/sdcard/a.jpg", 201, "loadResult"));
		assertTrue(mRows.updateLocalData("/sdcard/a.jpg", TransferState.Finished.ordinal()));
		// Finishing writes progress 100, whatever the progress was before.
		assertEquals(100, column("/sdcard/a.jpg", 201, "loadResult"));
	}

	@Test
	public void aRestartedTransferKeepsItsOneRow() {
		insert("/sdcard/a.jpg", "/mnt/usb0/alice/a.jpg", 201, 0);
		mRows.updateLocalData("/sdcard/a.jpg", 40, 201);
		mRows.updateLocalData("/sdcard/a.jpg", TransferState.Pause.ordinal());
		// Inserting the same app path again under 206 reuses the paused row: there is still one
		// row under 201, back to Waiting, with progress kept at 40.
		insert("/sdcard/a.jpg", "/mnt/usb0/alice/a.jpg", 206, 0);
		assertEquals(1, count(mRows.getAllLocalData(201)));
		assertEquals(TransferState.Waiting.ordinal(), column("/sdcard/a.jpg", 201, "isPause"));
		assertEquals(40, column("/sdcard/a.jpg", 201, "loadResult"));

		insert("/sdcard/N2-yunpan/b.txt", "/mnt/usb0/alice/b.txt", 202, 0);
		mRows.updateLocalData("/sdcard/N2-yunpan/b.txt", 70, 202);
		// An insert under 215 with a new app path but the same box path rewrites the 202 row: its
		// app path becomes b(1).txt, progress goes back to 0 and encrypt takes the new value 1.
		insert("/sdcard/N2-yunpan/b(1).txt", "/mnt/usb0/alice/b.txt", 215, 1);
		assertEquals(1, count(mRows.getAllLocalData(202)));
		assertEquals(0, column("/sdcard/N2-yunpan/b(1).txt", 202, "loadResult"));
		assertEquals(1, column("/sdcard/N2-yunpan/b(1).txt", 202, "encrypt"));
	}

	@Test
	public void theCountsAndTheRestartListLeaveOutFinishedAndRemovedRows() {
		insert("/sdcard/plain.jpg", "/mnt/usb0/alice/plain.jpg", 201, 0);
		insert("/sdcard/safe.jpg", "/mnt/usb0/alice/.safebox/safe.jpg", 201, 1);
		mRows.updateLocalData("/sdcard/safe.jpg", -1, 201);
		insert("/sdcard/done.jpg", "/mnt/usb0/alice/done.jpg", 201, 0);
		mRows.updateLocalData("/sdcard/done.jpg", TransferState.Finished.ordinal());
		long removed = insert("/sdcard/gone.jpg", "/mnt/usb0/alice/.safebox/gone.jpg", 201, 1);
		mRows.deleteUploadingSatefyData((int) removed);
		insert("/sdcard/N2-yunpan/c.txt", "/mnt/usb0/alice/c.txt", 202, 0);
		insert("/sdcard/N2-yunpan/d.txt", "/mnt/usb0/alice/d.txt", 202, 0);
		mRows.updateLocalData("/sdcard/N2-yunpan/d.txt", TransferState.Pause.ordinal());

		// Of the 201 rows, only plain.jpg and safe.jpg are neither finished nor removed, and they
		// count as one plain and one encrypted upload; of the 202 rows, the paused d.txt is left
		// out of the downloading count.
		assertEquals(1, mRows.getUploadingCount());
		assertEquals(1, mRows.getUploadingSafetyCount());
		assertEquals(1, mRows.getDownLoadingCount());
		// The restart list holds the four unfinished rows still present: plain, safe, c and d.
		assertEquals(4, mRows.getPausedata().size());
		assertEquals(2, count(mRows.getAllLocalData(201)));

		// initTransferState changes only the given type: both unfinished 201 rows become Pause,
		// while c.txt under 202 stays Waiting.
		assertTrue(mRows.initTransferState(201));
		assertEquals(TransferState.Pause.ordinal(), column("/sdcard/plain.jpg", 201, "isPause"));
		assertEquals(TransferState.Pause.ordinal(), column("/sdcard/safe.jpg", 201, "isPause"));
		assertEquals(TransferState.Waiting.ordinal(), column("/sdcard/N2-yunpan/c.txt", 202, "isPause"));
	}

	private long insert(String appPath, String boxPath, int type, int encrypt) {
		// The file name is cut from the box path after its last slash, so /mnt/usb0/alice/a.jpg
		// gives a.jpg.
		return mRows.insertLocalData(appPath, boxPath, boxPath.substring(boxPath.lastIndexOf('/') + 1), 5, "/mnt/usb0", 10,
				"2024-05-01 10:00:00", type, 3, 0, 0, encrypt);
	}

	private int column(String appPath, int type, String name) {
		Cursor c = mRows.getDataByAppPath(appPath, type);
		try {
			// The row must exist; the cursor is closed whether or not the read succeeds.
			assertTrue(c.moveToFirst());
			return c.getInt(c.getColumnIndex(name));
		} finally {
			c.close();
		}
	}

	private static int count(Cursor c) {
		try {
			return c.getCount();
		} finally {
			c.close();
		}
	}
}
