/*
 * Writes memo.txt into the phone's Download folder and opens the safety box. The file is picked
 * through the upload browser: the all category, then the storage root, Download and the file. The
 * box must then hold exactly one matching file under alice/.safebox. Its bytes must equal the text
 * XORed with the key.
 */
package com.n2.familycloud;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Environment;
import android.widget.AdapterView;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A phone file goes into the safety box (201 Encrypted): the box keeps "<id>^<name>.hyencrypt", XORed with the key. */
@RunWith(RobolectricTestRunner.class)
public class SafetyBoxAddFromPhoneTest {

	@Test
	public void uploadsAPhoneFileEncrypted() throws Exception {
		Phone.freshBox("safephone");
		n2box.BoxStandIn.setting("user.alice.safekey", "secret12");
		File sd = Environment.getExternalStorageDirectory();
		File memo = new File(sd, "Download/memo.txt");
		memo.getParentFile().mkdirs();
		Files.write(memo.toPath(), "keep it safe".getBytes());
		Activity home = Phone.loginToHome(Phone.toLogin(), "alice", "alice123");
		Phone.tap(home, R.id.classification_linearlayout_linetwo_safe_box);
		Phone.type(home, R.id.et_set_pwd_affirm, "secret12");
		Phone.tap(home, R.id.bt_my_safebox_into);
		Phone.tap(home, R.id.iv_my_safebox_addfile);
		Phone.tap(Phone.popup(), R.id.fragment_from_phone);
		Phone.settle(500);
		// Each browser level is a separate AdapterView whose rows are tapped by their text; the
		// settles let the next level load.
		Phone.tapRow((AdapterView<?>) home.findViewById(R.id.gridview_upload), home.getString(R.string.classify_all));
		Phone.settle(500);
		Phone.tapRow((AdapterView<?>) home.findViewById(R.id.fragment_upload_video_content), sd.getAbsolutePath());
		Phone.tapRow((AdapterView<?>) home.findViewById(R.id.fragment_upload_video_content), "Download");
		Phone.tapRow((AdapterView<?>) home.findViewById(R.id.fragment_upload_video_content), "memo.txt");
		Phone.tap(home, R.id.addToSafeBoxView);

		File safe = new File(n2box.BoxStandIn.diskRoot(), "alice/.safebox");
		java.io.FileFilter safeMemo = f -> f.getName().matches("\\d+\\^memo\\.txt\\.hyencrypt");
		// listFiles returns null while .safebox does not exist yet, hence the null check before
		// the length.
		assertTrue(Phone.until(() -> safe.listFiles(safeMemo) != null && safe.listFiles(safeMemo).length == 1, 10000));
		File kept = safe.listFiles(safeMemo)[0];
		byte[] plain = "keep it safe".getBytes();
		byte[] key = "secret12".getBytes();
		// The key repeats: byte i is XORed with key[i % 8]. The 12-byte text thus uses key bytes 0
		// to 7, then 0 to 3 again.
		for (int i = 0; i < plain.length; i++) {
			plain[i] ^= key[i % key.length];
		}
		assertArrayEquals(plain, Files.readAllBytes(kept.toPath()));
	}
}
