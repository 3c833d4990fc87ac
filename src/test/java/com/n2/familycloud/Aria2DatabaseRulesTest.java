/*
 * Checks the per-account aria2 stores: the failed-start store keyed by download path, and the
 * finished-task store with name, size and time. Both are static singletons that delAll clears.
 */
package com.n2.familycloud;

import static org.junit.Assert.assertEquals;

import com.n2.familycloud.appliation.HybroadApplication;
import com.n2.familycloud.data.Aria2Data;
import com.n2.familycloud.db.Aria2ErrorDB;
import com.n2.familycloud.db.Aria2FinishDB;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The two aria2 stores: failed starts by path, finished tasks with size and time; per account and box. */
@RunWith(RobolectricTestRunner.class)
public class Aria2DatabaseRulesTest {

	private static List<String> names(List<Aria2Data> list) {
		List<String> out = new ArrayList<String>();
		// Size is appended only when positive, so failed-start entries show just their path and
		// finished ones show "name:size".
		for (Aria2Data d : list) out.add(d.getmName() + (d.getmFileSize() > 0 ? ":" + d.getmFileSize() : ""));
		return out;
	}

	@Test
	public void storesAreKeptPerAccountAndCleared() {
		HybroadApplication app = (HybroadApplication) Phone.app();
		app.setUserName("alice");
		app.setIcebxoJid("n2box@familycloud.example");
		// made by the app once it is in the box
		new java.io.File(app.getFilesDir().getParent(), "database/alice/n2box@familycloud.example").mkdirs();
		Aria2ErrorDB errors = Aria2ErrorDB.getInstance(app);
		errors.insert("http://a/1.iso");
		errors.insert("http://a/2.iso");
		// The path is inserted twice and then deleted once, yet no entry for it remains, while the
		// other path is untouched.
		errors.insert("http://a/1.iso");
		errors.delItem("http://a/1.iso");
		assertEquals(List.of("http://a/2.iso"), names(errors.getAria2ErrorList()));
		Aria2FinishDB finished = Aria2FinishDB.getInstance(app);
		finished.insert("movie.mkv", "g1", 300000, "2026-12-14 10:00:00");
		assertEquals(List.of("movie.mkv:300000"), names(finished.getAria2FinishList()));

		// delAll is static, and the lists read from getInstance afterwards must both be empty.
		Aria2FinishDB.delAll();
		Aria2ErrorDB.delAll();
		assertEquals(List.of(), names(Aria2FinishDB.getInstance(app).getAria2FinishList()));
		assertEquals(List.of(), names(Aria2ErrorDB.getInstance(app).getAria2ErrorList()));
	}
}
