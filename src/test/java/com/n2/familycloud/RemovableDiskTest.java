/*
 * Checks that a folder tree written under the box disk root for /mnt/usb2 appears in the catalog
 * as the disk row USB1. It can be entered level by level, and the header title follows the open
 * folder. Every listing comes back from the box, so each listing check goes through shows, which
 * waits before asserting.
 */
package com.n2.familycloud;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Browse a USB stick plugged into the box (1001 List). */
@RunWith(RobolectricTestRunner.class)
public class RemovableDiskTest {

	@Test
	public void listsTheStickAndItsFoldersThroughTheBox() throws Exception {
		Phone.freshBox("usb");
		// The files are written before login, so the box already holds them when the catalog first
		// asks for the listing.
		File usb = n2box.BoxStandIn.diskRoot("/mnt/usb2");
		new File(usb, "Movies").mkdirs();
		Files.write(new File(usb, "Movies/film.mp4").toPath(), new byte[100]);
		Files.write(new File(usb, "song.mp3").toPath(), new byte[10]);
		Activity home = Phone.loginToHome(Phone.toLogin(), "alice", "alice123");
		Phone.tap(home, R.id.checktextview_homeactivity_catalog);
		ListView list = (ListView) home.findViewById(R.id.listview_fragment_catalog);
		TextView title = (TextView) home.findViewById(R.id.catalog_header_textview_username);
		Phone.tapRow(list, "USB1");
		shows(list, "Movies", "song.mp3");
		assertEquals("USB1", title.getText().toString());
		Phone.tapRow(list, "Movies");
		shows(list, "film.mp4");
		assertEquals("Movies", title.getText().toString());
		// Each back tap goes up one level: this one returns from Movies to the stick's root.
		Phone.tap(home, R.id.catalog_header_imgview_back);
		shows(list, "Movies", "song.mp3");
		// A second back tap leaves the stick, and the disk list shows both HDD1 and USB1 in that
		// order.
		Phone.tap(home, R.id.catalog_header_imgview_back);
		shows(list, "HDD1", "USB1");
	}

	/** The listing comes from the box: waits for it, then checks it. */
	private static void shows(ListView list, String... names) {
		// The result of until is ignored: if the 5000 ms wait runs out, the assert below reports
		// the exact difference between the expected and shown ordered lists.
		Phone.until(() -> Arrays.asList(names).equals(Phone.names(list)), 5000);
		assertEquals(Arrays.asList(names), Phone.names(list));
	}
}
