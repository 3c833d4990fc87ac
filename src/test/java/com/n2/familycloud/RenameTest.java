/*
 * Opens a folder holding three files and a subfolder, then renames through the row's select mark,
 * the bottom bar's More and Rename entries, and the dialog. First a name the folder already has is
 * typed: it must leave the list unchanged and show a toast. Then report.txt is renamed and checked
 * both in the list and on the box disk. Last the subfolder is renamed, and only the subfolder may
 * move.
 */
package com.n2.familycloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Rename a file in the catalog (399 carrying a 302 Move); the open folder shows the new name.
 * A name the folder already has is refused on the phone, without asking the box. A folder whose
 * name is also in its parent's name renames only itself.
 */
@RunWith(RobolectricTestRunner.class)
public class RenameTest {

	@Test
	public void renamesTheSelectedFile() throws Exception {
		Phone.freshBox("rename");
		Phone.boxFile("alice/旅行 照片/report.txt", 10, 0);
		Phone.boxFile("alice/旅行 照片/photo.jpg", 10, 0);
		Phone.boxFile("alice/旅行 照片/notes.txt", 10, 0);
		// The subfolder name also occurs inside the parent folder's name, which the last rename
		// relies on to show that only the subfolder changes.
		Phone.boxFile("alice/旅行 照片/照片/a.jpg", 10, 0);
		Activity home = Phone.loginToHome(Phone.toLogin(), "alice", "alice123");
		Phone.tap(home, R.id.checktextview_homeactivity_catalog);
		ListView list = (ListView) home.findViewById(R.id.listview_fragment_catalog);
		Phone.tapRow(list, "HDD1");
		Phone.tapRow(list, "旅行 照片");

		Dialog dialog = renameDialog(home, list, "report.txt");
		EditText name = (EditText) dialog.findViewById(R.id.dialog_delete_input);
		// The field shows the name without its extension, report.txt giving report. The extension
		// is kept on rename, so typing notes would clash with notes.txt and typing summary yields
		// summary.txt.
		assertEquals("report", name.getText().toString());
		name.setText("notes");
		Phone.tap(dialog, R.id.dialog_delete_confir);
		Phone.settle(1000);
		assertEquals(home.getString(R.string.rename_exists_tip), Phone.toast());
		// Folders list first, then files in alphabetical order; the unchanged list proves the
		// refused rename never reached the box.
		assertEquals(Arrays.asList("照片", "notes.txt", "photo.jpg", "report.txt"), Phone.names(list));

		dialog = renameDialog(home, list, "report.txt");
		((EditText) dialog.findViewById(R.id.dialog_delete_input)).setText("summary");
		Phone.tap(dialog, R.id.dialog_delete_confir);
		List<String> renamed = Arrays.asList("照片", "notes.txt", "photo.jpg", "summary.txt");
		// This overload of Phone.names is given the expected list and up to 10000 ms to reach it.
		assertEquals(renamed, Phone.names(list, renamed, 10000));
		assertTrue(new File(n2box.BoxStandIn.diskRoot(), "alice/旅行 照片/summary.txt").isFile());
		// notes.txt still existing shows the rename did not overwrite the other file.
		assertTrue(new File(n2box.BoxStandIn.diskRoot(), "alice/旅行 照片/notes.txt").isFile());

		dialog = renameDialog(home, list, "照片");
		((EditText) dialog.findViewById(R.id.dialog_delete_input)).setText("精选");
		Phone.tap(dialog, R.id.dialog_delete_confir);
		assertTrue(Phone.until(() -> Phone.names(list).contains("精选"), 10000));
		// a.jpg is found under the new subfolder name inside the unchanged parent path, so the
		// parent's name was not rewritten.
		assertTrue(new File(n2box.BoxStandIn.diskRoot(), "alice/旅行 照片/精选/a.jpg").isFile());
	}

	private static Dialog renameDialog(Activity home, ListView list, String name) {
		// Selecting a row must make the bottom bar visible; the assert catches a selection that
		// did not register before More is tapped. The dialog returned is the one Rename opened.
		Phone.tapInRow(list, name, R.id.catalog_item_iv_selected);
		assertEquals(View.VISIBLE, home.findViewById(R.id.home_bottomview).getVisibility());
		Phone.tap(home, R.id.view_home_bottom_more);
		Phone.tap(home, R.id.view_home_bottom_rename);
		return Phone.dialog();
	}
}
