/*
 * Exercises the aria2 task controls against a local HTTP server that serves three files at
 * different speeds. slow.iso trickles in so it can be paused and resumed, flaky.iso returns 404
 * until mServeFlaky is set and is then retried, and gone.iso is deleted mid-download. Task state
 * comes from the adapter of the downloading list, and completion from the finished store. At the
 * end, ARDOWNLOAD on the box must hold only the two completed files.
 */
package com.n2.familycloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.ListView;

import com.n2.familycloud.data.Aria2Data;
import com.n2.familycloud.db.Aria2FinishDB;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Watch the box's download tasks; pause, resume, restart a failed one, delete one; finished ones are kept. */
@RunWith(RobolectricTestRunner.class)
public class Aria2TasksTest {
	/**
	 * Written by the test thread and read on the server's worker threads, so volatile makes the
	 * change visible there.
	 */
	private volatile boolean mServeFlaky;

	/**
	 * Looks the task up by name in the live adapter and returns null once it is no longer listed.
	 */
	private Aria2Data task(ListView list, String name) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			Aria2Data d = (Aria2Data) list.getAdapter().getItem(i);
			if (name.equals(d.getmName())) return d;
		}
		return null;
	}

	/**
	 * Depth-first search for the first Aria2Downloading view. The list is then found inside it,
	 * not by its id from the activity root.
	 */
	private static android.view.View downloading(android.view.View v) {
		if (v instanceof com.n2.familycloud.ui.view.Aria2Downloading) return v;
		if (v instanceof android.view.ViewGroup) {
			for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
				android.view.View d = downloading(((android.view.ViewGroup) v).getChildAt(i));
				if (d != null) return d;
			}
		}
		return null;
	}

	/**
	 * A task counts as finished only when the finished store holds its name.
	 */
	private static boolean finished(Activity home, String name) {
		for (Aria2Data d : Aria2FinishDB.getInstance(home).getAria2FinishList()) {
			if (name.equals(d.getmName())) return true;
		}
		return false;
	}

	@Test
	public void pausesResumesRestartsAndDeletesTasks() throws Exception {
		HttpServer web = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		web.createContext("/", exchange -> {
			// Until mServeFlaky is set, flaky.iso answers 404 with no body, so its first attempt
			// fails.
			boolean flaky = exchange.getRequestURI().getPath().endsWith("flaky.iso");
			if (flaky && !mServeFlaky) {
				exchange.sendResponseHeaders(404, -1);
				exchange.close();
				return;
			}
			// Each file is 40 chunks of 8192 bytes (327680 bytes). slow.iso waits 200 ms per chunk
			// (about 8 s) and gone.iso 1000 ms (about 40 s), so both are still running when acted
			// on. flaky.iso has no delay.
			exchange.sendResponseHeaders(200, 40 * 8192);
			try (OutputStream out = exchange.getResponseBody()) {
				for (int i = 0; i < 40; i++) {
					out.write(new byte[8192]);
					out.flush();
					Thread.sleep(flaky ? 0 : exchange.getRequestURI().getPath().endsWith("gone.iso") ? 1000 : 200);
				}
			} catch (InterruptedException e) {
				// server stopping
			}
		});
		// A cached pool serves the three downloads in parallel. Without an executor the server
		// handles exchanges one at a time on its dispatcher thread.
		web.setExecutor(java.util.concurrent.Executors.newCachedThreadPool());
		web.start();
		String base = "http://127.0.0.1:" + web.getAddress().getPort() + "/";
		try {
			Phone.freshBox("aria2tasks");
			Activity home = Phone.loginToHome(Phone.toLogin(), "alice", "alice123");
			Phone.tap(home, R.id.classification_linearlayout_linetwo_aria2);
			for (String name : new String[] { "slow.iso", "flaky.iso", "gone.iso" }) {
				Phone.type(home, R.id.aria_input_dwonload_location, base + name);
				Phone.tap(home, R.id.begin_download);
			}
			Phone.tap(home, R.id.aria2_downloading);
			ListView list = (ListView) downloading(home.getWindow().getDecorView()).findViewById(R.id.layout_nearlyfile_listview);
			// Before acting, the test waits until slow.iso has received bytes and flaky.iso has
			// failed with state 3.
			assertTrue(Phone.until(() -> task(list, "slow.iso") != null && task(list, "slow.iso").getmDownLoadSize() > 0
					&& task(list, "flaky.iso") != null && task(list, "flaky.iso").getmDownloadState() == 3, 10000));

			Phone.tapInRow(list, "slow.iso", R.id.downloading_item_button); // pause
			// State 1 is what the task shows after the first button tap.
			assertTrue(Phone.until(() -> task(list, "slow.iso").getmDownloadState() == 1, 5000));
			long paused = task(list, "slow.iso").getmDownLoadSize();
			Phone.settle(1000);
			assertFalse(finished(home, "slow.iso"));
			Phone.tapInRow(list, "slow.iso", R.id.downloading_item_button); // resume
			assertTrue(Phone.until(() -> finished(home, "slow.iso"), 15000));
			// The size recorded at pause is below the full 327680 bytes, which shows the pause
			// took effect before the download ended.
			assertTrue(paused < 40 * 8192);

			// The server starts serving flaky.iso before the retry, so the restarted task can
			// complete.
			mServeFlaky = true;
			Phone.tapInRow(list, "flaky.iso", R.id.downloading_item_button); // retry
			assertTrue(Phone.until(() -> finished(home, "flaky.iso"), 15000));

			// Tapping the row opens a popup whose delete-current item removes this task.
			Phone.tapRow(list, "gone.iso");
			Phone.tap(Phone.popup(), R.id.aria2_dnlowing_opt_delcurr);
			assertTrue(Phone.until(() -> task(list, "gone.iso") == null, 5000));
			File folder = new File(n2box.BoxStandIn.diskRoot(), "ARDOWNLOAD");
			// Waits for the folder to settle at two entries. The result is checked on the next
			// line, not here.
			Phone.until(() -> folder.list().length == 2, 5000);
			assertEquals(List.of("flaky.iso", "slow.iso"), List.of(folder.list()).stream().sorted().toList());
		} finally {
			web.stop(0);
		}
	}
}
