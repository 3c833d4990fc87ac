package n2box;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for one disk of the NAS box (a device, not a rebuild): the disk is a folder on this
 * machine, and for a Local disk the box keeps a master database of it in the schema the app
 * reads (folders, files, shared, trash, versions, status). Every change made through the box
 * bumps the disk's opid and stamps the touched rows with it, so a 317 refresh can hand out a
 * full snapshot or only the rows newer than the app's OPID. Rows of removed items stay as
 * tombstones (stat 2), because the app's merge never deletes rows.
 * Trash: the item moves to the hidden folder ".Trash" as "<id>^<name>" with stat 1 and a trash
 * row; the folders below a trashed folder get stat 3 and its files stat 1, so only the item
 * itself is listed in the trash and nothing of it is listed anywhere else.
 * Hidden folders (".Trash", "<user>/.safebox") belong to "system", which no user's query matches.
 */
final class BoxDisk {
	static final String SYSTEM = "system";
	static final String PUBLIC = "public";
	static final String TRASH = ".Trash";
	static final String SAFEBOX = ".safebox";

	final int mId;
	final String mAlias;
	final int mAtax;
	final String mFsName;
	final String mMntDir;
	final File mRoot;
	/** null for a Removable disk (browsed through 1001, no database) */
	final File mDbFile;

	/** Users bound to the box: a top-level folder named after one of them is that user's folder. */
	final Set<String> mUsers = new LinkedHashSet<String>();

	private SQLiteDatabase mDb;
	private int mMaxOpid;
	private boolean mOpTaken;

	BoxDisk(int id, String alias, int atax, String fsName, String mntDir, File root, File dbFile) {
		mId = id;
		mAlias = alias;
		mAtax = atax;
		mFsName = fsName;
		mMntDir = mntDir;
		mRoot = root;
		mDbFile = dbFile;
	}

	boolean isLocal() {
		return mDbFile != null;
	}

	boolean owns(String boxPath) {
		return boxPath != null && (boxPath.equals(mMntDir) || boxPath.startsWith(mMntDir + "/"));
	}

	/** "/mnt/usb0/alice/a.jpg" gives "/alice/a.jpg"; the mount itself gives "". null for ".." paths. */
	String rel(String boxPath) {
		String r = boxPath.substring(mMntDir.length());
		while (r.endsWith("/")) {
			r = r.substring(0, r.length() - 1);
		}
		for (String part : r.split("/")) {
			if (part.equals("..") || part.equals(".")) {
				return null;
			}
		}
		return r;
	}

	File host(String rel) {
		return rel.isEmpty() ? mRoot : new File(mRoot, rel.substring(1));
	}

	static String parentOf(String rel) {
		return rel.substring(0, rel.lastIndexOf('/'));
	}

	static String nameOf(String rel) {
		return rel.substring(rel.lastIndexOf('/') + 1);
	}

	long freeMB() {
		return mRoot.getUsableSpace() / (1024 * 1024);
	}

	long totalMB() {
		return mRoot.getTotalSpace() / (1024 * 1024);
	}

	void close() {
		if (mDb != null) {
			mDb.close();
			mDb = null;
		}
	}

	// ---------------------------------------------------------------- master database

	private SQLiteDatabase db() {
		if (mDb == null) {
			boolean fresh = !mDbFile.exists();
			mDbFile.getParentFile().mkdirs();
			mDb = SQLiteDatabase.openOrCreateDatabase(mDbFile, null);
			if (fresh) {
				createSchema(mDb);
				String now = now();
				mDb.execSQL("INSERT INTO folders VALUES (0, ?, -1, 0, ?, ?, ?, 0, 0, ?, 0)",
						new Object[] { mAlias, now, SYSTEM, SYSTEM, pinyin(mAlias) });
				mDb.execSQL("INSERT INTO folders VALUES (1, ?, 0, 0, ?, ?, ?, 0, 0, ?, 0)",
						new Object[] { mMntDir, now, PUBLIC, PUBLIC, pinyin(mMntDir) });
				mDb.execSQL("INSERT INTO folders VALUES (2, ?, 1, 0, ?, ?, ?, 0, 0, ?, 0)",
						new Object[] { TRASH, now, SYSTEM, SYSTEM, pinyin(TRASH) });
				for (String table : new String[] { "folders", "files", "shared", "trash" }) {
					mDb.execSQL("INSERT INTO versions VALUES (?, 1)", new Object[] { table });
				}
				mDb.execSQL("INSERT INTO status VALUES (?)", new Object[] { now });
			}
			mMaxOpid = Math.max(maxOf("SELECT max(opid) FROM folders"),
					Math.max(maxOf("SELECT max(opid) FROM files"), maxOf("SELECT max(opid) FROM shared")));
		}
		return mDb;
	}

