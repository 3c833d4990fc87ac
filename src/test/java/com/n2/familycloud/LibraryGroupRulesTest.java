/*
 * Builds the SQLite files N2Database reads, one disks.db with a single ready local disk and that
 * disk's folders and files tables, then calls N2Database's group, paging and folder queries
 * directly, without the UI. Each test inserts its own files through file() into a fixed tree: a
 * mount root, the user's folder under it and two year folders under that. counts() turns every
 * group into "name count [files]" by asking N2Database for both the group's count and its files,
 * so one assertion checks the group query, the count query and the per-group query together.
 */
package com.n2.familycloud;

import static org.junit.Assert.assertEquals;

import android.database.sqlite.SQLiteDatabase;

import com.n2.familycloud.data.CloudFolderFileData;
import com.n2.familycloud.data.CloudFolderFileData.GroupType;
import com.n2.familycloud.data.CloudImageData;
import com.n2.familycloud.data.CloudObjectData;
import com.n2.familycloud.data.ImageGroupData;
import com.n2.familycloud.db.DataType;
import com.n2.familycloud.db.FileDataManager;
import com.n2.familycloud.db.N2Database;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The grouping rules the libraries rest on: N2Database/SQLManager group queries by
 * singer, album, uploading and shooting device, folder, label and shooting time, ImageGroupData's
 * paging of a time group, and FileDataManager's hand-over of a photo list to the player.
 */
@RunWith(RobolectricTestRunner.class)
public class LibraryGroupRulesTest {
	/**
	 * Handle to the disk's database, kept open so each file() call can insert into it.
	 */
	private SQLiteDatabase mDisk;
	/**
	 * Next file id; every file() call takes one, so ids in a test are 10, 11, 12 and so on.
	 */
	private int mNextId = 10;

	@Before
	public void disk() {
		// The database directory depends on the user and box given here, and the files below are
		// written into it.
		N2Database.setPath(Phone.app(), "alice", "box");
		File dir = new File(N2Database.getDBPath());
		SQLiteDatabase disks = SQLiteDatabase.openOrCreateDatabase(new File(dir, "disks.db"), null);
		disks.execSQL("CREATE TABLE disks (id INTEGER, alias TEXT, atax TEXT, fsname TEXT, mntdir TEXT, free INTEGER,"
				+ " total INTEGER, ready INTEGER)");
		disks.execSQL("INSERT INTO disks VALUES (1, 'Local Disk 1', '1', 'sda1', '/mnt/usb0', 100, 200, 1)");
		disks.close();
		// Called once disks.db holds the disk row, before the disk's own database is created.
		N2Database.setDiscChange();
		// The disk database's file name is the alias with its spaces dropped.
		mDisk = SQLiteDatabase.openOrCreateDatabase(new File(dir, "LocalDisk1.db"), null);
		mDisk.execSQL("CREATE TABLE folders (folderID INTEGER PRIMARY KEY, name TEXT, folder INTEGER, size INTEGER,"
				+ " ctime TEXT, owner TEXT, chown TEXT, stat INTEGER, invisible INTEGER, pinyin TEXT, opid INTEGER)");
		mDisk.execSQL("CREATE TABLE files (fileID INTEGER PRIMARY KEY, name TEXT, folderID INTEGER, size INTEGER,"
				+ " ctime TEXT, type INTEGER, labels TEXT, deviceName TEXT, shootDevice TEXT, stime TEXT, album TEXT,"
				+ " artist TEXT, owner TEXT, chown TEXT, stat INTEGER, invisible INTEGER, encrypt INTEGER, pinyin TEXT,"
				+ " opid INTEGER)");
		// Folder 1 is the mount root with parent 0; folder 2 is the user's folder under it, and
		// folders 3 and 4 (named 2019 and 2020) sit under folder 2.
		mDisk.execSQL("INSERT INTO folders VALUES (1, '/mnt/usb0', 0, 0, '', 'public', 'public', 0, 0, '/mnt/usb0', 0)");
		mDisk.execSQL("INSERT INTO folders VALUES (2, 'alice', 1, 0, '', 'alice', 'alice', 0, 0, 'alice', 0)");
		mDisk.execSQL("INSERT INTO folders VALUES (3, '2019', 2, 0, '', 'alice', 'alice', 0, 0, '2019', 0)");
		mDisk.execSQL("INSERT INTO folders VALUES (4, '2020', 2, 0, '', 'alice', 'alice', 0, 0, '2020', 0)");
	}

