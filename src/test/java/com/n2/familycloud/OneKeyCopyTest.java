/*
 * Puts a file on the first disk and a small tree on a USB disk root, logs in and has the box copy
 * that disk under the name Sandisk. It waits until the device table in N2Database has a row. The
 * home page's plus opens the one-key-copy catalog, which lists the copy, then its top level, then
 * the photo inside DCIM. Selecting DCIM shows the bottom bar with rename enabled and the tip
 * disabled.
 */
package com.n2.familycloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;

import com.n2.familycloud.db.N2Database;
import com.n2.familycloud.ui.fragment.OneKeyCopyCatalogFragment;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The box copies a USB stick into its one-key-copy folder (803); the home page's "+" shows
 * the copy, its folders open, and a selected copied folder gets the bottom bar's COPY actions.
 */
@RunWith(RobolectricTestRunner.class)
public class OneKeyCopyTest {

	@Test
	public void showsWhatTheBoxCopiedFromUsb() throws Exception {
		Phone.freshBox("onekeycopy");
		Phone.boxFile("alice/a.txt", 10, 0);
		File usb = n2box.BoxStandIn.diskRoot("/mnt/usb2");
		new File(usb, "DCIM").mkdirs();
		Files.write(new File(usb, "DCIM/p1.jpg").toPath(), new byte[10]);
		Files.write(new File(usb, "notes.txt").toPath(), new byte[10]);
		Activity home = Phone.loginToHome(Phone.toLogin(), "alice", "alice123");
		n2box.BoxStandIn.oneKeyCopy("Sandisk");
		// Polls up to 10 s of real time for the copied device to reach the table.
		Phone.until(() -> N2Database.getDevicesData(N2Database.Order.nameAsc).size() > 0, 10000);

		Phone.tap(home, R.id.classification_textview_nearlyfile_plus);
		assertTrue(Phone.shown(home) instanceof OneKeyCopyCatalogFragment);
		ListView list = (ListView) home.findViewById(R.id.cus_onekeycopy_catalog_listview);
		assertEquals(Arrays.asList("Sandisk"), Phone.names(list));
		Phone.tapRow(list, "Sandisk");
		// Phone.names keeps only CloudObjectData items, so these are the copy's top-level entries.
		assertEquals(Arrays.asList("DCIM", "notes.txt"), Phone.names(list));

		// Ticks the selection mark rather than the row, so the folder is selected, not opened.
		Phone.tapInRow(list, "DCIM", R.id.catalog_item_iv_selected);
		assertEquals(View.VISIBLE, home.findViewById(R.id.home_bottomview).getVisibility());
		assertTrue(home.findViewById(R.id.view_home_bottom_rename).isEnabled());
		assertFalse(home.findViewById(R.id.view_home_bottom_tip).isEnabled());
		// Tapping the row itself opens the folder.
		Phone.tapRow(list, "DCIM");
		assertEquals(Arrays.asList("p1.jpg"), Phone.names(list));
	}
}