	/** Same tables and column order in the master, the snapshots and the diffs (the app merges with SELECT *). */
	private static void createSchema(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE folders (folderID INTEGER PRIMARY KEY, name TEXT, folder INTEGER, size INTEGER,"
				+ " ctime TEXT, owner TEXT, chown TEXT, stat INTEGER, invisible INTEGER, pinyin TEXT, opid INTEGER)");
		db.execSQL("CREATE TABLE files (fileID INTEGER PRIMARY KEY, name TEXT, folderID INTEGER, size INTEGER,"
				+ " ctime TEXT, type INTEGER, labels TEXT, deviceName TEXT, shootDevice TEXT, stime TEXT, album TEXT,"
				+ " artist TEXT, owner TEXT, chown TEXT, stat INTEGER, invisible INTEGER, encrypt INTEGER, pinyin TEXT,"
				+ " opid INTEGER)");
		db.execSQL("CREATE TABLE shared (fileID INTEGER, owner TEXT, touser TEXT, time TEXT, path TEXT, state INTEGER,"
				+ " opid INTEGER)");
		db.execSQL("CREATE TABLE trash (ID INTEGER, Type INTEGER, SourcePath TEXT, DeletedTime TEXT)");
		db.execSQL("CREATE TABLE versions (TableName TEXT, Version INTEGER)");
		db.execSQL("CREATE TABLE status (CreatedTime TEXT)");
	}

	private int maxOf(String sql) {
		Cursor c = mDb.rawQuery(sql, null);
		try {
			return c.moveToFirst() ? c.getInt(0) : 0;
		} finally {
			c.close();
		}
	}

	/** One opid per box command: every row the command touches gets the same new value. */
	private int op() {
		if (!mOpTaken) {
			mMaxOpid++;
			mOpTaken = true;
		}
		return mMaxOpid;
	}

	/** Called by the box after each command. */
	void endOp() {
		mOpTaken = false;
	}

	int maxOpid() {
		db();
		return mMaxOpid;
	}

	/**
	 * Writes a full snapshot (opid 0) or the rows newer than opid to dest, through a temp file
	 * renamed onto dest. Returns false when opid > 0 and nothing changed since (the app's "Same").
	 */
	boolean export(File dest, int opid) throws IOException {
		db();
		if (opid > 0 && mMaxOpid <= opid) {
			return false;
		}
		dest.getParentFile().mkdirs();
		File tmp = new File(dest.getParentFile(), "." + dest.getName() + ".box");
		tmp.delete();
		SQLiteDatabase out = SQLiteDatabase.openOrCreateDatabase(tmp, null);
		try {
			createSchema(out);
			out.execSQL("ATTACH DATABASE ? AS src", new Object[] { mDbFile.getAbsolutePath() });
			String newer = opid > 0 ? " WHERE opid > " + opid : "";
			out.execSQL("INSERT INTO folders SELECT * FROM src.folders" + newer);
			out.execSQL("INSERT INTO files SELECT * FROM src.files" + newer);
			out.execSQL("INSERT INTO shared SELECT * FROM src.shared" + newer);
			out.execSQL("INSERT INTO trash SELECT * FROM src.trash");
			out.execSQL("INSERT INTO versions SELECT * FROM src.versions");
			out.execSQL("INSERT INTO status SELECT * FROM src.status");
			out.execSQL("DETACH DATABASE src");
		} finally {
			out.close();
		}
		for (String suffix : new String[] { "-journal", "-wal", "-shm" }) {
			new File(tmp.getPath() + suffix).delete();
		}
		Files.move(tmp.toPath(), dest.toPath(), StandardCopyOption.REPLACE_EXISTING);
		return true;
	}

	// ---------------------------------------------------------------- rows

	static final class Node {
		boolean folder;
		int id;
		int parent;
		String name;
		int stat;
		String owner;
		long size;
	}

	private Node node(boolean folder, String where, Object... args) {
		String sql = folder
				? "SELECT folderID, folder, name, stat, owner, size FROM folders WHERE " + where
				: "SELECT fileID, folderID, name, stat, owner, size FROM files WHERE " + where;
		String[] a = new String[args.length];
		for (int i = 0; i < args.length; i++) {
			a[i] = String.valueOf(args[i]);
		}
		Cursor c = db().rawQuery(sql, a);
		try {
			if (!c.moveToFirst()) {
				return null;
			}
			Node n = new Node();
			n.folder = folder;
			n.id = c.getInt(0);
			n.parent = c.getInt(1);
			n.name = c.getString(2);
			n.stat = c.getInt(3);
			n.owner = c.getString(4);
			n.size = c.getLong(5);
			return n;
		} finally {
			c.close();
		}
	}

	private Node folderNode(int id) {
		return node(true, "folderID = ?", id);
	}

	/** The row at a path relative to the mount ("" is folder 1), or null. Tombstones are never found. */
	Node find(String rel) {
		if (rel == null) {
			return null;
		}
		Node n = folderNode(1);
		if (rel.isEmpty()) {
			return n;
		}
		String[] parts = rel.substring(1).split("/");
		for (int i = 0; i < parts.length; i++) {
			Node next = null;
			if (i == parts.length - 1) {
				next = node(false, "folderID = ? AND name = ? AND stat != 2", n.id, parts[i]);
			}
			if (next == null) {
				next = node(true, "folder = ? AND name = ? AND stat != 2", n.id, parts[i]);
			}
			if (next == null) {
				return null;
			}
			n = next;
		}
		return n;
	}

	int trashFolderId() {
		return find("/" + TRASH).id;
	}

