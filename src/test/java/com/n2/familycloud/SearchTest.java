/*
 * Builds a box with four files under one user, logs in, opens search from the home page and types
 * a prefix, then checks which names match. Tapping a hit should bring the home activity back with
 * the catalog opened at that file's folder. Pressing back afterwards should climb to the disk root
 * listing.
 */
package com.n2.familycloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.ListView;
import android.widget.TextView;

import com.n2.familycloud.ui.fragment.CatalogFragment;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Search the box's files from the home page; a hit opens its folder in the catalog. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {

	@Test
	public void findsAFileAndOpensItsFolder() throws Exception {
		Phone.freshBox("search");
		Phone.boxFile("alice/Docs/report.txt", 10, 0);
		Phone.boxFile("alice/Docs/notes.txt", 10, 0);
		Phone.boxFile("alice/report.jpg", 10, 0);
		Phone.boxFile("alice/photo.jpg", 10, 0);
		Activity home = Phone.loginToHome(Phone.toLogin(), "alice", "alice123");
		Phone.tap(home, R.id.classification_linearlayout_search);
		Activity search = Phone.next(1000);
		ListView hits = (ListView) search.findViewById(R.id.listview_searchactivity);
		Phone.type(search, R.id.edittext_searchactivity_search, "repo");
		// Only the two names containing "repo" appear, in this order. The folder Docs, notes.txt
		// and photo.jpg are all left out.
		assertEquals(Arrays.asList("report.txt", "report.jpg"), Phone.names(hits));
		Phone.tapInRow(hits, "report.txt", R.id.search_item_file_rl);
		assertTrue(Phone.toFront(home, 1000));
		assertTrue(Phone.shown(home) instanceof CatalogFragment);
		ListView list = (ListView) home.findViewById(R.id.listview_fragment_catalog);
		TextView title = (TextView) home.findViewById(R.id.catalog_header_textview_username);
		assertEquals("Docs", title.getText().toString());
		assertEquals(Arrays.asList("notes.txt", "report.txt"), Phone.names(list));
		Phone.tap(home, R.id.catalog_header_imgview_back);
		// Going back from Docs lands on the disk root, titled HDD1, which lists the folder before
		// the files.
		assertEquals("HDD1", title.getText().toString());
		assertEquals(Arrays.asList("Docs", "photo.jpg", "report.jpg"), Phone.names(list));
	}
}
