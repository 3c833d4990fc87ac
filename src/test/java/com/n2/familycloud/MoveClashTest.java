/*
 * Seeds the box with three files in the user's folder and a Docs folder that already holds some of
 * their names, then moves items into Docs three times. Each time a different clash answer is
 * given, and the list and the files on disk are checked. The moves share the open list and home
 * screen, so each one starts from the list the previous one left.
 */
package com.n2.familycloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.ListView;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * CheckfileNameDialog's clash rules: moving onto names the folder already has asks once for
 * all clashes; Skip leaves the clashing item where it was (and in the list), Keep both numbers
 * the moved copy past the numbers taken, Replace overwrites.
 */
@RunWith(RobolectricTestRunner.class)
public class MoveClashTest {
	/**
	 * Home screen set by the test before moveToDocs uses it.
	 */
	private Activity mHome;
	/**
	 * Catalog list inside HDD1, shared by the test and moveToDocs.
	 */
	private ListView mList;

	/** Moves the named items into Docs, answers the clash question with choice; the list shows after. */
	private void moveToDocs(String choice, List<String> after, String... names) throws Exception {
		// Every named row is selected before the move action is opened.
		for (String name : names) {
			Phone.tapInRow(mList, name, R.id.catalog_item_iv_selected);
		}
		Phone.tap(mHome, R.id.view_home_bottom_more);
		Phone.tap(mHome, R.id.view_home_bottom_move);
		Dialog dialog = Phone.dialog();
		Phone.pickFolder(mHome, dialog, "HDD1", "Docs");
		Phone.tap(dialog, R.id.dialog_delete_confir);
		// Waits until the clash dialog shows its choice buttons.
		Phone.until(() -> Phone.dialog().findViewById(R.id.layout_check_name_dialog_select).getVisibility() == View.VISIBLE,
				10000);
		List<String> clash = Phone.texts(Phone.dialog().getWindow().getDecorView());
		// One clash is expected each time: in the first move only a.txt clashes, while c.txt does
		// not.
		assertEquals(mHome.getString(R.string.dialog_find_file_number, 1), clash.get(0));
		Phone.tapText(Phone.dialog().getWindow().getDecorView(), choice);
		// Phone.names waits up to ten seconds for the list to match the expected names.
		assertEquals(after, Phone.names(mList, after, 10000));
		// the selection ends with the move
		assertTrue(Phone.until(() -> mHome.findViewById(R.id.home_bottomview).getVisibility() == View.GONE, 10000));
	}

	@Test
	public void skipsKeepsBothOrReplaces() throws Exception {
		Phone.freshBox("clash");
		Phone.boxFile("alice/a.txt", 10, 0);
		Phone.boxFile("alice/b.txt", 20, 0);
		Phone.boxFile("alice/c.txt", 10, 0);
		Phone.boxFile("alice/Docs/a.txt", 1, 0);
		Phone.boxFile("alice/Docs/a.n2vm(1).txt", 1, 0);
		Phone.boxFile("alice/Docs/b.txt", 1, 0);
		File docs = new File(n2box.BoxStandIn.diskRoot(), "alice/Docs");
		mHome = Phone.loginToHome(Phone.toLogin(), "alice", "alice123");
		Phone.tap(mHome, R.id.checktextview_homeactivity_catalog);
		mList = (ListView) mHome.findViewById(R.id.listview_fragment_catalog);
		Phone.tapRow(mList, "HDD1");

		// Skip keeps a.txt where it was and in the list; c.txt moves, and the a.txt already in
		// Docs still has size 1.
		moveToDocs("Skip", Arrays.asList("Docs", "a.txt", "b.txt"), "a.txt", "c.txt");
		assertEquals(1, new File(docs, "a.txt").length());
		assertTrue(new File(docs, "c.txt").isFile());

		// Docs already has a.txt and a.n2vm(1).txt, so the moved copy takes number 2; its size of
		// 10 shows it is the moved file.
		moveToDocs("Keep both", Arrays.asList("Docs", "b.txt"), "a.txt");
		assertEquals(10, new File(docs, "a.n2vm(2).txt").length());
		assertEquals(1, new File(docs, "a.txt").length());

		moveToDocs("Replace", Arrays.asList("Docs"), "b.txt");
		// Replace writes the moved b.txt (size 20) over the one in Docs (size 1).
		assertEquals(20, new File(docs, "b.txt").length());
	}
}