	/** A live file of alice in folder; album, artist, device and shoot device as given. */
	private int file(String name, int folder, DataType type, String album, String artist, String labels,
			String device, String shootDevice, String stime) {
		// The given time is written as both ctime and stime; the pinyin column gets the
		// lower-cased name, and size, owner, stat, invisible and encrypt are fixed.
		int id = mNextId++;
		mDisk.execSQL("INSERT INTO files VALUES (?, ?, ?, 10, ?, ?, ?, ?, ?, ?, ?, ?, 'alice', 'alice', 0, 0, 0, ?, 0)",
				new Object[] { id, name, folder, stime, type.ordinal(), labels, device, shootDevice, stime, album, artist,
						name.toLowerCase() });
		return id;
	}

	/**
	 * Folder groups are named by their display name; all other items by getName.
	 */
	private static List<String> names(List<? extends CloudObjectData> list) {
		List<String> out = new ArrayList<String>();
		for (CloudObjectData d : list) {
			out.add(d instanceof CloudFolderFileData ? ((CloudFolderFileData) d).getDisplayName() : d.getName());
		}
		return out;
	}

	/**
	 * For a singer group with two songs this yields, for example, "Adele 2 [b.mp3, a.mp3]".
	 */
	private static List<String> counts(List<CloudObjectData> groups) {
		List<String> out = new ArrayList<String>();
		for (CloudObjectData g : groups) {
			CloudFolderFileData d = (CloudFolderFileData) g;
			out.add(d.getDisplayName() + " " + N2Database.getGroupFileCount(d.getType(), d) + " "
					+ names(N2Database.getData(d)));
		}
		return out;
	}

	@Test
	public void songsGroupBySingerAndAlbumWithEmptyTagsUnderUnknown() {
		int audio = DataType.Audio.ordinal();
		file("b.mp3", 3, DataType.Audio, "Hello", "Adele", "", "", "", "2020-01-01 10:00:00");
		file("a.mp3", 3, DataType.Audio, "", "Adele", "", "", "", "2020-01-01 10:00:00");
		file("c.mp3", 3, DataType.Audio, "", "", "", "", "", "2020-01-01 10:00:00");
		file("d.mp4", 3, DataType.Video, "Hello", "Bob", "", "", "", "2020-01-01 10:00:00");
		// c.mp3 has no artist and goes to the 未知 group alone; the other two share a singer, and
		// d.mp4 is a video, so the audio query leaves it out.
		assertEquals(List.of("未知 1 [c.mp3]", "Adele 2 [b.mp3, a.mp3]"), counts(N2Database.getGroupData(audio, GroupType.Singer)));
		// By album, a.mp3 and c.mp3 lack one and fall under 未知 together, and only b.mp3 names an
		// album.
		assertEquals(List.of("未知 2 [a.mp3, c.mp3]", "Hello 1 [b.mp3]"), counts(N2Database.getGroupData(audio, GroupType.Album)));
		// the songs of one singer, picked letter by letter as the singer page loads them
		assertEquals(List.of("a.mp3"), names(N2Database.getAudioFile("Adele", null, "A")));
		// A song without a singer is found through the 未知 group name, just as it is listed.
		assertEquals(List.of("c.mp3"), names(N2Database.getAudioFile("未知", null, "C")));
	}

	@Test
	public void devicesGroupOnlyFilesThatNameOne() {
		int video = DataType.Video.ordinal();
		int image = DataType.Image.ordinal();
		// Files with an empty device field must not form a group of their own.
		file("up.mp4", 3, DataType.Video, "", "", "", "MI 6", "", "2020-01-01 10:00:00");
		file("copied.mp4", 3, DataType.Video, "", "", "", "", "", "2020-01-01 10:00:00");
		file("p.jpg", 3, DataType.Image, "", "", "", "MI 6", "Nexus 5", "2020-01-01 10:00:00");
		file("q.jpg", 3, DataType.Image, "", "", "", "", "", "2020-01-01 10:00:00");
		assertEquals(List.of("MI 6 1 [up.mp4]"), counts(N2Database.getGroupData(video, GroupType.Devcie)));
		// Photos group by the shooting device, not by the uploading device that p.jpg also names.
		assertEquals(List.of("Nexus 5 1 [p.jpg]"), counts(N2Database.getGroupData(image, GroupType.ShootDevice)));
	}

	@Test
	public void labelsSplitIntoOneGroupEach() {
		int doc = DataType.Document.ordinal();
		// The labels are comma-separated, so a.doc joins two groups; c.doc has none and joins no
		// group.
		file("a.doc", 3, DataType.Document, "", "", "家庭,旅行", "", "", "2020-01-01 10:00:00");
		file("b.pdf", 4, DataType.Document, "", "", "旅行", "", "", "2020-01-01 10:00:00");
		file("c.doc", 4, DataType.Document, "", "", "", "", "", "2020-01-01 10:00:00");
		assertEquals(List.of("家庭 1 [a.doc]", "旅行 2 [a.doc, b.pdf]"), counts(N2Database.getGroupData(doc, GroupType.Label)));
	}