	private int nextId(String table, String key) {
		return maxOf("SELECT max(" + key + ") FROM " + table) + 1;
	}

	private int addFolder(int parent, String name, String owner, long mtime) {
		int id = nextId("folders", "folderID");
		db().execSQL("INSERT INTO folders VALUES (?, ?, ?, 0, ?, ?, ?, 0, 0, ?, ?)",
				new Object[] { id, name, parent, time(mtime), owner, owner, pinyin(name), op() });
		return id;
	}

	private int addFile(int folder, String name, File f, String owner) {
		int id = nextId("files", "fileID");
		String t = time(f.lastModified());
		int encrypt = name.endsWith(".hyencrypt") ? 1 : 0;
		int type = typeOf(name);
		String[] tags = type == 1 ? artistAlbum(f) : new String[] { "", "" };
		db().execSQL("INSERT INTO files VALUES (?, ?, ?, ?, ?, ?, '', '', ?, ?, ?, ?, ?, ?, 0, 0, ?, ?, ?)",
				new Object[] { id, name, folder, f.length(), t, type, type == 3 ? cameraModel(f) : "", t, tags[1], tags[0],
						owner, owner, encrypt, pinyin(name), op() });
		return id;
	}

	/** Folder rows (and host folders) for every missing part of rel; returns the folder id. */
	int mkdirs(String rel, String owner) {
		Node n = folderNode(1);
		if (rel.isEmpty()) {
			return n.id;
		}
		String cur = "";
		for (String part : rel.substring(1).split("/")) {
			cur = cur + "/" + part;
			File dir = host(cur);
			if (!dir.isDirectory() && !dir.mkdirs()) {
				return -1;
			}
			Node next = node(true, "folder = ? AND name = ? AND stat != 2", n.id, part);
			if (next == null) {
				String o = part.equals(SAFEBOX) || part.equals(TRASH) ? SYSTEM : owner;
				next = folderNode(addFolder(n.id, part, o, dir.lastModified()));
			}
			n = next;
		}
		return n.id;
	}

	/** The user's folder and its hidden safety box, made on first bind or login. */
	void ensureUser(String user) {
		db();
		host("/" + TRASH).mkdirs();
		Node u = node(true, "folder = 1 AND name = ? AND stat = 0", user);
		if (u == null) {
			host("/" + user).mkdirs();
			addFolder(1, user, user, host("/" + user).lastModified());
		} else if (!user.equals(u.owner)) {
			// a folder that was there before the user was bound: it and its public content become the user's
			int op = op();
			db().execSQL("UPDATE folders SET owner = ?, chown = ?, opid = ? WHERE folderID = ?", new Object[] { user, user, op, u.id });
			List<List<Integer>> sub = subtree(u.id);
			for (int id : sub.get(0)) {
				db().execSQL("UPDATE folders SET owner = ?, chown = ?, opid = ? WHERE folderID = ? AND owner = 'public'",
						new Object[] { user, user, op, id });
			}
			for (int id : sub.get(1)) {
				db().execSQL("UPDATE files SET owner = ?, chown = ?, opid = ? WHERE fileID = ? AND owner = 'public'",
						new Object[] { user, user, op, id });
			}
		}
		mkdirs("/" + user + "/" + SAFEBOX, user);
	}

	/** Row ids of a folder's subtree (without the folder itself): [0] folders, [1] files. */
	private List<List<Integer>> subtree(int folderId) {
		List<Integer> folders = new ArrayList<Integer>();
		List<Integer> files = new ArrayList<Integer>();
		List<Integer> todo = new ArrayList<Integer>();
		todo.add(folderId);
		while (!todo.isEmpty()) {
			int f = todo.remove(0);
			Cursor c = db().rawQuery("SELECT folderID FROM folders WHERE folder = " + f + " AND stat != 2", null);
			while (c.moveToNext()) {
				folders.add(c.getInt(0));
				todo.add(c.getInt(0));
			}
			c.close();
			c = db().rawQuery("SELECT fileID FROM files WHERE folderID = " + f + " AND stat != 2", null);
			while (c.moveToNext()) {
				files.add(c.getInt(0));
			}
			c.close();
		}
		return Arrays.asList(folders, files);
	}

	private void setStat(Node n, int stat, int folderStat, int fileStat) {
		int op = op();
		db().execSQL("UPDATE " + (n.folder ? "folders SET stat = ?, opid = ? WHERE folderID = ?"
				: "files SET stat = ?, opid = ? WHERE fileID = ?"), new Object[] { stat, op, n.id });
		if (n.folder) {
			List<List<Integer>> sub = subtree(n.id);
			for (int id : sub.get(0)) {
				db().execSQL("UPDATE folders SET stat = ?, opid = ? WHERE folderID = ?", new Object[] { folderStat, op, id });
			}
			for (int id : sub.get(1)) {
				db().execSQL("UPDATE files SET stat = ?, opid = ? WHERE fileID = ?", new Object[] { fileStat, op, id });
			}
		}
	}

	/** Tombstones a row and everything below it, and forgets its trash row. */
	private void purgeRows(Node n) {
		setStat(n, 2, 2, 2);
		db().execSQL("DELETE FROM trash WHERE ID = ? AND Type = ?", new Object[] { n.id, n.folder ? 1 : 0 });
	}

