package com.n2.familycloud;

import static org.junit.Assert.assertArrayEquals;

import android.app.Activity;
import android.widget.ListView;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Copy box files to the USB stick and to the SD card plugged into the box (303). */
@RunWith(RobolectricTestRunner.class)
public class ShareToDiskTest {

	@Test
	public void copiesAPhotoToTheUsbStickAndASongToTheSdCard() throws Exception {
		Phone.freshBox("share-disk");
		File photo = Phone.boxPhoto("alice/photo.jpg", null, 1700000000000L);
		File song = Phone.boxFile("alice/song.mp3", 3000, 1700000000000L);
		File usb = n2box.BoxStandIn.diskRoot("/mnt/usb2");
		File sdcard = n2box.BoxStandIn.diskRoot("/mnt/usb3");
		Activity home = Phone.loginToHome(Phone.toLogin(), "alice", "alice123");
		ListView catalog = Phone.openDisk(home);
		copy(home, catalog, photo, R.id.view_share_usb, usb);
		copy(home, catalog, song, R.id.view_share_sdcard, sdcard);
	}

	/** Selects the file, picks the disk behind the share menu's item and checks the copy on it. */
	private static void copy(Activity home, ListView catalog, File file, int item, File disk) throws Exception {
		Phone.tapInRow(catalog, file.getName(), R.id.catalog_item_iv_selected);
		Phone.tap(home, R.id.view_home_bottom_share);
		Phone.tap(Phone.popup(), item);
		Phone.tap(Phone.popup(), R.id.popwindow_usb_select_usb1);
		Phone.tap(Phone.popup(), R.id.share_usb_confirm);
		File copy = new File(disk, file.getName());
		Phone.until(() -> copy.length() == file.length(), 5000);
		assertArrayEquals(Files.readAllBytes(file.toPath()), Files.readAllBytes(copy.toPath()));
		// as a user does, the next pick waits for the copy dialog to close (300 ms after it sent 303)
		Phone.settle(1000);
	}
}
