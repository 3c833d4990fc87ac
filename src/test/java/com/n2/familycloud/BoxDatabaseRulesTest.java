/*
 * Builds small SQLite copies of disks.db and LocalDisk1.db in the directory N2Database reads for
 * alice. It then asserts what N2Database and the recent-files table return for the trash, label
 * and recent pages. Both files are deleted and recreated before every test, so rows inserted by
 * one test never reach another. The folder() and file() helpers fill every column the queries do
 * not filter on with fixed values. A test therefore states only ids, names, parents, owners, type,
 * labels and the stat and encrypt flags.
 */
package com.n2.familycloud;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.sqlite.SQLiteDatabase;

import com.n2.familycloud.data.CloudFolderFileData;
import com.n2.familycloud.data.CloudObjectData;
import com.n2.familycloud.db.HDatabase;
import com.n2.familycloud.db.N2Database;
import com.n2.familycloud.ui.fragment.NearlyFileMoreFragment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * What the trash, label and recent screens read from the phone's copies of the
 * box databases (alice's view of Local Disk 1, files of bob and of the safety box mixed in).
 */
@RunWith(RobolectricTestRunner.class)
public class BoxDatabaseRulesTest {
	/**
	 * Handle on LocalDisk1.db, opened in setup and used by folder(), file() and the raw trash
	 * inserts; it stays open for the whole test.
	 */
	private SQLiteDatabase mDisk;

	@Before
	public void copiesOfTheBoxDatabases() {
		// The path is set before getDBPath is read, because the copies must sit in the directory
		// N2Database will open.
		N2Database.setPath(Phone.app(), "alice", "n2box@familycloud.example");
		N2Database.setDiscChange();
		File dir = new File(N2Database.getDBPath());
		// Deleting first means openOrCreate starts from an empty file, so CREATE TABLE cannot fail
		// on a table left by an earlier run.
		new File(dir, "disks.db").delete();
		new File(dir, "LocalDisk1.db").delete();
		SQLiteDatabase disks = SQLiteDatabase.openOrCreateDatabase(new File(dir, "disks.db"), null);
		disks.execSQL("CREATE TABLE disks (id INTEGER, alias TEXT, atax TEXT, fsname TEXT, mntdir TEXT,"
				+ " free INTEGER, total INTEGER, ready INTEGER)");
		// A single ready disk mounted at /mnt/usb0; that mount dir prefixes the paths the tests
		// expect, e.g. /mnt/usb0/alice/docs/a.txt.
		disks.execSQL("INSERT INTO disks VALUES (1, 'Local Disk 1', '1', '/dev/sda1', '/mnt/usb0', 100, 200, 1)");
		disks.close();
		mDisk = SQLiteDatabase.openOrCreateDatabase(new File(dir, "LocalDisk1.db"), null);
		mDisk.execSQL("CREATE TABLE folders (folderID INTEGER PRIMARY KEY, name TEXT, folder INTEGER, size INTEGER,"
				+ " ctime TEXT, owner TEXT, chown TEXT, stat INTEGER, invisible INTEGER, pinyin TEXT, opid INTEGER)");
		mDisk.execSQL("CREATE TABLE files (fileID INTEGER PRIMARY KEY, name TEXT, folderID INTEGER, size INTEGER,"
				+ " ctime TEXT, type INTEGER, labels TEXT, deviceName TEXT, shootDevice TEXT, stime TEXT, album TEXT,"
				+ " artist TEXT, owner TEXT, chown TEXT, stat INTEGER, invisible INTEGER, encrypt INTEGER, pinyin TEXT,"
				+ " opid INTEGER)");
		mDisk.execSQL("CREATE TABLE trash (ID INTEGER, Type INTEGER, SourcePath TEXT, DeletedTime TEXT)");
		// Base tree: folder 1 is the mount root with parent 0, and .Trash (2) and alice's home (3)
		// both hang under it; tests attach their rows to these ids.
		folder(1, "/mnt/usb0", 0, "public", 0);
		folder(2, ".Trash", 1, "system", 0);
		folder(3, "alice", 1, "alice", 0);
	}

	/**
	 * Inserts a folder row with size 0 and a fixed ctime. Owner is written to both owner and
	 * chown, the name doubles as pinyin, and invisible and opid are 0.
	 */
	private void folder(int id, String name, int parent, String owner, int stat) {
		mDisk.execSQL("INSERT INTO folders VALUES (?, ?, ?, 0, '2026-01-01 10:00:00', ?, ?, ?, 0, ?, 0)",
				new Object[] { id, name, parent, owner, owner, stat, name });
	}

	/**
	 * Inserts a file row with size 5, empty media columns, owner copied into chown, invisible 0
	 * and the name as pinyin. Type, labels, stat and encrypt are the values under test.
	 */
	private void file(int id, String name, int folder, int type, String labels, String owner, int stat, int encrypt) {
		mDisk.execSQL("INSERT INTO files VALUES (?, ?, ?, 5, '2026-01-01 10:00:00', ?, ?, '', '', '', '', '', ?, ?,"
				+ " ?, 0, ?, ?, 0)", new Object[] { id, name, folder, type, labels, owner, owner, stat, encrypt, name });
	}

	/**
	 * Reduces a result to its names so a whole list compares as one string.
	 */
	private static List<String> names(List<CloudObjectData> list) {
		List<String> names = new ArrayList<String>();
		for (CloudObjectData d : list) {
			names.add(d.getName());
		}
		return names;
	}

	/** The trash lists each trashed item of the user once (folders first), by its own name, and tells where it was. */
	@Test
	public void trashListsTheUsersTrashedItemsOnce() {
		// Only direct children of .Trash (2) with stat 1 owned by alice should list: 4^old and
		// 10^a.txt. b.txt and c.txt sit inside the trashed folder and sub has stat 3. 13^bob.txt
		// is bob's and live.txt has stat 0. The id^ prefix is dropped from the shown name.
		folder(4, "4^old", 2, "alice", 1);
		folder(5, "sub", 4, "alice", 3);
		file(10, "10^a.txt", 2, 4, "", "alice", 1, 0);
		file(11, "b.txt", 4, 4, "", "alice", 1, 0);
		file(12, "c.txt", 5, 4, "", "alice", 1, 0);
		file(13, "13^bob.txt", 2, 4, "", "bob", 1, 0);
		file(14, "live.txt", 3, 4, "", "alice", 0, 0);
		// Trash rows link an id to its source path and deletion time; the file path comes back
		// prefixed with the mount dir, the folder path as stored.
		mDisk.execSQL("INSERT INTO trash VALUES (10, 0, '/alice/docs/a.txt', '2026-02-03 04:05:06')");
		mDisk.execSQL("INSERT INTO trash VALUES (4, 1, '/alice/old', '2026-02-03 04:05:07')");

		// old comes before a.txt although a sorts first by name, because folders are listed ahead
		// of files.
		assertEquals("[old, a.txt]", names(N2Database.getCarpageData(N2Database.Order.nameAsc)).toString());
		assertTrue(N2Database.hasDeleteData());
		assertArrayEquals(new String[] { "/mnt/usb0/alice/docs/a.txt", "2026-02-03 04:05:06" },
				N2Database.getDeleteFile("/mnt/usb0", 10));
		assertArrayEquals(new String[] { "/alice/old", "2026-02-03 04:05:07" },
				N2Database.getDeleteFolder("/mnt/usb0", 4));
	}

	/** An emptied trash (items tombstoned by the box) has nothing left to clean. */
	@Test
	public void emptiedTrashHasNoData() {
		// Both rows have stat 2; the empty result shows such rows count neither as trash entries
		// nor as data to clean.
		file(10, "10^a.txt", 2, 4, "", "alice", 2, 0);
		folder(4, "4^old", 2, "alice", 2);

		assertEquals(0, N2Database.getCarpageData(N2Database.Order.nameAsc).size());
		assertFalse(N2Database.hasDeleteData());
	}

	/** Each label of the user's live, plain files of a type is one group; a group lists its files. */
	@Test
	public void labelsGroupTheUsersFiles() {
		// Expected groups: a.jpg gives trip and family, b.jpg repeats trip and c.jpg has none.
		// bobs (bob's file), gone (stat 1), secret (encrypted) and songs (type 1) make no group.
		// Groups keep first-seen order, so trip, family.
		file(20, "a.jpg", 3, 3, "trip,family", "alice", 0, 0);
		file(21, "b.jpg", 3, 3, "trip", "alice", 0, 0);
		file(22, "c.jpg", 3, 3, "", "alice", 0, 0);
		file(23, "d.jpg", 3, 3, "bobs", "bob", 0, 0);
		file(24, "e.jpg", 2, 3, "gone", "alice", 1, 0);
		file(25, "f.jpg.hyencrypt", 3, 3, "secret", "alice", 0, 1);
		file(26, "g.mp3", 3, 1, "songs", "alice", 0, 0);

		List<CloudObjectData> groups = N2Database.getGroupData(3, CloudFolderFileData.GroupType.Label);
		List<String> labels = new ArrayList<String>();
		for (CloudObjectData g : groups) {
			labels.add(((CloudFolderFileData) g).getDisplayName());
		}
		assertEquals("[trip, family]", labels.toString());
		// The trip group lists both files carrying that label.
		assertEquals("[a.jpg, b.jpg]", names(N2Database.getData((CloudFolderFileData) groups.get(0))).toString());
	}

	/** The 1/7/30-day pages take the files opened in that span whose file the box still has. */
	@Test
	public void recentPagesTakeTheirDays() {
		file(30, "today.txt", 3, 4, "", "alice", 0, 0);
		file(31, "week.txt", 3, 4, "", "alice", 0, 0);
		file(32, "month.txt", 3, 4, "", "alice", 0, 0);
		// getTime with 0, 3, 20 and 40 gives stamps the pages place in the 1-, 7- and 30-day
		// spans; old.txt is outside them all and has no file row either.
		HDatabase.NearlyDatabase nearly = HDatabase.getIntance(Phone.app()).NearlyDatabase;
		nearly.insert(4, 30, "today.txt", "Local Disk 1", "/alice/today.txt", "5", NearlyFileMoreFragment.getTime(0));
		nearly.insert(4, 0, "week.txt", "Local Disk 1", "/alice/week.txt", "5", NearlyFileMoreFragment.getTime(3));
		nearly.insert(4, 32, "month.txt", "Local Disk 1", "/alice/month.txt", "5", NearlyFileMoreFragment.getTime(20));
		nearly.insert(4, 0, "removed.txt", "Local Disk 1", "/alice/removed.txt", "5", NearlyFileMoreFragment.getTime(0));
		nearly.insert(4, 34, "old.txt", "Local Disk 1", "/alice/old.txt", "5", NearlyFileMoreFragment.getTime(40));

		assertEquals("[today.txt]", names(nearly.getNearlyData(1)).toString());
		assertEquals("[today.txt, week.txt]", names(nearly.getNearlyData(7)).toString());
		assertEquals("[today.txt, week.txt, month.txt]", names(nearly.getNearlyData(30)).toString());
		// week.txt was inserted with id 0, yet the page reports 31, the fileID of the live file of
		// that name. removed.txt, also id 0, matches no file and is left out of every page.
		assertEquals(31, nearly.getNearlyData(7).get(1).getId());
	}
}
