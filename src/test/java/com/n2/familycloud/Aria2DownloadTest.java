/*
 * Adds a download by URL and follows it to the box disk. A local HTTP server serves a 300000-byte
 * file, the user picks HDD1 as the target, a URL without a scheme is refused with a toast, and the
 * real URL is accepted. The test waits for the finished store to record the task, checks the file
 * size on the box, and finds the file under ARDOWNLOAD in the catalog.
 */
package com.n2.familycloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.ListView;
import android.widget.TextView;

import com.n2.familycloud.db.Aria2FinishDB;
import com.n2.familycloud.ui.fragment.Aria2Fragment;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Choose the download disk, add a download by URL; the box fetches it into ARDOWNLOAD, the task finishes and the file shows in the catalog. */
@RunWith(RobolectricTestRunner.class)
public class Aria2DownloadTest {

	@Test
	public void downloadsAUrlIntoTheBox() throws Exception {
		// Port 0 lets the system choose a free port, which is read back when the URL is built.
		HttpServer web = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		web.createContext("/movie.mkv", exchange -> {
			exchange.sendResponseHeaders(200, 300000);
			OutputStream out = exchange.getResponseBody();
			out.write(new byte[300000]);
			out.close();
		});
		web.start();
		try {
			Phone.freshBox("aria2");
			Activity home = Phone.loginToHome(Phone.toLogin(), "alice", "alice123");
			Phone.tap(home, R.id.classification_linearlayout_linetwo_aria2);
			assertTrue(Phone.shown(home) instanceof Aria2Fragment);

			Phone.tap(home, R.id.add_torrent_btn);
			Phone.tapRow((ListView) home.findViewById(R.id.aria2_download_path_list), "HDD1");
			assertEquals("HDD1" + home.getString(R.string.aria2_download_path), ((TextView) home.findViewById(R.id.torrent_download_at)).getText().toString());
			// An address without a scheme is rejected with the path-error toast, and no task is
			// started.
			Phone.type(home, R.id.aria_input_dwonload_location, "www.example/movie.mkv");
			Phone.tap(home, R.id.begin_download);
			assertEquals(home.getString(R.string.aria2_download_path_error), Phone.toast());

			Phone.type(home, R.id.aria_input_dwonload_location, "http://127.0.0.1:" + web.getAddress().getPort() + "/movie.mkv");
			Phone.tap(home, R.id.begin_download);
			File movie = new File(n2box.BoxStandIn.diskRoot(), "ARDOWNLOAD/movie.mkv");
			// Completion is judged by the finished store having one entry. Only then is the file
			// length on the box compared with the 300000 bytes served.
			assertTrue(Phone.until(() -> Aria2FinishDB.getInstance(home).getAria2FinishList().size() == 1, 15000));
			assertEquals(300000, movie.length());
			Phone.tap(home, R.id.aria2_downloaded);
			assertEquals("movie.mkv", Aria2FinishDB.getInstance(home).getAria2FinishList().get(0).getmName());

			Phone.tap(home, R.id.checktextview_homeactivity_catalog);
			ListView list = (ListView) home.findViewById(R.id.listview_fragment_catalog);
			Phone.tapRow(list, "HDD1");
			// The pull refreshes the list so the newly created ARDOWNLOAD folder can appear.
			Phone.pull(list);
			assertTrue(Phone.until(() -> Phone.names(list).contains("ARDOWNLOAD"), 10000));
			Phone.tapRow(list, "ARDOWNLOAD");
			assertEquals("movie.mkv", Phone.names(list).get(0));
		} finally {
			// Stopped in finally so the server is released even when an assertion fails.
			web.stop(0);
		}
	}
}
