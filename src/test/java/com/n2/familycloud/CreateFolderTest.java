package com.n2.familycloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Create a folder (305); the open folder shows it once the box's diff is merged. */
@RunWith(RobolectricTestRunner.class)
public class CreateFolderTest {

	@Test
	public void newFolderAppearsInTheOpenFolderAndOnTheBox() throws Exception {
		Phone.freshBox("mkdir");
		// Docs is seeded so the root has a folder to sort against and one to open later, with a
		// file inside it.
		Phone.boxFile("alice/Docs/a.txt", 5, System.currentTimeMillis());
		Activity home = Phone.loginToHome(Phone.toLogin(), "alice", "alice123");
		Phone.tap(home, R.id.checktextview_homeactivity_catalog);
		ListView list = (ListView) home.findViewById(R.id.listview_fragment_catalog);
		Phone.tapRow(list, "HDD1");

		create(home, "Trips");
		assertTrue(Phone.until(() -> Phone.names(list).contains("Trips"), 10000));
		// At the root the expected order is Docs then Trips. Inside Docs the new folder Old is
		// expected before the file a.txt.
		assertEquals(Arrays.asList("Docs", "Trips"), Phone.names(list));
		assertTrue(new File(n2box.BoxStandIn.diskRoot(), "alice/Trips").isDirectory());

		Phone.tapRow(list, "Docs");
		create(home, "Old");
		assertTrue(Phone.until(() -> Phone.names(list).contains("Old"), 10000));
		assertEquals(Arrays.asList("Old", "a.txt"), Phone.names(list));
		assertTrue(new File(n2box.BoxStandIn.diskRoot(), "alice/Docs/Old").isDirectory());
	}

	/** The header's add button, "new folder" in its menu, a name, confirm. */
	private static void create(Activity home, String name) {
		// Two popups appear in turn: first the add menu, then the naming dialog that its entry
		// opens.
		Phone.tap(home, R.id.catalog_header_imageview_addfolder);
		Phone.tap(Phone.popup(), R.id.fragment_select);
		View dialog = Phone.popup();
		((TextView) dialog.findViewById(R.id.pop_create_file_name)).setText(name);
		Phone.tap(dialog, R.id.pop_confirm);
	}
}
