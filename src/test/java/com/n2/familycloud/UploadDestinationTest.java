/*
 * Drives one upload through the phone UI, starting from Phone.freshBox. It signs in as alice,
 * marks a phone video on the upload screen and opens the path chooser. There it makes a folder
 * Trips under HDD1 and commits it as the destination, then uploads. It checks that the bytes
 * reached alice/Trips under the box disk root and that the chosen path was stored in the n2
 * preferences.
 */
package com.n2.familycloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.SharedPreferences;
import android.widget.AdapterView;
import android.widget.EditText;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Choose the upload destination on the box, with a new folder made there; the app remembers it. */
@RunWith(RobolectricTestRunner.class)
public class UploadDestinationTest {

	@Test
	public void makesAFolderPicksItAndUploadsThere() throws Exception {
		Phone.freshBox("UploadDestinationTest");
		Phone.phoneFile("Movies/clip.mp4", "video".getBytes());
		Activity home = Phone.loginToHome(Phone.toLogin(), "alice", "alice123");
		Phone.tap(home, R.id.checktextview_homeactivity_upload);
		Phone.tapRow((AdapterView<?>) home.findViewById(R.id.gridview_upload), home.getString(R.string.classify_video));
		Phone.tapInRow((AdapterView<?>) home.findViewById(R.id.fragment_upload_video_content), "clip.mp4",
				R.id.item_upload_list_selected);
		Phone.tap(home, R.id.view_upload_path_path);
		Activity paths = Phone.next(1000);
		AdapterView<?> list = (AdapterView<?>) paths.findViewById(R.id.lv_upload_choose_path_list);
		Phone.tapRow(list, "HDD1");
		Phone.tap(paths, R.id.iv_upload_choose_path_new_dir);
		((EditText) Phone.popup().findViewById(R.id.pop_create_file_name)).setText("Trips");
		Phone.tap(Phone.popup(), R.id.pop_confirm);
		// Waits for the new folder to be made and the list to refresh, so the Trips row exists for
		// the next tap.
		Phone.settle(1000);
		Phone.tapRow(list, "Trips");
		Phone.tap(paths, R.id.btn_upload_choose_path_commit);
		assertTrue(paths.isFinishing());
		Phone.backTo(home);
		Phone.tap(home, R.id.view_upload_path_upload);
		Phone.settle(2000);

		assertEquals("video", new String(Files.readAllBytes(new File(n2box.BoxStandIn.diskRoot(), "alice/Trips/clip.mp4").toPath())));
		SharedPreferences n2 = home.getSharedPreferences("n2", 0);
		// The key joins user and box name with &. The value is the box-side path, whose /mnt/usb0/
		// prefix stands for the disk root read above.
		assertEquals("/mnt/usb0/alice/Trips/", n2.getString("alice&n2box@familycloud.example", null));
	}
}
