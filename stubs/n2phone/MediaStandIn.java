/*
 * Unlike Android's media provider, which keeps a persistent index, this rebuilds a throwaway
 * SQLite table from a fresh folder scan on every query, so rows always match the files present at
 * that moment.
 */
package n2phone;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Environment;

import java.io.File;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the phone's media provider (Android's MediaStore, authority "media"), which on a
 * phone indexes the photos, music and videos on its storage. The start example and the tests
 * register it (Robolectric.setupContentProvider(MediaStandIn.class, "media")). Every query scans
 * a folder of real files (default: external storage; setRoot) into a table with the columns the
 * app reads (_id, _data, _display_name, _size, datetaken, date_modified, bucket_display_name,
 * album_id) and runs the app's projection, selection and order on it with SQLite, as the real
 * provider does. images/audio/video take the files of that kind, "file" takes every file.
 * Delete forgets the matching rows (the files stay, unlisted); insert answers with the id of the
 * file it names.
 */
public class MediaStandIn extends ContentProvider {
	private static final String[] IMAGES = { "jpg", "jpeg", "png", "gif", "bmp", "webp" };
	private static final String[] AUDIO = { "mp3", "m4a", "aac", "wav", "ogg", "flac", "amr" };
	private static final String[] VIDEO = { "mp4", "3gp", "mkv", "avi", "mov", "webm" };

	private static volatile File sRoot;
	private static final Map<String, Long> sIds = new ConcurrentHashMap<String, Long>();
	private static final Set<String> sGone = ConcurrentHashMap.newKeySet();

	/** Scans dir instead of external storage from now on (null: external storage again). */
	public static void setRoot(File dir) {
		sRoot = dir;
	}

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
			String sortOrder) {
		SQLiteDatabase db = scan(kind(uri));
		try {
			String where = selection;
			if (uri.getPathSegments().size() > 3) {
				where = "_id = " + ContentUris.parseId(uri) + (selection == null ? "" : " AND (" + selection + ")");
			}
			Cursor c = db.query(false, "media", projection, where, selectionArgs, null, null, sortOrder, null);
			MatrixCursor copy = new MatrixCursor(c.getColumnNames());
			while (c.moveToNext()) {
				Object[] row = new Object[c.getColumnCount()];
				for (int i = 0; i < row.length; i++) {
					switch (c.getType(i)) {
					case Cursor.FIELD_TYPE_INTEGER:
						row[i] = c.getLong(i);
						break;
					case Cursor.FIELD_TYPE_FLOAT:
						row[i] = c.getDouble(i);
						break;
					case Cursor.FIELD_TYPE_NULL:
						row[i] = null;
						break;
					default:
						row[i] = c.getString(i);
					}
				}
				copy.addRow(row);
			}
			c.close();
			return copy;
		} finally {
			db.close();
		}
	}

	/**
	 * Only the paths are hidden from later scans, while Android's media provider also removes the
	 * files themselves from storage.
	 */
	@Override
	public synchronized int delete(Uri uri, String selection, String[] selectionArgs) {
		Cursor c = query(uri, new String[] { "_data" }, selection, selectionArgs, null);
		int count = 0;
		while (c.moveToNext()) {
			count += sGone.add(c.getString(0)) ? 1 : 0;
		}
		c.close();
		return count;
	}

	/**
	 * Only _data is read and no row is stored, unlike Android's media provider, which records the
	 * given values as a new row.
	 */
	@Override
	public Uri insert(Uri uri, ContentValues values) {
		String path = values.getAsString("_data");
		return path == null ? null : ContentUris.withAppendedId(uri, id(new File(path)));
	}

	/**
	 * Nothing changes and 0 is always returned, whereas Android's media provider updates the
	 * matching rows and counts them.
	 */
	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return 0;
	}

	/**
	 * Always null here, while Android's media provider answers media URIs with their MIME types.
	 */
	@Override
	public String getType(Uri uri) {
		return null;
	}

	/** content://media/external/images/media → "images"; audio, video, file likewise. */
	private static String kind(Uri uri) {
		return uri.getPathSegments().size() > 1 ? uri.getPathSegments().get(1) : "file";
	}

	private static SQLiteDatabase scan(String kind) {
		SQLiteDatabase db = SQLiteDatabase.create(null);
		db.execSQL("CREATE TABLE media (_id INTEGER PRIMARY KEY, _data TEXT, _display_name TEXT, _size INTEGER,"
				+ " datetaken INTEGER, date_modified INTEGER, bucket_display_name TEXT, album_id INTEGER)");
		File root = sRoot != null ? sRoot : Environment.getExternalStorageDirectory();
		add(db, root, kind);
		return db;
	}

	private static void add(SQLiteDatabase db, File dir, String kind) {
		File[] files = dir.listFiles();
		if (files == null || new File(dir, ".nomedia").exists()) {
			return;
		}
		for (File f : files) {
			if (f.getName().startsWith(".") || sGone.contains(f.getAbsolutePath())) {
				continue;
			}
			if (f.isDirectory()) {
				add(db, f, kind);
			} else if (kind.equals("file") || kind.equals(kindOf(f.getName()))) {
				db.execSQL("INSERT INTO media VALUES (?, ?, ?, ?, ?, ?, ?, ?)", new Object[] { id(f), f.getAbsolutePath(),
						f.getName(), f.length(), f.lastModified(), f.lastModified() / 1000, dir.getName(),
						Math.abs((long) dir.getAbsolutePath().hashCode()) });
			}
		}
	}

	private static String kindOf(String name) {
		String ext = name.substring(name.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT);
		for (String[] kind : new String[][] { IMAGES, AUDIO, VIDEO }) {
			for (String e : kind) {
				if (e.equals(ext)) {
					return kind == IMAGES ? "images" : kind == AUDIO ? "audio" : "video";
				}
			}
		}
		return "file";
	}

	/** The same id for a path as long as this JVM runs, as the real provider keeps its rows. */
	private static long id(File f) {
		String path = f.getAbsolutePath();
		Long id = sIds.get(path);
		if (id == null) {
			synchronized (sIds) {
				id = sIds.get(path);
				if (id == null) {
					id = (long) sIds.size() + 1;
					sIds.put(path, id);
				}
			}
		}
		return id;
	}
}
