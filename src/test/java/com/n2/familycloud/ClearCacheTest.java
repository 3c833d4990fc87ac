/*
 * Checks that the settings' clear-cache action empties the thumbnail cache that the catalog fills.
 * One photo on the box is listed by opening HDD1, which must leave exactly one file in the cache's
 * icon folder. The settings screen must report that file's size. After the clear tap the folder
 * must be empty, the label must show a zero size and a toast must confirm.
 */
package com.n2.familycloud;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.ListView;
import android.widget.TextView;

import com.n2.familycloud.ui.util.StringUtils;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Clear the local cache (the thumbnails the catalog fetched) from Settings. */
@RunWith(RobolectricTestRunner.class)
public class ClearCacheTest {

	@Test
	public void clearsTheThumbnailsTheCatalogKept() throws Exception {
		Phone.freshBox("ClearCacheTest");
		Phone.boxPhoto("alice/beach.jpg", null, 0);
		Activity home = Phone.loginToHome(Phone.toLogin(), "alice", "alice123");
		Phone.tap(home, R.id.checktextview_homeactivity_catalog);
		Phone.tapRow((ListView) home.findViewById(R.id.listview_fragment_catalog), "HDD1");
		Phone.settle(2000);
		// The expected label is the used-prefix string plus the length of the single cached file
		// formatted by StringUtils.fileSize. That only holds while the folder has exactly one
		// file.
		File icons = new File(home.getCacheDir(), "icon");
		assertEquals(1, icons.list().length);
		Phone.tap(home, R.id.checktextview_homeactivity_mine);
		Phone.tap(home, R.id.fragment_mine_setting);
		TextView size = (TextView) home.findViewById(R.id.fragment_setting_cache_size);
		assertEquals(home.getString(R.string.setting_clear_used) + StringUtils.fileSize((int) icons.listFiles()[0].length()),
				size.getText().toString());

		// The checks after this tap have no settle before them, so the clearing and the label
		// update must already have happened when the tap returns.
		Phone.tap(home, R.id.fragment_setting_clear_cache);
		assertEquals(0, icons.list().length);
		assertEquals(StringUtils.fileSize(0), size.getText().toString());
		assertEquals(home.getString(R.string.mine_clean_cache), Phone.toast());
	}
}
