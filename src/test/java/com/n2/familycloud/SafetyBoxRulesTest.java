/*
 * Builds alice's local copies of the box databases directly with SQLite, then queries
 * N2Database.getSafetyFile by letter, with no box or login involved. disks.db maps disk ids and
 * atax values to mount dirs. Each disk database holds a files table whose rows each exercise one
 * filter. The before step sets the path, calls setDiscChange and sets the user name first, because
 * getDBPath and the queries read them. The last test checks SafetyBoxButtomView on its own.
 */
package com.n2.familycloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;

import com.n2.familycloud.data.CloudObjectData;
import com.n2.familycloud.db.N2Database;
import com.n2.familycloud.db.SQLManager;
import com.n2.familycloud.ui.view.SafetyBoxButtomView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** What N2Database lists in the safety box, and the safety box's bottom bar refusing work when not logged in. */
@RunWith(RobolectricTestRunner.class)
public class SafetyBoxRulesTest {

	@Before
	public void alicesCopiesOfTheBoxDatabases() {
		N2Database.setPath(Phone.app(), "alice", "n2box@familycloud.example");
		N2Database.setDiscChange();
		SQLManager.updateUserName("alice");
		// getDBPath is read only after setPath, so the directory is alice's for this box JID.
		File dir = new File(N2Database.getDBPath());
		dir.mkdirs();
		SQLiteDatabase disks = open(new File(dir, "disks.db"),
				"disks (id INTEGER, alias TEXT, atax TEXT, fsname TEXT, mntdir TEXT, free INTEGER, total INTEGER, ready INTEGER)");
		// Disks 1 and 2 are at /mnt/usb0 and /mnt/usb1, and disk 3 is at /mnt/usb3. Descending
		// atax order reads disk 2 (usb1) before disk 1 (usb0).
		disks.execSQL("INSERT INTO disks VALUES (1, 'Local Disk 1', '1', '/dev/sda1', '/mnt/usb0', 100, 200, 1),"
				+ " (2, 'Local Disk 2', '2', '/dev/sdb1', '/mnt/usb1', 100, 200, 1),"
				+ " (3, 'Backup Disk 1', '3', '/dev/sdc1', '/mnt/usb3', 100, 200, 1)");
		disks.close();
		// Rows left out of every result: photo.jpg has encrypt 0, pic has chown bob, pad has stat
		// 1, pen has invisible 1 and pit has folderID 0. pact is owned by bob but has chown alice,
		// so it is kept.
		disk(dir, "LocalDisk1.db", new Object[][] {
				// name, pinyin, owner, chown, stat, invisible, folderID, encrypt
				{ "1^plan.txt.hyencrypt", "plan", "alice", "alice", 0, 0, 5, 1 },
				{ "2^Poem.txt.hyencrypt", "Poem", "alice", "alice", 0, 0, 5, 1 },
				{ "3^pact.txt.hyencrypt", "pact", "bob", "alice", 0, 0, 5, 1 },
				{ "photo.jpg", "photo", "alice", "alice", 0, 0, 5, 0 },
				{ "4^pic.jpg.hyencrypt", "pic", "bob", "bob", 0, 0, 5, 1 },
				{ "5^pad.txt.hyencrypt", "pad", "alice", "alice", 1, 0, 5, 1 },
				{ "6^pen.txt.hyencrypt", "pen", "alice", "alice", 0, 1, 5, 1 },
				{ "7^pit.txt.hyencrypt", "pit", "alice", "alice", 0, 0, 0, 1 },
				{ "8^报告.doc.hyencrypt", "baogao", "alice", "alice", 0, 0, 5, 1 },
				{ "9^1月.txt.hyencrypt", "1yue", "alice", "alice", 0, 0, 5, 1 } });
		// plan repeats a name from the first disk; pig exists only here.
		disk(dir, "LocalDisk2.db", new Object[][] {
				{ "1^plan.txt.hyencrypt", "plan", "alice", "alice", 0, 0, 5, 1 },
				{ "2^pig.txt.hyencrypt", "pig", "alice", "alice", 0, 0, 5, 1 } });
		// pod starts with p but sits on the backup disk, so "P" must not list it.
		disk(dir, "BackupDisk1.db", new Object[][] { { "3^pod.txt.hyencrypt", "pod", "alice", "alice", 0, 0, 5, 1 } });
	}

