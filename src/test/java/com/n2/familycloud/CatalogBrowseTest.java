package com.n2.familycloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.ListView;
import android.widget.TextView;

import com.n2.familycloud.ui.fragment.CatalogFragment;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Browse the disks and folders of the box in the catalog. */
@RunWith(RobolectricTestRunner.class)
public class CatalogBrowseTest {

	@Test
	public void opensDiskAndFoldersSortsGoesBackAndRefreshes() throws Exception {
		Phone.freshBox("catalog");
		File alice = new File(n2box.BoxStandIn.diskRoot(), "alice");
		new File(alice, "Docs").mkdirs();
		Files.write(new File(alice, "Docs/notes.txt").toPath(), "hello".getBytes());
		// These sizes fix the sort order below: b.mp3 has 10 bytes and a.pdf 3000, while Docs
		// stays first as a folder.
		Files.write(new File(alice, "a.pdf").toPath(), new byte[3000]);
		Files.write(new File(alice, "b.mp3").toPath(), new byte[10]);
		Activity home = Phone.loginToHome(Phone.toLogin(), "alice", "alice123");
		Phone.tap(home, R.id.checktextview_homeactivity_catalog);
		assertTrue(Phone.shown(home) instanceof CatalogFragment);
		ListView list = (ListView) home.findViewById(R.id.listview_fragment_catalog);
		TextView title = (TextView) home.findViewById(R.id.catalog_header_textview_username);

		Phone.tapRow(list, "HDD1");
		assertEquals("HDD1", title.getText().toString());
		// Folders come first, then files by name.
		assertEquals(Arrays.asList("Docs", "a.pdf", "b.mp3"), Phone.names(list));
		Phone.tapRow(list, "Docs");
		assertEquals(Arrays.asList("notes.txt"), Phone.names(list));
		Phone.tap(home, R.id.catalog_header_imgview_back);
		assertEquals(Arrays.asList("Docs", "a.pdf", "b.mp3"), Phone.names(list));

		// The popup's fragment_down entry brings up the sort controls tapped next.
		Phone.tap(home, R.id.catalog_header_imageview_addfolder);
		Phone.tap(Phone.popup(), R.id.fragment_down);
		// First tap: Docs, then b.mp3 (10 bytes) before a.pdf (3000). The second tap puts a.pdf
		// before b.mp3 again, with Docs still first.
		Phone.tap(home, R.id.checktextview_sort_size);
		assertEquals(Arrays.asList("Docs", "b.mp3", "a.pdf"), Phone.names(list));
		Phone.tap(home, R.id.checktextview_sort_size);
		assertEquals(Arrays.asList("Docs", "a.pdf", "b.mp3"), Phone.names(list));

		// a file that came onto the box another way (samba) shows after pulling the list down
		Files.write(new File(alice, "c.txt").toPath(), "new".getBytes());
		Phone.pull(list);
		// Polls up to ten seconds for the refreshed list to include the new file.
		Phone.until(() -> Phone.names(list).contains("c.txt"), 10000);
		assertEquals(Arrays.asList("Docs", "a.pdf", "b.mp3", "c.txt"), Phone.names(list));

		Phone.tap(home, R.id.catalog_header_imgview_back); // closes the sort bar
		// This second back leaves the disk root for the disk list.
		Phone.tap(home, R.id.catalog_header_imgview_back);
		assertEquals(Arrays.asList("HDD1"), Phone.names(list));
	}
}
