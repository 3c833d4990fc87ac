/*
 * Opens manual.pdf from the disk catalog, waiting up to 20 s for the download popup's open button,
 * so it becomes a recently opened file; other.pdf is never opened. The classification tab's "more"
 * link must then show NearlyFileMoreFragment, whose ViewPager holds a today page and a week page,
 * each with a ListView. The file is selected on the week page and deleted through the bottom bar
 * and its dialog. That list must empty, and the file must land in the disk's .Trash.
 */
package com.n2.familycloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;

import com.n2.familycloud.ui.fragment.NearlyFileMoreFragment;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A file opened from the catalog is in the recent files of today and of the week; a recent
 * file selected there goes to the trash through the bottom bar, and the page drops it.
 */
@RunWith(RobolectricTestRunner.class)
public class RecentFilesTest {

	@Test
	public void listsTheOpenedFileAndDeletesIt() throws Exception {
		Phone.freshBox("recent");
		Phone.boxFile("alice/manual.pdf", 1000, 0);
		Phone.boxFile("alice/other.pdf", 1000, 0);
		Activity home = Phone.loginToHome(Phone.toLogin(), "alice", "alice123");
		Phone.tap(home, R.id.checktextview_homeactivity_catalog);
		ListView catalog = (ListView) home.findViewById(R.id.listview_fragment_catalog);
		Phone.tapRow(catalog, "HDD1");
		Phone.tapRow(catalog, "manual.pdf");
		View popup = Phone.popup();
		View open = popup.findViewById(R.id.download_finish_open);
		// The download can take a while, so the test waits up to 20 s before the open button may
		// be tapped.
		assertTrue(Phone.until(() -> open.getVisibility() == View.VISIBLE, 20000));
		Phone.tap(popup, R.id.download_finish_open);

		Phone.tap(home, R.id.checktextview_homeactivity_classifaction);
		Phone.tap(home, R.id.classification_textview_nearlyfile_more);
		assertTrue(Phone.shown(home) instanceof NearlyFileMoreFragment);
		ViewPager pager = (ViewPager) home.findViewById(R.id.nearlyfile_more_viewpager);
		// Not asserted: the wait only makes sure the pager has built its second child before
		// page(pager, 1) reads it.
		Phone.until(() -> pager.getChildCount() > 1, 10000);
		List<String> opened = Arrays.asList("manual.pdf");
		// Page 0 is today's list, and it must hold the opened file alone.
		assertEquals(opened, Phone.names(page(pager, 0), opened, 10000));
		Phone.tap(home, R.id.nearlyfile_more_header_week_tv);
		// The week header must switch the pager to its second page.
		assertEquals(1, pager.getCurrentItem());
		ListView week = page(pager, 1);
		assertEquals(opened, Phone.names(week, opened, 10000));

		Phone.tapInRow(week, "manual.pdf", R.id.catalog_item_iv_selected);
		assertEquals(View.VISIBLE, home.findViewById(R.id.home_bottomview).getVisibility());
		Phone.tap(home, R.id.view_home_bottom_delete);
		Phone.tap(Phone.dialog(), R.id.dialog_delete_confir);
		// After the confirm, the week list must become empty.
		assertEquals(Collections.emptyList(), Phone.names(week, Collections.emptyList(), 10000));
		// The trashed file keeps its name behind a "1^" prefix at the top of the disk's .Trash.
		assertTrue(new File(n2box.BoxStandIn.diskRoot(), ".Trash/1^manual.pdf").isFile());
	}

	/**
	 * Returns the ListView inside pager child i, taking child 0 as today and child 1 as the week.
	 */
	private static ListView page(ViewPager pager, int i) {
		return (ListView) pager.getChildAt(i).findViewById(R.id.layout_nearlyfile_listview);
	}
}
