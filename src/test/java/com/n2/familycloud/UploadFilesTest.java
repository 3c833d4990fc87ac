/*
 * Uploads one phone file of each kind through the upload screen and checks that each reached the
 * box. Video, music and document are marked in their scan lists by pick. The any-file kind is
 * browsed row by row from the storage root. Every upload goes to the folder the app remembers,
 * which is read back from HybroadApplication at the end.
 */
package com.n2.familycloud;

import static org.junit.Assert.assertArrayEquals;

import android.app.Activity;
import android.os.Environment;
import android.widget.AdapterView;

import com.n2.familycloud.appliation.HybroadApplication;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Upload a video, a song, a document (found by the scan) and any file (browsing the phone's storage). */
@RunWith(RobolectricTestRunner.class)
public class UploadFilesTest {

	@Test
	public void uploadsEachKindToTheRememberedFolder() throws Exception {
		Phone.freshBox("UploadFilesTest");
		File sd = Environment.getExternalStorageDirectory();
		File video = Phone.phoneFile("Movies/clip.mp4", "video".getBytes());
		File song = Phone.phoneFile("Music/song.mp3", "song".getBytes());
		File doc = Phone.phoneFile("Documents/notes.pdf", "doc".getBytes());
		File any = Phone.phoneFile("Download/data.bin", "any".getBytes());
		Activity home = Phone.loginToHome(Phone.toLogin(), "alice", "alice123");

		pick(home, R.string.classify_video, video);
		pick(home, R.string.classify_music, song);
		pick(home, R.string.classify_doc, doc);

		openGrid(home, R.string.classify_all);
		AdapterView<?> list = (AdapterView<?>) home.findViewById(R.id.fragment_upload_video_content);
		// The browse list starts at the storage root's absolute path and each tap opens one level,
		// so the list is fetched again by id before each following tap.
		Phone.tapRow(list, sd.getAbsolutePath());
		Phone.tapRow((AdapterView<?>) home.findViewById(R.id.fragment_upload_video_content), "Download");
		Phone.tapRow((AdapterView<?>) home.findViewById(R.id.fragment_upload_video_content), "data.bin");
		upload(home);

		// Turns the remembered box path into one under the disk root: /mnt/usb0/alice/Trips/ gives
		// alice/Trips/. The file name is appended directly, so the path must end with a slash.
		String folder = ((HybroadApplication) home.getApplication()).getIceBoxPath().replace("/mnt/usb0/", "");
		for (File f : new File[] { video, song, doc, any }) {
			assertArrayEquals(Files.readAllBytes(f.toPath()),
					Files.readAllBytes(new File(n2box.BoxStandIn.diskRoot(), folder + f.getName()).toPath()));
		}
	}

	private static void openGrid(Activity home, int kind) {
		Phone.tap(home, R.id.checktextview_homeactivity_upload);
		Phone.tapRow((AdapterView<?>) home.findViewById(R.id.gridview_upload), home.getString(kind));
		Phone.settle(500);
	}

	private static void pick(Activity home, int kind, File f) {
		openGrid(home, kind);
		Phone.tapInRow((AdapterView<?>) home.findViewById(R.id.fragment_upload_video_content), f.getName(),
				R.id.item_upload_list_selected);
		upload(home);
	}

	private static void upload(Activity home) {
		Phone.tap(home, R.id.view_upload_path_upload);
		Phone.settle(2000);
	}
}
