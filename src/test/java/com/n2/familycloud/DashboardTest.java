/*
 * Walks every dashboard tile in one logged-in session after seeding one PDF on the box. Tiles that
 * start another activity are checked through Robolectric's record of started activities. Tiles
 * that swap the home screen are checked through the shown fragment, with the home tab tapped after
 * each so the next tile is on screen again. The last part opens the PDF from the disk list, so the
 * recent-documents tile, which at first only toasts, then offers that file in a popup.
 */
package com.n2.familycloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.n2.familycloud.ui.ClassificationDocumentActivity;
import com.n2.familycloud.ui.ClassificationImageActivity;
import com.n2.familycloud.ui.ClassificationMusicActivity;
import com.n2.familycloud.ui.ClassificationVideoActivity;
import com.n2.familycloud.ui.SearchActivity;
import com.n2.familycloud.ui.fragment.Aria2Fragment;
import com.n2.familycloud.ui.fragment.ClassifcationFragment;
import com.n2.familycloud.ui.fragment.CloudInformaticaFragment;
import com.n2.familycloud.ui.fragment.NearlyFileMoreFragment;
import com.n2.familycloud.ui.fragment.OneKeyCopyCatalogFragment;
import com.n2.familycloud.ui.fragment.PersonalInformationFragment;
import com.n2.familycloud.ui.fragment.SafetyBoxOpenFragment;
import com.n2.familycloud.ui.fragment.TransferListFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The home dashboard: the banner turns its local pictures, each tile opens its screen, and
 * the recent tiles offer the files opened last.
 */
@RunWith(RobolectricTestRunner.class)
public class DashboardTest {

	@Test
	public void tilesOpenTheirScreensAndRecentTilesOfferTheLastFiles() throws Exception {
		Phone.freshBox("dashboard");
		Phone.boxFile("alice/manual.pdf", 4000, System.currentTimeMillis());
		Activity home = Phone.loginToHome(Phone.toLogin(), "alice", "alice123");
		assertTrue(Phone.shown(home) instanceof ClassifcationFragment);

		ViewPager banner = (ViewPager) home.findViewById(R.id.classification_linearlayout_adv_main);
		// The banner has three pages, and five idle seconds must leave it on page 1.
		assertEquals(3, banner.getAdapter().getCount());
		Phone.idle(5000);
		assertEquals(1, banner.getCurrentItem());

		opens(home, R.id.classification_linearlayout_lineone_image, ClassificationImageActivity.class);
		opens(home, R.id.classification_linearlayout_lineone_music, ClassificationMusicActivity.class);
		opens(home, R.id.classification_linearlayout_lineone_video, ClassificationVideoActivity.class);
		opens(home, R.id.classification_linearlayout_lineone_doc, ClassificationDocumentActivity.class);
		Phone.tap(home, R.id.classification_linearlayout_search);
		Phone.idle(200);
		// getNextStartedActivity removes the intent it returns, so each check sees only the
		// activity started by its own tap.
		assertEquals(SearchActivity.class.getName(), shadowOf(Phone.app()).getNextStartedActivity().getComponent().getClassName());

		shows(home, R.id.classification_linearlayout_linetwo_safe_box, SafetyBoxOpenFragment.class);
		shows(home, R.id.classification_linearlayout_linetwo_aria2, Aria2Fragment.class);
		shows(home, R.id.classification_textview_nearlyfile_plus, OneKeyCopyCatalogFragment.class);
		shows(home, R.id.classification_textview_nearlyfile_more, NearlyFileMoreFragment.class);
		shows(home, R.id.classification_header_imageview_updownload, TransferListFragment.class);
		shows(home, R.id.classification_header_imageview_head, PersonalInformationFragment.class);
		// The cloud information screen is polled for up to five seconds rather than given the
		// fixed 200 ms settle that shows uses.
		Phone.tap(home, R.id.classification_linearlayout_linetwo_cloud_set);
		Phone.until(() -> Phone.shown(home) instanceof CloudInformaticaFragment, 5000);
		assertTrue(Phone.shown(home) instanceof CloudInformaticaFragment);

		// no recent document yet; then one is opened in the catalog and its tile offers it
		Phone.tap(home, R.id.checktextview_homeactivity_classifaction);
		// No document has been opened yet, so this tile must only toast that there is no data.
		Phone.tap(home, R.id.classification_layout_nearlyfile_four);
		assertEquals(Phone.app().getString(R.string.toast_no_data_doc), Phone.toast());
		ListView list = Phone.openDisk(home);
		Phone.tapRow(list, "manual.pdf");
		View popup = Phone.popup();
		// Tapping a catalog file shows a popup whose open button becomes visible only later, hence
		// the twenty-second wait.
		Phone.until(() -> popup.findViewById(R.id.download_finish_open).getVisibility() == View.VISIBLE, 20000);
		Phone.tap(popup, R.id.download_finish_open);
		assertEquals(Intent.ACTION_VIEW, shadowOf(Phone.app()).getNextStartedActivity().getAction());

		Phone.tap(home, R.id.checktextview_homeactivity_classifaction);
		Phone.tap(home, R.id.classification_layout_nearlyfile_four);
		// Once the file has been opened, the same tile shows a popup naming it, with the open
		// button already visible.
		View recent = Phone.popup();
		assertEquals("manual.pdf", ((TextView) recent.findViewById(R.id.share_and_open_popwindow_name)).getText().toString());
		assertEquals(View.VISIBLE, recent.findViewById(R.id.download_finish_open).getVisibility());
	}

	/** A tile that starts another activity. */
	private static void opens(Activity home, int tile, Class<?> screen) {
		Phone.tap(home, tile);
		assertEquals(screen.getName(), shadowOf(Phone.app()).getNextStartedActivity().getComponent().getClassName());
	}

	/** A tile that shows another screen in the home activity; the home tab brings the dashboard back. */
	private static void shows(Activity home, int tile, Class<?> screen) {
		// The settle lets the fragment change finish before the shown fragment is read.
		Phone.tap(home, tile);
		Phone.settle(200);
		assertEquals(screen, Phone.shown(home).getClass());
		// Returning to the home tab puts the tiles back on screen for the next call.
		Phone.tap(home, R.id.checktextview_homeactivity_classifaction);
	}
}