	@Test
	public void foldersAreAlbumsEvenWhenTheirPhotosShareNames() {
		// Two folders each hold a photo with the same name, and both are counted, because grouping
		// is by folder and not by name.
		file("IMG_0001.jpg", 3, DataType.Image, "", "", "", "", "", "2019-05-01 10:00:00");
		file("IMG_0001.jpg", 4, DataType.Image, "", "", "", "", "", "2020-05-01 10:00:00");
		file("IMG_0002.jpg", 4, DataType.Image, "", "", "", "", "", "2020-05-01 10:00:00");
		assertEquals(List.of("2020 2 [IMG_0001.jpg, IMG_0002.jpg]", "2019 1 [IMG_0001.jpg]"),
				counts(N2Database.getGroupData(DataType.Image.ordinal(), GroupType.Folder)));
	}

	@Test
	public void photosGroupByShootingDayMonthAndYearNewestFirst() {
		file("a.jpg", 3, DataType.Image, "", "", "", "", "", "2020-05-01 10:00:00");
		file("b.jpg", 3, DataType.Image, "", "", "", "", "", "2020-05-03 10:00:00");
		file("c.jpg", 3, DataType.Image, "", "", "", "", "", "2019-12-31 23:00:00");
		// The first argument picks the span: 0 gives days, 1 months and 2 years, each newest
		// first; the 23:00 photo stays on its own calendar day.
		assertEquals(List.of("2020-05-03", "2020-05-01", "2019-12-31"), times(N2Database.getImageGroup(0, null, -1, null, null)));
		assertEquals(List.of("2020-05", "2019-12"), times(N2Database.getImageGroup(1, null, -1, null, null)));
		assertEquals(List.of("2020", "2019"), times(N2Database.getImageGroup(2, null, -1, null, null)));
	}

	private static List<String> times(List<ImageGroupData> groups) {
		List<String> out = new ArrayList<String>();
		for (ImageGroupData g : groups) {
			out.add(g.getTime());
		}
		return out;
	}

	@Test
	public void aTimeGroupShowsSevenPhotosAndMoreUntilAllAreRead() {
		for (int i = 0; i < 10; i++) {
			// The minutes run from 00 to 09, so p9.jpg is the newest and must come first.
			file("p" + i + ".jpg", 3, DataType.Image, "", "", "", "", "", "2020-05-01 10:0" + i + ":00");
		}
		// Placeholder item with id -1 that the first page appends after its photos.
		CloudImageData more = new CloudImageData();
		more.setId(-1);
		ImageGroupData day = N2Database.getImageGroup(0, null, -1, null, null).get(0);
		// false asks for the first page only: seven photos plus the placeholder makes eight
		// entries, while the group still counts all ten.
		N2Database.getImageGroupData(0, day, false, more, (Object) null);
		assertEquals(ImageGroupData.ImageGroupType.COUNT_SEVEN, day.getImageType());
		assertEquals(10, day.getCount());
		assertEquals(8, day.getList().size());
		assertEquals("p9.jpg", day.getList().get(0).getName());
		assertEquals(more, day.getList().get(7));
		assertEquals(7, day.getDataCount());
		// true reads the whole group, so the list holds all ten photos and no placeholder.
		N2Database.getImageGroupData(0, day, true, (Object) null);
		assertEquals(ImageGroupData.ImageGroupType.COUNT_ALL, day.getImageType());
		assertEquals(10, day.getList().size());
	}

	@Test
	public void thePlayerGetsThePhotosOfTheListAndTheTappedOne() throws Exception {
		file("a.jpg", 3, DataType.Image, "", "", "", "", "", "2020-05-01 10:00:00");
		file("b.mp3", 3, DataType.Audio, "", "", "", "", "", "2020-05-01 10:00:00");
		file("c.jpg", 3, DataType.Image, "", "", "", "", "", "2020-05-01 10:00:00");
		// Name order gives a.jpg, b.mp3, c.jpg, so index 2 is c.jpg.
		List<CloudObjectData> folder = N2Database.getDataByFolder("/mnt/usb0", 3, false, N2Database.Order.nameAsc);
		FileDataManager manager = new FileDataManager(DataType.Image);
		// Only images are kept, leaving a.jpg and c.jpg, so the tapped c.jpg ends at index 1.
		manager.setIntentList(folder, folder.get(2));
		// the intent carries it serialized to ImagePlayerActivity
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		// The write and read back show that both the list and the index survive serialization.
		new ObjectOutputStream(bytes).writeObject(manager);
		FileDataManager received = (FileDataManager) new ObjectInputStream(
				new ByteArrayInputStream(bytes.toByteArray())).readObject();
		assertEquals(List.of("a.jpg", "c.jpg"), names(received.getIntentList()));
		assertEquals(1, received.getCurrentIndex());
	}
}