	private void rename(Node n, int parent, String name) {
		db().execSQL(n.folder ? "UPDATE folders SET folder = ?, name = ?, pinyin = ?, opid = ? WHERE folderID = ?"
				: "UPDATE files SET folderID = ?, name = ?, pinyin = ?, opid = ? WHERE fileID = ?",
				new Object[] { parent, name, pinyin(name), op(), n.id });
	}

	// ---------------------------------------------------------------- host scan

	/**
	 * Brings the master database in line with the folder: new host items get rows (owned by the
	 * user whose folder holds them, else "public"), changed sizes are updated, rows whose item is
	 * gone become tombstones. Unknown items inside .Trash are left alone.
	 */
	void scan() {
		if (!isLocal()) {
			return;
		}
		db().beginTransaction();
		try {
			host("/" + TRASH).mkdirs();
			visit(1, "", PUBLIC, false);
			mDb.setTransactionSuccessful();
		} finally {
			mDb.endTransaction();
		}
	}

	/** Scans only below rel (which must have a folder row), giving new items to owner. */
	void scan(String rel, String owner) {
		Node n = find(rel);
		if (n != null && n.folder) {
			visit(n.id, rel, owner, n.stat != 0);
		}
	}

	private void visit(int folderId, String rel, String owner, boolean inTrash) {
		Map<String, Node> folders = new HashMap<String, Node>();
		Map<String, Node> files = new HashMap<String, Node>();
		Cursor c = db().rawQuery("SELECT folderID, name, owner FROM folders WHERE folder = ? AND stat != 2",
				new String[] { String.valueOf(folderId) });
		while (c.moveToNext()) {
			Node n = new Node();
			n.folder = true;
			n.id = c.getInt(0);
			n.name = c.getString(1);
			n.owner = c.getString(2);
			folders.put(n.name, n);
		}
		c.close();
		c = db().rawQuery("SELECT fileID, name, size FROM files WHERE folderID = ? AND stat != 2",
				new String[] { String.valueOf(folderId) });
		while (c.moveToNext()) {
			Node n = new Node();
			n.id = c.getInt(0);
			n.name = c.getString(1);
			n.size = c.getLong(2);
			files.put(n.name, n);
		}
		c.close();

		File[] children = host(rel).listFiles();
		if (children == null) {
			children = new File[0];
		}
		Arrays.sort(children);
		for (File f : children) {
			String name = f.getName();
			String childRel = rel + "/" + name;
			if (f.isDirectory()) {
				Node n = folders.remove(name);
				boolean trash = inTrash || (folderId == 1 && TRASH.equals(name));
				if (n == null) {
					if (trash) {
						continue;
					}
					n = new Node();
					n.owner = folderId == 1 && mUsers.contains(name) ? name : owner;
					n.id = addFolder(folderId, name, n.owner, f.lastModified());
				}
				String childOwner = folderId == 1 && !PUBLIC.equals(n.owner) && !SYSTEM.equals(n.owner) ? n.owner : owner;
				visit(n.id, childRel, childOwner, trash);
			} else if (f.isFile()) {
				Node n = files.remove(name);
				if (n == null) {
					if (!inTrash) {
						addFile(folderId, name, f, owner);
					}
				} else if (n.size != f.length()) {
					db().execSQL("UPDATE files SET size = ?, opid = ? WHERE fileID = ?",
							new Object[] { f.length(), op(), n.id });
				}
			}
		}
		for (Node n : folders.values()) {
			if (!(folderId == 1 && TRASH.equals(n.name))) {
				purgeRows(n);
			}
		}
		for (Node n : files.values()) {
			purgeRows(n);
		}
	}

	// ---------------------------------------------------------------- operations (0 = done, else an error code)

	/** 305 MakeDir */
	int makeDir(String rel, String user) {
		if (rel == null || rel.isEmpty()) {
			return BoxStandIn.ERR_NOT_FOUND;
		}
		if (!isLocal()) {
			return host(rel).isDirectory() || host(rel).mkdirs() ? 0 : BoxStandIn.ERR_NOT_FOUND;
		}
		Node n = find(rel);
		if (n != null) {
			return n.folder && n.stat == 0 ? 0 : BoxStandIn.ERR_EXISTS;
		}
		int id = mkdirs(rel, user);
		if (id > 0) {
			// the parent folder changes with it: the diff carries the parent, then the new folder
			db().execSQL("UPDATE folders SET opid = ? WHERE folderID = (SELECT folder FROM folders WHERE folderID = ?)",
					new Object[] { op(), id });
		}
		return id > 0 ? 0 : BoxStandIn.ERR_NOT_FOUND;
	}

