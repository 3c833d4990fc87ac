/*
 * Drives the photo library end to end on a box seeded with three photos: two in alice/Camera
 * carrying the camera model "Nexus 5", and one in alice/Trip with no camera, dated across 2017 and
 * 2020. After login, the home tile opens ClassificationImageActivity. Its time axis, album and
 * camera pages sit in a ViewPager that is switched through a RadioGroup. The axis is then
 * regrouped by year through a popup, and the 2020 group is deleted through the bottom bar and its
 * confirm dialog. The box's disk is checked, then a row tap opens ImagePlayerActivity. Each step
 * builds on the state the previous one leaves, so the order matters.
 */
package com.n2.familycloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.support.v4.view.ViewPager;

import com.n2.familycloud.ui.ClassificationImageActivity;
import com.n2.familycloud.ui.ImagePlayerActivity;

import java.io.File;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

/** The photo library from the home tile: albums, cameras, the time axis with the year/month/day jump, a group deleted from it, a photo opens. */
@RunWith(RobolectricTestRunner.class)
public class PhotoLibraryTest {

	/**
	 * Builds a timestamp at noon, local time, on the given day. Keeping it far from midnight means
	 * a formatter in the same zone shows exactly this date. Months are 1-based, so at(2017, 7, 14)
	 * is 14 July 2017.
	 */
	static long at(int y, int m, int d) {
		return LocalDateTime.of(y, m, d, 12, 0).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
	}

	@Test
	public void groupsPhotosByAlbumCameraAndTimeDeletesAGroupAndOpensAPhoto() throws Exception {
		// Clears the box so the three photos below are the only ones the library can find.
		n2box.BoxStandIn.reset();
		Phone.boxPhoto("alice/Camera/a.jpg", "Nexus 5", at(2017, 7, 14));
		Phone.boxPhoto("alice/Camera/b.jpg", "Nexus 5", at(2020, 9, 13));
		// No camera model for this one, so it counts as an album entry but not in the camera grid.
		// There, "2" can only come from the two Nexus 5 shots.
		Phone.boxPhoto("alice/Trip/c.jpg", null, at(2020, 9, 20));
		Activity home = Phone.loginToHome(Phone.toLogin(), "alice", "alice123");
		Phone.tap(home, R.id.classification_linearlayout_lineone_image);
		Activity lib = Phone.next(2000);
		assertEquals(ClassificationImageActivity.class, lib.getClass());
		Phone.settle(1000);
		ListView times = (ListView) lib.findViewById(R.id.libimage_refresh_listview);
		// Day headers use the yyyy年MM月dd日 form. containsAll checks only that they are present, not
		// their order.
		assertTrue(Phone.texts(times).containsAll(Arrays.asList("2020年09月20日", "2020年09月13日", "2017年07月14日")));

		// albums are the folders holding photos; cameras come from the photos' EXIF
		RadioGroup tabs = (RadioGroup) lib.findViewById(R.id.lib_image_header_rg);
		// Tab child 1 must bring the pager to item 1, the album page.
		tabs.getChildAt(1).performClick();
		Phone.settle(1000);
		assertEquals(1, ((ViewPager) lib.findViewById(R.id.lib_image_viewpager)).getCurrentItem());
		assertTrue(Phone.texts(lib.findViewById(R.id.image_album_listview)).containsAll(Arrays.asList("Trip", "Camera")));
		// Child 3 is the camera page. Child 2 is never visited in this test.
		tabs.getChildAt(3).performClick();
		Phone.settle(1000);
		assertTrue(Phone.texts(lib.findViewById(R.id.image_device_gridview)).containsAll(Arrays.asList("Nexus 5", "2")));

		// back on the time axis, its tab drops down year / month / day: by year there are two groups
		tabs.getChildAt(0).performClick();
		Phone.settle(1000);
		times = (ListView) lib.findViewById(R.id.libimage_refresh_listview);
		Phone.tap(lib, R.id.lib_image_header_rg1);
		// The year/month/day chooser is a PopupWindow outside the activity's view tree, so it is
		// reached through Robolectric's shadow of the application.
		PopupWindow jump = Shadows.shadowOf(Phone.app()).getLatestPopupWindow();
		jump.getContentView().findViewById(R.id.timeline_year).performClick();
		Phone.settle(1000);
		// Only entries 1 and 2 are compared. Grouping by year folds the three days into two
		// groups, and 2020 must come before 2017.
		assertEquals(Arrays.asList("2020年", "2017年"), Phone.texts(times).subList(1, 3));

		// the 2020 group selected, the bottom bar deletes it (304) and the axis keeps 2017 only
		times.getChildAt(1).findViewById(R.id.item_header_select_state).performClick();
		Phone.idle(0);
		assertEquals(View.VISIBLE, lib.findViewById(R.id.music_bottomview).getVisibility());
		Phone.tap(lib, R.id.view_home_bottom_delete);
		Phone.tap(Phone.dialog(), R.id.dialog_delete_confir);
		Phone.settle(3000);
		// After the delete, everything past the first entry must be the 2017 group alone.
		assertEquals(Arrays.asList("2017年"), Phone.texts(times).subList(1, Phone.texts(times).size()));
		// Only a.jpg is left in Camera, since b.jpg went with its 2020 group. With a single entry,
		// the unspecified order of File.list does not matter.
		assertEquals(Arrays.asList("a.jpg"), Arrays.asList(new File(n2box.BoxStandIn.diskRoot(), "alice/Camera").list()));

		// a photo of the time axis opens in the player
		times.performItemClick(times.getChildAt(1), 1, 0);
		assertEquals(ImagePlayerActivity.class, Phone.next(1000).getClass());
	}
}