	private static SQLiteDatabase open(File file, String table) {
		// Any earlier file is deleted, so each run starts from exactly the rows given. table is
		// the name and column list that follows CREATE TABLE.
		file.delete();
		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(file, null);
		db.execSQL("CREATE TABLE " + table);
		return db;
	}

	private static void disk(File dir, String name, Object[][] files) {
		// fileID is an INTEGER PRIMARY KEY and is numbered by SQLite. size, type and the text
		// columns get fixed values, so only the eight bound columns vary.
		SQLiteDatabase db = open(new File(dir, name), "files (fileID INTEGER PRIMARY KEY, name TEXT, pinyin TEXT, owner TEXT,"
				+ " chown TEXT, stat INTEGER, invisible INTEGER, folderID INTEGER, encrypt INTEGER, size INTEGER, ctime TEXT,"
				+ " type INTEGER, labels TEXT, deviceName TEXT, shootDevice TEXT, stime TEXT)");
		for (Object[] f : files) {
			// The bind arguments follow the column order given in the comment above the rows:
			// name, pinyin, owner, chown, stat, invisible, folderID, encrypt.
			db.execSQL("INSERT INTO files (name, pinyin, owner, chown, stat, invisible, folderID, encrypt, size, ctime, type,"
					+ " labels, deviceName, shootDevice, stime) VALUES (?, ?, ?, ?, ?, ?, ?, ?, 10, '', 4, '', '', '', '')", f);
		}
		db.close();
	}

	private static List<String> names(List<CloudObjectData> files) {
		List<String> out = new ArrayList<String>();
		for (CloudObjectData f : files) {
			// Joining name and mount dir with @ shows which disk each result came from.
			out.add(f.getName() + "@" + f.getMntDir());
		}
		return out;
	}

	/**
	 * A letter lists alice's (or given to her) encrypted files in a folder whose pinyin starts with it in either case;
	 * plain, others', deleted, hidden and folderless files and backup disks are left out; a name on two disks shows once,
	 * from the disk read first (disks in descending atax order).
	 */
	@Test
	public void aLetterListsHerEncryptedFilesOnceAcrossLocalDisks() {
		// Trace for "P": usb1 is read first and gives plan and pig. usb0 then gives Poem, whose
		// capital P still matches, and pact. usb0's plan is dropped as a repeated name, and pod is
		// on the backup disk.
		assertEquals("[1^plan.txt.hyencrypt@/mnt/usb1, 2^pig.txt.hyencrypt@/mnt/usb1, 2^Poem.txt.hyencrypt@/mnt/usb0,"
				+ " 3^pact.txt.hyencrypt@/mnt/usb0]", names(N2Database.getSafetyFile("P")).toString());
		// 报告 is matched through its pinyin baogao, which starts with b.
		assertEquals("[8^报告.doc.hyencrypt@/mnt/usb0]", names(N2Database.getSafetyFile("B")).toString());
	}

	/** "#" gathers the names that start with no letter. */
	@Test
	public void hashListsNamesStartingWithNoLetter() {
		// 1月 has pinyin 1yue, which starts with a digit, so it falls under #.
		assertEquals("[9^1月.txt.hyencrypt@/mnt/usb0]", names(N2Database.getSafetyFile("#")).toString());
	}

	/** On Wi-Fi but without a login every button of the bar only says the network is unavailable; no dialog opens. */
	@Test
	public void theBarRefusesEveryButtonWhenNotLoggedIn() {
		// Wi-Fi is set, so the missing login is the only thing that differs from a working state.
		Phone.network(ConnectivityManager.TYPE_WIFI);
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		SafetyBoxButtomView bar = new SafetyBoxButtomView(a);
		a.setContentView(bar);
		// A count of 1 makes the bar act as though one file were selected, so each button would
		// otherwise do its work.
		bar.setCount(1);
		int[] buttons = { R.id.view_safety_bottom_remove, R.id.view_safety_bottom_download, R.id.view_safety_bottom_delete,
				R.id.view_safety_bottom_rename };
		for (int id : buttons) {
			Phone.tap(a, id);
			assertEquals(a.getString(R.string.error_100000), Phone.toast());
			// getLatestDialog staying null after each tap shows that none of the four buttons
			// opened a dialog.
			assertNull(ShadowDialog.getLatestDialog());
		}
	}
}
