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

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J34: rename a file in the catalog (399 carrying a 302 Move); the open folder shows the new name. */
@RunWith(RobolectricTestRunner.class)
public class RenameTest {

	@Test
	public void renamesTheSelectedFile() throws Exception {
		Phone.freshBox("rename");
		Phone.boxFile("alice/report.txt", 10, 0);
		Phone.boxFile("alice/photo.jpg", 10, 0);
		Activity home = Phone.loginToHome(Phone.toLogin(), "alice", "alice123");
		Phone.tap(home, R.id.checktextview_homeactivity_catalog);
		ListView list = (ListView) home.findViewById(R.id.listview_fragment_catalog);
		Phone.tapRow(list, "HDD1");

		Phone.tapInRow(list, "report.txt", R.id.catalog_item_iv_selected);
		assertEquals(View.VISIBLE, home.findViewById(R.id.home_bottomview).getVisibility());
		Phone.tap(home, R.id.view_home_bottom_more);
		Phone.tap(home, R.id.view_home_bottom_rename);
		Dialog dialog = Phone.dialog();
		EditText name = (EditText) dialog.findViewById(R.id.dialog_delete_input);
		assertEquals("report", name.getText().toString());
		name.setText("summary");
		Phone.tap(dialog, R.id.dialog_delete_confir);
		Phone.settle(2000);

		assertTrue(new File(n2box.BoxStandIn.diskRoot(), "alice/summary.txt").isFile());
		assertEquals(Arrays.asList("photo.jpg", "summary.txt"), Phone.names(list));
	}
}
