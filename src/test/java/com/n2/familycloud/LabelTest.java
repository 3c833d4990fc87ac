/*
 * Opens the first disk root in the catalog and drives the label popup three times over two files,
 * checking the label each row's data carries after the box answers. The second popup must list the
 * label set by the first, so the steps rely on their order. Each pass selects a row first and
 * waits for the bottom bar to hide, which shows the selection ended before the next row is picked.
 */
package com.n2.familycloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.n2.familycloud.data.CloudFileData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Label a file by typing the label, a second file by picking the box's label (323) in the
 * popup, and take the labels off the first again (307 with ""); the open folder keeps step.
 */
@RunWith(RobolectricTestRunner.class)
public class LabelTest {

	@Test
	public void setsPicksAndRemovesLabels() throws Exception {
		Phone.freshBox("label");
		Phone.boxFile("alice/a.jpg", 10, 0);
		Phone.boxFile("alice/b.txt", 10, 0);
		Activity home = Phone.loginToHome(Phone.toLogin(), "alice", "alice123");
		Phone.tap(home, R.id.checktextview_homeactivity_catalog);
		ListView list = (ListView) home.findViewById(R.id.listview_fragment_catalog);
		// The files sit under the user's folder on HDD1, so the list must be inside that root
		// before rows can be found.
		Phone.tapRow(list, "HDD1");

		View popup = labelPopup(home, list, "a.jpg");
		((EditText) popup.findViewById(R.id.et_catalog_tip)).setText("trip");
		Phone.tap(popup, R.id.btn_confim_catalog_tip);
		// The label arrives asynchronously, so the test waits for it and then asserts, which fails
		// with a clear message if the wait ran out.
		Phone.until(() -> "trip".equals(labels(list, "a.jpg")), 10000);
		assertEquals("trip", labels(list, "a.jpg"));
		assertTrue(Phone.until(() -> home.findViewById(R.id.home_bottomview).getVisibility() == View.GONE, 10000));

		View chips = labelPopup(home, list, "b.txt");
		// The chips are filled from the box, so the test waits for them before tapping one.
		Phone.until(() -> Phone.texts(chips).contains("trip"), 10000);
		Phone.tapText(chips, "trip");
		Phone.tap(chips, R.id.btn_confim_catalog_tip);
		Phone.until(() -> "trip".equals(labels(list, "b.txt")), 10000);
		assertEquals("trip", labels(list, "b.txt"));
		assertTrue(Phone.until(() -> home.findViewById(R.id.home_bottomview).getVisibility() == View.GONE, 10000));

		popup = labelPopup(home, list, "a.jpg");
		assertTrue(popup.findViewById(R.id.btn_delete_catalog_tip).isEnabled());
		Phone.tap(popup, R.id.btn_delete_catalog_tip);
		// Removal leaves an empty string, not null; null would mean the row itself is gone.
		Phone.until(() -> "".equals(labels(list, "a.jpg")), 10000);
		assertEquals("", labels(list, "a.jpg"));
		// Removing the first file's labels must not touch the second file.
		assertEquals("trip", labels(list, "b.txt"));
	}

	/**
	 * Ticks the row's select box, then taps the bottom bar's label action; the popup opened by
	 * that tap is returned.
	 */
	private static View labelPopup(Activity home, ListView list, String name) {
		Phone.tapInRow(list, name, R.id.catalog_item_iv_selected);
		Phone.tap(home, R.id.view_home_bottom_tip);
		return Phone.popup();
	}

	/**
	 * Scans the adapter rows for a CloudFileData with that name; rows of other types are skipped,
	 * and null is returned if no row matches.
	 */
	private static String labels(ListView list, String name) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			Object item = list.getAdapter().getItem(i);
			if (item instanceof CloudFileData && name.equals(((CloudFileData) item).getName())) {
				return ((CloudFileData) item).getLabels();
			}
		}
		return null;
	}
}
