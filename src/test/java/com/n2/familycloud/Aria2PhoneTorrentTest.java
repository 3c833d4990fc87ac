/*
 * Starts a BT download from a torrent file on the phone's external storage. It writes the file to
 * Download, opens the BT picker on the phone side, walks from the storage root into Download,
 * ticks the file, and confirms that the download screen shows its name. After starting, it waits
 * for one task in state 3, which it reaches once it fails.
 */
package com.n2.familycloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Environment;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.n2.familycloud.data.Aria2Data;
import com.n2.familycloud.ui.fragment.Aria2Fragment;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A BT task from a .torrent on the phone (its peers are not on this machine, so it then fails). */
@RunWith(RobolectricTestRunner.class)
public class Aria2PhoneTorrentTest {

	@Test
	public void startsATaskFromATorrentOnThePhone() throws Exception {
		Phone.freshBox("phonebt");
		File sd = Environment.getExternalStorageDirectory();
		new File(sd, "Download").mkdirs();
		// A minimal bencoded torrent named "song", placed where the phone browser will list it.
		Files.write(new File(sd, "Download/song.torrent").toPath(), "d4:infod4:name4:songee".getBytes());
		Activity home = Phone.loginToHome(Phone.toLogin(), "alice", "alice123");
		Phone.tap(home, R.id.classification_linearlayout_linetwo_aria2);
		Phone.tap(home, R.id.thunder_open_bt);
		Phone.tap(home, R.id.Thunder_Myphone);
		// Gives the phone-side file list time to load before rows are tapped.
		Phone.settle(500);
		// The first level lists the storage root by its absolute path. Tapping it and then
		// "Download" reaches the torrent.
		Phone.tapRow((AdapterView<?>) home.findViewById(R.id.fragment_upload_video_content), sd.getAbsolutePath());
		Phone.tapRow((AdapterView<?>) home.findViewById(R.id.fragment_upload_video_content), "Download");
		// Taps the row's tick icon so the torrent is selected, not opened.
		Phone.tapInRow((AdapterView<?>) home.findViewById(R.id.fragment_upload_video_content), "song.torrent",
				R.id.item_upload_list_selected);
		Phone.tap(Phone.shown(home).getView(), R.id.addToSafeBoxView);
		assertTrue(Phone.shown(home) instanceof Aria2Fragment);
		assertEquals("song.torrent", ((TextView) home.findViewById(R.id.aria_input_dwonload_location)).getText().toString());

		Phone.tap(home, R.id.begin_download);
		Phone.tap(home, R.id.aria2_downloading);
		ListView tasks = (ListView) Phone.shown(home).getView().findViewById(R.id.layout_nearlyfile_listview);
		assertTrue(Phone.until(() -> tasks.getAdapter().getCount() == 1
				&& ((Aria2Data) tasks.getAdapter().getItem(0)).getmDownloadState() == 3, 10000));
		assertEquals("song.torrent", ((Aria2Data) tasks.getAdapter().getItem(0)).getmName());
	}
}