	/** 304 Delete: into the trash (a Removable disk deletes at once). */
	int delete(String rel) {
		if (rel == null || rel.isEmpty()) {
			return BoxStandIn.ERR_NOT_FOUND;
		}
		if (!isLocal()) {
			return host(rel).exists() && deleteTree(host(rel)) ? 0 : BoxStandIn.ERR_NOT_FOUND;
		}
		Node n = find(rel);
		if (n == null || n.stat != 0 || (n.folder && n.parent == 1 && TRASH.equals(n.name))) {
			return BoxStandIn.ERR_NOT_FOUND;
		}
		String trashName = n.id + "^" + n.name;
		File dst = new File(host("/" + TRASH), trashName);
		dst.getParentFile().mkdirs();
		if (!host(rel).renameTo(dst)) {
			return BoxStandIn.ERR_NOT_FOUND;
		}
		rename(n, trashFolderId(), trashName);
		setStat(n, 1, 3, 1);
		db().execSQL("INSERT INTO trash VALUES (?, ?, ?, ?)", new Object[] { n.id, n.folder ? 1 : 0, rel, now() });
		return 0;
	}

	/** 312 Undelete: back to where it was deleted from. */
	int undelete(String rel) {
		if (!isLocal()) {
			return BoxStandIn.ERR_NOT_FOUND;
		}
		Node n = find(rel);
		if (n == null || n.stat != 1) {
			return BoxStandIn.ERR_NOT_FOUND;
		}
		Cursor c = db().rawQuery("SELECT SourcePath FROM trash WHERE ID = ? AND Type = ?",
				new String[] { String.valueOf(n.id), n.folder ? "1" : "0" });
		String source = c.moveToFirst() ? c.getString(0) : null;
		c.close();
		if (source == null) {
			return BoxStandIn.ERR_NOT_FOUND;
		}
		if (find(source) != null || host(source).exists()) {
			return BoxStandIn.ERR_EXISTS;
		}
		int parent = mkdirs(parentOf(source), n.owner);
		if (parent < 0 || !host(rel).renameTo(host(source))) {
			return BoxStandIn.ERR_NOT_FOUND;
		}
		rename(n, parent, nameOf(source));
		setStat(n, 0, 0, 0);
		db().execSQL("DELETE FROM trash WHERE ID = ? AND Type = ?", new Object[] { n.id, n.folder ? 1 : 0 });
		return 0;
	}

	/** 313 CleanTrash: one trashed item, or with an empty path every trashed item the user sees. */
	int cleanTrash(String rel, String user) {
		if (!isLocal()) {
			return BoxStandIn.ERR_NOT_FOUND;
		}
		List<Node> items = new ArrayList<Node>();
		if (rel == null || rel.isEmpty()) {
			int trash = trashFolderId();
			for (boolean folder : new boolean[] { true, false }) {
				Cursor c = db().rawQuery(folder
						? "SELECT folderID FROM folders WHERE folder = ? AND stat = 1" + SEEN_BY
						: "SELECT fileID FROM files WHERE folderID = ? AND stat = 1" + SEEN_BY,
						new String[] { String.valueOf(trash), user, user });
				while (c.moveToNext()) {
					items.add(node(folder, folder ? "folderID = ?" : "fileID = ?", c.getInt(0)));
				}
				c.close();
			}
		} else {
			Node n = find(rel);
			if (n == null || n.stat != 1) {
				return BoxStandIn.ERR_NOT_FOUND;
			}
			items.add(n);
		}
		for (Node n : items) {
			deleteTree(host("/" + TRASH + "/" + n.name));
			purgeRows(n);
		}
		return 0;
	}

	/** 310 Encrypt: into the safety box as "<id>^<name>.hyencrypt" (the app's form), content XORed with the user's key. */
	int encrypt(String rel, byte[] key) throws IOException {
		Node n = isLocal() ? find(rel) : null;
		if (n == null || n.folder || n.stat != 0 || n.name.endsWith(".hyencrypt")) {
			return BoxStandIn.ERR_NOT_FOUND;
		}
		String name = n.id + "^" + n.name + ".hyencrypt";
		if (find(parentOf(rel) + "/" + name) != null) {
			return BoxStandIn.ERR_EXISTS;
		}
		xor(host(rel), host(parentOf(rel) + "/" + name), key);
		host(rel).delete();
		rename(n, n.parent, name);
		db().execSQL("UPDATE files SET encrypt = 1 WHERE fileID = ?", new Object[] { n.id });
		return 0;
	}

	/** 311 Decrypt: out of the safety box into the folder dirRel, with its plain name. */
	int decrypt(String rel, String dirRel, byte[] key) throws IOException {
		Node n = isLocal() ? find(rel) : null;
		Node dir = dirRel == null ? null : find(dirRel);
		if (n == null || n.folder || n.stat != 0 || !n.name.endsWith(".hyencrypt") || dir == null || !dir.folder) {
			return BoxStandIn.ERR_NOT_FOUND;
		}
		String name = n.name.substring(n.name.indexOf('^') + 1, n.name.length() - ".hyencrypt".length());
		String target = dirRel + "/" + name;
		if (find(target) != null || host(target).exists()) {
			return BoxStandIn.ERR_EXISTS;
		}
		xor(host(rel), host(target), key);
		host(rel).delete();
		rename(n, dir.id, name);
		db().execSQL("UPDATE files SET encrypt = 0 WHERE fileID = ?", new Object[] { n.id });
		return 0;
	}

