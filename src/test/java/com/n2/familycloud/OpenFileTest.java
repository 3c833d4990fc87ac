/*
 * Writes a 3 MiB file of seeded random bytes on the box, logs in, and opens the file from the
 * first disk's listing. It then follows the popup's download, sampling progress while it waits for
 * the open button. The downloaded copy must match byte for byte. Opening it must start a viewing
 * intent with the PDF MIME type and a FileProvider URI.
 */
package com.n2.familycloud;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.n2.familycloud.appliation.HybroadApplication;

import java.io.File;
import java.nio.file.Files;
import java.util.Random;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Open a file of the box: the popup downloads it with progress, then another app opens it. */
@RunWith(RobolectricTestRunner.class)
public class OpenFileTest {

	@Test
	public void downloadsWithProgressThenOpensByMimeType() throws Exception {
		Phone.freshBox("open");
		// 3 MiB is 3145728 bytes; seed 29 makes the content the same on every run.
		byte[] content = new byte[3 * 1024 * 1024];
		new Random(29).nextBytes(content);
		File alice = new File(n2box.BoxStandIn.diskRoot(), "alice");
		alice.mkdirs();
		Files.write(new File(alice, "manual.pdf").toPath(), content);
		Activity home = Phone.loginToHome(Phone.toLogin(), "alice", "alice123");
		Phone.tap(home, R.id.checktextview_homeactivity_catalog);
		ListView list = (ListView) home.findViewById(R.id.listview_fragment_catalog);
		Phone.tapRow(list, "HDD1");
		Phone.tapRow(list, "manual.pdf");

		View popup = Phone.popup();
		assertEquals("manual.pdf", ((TextView) popup.findViewById(R.id.share_and_open_popwindow_name)).getText().toString());
		ProgressBar progress = (ProgressBar) popup.findViewById(R.id.share_popwindow_progressbar);
		// A one-element array because the lambda below can only capture effectively final
		// variables; it keeps the highest progress seen.
		int[] seen = new int[1];
		View open = popup.findViewById(R.id.download_finish_open);
		// Checks progress on every poll until the open button appears, for at most 20 s of real
		// time.
		assertTrue("downloaded", Phone.until(() -> {
			seen[0] = Math.max(seen[0], progress.getProgress());
			return open.getVisibility() == View.VISIBLE;
		}, 20000));
		assertTrue("progress shown while downloading", seen[0] > 0);
		// The download lands in the application's download folder under the same name.
		File phoneFile = new File(((HybroadApplication) Phone.app()).getDownLoadURL(), "manual.pdf");
		assertArrayEquals(content, Files.readAllBytes(phoneFile.toPath()));

		Phone.tap(popup, R.id.download_finish_open);
		Intent view = shadowOf(Phone.app()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("application/pdf", view.getType());
		// The URI must come from the app's FileProvider authority for that same file.
		assertEquals(FileProvider.getUriForFile(Phone.app(), "com.n2.familycloud.fileprovider", phoneFile), view.getData());
	}
}
