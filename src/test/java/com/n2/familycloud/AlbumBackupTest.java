/*
 * Drives the album backup end to end: it puts three photos in the phone's camera folder, turns
 * backup on in Settings, checks the transfer list while the first upload is in progress, turns
 * backup off, and confirms nothing completed. It then turns backup on again with the box no longer
 * slowed and waits for the album folder to fill. Files still being written on the box carry a
 * leading dot and a ".part" suffix, which backedUp ignores.
 */
package com.n2.familycloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Back up the phone's album from Settings; the transfer list's backup row follows it; turning it off stops it. */
@RunWith(RobolectricTestRunner.class)
public class AlbumBackupTest {

	@Test
	public void backsUpTheAlbumStopsWhenTurnedOffAndFinishesWhenOnAgain() throws Exception {
		Phone.freshBox("AlbumBackupTest");
		File camera = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera");
		// IMG_1 is larger than the other two and its timestamp is a minute ahead of them. The test
		// then waits for IMG_1's ".part" file, so that is the upload it catches in progress.
		Phone.photo(new File(camera, "IMG_1.jpg"), 64).setLastModified(System.currentTimeMillis() + 60000);
		Phone.photo(new File(camera, "IMG_2.jpg"), 4);
		Phone.photo(new File(camera, "IMG_3.jpg"), 4);
		final File album = new File(n2box.BoxStandIn.diskRoot(), "alice/来自手机-robolectric/相册");
		Activity home = Phone.loginToHome(Phone.toLogin(), "alice", "alice123");
		// Slows the box so the first upload is still running when the transfer list is checked.
		// throttle(0) later lifts the slowdown for the second pass.
		n2box.BoxStandIn.throttle(2);

		turnOnBackup(home);
		assertTrue(Phone.until(() -> new File(album, ".IMG_1.jpg.part").exists(), 20000));
		openTransferList(home);
		// "0/3" means none of the three photos has finished, even though IMG_1 is partly written.
		assertEquals("0/3" + home.getString(R.string.lib_image_page), text(home, R.id.transfer_upload_view_backup_count));
		assertEquals(View.VISIBLE, home.findViewById(R.id.transfer_backup_progress).getVisibility());
		Phone.tap(home, R.id.checktextview_homeactivity_mine);
		Phone.tap(home, R.id.fragment_mine_setting);
		// Sliding the album toggle off must stop the upload. After three seconds the album folder
		// still holds no finished photo.
		Phone.slide(home.findViewById(R.id.fragment_setting_tog_album), false);
		Phone.settle(3000);
		assertEquals(0, backedUp(album));

		n2box.BoxStandIn.throttle(0);
		turnOnBackup(home);
		// After backup is turned back on, the test waits up to 20 s for two finished files in the
		// album folder.
		assertTrue(Phone.until(() -> backedUp(album) == 2, 20000));
		Phone.settle(1000);
		openTransferList(home);
		assertEquals(home.getString(R.string.transferlist_backup_complited), text(home, R.id.transfer_uplaod_textview_backup_name));
	}

	private static void turnOnBackup(Activity home) {
		Phone.tap(home, R.id.checktextview_homeactivity_mine);
		Phone.tap(home, R.id.fragment_mine_setting);
		Phone.slide(home.findViewById(R.id.fragment_setting_tog_album), true);
	}

	private static void openTransferList(Activity home) {
		Phone.tap(home, R.id.checktextview_homeactivity_upload);
		Phone.tapRow((AdapterView<?>) home.findViewById(R.id.gridview_upload), home.getString(R.string.classify_pic));
		Phone.tap(home, R.id.fragment_uploadimage_transfer);
		Phone.settle(300);
	}

	/** Photos the box holds in the album folder (not the one being written). */
	private static int backedUp(File album) {
		// The filter drops dot-prefixed names, which excludes the ".part" file being written. list
		// returns null when the folder does not exist yet, and that counts as 0.
		String[] names = album.list((dir, name) -> !name.startsWith("."));
		return names == null ? 0 : names.length;
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}
}