	static void xor(File src, File dst, byte[] key) throws IOException {
		InputStream in = new FileInputStream(src);
		try {
			OutputStream out = new FileOutputStream(dst);
			try {
				byte[] buf = new byte[64 * 1024];
				long done = 0;
				int n;
				while ((n = in.read(buf)) > 0) {
					for (int i = 0; i < n; i++) {
						buf[i] ^= key[(int) ((done + i) % key.length)];
					}
					out.write(buf, 0, n);
					done += n;
				}
			} finally {
				out.close();
			}
		} finally {
			in.close();
		}
	}

	/** 307 SetLabel: the whole label string of a file ("" removes it). */
	int setLabel(String rel, String label) {
		Node n = isLocal() ? find(rel) : null;
		if (n == null || n.folder || n.stat != 0) {
			return BoxStandIn.ERR_NOT_FOUND;
		}
		db().execSQL("UPDATE files SET labels = ?, opid = ? WHERE fileID = ?", new Object[] { label, op(), n.id });
		return 0;
	}

	/** The app's own visibility rule (two user arguments). */
	private static final String SEEN_BY = " AND ((owner = ? OR chown = ?) OR (owner = 'public' AND chown = 'public'))";

	/** Labels of the files the user sees, each once. */
	void labels(String user, Set<String> out) {
		Cursor c = db().rawQuery("SELECT labels FROM files WHERE stat = 0 AND labels != ''" + SEEN_BY,
				new String[] { user, user });
		while (c.moveToNext()) {
			for (String l : c.getString(0).split(",")) {
				if (!l.isEmpty()) {
					out.add(l);
				}
			}
		}
		c.close();
	}

	/** Bytes of the live and trashed files of an owner. */
	long usedBy(String owner) {
		Cursor c = db().rawQuery("SELECT sum(size) FROM files WHERE owner = ? AND (stat = 0 OR stat = 1)",
				new String[] { owner });
		try {
			return c.moveToFirst() ? c.getLong(0) : 0;
		} finally {
			c.close();
		}
	}

	/** 301 Share: a shared row for the file (path relative to the mount). */
	int share(String rel, String owner, String toUser, String time) {
		Node n = isLocal() ? find(rel) : null;
		if (n == null || n.folder || n.stat != 0) {
			return BoxStandIn.ERR_NOT_FOUND;
		}
		int op = op();
		ContentValues cv = new ContentValues();
		cv.put("time", time);
		cv.put("path", rel);
		cv.put("state", 1);
		cv.put("opid", op);
		if (db().update("shared", cv, "fileID = ? AND owner = ? AND touser = ?",
				new String[] { String.valueOf(n.id), owner, toUser }) == 0) {
			cv.put("fileID", n.id);
			cv.put("owner", owner);
			cv.put("touser", toUser);
			db().insert("shared", null, cv);
		}
		return 0;
	}

	/** 314 ChangeOwner */
	int changeOwner(String rel, String toUser) {
		Node n = isLocal() ? find(rel) : null;
		if (n == null || n.stat != 0) {
			return BoxStandIn.ERR_NOT_FOUND;
		}
		db().execSQL(n.folder ? "UPDATE folders SET chown = ?, opid = ? WHERE folderID = ?"
				: "UPDATE files SET chown = ?, opid = ? WHERE fileID = ?", new Object[] { toUser, op(), n.id });
		return 0;
	}

	/** 302 Move / rename inside this disk; rows keep their ids. */
	int move(String srcRel, String dstRel, boolean overwrite) {
		if (srcRel == null || dstRel == null || srcRel.isEmpty() || dstRel.isEmpty()) {
			return BoxStandIn.ERR_NOT_FOUND;
		}
		if (dstRel.equals(srcRel)) {
			return 0;
		}
		if (dstRel.startsWith(srcRel + "/")) {
			return BoxStandIn.ERR_EXISTS;
		}
		File src = host(srcRel);
		File dst = host(dstRel);
		if (!isLocal()) {
			if (!src.exists() || !dst.getParentFile().isDirectory()) {
				return BoxStandIn.ERR_NOT_FOUND;
			}
			if (dst.exists() && !(overwrite && deleteTree(dst))) {
				return BoxStandIn.ERR_EXISTS;
			}
			return src.renameTo(dst) ? 0 : BoxStandIn.ERR_NOT_FOUND;
		}
		Node n = find(srcRel);
		Node parent = find(parentOf(dstRel));
		if (n == null || n.stat != 0 || parent == null || !parent.folder) {
			return BoxStandIn.ERR_NOT_FOUND;
		}
		Node old = find(dstRel);
		if (old != null || dst.exists()) {
			if (!overwrite) {
				return BoxStandIn.ERR_EXISTS;
			}
			deleteTree(dst);
			if (old != null) {
				purgeRows(old);
			}
		}
		if (!src.renameTo(dst)) {
			return BoxStandIn.ERR_NOT_FOUND;
		}
		rename(n, parent.id, nameOf(dstRel));
		return 0;
	}

