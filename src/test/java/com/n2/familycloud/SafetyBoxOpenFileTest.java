/*
 * Moves memo.txt into the safety box through the cloud picker, goes back twice to
 * SafetyBoxFragment, and waits for its list to show the file under the letter M. Tapping the row
 * downloads the file. Once the popup's open button is visible, the downloaded copy must equal the
 * original plain bytes. Tapping open must start an ACTION_VIEW intent.
 */
package com.n2.familycloud;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.n2.familycloud.appliation.HybroadApplication;
import com.n2.familycloud.ui.fragment.SafetyBoxFragment;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The safety box lists its files by letter (the box's "<id>^" prefix aside); one opens decrypted on the phone (215). */
@RunWith(RobolectricTestRunner.class)
public class SafetyBoxOpenFileTest {

	@Test
	public void listsItsFilesAndOpensOneDecrypted() throws Exception {
		Phone.freshBox("safefile");
		n2box.BoxStandIn.setting("user.alice.safekey", "secret12");
		byte[] plain = "the combination is 1234".getBytes();
		File alice = new File(n2box.BoxStandIn.diskRoot(), "alice");
		alice.mkdirs();
		Files.write(new File(alice, "memo.txt").toPath(), plain);
		Activity home = Phone.loginToHome(Phone.toLogin(), "alice", "alice123");
		Phone.tap(home, R.id.classification_linearlayout_linetwo_safe_box);
		Phone.type(home, R.id.et_set_pwd_affirm, "secret12");
		Phone.tap(home, R.id.bt_my_safebox_into);
		Phone.tap(home, R.id.iv_my_safebox_addfile);
		Phone.tap(Phone.popup(), R.id.fragment_from_cloud);
		ListView box = (ListView) Phone.shown(home).getView().findViewById(R.id.cus_lv_safety_catalog_autolistview);
		Phone.tapRow(box, "HDD1");
		Phone.tapInRow(box, "memo.txt", R.id.catalog_item_iv_selected);
		Phone.tap(Phone.shown(home).getView(), R.id.addToSafeBoxView);
		// The plain file disappearing shows the move finished before any navigation back.
		assertTrue(Phone.until(() -> !new File(alice, "memo.txt").exists(), 10000));
		// Two backs are needed: one out of the disk folder, one out of the catalog picker.
		Phone.tap(home, R.id.iv_safety_catalog_header_back);
		Phone.tap(home, R.id.iv_safety_catalog_header_back);
		assertTrue(Phone.until(() -> Phone.shown(home) instanceof SafetyBoxFragment, 5000));

		ListView list = (ListView) home.findViewById(R.id.safetyboxfragment_listview);
		// The row text includes the letter header, so "M memo.txt" checks the file is grouped
		// under M by its name, with the digits^ prefix not counted. Up to 30000 ms are allowed for
		// the listing to arrive.
		assertTrue(Phone.until(() -> Phone.rows(list).toString().contains("M memo.txt"), 30000));
		Phone.tapRow(list, "memo.txt");
		View open = Phone.popup().findViewById(R.id.download_finish_open);
		assertTrue(Phone.until(() -> open.getVisibility() == View.VISIBLE, 20000));
		File phoneFile = new File(((HybroadApplication) Phone.app()).getDownLoadURL(), "memo.txt");
		assertArrayEquals(plain, Files.readAllBytes(phoneFile.toPath()));
		Phone.tap(Phone.popup(), R.id.download_finish_open);
		// getNextStartedActivity returns the intent started by the open tap.
		assertEquals(Intent.ACTION_VIEW, shadowOf(Phone.app()).getNextStartedActivity().getAction());
	}
}
