/*
 * Uploads photos in two ways from the picture upload screen. Two Camera photos made now form
 * today's group in the day view. Selecting that group's header marks exactly those two, and the
 * upload copies them to alice/Pictures and records them in N2Database. A screenshot dated three
 * days back stays out of that group; it is sent afterwards as part of its album, picked on the
 * album tab.
 */
package com.n2.familycloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.widget.AdapterView;
import android.widget.RadioGroup;

import com.n2.familycloud.db.N2Database;
import com.n2.familycloud.ui.fragment.UploadImageFragment;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Upload a day's photos (the day view), then a whole album (the album tab), to the box. */
@RunWith(RobolectricTestRunner.class)
public class UploadPhotosTest {

	@Test
	public void uploadsTheDaysPhotosThenAnAlbum() throws Exception {
		Phone.freshBox("UploadPhotosTest");
		File camera = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera");
		File big = Phone.photo(new File(camera, "IMG_1.jpg"), 2048);
		File small = Phone.photo(new File(camera, "IMG_2.jpg"), 4);
		// Moving the file three days back in milliseconds keeps S_1.png out of today's group, so
		// the header selects 2 files, not 3.
		Phone.photo(new File(Environment.getExternalStorageDirectory(), "Pictures/Screenshots/S_1.png"), 4)
				.setLastModified(System.currentTimeMillis() - 3 * 24 * 3600 * 1000L);
		Activity home = Phone.loginToHome(Phone.toLogin(), "alice", "alice123");
		Phone.tap(home, R.id.checktextview_homeactivity_upload);
		Phone.tapRow((AdapterView<?>) home.findViewById(R.id.gridview_upload), home.getString(R.string.classify_pic));
		Fragment upload = Phone.shown(home);
		assertEquals(UploadImageFragment.class, upload.getClass());
		Phone.settle(500);

		upload.getView().findViewById(R.id.item_header_select_state).performClick();
		assertEquals(2, ((UploadImageFragment) upload).getSelectData().size());
		Phone.tap(home, R.id.view_upload_path_upload);
		Phone.settle(3000);

		File pictures = new File(n2box.BoxStandIn.diskRoot(), "alice/Pictures");
		assertEquals(big.length(), new File(pictures, "IMG_1.jpg").length());
		assertEquals(small.length(), new File(pictures, "IMG_2.jpg").length());
		// A positive id shows that the upload registered the box path in the local database.
		assertTrue(N2Database.getFileID("/mnt/usb0/alice/Pictures/IMG_1.jpg") > 0);
		assertEquals(home.getString(R.string.all_upload_success), ShadowToast.getTextOfLatestToast());

		RadioGroup tabs = (RadioGroup) home.findViewById(R.id.upload_radioGroup);
		// Tab index 3 is the album tab; clicking it moves the pager to page 3.
		tabs.getChildAt(3).performClick();
		ViewPager pages = (ViewPager) home.findViewById(R.id.frameLayout_upload_pic);
		assertEquals(3, pages.getCurrentItem());
		Phone.tapInRow(albumList(pages), "Screenshots", R.id.imageView_timeAlum_select);
		Phone.tap(home, R.id.view_upload_path_upload);
		Phone.settle(2000);
		assertTrue(new File(pictures, "S_1.png").isFile());
	}

	/** The album page's list (the pager holds only the pages near the current one, in no fixed order). */
	private static AdapterView<?> albumList(ViewPager pages) {
		// Returns the first built page whose list has an adapter and shows a Camera row, which
		// marks it as the album list.
		for (int i = 0; i < pages.getChildCount(); i++) {
			AdapterView<?> list = (AdapterView<?>) pages.getChildAt(i).findViewById(R.id.listview_upload_image);
			if (list.getAdapter() != null && Phone.rows(list).toString().contains("Camera")) {
				return list;
			}
		}
		throw new AssertionError("no album page");
	}
}