	/** Copies a host item from another disk (or this one) in under dstRel, new rows owned by user. */
	int copyIn(File src, String dstRel, boolean overwrite, String user) throws IOException {
		if (dstRel == null || dstRel.isEmpty() || !src.exists()) {
			return BoxStandIn.ERR_NOT_FOUND;
		}
		File dst = host(dstRel);
		if (dst.getCanonicalPath().startsWith(src.getCanonicalPath() + File.separator)) {
			return BoxStandIn.ERR_EXISTS;
		}
		Node parent = isLocal() ? find(parentOf(dstRel)) : null;
		if (isLocal() ? parent == null || !parent.folder : !dst.getParentFile().isDirectory()) {
			return BoxStandIn.ERR_NOT_FOUND;
		}
		Node old = isLocal() ? find(dstRel) : null;
		if (old != null || dst.exists()) {
			if (!overwrite) {
				return BoxStandIn.ERR_EXISTS;
			}
			deleteTree(dst);
			if (old != null) {
				purgeRows(old);
			}
		}
		copyTree(src, dst);
		if (isLocal()) {
			scan(parentOf(dstRel), user);
		}
		return 0;
	}

	/** Removes an item that left this disk for another one. */
	int removed(String rel) {
		if (isLocal()) {
			Node n = find(rel);
			if (n != null) {
				purgeRows(n);
			}
		}
		return deleteTree(host(rel)) ? 0 : BoxStandIn.ERR_NOT_FOUND;
	}

	/** An uploaded file: the host file is already written; makes or updates its row. */
	/** An encrypted upload "<name>.hyencrypt" takes the safety-box form "<id>^<name>.hyencrypt". */
	void safeName(String rel) {
		Node n = isLocal() ? find(rel) : null;
		if (n != null && !n.name.contains("^")) {
			String name = n.id + "^" + n.name;
			host(rel).renameTo(host(parentOf(rel) + "/" + name));
			rename(n, n.parent, name);
		}
	}

	void uploaded(String rel, String user, String device) {
		if (!isLocal()) {
			return;
		}
		Node n = find(rel);
		File f = host(rel);
		if (n == null) {
			int parent = mkdirs(parentOf(rel), user);
			addFile(parent, nameOf(rel), f, user);
			n = find(rel);
		}
		db().execSQL("UPDATE files SET size = ?, deviceName = ?, owner = ?, chown = ?, stat = 0, opid = ? WHERE fileID = ?",
				new Object[] { f.length(), device, user, user, op(), n.id });
	}

	/** 1001 List: the host folder's entries. */
	List<Object[]> list(String rel) {
		List<Object[]> out = new ArrayList<Object[]>();
		File[] children = rel == null ? null : host(rel).listFiles();
		if (children != null) {
			Arrays.sort(children);
			for (File f : children) {
				int t = typeOf(f.getName());
				// Visit types: 0 folder, 1 image, 2 video, 3 audio, other file
				int type = f.isDirectory() ? 0 : t == 3 ? 1 : t == 2 ? 2 : t == 1 ? 3 : 4;
				out.add(new Object[] { f.getName(), type, time(f.lastModified()), f.isDirectory() ? 0 : f.length() });
			}
		}
		return out;
	}

	// ---------------------------------------------------------------- helpers

	static boolean deleteTree(File f) {
		File[] children = f.listFiles();
		if (children != null) {
			for (File c : children) {
				deleteTree(c);
			}
		}
		return f.delete() || !f.exists();
	}

	static void copyTree(File src, File dst) throws IOException {
		if (src.isDirectory()) {
			dst.mkdirs();
			String[] names = src.list();
			if (names != null) {
				for (String n : names) {
					copyTree(new File(src, n), new File(dst, n));
				}
			}
		} else {
			dst.getParentFile().mkdirs();
			InputStream in = new FileInputStream(src);
			try {
				OutputStream out = new FileOutputStream(dst);
				try {
					byte[] buf = new byte[64 * 1024];
					int n;
					while ((n = in.read(buf)) > 0) {
						out.write(buf, 0, n);
					}
				} finally {
					out.close();
				}
			} finally {
				in.close();
			}
		}
	}

	/**
	 * The camera model of a JPEG photo (EXIF tag 0x0110 Model in IFD0), as the box's media
	 * indexer fills shootDevice; "" when the file has none.
	 */
	static String cameraModel(File f) {
		try (InputStream in = new FileInputStream(f)) {
			return exifModel(in.readNBytes(64 * 1024));
		} catch (IOException e) {
			return "";
		} catch (IndexOutOfBoundsException e) {
			return "";
		}
	}

	private static String exifModel(byte[] b) {
		// segments after SOI: FF xx <length> ...; APP1 "Exif\0\0" holds a TIFF block
		for (int p = 2; p + 4 < b.length && (b[0] & 0xff) == 0xff && (b[1] & 0xff) == 0xd8; ) {
			int marker = b[p + 1] & 0xff;
			int len = ((b[p + 2] & 0xff) << 8) | (b[p + 3] & 0xff);
			if (marker == 0xe1 && p + 10 < b.length && new String(b, p + 4, 4, StandardCharsets.US_ASCII).equals("Exif")) {
				int tiff = p + 10;
				boolean le = b[tiff] == 'I';
				int ifd = tiff + u(b, tiff + 4, 4, le);
				int n = u(b, ifd, 2, le);
				for (int i = 0; i < n; i++) {
					int e = ifd + 2 + i * 12;
					if (u(b, e, 2, le) == 0x0110) {
						int count = u(b, e + 4, 4, le);
						int at = count <= 4 ? e + 8 : tiff + u(b, e + 8, 4, le);
						return new String(b, at, count, StandardCharsets.US_ASCII).replace("\0", "").trim();
					}
				}
				return "";
			}
			if (marker == 0xda) {
				break;
			}
			p += 2 + len;
		}
		return "";
	}

