/*
 * Works the trash through the catalog screen against the box's disk: files and a folder are
 * deleted, then from inside the trash one entry is restored, one deleted forever and the rest
 * emptied. Each step waits, through Phone.names, for the catalog list to show the expected names,
 * and then checks the box's .Trash folder or the user's folder on disk.
 */
package com.n2.familycloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Delete files and a folder to the trash; in the trash restore one, delete one forever
 * and empty the rest. The open folder and the trash show each change.
 */
@RunWith(RobolectricTestRunner.class)
public class TrashTest {

	@Test
	public void deletesRestoresAndEmpties() throws Exception {
		Phone.freshBox("trash");
		Phone.boxFile("alice/a.txt", 10, 0);
		Phone.boxFile("alice/b.txt", 10, 0);
		Phone.boxFile("alice/Old/c.txt", 10, 0);
		Phone.boxFile("alice/keep.txt", 10, 0);
		// Trashed entries sit in .Trash at the box's disk root, and the counts below read that
		// folder.
		File trash = new File(n2box.BoxStandIn.diskRoot(), ".Trash");
		Activity home = Phone.loginToHome(Phone.toLogin(), "alice", "alice123");
		Phone.tap(home, R.id.checktextview_homeactivity_catalog);
		ListView list = (ListView) home.findViewById(R.id.listview_fragment_catalog);
		Phone.tapRow(list, "HDD1");

		// delete two files and a folder
		for (String name : new String[] { "a.txt", "b.txt", "Old" }) {
			Phone.tapInRow(list, name, R.id.catalog_item_iv_selected);
		}
		Phone.tap(home, R.id.view_home_bottom_delete);
		Phone.tap(Phone.dialog(), R.id.dialog_delete_confir);
		assertEquals(Arrays.asList("keep.txt"), Phone.names(list, Arrays.asList("keep.txt"), 10000));
		View bar = home.findViewById(R.id.home_bottomview);
		Phone.until(() -> bar.getVisibility() == View.GONE, 10000);
		// The bottom bar shown for the selection must be hidden once the delete completes.
		assertEquals(View.GONE, bar.getVisibility());
		// The three entries are a.txt, b.txt and the folder Old.
		assertEquals(3, trash.list().length);

		// in the trash: restore one, delete one forever, empty the rest
		Phone.tap(home, R.id.catalog_header_imgview_back);
		Phone.tapRow(list, home.getString(R.string.catalog_carpage_name));
		List<String> trashed = Arrays.asList("Old", "a.txt", "b.txt");
		assertEquals(trashed, Phone.names(list, trashed, 10000));
		Phone.tapRow(list, "a.txt");
		View sheet = Phone.dialog().getWindow().getDecorView();
		// The row's sheet shows alice, the folder the entry is restored to below.
		assertTrue(Phone.texts(sheet).contains("alice"));
		Phone.tapText(sheet, home.getString(R.string.carpage_revert));
		assertEquals(Arrays.asList("Old", "b.txt"), Phone.names(list, Arrays.asList("Old", "b.txt"), 10000));
		// Restoring puts a.txt back at its place under alice on disk.
		assertTrue(new File(n2box.BoxStandIn.diskRoot(), "alice/a.txt").isFile());

		Phone.tapRow(list, "b.txt");
		Phone.tapText(Phone.dialog().getWindow().getDecorView(), home.getString(R.string.carpage_delete));
		assertEquals(Arrays.asList("Old"), Phone.names(list, Arrays.asList("Old"), 10000));
		// The entry of the forever-deleted b.txt, named 3^b.txt in .Trash, is gone.
		assertFalse(new File(trash, "3^b.txt").exists());

		Phone.tap(home, R.id.catalog_header_imgview_back);
		// Emptying starts from the select icon on the trash row in the parent list, followed by a
		// confirmation dialog.
		Phone.tap(home, R.id.catalog_item_carpage_imageview_select);
		Phone.tapText(Phone.dialog().getWindow().getDecorView(), home.getString(R.string.catalog_carpage_clean));
		Phone.tap(Phone.dialog(), R.id.dialog_delete_confir);
		Phone.until(() -> trash.list().length == 0, 10000);
		assertEquals(Collections.emptyList(), Arrays.asList(trash.list()));
		// the trash row counts 0 items once the app has taken in the box's change
		String none = " 0" + home.getString(R.string.catalog_carpage_size);
		// The row texts are joined with spaces so that the count and its unit word can be found
		// even when they are in separate views.
		assertTrue(Phone.until(() -> String.join(" ", Phone.rows(list)).contains(none), 10000));
		Phone.tapRow(list, home.getString(R.string.catalog_carpage_name));
		assertEquals(Collections.emptyList(), Phone.names(list, Collections.emptyList(), 10000));
	}
}
