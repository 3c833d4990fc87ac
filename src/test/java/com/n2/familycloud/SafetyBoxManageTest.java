/*
 * Writes three XOR-encrypted files into alice's folder, next to a plain Docs folder, and opens the
 * safety box. Three actions then run in turn on its list: take-out into Docs, rename, and delete.
 * Each action selects a row, taps a bottom-bar button, confirms the dialog and settles before the
 * disk and list are checked. The renamed file is finally opened, which downloads it decrypted to
 * the app's download folder.
 */
package com.n2.familycloud;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.n2.familycloud.appliation.HybroadApplication;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Take a file out of the safety box into a picked folder (311), rename one (399), which the list shows under its new name, delete one (304); the renamed one opens decrypted (215). */
@RunWith(RobolectricTestRunner.class)
public class SafetyBoxManageTest {

	@Test
	public void takesOutRenamesAndDeletes() throws Exception {
		Phone.freshBox("safemanage");
		n2box.BoxStandIn.setting("user.alice.safekey", "secret12");
		// This creates Docs, so the folder picker has a target.
		Phone.boxFile("alice/Docs/old.txt", 10, 0);
		File alice = new File(n2box.BoxStandIn.diskRoot(), "alice");
		// These names carry no digits^ prefix, yet the list still shows them by their plain names.
		Files.write(new File(alice, "plan.txt.hyencrypt").toPath(), xor("the plan"));
		Files.write(new File(alice, "todo.txt.hyencrypt").toPath(), xor("the todo"));
		Files.write(new File(alice, "zap.txt.hyencrypt").toPath(), xor("the zap"));
		Activity home = Phone.loginToHome(Phone.toLogin(), "alice", "alice123");
		Phone.tap(home, R.id.classification_linearlayout_linetwo_safe_box);
		Phone.type(home, R.id.et_set_pwd_affirm, "secret12");
		Phone.tap(home, R.id.bt_my_safebox_into);
		ListView list = (ListView) home.findViewById(R.id.safetyboxfragment_listview);
		// The listing comes from the box, so the test waits until all three rows appear.
		assertTrue(Phone.until(() -> Phone.names(list).size() == 3, 10000));

		Phone.tapInRow(list, "plan.txt", R.id.catalog_item_iv_selected);
		Phone.tap(home, R.id.view_safety_bottom_remove);
		Dialog dialog = Phone.dialog();
		// The folder is picked as HDD1 then Docs, and backTo returns to home. The dialog reference
		// taken before the pick is the one confirmed afterwards.
		Phone.pickFolder(home, dialog, "HDD1", "Docs");
		Phone.backTo(home);
		Phone.tap(dialog, R.id.dialog_delete_confir);
		Phone.settle(2000);
		// Take-out decrypts: Docs/plan.txt holds the plain bytes, and the encrypted original is
		// gone.
		assertArrayEquals("the plan".getBytes(), Files.readAllBytes(new File(alice, "Docs/plan.txt").toPath()));
		assertFalse(new File(alice, "plan.txt.hyencrypt").exists());
		assertEquals(2, Phone.names(list).size());

		Phone.tapInRow(list, "todo.txt", R.id.catalog_item_iv_selected);
		Phone.tap(home, R.id.view_safety_bottom_rename);
		dialog = Phone.dialog();
		((EditText) dialog.findViewById(R.id.dialog_delete_input)).setText("tasks");
		Phone.tap(dialog, R.id.dialog_delete_confir);
		Phone.settle(2000);
		// Rename keeps the content and the extensions: the bytes are still the encrypted ones, and
		// tasks becomes tasks.txt.hyencrypt.
		assertArrayEquals(xor("the todo"), Files.readAllBytes(new File(alice, "tasks.txt.hyencrypt").toPath()));
		assertFalse(new File(alice, "todo.txt.hyencrypt").exists());
		// Phone.texts is checked rather than names, for up to 5000 ms, to see the new name shown
		// in the list.
		assertTrue(Phone.until(() -> Phone.texts(list).contains("tasks.txt"), 5000));

		Phone.tapInRow(list, "zap.txt", R.id.catalog_item_iv_selected);
		Phone.tap(home, R.id.view_safety_bottom_delete);
		Phone.tap(Phone.dialog(), R.id.dialog_delete_confir);
		Phone.settle(2000);
		assertFalse(new File(alice, "zap.txt.hyencrypt").exists());
		// tasks.txt.hyencrypt surviving shows the delete removed only the selected row.
		assertTrue(new File(alice, "tasks.txt.hyencrypt").exists());
		// Matching on the whole list string catches any remaining entry containing zap.
		assertFalse(Phone.names(list).toString().contains("zap"));

		Phone.tapRow(list, "tasks.txt");
		View open = Phone.popup().findViewById(R.id.download_finish_open);
		// The popup's open button becomes visible when the download finishes, which can take up to
		// 20000 ms.
		assertTrue(Phone.until(() -> open.getVisibility() == View.VISIBLE, 20000));
		File phoneFile = new File(((HybroadApplication) Phone.app()).getDownLoadURL(), "tasks.txt");
		assertArrayEquals("the todo".getBytes(), Files.readAllBytes(phoneFile.toPath()));
	}

	private static byte[] xor(String text) {
		// Repeating-key XOR with the same key the box setting uses; "the plan" is 8 bytes, so each
		// key byte is used exactly once. Applying it twice returns the input, so this gives both
		// the files to store and the expected encrypted content.
		byte[] b = text.getBytes();
		byte[] key = "secret12".getBytes();
		for (int i = 0; i < b.length; i++) {
			b[i] ^= key[i % key.length];
		}
		return b;
	}
}
