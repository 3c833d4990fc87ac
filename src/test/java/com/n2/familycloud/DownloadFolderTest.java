/*
 * Creates a Download folder on the faked external storage. From Settings, the test browses into it
 * through the folder list and commits. The choice must come back as the storage path plus
 * /Download/, both in the application's download setting and in the n2 shared preferences under
 * N2_download_URL. The settings screen must be shown again afterwards.
 */
package com.n2.familycloud;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.os.Environment;
import android.widget.AdapterView;

import com.n2.familycloud.appliation.HybroadApplication;
import com.n2.familycloud.ui.fragment.SettingFragment;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Set the phone's download folder from Settings. */
@RunWith(RobolectricTestRunner.class)
public class DownloadFolderTest {

	@Test
	public void picksAFolderOfThePhonesStorage() throws Exception {
		File sd = Environment.getExternalStorageDirectory();
		new File(sd, "Download").mkdirs();
		Activity home = Phone.loginToHome(Phone.toLogin(), "alice", "alice123");
		Phone.tap(home, R.id.checktextview_homeactivity_mine);
		Phone.tap(home, R.id.fragment_mine_setting);
		Phone.tap(home, R.id.fragment_setting_defualt_download);
		AdapterView<?> list = (AdapterView<?>) home.findViewById(R.id.default_lv_upload_path);
		// The first tap enters the storage root. The list is then looked up again to pick its
		// Download child.
		Phone.tapRow(list, sd.getAbsolutePath());
		Phone.tapRow((AdapterView<?>) home.findViewById(R.id.default_lv_upload_path), "Download");
		Phone.tap(home, R.id.default_btn_upload_path_commit);

		assertEquals(SettingFragment.class, Phone.shown(home).getClass());
		// The stored value keeps a trailing slash after the folder name.
		String chosen = sd.getAbsolutePath() + "/Download/";
		assertEquals(chosen, ((HybroadApplication) home.getApplication()).getDownLoadURL());
		assertEquals(chosen, home.getSharedPreferences("n2", 0).getString("N2_download_URL", null));
	}
}