	/**
	 * The artist and album of a song, as the box's media indexer fills them: the ID3v2.3/2.4 frames
	 * TPE1 and TALB at the start of an MP3, else its ID3v1 tag in the last 128 bytes; "" for none.
	 */
	static String[] artistAlbum(File f) {
		String[] tags = { "", "" };
		// the first byte of a text frame names its encoding: ISO-8859-1, UTF-16 with BOM, UTF-16BE, UTF-8
		Charset[] cs = { StandardCharsets.ISO_8859_1, StandardCharsets.UTF_16, StandardCharsets.UTF_16BE, StandardCharsets.UTF_8 };
		try (RandomAccessFile in = new RandomAccessFile(f, "r")) {
			byte[] h = new byte[10];
			if (in.read(h) == 10 && text(h, 0, 3, cs[0]).equals("ID3") && (h[3] == 3 || h[3] == 4)) {
				byte[] b = new byte[(int) Math.min(synchsafe(h, 6), in.length() - 10)];
				in.readFully(b);
				for (int p = 0; p + 10 <= b.length && b[p] != 0; p += 10) {
					int len = h[3] == 4 ? synchsafe(b, p + 4) : u(b, p + 4, 4, false);
					if (len < 1 || p + 10 + len > b.length) {
						break;
					}
					int i = Arrays.asList("TPE1", "TALB").indexOf(text(b, p, 4, cs[0]));
					if (i >= 0) {
						tags[i] = text(b, p + 11, len - 1, cs[b[p + 10] & 3]);
					}
					p += len;
				}
			}
			byte[] v1 = new byte[128];
			if (in.length() >= 128) {
				in.seek(in.length() - 128);
				in.readFully(v1);
			}
			// ID3v1: "TAG", title, artist and album of 30 bytes each
			for (int i = 0; i < 2; i++) {
				if (tags[i].isEmpty() && text(v1, 0, 3, cs[0]).equals("TAG")) {
					tags[i] = text(v1, 33 + i * 30, 30, cs[0]);
				}
			}
		} catch (IOException e) {
			return tags;
		}
		return tags;
	}

	/** The text of len bytes at at, up to its first NUL. */
	private static String text(byte[] b, int at, int len, Charset cs) {
		return new String(b, at, len, cs).replaceAll("(?s)\\u0000.*", "").trim();
	}

	private static int synchsafe(byte[] b, int at) {
		return (b[at] & 0x7f) << 21 | (b[at + 1] & 0x7f) << 14 | (b[at + 2] & 0x7f) << 7 | (b[at + 3] & 0x7f);
	}

	private static int u(byte[] b, int at, int n, boolean le) {
		int v = 0;
		for (int i = 0; i < n; i++) {
			v |= (b[at + i] & 0xff) << (8 * (le ? i : n - 1 - i));
		}
		return v;
	}

	static String now() {
		return time(System.currentTimeMillis());
	}

	static String time(long ms) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(ms));
	}

	/** The sort key of a name, without a safety-box or trash "<id>^" prefix. */
	static String pinyin(String name) {
		String p = name.replaceFirst("^[0-9]+\\^", "").toLowerCase(Locale.CHINESE);
		return p.isEmpty() ? "#" : p;
	}

	private static final Set<String> AUDIO = set("mp3", "wav", "wma", "aac", "flac", "ape", "ogg", "m4a", "amr", "mid");
	private static final Set<String> VIDEO = set("mp4", "avi", "rmvb", "rm", "mkv", "wmv", "mov", "3gp", "flv", "mpg",
			"mpeg", "ts", "m4v", "vob");
	private static final Set<String> IMAGE = set("jpg", "jpeg", "png", "gif", "bmp", "webp", "tif", "tiff");
	private static final Set<String> DOCUMENT = set("txt", "doc", "docx", "xls", "xlsx", "ppt", "pptx", "pdf", "rtf",
			"csv", "xml", "html", "htm", "wps", "et", "dps", "chm", "epub");

	private static Set<String> set(String... s) {
		return new LinkedHashSet<String>(Arrays.asList(s));
	}

	/** DataType ordinal from the name: 0 unknown, 1 audio, 2 video, 3 image, 4 document. */
	static int typeOf(String name) {
		String n = name.toLowerCase(Locale.US);
		if (n.endsWith(".hyencrypt")) {
			n = n.substring(0, n.length() - ".hyencrypt".length());
		}
		int dot = n.lastIndexOf('.');
		String ext = dot > 0 ? n.substring(dot + 1) : "";
		return AUDIO.contains(ext) ? 1 : VIDEO.contains(ext) ? 2 : IMAGE.contains(ext) ? 3 : DOCUMENT.contains(ext) ? 4 : 0;
	}
}
