/*
 * Sets alice's safety-box key, writes a plain file into her box folder, and opens the safety box
 * with that key. It then adds the file through the cloud picker. Success means the plain file
 * disappears from disk and from the picker listing. Exactly one file named
 * digits^diary.txt.hyencrypt must then be in the same folder, with content different from the
 * text.
 */
package com.n2.familycloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.ListView;

import com.n2.familycloud.ui.fragment.SafetyBoxCatalogFragment;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Box files go into the safety box (310): the box keeps them encrypted, the catalog no longer lists them. */
@RunWith(RobolectricTestRunner.class)
public class SafetyBoxAddFromBoxTest {

	@Test
	public void movesABoxFileIntoTheSafetyBox() throws Exception {
		Phone.freshBox("safeadd");
		n2box.BoxStandIn.setting("user.alice.safekey", "secret12");
		File alice = new File(n2box.BoxStandIn.diskRoot(), "alice");
		alice.mkdirs();
		Files.write(new File(alice, "diary.txt").toPath(), "dear diary".getBytes());
		Activity home = Phone.loginToHome(Phone.toLogin(), "alice", "alice123");
		Phone.tap(home, R.id.classification_linearlayout_linetwo_safe_box);
		Phone.type(home, R.id.et_set_pwd_affirm, "secret12");
		Phone.tap(home, R.id.bt_my_safebox_into);
		Phone.tap(home, R.id.iv_my_safebox_addfile);
		Phone.tap(Phone.popup(), R.id.fragment_from_cloud);
		// The cloud option swaps the shown fragment for SafetyBoxCatalogFragment. Its list and add
		// button live in that fragment's view, so lookups go through Phone.shown rather than the
		// activity.
		assertTrue(Phone.shown(home) instanceof SafetyBoxCatalogFragment);
		ListView list = (ListView) Phone.shown(home).getView().findViewById(R.id.cus_lv_safety_catalog_autolistview);
		Phone.tapRow(list, "HDD1");
		Phone.tapInRow(list, "diary.txt", R.id.catalog_item_iv_selected);
		Phone.tap(Phone.shown(home).getView(), R.id.addToSafeBoxView);

		// The box works asynchronously, so the disk is polled for up to 10000 ms until the plain
		// file is gone.
		assertTrue(Phone.until(() -> !new File(alice, "diary.txt").exists(), 10000));
		assertFalse(Phone.names(list).contains("diary.txt"));
		// The pattern is one or more digits, a caret, the original name, then .hyencrypt, as in
		// 17^diary.txt.hyencrypt.
		File[] safe = alice.listFiles((dir, name) -> name.matches("\\d+\\^diary\\.txt\\.hyencrypt"));
		assertEquals(1, safe.length);
		// Only checks that the stored bytes differ from the text, not how they were transformed.
		assertFalse("dear diary".equals(new String(Files.readAllBytes(safe[0].toPath()))));
	}
}
