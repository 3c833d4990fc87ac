/*
 * Opens the video library from the home tile over three box files and checks its three views. The
 * file page lists by name, and the time page (pager item 1) puts trip.mkv first. Marking a row
 * with its select icon shows the bottom bar and a count in the header. Labelling that selection
 * through the bottom bar's popup makes the label tab list the label with its count. Opening that
 * label then lists only the labelled video.
 */
package com.n2.familycloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.n2.familycloud.ui.ClassificationVideoActivity;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The video library from the home tile: by file (name), by time and by label; a selection shows the bottom bar and is labelled there. */
@RunWith(RobolectricTestRunner.class)
public class VideoLibraryTest {

	@Test
	public void listsVideosByNameAndByTimeAndSelects() throws Exception {
		n2box.BoxStandIn.reset();
		Phone.boxFile("alice/Movies/clip.mp4", 3000, PhotoLibraryTest.at(2017, 7, 14));
		Phone.boxFile("alice/Movies/trip.mkv", 2000, PhotoLibraryTest.at(2020, 9, 13));
		Phone.boxFile("alice/Movies/notes.txt", 10, PhotoLibraryTest.at(2020, 9, 13));
		Activity home = Phone.loginToHome(Phone.toLogin(), "alice", "alice123");
		Phone.tap(home, R.id.classification_linearlayout_lineone_video);
		Activity lib = Phone.next(2000);
		assertEquals(ClassificationVideoActivity.class, lib.getClass());
		Phone.settle(1000);
		ListView files = (ListView) lib.findViewById(R.id.video_file_listview);
		assertEquals(3, files.getAdapter().getCount());
		// The first name is looked for at row 1, not row 0.
		assertTrue(Phone.rows(files).get(1).startsWith("clip.mp4"));

		Phone.tap(lib, R.id.lib_video_header_time_tv);
		Phone.settle(1000);
		assertEquals(1, ((ViewPager) lib.findViewById(R.id.lib_video_viewpager)).getCurrentItem());
		// trip.mkv, dated 2020, is expected ahead of the 2017 clip.mp4.
		assertTrue(Phone.rows((ListView) lib.findViewById(R.id.video_time_listview)).get(1).startsWith("trip.mkv"));

		Phone.tap(lib, R.id.lib_video_header_file_tv);
		Phone.settle(500);
		Phone.tapInRow(files, "trip.mkv", R.id.imageview_listview_item_catalog_file_select);
		assertEquals(View.VISIBLE, lib.findViewById(R.id.video_bottonview).getVisibility());
		assertTrue(Phone.texts(lib.findViewById(R.id.video_selectheaderview)).toString().contains("1"));

		// the bottom bar labels it as in the catalog (307); the label tab then groups it
		Phone.tap(lib, R.id.view_home_bottom_tip);
		Phone.settle(1000);
		((EditText) Phone.popup().findViewById(R.id.et_catalog_tip)).setText("旅行");
		Phone.tap(Phone.popup(), R.id.btn_confim_catalog_tip);
		Phone.settle(2000);
		Phone.tap(lib, R.id.lib_video_header_lable_tv);
		Phone.settle(1000);
		ListView labels = (ListView) lib.findViewById(R.id.lib_lable_video_gridview);
		// A label row reads the label, a space, and the number of videos that carry it.
		assertEquals("旅行 1", Phone.rows(labels).get(1));
		Phone.tapRow(labels, "旅行");
		Phone.settle(1000);
		assertEquals(Arrays.asList("trip.mkv"), Phone.names(labels));
	}
}
