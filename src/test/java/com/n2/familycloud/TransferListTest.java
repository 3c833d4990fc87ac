/*
 * Drives the transfer list end to end against the box: an upload of a 1 MiB video is watched,
 * paused, resumed and waited on until the whole file is on the box's disk, then two box files are
 * downloaded, one deleted partway and the other opened once finished. Rows are found through the
 * list adapter by file name, so the checks don't depend on which rows are laid out on screen, and
 * list picks the upload or download page from the transfer pager.
 */
package com.n2.familycloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.n2.familycloud.ui.util.StringUtils;

import java.io.File;
import java.util.Random;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

/**
 * The transfer list shows an upload and a download running (progress, speed 211, route 214);
 * the upload is paused (216) and resumed (206), the download deleted (217), a finished download
 * opened in another app.
 */
@RunWith(RobolectricTestRunner.class)
public class TransferListTest {

	@Test
	public void watchesPausesResumesDeletesAndOpens() throws Exception {
		Phone.freshBox("TransferListTest");
		byte[] video = new byte[1024 * 1024];
		// A fixed seed gives the video the same bytes on every run.
		new Random(1).nextBytes(video);
		Phone.phoneFile("Movies/clip.mp4", video);
		Phone.boxFile("alice/film.mp4", 2 * 1024 * 1024, 0);
		Phone.boxFile("alice/notes.txt", 100, 0);
		Activity home = Phone.loginToHome(Phone.toLogin(), "alice", "alice123");
		// The box is throttled before any transfer starts, so the upload is still running when the
		// test pauses it.
		n2box.BoxStandIn.throttle(128);

		Phone.tap(home, R.id.checktextview_homeactivity_upload);
		Phone.tapRow((AdapterView<?>) home.findViewById(R.id.gridview_upload), home.getString(R.string.classify_video));
		Phone.tapInRow((AdapterView<?>) home.findViewById(R.id.fragment_upload_video_content), "clip.mp4",
				R.id.item_upload_list_selected);
		Phone.tap(home, R.id.view_upload_path_upload);
		Phone.tap(home, R.id.fragment_upload_transfer);
		ListView uploads = list(home, 0);
		assertTrue(Phone.until(() -> progress(uploads, "clip.mp4") > 0, 10000));
		View row = row(uploads, "clip.mp4");
		// The speed text must differ from the text for zero, so the running row shows a non-zero
		// speed.
		assertNotEquals(StringUtils.parseKB(0) + "/s", text(row, R.id.transfer_item_textview_speed));
		assertEquals("LAN", text(row, R.id.transfer_item_textview_upload_type));

		// The same pause ring toggles: this first tap pauses, the second tap further down resumes,
		// and each one is confirmed by its toast.
		Phone.tapInRow(uploads, "clip.mp4", R.id.transfer_CircleProgressBar_pause);
		assertEquals(home.getString(R.string.upload_pause), Phone.toast());
		Phone.settle(1500);
		File onBox = new File(n2box.BoxStandIn.diskRoot(), "alice/Videos/clip.mp4");
		// After 1.5 s of pause, there is still no file at the upload's place under alice/Videos.
		assertFalse(onBox.exists());
		Phone.tapInRow(uploads, "clip.mp4", R.id.transfer_CircleProgressBar_pause);
		assertEquals(home.getString(R.string.upload_start), Phone.toast());
		// Once resumed, all 1048576 bytes must reach the box within 20 s.
		assertTrue(Phone.until(() -> onBox.length() == video.length, 20000));
		assertTrue(Phone.until(() -> row(uploads, "clip.mp4").findViewById(R.id.transfer_item_rl_upload_success)
				.getVisibility() == View.VISIBLE, 10000));

		Phone.tap(home, R.id.checktextview_homeactivity_catalog);
		ListView catalog = (ListView) home.findViewById(R.id.listview_fragment_catalog);
		Phone.tapRow(catalog, "HDD1");
		download(home, catalog, "film.mp4");
		ListView downloads = list(home, 1);
		assertTrue(Phone.until(() -> progress(downloads, "film.mp4") > 0, 10000));
		Phone.tapRow(downloads, "film.mp4");
		// Tapping a download row opens a dialog; delete_current removes both the row and the
		// partly downloaded file in the app's download folder.
		Phone.tapText(Phone.dialog().getWindow().getDecorView(), home.getString(R.string.delete_current));
		Phone.settle(1500);
		assertEquals(0, Phone.rows(downloads).size());
		assertFalse(new File(((com.n2.familycloud.appliation.HybroadApplication) home.getApplication()).getDownLoadURL(), "film.mp4").exists());

		// Leaves the transfer list for the catalog, so download can select the next file there.
		Phone.tap(home, R.id.imageview_fragment_transfer_header_back);
		download(home, catalog, "notes.txt");
		ListView done = list(home, 1);
		// notes.txt is 100 bytes, so it is expected to finish within 5 s.
		assertTrue(Phone.until(() -> row(done, "notes.txt").findViewById(R.id.transfer_item_rl_upload_success).getVisibility() == View.VISIBLE, 5000));
		Phone.tapRow(done, "notes.txt");
		// Tapping a finished row hands the file to another app with an ACTION_VIEW intent, typed
		// text/plain for this .txt file.
		Intent open = Shadows.shadowOf(home.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, open.getAction());
		assertEquals("text/plain", open.getType());
	}

	/**
	 * Selects a catalog row, starts its download from the bottom bar, then opens the transfer list
	 * on its download tab; the settles give the app time to queue the transfer and switch screens.
	 */
	private static void download(Activity home, ListView catalog, String name) {
		Phone.tapInRow(catalog, name, R.id.catalog_item_iv_selected);
		Phone.tap(home, R.id.view_home_bottom_download);
		Phone.settle(500);
		Phone.tap(home, R.id.catalog_header_imageview_transfer);
		Phone.tap(home, R.id.textview_transfer_download);
		Phone.settle(300);
	}

	/** The upload (0) or download (1) page's list. */
	private static ListView list(Activity home, int page) {
		ViewPager pager = (ViewPager) home.findViewById(R.id.transfer_upload_viewpager);
		// Pages 0 and 1 are read as the pager's children in order, so both pages must already
		// exist when this is called.
		return (ListView) pager.getChildAt(page).findViewById(R.id.transfer_upload_view_listview);
	}

	private static View row(ListView list, String name) {
		// Pending main-thread work runs first, so the adapter holds the latest state; getView with
		// no recycled view builds a fresh row, so a row that is not laid out on screen is still
		// found.
		Phone.idle(0);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			if (name.equals(text(row, R.id.transfer_item_textview_name))) {
				return row;
			}
		}
		throw new AssertionError("no row " + name + ": " + Phone.rows(list));
	}

	private static int progress(ListView list, String name) {
		return ((ProgressBar) row(list, name).findViewById(R.id.transfer_item_progress)).getProgress();
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}
}
