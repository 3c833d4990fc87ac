/*
 * Starts a BT download from a torrent file stored on the box. It writes the torrent to alice's
 * folder on the box disk, browses to it through the BT picker, confirms that the download screen
 * is filled with its name, and starts it. It then waits for the single task to reach state 3, the
 * state it ends in once it fails.
 */
package com.n2.familycloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.ListView;
import android.widget.TextView;

import com.n2.familycloud.data.Aria2Data;
import com.n2.familycloud.ui.fragment.Aria2Fragment;
import com.n2.familycloud.ui.fragment.BTCatalogFragment;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A BT task from a .torrent stored on the box (its peers are not on this machine, so it then fails). */
@RunWith(RobolectricTestRunner.class)
public class Aria2BoxTorrentTest {

	@Test
	public void startsATaskFromATorrentOnTheBox() throws Exception {
		Phone.freshBox("bt");
		File alice = new File(n2box.BoxStandIn.diskRoot(), "alice");
		alice.mkdirs();
		// A minimal bencoded torrent whose info dictionary holds only the name "film", enough for
		// the app to accept it as a torrent.
		Files.write(new File(alice, "film.torrent").toPath(), "d4:infod4:name4:filmee".getBytes());
		Activity home = Phone.loginToHome(Phone.toLogin(), "alice", "alice123");
		Phone.tap(home, R.id.classification_linearlayout_linetwo_aria2);
		Phone.tap(home, R.id.thunder_open_bt);
		Phone.tap(home, R.id.Thunder_Homecloud);
		assertTrue(Phone.shown(home) instanceof BTCatalogFragment);
		ListView list = (ListView) Phone.shown(home).getView().findViewById(R.id.cus_lv_safety_catalog_autolistview);
		// Opening the HDD1 row shows the disk's top folder, where alice's file is listed.
		Phone.tapRow(list, "HDD1");
		// Ticks the row's selection icon, not the row itself, so the file is chosen instead of
		// opened.
		Phone.tapInRow(list, "film.torrent", R.id.catalog_item_iv_selected);
		Phone.tap(Phone.shown(home).getView(), R.id.addToSafeBoxView);
		assertTrue(Phone.shown(home) instanceof Aria2Fragment);
		assertEquals("film.torrent", ((TextView) home.findViewById(R.id.aria_input_dwonload_location)).getText().toString());

		Phone.tap(home, R.id.begin_download);
		Phone.tap(home, R.id.aria2_downloading);
		ListView tasks = (ListView) Phone.shown(home).getView().findViewById(R.id.layout_nearlyfile_listview);
		// Waits up to 10 s for exactly one task, in state 3.
		assertTrue(Phone.until(() -> tasks.getAdapter().getCount() == 1
				&& ((Aria2Data) tasks.getAdapter().getItem(0)).getmDownloadState() == 3, 10000));
		assertEquals("film.torrent", ((Aria2Data) tasks.getAdapter().getItem(0)).getmName());
	}
}
