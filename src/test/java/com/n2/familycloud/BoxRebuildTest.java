package com.n2.familycloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.widget.ListView;

import com.n2.familycloud.db.N2Database;
import com.n2.familycloud.ui.fragment.RebuildIndexFragment;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Box settings → rebuild a disk's index (607): the box answers Rebuilding, rescans, Success; the app fetches the disk anew. */
@RunWith(RobolectricTestRunner.class)
public class BoxRebuildTest {

	@Test
	public void rebuildsTheIndexOfADisk() throws Exception {
		Activity home = Phone.boxSettings("rebuild");
		// a file put on the disk past the box's index (e.g. over the LAN share)
		Phone.boxFile("alice/notes.txt", 100, System.currentTimeMillis());
		File local = new File(N2Database.getDBPath(), "LocalDisk1.db");
		assertEquals(0, count(local, "notes.txt"));

		Phone.tap(home, R.id.cloud_set_rebuild);
		assertTrue(Phone.shown(home) instanceof RebuildIndexFragment);
		ListView disks = (ListView) home.findViewById(R.id.rebuild_index_listview);
		assertEquals("[HDD1]", Phone.rows(disks).toString());
		// The select control is tapped on a view the adapter builds for position 0, not on a child
		// taken from the ListView.
		Phone.tap(disks.getAdapter().getView(0, null, disks), R.id.rebuild_index_selected);
		Phone.tap(home, R.id.rebuild_index);
		// Waits up to ten seconds. local.exists() covers the moment the old copy is gone and the
		// new one not yet written, and count returns -1 while the file cannot be opened, keeping
		// the wait going.
		Phone.until(() -> local.exists() && count(local, "notes.txt") == 1, 10000);
		assertEquals(1, count(local, "notes.txt"));
	}

	/**
	 * Counts live rows (stat 0) of the given name, opening the copy read-only so the check never
	 * writes to it; returns -1 if it cannot be opened.
	 */
	private static int count(File db, String name) {
		SQLiteDatabase d;
		try {
			d = SQLiteDatabase.openDatabase(db.getPath(), null, SQLiteDatabase.OPEN_READONLY);
		} catch (android.database.sqlite.SQLiteException e) {
			return -1; // the app is just replacing its copy
		}
		Cursor c = d.rawQuery("SELECT count(*) FROM files WHERE name = ? AND stat = 0", new String[] { name });
		c.moveToFirst();
		int n = c.getInt(0);
		c.close();
		d.close();
		return n;
	}
}
