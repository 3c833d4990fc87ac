/*
 * Runs a family share end to end on a box with three users. The sharer selects a photo, picks two
 * recipients in the share popup and confirms, then checks the toast and the from-me list. After
 * logging off, one recipient logs in and checks the unread count, the news entry and the to-me
 * share row. Tapping that row once downloads the photo, and tapping it again opens it.
 */
package com.n2.familycloud;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.n2.familycloud.appliation.HybroadApplication;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * Share a photo with two family members of the box; one of them is told (802) when he logs
 * in and finds it in the Share tab; the Share tab's two lists, and the recipient downloads the shared photo and opens it.
 */
@RunWith(RobolectricTestRunner.class)
public class ShareFamilyTest {

	@Test
	public void sharesWithBobWhoSeesAndDownloadsIt() throws Exception {
		Phone.freshBox("share-family");
		n2box.BoxStandIn.setting("box.users", "alice,bob,carol");
		File photo = Phone.boxPhoto("alice/photo.jpg", null, 1700000000000L);
		Activity home = Phone.loginToHome(Phone.toLogin(), "alice", "alice123");
		ListView catalog = Phone.openDisk(home);
		Phone.tapInRow(catalog, "photo.jpg", R.id.catalog_item_iv_selected);
		Phone.tap(home, R.id.view_home_bottom_share);
		Phone.tap(Phone.popup(), R.id.view_share_family);
		View family = Phone.popup();
		GridView users = (GridView) family.findViewById(R.id.gridview_sharehome_user);
		// The user grid is filled asynchronously, so the test waits for its adapter before tapping
		// rows.
		Phone.until(() -> users.getAdapter() != null, 5000);
		Phone.tapRow(users, "bob");
		Phone.tapRow(users, "carol");
		Phone.tap(family, R.id.button_sharehome_sure);
		Phone.until(() -> ShadowToast.getTextOfLatestToast() != null, 5000);
		assertEquals(home.getString(R.string.shared), ShadowToast.getTextOfLatestToast());

		Phone.tap(home, R.id.checktextview_homeactivity_share);
		Phone.tap(home, R.id.checkedtextview_fragment_share_from_me);
		ListView shares = (ListView) home.findViewById(R.id.fragment_share_listview);
		// The regex collapses the two-digit month-day group and the next space-delimited token
		// into one space. This drops the share time, so the row compares the same whenever the
		// test runs.
		assertEquals("Shared 1 with bob,carol photo.jpg", Phone.rows(shares).get(0).replaceAll(" \\d\\d-\\d\\d .*? ", " "));

		Phone.tap(home, R.id.checktextview_homeactivity_mine);
		Phone.tap(home, R.id.btn_fragment_more_logoff);
		// Confirming the log-off dialog leads to the login screen, which Phone.next hands to the
		// next login.
		Phone.tap(Phone.dialog(), R.id.dialog_delete_confir);
		home = Phone.loginToHome(Phone.next(5000), "bob", "bob123");
		Phone.tap(home, R.id.checktextview_homeactivity_mine);
		assertEquals("1", ((TextView) home.findViewById(R.id.new_message_from_service)).getText().toString());
		Phone.tap(home, R.id.fragment_mine_news);
		ListView news = (ListView) home.findViewById(R.id.fragment_news_listview);
		// The last space-delimited token is cut off, so only the sender and the category text are
		// compared.
		assertEquals("alice shared " + home.getString(R.string.classify_pic), Phone.rows(news).get(0).replaceAll(" \\S+$", ""));

		Phone.tap(home, R.id.checktextview_homeactivity_share);
		shares = (ListView) home.findViewById(R.id.fragment_share_listview);
		assertEquals("alice shared 1 with you photo.jpg", Phone.rows(shares).get(0).replaceAll(" \\d\\d-\\d\\d .*? ", " "));
		Phone.tapText(shares, "photo.jpg");
		File copy = new File(((HybroadApplication) Phone.app()).getDownLoadURL(), "photo.jpg");
		// The download runs in the background, so the test polls until the copy reaches the
		// photo's full length before comparing bytes.
		Phone.until(() -> copy.length() == photo.length(), 5000);
		assertArrayEquals(Files.readAllBytes(photo.toPath()), Files.readAllBytes(copy.toPath()));
		// The second tap on the same row, now that the copy exists, starts a view intent for a
		// JPEG.
		Phone.tapText(shares, "photo.jpg");
		Intent open = shadowOf(Phone.app()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, open.getAction());
		assertEquals("image/jpeg", open.getType());
	}
}
