/*
 * Builds alice's copies of disks.db and LocalDisk1.db before each test and checks what N2Database
 * and the recent table read from them. The copies hold five disks of three kinds and a tree mixing
 * her, bob's, public, system, trashed, hidden and encrypted items. Other tests feed
 * DBUpdateUtil.composeDiffDatabase a file path and a proxy callback that records every call. They
 * cover snapshots needing no merge, an unknown name, a diff merged into its base and a diff of
 * another snapshot. The merge test then hands the recorded rows to RefreshUIUtils and checks how
 * the list shown before the merge is updated in place.
 */
package com.n2.familycloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;

import com.n2.familycloud.data.CloudFileData;
import com.n2.familycloud.data.CloudObjectData;
import com.n2.familycloud.db.DBUpdateUtil;
import com.n2.familycloud.db.DataType;
import com.n2.familycloud.db.HDatabase;
import com.n2.familycloud.db.N2Database;
import com.n2.familycloud.inface.XMPPCallback;
import com.n2.familycloud.ui.util.RefreshUIUtils;

import java.io.File;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * What the catalog and the recent tiles list from the phone's copies of
 * the box databases (alice's view), how the disks are named, how a 317 diff is merged
 * (DBUpdateUtil) and how the open folder follows the merged rows (RefreshUIUtils).
 */
@RunWith(RobolectricTestRunner.class)
public class CatalogDataRulesTest {
	/**
	 * Only the key columns are typed; SQLite accepts untyped columns, and the same lists serve the
	 * base file and every diff.
	 */
	private static final String FOLDERS = "folderID INTEGER PRIMARY KEY, name, folder, size, ctime, owner, chown, stat, invisible, pinyin, opid";
	private static final String FILES = "fileID INTEGER PRIMARY KEY, name, folderID, size, ctime, type, labels, deviceName,"
			+ " shootDevice, stime, album, artist, owner, chown, stat, invisible, encrypt, pinyin, opid";
	/**
	 * Directory N2Database reads the copies from, set in setup and used by every helper that names
	 * a file.
	 */
	private File mDir;
	/**
	 * Each callback call recorded as its method name and first argument; mRows collects any list
	 * passed as the second argument.
	 */
	private final List<String> mCalls = new ArrayList<String>();
	private final List<CloudObjectData> mRows = new ArrayList<CloudObjectData>();

	@Before
	public void alicesCopies() {
		// The path is set before getDBPath is read so the copies land where N2Database looks.
		N2Database.setPath(Phone.app(), "alice", "n2box@familycloud.example");
		N2Database.setDiscChange();
		mDir = new File(N2Database.getDBPath());
		SQLiteDatabase disks = create("disks.db", "disks", "id, alias, atax, fsname, mntdir, free, total, ready");
		// Expected names: the two atax '2' disks become HDD2-1 and HDD2-2, the atax '1' disk HDD1,
		// sdb1 USB1 and mmcblk0p1 Sdcard:. Capacity counts only the three local disks: free 100 +
		// 50 + 50 = 200 of total 400 + 100 + 100 = 600.
		disks.execSQL("INSERT INTO disks VALUES (1, 'Local Disk 1', '1', '/dev/sda1', '/mnt/usb0', 100, 400, 1),"
				+ " (2, 'Removable Disk 1', '0', '/dev/sdb1', '/mnt/usb2', 10, 20, 1),"
				+ " (3, 'Removable Disk 2', '0', '/dev/mmcblk0p1', '/mnt/usb3', 10, 20, 1),"
				+ " (4, 'Local Disk 2', '2', '/dev/sdc1', '/mnt/usb4', 50, 100, 1),"
				+ " (5, 'Local Disk 3', '2', '/dev/sdd1', '/mnt/usb5', 50, 100, 1)");
		disks.close();
		// 0 is the disk entry with parent -1 and 1 the mount root. 3 and 4 are the two homes and 5
		// a public folder. Alice's home holds Docs (6), trashed Trips (7), invisible hidden (8)
		// and a system .safebox (10).
		SQLiteDatabase disk = snapshot("LocalDisk1.db");
		folders(disk, "(0, 'Local Disk 1', -1, 'system', 0, 0), (1, '/mnt/usb0', 0, 'public', 0, 0), (2, '.Trash', 1, 'system', 0, 0),"
				+ " (3, 'alice', 1, 'alice', 0, 0), (4, 'bob', 1, 'bob', 0, 0), (5, '图片', 1, 'public', 0, 0),"
				+ " (6, 'Docs', 3, 'alice', 0, 0), (7, 'Trips', 3, 'alice', 1, 0), (8, 'hidden', 3, 'alice', 0, 1),"
				+ " (10, '.safebox', 3, 'system', 0, 0)");
		// Written by hand because folders() copies owner into chown; here bob owns the folder but
		// chown is alice.
		disk.execSQL("INSERT INTO folders VALUES (9, 'Shared', 1, 0, '', 'bob', 'alice', 0, 0, 'shared', 0)");
		// a.txt, plus b.txt owned by bob but inside alice's home, and pub.txt public at the mount
		// root. key.txt.hyencrypt is encrypted, gone.txt has stat 1, and n.txt sits in Docs.
		files(disk, "(1, 'a.txt', 3, 'alice', 0, 0), (2, 'b.txt', 3, 'bob', 0, 0), (3, 'pub.txt', 1, 'public', 0, 0),"
				+ " (4, 'key.txt.hyencrypt', 3, 'alice', 0, 1), (5, 'gone.txt', 3, 'alice', 1, 0), (6, 'n.txt', 6, 'alice', 0, 0)");
		// Trash row for Trips, read back by the merge test before the diff replaces the trash.
		disk.execSQL("INSERT INTO trash VALUES (7, 1, '/alice/Trips', '')");
		disk.close();
	}

	/**
	 * Removes any earlier file so each database starts empty with just this table.
	 */
	private SQLiteDatabase create(String file, String table, String columns) {
		new File(mDir, file).delete();
		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(new File(mDir, file), null);
		db.execSQL("CREATE TABLE " + table + " (" + columns + ")");
		return db;
	}

	/** A disk database (or diff) with the tables and stamps the box writes. */
	private SQLiteDatabase snapshot(String file) {
		SQLiteDatabase db = create(file, "folders", FOLDERS);
		db.execSQL("CREATE TABLE files (" + FILES + ")");
		db.execSQL("CREATE TABLE shared (fileID, owner, touser, time, path, state, opid)");
		db.execSQL("CREATE TABLE trash (ID, Type, SourcePath, DeletedTime)");
		db.execSQL("CREATE TABLE versions (TableName, Version)");
		db.execSQL("INSERT INTO versions VALUES ('folders', 1), ('files', 1), ('shared', 1), ('trash', 1)");
		db.execSQL("CREATE TABLE status (CreatedTime)");
		db.execSQL("INSERT INTO status VALUES ('2026-01-01 00:00:00')");
		return db;
	}

	/** Rows (id, name, parent, owner = chown, stat, invisible). */
	private static void folders(SQLiteDatabase db, String rows) {
		// Reads rows from an SQLite VALUES list, whose columns are named column1 onward. Size is
		// 0, ctime fixed, owner also used as chown, pinyin the lowercased name and opid 0.
		db.execSQL("INSERT INTO folders SELECT column1, column2, column3, 0, '2026-01-01 10:00:00', column4, column4,"
				+ " column5, column6, lower(column2), 0 FROM (VALUES " + rows + ")");
	}

	/** Rows (id, name, folder, owner = chown, stat, encrypt). */
	private static void files(SQLiteDatabase db, String rows) {
		// Same VALUES pattern for files: size 10, type 4, fixed ctime, empty labels and media
		// columns, owner also as chown, invisible 0 and lowercased name as pinyin.
		db.execSQL("INSERT INTO files SELECT column1, column2, column3, 10, '2026-01-01 10:00:00', 4, '', '', '', '', '', '',"
				+ " column4, column4, column5, 0, column6, lower(column2), 0 FROM (VALUES " + rows + ")");
	}

	private static List<String> names(List<CloudObjectData> list) {
		List<String> out = new ArrayList<String>();
		for (CloudObjectData d : list) {
			out.add(d.getName());
		}
		return out;
	}

	/**
	 * Lists folder 1 of /mnt/usb0, the mount root, by name ascending.
	 */
	private List<CloudObjectData> root() {
		return N2Database.getDataByFolder("/mnt/usb0", 1, true, N2Database.Order.nameAsc);
	}

	/** Records what the merge reports to the screen. */
	private XMPPCallback callback() {
		// Every interface method goes through this handler and returns null. A List second
		// argument is added to mRows unchecked, as the rows the screen was told about.
		return (XMPPCallback) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { XMPPCallback.class },
				(proxy, method, args) -> {
					mCalls.add(method.getName() + " " + args[0]);
					if (args.length > 1 && args[1] instanceof List) {
						mRows.addAll((List<CloudObjectData>) args[1]);
					}
					return null;
				});
	}

	@Test
	public void theDiskRootShowsTheUsersPublicAndChownedItemsWithProtectedFoldersFirst() {
		// Items of alice's home (Docs, a.txt) show at the disk root beside public and chowned
		// ones. 图片 leads although it sorts after Docs by name. Left out are Trips (stat 1), hidden
		// (invisible), .safebox and .Trash (system), bob's home, b.txt, the encrypted key file and
		// gone.txt.
		assertEquals(Arrays.asList("图片", "Docs", "Shared", "a.txt", "pub.txt"), names(root()));
		assertEquals(Arrays.asList("n.txt"), names(N2Database.getDataByFolder("/mnt/usb0", 6, true, N2Database.Order.nameAsc)));
		assertEquals(3, N2Database.getUserFolderID("/mnt/usb0"));
		assertEquals("/mnt/usb0/alice/Docs", N2Database.getFolderAbsolutePath("/mnt/usb0", 6));
		// Id 6 is both the Docs folder and the n.txt file: the folder call gives
		// /mnt/usb0/alice/Docs, the file call /mnt/usb0/alice/Docs/n.txt.
		assertEquals("/mnt/usb0/alice/Docs/n.txt", N2Database.getFileAbsolutePath("/mnt/usb0", 6));
		assertEquals(3, N2Database.getFolderParentID("/mnt/usb0", 6));
	}

	@Test
	public void disksAreNamedByKindAndOnlyLocalOnesCountForTheCapacity() {
		List<String> names = names(N2Database.getDiskData());
		assertEquals(Arrays.asList("HDD2-1", "HDD2-2", "HDD1", "USB1", "Sdcard:"), names);
		assertEquals(Arrays.asList(200, 600), Arrays.asList(N2Database.getAllDiscSize()[0], N2Database.getAllDiscSize()[1]));
	}

	/** A recent tile offers the newest file of its kind that is still on a disk of the box. */
	@Test
	public void recentTilesOfferTheNewestFileOfTheirKindStillOnABoxDisk() {
		// a.txt is the newest document on a known disk. away.txt is newer but on Local Disk 9,
		// which disks.db lacks, and p.jpg is of another type. With no video entry the lookup
		// returns null.
		HDatabase.NearlyDatabase nearly = HDatabase.getIntance(Phone.app()).NearlyDatabase;
		nearly.insert(4, 1, "a.txt", "Local Disk 1", "/alice/a.txt", "10", "2026-01-02 10:00:00");
		nearly.insert(4, 3, "pub.txt", "Local Disk 1", "/pub.txt", "10", "2026-01-01 10:00:00");
		nearly.insert(4, 7, "away.txt", "Local Disk 9", "/away.txt", "10", "2026-01-03 10:00:00");
		nearly.insert(3, 9, "p.jpg", "Local Disk 1", "/alice/p.jpg", "10", "2026-01-04 10:00:00");
		assertEquals("a.txt", nearly.getNearlyData(DataType.Document).getName());
		assertEquals("/mnt/usb0", nearly.getNearlyData(DataType.Document).getMntDir());
		assertNull(nearly.getNearlyData(DataType.Video));
	}

	@Test
	public void snapshotsNeedNoMergeAndUnknownNamesFail() {
		// 104 with the base file and 305 with disks.db succeed without merging, recording
		// authentication SUCCESSED and updateData 305. A name that is neither fails and records
		// nothing.
		String base = new File(mDir, "LocalDisk1.db").getPath();
		assertTrue(DBUpdateUtil.composeDiffDatabase(104, base, callback()));
		assertTrue(DBUpdateUtil.composeDiffDatabase(305, new File(mDir, "disks.db").getPath(), callback()));
		assertFalse(DBUpdateUtil.composeDiffDatabase(305, new File(mDir, "Other.db").getPath(), callback()));
		assertEquals(Arrays.asList("authentication SUCCESSED", "updateData 305"), mCalls);
		assertTrue(mRows.isEmpty());
	}

	@Test
	public void aDiffIsMergedIntoItsBaseAndTheOpenFolderFollowsIt() {
		// Captured before the merge; RefreshUIUtils later updates this very list.
		List<CloudObjectData> shown = root();
		assertEquals("/alice/Trips", N2Database.getDeleteFolder("/mnt/usb0", 7)[0]);
		// The diff adds Music and new.txt, repeats a.txt with labels work and has an empty trash
		// table.
		SQLiteDatabase diff = snapshot("LocalDisk1_diff1.db");
		folders(diff, "(11, 'Music', 3, 'alice', 0, 0)");
		files(diff, "(1, 'a.txt', 3, 'alice', 0, 0), (12, 'new.txt', 3, 'alice', 0, 0)");
		diff.execSQL("UPDATE files SET labels = 'work' WHERE fileID = 1");
		diff.close();
		// Expected: one updateData 307 call carrying Music, a.txt and new.txt, the base now
		// holding them, and the diff file deleted.
		assertTrue(DBUpdateUtil.composeDiffDatabase(307, new File(mDir, "LocalDisk1_diff1.db").getPath(), callback()));
		assertEquals(Arrays.asList("updateData 307"), mCalls);
		assertEquals(Arrays.asList("Music", "a.txt", "new.txt"), names(mRows));
		assertEquals(Arrays.asList("图片", "Docs", "Music", "Shared", "a.txt", "new.txt", "pub.txt"), names(root()));
		assertFalse(new File(mDir, "LocalDisk1_diff1.db").exists());
		// the trash is taken whole from the diff, which had none
		assertNull(N2Database.getDeleteFolder("/mnt/usb0", 7));

		View view = Robolectric.buildActivity(Activity.class).setup().get().getWindow().getDecorView();
		List<List<CloudObjectData>> results = new ArrayList<List<CloudObjectData>>();
		RefreshUIUtils refresh = new RefreshUIUtils((type, list) -> results.add(list));
		// With 305 the shown list gains Music but not new.txt; 307 then updates a.txt at index 4
		// with labels work; 304 with only a.txt removes it.
		refresh.refresh(305, 3, view, shown, mRows, N2Database.Order.nameAsc);
		assertEquals(Arrays.asList("图片", "Docs", "Music", "Shared", "a.txt", "pub.txt"), names(shown));
		refresh.refresh(307, 3, view, shown, mRows, N2Database.Order.nameAsc);
		assertEquals("work", ((CloudFileData) shown.get(4)).getLabels());
		refresh.refresh(304, 3, view, shown, mRows.subList(1, 2), N2Database.Order.nameAsc);
		assertEquals(Arrays.asList("图片", "Docs", "Music", "Shared", "pub.txt"), names(shown));
		// The three list callbacks are delivered only once the main looper runs; the last one
		// passes the same list instance that was updated.
		Phone.idle(0);
		assertEquals(3, results.size());
		assertSame(shown, results.get(2));
	}

	@Test
	public void aDiffOfAnotherSnapshotDropsBothFilesSoTheDiskIsFetchedAnew() {
		// Same tables as the base but a different CreatedTime: the merge fails, both files are
		// deleted and no callback is made.
		SQLiteDatabase diff = snapshot("LocalDisk1_diff2.db");
		diff.execSQL("UPDATE status SET CreatedTime = '2026-02-02 00:00:00'");
		diff.close();
		assertFalse(DBUpdateUtil.composeDiffDatabase(304, new File(mDir, "LocalDisk1_diff2.db").getPath(), callback()));
		assertFalse(new File(mDir, "LocalDisk1.db").exists());
		assertFalse(new File(mDir, "LocalDisk1_diff2.db").exists());
		assertTrue(mCalls.isEmpty());
	}
}
