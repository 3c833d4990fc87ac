/*
 * Before each test, builds the user's local copies of the box databases. disks.db lists three
 * disks, and each disk has its own database with four files and a shared table. The tests read the
 * Share tab's two lists through N2Database. describe() flattens each list into one string of time,
 * owner, recipient and file names, marking files flagged as downloading, so one assertion checks
 * grouping, order and filters together.
 */
package com.n2.familycloud;

import static org.junit.Assert.assertEquals;

import android.database.sqlite.SQLiteDatabase;

import com.n2.familycloud.data.CloudFileData;
import com.n2.familycloud.data.CloudShareData;
import com.n2.familycloud.db.N2Database;
import com.n2.familycloud.db.SQLManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * How N2Database reads the shares of the box's databases for the Share tab: one entry per
 * share time, the files of that share in it, who shared them or with whom, which are downloading.
 */
@RunWith(RobolectricTestRunner.class)
public class ShareQueryRulesTest {
	private static final String T1 = "2024-05-06 10:00:00", T2 = "2024-05-07 10:00:00";

	@Before
	public void alicesCopiesOfTheBoxDatabases() {
		// The databases are created in whatever folder getDBPath returns after these calls, so
		// these calls must come first.
		N2Database.setPath(Phone.app(), "alice", "n2box@familycloud.example");
		N2Database.setDiscChange();
		SQLManager.updateUserName("alice");
		File dir = new File(N2Database.getDBPath());
		dir.mkdirs();
		SQLiteDatabase disks = open(new File(dir, "disks.db"),
				"disks (id INTEGER, alias TEXT, atax TEXT, fsname TEXT, mntdir TEXT, free INTEGER, total INTEGER, ready INTEGER)");
		// Disk 2 is the only one with ready 0, and disk 3 is the backup disk. Each gets a database
		// holding a newer share to the user, which must not show up in the results.
		disks.execSQL("INSERT INTO disks VALUES (1, 'Local Disk 1', '1', '/dev/sda1', '/mnt/usb0', 100, 200, 1),"
				+ " (2, 'Local Disk 2', '2', '/dev/sdb1', '/mnt/usb1', 100, 200, 0),"
				+ " (3, 'Backup Disk 1', '3', '/dev/sdc1', '/mnt/usb3', 100, 200, 1)");
		disks.close();
		// The rows cover each rule. Two owners sharing a.jpg at T1 merge into one entry, and b.mp3
		// at state 2 reads as downloading. The state-0 b.mp3 row at T2 and the share to dave are
		// dropped. The duplicated c.txt row to bob must still name bob once.
		disk(dir, "LocalDisk1.db", new Object[][] {
				// fileID, owner, touser, time, path, state
				{ 1, "bob", "alice", T1, "/bob/a.jpg", 1 }, { 2, "carol", "alice", T1, "/carol/b.mp3", 2 },
				{ 1, "carol", "alice", T1, "/bob/a.jpg", 1 }, { 2, "carol", "alice", T2, "/carol/b.mp3", 0 },
				{ 1, "bob", "dave", T2, "/bob/a.jpg", 1 },
				{ 3, "alice", "bob", T1, "/alice/c.txt", 1 }, { 3, "alice", "carol", T1, "/alice/c.txt", 1 },
				{ 3, "alice", "bob", T1, "/alice/c.txt", 1 }, { 4, "alice", "bob", T2, "/alice/d.mp4", 2 } });
		// not scanned yet, and a backup disk: neither is read
		disk(dir, "LocalDisk2.db", new Object[][] { { 1, "bob", "alice", T2, "/bob/a.jpg", 1 } });
		disk(dir, "BackupDisk1.db", new Object[][] { { 1, "bob", "alice", T2, "/bob/a.jpg", 1 } });
	}

	private static SQLiteDatabase open(File file, String table) {
		file.delete();
		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(file, null);
		db.execSQL("CREATE TABLE " + table);
		return db;
	}

