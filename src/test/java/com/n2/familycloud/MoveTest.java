/*
 * Selects one file in the catalog, moves it into Docs through the folder picker, and checks the
 * confirm dialog's path, the open list, the file on the box disk and the contents of Docs.
 */
package com.n2.familycloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Move a file into a folder picked in SelectPathActivity (302); the open folder loses it. */
@RunWith(RobolectricTestRunner.class)
public class MoveTest {

	@Test
	public void movesTheFileIntoThePickedFolder() throws Exception {
		Phone.freshBox("move");
		Phone.boxFile("alice/a.txt", 10, 0);
		Phone.boxFile("alice/b.txt", 10, 0);
		Phone.boxFile("alice/Docs/old.txt", 10, 0);
		Activity home = Phone.loginToHome(Phone.toLogin(), "alice", "alice123");
		Phone.tap(home, R.id.checktextview_homeactivity_catalog);
		ListView list = (ListView) home.findViewById(R.id.listview_fragment_catalog);
		Phone.tapRow(list, "HDD1");

		// Only a.txt is selected; b.txt must stay.
		Phone.tapInRow(list, "a.txt", R.id.catalog_item_iv_selected);
		Phone.tap(home, R.id.view_home_bottom_more);
		Phone.tap(home, R.id.view_home_bottom_move);
		Dialog dialog = Phone.dialog();
		Phone.pickFolder(home, dialog, "HDD1", "Docs");
		// The confirm dialog shows the picked path with a trailing slash.
		assertEquals("HDD1/Docs/", ((TextView) dialog.findViewById(R.id.dialog_delete_tip)).getText().toString());
		Phone.tap(dialog, R.id.dialog_delete_confir);
		assertEquals(Arrays.asList("Docs", "b.txt"), Phone.names(list, Arrays.asList("Docs", "b.txt"), 10000));
		assertTrue(new File(n2box.BoxStandIn.diskRoot(), "alice/Docs/a.txt").isFile());
		// The bottom bar hides once the move ends the selection.
		assertTrue(Phone.until(() -> home.findViewById(R.id.home_bottomview).getVisibility() == View.GONE, 10000));
		Phone.tapRow(list, "Docs");
		// Docs lists the moved file beside the one it already had, in name order.
		assertEquals(Arrays.asList("a.txt", "old.txt"), Phone.names(list));
	}
}
