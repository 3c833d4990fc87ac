/*
 * Feeds TransmitManager the JSON requests built by the helpers below and counts, by command name,
 * what BoxStandIn receives. No request finishes until the test calls finishTask with a reply.
 * Every check first calls flush, which queues a marker behind the earlier requests, so the counts
 * are read only after the worker has acted on every earlier call.
 */
package com.n2.familycloud;

import static org.junit.Assert.assertEquals;

import com.n2.familycloud.xmpp.TransmitManager;
import com.n2.familycloud.xmpp.XmppManager;

import n2box.BoxStandIn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The rules of TransmitManager's queues, as the box (held, so it answers nothing) sees
 * the requests: three transfers or database copies at once, database copies first, thumbnails
 * one at a time with the newest waiting one next, nothing sent twice, background backups only
 * when all else is idle, a removed transfer cancelled and its slot refilled.
 */
@RunWith(RobolectricTestRunner.class)
public class TransmitManagerRulesTest {
	private TransmitManager mQueue;
	private int mFlushes;

	@Before
	public void holdTheBox() {
		Phone.freshBox("TransmitManagerRulesTest");
		BoxStandIn.hold(true);
		// A new TransmitManager for each test keeps queued work from carrying over.
		mQueue = new TransmitManager(Phone.app(), XmppManager.getSingleInstance(null));
	}

	@Test
	public void threeAtOnceAndWaitingDatabaseCopiesGoFirst() throws Exception {
		mQueue.addTask(201, upload("a"));
		mQueue.addTask(201, upload("b"));
		mQueue.addTask(317, refresh("LocalDisk1.db"));
		mQueue.addTask(202, download("c"));
		mQueue.addTask(201, upload("d"));
		mQueue.addTask(317, refresh("disks.db"));
		// Three slots: uploads a and b and the LocalDisk1 copy go out, while c, d and disks.db
		// wait.
		assertSent(2, 0, 1);

		mQueue.finishTask(201, reply(upload("a")));
		// When a's slot frees, the waiting database copy goes ahead of the download and upload
		// that were queued before it.
		assertSent(2, 0, 2);
		mQueue.finishTask(317, reply(refresh("disks.db")));
		// The next free slot goes to upload d; download c goes out only when b finishes.
		assertSent(3, 0, 2);
		mQueue.finishTask(201, reply(upload("b")));
		assertSent(3, 1, 2);
	}

	@Test
	public void oneThumbnailAtATimeTheNewestWaitingNext() throws Exception {
		mQueue.addTask(209, thumbnail("GetThumbnail", "a"));
		mQueue.addTask(209, thumbnail("GetThumbnail", "b"));
		mQueue.addTask(203, thumbnail("GetIcon", "c"));
		flush();
		// Only one thumbnail request goes out; GetIcon for c waits behind it.
		assertEquals(1, BoxStandIn.received("GetThumbnail"));
		assertEquals(0, BoxStandIn.received("GetIcon"));

		mQueue.finishTask(209, reply(thumbnail("GetThumbnail", "a")));
		flush();
		assertEquals(1, BoxStandIn.received("GetThumbnail"));
		// After a finishes, the newest waiting request, GetIcon for c, goes next instead of b.
		assertEquals(1, BoxStandIn.received("GetIcon"));
	}

	@Test
	public void theSameRequestIsSentOnceAndADownloadToABusyDestinationIsDropped() throws Exception {
		mQueue.addTask(317, refresh("disks.db"));
		mQueue.addTask(317, refresh("disks.db"));
		mQueue.addTask(202, download("c"));
		// This download has the same Destination /sdcard/c but another Path; it is dropped rather
		// than queued, because finishing the first download sends nothing more.
		mQueue.addTask(202, download("c").replace("/mnt/usb0/c", "/mnt/usb0/other/c"));
		assertSent(0, 1, 1);

		mQueue.finishTask(317, reply(refresh("disks.db")));
		mQueue.finishTask(202, reply(download("c")));
		assertSent(0, 1, 1);
	}

	@Test
	public void aBackupWaitsUntilNothingElseRuns() throws Exception {
		mQueue.addTask(201, upload("a"));
		mQueue.addBackgroundTask(201, upload("photo").replace("}", ",\"Type\":\"Backup\"}"));
		assertSent(1, 0, 0);

		mQueue.finishTask(201, reply(upload("a")));
		assertSent(2, 0, 0);
	}

	@Test
	public void aRemovedTransferIsCancelledAndItsPlaceGoesToTheNext() throws Exception {
		mQueue.addTask(201, upload("a"));
		mQueue.addTask(201, upload("b"));
		mQueue.addTask(201, upload("c"));
		mQueue.addTask(201, upload("d"));
		mQueue.removeTask("/sdcard/b");
		// Removing b sends DeleteTransfer for it and frees its slot, so d becomes the fourth
		// SendFile.
		assertSent(4, 0, 0);
		assertEquals(1, BoxStandIn.received("DeleteTransfer"));
	}

	private void assertSent(int uploads, int downloads, int refreshes) throws Exception {
		flush();
		assertEquals(uploads, BoxStandIn.received("SendFile"));
		assertEquals(downloads, BoxStandIn.received("GetFile"));
		assertEquals(refreshes, BoxStandIn.received("Refresh"));
	}

	/** Waits until the queue's one worker has handled everything given to it before. */
	private void flush() throws Exception {
		mQueue.addTask(605, "{\"FunctionType\":\"System\",\"Command\":\"Flush\"}");
		// mFlushes counts every flush so far, so each call waits for its own marker; polling gives
		// up after 200 × 10 ms = 2 s, and the assertion then fails.
		mFlushes++;
		for (int i = 0; i < 200 && BoxStandIn.received("Flush") < mFlushes; i++) {
			Thread.sleep(10);
		}
		assertEquals(mFlushes, BoxStandIn.received("Flush"));
	}

	private static String upload(String name) {
		return "{\"FunctionType\":\"Transfer\",\"Command\":\"SendFile\",\"Path\":\"/sdcard/" + name
				+ "\",\"Destination\":\"/mnt/usb0/" + name + "\"}";
	}

	private static String download(String name) {
		return "{\"FunctionType\":\"Transfer\",\"Command\":\"GetFile\",\"Path\":\"/mnt/usb0/" + name
				+ "\",\"Destination\":\"/sdcard/" + name + "\"}";
	}

	private static String refresh(String db) {
		return "{\"FunctionType\":\"DataBase\",\"Command\":\"Refresh\",\"Destination\":\"/data/db/" + db
				+ "\",\"Path\":\"/mnt/usb0\",\"OPID\":\"0\"}";
	}

	private static String thumbnail(String command, String name) {
		return "{\"FunctionType\":\"Transfer\",\"Command\":\"" + command + "\",\"Destination\":\"/cache/" + name
				+ "\",\"Path\":\"/mnt/usb0/" + name + "\"}";
	}

	private static String reply(String request) {
		// Puts the reply field before the closing brace, so {"a":1} becomes
		// {"a":1,"Response":"Success"}; each helper's string has only one closing brace.
		return request.replace("}", ",\"Response\":\"Success\"}");
	}
}