	/** A disk's database with four files (a.jpg, b.mp3, c.txt, d.mp4) and the shared rows. */
	private static void disk(File dir, String name, Object[][] shares) {
		SQLiteDatabase db = open(new File(dir, name), "files (fileID INTEGER PRIMARY KEY, name TEXT, folderID INTEGER,"
				+ " size INTEGER, ctime TEXT, type INTEGER, labels TEXT, deviceName TEXT, shootDevice TEXT, stime TEXT,"
				+ " owner TEXT)");
		db.execSQL("CREATE TABLE shared (fileID INTEGER, owner TEXT, touser TEXT, time TEXT, path TEXT, state INTEGER, opid INTEGER)");
		String[] files = { "a.jpg", "b.mp3", "c.txt", "d.mp4" };
		int[] types = { 3, 1, 4, 2 };
		for (int i = 0; i < files.length; i++) {
			// File IDs 1 to 4 match the shared rows' fileID. a.jpg and b.mp3 are owned by bob, and
			// c.txt and d.mp4 by alice.
			db.execSQL("INSERT INTO files VALUES (?, ?, 5, 100, ?, ?, '', '', '', '', ?)",
					new Object[] { i + 1, files[i], T1, types[i], i < 2 ? "bob" : "alice" });
		}
		for (Object[] s : shares) {
			db.execSQL("INSERT INTO shared VALUES (?, ?, ?, ?, ?, ?, 1)", s);
		}
		db.close();
	}

	private static String describe(List<CloudShareData> shares) {
		List<String> out = new ArrayList<String>();
		for (CloudShareData share : shares) {
			// Each entry prints as "time owner touser:" followed by its file names. An owner or
			// recipient the query leaves unset prints as null.
			StringBuilder sb = new StringBuilder(share.getCTime() + " " + share.getOwner() + " " + share.getTouser() + ":");
			for (CloudFileData f : share.getList()) {
				sb.append(" ").append(f.getName()).append(f.isSelected() ? "(downloading)" : "");
			}
			out.add(sb.toString());
		}
		return out.toString();
	}

	/**
	 * Newest first; a second owner of the same file in a share joins the first; shares to others,
	 * unshared ones (state 0) and disks not scanned yet or for backup are left out.
	 */
	@Test
	public void sharesToMeAreGroupedByTimeWithEveryOwnerOfTheSameFile() {
		List<CloudShareData> toMe = N2Database.getShareToMineData();
		// Owners are joined with the ideographic comma U+3001, and the recipient is unset for
		// shares to the user.
		assertEquals("[" + T1 + " bob\u3001carol null: a.jpg b.mp3(downloading)]", describe(toMe));
		// The file path is the disk's mount directory followed by the shared row's path.
		assertEquals("/mnt/usb0/bob/a.jpg", toMe.get(0).getList().get(0).getPath());
	}

	@Test
	public void sharesFromMeNameEachRecipientOnce() {
		// Recipients are joined with a plain comma, unlike owners, and the T2 share comes first.
		assertEquals("[" + T2 + " null bob: d.mp4(downloading), " + T1 + " null bob,carol: c.txt]",
				describe(N2Database.getShareFromMineData()));
	}

	/** The phone marks a shared file while it downloads it, unmarks it when done, and unmarks all at log-out. */
	@Test
	public void aDownloadMarksItsShareUntilItEnds() {
		// With false the file is marked as downloading, and with true it is unmarked.
		N2Database.setSharedStateTo2("/mnt/usb0/bob/a.jpg", false);
		assertEquals("[" + T1 + " bob\u3001carol null: a.jpg(downloading) b.mp3(downloading)]",
				describe(N2Database.getShareToMineData()));
		N2Database.setSharedStateTo2("/mnt/usb0/bob/a.jpg", true);
		assertEquals("[" + T1 + " bob\u3001carol null: a.jpg b.mp3(downloading)]", describe(N2Database.getShareToMineData()));
		// This clears every mark, including b.mp3 and d.mp4, which were stored with state 2.
		N2Database.setSharedState2To1();
		assertEquals("[" + T1 + " bob\u3001carol null: a.jpg b.mp3]", describe(N2Database.getShareToMineData()));
		assertEquals("[" + T2 + " null bob: d.mp4, " + T1 + " null bob,carol: c.txt]",
				describe(N2Database.getShareFromMineData()));
	}
}
