/*
 * Reads and updates local SQLite copies of per-disk file indexes, plus a disk catalogue kept in
 * disks.db, all stored under the directory set by setPath. getDiskData loads disks.db into the
 * cached mDiscs list. mDiscChange marks that cache stale, and the next call reloads it. Most
 * public methods loop over that disk list, or over its "Local Disk" subset from getN2DiskData. For
 * each disk they run SQL built here or by SQLManager through query or update, turn rows into data
 * objects with getFileData and getFolderData, and merge the results, often through OrderUtils.
 * setPath must run before any database call, because every file path is built from mDBPath.
 * UpdateDiffDatabase merges a downloaded diff database into one disk's index file.
 */
package com.n2.familycloud.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;

import com.n2.familycloud.R;
import com.n2.familycloud.data.CloudAudioData;
import com.n2.familycloud.data.CloudDiscData;
import com.n2.familycloud.data.CloudFileData;
import com.n2.familycloud.data.CloudFolderData;
import com.n2.familycloud.data.CloudFolderFileData;
import com.n2.familycloud.data.CloudFolderFileData.GroupType;
import com.n2.familycloud.data.CloudImageData;
import com.n2.familycloud.data.CloudObjectData;
import com.n2.familycloud.data.CloudShareData;
import com.n2.familycloud.data.CloudVideoData;
import com.n2.familycloud.data.ImageGroupData;
import com.n2.familycloud.data.ImageGroupData.ImageGroupType;
import com.n2.familycloud.ui.image.IDataManager;
import com.n2.familycloud.ui.util.OrderUtils;
import com.n2.familycloud.ui.util.TimeFormat;
import com.n2.familycloud.xmpp.ParseAppCommand;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class N2Database {
	private final static String TAG = "N2Database";
	/**
	 * Compile-time switch for the verbose Log.i tracing in the row mappers, query, update and
	 * several readers; error logs are written regardless.
	 */
	private final static boolean IBUG = true;
	
	/**
	 * Directory holding disks.db and one index file per disk, named by the disk alias with spaces
	 * removed. setPath sets it to the app files directory's parent plus username and showName. It
	 * stays null until then, so every path built from it starts with "null".
	 */
	private static String mDBPath;
	/**
	 * Stale flag for the disk cache. getDiskData drops mDiscs and clears this flag when it is set.
	 * It is raised by setDiscChange, deleteDiskDB, a successful updateDiskDBReadyState, and by any
	 * read that finds disks.db missing, so the next call retries the file.
	 */
	private static boolean mDiscChange = false;
	/**
	 * Disk list built by getDiskData and handed out as the same list object on every call until
	 * the stale flag is raised. Callers that sort or change it change the cache.
	 */
	private static ArrayList<CloudObjectData> mDiscs = null;
	/**
	 * Non-removable disks seen during the current getDiskData load; a new list is made on every
	 * reload. It is used only to find entries with equal atax values and give them -1/-2 names.
	 */
	private static ArrayList<CloudDiscData> clouds;

	/**
	 * Holds the rebuild-index disk list fetched by getdefaltPath, which uses its first entry for
	 * the fallback path.
	 */
	private static List<CloudDiscData> mListDic;
	/**
	 * Builds the file object from a share-query row, then marks it selected when the row's state
	 * column is 2. setSharedStateTo2 writes that value, and setSharedState2To1 resets it to 1. The
	 * cursor must therefore include a state column as well as every column getFileData reads.
	 */
	private static CloudFileData getSharedFileData(Cursor cursor, String mntDir) {
		CloudFileData fData = getFileData(cursor, mntDir);
		
		fData.setSelected(cursor.getInt(cursor.getColumnIndex("state")) == 2);
		
		return fData;
	}
	
	/**
	 * Maps the cursor's current row to a file object without moving the cursor. The subclass is
	 * picked by comparing the type column with DataType ordinals, so the stored integers depend on
	 * the declaration order of DataType. For example, a type equal to DataType.Image.ordinal()
	 * yields a CloudImageData that also carries shootDevice and stime. Any value matching none of
	 * Audio, Video or Image gives a plain CloudFileData. The cursor must contain every column
	 * named below.
	 */
	private static CloudFileData getFileData(Cursor cursor, String mntDir) {
		CloudFileData fData = null;
		
		int type = cursor.getInt(cursor.getColumnIndex("type"));
		if (type == DataType.Audio.ordinal()) {
			fData = new CloudAudioData();
		} else if (type == DataType.Video.ordinal()) {
			fData = new CloudVideoData();
		} else if (type == DataType.Image.ordinal()) {
			CloudImageData iData = new CloudImageData();
			iData.setShootDevice(cursor.getString(cursor.getColumnIndex("shootDevice")));
			iData.setSTime(cursor.getString(cursor.getColumnIndex("stime")));
			fData = iData;
		} else {
			fData = new CloudFileData();
		}
		
		fData.setId(cursor.getInt(cursor.getColumnIndex("fileID")));
		fData.setName(cursor.getString(cursor.getColumnIndex("name")));
		fData.setFolderID(cursor.getInt(cursor.getColumnIndex("folderID")));
		fData.setSize(cursor.getLong(cursor.getColumnIndex("size")));
		fData.setCTime(cursor.getString(cursor.getColumnIndex("ctime")));
		fData.setLabels(cursor.getString(cursor.getColumnIndex("labels")));
		fData.setDeviceName(cursor.getString(cursor.getColumnIndex("deviceName")));
		fData.setType(cursor.getInt(cursor.getColumnIndex("type")));
		// mntDir is not read from the row; the caller supplies it. It ties the object to the disk
		// whose index file produced it, and later lookups such as getFileAbsolutePath need that
		// disk.
		fData.setMntDir(mntDir);
		
		if (IBUG) {
			Log.i(TAG, "getFileData -> read:" + fData.toString());
		}
		
		return fData;
	}
	
	/**
	 * Maps a folders row to a CloudFolderData. In the folders table the parent id lives in the
	 * "folder" column, while in files it is "folderID"; here "folderID" is the folder's own id.
	 */
	private static CloudFolderData getFolderData(Cursor cursor, String mntDir) {
		CloudFolderData fData = new CloudFolderData();
		
		fData.setId(cursor.getInt(cursor.getColumnIndex("folderID")));
		fData.setName(cursor.getString(cursor.getColumnIndex("name")));
		fData.setFolderID(cursor.getInt(cursor.getColumnIndex("folder")));
		fData.setSize(cursor.getLong(cursor.getColumnIndex("size")));
		fData.setCTime(cursor.getString(cursor.getColumnIndex("ctime")));
		fData.setMntDir(mntDir);
		
		if (IBUG) {
			Log.i(TAG, "getFolderData -> read:" + fData.toString());
		}
		
		return fData;
	}
	
	/**
	 * Opens a disk's index file read-only and runs one SELECT. The returned holder is never null.
	 * Its cursor stays null when mntDir or sql is null, when the mount has no alias in the disk
	 * cache, when the file is missing, or when opening or querying throws SQLiteException. Callers
	 * must call close on the holder in every case; close skips null members. For example, alias
	 * "Local Disk 1" resolves to mDBPath + "/LocalDisk1.db".
	 */
	private static SQLDatabase query(String mntDir, String sql, String[] args) {
		SQLDatabase sDatabase = new SQLDatabase();
		
		if (mntDir == null || sql == null) {
			return sDatabase;
		}
		
		String alias = getAlias(mntDir);
		if (alias == null) {
			return sDatabase;
		}
		
		if (IBUG) {
			if (args != null) {
				Log.i(TAG, "query -> sql:" + sql + " args length:" + args.length);
				for (int i=0; i<args.length; i++) {
					Log.i(TAG, i + ":" + args[i]);
				}
			} else {
				Log.i(TAG, "query -> sql:" + sql + " args = null");
			}
		}
		
		File file = new File(mDBPath + "/" + alias.replaceAll(" ", "") + ".db");
		if (IBUG) {
			Log.i(TAG, "query -> Path:" + file.getAbsolutePath());
		}
		if (!file.exists()) {
			Log.e(TAG, "query ->file not exists:" + file.getAbsolutePath());
			return sDatabase;
		}
		
		try {
			sDatabase.sqLiteDatabase = SQLiteDatabase.openDatabase(file.getAbsolutePath(), null,
					SQLiteDatabase.OPEN_READONLY);
			// Values in args bind to the ? placeholders in order. The cursor is returned open,
			// with its connection, inside the holder.
			sDatabase.cursor = sDatabase.sqLiteDatabase.rawQuery(sql, args);
        } catch (SQLiteException e) {
        	Log.e(TAG, "query fail -> mntDir:" + mntDir + " sql:" + sql);
        	
        	e.printStackTrace();
        }
		
		return sDatabase;
	}

	/**
	 * Removes the local index file of a disk that is being re-indexed. The disk's ready flag in
	 * disks.db is set to 0 first. When that write changes a row, it also marks the disk cache
	 * stale, so the lookup that follows rereads disks.db. The lookup returns the original alias as
	 * the disc name, so the file name matches query's naming: alias "Local Disk 2" gives
	 * "LocalDisk2.db". Returns true only when a file existed and delete was called.
	 */
	public static boolean deleteRebuildingDisk(String MntDir)
	{
		boolean isDelete = false;
		
		// 先将 disks.db 中该盘的 ready 置为 0
		updateDiskDBReadyState(0, MntDir);
		// 再删除该盘对应的本地数据库文件
		String hddx = "";
		List<CloudDiscData> mHddxDate = getRebuildIndexDiskData();
		if(mHddxDate!=null){
			for(int i = 0; i<mHddxDate.size();i++ ){
				CloudDiscData mData = mHddxDate.get(i);
				// No break, so when several local disks share the mount dir, the last one's name
				// is used.
				if(MntDir.equals(mData.getMntDir()))
				{
					hddx = mData.getDiscName();
				}						
			}
		}
		hddx = hddx.replaceAll(" ", "")+ ".db";
		String path = getDBPath() + "/" + hddx;
		File localDB = new File(path);
		Log.e(TAG, "---->zed---path---localDB.exists()---------------" + path + ";;;" + localDB.exists());
		if(localDB.exists())
		{
			localDB.delete();
			isDelete = true;
		}
		
		return isDelete;
	}
	/**
	 * Writes the ready column of the disks.db row whose mntdir equals MntDir. The where clause is
	 * built as text, and the value is stored as its decimal string. It returns true, and marks the
	 * disk cache stale, only when update reports at least one changed row. It returns false when
	 * disks.db is missing or SQLite throws. It is synchronized on the class, together with update
	 * and UpdateDiffDatabase.
	 */
	private static synchronized boolean updateDiskDBReadyState(int mReadyState, String MntDir) {
		boolean result = false;
		ContentValues cv = new ContentValues();
		cv.put("ready", mReadyState + "");
		StringBuffer sWhere = new StringBuffer();
		sWhere.append("  mntdir = '");
		sWhere.append(MntDir);
		sWhere.append("' ;");
		String sql = sWhere.toString();
		
		File file = new File(mDBPath + "/" + "disks.db");
		if (!file.exists()) {
			Log.e(TAG, "--->zed----updateDiskDBReadyState----disks.db not exists-----");
			return result;
		}
		try {
			SQLiteDatabase sqLiteDatabase =
					SQLiteDatabase.openDatabase(file.getAbsolutePath(), null, SQLiteDatabase.OPEN_READWRITE);
			int cnt = sqLiteDatabase.update("disks", cv, sql, null);
			Log.e(TAG, "--->zed----updateDiskDBReadyState----result1---" + cnt);
						
			if (cnt > 0) {
				setDiscChange();
				result = true;				
			}			
			sqLiteDatabase.close();
		} catch (SQLiteException e) {
			Log.e(TAG, "--->zed----updateDiskDBReadyState--catch--ready---mntDir----" + mReadyState + ";;mntDir==" + MntDir);
			e.printStackTrace();
		}
		
		return result;
	}
	/**
	 * Runs one write statement against a disk's index file opened read-write, under the class lock
	 * shared with the other writers. It goes through rawQuery, and moveToFirst steps the cursor so
	 * the statement runs before close. The boolean reports whether that cursor produced a row, not
	 * how many rows changed. A null mount or SQL, an unknown alias, a missing file or an
	 * SQLiteException return false without writing.
	 */
	private static synchronized boolean update(String mntDir, String sql, String[] args) {
		boolean result = false;
		if (IBUG) {
			Log.i(TAG, "update->mntDir:" + mntDir);
			if (args != null) {
				Log.i(TAG, "query -> sql:" + sql + " args length:" + args.length);
			} else {
				Log.i(TAG, "query -> sql:" + sql + " args = null");
			}
		}
		
		
		if (mntDir == null || sql == null) {
			return result;
		}
		
		String alias = getAlias(mntDir);
		if (IBUG) {
			Log.i(TAG, "update->alias:" + alias);
		}
		if (alias == null) {
			return result;
		}
		File file = new File(mDBPath + "/" + alias.replaceAll(" ", "") + ".db");
		
		if (!file.exists()) {
			return result;
		}
		
		try {
			SQLiteDatabase sqLiteDatabase =
					SQLiteDatabase.openDatabase(file.getAbsolutePath(), null, SQLiteDatabase.OPEN_READWRITE);
			Cursor cursor = sqLiteDatabase.rawQuery(sql, args);
			if(cursor != null) {
				if (cursor.moveToFirst()) {
					result = true;
				}
				
				cursor.close();
			}
			
			sqLiteDatabase.close();
        } catch (SQLiteException e) {
        	Log.e(TAG, "update -> mntDir:" + mntDir + " sql:" + sql);
        	e.printStackTrace();
        }
		
		if (IBUG) {
			Log.i(TAG, "update - > result:" + result);
		}
		
		return result;
	}

	/**
	 * Collects the changed objects from an open diff database for UpdateDiffDatabase. Every
	 * folders row comes first, then the rows of SQLManager's diff-file query. The first column of
	 * that query feeds getHeader, giving each file its index letter. Returns null only when no
	 * database is given; otherwise the list can be empty.
	 */
	private static List<CloudObjectData> getDiffData(SQLiteDatabase database_diff, String mntDir) {
		if (IBUG) {
			Log.i(TAG, "getDiffData -> MNTDIR:" + mntDir);
		}
		
		if (database_diff == null) {
			return null;
		}
		
		List<CloudObjectData> list = new ArrayList<CloudObjectData>();
		Cursor mCursor = database_diff.rawQuery("SELECT * FROM folders", null);
		if (mCursor != null) {
			if (mCursor.moveToFirst()) {
				do {
					CloudFolderData fData = getFolderData(mCursor, mntDir);
					list.add(fData);
				} while(mCursor.moveToNext());
			}
			
			mCursor.close();
		}
		
		String sql = SQLManager.getDiffFileSQL().getSql();
		mCursor = database_diff.rawQuery(sql, null);
		if (mCursor != null) {
			if (mCursor.moveToFirst()) {
				do {
					CloudFileData fData = getFileData(mCursor, mntDir);
					String header = mCursor.getString(0);
					if (header != null) {
						fData.setHeader(getHeader(header));
					}
					list.add(fData);
				} while(mCursor.moveToNext());
			}
			
			mCursor.close();
		}
		
		return list;
	}
	
	/**
	 * Returns the upper-cased first character when it falls in A–Z, otherwise "#". For example,
	 * "apple.mp3" gives "A" and "3d.png" gives "#". The argument must be non-empty, since
	 * charAt(0) is read unconditionally.
	 */
	private static String getHeader(String header) {
		char ch = header.toUpperCase(Locale.CHINESE).charAt(0);
		if ('A' <= ch && 'Z' >= ch) {
			return String.valueOf(ch);
		}
		return "#";
	}
	
	/**
	 * Builds one Label group per distinct label found on the local disks. Column 0 of each row is
	 * a comma-separated label list, and columns 1 and 2 give the id and name of a sample file. A
	 * label already in the list, from any disk, is not added again, so its first row supplies the
	 * sample. For example, rows "trip,family" then "family,beach" give three groups: trip, family
	 * and beach. The family group keeps the first row's file.
	 */
	private static List<CloudObjectData> getGroupLabels(int groupMax, Order order) {
		N2SQL sql = SQLManager.getGroupLabelSQL(groupMax);
		List<CloudObjectData> list = new ArrayList<CloudObjectData>();
		List<CloudObjectData> disc = getN2DiskData();
		
		for (int i=0; i<disc.size(); i++) {
			String mntDir = disc.get(i).getMntDir();
			
			SQLDatabase sDatabase = query(mntDir, sql.getSql(), sql.getArgs());
			Cursor cursor = sDatabase.cursor;
			if(cursor != null) {
				if(cursor.moveToFirst()) {
					do {
						String labels = cursor.getString(0);
						String[] tmp = labels.split(",");
						
						for (int j=0; j<tmp.length; j++) {
							String label = tmp[j];
							
							int k=0;
							int len = list.size();
							for (; k<len; k++) {
								// Every element was created below as a CloudFolderFileData, so the
								// cast holds; the match is an exact, case-sensitive name compare.
								CloudFolderFileData fData = (CloudFolderFileData)list.get(k);
								if (fData.getDisplayName().equals(label)) {
									break;
								}
							}
							
							if (k >= len) {
								CloudFolderFileData fData = 
										new CloudFolderFileData(groupMax, CloudFolderFileData.GroupType.Label);
								
								fData.setDisplayName(label);
								fData.setId(cursor.getInt(1));
								fData.setName(cursor.getString(2));
								fData.setMntDir(mntDir);
								
								list.add(fData);
							}
						}
					} while (list.size() != 8 && cursor.moveToNext());
				}
			}
			// Closed even when the cursor is null, because query always returns a holder.
			sDatabase.close();
		}
		
		return list;
	}

	/**
	 * Returns a new list holding the cached disks whose alias begins with "Local Disk", so callers
	 * can change it without touching mDiscs. Removable disks and disks with other aliases are left
	 * out.
	 */
	private static List<CloudObjectData> getN2DiskData() {
		List<CloudObjectData> clouds = getDiskData();
		List<CloudObjectData> n2clouds = new ArrayList<CloudObjectData>();
		for (int i=0; i<clouds.size(); i++) {
			
			if(clouds.get(i) instanceof CloudDiscData){
				CloudDiscData data = (CloudDiscData)clouds.get(i);
				if (data.getAlias().startsWith("Local Disk")) {
					n2clouds.add(data);
				}
			} 
			
		}
		
		return n2clouds;
	}
	
	/**
	 * Points every later database access at username/showName under the parent of the app files
	 * directory, creating the directories when needed. Any null argument returns with the previous
	 * path kept. It does not flag the disk cache, so entries loaded from an earlier path stay
	 * until something marks them stale. SQLManager is given the user name for the SQL it builds.
	 */
	public static void setPath(Context context, String username, String showName) {
		if (context == null || username == null || showName == null) {
			return;
		}
		
		mDBPath = context.getFilesDir().getParent() + "/" + username + "/" + showName;
		File file = new File(mDBPath);
		if (!file.exists()) {
			file.mkdirs();
		}
		
		SQLManager.updateUserName(username);
	}
	
	/**
	 * Only raises the flag; the reload happens lazily on the next getDiskData call.
	 */
	public static void setDiscChange() {
		mDiscChange = true;
	}
	
	/**
	 * Clears the invisible flag on every file and then every folder of one disk, using two
	 * separate update calls. The results are ignored.
	 */
	public static void initInvisible(String mntDir) {
		if (mntDir == null) {
			return;
		}

		StringBuffer sSQL = new StringBuffer();
		sSQL.append("UPDATE files SET invisible = 0");
		sSQL.append(" WHERE invisible != 0");
		update(mntDir, sSQL.toString(), null);
		
		// Empties the buffer so the second statement does not carry text from the first.
		sSQL.replace(0, sSQL.length(), "");
		sSQL.append("UPDATE folders SET invisible = 0");
		sSQL.append(" WHERE invisible != 0");
		update(mntDir, sSQL.toString(), null);
	}

	/**
	 * Sets one file's invisible column, accepting only 0 or 1; any other value returns false
	 * without opening the database. For example, fieldID 42 and visible 1 build "UPDATE files SET
	 * invisible = 1 WHERE fileID = 42". The numbers are appended straight into the SQL text.
	 */
	public static boolean updateFileVisible(String mntDir, int fieldID, int visible) {
		Log.i(TAG, "updateFileVisible->mntDir:" + mntDir + " ID:" + fieldID);
		if (visible != 0 && visible != 1) {
			return false;
		}
		
		StringBuffer sSQL = new StringBuffer();
		sSQL.append("UPDATE files SET invisible = ");
		sSQL.append(visible);
		sSQL.append(" WHERE fileID = ");
		sSQL.append(fieldID);
		
		return update(mntDir, sSQL.toString(), null);
	}

	/**
	 * Folder counterpart of updateFileVisible: same 0/1 guard, keyed on folderID in the folders
	 * table.
	 */
	public static boolean updateFolderVisible(String mntDir, int folderID, int visible) {
		Log.i(TAG, "updateFolderVisible-> mntDir:" + mntDir + " id:" + folderID + " type:" + visible);
		if (visible != 0 && visible != 1) {
			return false;
		}
		
		StringBuffer sSQL = new StringBuffer();
		sSQL.append("UPDATE folders SET invisible = ");
		sSQL.append(visible);
		sSQL.append(" WHERE folderID = ");
		sSQL.append(folderID);
		
		return update(mntDir, sSQL.toString(), null);
	}

	/**
	 * Changes only the files directly in folderID whose stat is 0. Subfolders and their files are
	 * not touched.
	 */
	public static boolean updateFileVisibleByFolder(String mntDir, int folderID, int visible) {
		if (visible != 0 && visible != 1) {
			return false;
		}
		
		StringBuffer sSQL = new StringBuffer();
		sSQL.append("UPDATE files SET invisible = ");
		sSQL.append(visible);
		sSQL.append(" WHERE stat = 0 AND folderID = ");
		sSQL.append(folderID);
		
		return update(mntDir, sSQL.toString(), null);
	}

	/**
	 * Applies SQLManager's visibility statement for a group to every disk, or to just the group's
	 * own disk when it has a positive folder id and a mount dir. Update results are not checked;
	 * the method returns true whenever the loop finishes.
	 */
	public static boolean updateFolderFileVisible(CloudFolderFileData fData, int visible) {
		N2SQL sql = SQLManager.updateFolderFileVisibleSQL(fData, visible);
		
		List<CloudObjectData> disc = getDiskData();
		for (int i=0; i<disc.size(); i++) {
			String mntDir = disc.get(i).getMntDir();
			if (fData.getFolderID() <= 0 
					|| fData.getMntDir() == null 
					|| fData.getMntDir().equals(mntDir)) {
				update(mntDir, sql.getSql(), sql.getArgs());
			}
		}
		
		return true;
	}
	
	/**
	 * Merges a diff index into a disk's local index file. Both files must carry the same status
	 * CreatedTime, and every table version in the diff must match the one in the main file.
	 * Otherwise both files are deleted and null is returned. On success, the diff's folders and
	 * files are read out first, then merged in: files and folders replaced by id, trash replaced
	 * wholesale, shared merged by key. Then the diff file is deleted. The returned list holds the
	 * diff's folders and files, tagged with the mount dir taken from the main file's path.
	 */
	public static synchronized List<CloudObjectData> UpdateDiffDatabase(File file, File diffDatabase) {
		List<CloudObjectData> list = null;
		SQLiteDatabase database = SQLiteDatabase.openDatabase(file.getAbsolutePath(), null, 
				SQLiteDatabase.OPEN_READWRITE);
		
		HashMap<String, Integer> tables = new HashMap<String, Integer>();
		String createTime = "";
		
		// Collects the main file's table versions so each diff version can be checked against them
		// below.
		Cursor cursor = database.rawQuery("SELECT * FROM versions", null);
		if(cursor != null && cursor.moveToFirst()){
			do {
				String tableName = cursor.getString(cursor.getColumnIndex("TableName"));
				int version = cursor.getInt(cursor.getColumnIndex("Version"));
				Log.i(TAG, file.getAbsolutePath() + "->   tableName ="+tableName+"   version ="+version);
				tables.put(tableName, version);
			} while(cursor.moveToNext());
			
			cursor.close();
		}

		cursor = database.rawQuery("SELECT * FROM status", null);
		if(cursor != null){
			if(cursor.moveToFirst()){
				createTime = cursor.getString(cursor.getColumnIndex("CreatedTime"));
			}
			
			cursor.close();
		}
		
		SQLiteDatabase database_diff = SQLiteDatabase.openDatabase(diffDatabase.getAbsolutePath(), null, 
				SQLiteDatabase.OPEN_READONLY);
		cursor = database_diff.rawQuery("SELECT * FROM status", null);
		if(cursor != null){
			if(cursor.moveToFirst()){
				Log.i(TAG, file.getAbsolutePath() + "->   createTime ="+createTime 
						+ "~~~~~~~~~" + (!createTime.equals(cursor.getString(cursor.getColumnIndex("CreatedTime")))));
				// A different creation time means the two files do not describe the same index.
				// Both handles are closed before the files are deleted, and null tells the caller
				// the merge did not happen.
				if(!createTime.equals(cursor.getString(cursor.getColumnIndex("CreatedTime")))){
					
					cursor.close();
					database.close();
					database_diff.close();
					
					file.delete();
					diffDatabase.delete();
					
					return null;
				}
			}
			
			cursor.close();
		}

		cursor = database_diff.rawQuery("SELECT * FROM versions", null);
		if(cursor != null){
			if(cursor.moveToFirst()){
				do {
					String tableName = cursor.getString(cursor.getColumnIndex("TableName"));
					int version = cursor.getInt(cursor.getColumnIndex("Version"));
					
					Log.i(TAG, diffDatabase.getAbsolutePath() + "->   tableName ="+tableName+"   version ="+version);
					
					// A table that the main file lacks also fails the check. The Integer from the
					// map is unboxed to compare with the int version.
					if(tables.get(tableName) == null || tables.get(tableName) != version){
						cursor.close();
						database.close();
						database_diff.close();
						
						file.delete();
						diffDatabase.delete();
						
						return null;
					}
				} while(cursor.moveToNext());
			}
			
			cursor.close();
			
			// Read while the diff is still open on its own read-only handle, before the merge
			// changes anything. That handle is closed before the same file is attached to the main
			// connection.
			list = getDiffData(database_diff, ParseAppCommand.getMntDir(file.getAbsolutePath()));
			database_diff.close();
			
			// ATTACH exposes the diff's tables as diffdb.*. Because it goes through the read-write
			// main connection, diffdb.shared can be deleted from further down.
			String sql = "ATTACH DATABASE ? as diffdb";
			database.execSQL(
					sql, 
					new Object[]{diffDatabase.getAbsolutePath()});
			// Deleting every matching id and then inserting all diff rows acts as an upsert keyed
			// by fileID. INSERT … SELECT * needs both files tables to have the same columns in the
			// same order; the folders step relies on the same.
			sql = "DELETE FROM files WHERE fileID IN (SELECT diffdb.files.fileID FROM diffdb.files)";
			database.execSQL(sql);
			sql = "INSERT INTO files SELECT * FROM diffdb.files";
			database.execSQL(sql);

			sql ="DELETE FROM folders WHERE folderID IN (SELECT diffdb.folders.folderID FROM diffdb.folders)";
			database.execSQL(sql);
			sql = "INSERT INTO folders SELECT * FROM diffdb.folders";
			database.execSQL(sql);
			
			// Trash is not merged: every row with a positive ID is removed and the diff's trash is
			// copied in as it is.
			sql ="DELETE FROM trash WHERE ID > 0";
			database.execSQL(sql);
			sql = "INSERT INTO trash SELECT * FROM diffdb.trash";
			database.execSQL(sql);
			
			// 合并分享表：已存在的记录只更新 time、opid、path，其余作为新数据插入
			cursor = database.rawQuery("SELECT * FROM diffdb.shared", null);
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					do {
								ContentValues cv = new ContentValues();
								cv.put("time",  cursor.getString(cursor.getColumnIndex("time")));
								cv.put("opid",  cursor.getString(cursor.getColumnIndex("opid")));
								cv.put("path",  cursor.getString(cursor.getColumnIndex("path")));
								
								int result =0;
								String fileID = cursor.getString(cursor.getColumnIndex("fileID"));
								String owner = cursor.getString(cursor.getColumnIndex("owner"));
								String touser = cursor.getString(cursor.getColumnIndex("touser"));
								
								String[] args = new String[] { fileID, owner, touser};
								String updateSQL = "fileID = ? AND owner =? AND touser =?";
								// The key is fileID, owner and touser together. update returns how
								// many main rows changed, so a positive value means the share
								// already existed.
								result = database.update("shared", cv, updateSQL, args);
								Log.e(TAG, "combine shared table  result :" + result);
								String delSQL = "DELETE FROM diffdb.shared where fileID = ? and owner = ? and touser = ?";
								if (result > 0) {
									// 更新成功则无需再插入，只需从差异表中删除该记录
									database.execSQL(delSQL, new Object[] {
											cursor.getInt(cursor.getColumnIndex("fileID")), owner, touser});
								}
							
					} while (cursor.moveToNext());
				}
				
				cursor.close();
			}
			
			// After matched rows were deleted from diffdb.shared, this bulk copy adds only shares
			// that had no counterpart.
			sql ="INSERT INTO shared SELECT * FROM diffdb.shared";
			database.execSQL(sql);
			
			Log.e(TAG, "Diff DB update success");
			database.close();
			
			// Only the diff file is removed here; the merged main file stays as the disk's index.
			diffDatabase.delete();
			
		} else {
			Log.e(TAG, "table version of database is not exists data");
			
			database.close();
			database_diff.close();
		}
		
		return list;
	}
	
	/**
	 * Returns the directory set by setPath, or null before that call.
	 */
	public static String getDBPath() {
		Log.e(TAG, "------>zed -------getDBPath();----"+mDBPath);
		return mDBPath;
	}
	
	/**
	 * Highest opid stored in one disk's folders, files and shared tables, starting from 0. For
	 * example, maxima of 12, 30 and none give 30. An empty table's max() yields SQL NULL, which
	 * Cursor.getInt reads as 0. A disk with no index file also gives 0, because each cursor is
	 * null.
	 */
	public static int getOpid(String mntDir) {
		int opid = 0;
		SQLDatabase sDatabase;
		
		String sql = "SELECT max(opid) FROM folders";
		sDatabase = query(mntDir, sql, null);
		if(sDatabase.cursor != null && sDatabase.cursor.moveToFirst()) {
			opid = sDatabase.cursor.getInt(0);
		}
		sDatabase.close();
		
		sql = "SELECT max(opid) FROM files";
		sDatabase = query(mntDir, sql, null);
		if(sDatabase.cursor != null && sDatabase.cursor.moveToFirst()) {
			int m = sDatabase.cursor.getInt(0);
			if (m > opid) {
				opid = m;
			}
		}
		sDatabase.close();
		
		sql = "SELECT max(opid) FROM shared";
		sDatabase = query(mntDir, sql, null);
		if(sDatabase.cursor != null && sDatabase.cursor.moveToFirst()) {
			int m = sDatabase.cursor.getInt(0);
			if (m > opid) {
				opid = m;
			}
		}
		sDatabase.close();
		
		return opid;
	}
	
	/**
	 * Looks up the alias of the cached disk whose mount dir equals mountPoint, returning the first
	 * match. Returns null for a null argument or a mount that is not listed. Every cache element
	 * is cast to CloudDiscData, which is the only type getDiskData adds.
	 */
	public static String getAlias(String mountPoint) {
		if (mountPoint == null) {
			return null;
		}
		
		List<CloudObjectData> clouds = getDiskData();
		if (clouds == null) {
			return null;
		}
		
		for (int i=0; i<clouds.size(); i++) {
			CloudDiscData data = (CloudDiscData)clouds.get(i);
			if (mountPoint.equals(data.getMntDir())) {
				return data.getAlias();
			}
		}
		
		return null;
	}
	
	/**
	 * Rewrites a path for display by putting the disk's name in place of its mount part. Disk
	 * names containing "Sdcard" are replaced by the localized memory-card string. A path of 10
	 * characters or fewer becomes the name alone. Otherwise everything after the first '/' found
	 * from index 5 is kept. For example, "/mnt/usb1/photos/a.jpg" on a disk named USB1 gives
	 * "USB1/photos/a.jpg", because that '/' is at index 9. Without a matching disk the path is
	 * returned unchanged.
	 */
	public static String getUsbDisplayName(String path, Context context) {
		if (IBUG) {
			Log.e(TAG, "---->zed ---before--getUsbDisplayName->path:" + path);
		}
		
		String mntDir = ParseAppCommand.getMntDir(path);
		if (mntDir == null) {
			return path;
		}
		
		List<CloudObjectData> discs = getDiskData();
		String showName = null;
		
		// No break, so the last cached disk with this mount dir decides the name.
		for (CloudObjectData disc : discs) {
			if (mntDir.equals(disc.getMntDir())) {
				showName = disc.getName();
				if (showName.contains("Sdcard")) {
					showName = context.getResources().getString(R.string.setting_defualt_memorycard);
				}
			}
		}
		
		if (showName != null) {
			if (path.length() <= 10) {
				path = showName;
			} else {
				path = showName + "/" + path.substring(path.indexOf("/", 5) + 1, path.length());
			}
		}
		if (IBUG) {
			Log.e(TAG, "---->zed ---after--getUsbDisplayName->path:" + path);
		}
		return path;
	}
	
	/**
	 * Returns the display name of the disk holding path, such as "HDD1". Returns null when its
	 * mount dir is not in the cache. The path itself comes back only when ParseAppCommand finds no
	 * mount dir.
	 */
	public static String getDisplayHddx(String path) {
		if (IBUG) {
			Log.i(TAG, "getDisplayHddx->path:" + path);
		}
		
		String mntDir = ParseAppCommand.getMntDir(path);
		if (mntDir == null) {
			return path;
		}
		
		List<CloudObjectData> discs = getDiskData();
		String hddx = null;
		
		for (CloudObjectData disc : discs) {
			if (mntDir.equals(disc.getMntDir())) {
				hddx = disc.getName();
			}
		}
		
		
		path = hddx;
		
		return path;
	}
	
	/**
	 * Replaces the start of path with the disk's display name. If path begins with the disk's
	 * user-folder path, that whole prefix is swapped; otherwise the mount dir is. String.replace
	 * changes every occurrence, not just the first. The path is unchanged when the disk is unknown
	 * or has no user folder.
	 */
	public static String getDisplayName(String path) {
		if (IBUG) {
			Log.i(TAG, "getDisplayName->path:" + path);
		}
		
		String mntDir = ParseAppCommand.getMntDir(path);
		if (mntDir == null) {
			return path;
		}
		
		List<CloudObjectData> discs = getDiskData();
		String hddx = null;
		
		for (CloudObjectData disc : discs) {
			if (mntDir.equals(disc.getMntDir())) {
				hddx = disc.getName();
			}
		}
		
		if (hddx != null) {
			String p = getUserPath(mntDir);
			if (p != null) {
				if (path.startsWith(p)) {
					path = path.replace(p, hddx);
				} else {
					path = path.replace(mntDir, hddx);
				}
			}
		} else {
			if (IBUG) {
				Log.i(TAG, "getDisplayName->path:" + path);
			}
		}
		
		return path;
	}
	
	/**
	 * Returns the user folder path plus "/.safebox", but only when getFolderID finds a folder with
	 * that exact absolute path; otherwise null.
	 */
	public static String getSafetyFolderPath() {
		String path = getUserPath();
		if (path != null) {
			path = path + "/.safebox";
			int folderID = getFolderID(path);
			if (folderID > 0) {
				return path;
			}
		}
		
		return null;
	}

	/**
	 * Exact, case-sensitive match against a fixed set of eight folder names. getDataByFolder and
	 * getFolderByID move these to the front of the root listing.
	 */
	public static boolean isProtecedFolder(String folderName) {
		if (folderName == null) {
			return false;
		}
		if ("一键拷贝".equals(folderName)) {
			return true;
		} else if ("图片".equals(folderName)) {
			return true;
		} else if ("视频".equals(folderName)) {
			return true;
		} else if ("音乐".equals(folderName)) {
			return true;
		} else if ("文档".equals(folderName)) {
			return true;
		} else if ("TDDOWNLOAD".equals(folderName)) {
			return true;
		} else if ("ARDOWNLOAD".equals(folderName)) {
			return true;
		} else if ("公共文件".equals(folderName)) {
			return true;
		}
		
		return false;
	}
	
	/**
	 * Reverse of getAlias: returns the first cached mount dir whose alias equals the argument, or
	 * null.
	 */
	public static String getMountPoint(String alias) {
		Log.i(TAG, "getMountPoint -> alias:" + alias);
		
		if (alias == null) {
			return null;
		}
		
		List<CloudObjectData> clouds = getDiskData();
		
		for (int i=0; i<clouds.size(); i++) {
			CloudDiscData data = (CloudDiscData)clouds.get(i);
			
			if (alias.equals(data.getAlias())) {
				Log.i(TAG, "getMountPoint -> mountPoint:" + data.getMntDir());
				return data.getMntDir();	
			}
		}
		
		Log.i(TAG, "getMountPoint -> mountPoint: null");
		return null;
	}
	
	/**
	 * Keeps disks whose alias begins with "Local". This is a looser test than the "Local Disk"
	 * prefix used by getN2DiskData.
	 */
	public static List<CloudObjectData> getSaftyBoxDisplayDiskData() {
		ArrayList<CloudObjectData> SaftyBoxDiscs = new ArrayList<CloudObjectData>();
		
		List<CloudObjectData> disks = getDiskData();
		for (int i=0; i < disks.size(); i++) {
			CloudDiscData disc = (CloudDiscData)disks.get(i);
			if(disc.getAlias().startsWith("Local")) {
				SaftyBoxDiscs.add(disc);
			}
		}
		
		return SaftyBoxDiscs;
	}
	
	// 判断 disks.db 中是否有 U 盘或 SD 卡
	public static boolean ifHaveUsbOrSDInDiskDB() {
	
		// A pending disc-change flag is left set here, so getDiskData still reloads its cache,
		// and disks.db is read either way.
		{
			// Reads disks.db directly rather than the mDiscs cache, so the answer reflects the
			// file as it is now.
			File file = new File(mDBPath + "/" + "disks.db");
			if (!file.exists()) {
				Log.e(TAG, "ifHaveUsbOrSDInDiskDB getDiskData -> file not exists");
				// Marks the cache stale so that the next getDiskData retries once the file exists.
				mDiscChange = true;
				return false; 
			}
			String sql = "SELECT alias FROM disks ";
			try {
				SQLiteDatabase sqLiteDatabase =
						SQLiteDatabase.openDatabase(file.getAbsolutePath(), null, SQLiteDatabase.OPEN_READONLY);
				Cursor cursor = sqLiteDatabase.rawQuery(sql, null);
				if (cursor != null) {
					if (cursor.moveToFirst()) {
						do {
							String alias = cursor.getString(0);
							Log.e(TAG, "ifHaveUsbOrSDInDiskDB  alias ----> " + alias);
							// Prefix test; the first alias beginning with "Removable Disk" returns
							// true at once.
							if(alias.startsWith("Removable Disk")){
								return true;
							} else {
								continue;
							}
						} while (cursor.moveToNext());
					}
					cursor.close();
				}
				sqLiteDatabase.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		return false;
	} 
	
	private static List<CloudDiscData> rebuildIndexCloudDiskData;
	/**
	 * Returns new CloudDiscData copies of every cached disk whose alias contains "Local". In each
	 * copy the alias is replaced by "HDD" plus atax, and the original alias moves into the disc
	 * name. For example, alias "Local Disk 2" with atax 2 becomes alias "HDD2" and disc name
	 * "Local Disk 2". The ready flag is copied as 1 or 0. The returned list is never null.
	 */
	public static List<CloudDiscData> getRebuildIndexDiskData(){
		List<CloudObjectData> diskDatas = getDiskData();
		ArrayList<CloudDiscData> rebuildIndexCloudDiskData = new ArrayList<CloudDiscData>();
		if (diskDatas != null) {
			
			for (int i = 0; i < diskDatas.size(); i++) {
				if (((CloudDiscData) diskDatas.get(i)).getAlias().contains("Local")) {
					CloudDiscData data = new CloudDiscData();
					// Concatenating with "" turns the int into a string, which Integer.valueOf
					// parses back below.
					String atax = ((CloudDiscData) diskDatas.get(i)).getmAtax() + "";
					String alias = ((CloudDiscData) diskDatas.get(i)).getAlias();
					int id = ((CloudDiscData) diskDatas.get(i)).getId();
										
					data.setAlias("HDD" + atax);					
					data.setDiscName(alias);	
					data.setName(((CloudDiscData) diskDatas.get(i)).getName());
					data.setTotalSize(((CloudDiscData) diskDatas.get(i)).getTotalSize());
					data.setFreeSize(((CloudDiscData) diskDatas.get(i)).getFreeSize());
					data.setId(id);
					data.setmAtax(Integer.valueOf(atax));
					boolean index = ((CloudDiscData) diskDatas.get(i)).getReadyState();
					int currentState = index ? 1 : 0;
					data.setReadyState(currentState);
					String dir = ((CloudDiscData) diskDatas.get(i)).getMntDir();					
					data.setMntDir(dir);
					Log.e(TAG, "-->zed----getRebuildIndexDiskData -> disc" + data.toString());
					rebuildIndexCloudDiskData.add(data);
				}

			}
			return rebuildIndexCloudDiskData;		
		}	
		return rebuildIndexCloudDiskData;	
	}
	
	/**
	 * Returns the "HDD"+atax alias of the first local disk whose mount dir occurs anywhere inside
	 * mntDir. For example, "/mnt/sda1/down" matches a disk mounted at "/mnt/sda1". Returns an
	 * empty string when mntDir is null or nothing matches.
	 */
	public static String getAria2DiskName(String mntDir){
		List<CloudDiscData> mListDic = getRebuildIndexDiskData();
		String aria2DiskName = "";
		for(int i =0;i<mListDic.size();i++){
			if(null!=mntDir && mntDir.contains(mListDic.get(i).getMntDir())){
				aria2DiskName = mListDic.get(i).getAlias();
				break;
			}
		}
		
		return aria2DiskName;
	}
	
	/**
	 * Returns the display names (HDDx or HDDx-1/-2) of local disks, in cache order.
	 */
	public static List<String> getLocalName(){
		List<String> localDiscNames = new ArrayList<String>();
		List<CloudObjectData> n2Disc = getN2DiskData();
		
		for(int i =0;i<n2Disc.size();i++){
			if(((CloudDiscData)n2Disc.get(i)).getAlias().contains("Local Disk")){			
				localDiscNames.add(n2Disc.get(i).getName());
			}
		}
		return localDiscNames;
	}
	
	/**
	 * Marks the cache stale first, so the next getDiskData finds the file gone and returns an
	 * empty list.
	 */
	public static void deleteDiskDB(){
		setDiscChange();
		File file = new File(mDBPath + "/" + "disks.db");
		if (file.exists()) {
			file.delete();
		}		
	}
	
	/**
	 * Returns the cached disk list, reloading it from disks.db when the stale flag is set or no
	 * list exists. Rows come sorted by atax, highest first. Removable disks whose fsname contains
	 * "mmcblk" are named "Sdcard:", other removable disks USB1, USB2 and so on, and all others
	 * "HDD" plus atax. A missing file yields an empty list and keeps the flag raised. An exception
	 * stops the load with whatever rows were already added.
	 */
	public static List<CloudObjectData> getDiskData() {
		if (mDiscChange) {
			mDiscs = null;
			mDiscChange = false;
		}		
		Log.e(TAG, "---->zed --------(mDiscs == null)-------" + (mDiscs == null));
		if (mDiscs == null) {
			mDiscs = new ArrayList<CloudObjectData>();

			File file = new File(mDBPath + "/" + "disks.db");
			if (IBUG) {
				Log.i(TAG, "queryDisc -> Path:" + file.getAbsolutePath());
			}
			if (!file.exists()) {
				Log.e(TAG, "getDiskData -> file not exists");
				mDiscChange = true;								
				return mDiscs; 
			}

			String sql = "SELECT * FROM disks ORDER BY atax DESC";
			clouds = new ArrayList<CloudDiscData>();
			try {
				SQLiteDatabase sqLiteDatabase =
						SQLiteDatabase.openDatabase(file.getAbsolutePath(), null, SQLiteDatabase.OPEN_READONLY);	
				Cursor cursor = sqLiteDatabase.rawQuery(sql, null);
				if (cursor != null) {
					// The counter starts at 1 on every reload, so USB numbers follow the row order
					// of that load.
					int usb = 1;
					if (cursor.moveToFirst()) {
						do {
							CloudDiscData data = new CloudDiscData();
							String alias = cursor.getString(cursor.getColumnIndex("alias"));
							String atax = cursor.getString(cursor.getColumnIndex("atax"));
							int id = cursor.getInt(cursor.getColumnIndex("id"));

							if (IBUG) {
								Log.i(TAG, " alias:" + alias);
							}

							data.setAlias(alias);
							data.setId(id);
							data.setmAtax(Integer.valueOf(atax));
							data.setDiscName(cursor.getString(cursor.getColumnIndex("fsname")));
							// Files without a ready column give index -1 here, and the disk keeps
							// its default ready state.
							int catchReadyState = cursor.getColumnIndex("ready");
							if(catchReadyState>=0)
							{
								data.setReadyState(cursor.getInt(catchReadyState));
							}
							if (alias.startsWith("Removable Disk")) {
								if (data.getDiscName().contains("mmcblk")) {

									data.setName("Sdcard:");

								} else {

									data.setName("USB" + usb);
									usb++;
								}

							} else {
								// The disk joins the local list before naming, so the pair scan
								// below also compares it. For example, two "Local Disk" rows with
								// atax 1 end up named HDD1-1 and HDD1-2. The scan runs again after
								// every non-removable row and rewrites the same names.
								clouds.add(data);
								data.setName("HDD" + atax);
								// 本地盘 atax 相同时，分别命名为 HDDx-1 与 HDDx-2
								for (int c = 0; c < clouds.size(); c++) {
									if (clouds.get(c).getAlias().startsWith("Local Disk")) {										
										for (int d = clouds.size() - 1; d > c; d--) {											
											if (clouds.get(c).getmAtax() == clouds.get(d).getmAtax()) {
												clouds.get(c).setName("HDD" + clouds.get(c).getmAtax() + "-1");
												clouds.get(d).setName("HDD" + clouds.get(c).getmAtax() + "-2");
											}
										}
									}

								}
							}

							data.setMntDir(cursor.getString(cursor.getColumnIndex("mntdir")));
							// A mount path containing ".backup" marks a backup disk. Backup disks
							// are skipped by getUserPath, getCarpageData and similar readers.
							if (cursor.getString(cursor.getColumnIndex("mntdir")).contains(".backup")) {
								data.setBackupDisc(true);
							}
							data.setFreeSize(cursor.getInt(cursor.getColumnIndex("free")));
							data.setTotalSize(cursor.getInt(cursor.getColumnIndex("total")));

							if (IBUG) {
								Log.i(TAG, "queryDisc -> disc" + data.toString());
							}
							mDiscs.add(data);
						} while (cursor.moveToNext());
					}
					cursor.close();
				}
				sqLiteDatabase.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return mDiscs;
	}
	
	/**
	 * True when at least one "Local Disk" entry reports ready; false for an empty list.
	 */
	public static boolean checkN2DiskData() {
		List<CloudObjectData> data = getN2DiskData();
		boolean result = false;
		
		for (int i=0; i<data.size(); i++) {
			if (((CloudDiscData) data.get(i)).getReadyState()){
				result = true;
				break;
			}
		}
		
		return result;
	}
	
	/**
	 * Returns the id of the first cached disk with this mount dir, or 0 when none matches.
	 */
	public static int getDiscID(String mntdir) {
		int id = 0;
		
		List<CloudObjectData> clouds = getDiskData();
		for (int i=0; i<clouds.size(); i++) {
			if (clouds.get(i).getMntDir().equals(mntdir)) {
				id = clouds.get(i).getId();
				break;
			}
		}
		
		return id;
	}

	/**
	 * Adds up free and total size over "Local Disk" entries into {free, total}, in the units
	 * stored in disks.db. For example, disks with (100, 500) and (50, 250) give {150, 750}.
	 */
	public static int[] getAllDiscSize() {
		List<CloudObjectData> disDatas = getDiskData();
		int size[] = new int[2];
		for (int i = 0; i < disDatas.size(); i++) {
			if(disDatas.get(i) instanceof CloudDiscData){
				CloudDiscData data = (CloudDiscData)disDatas.get(i);
				if (data.getAlias().startsWith("Local Disk")) {
					size[0] += data.getFreeSize();
					size[1] += data.getTotalSize();
				}
			}
			
		}
		return size;
	}
	
	/**
	 * Confirms that a disk's index belongs to the expected disk by comparing the name of folder 0
	 * with alias. On a match it returns true. Otherwise, including when the index cannot be read,
	 * it deletes that disk's local index file and returns false.
	 */
	public static boolean checkDiskByAlias(String mntDir, String alias) {
		boolean result = false;
		SQLDatabase sqLiteDatabase;
		
		Log.i(TAG, "checkDiskByAlias->mntDir:" + mntDir + "  alias:" + alias);
		
		String sql = "SELECT name from folders where folderID = 0";
		sqLiteDatabase = query(mntDir, sql, null);
		
		if (sqLiteDatabase.cursor != null && sqLiteDatabase.cursor.moveToFirst()) {
			String name = sqLiteDatabase.cursor.getString(0);
			
			if (name.equals(alias)) {
				sqLiteDatabase.close();
				return true;
			}
		}
		
		sqLiteDatabase.close();
		
		String name = getAlias(mntDir);
		// String.valueOf is used so a null alias still builds a path string instead of throwing.
		File file = new File(mDBPath + "/" + String.valueOf(name).replaceAll(" ", "") + ".db");
		if (file.exists()) {
			file.delete();
		}
		
		return result;
	}
	
	/**
	 * For every cached disk that has the fixed device folder, lists that folder's subfolders and
	 * merges them into one ordered list. Disks without it return -1 and are skipped. Folders whose
	 * mount dir contains "backup" are left out.
	 */
	public static List<CloudObjectData> getDevicesData(Order order) {
		List<CloudObjectData> list = new ArrayList<CloudObjectData>();
		
		List<CloudObjectData> discList = getDiskData();
		for (int i=0; i<discList.size(); i++) {
			String mntdir = discList.get(i).getMntDir();
			int folderID = getDevicesFolderID(mntdir);
			if (folderID != -1) {
				N2SQL sql = SQLManager.getDevicesDataSQL(folderID, order);
				
				SQLDatabase sqLiteDatabase = query(mntdir, sql.getSql(), sql.getArgs());
			
				if (sqLiteDatabase.cursor != null && sqLiteDatabase.cursor.moveToFirst()) {
					do {				
						CloudFolderData data = getFolderData(sqLiteDatabase.cursor, mntdir);						
						if(!data.getMntDir().contains("backup")){
							OrderUtils.order(list, data, order);
						}						
					} while (sqLiteDatabase.cursor.moveToNext());
				}
				
				sqLiteDatabase.close();
			}
		}
		
		return list;
	}
	
	/**
	 * Lists one folder: subfolders first, then files, each part in the order the SQL sets. At the
	 * root (folderID 1), when hasUserFolder is set, the user folder id goes to SQLManager,
	 * ".Trash" is hidden, and the fixed protected folders move to the front. ".safebox" is hidden
	 * at every level.
	 */
	public static List<CloudObjectData> getDataByFolder(
			String mntDir, int folderID, boolean hasUserFolder, Order order) {
		SQLDatabase sqLiteDatabase;
		
		Log.i(TAG, "getDataByFolder -> mntDir:" + mntDir + "  folderID:" + folderID);
		
		int user = -1;
		if (folderID == 1 && hasUserFolder) {
			user = getUserFolderID(mntDir);
		}
		
		N2SQL sql = SQLManager.getDataByFolderSQL(folderID, user, order);
		List<CloudObjectData> list = new ArrayList<CloudObjectData>();
		sqLiteDatabase = query(mntDir, sql.getSql(), sql.getArgs());
		
		if (sqLiteDatabase.cursor != null && sqLiteDatabase.cursor.moveToFirst()) {
			do {
				CloudFolderData data = getFolderData(sqLiteDatabase.cursor, mntDir);
				if (folderID == 1 && ".Trash".equals(data.getName())) {
					// continue inside do-while jumps to the while test, so moveToNext still runs
					// and no row is read twice.
					continue;
				}
				if (".safebox".equals(data.getName())) {
					continue;
				}
				
				list.add(data);
			} while (sqLiteDatabase.cursor.moveToNext());
		}
		
		sqLiteDatabase.close();
		
		if (folderID == 1) {
			int k = 0;
			
			// Each protected folder is removed and reinserted at position k, keeping their
			// relative order. For example, [a, P, b, Q] becomes [P, a, b, Q] and then [P, Q, a,
			// b]. Inserting at k ≤ i shifts the skipped items one place right, so the next index
			// still holds an unchecked item.
			for (int i=0; i<list.size(); i++) {
				CloudObjectData data = list.get(i);
				if (isProtecedFolder(data.getName())) {
					list.remove(i);
					list.add(k++, data);
				}
			}
		}
		
		sql = SQLManager.getDataByFileSQL(folderID, user, order);
		sqLiteDatabase = query(mntDir, sql.getSql(), sql.getArgs());
		
		if (sqLiteDatabase.cursor != null && sqLiteDatabase.cursor.moveToFirst()) {
			do {
				CloudFileData data = getFileData(sqLiteDatabase.cursor, mntDir);
				list.add(data);
			} while (sqLiteDatabase.cursor.moveToNext());
		}
		
		sqLiteDatabase.close();
		
		return list;
	}
	
	/**
	 * True as soon as any cached disk has a file or folder with stat 1; it stops querying at the
	 * first hit.
	 */
	public static boolean hasDeleteData() {
		SQLDatabase sqLiteDatabase;
		int count;
		
		List<CloudObjectData> discList = getDiskData();
		
		String sqlFile = "SELECT count(stat) FROM files WHERE stat = 1";
		String sqlFolder = "SELECT count(stat) FROM folders WHERE stat = 1";
		for (int i=0; i<discList.size(); i++) {
			String mntDir = discList.get(i).getMntDir();
			
			sqLiteDatabase = query(mntDir, sqlFile, null);
			if (sqLiteDatabase.cursor != null && sqLiteDatabase.cursor.moveToFirst()) {
				count = sqLiteDatabase.cursor.getInt(sqLiteDatabase.cursor.getColumnIndex("count(stat)"));
				if (count > 0) {
					sqLiteDatabase.close();
					return true;
				}
			}
			sqLiteDatabase.close();
			
			sqLiteDatabase = query(mntDir, sqlFolder, null);
			if (sqLiteDatabase.cursor != null && sqLiteDatabase.cursor.moveToFirst()) {
				count = sqLiteDatabase.cursor.getInt(sqLiteDatabase.cursor.getColumnIndex("count(stat)"));
				if (count > 0) {
					sqLiteDatabase.close();
					return true;
				}
			}
			sqLiteDatabase.close();
		}
		
		return false;
	}
	
	/**
	 * Counts and sizes the deleted folders and files on ready, non-backup disks. It returns {total
	 * count, total size}, reading the count(stat) and sum(size) columns of SQLManager's queries.
	 */
	public static long[] getCarpageDataCount() {
		SQLDatabase sqLiteDatabase;
		long[] CarpageDataCountSize = new long[2];
		long countFile;
		long countFolder;
		long sizeFile;
		long sizeFolder;
		long count = 0;
		long size = 0;
		List<CloudObjectData> discList = getDiskData();
		for (int i = 0; i < discList.size(); i++) {
			if(!((CloudDiscData) discList.get(i)).IsBackupDisc() && ((CloudDiscData) discList.get(i)).getReadyState()){
				String mnt = discList.get(i).getMntDir();
				N2SQL sql = SQLManager.getDeleteFolderCountSQL();
				sqLiteDatabase = query(mnt, sql.getSql(), sql.getArgs());
				if (sqLiteDatabase.cursor != null && sqLiteDatabase.cursor.moveToFirst()) {
					countFolder = sqLiteDatabase.cursor.getInt(sqLiteDatabase.cursor.getColumnIndex("count(stat)"));
					sizeFolder = sqLiteDatabase.cursor.getLong(sqLiteDatabase.cursor.getColumnIndex("sum(size)"));
					
					count += countFolder;
					size += sizeFolder;			
				}

				sqLiteDatabase.close();
				sql = SQLManager.getDeleteFileCountSQL();
				sqLiteDatabase = query(mnt, sql.getSql(), sql.getArgs());
				if (sqLiteDatabase.cursor != null && sqLiteDatabase.cursor.moveToFirst()) {
					countFile = sqLiteDatabase.cursor.getInt(sqLiteDatabase.cursor.getColumnIndex("count(stat)"));
					sizeFile = sqLiteDatabase.cursor.getLong(sqLiteDatabase.cursor.getColumnIndex("sum(size)"));

					count += countFile;
					size += sizeFile;
				}
				
				sqLiteDatabase.close();
			}
		}
		CarpageDataCountSize[0] = count;
		CarpageDataCountSize[1] = size;
		Log.e(TAG, "------>zed--------CarpageDataCountSize---------------------" + count + ";;;+" + size);
		return CarpageDataCountSize;
	}
	
	/**
	 * Lists deleted items from ready, non-backup disks, in the given order. Deleted names carry
	 * their own id and "^" in front; that prefix is removed before display. For example, id 17
	 * with "17^report.doc" shows as "report.doc". Folders whose name lacks "^" are skipped, while
	 * files are always added.
	 */
	public static List<CloudObjectData> getCarpageData(Order order) {
		SQLDatabase sqLiteDatabase;
		List<CloudObjectData> list = new ArrayList<CloudObjectData>();
		
		List<CloudObjectData> discList = getDiskData();
		for (int i = 0; i < discList.size(); i++) {
			if(!((CloudDiscData) discList.get(i)).IsBackupDisc() && ((CloudDiscData) discList.get(i)).getReadyState()){
				String mnt = discList.get(i).getMntDir();
				N2SQL hSql = SQLManager.getDeleteFolderSQL(order);
				
				sqLiteDatabase = query(mnt, hSql.getSql(), hSql.getArgs());
				Cursor cursor = sqLiteDatabase.cursor;
				if (cursor != null) {
					if (cursor.moveToFirst()) {
						do {
							CloudFolderData data = getFolderData(cursor, mnt);
							String name = data.getName();
							if(name.contains("^")){								
								name = name.replace(data.getId() + "^", "");
								data.setName(name);
								OrderUtils.order(list, data, order);
							}
								
						} while (cursor.moveToNext());
					}
				}
				sqLiteDatabase.close();
	
				N2SQL fSql = SQLManager.getDeleteFileSQL(order);
				sqLiteDatabase = query(mnt, fSql.getSql(), fSql.getArgs());
				cursor = sqLiteDatabase.cursor;
				if (cursor != null) {
					if (cursor.moveToFirst()) {
						do {
							CloudFileData data = getFileData(cursor, mnt);
							String name = data.getName();
							name = name.replace(data.getId() + "^", "");
							data.setName(name);
							OrderUtils.order(list, data, order);
						} while (cursor.moveToNext());
					}
				}
				sqLiteDatabase.close();
			}			
		}
		
		return list;
	}
	
	/**
	 * Finds the active (stat 0) folder with the fixed device-folder name directly under folder 1.
	 * Returns -1 when absent or unreadable.
	 */
	public static int getDevicesFolderID(String mntDir) {
		int folderID = -1;
		
		String folderName = "一键拷贝";
		String sql = "select folderID from folders where stat = 0 AND name = '"
				+ folderName + "' AND folder = 1";
		SQLDatabase sqLiteDatabase = query(mntDir, sql, null);
		if (sqLiteDatabase.cursor != null && sqLiteDatabase.cursor.moveToFirst()) {
			folderID = sqLiteDatabase.cursor.getInt(0);
		}
		
		sqLiteDatabase.close();
		
		return folderID;
	}

	/**
	 * Returns -1 when SQLManager's user-folder query finds no row or the disk index can't be read.
	 */
	public static int getUserFolderID(String mntDir) {
		int folder = -1;
		N2SQL sql = SQLManager.getUserFolderSQL();
		
		SQLDatabase sqLiteDatabase = query(mntDir, sql.getSql(), sql.getArgs());
		if (sqLiteDatabase.cursor != null && sqLiteDatabase.cursor.moveToFirst()) {
			folder = sqLiteDatabase.cursor.getInt(sqLiteDatabase.cursor.getColumnIndex("folderID"));
		}

		sqLiteDatabase.close();
		Log.i(TAG, "getUserFolderID -> folder:" + folder);
		
		return folder;
	}
	
	/**
	 * Returns the user folder path of the first cached, non-backup disk that has one, or null.
	 */
	public static String getUserPath() {
		List<CloudObjectData> discs = getDiskData();
		for (int i=0; i<discs.size(); i++) {
			String mntDir = discs.get(i).getMntDir();
			if (mntDir == null) {
				continue;
			}
			// 跳过备份盘
			if (mntDir.contains(".backup")) {
				continue;
			}
			
			String path = getUserPath(mntDir);
			if (path == null) {
				continue;
			}
			
			return path;
		}
		
		return null;
	}

	/**
	 * Collections.sort reorders the cached list itself, using CloudObjectData's natural order, so
	 * later getDiskData callers see the new order. Only the first entry is tried. If it is a
	 * backup mount or has no user folder, the result is null.
	 */
	public static String getBackUpUserPath() {
		List<CloudObjectData> discs = getDiskData();
		
		if (discs != null && !discs.isEmpty()) {
			Collections.sort(discs);
			String mntDir = discs.get(0).getMntDir();
			
			if (mntDir != null) {
				if (!mntDir.contains(".backup")) {
					Log.e(TAG, "===>zed====getBackUpUserPath disk's Atax =====" + ((CloudDiscData) discs.get(0)).getmAtax());
					String path = getUserPath(mntDir);
					if (path != null) {
						return path;
					}
				}
			}
		}
		
		return null;
	}
	
	/**
	 * Returns a mount dir, not a path. && binds tighter than ||, so the test is (path != null &&
	 * atax == 1) || only one disk. A single disk is therefore returned even when it has no user
	 * folder.
	 */
	public static String getDefaultUserPath() {
		List<CloudDiscData> discs = getRebuildIndexDiskData();
		String mntDir = null;
		
		for (int i = 0; i < discs.size(); i++) {
			mntDir = discs.get(i).getMntDir();
			String path = getUserPath(mntDir);
			if (path != null && discs.get(i).getmAtax() == 1 || (discs.size() == 1)) {
				return mntDir;
			}
		}
		return null;
	}
	
	/**
	 * Uses the same precedence as getDefaultUserPath: a disk with a user folder and atax 1 wins.
	 * When exactly one disk is cached, the first non-backup disk's path is returned even if null.
	 */
	public static String getdefaltPath(String userName, String name){
		String path = null;
		
		List<CloudObjectData> discs = getDiskData();
		mListDic = getRebuildIndexDiskData();
		
		for (int i = 0; i < discs.size(); i++) {
			String mntDir = discs.get(i).getMntDir();
			if (mntDir == null) {
				continue;
			}
			// 跳过备份盘
			if (mntDir.contains(".backup")) {
				continue;
			}
			
			path = getUserPath(mntDir);
			
			Log.e(TAG, "--->zed---------(path != null)-------" + (path != null));
			if(path != null && ((CloudDiscData) discs.get(i)).getmAtax() == 1 || (discs.size() == 1)){

				return path;
			}
		
		}
		// Fallback path: first rebuild-index disk mount dir, then "/userName/name". The result is
		// null when there is no local disk.
		if (mListDic.isEmpty()) {
			return null;
		}
		path = mListDic.get(0).getMntDir()+"/"+userName+"/"+name;	
		return path; 
	}
	
	/**
	 * Resolves the user folder id, then builds its absolute path. A missing folder gives -1, which
	 * becomes null.
	 */
	public static String getUserPath(String mntDir) {
		int folderID = getUserFolderID(mntDir);
		return folderID > 0 ? getFolderAbsolutePath(mntDir, folderID) : null;
	}
	
	/**
	 * Looks for name among the files of folderID first, then among the folders whose parent is
	 * folderID. The file wins when both exist. The name is bound as an argument, while the folder
	 * id is appended to the SQL text.
	 */
	public static CloudObjectData getData(String mntDir, String name, int folderID) {
		String sql;
		CloudObjectData data = null;
		SQLDatabase sqLiteDatabase;
		String[] args = new String[] { String.valueOf(name) };
		
		sql = "SELECT * FROM files WHERE name = ? AND folderID = " + folderID;
		sqLiteDatabase = query(mntDir, sql, args);
		if(sqLiteDatabase.cursor != null && sqLiteDatabase.cursor.moveToFirst()) {
			data = getFileData(sqLiteDatabase.cursor, mntDir);
		}
		sqLiteDatabase.close();
		
		if (data == null) {
			sql = "SELECT * FROM folders WHERE name = ? AND folder = " + folderID;
			sqLiteDatabase = query(mntDir, sql, args);
			if(sqLiteDatabase.cursor != null && sqLiteDatabase.cursor.moveToFirst()) {
				data = getFolderData(sqLiteDatabase.cursor, mntDir);
			}
			sqLiteDatabase.close();
		}
		
		return data;
	}
	
	/**
	 * 逐级向上查找父文件夹，拼出文件夹的绝对路径
	 */
	public static String getFolderAbsolutePath(String mntDir, int folderID) {
		SQLDatabase sqLiteDatabase;
		
		Log.i(TAG, "getFolderAbsolutePath -> folderID =" + folderID + "   mntDir:" + mntDir);
		// Ids 0 and below have no path; the parent walk below also stops on them.
		if (mntDir == null || folderID <= 0) {
			return null;
		}
		
		String path = null;// 用于存储 以当前folder为起点的路径(最底层的时候为文件夹的name)
		Cursor cursor;
		
		// The first lookup goes through query so the holder's connection can be reused for the
		// parent walk.
		sqLiteDatabase = query(mntDir, "SELECT folder,name FROM folders where folderID = " + folderID, null);
		if(sqLiteDatabase.cursor != null && sqLiteDatabase.cursor.moveToFirst()) {
			// 存储最底层文件夹的父folder 的id
			int parentFolderID = sqLiteDatabase.cursor.getInt(
					sqLiteDatabase.cursor.getColumnIndex("folder"));
			
			path = sqLiteDatabase.cursor.getString(
					sqLiteDatabase.cursor.getColumnIndex("name"));
			
			// Climbs parent links on the same open connection and prepends each name until a
			// parent id of 0 or less is reached. The holder must stay open until the loop ends.
			// For example, folder 9 "b", parent 5 "a", parent 1 "x", parent 0 gives "x/a/b". A
			// missing parent row makes the result null.
			while (parentFolderID > 0) {
				cursor = sqLiteDatabase.sqLiteDatabase.rawQuery(
						"SELECT folder,name FROM folders where folderID = " + parentFolderID, null);
				
				if (cursor.moveToFirst()) {
					// 查找下一个父folder 的id
					parentFolderID = cursor.getInt(cursor.getColumnIndex("folder"));
					path = cursor.getString(cursor.getColumnIndex("name")) + "/" + path;
					
					cursor.close();
				} else {
					Log.e(TAG, "no such folderID:" + parentFolderID);
					path = null;
					break;
				}
			}
		}
		
		sqLiteDatabase.close();
		
		Log.i(TAG, "getFolderAbsolutePath->path = " + path);
		
		return path;
	}
	
	/**
	 * Resolves a path to a folder id by matching the last path segment against active folders. It
	 * then rebuilds each candidate's absolute path and keeps the one equal to the input. For
	 * example, ".../photos/2020/" loses its trailing slash and searches for "2020". Returns -1 for
	 * null, for the mount root itself ("mntDir/"), or when no candidate's path matches.
	 */
	public static int getFolderID(String path) {
		if (path == null) {
			return -1;
		}
		
		Log.i(TAG, "getFolderID-> path:" + path);
		
		int folderID = -1;
		SQLDatabase sqLiteDatabase;
		
		String mntDir = ParseAppCommand.getMntDir(path);
		// If ParseAppCommand returns null, this compares against "null/" and the lookups below
		// find no disk.
		if (path.equals(mntDir + "/")) {
			return -1;
		}
		
		if (path.lastIndexOf("/") == path.length() - 1) {
			path = path.substring(0, path.lastIndexOf("/"));
		}
		Log.i(TAG, "getFolderID -> path:" + path);
		
		String name = path.substring(path.lastIndexOf("/") + 1);
		Log.i(TAG, "getFolderID -> name:" + name);
		
		String sql = "SELECT folderID FROM folders WHERE name = ? AND stat = 0";
		String[] args = new String[] { name };
		
		sqLiteDatabase = query(mntDir, sql, args);
		Cursor cursor = sqLiteDatabase.cursor;
		
		if (cursor != null && cursor.moveToFirst()) {
			do {
				folderID = cursor.getInt(cursor.getColumnIndex("folderID"));
				String filePath = getFolderAbsolutePath(mntDir, folderID);
				Log.i(TAG, "getFolderID -> path:" + filePath + " id:" + folderID);
				
				if (path.equals(filePath)) {
					break;
				}
				folderID = -1;
			} while (cursor.moveToNext());
		}
		
		sqLiteDatabase.close();
		
		return folderID;
	}
	
	/**
	 * Returns 0 when the folder row is missing.
	 */
	public static int getFolderParentID(String mntDir, int FolderID) {
		SQLDatabase sqLiteDatabase;
		int parentID = 0;
		String sql = "SELECT folder FROM folders where folderID =" + FolderID;
		
		sqLiteDatabase = query(mntDir, sql, null);
		if(sqLiteDatabase.cursor != null && sqLiteDatabase.cursor.moveToFirst()) {
			parentID = sqLiteDatabase.cursor.getInt(
					sqLiteDatabase.cursor.getColumnIndex("folder"));
			Log.i(TAG, "parentId =" + parentID);
		}
		sqLiteDatabase.close();
		
		return parentID;
	}
	
	/**
	 * Returns an empty name when the folder row is missing.
	 */
	public static String getFolderName(String mntDir, int folderID) {
		SQLDatabase sqLiteDatabase;
		String folderName = "";
		String sql = "SELECT name FROM folders  where folderID =" + folderID;
		
		sqLiteDatabase = query(mntDir, sql, null);
		if(sqLiteDatabase.cursor != null && sqLiteDatabase.cursor.moveToFirst()) {
			folderName = sqLiteDatabase.cursor.getString(
					sqLiteDatabase.cursor.getColumnIndex("name"));
		}
		sqLiteDatabase.close();
		
		Log.i(TAG, "getFolderName->name = " + folderName);
		
		return folderName;
	}
	
	/**
	 * @return 指定文件夹下的子文件夹
	 */
	public static List<CloudObjectData> getFolderByID(String mntdir, int folderID) {
		SQLDatabase sqLiteDatabase;
		
		// The user folder id is always looked up at the root here, which matches getDataByFolder
		// with hasUserFolder set.
		int user = -1;
		if (folderID == 1) {
			user = getUserFolderID(mntdir);
		}
		
		N2SQL sql = SQLManager.getDataByFolderSQL(folderID, user, Order.nameAsc);
		List<CloudObjectData> list = new ArrayList<CloudObjectData>();
		sqLiteDatabase = query(mntdir, sql.getSql(), sql.getArgs());
		
		if (sqLiteDatabase.cursor != null && sqLiteDatabase.cursor.moveToFirst()) {
			do {
				CloudFolderData data = getFolderData(sqLiteDatabase.cursor, mntdir);
				if (folderID == 1 && ".Trash".equals(data.getName())) {
					continue;
				}
				if (".safebox".equals(data.getName())) {
					continue;
				}
				
				list.add(data);
			} while (sqLiteDatabase.cursor.moveToNext());
		}
		
		sqLiteDatabase.close();
		
		// Same move-to-front step as in getDataByFolder. Both branches return the same list.
		if (folderID == 1) {
			int k = 0;//默认文件夹在首位
			
			for (int i=0; i<list.size(); i++) {
				CloudObjectData data = list.get(i);
				if (isProtecedFolder(data.getName())) {
					list.remove(i);
					list.add(k++, data);
				}
			}
			
			return list;
		}
		
		return list;
	}
	
	/**
	 * Reads a folder's trash entry (Type 1) and returns {SourcePath, DeletedTime}. Returns null
	 * for a null mount, a negative id or no row.
	 */
	public static String[] getDeleteFolder(String mntDir, int id) {
		SQLDatabase sqLiteDatabase;
		String[] result = null;
		
		if (mntDir == null || id < 0) {
			return result;
		}
		
		StringBuffer sSQL = new StringBuffer();
		sSQL.append("SELECT SourcePath, DeletedTime FROM trash");
		sSQL.append(" where Type = 1 AND ID = ");
		sSQL.append(id);
		
		sqLiteDatabase = query(mntDir, sSQL.toString(), null);
		
		if (sqLiteDatabase.cursor != null && sqLiteDatabase.cursor.moveToFirst()) {
			String path = sqLiteDatabase.cursor.getString(
					sqLiteDatabase.cursor.getColumnIndex("SourcePath"));
			String time = sqLiteDatabase.cursor.getString(
					sqLiteDatabase.cursor.getColumnIndex("DeletedTime"));
			
			result = new String[] {path, time};
			
			sqLiteDatabase.close();
		} else {
			sqLiteDatabase.close();
		}
		
		return result;
	}
	
	/**
	 * File trash entry (Type 0). Unlike getDeleteFolder, the returned path is prefixed with
	 * mntDir.
	 */
	public static String[] getDeleteFile(String mntDir, int id) {
		SQLDatabase sqLiteDatabase;
		String[] result = null;
		
		if (mntDir == null || id < 0) {
			return result;
		}
		
		StringBuffer sSQL = new StringBuffer();
		sSQL.append("SELECT SourcePath, DeletedTime FROM trash");
		sSQL.append(" where Type = 0 AND ID = ");
		sSQL.append(id);
		
		sqLiteDatabase = query(mntDir, sSQL.toString(), null);
		
		if (sqLiteDatabase.cursor != null && sqLiteDatabase.cursor.moveToFirst()) {
			String path = mntDir + sqLiteDatabase.cursor.getString(
					sqLiteDatabase.cursor.getColumnIndex("SourcePath"));
			String time = sqLiteDatabase.cursor.getString(
					sqLiteDatabase.cursor.getColumnIndex("DeletedTime"));
			
			result = new String[] {path, time};
			
			sqLiteDatabase.close();
		} else {
			sqLiteDatabase.close();
		}
		
		return result;
	}

	public static List<ImageGroupData> getImageGroup(int groupMax, String mntDir, int folderID, 
			String label, String deviceName) {
		// No shoot-time filter: time null, size -1, greater false.
		return getImageGroup(groupMax, mntDir, folderID, label, deviceName, null, -1, false);
	}
	
	/**
	 * Collects the distinct shoot-time values (column 0) from the local disks, or only from mntDir
	 * when it is given. Each new time becomes an ImageGroupData placed by OrderUtils. Every group
	 * stores the caller's mntDir, which may be null, rather than the disk it was found on.
	 */
	public static List<ImageGroupData> getImageGroup(int groupMax, String mntDir, int folderID, 
			String label, String deviceName, String time, int size, boolean greater) {
		N2SQL sql = SQLManager.getImageGroupSQL(groupMax, 
				folderID, label, deviceName, time, size, greater);
		List<CloudObjectData> disc = getN2DiskData();
		List<ImageGroupData> list = new ArrayList<ImageGroupData>();
		
		for (int i=0; i<disc.size(); i++) {
			String mdir = disc.get(i).getMntDir();
			if (mntDir != null) {
				if (!mntDir.equals(disc.get(i).getMntDir())) {
					continue;
				}
				mdir = mntDir;
			}
			
			SQLDatabase sDatabase = query(mdir, sql.getSql(), sql.getArgs());
			if(sDatabase.cursor != null && sDatabase.cursor.moveToFirst()) {
				do {
					String stime = sDatabase.cursor.getString(0);
					if (stime == null) {
						// continue in do-while still reaches moveToNext, so rows with no time are
						// simply skipped.
						continue;
					}
					
					int j;
					for (j=0; j<list.size(); j++) {
						ImageGroupData imageGroupData = list.get(j);
						if (imageGroupData.getTime().equals(stime)) {
							break;
						}
					}
					
					// j reaching the list size means no existing group has this time.
					if (j >= list.size()) {
						ImageGroupData imageGroupData = new ImageGroupData(groupMax, stime, mntDir, folderID, label, deviceName);
						OrderUtils.order(list, imageGroupData);
					}
				} while(sDatabase.cursor.moveToNext());
			}
			
			sDatabase.close();
		}
		
		return list;
	}

	public static List<CloudObjectData> getGroupData(int max, GroupType groupType) {
		List<CloudObjectData> list;
		
		// Label groups come from the comma-split label scan. All other types use one SQL per disk
		// and the duplicate pass below.
		if (groupType == GroupType.Label) {
			list = getGroupLabels(max, null);
		} else {
			N2SQL sql;
			
			if (groupType == GroupType.Folder) {
				sql = SQLManager.getGroupDataSQL(max);
			} else {
				sql = SQLManager.getGroupDataSQL(
						max, groupType, null);
			}
			
			list = new ArrayList<CloudObjectData>();
			List<CloudObjectData> discs = getN2DiskData();
			
			for (int i=0; i<discs.size(); i++) {
				String mntDir = discs.get(i).getMntDir();
				
				SQLDatabase sDatabase = query(mntDir, sql.getSql(), sql.getArgs());
				Cursor cursor = sDatabase.cursor;
				if(cursor != null && cursor.moveToFirst()) {
					do {
						CloudFolderFileData data = new CloudFolderFileData(max, groupType);
						data.setMntDir(mntDir);
						// Folder SQL returns folderID, name, sample id and sample name. The other
						// types return name, sample id and sample name, and an empty name gets a
						// fixed placeholder.
						if (groupType == GroupType.Folder) {
							data.setFolderID(cursor.getInt(0));
							data.setDisplayName(cursor.getString(1));
							data.setId(cursor.getInt(2));
							data.setName(cursor.getString(3));
						} else {
							String name = cursor.getString(0);
							if (name == null || name.length() < 1) {
								name = "未知";
							}
							data.setDisplayName(name);
							data.setId(cursor.getInt(1));
							data.setName(cursor.getString(2));
						}
						if (IBUG) {
							Log.i(TAG, " data:" + data.toString());
						}
						
						OrderUtils.order(list, data);
					} while(cursor.moveToNext());
				}
				sDatabase.close();
			}
			
			// Removes later entries of the same group (the same sample file of the same disk),
			// keeping the first one, which OrderUtils has already placed in order.
			for (int m=0; m<list.size(); m++) {
				for (int n=list.size() - 1; n>m; n--) {
					if (list.get(m).getId() == list.get(n).getId()
							&& list.get(m).getMntDir().equals(list.get(n).getMntDir())) {
						list.remove(n);
					}
				}
			}
		}

		return list;
	}
	
	/**
	 * Sums column 0 of the group's count SQL over the local disks. Folder groups count only their
	 * own disk, because a folder id is local to one disk index.
	 */
	public static int getGroupFileCount(int groupMax, CloudFolderFileData data) {
		int count = 0;
		
		N2SQL sql = SQLManager.getGroupFileCountSQL(groupMax, data);
		List<CloudObjectData> disc = getN2DiskData();
		
		for (int i=0; i<disc.size(); i++) {
			String mntDir = disc.get(i).getMntDir();
			
			if (data.getGroupType() == GroupType.Folder) {
				if (!mntDir.equals(data.getMntDir())) {
					continue;
				}
			}
			
			SQLDatabase sDatabase = query(mntDir, sql.getSql(), sql.getArgs());
			Cursor cursor = sDatabase.cursor;
			if(cursor != null && cursor.moveToFirst()) {
				if (IBUG) {
					Log.i(TAG, "getGroupFileCount->count:" + cursor.getInt(0));
				}
				
				count += cursor.getInt(0);
			}
			
			sDatabase.close();
		}
		
		if (IBUG) {
			Log.i(TAG, "getGroupFileCount->count:" + count);
		}
		
		return count;
	}
	
	/**
	 * Turns a group into a call of the nine-argument getData with exactly one filter set, no mount
	 * restriction except for Folder, and no ordering. An unknown group type gives an empty list.
	 */
	public static List<CloudObjectData> getData(CloudFolderFileData data) {
		if (data.getGroupType() == GroupType.Folder) {
			return getData(
					data.getType(), 
					data.getMntDir(), 
					data.getFolderID(), 
					null, null, null, null, null, null);
		} else if (data.getGroupType() == GroupType.Devcie) {
			return getData(
					data.getType(), 
					null, 
					-1, 
					null, null, null, 
					data.getDisplayName(),
					null, null);
		} else if (data.getGroupType() == GroupType.Album) {
			return getData(
					data.getType(), 
					null, 
					-1, 
					data.getDisplayName(), 
					null, null, null, null, null);
		} else if (data.getGroupType() == GroupType.Singer) {
			return getData(
					data.getType(), 
					null, 
					-1, 
					null, 
					data.getDisplayName(), 
					null, null, null, null);
		} else if (data.getGroupType() == GroupType.Label) {
			return getData(
					data.getType(), 
					null, 
					-1, 
					null, null, 
					data.getDisplayName(), 
					null,
					null, null);
		} else if (data.getGroupType() == GroupType.ShootDevice) {
			return getData(
					data.getType(), 
					null, 
					-1, 
					null, null,
					null, null, 
					data.getDisplayName(),
					null);
		}
		
		return new ArrayList<CloudObjectData>();
	}
	
	/**
	 * Adds files disk by disk without sorting. The search is limited to fData's disk only when it
	 * has both a positive folder id and a mount dir.
	 */
	public static List<CloudObjectData> getData(CloudFolderFileData fData, int type) {
		List<CloudObjectData> list = new ArrayList<CloudObjectData>();
		List<CloudObjectData> discs = getN2DiskData();
		N2SQL sql = SQLManager.getDataSQL(fData, type);
		
		for (int i=0; i<discs.size(); i++) {
			String mntDir = discs.get(i).getMntDir();
			
			if (fData.getFolderID() > 0 && fData.getMntDir() != null) {
				if (!fData.getMntDir().equals(mntDir)) {
					continue;
				}
			}
			
			SQLDatabase sDatabase = query(mntDir, sql.getSql(), sql.getArgs());
			
			if (sDatabase.cursor != null && sDatabase.cursor.moveToFirst()) {
				do {
					CloudFileData data = getFileData(sDatabase.cursor, mntDir);
					list.add(data);
				} while(sDatabase.cursor.moveToNext());
			}
			
			sDatabase.close();
		}
		
		return list;
	}
	
	/**
	 * Returns a one-element list: a single ImageGroupData holding every matching image. The search
	 * is limited to imageMntDir only when folderID is positive. Each row is cast to
	 * CloudImageData, so SQLManager's query must return only rows whose type is Image.
	 */
	public static List<ImageGroupData> getImageData(
			String imageMntDir, int folderID, String album, String label, String deviceName) {
		N2SQL sql = SQLManager.getImageDataSQL(folderID, album, label, deviceName);
		List<CloudObjectData> disc = getN2DiskData();
		List<CloudImageData> imageList = new ArrayList<CloudImageData>();
		List<ImageGroupData> list = new ArrayList<ImageGroupData>();
		ImageGroupData imageGroupData = new ImageGroupData(0, null, imageMntDir, folderID, null, null);
		
		for (int i=0; i<disc.size(); i++) {
			String mntDir = disc.get(i).getMntDir();
			
			if (imageMntDir != null) {
				if (folderID > 0) {
					if (!imageMntDir.equals(disc.get(i).getMntDir())) {
						continue;
					}
					
					mntDir = imageMntDir;
				}
			}
			
			SQLDatabase sDatabase = query(mntDir, sql.getSql(), sql.getArgs());
			if (sDatabase.cursor != null && sDatabase.cursor.moveToFirst()) {
				do {
					// Created with the caller's mount dir and then given the disk it actually came
					// from.
					CloudImageData mData = (CloudImageData)getFileData(sDatabase.cursor, imageMntDir);
					mData.setMntDir(mntDir);
					imageList.add(mData);
				} while(sDatabase.cursor.moveToNext());
			}
			
			sDatabase.close();
		}
		
		imageGroupData.setList(imageList);
		list.add(imageGroupData);
		
		return list;
	}
	
	/**
	 * Runs one SQL built from all filters on each local disk, or only on mntDir when it is given
	 * with a positive folder id. The rows are merged into one list by OrderUtils in the requested
	 * order.
	 */
	public static List<CloudObjectData> getData(int type, String mntDir, 
			int folderID, String album, String singer, String label, String deviceName, String shootDevice, Order order) {
		N2SQL sql = SQLManager.getDataSQL(type, 
				folderID, album, singer, label, deviceName, shootDevice, order);
		List<CloudObjectData> disc = getN2DiskData();
		List<CloudObjectData> list = new ArrayList<CloudObjectData>();
		
		for (int i=0; i<disc.size(); i++) {
			String mdir = disc.get(i).getMntDir();
			if (mntDir != null) {
				if (folderID > 0) {
					if (!mntDir.equals(disc.get(i).getMntDir())) {
						continue;
					}
					
					mdir = mntDir;
				}
			}
			
			Log.i(TAG, "getGroupData -> mDir:" + mdir);
			SQLDatabase sDatabase = query(mdir, sql.getSql(), sql.getArgs());
			if (sDatabase.cursor != null && sDatabase.cursor.moveToFirst()) {
				do {
					CloudObjectData data = getFileData(sDatabase.cursor, mdir);
					
					OrderUtils.order(list, data, order);
				} while(sDatabase.cursor.moveToNext());
			}
			
			sDatabase.close();
		}
		
		return list;
	}

	/***
	 * 更新图片
	 * 
	 * @param type				图片类型
	 * @param imageGroupData	图片组信息
	 * @param allData			是否加载所有数据
	 * @param object			可传递消息更新UI 或者 更新本地
	 */
	public static void getImageGroupData(int type, ImageGroupData imageGroupData, 
			boolean allData, Object object) {
		// object is passed as a single vararg, so object.length is 1 and the callee takes the
		// bound-position branch without any exclusion list.
		getImageGroupData(type, imageGroupData, allData, null, object);
	}
	
	/***
	 * 更新图片  某日期  下 8张图片
	 * @param type				图片类型
	 * @param imageGroupData	图片组信息
	 * @param allData			是否加载所有数据
	 * @param imageData			数据列表新增图片项
	 * @param object			可传递消息更新UI 或者 更新本地
	 */
	public static void getImageGroupData(int type, ImageGroupData imageGroupData, 
			boolean allData, CloudImageData imageData, Object... object) {
		// Callers passing more than one object must put the list of already-loaded CloudImageData
		// at index 1. It goes into the SQL and is also filtered out again below.
		if (imageGroupData == null) {
			return;
		}
		
		int folderID = imageGroupData.getFolderID();
		String mntDir = imageGroupData.getMntDir();
		String label = imageGroupData.getLabel();
		String deivce = imageGroupData.getDeivce();
		N2SQL sql;
		List<CloudImageData> list;
		
		if (object.length == 1) {// 仅加载图片位置绑定相关的 图片
			sql = SQLManager.getImageGroupDataSQL(type, imageGroupData.getTime(), 
					folderID, label, deivce, allData, null);
		} else {// 手动加载更多（分页） ，排除已加载的图片
			sql = SQLManager.getImageGroupDataSQL(type, imageGroupData.getTime(), 
					folderID, label, deivce, allData, (List)object[1]);
		}
		
		// Results are merged across disks in shoot-time order, and each image takes the group's
		// current select state.
		list = new ArrayList<CloudImageData>();
		List<CloudObjectData> discs = getN2DiskData();
		
		for (int i=0; i<discs.size(); i++) {
			String mDir = discs.get(i).getMntDir();
			
			if (folderID > 0 && mntDir != null) {
				if (!mntDir.equals(mDir)) {
					continue;
				}
			}
			
			SQLDatabase sDatabase = query(mDir, sql.getSql(), sql.getArgs());
			if (sDatabase.cursor != null && sDatabase.cursor.moveToFirst()) {
				do {
					CloudFileData fData = getFileData(sDatabase.cursor, mDir);
					fData.setSelected(imageGroupData.isSelectState());
					OrderUtils.order(list, fData, Order.shootTime);
				} while(sDatabase.cursor.moveToNext());
			}
			
			sDatabase.close();
		}
		
		// remove 已经加载的数据
		if (object.length > 1) {
			List<CloudImageData> data = (List<CloudImageData>)object[1];
			
			// Removes any result whose id equals an already-loaded image's id. The i !=
			// list.size() test keeps get(i) in range once a removal at the end has shrunk the list
			// to i items.
			for (int i=list.size()-1; i>=0; i--) {
				for (int j=data.size()-1; j>=0; j--) {
					if (i != list.size() && list.get(i).getId() == data.get(j).getId()) {
						list.remove(i);
					}
				}
			}
		}
		
		// 更新选择项       图片根据拍摄时间排列 更新结果始终应该不变
		if (allData && imageGroupData.getList() != null) {
			// Selection is carried over by position: only where the same index holds the same id
			// on the same mount.
			List<CloudImageData> selects = imageGroupData.getList();
			for (int i = 0; i < selects.size(); i++) {
				if (list.size() > i && selects.get(i).getId() == list.get(i).getId()
						&& selects.get(i).getMntDir().equals(list.get(i).getMntDir())) {
					list.get(i).setSelected(selects.get(i).isSelected());
				}
			}
		}
		
		// In full mode more than 7 results mark COUNT_ALL. In bound mode more than 8 results mark
		// COUNT_SEVEN and are cut to 8, or to 7 plus imageData. For example, 12 results with an
		// extra image keep 7 and append it, giving 8.
		if (allData) {// 加载全部图片
			if (list.size() > 7) {
				imageGroupData.setImageType(ImageGroupType.COUNT_ALL);
			} else{
				imageGroupData.setImageType(ImageGroupType.NO_MORE);
			}
		} else {// 绑定位置的图片加载
			if (list.size() > 8) {
				imageGroupData.setImageType(ImageGroupType.COUNT_SEVEN);
				
				int k = imageData == null ? 8 : 7;
				for (int i=list.size()-1; i>=k; i--) {
					list.remove(i);
				}
				if (imageData != null) {
					list.add(imageData);
				}
			} else {
				imageGroupData.setImageType(ImageGroupType.NO_MORE);
			}
		}
		
		imageGroupData.setList(list);
		// The stored count comes from the separate count query, not from the possibly trimmed
		// list.
		int count = getImageGroupCount(type, imageGroupData);
		imageGroupData.setCount(count);
		
		// A Handler gets message 17 carrying the group; an IDataManager is told to refresh. Any
		// other object gets no notice.
		if (object != null) {
			if (object[0] instanceof Handler) {
				Handler handler = (Handler)object[0];
				handler.sendMessage(handler.obtainMessage(17, imageGroupData));
			} else if (object[0] instanceof IDataManager) {
				IDataManager dataManager = (IDataManager)object[0];
				dataManager.updateData();
			}
		}
	}
	
	/**
	 * 图片数量
	 * 
	 * @param type				图片类型
	 * @param imagGroup			图片组信息
	 * @return					图片数量
	 */
	public static int getImageGroupCount(int type, ImageGroupData imagGroup) {
		// Returns 0 for a null group without touching any database.
		if (imagGroup == null) {
			return 0;
		}
		
		int count = 0;
		N2SQL sql;
		
		int folderID = imagGroup.getFolderID();
		String imageMntDir = imagGroup.getMntDir();
		String label = imagGroup.getLabel();
		String deivce = imagGroup.getDeivce();
		
		sql = SQLManager.getImageGroupCountSQL(type, imagGroup.getTime(), folderID, label, deivce);

		List<CloudObjectData> discs = getN2DiskData();
		for (int i=0; i<discs.size(); i++) {
			String mntDir = discs.get(i).getMntDir();
			
			// Like the loaders, a positive folder id with a mount dir limits the count to that
			// disk.
			if (folderID > 0 && imageMntDir != null) {
				if (!imageMntDir.equals(mntDir)) {
					continue;
				}
			}
			
			SQLDatabase sDatabase = query(mntDir, sql.getSql(), sql.getArgs());
			if (sDatabase.cursor != null && sDatabase.cursor.moveToFirst()) {
				count += sDatabase.cursor.getInt(0);
			}
			sDatabase.close();
		}
		
		return count;
	}
	
	/**
	 * 递归文件夹名称，得到文件的绝对路径
	 * 
	 * @param mntDir	当前盘
	 */
	public static String getFileAbsolutePath(String mntDir, int fileID) {
		SQLDatabase sqLiteDatabase;
		
		Log.i(TAG, "getFileAbsolutePath -> fileID =" + fileID + "   mntDir:" + mntDir);
		// Returns null only for a null mount or a folder whose path cannot be built. When the file
		// row is missing, the initial empty string is returned instead.
		if (mntDir == null) {
			return null;
		}
		
		String path = "";
		String sql = "SELECT folderID,name FROM files where fileID =" + fileID;
		sqLiteDatabase = query(mntDir, sql, null);
		
		if (sqLiteDatabase.cursor != null && sqLiteDatabase.cursor.moveToFirst()) {
			int folderID = sqLiteDatabase.cursor.getInt(
					sqLiteDatabase.cursor.getColumnIndex("folderID"));
			
			path = sqLiteDatabase.cursor.getString(
					sqLiteDatabase.cursor.getColumnIndex("name"));
			
			// 获得文件所处的文件夹的绝对地址
			String filePath = getFolderAbsolutePath(mntDir, folderID);
			
			// The file name is appended to its folder's absolute path, so the result has the form
			// "folderPath/name".
			if (filePath != null) {
				path = filePath + "/" + path;
			} else {
				path = null;
			}
		}
		
		sqLiteDatabase.close();
		
		Log.e(TAG, "getFilegetAbsolutePath->path = " + path);
		return path;
	}

	/**
	 * Searches the cached disks in order and stops the whole scan at the first disk whose display
	 * name contains "Sd" or "US". Disks listed after that one are not searched. Files whose mount
	 * dir contains "backup" are skipped.
	 */
	public static List<CloudObjectData> getSearchFileNotIncludeUsb(String key) {
		List<CloudObjectData> list = new ArrayList<CloudObjectData>();
		List<CloudObjectData> discDatas = getDiskData();
		
		SQLDatabase sqLiteDatabase;
		N2SQL sql = SQLManager.getSearchFileSQL(key);
		for (int i=0; i<discDatas.size(); i++) {
			String discName = discDatas.get(i).getName();
			Log.e(TAG, "----->zed ----discNameSubStr-----" + discName);
			
			if(discName.contains("Sd") || discName.contains("US")) {
				break;
			}
			String mntDir = ((CloudDiscData) discDatas.get(i)).getMntDir();

			sqLiteDatabase = query(mntDir, sql.getSql(), sql.getArgs());
			if(sqLiteDatabase.cursor != null && sqLiteDatabase.cursor.moveToFirst()) {
				do {
					CloudFileData fData = getFileData(sqLiteDatabase.cursor, mntDir);
					if(!fData.getMntDir().contains("backup")){
						list.add(fData);
					}
				} while (sqLiteDatabase.cursor.moveToNext());
			}
			
			sqLiteDatabase.close();
		}
		return list;
	}
	
	/**
	 * Searches every cached disk, removable ones included, and skips files whose mount dir
	 * contains "backup".
	 */
	public static List<CloudObjectData> getSearchFile(String key) {
		List<CloudObjectData> list = new ArrayList<CloudObjectData>();
		List<CloudObjectData> discDatas = getDiskData();
		
		SQLDatabase sqLiteDatabase;
		N2SQL sql = SQLManager.getSearchFileSQL(key);
		for (int i=0; i<discDatas.size(); i++) {
			String mntDir = ((CloudDiscData) discDatas.get(i)).getMntDir();
			
			sqLiteDatabase = query(mntDir, sql.getSql(), sql.getArgs());
			if(sqLiteDatabase.cursor != null && sqLiteDatabase.cursor.moveToFirst()) {
				do {
					CloudFileData fData = getFileData(sqLiteDatabase.cursor, mntDir);
					if(!fData.getMntDir().contains("backup")){
						list.add(fData);
					}
					
				} while (sqLiteDatabase.cursor.moveToNext());
			}
			
			sqLiteDatabase.close();
		}
		Log.e(TAG, "----------search-------"+ list.size());
		return list;
	}
	
	/**
	 * Resolves an absolute file path to an id. It matches the last segment against visible, active
	 * files, then compares each candidate's rebuilt absolute path with the input. For example, for
	 * ".../music/a.mp3" every active "a.mp3" is tried until one's full path matches. Returns -1
	 * for a null path, a path without "/", an unknown mount or no match.
	 */
	public static int getFileID(String filePath) {
		int id = -1;
		
		if (filePath == null || filePath.contains("/") == false) {
			return id;
		}
		
		SQLDatabase sqLiteDatabase;
		
		String mntDir = ParseAppCommand.getMntDir(filePath);
		if (mntDir == null) {
			return id;
		}
		
		String name = filePath.substring(filePath.lastIndexOf("/") + 1);
		
		String sql = "SELECT fileID FROM files WHERE stat = 0 AND name = ? AND invisible = 0";
		String[] args = new String[] { name };
		
		sqLiteDatabase = query(mntDir, sql, args);
		Cursor cursor = sqLiteDatabase.cursor;
		
		if (cursor != null && cursor.moveToFirst()) {
			do {
				id = cursor.getInt(cursor.getColumnIndex("fileID"));
				String path = getFileAbsolutePath(mntDir, id);
				if (filePath.equals(path)) {
					break;
				}
				
				id = -1;
			} while (cursor.moveToNext());
		}
		
		sqLiteDatabase.close();
		
		return id;
	}
	
	/**
	 * Reads disks.db directly and reports whether the disk holding path has an alias starting with
	 * "Removable Disk". Paths of 9 characters or fewer are used as the mount dir as they are.
	 * Longer ones go through ParseAppCommand.
	 */
	public static boolean isUSBPath(String path) {
		SQLiteDatabase sqLiteDatabase;
		boolean result = false;
		if(path != null){
			File file = new File(mDBPath + "/" + "disks.db");
			if (!file.exists()) {
				Log.e(TAG, "getDiskData -> file not exists");				
				return result;
			}
			sqLiteDatabase = SQLiteDatabase.openDatabase(file.getAbsolutePath(), null, SQLiteDatabase.OPEN_READONLY);
			String sql = "";
			if(path.length() <= 9){
				sql = "SELECT alias FROM disks WHERE mntdir = '" + path + "' ;";
			}else {
				String mntDir = ParseAppCommand.getMntDir(path);
				
				Log.e(TAG, "isUSBPath -> Path:" + file.getAbsolutePath() + "   ;;mntDir --===" + mntDir);
				sql = "SELECT alias FROM disks WHERE mntdir = '" + mntDir	+ "' ;";
			}
			
			Cursor cursor = sqLiteDatabase.rawQuery(sql, null);
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					do {
						String alias = cursor.getString(cursor.getColumnIndex("alias"));
						Log.e(TAG, " ------>zed ---------------alias:" + alias);
						if (alias.startsWith("Removable Disk")){
							sqLiteDatabase.close();
							return true;						
						}


					} while (cursor.moveToNext());
				}
			}
			sqLiteDatabase.close();
		}

		return result;
	}
	
	/**
	 * Reads one file row by id, or null when absent or unreadable.
	 */
	public static CloudFileData getFile(String mntDir, int fileID) {
		SQLDatabase sqLiteDatabase;
		CloudFileData data = null;
		
		String sql = "SELECT * FROM files WHERE fileID = " + fileID;
		sqLiteDatabase = query(mntDir, sql, null);
		if(sqLiteDatabase.cursor != null && sqLiteDatabase.cursor.moveToFirst()) {
			data = getFileData(sqLiteDatabase.cursor, mntDir);
		}
		sqLiteDatabase.close();
		
		return data;
	}

	/**
	 * 获取绝对路径下相应的文件
	 * 
	 * @param filePath 文件绝对路径
	 */
	public static CloudFileData getFile(String filePath) {
		// A path without "/" cannot hold a mount dir and a name, so it is rejected early.
		if (filePath == null || filePath.contains("/") == false) {
			return null;
		}
		
		SQLDatabase sqLiteDatabase;
		CloudFileData data = null;
		
		String mntDir = ParseAppCommand.getMntDir(filePath);
		if (mntDir == null) {
			return null;
		}
		
		// Only the last segment goes into SQL; the folder part is checked by the path comparison
		// below.
		String name = filePath.substring(filePath.lastIndexOf("/") + 1);
		
		String sql = "SELECT * FROM files WHERE stat = 0 AND name = ? AND invisible = 0 ";
		String[] args = new String[] { name };
		
		sqLiteDatabase = query(mntDir, sql, args);
		Cursor cursor = sqLiteDatabase.cursor;
		
		if (cursor != null && cursor.moveToFirst()) {
			do {
				data = getFileData(cursor, mntDir);
				// 获得文件的绝对（虚拟）路径，若与输入的文件路径一致，则返回其CloudFileData
				String path = getFileAbsolutePath(mntDir, data.getId());
				if (filePath.equals(path)) {
					break;
				}
				
				data = null;
			} while (cursor.moveToNext());
		}
		
		sqLiteDatabase.close();
		
		return data;
	}
	
	/**
	 * Collects SQLManager's safety-box files from every disk whose alias contains "Local", tagging
	 * each with ch as its header. Duplicates by name alone are then removed, keeping the first, so
	 * same-named files from different folders or disks collapse into one.
	 */
	public static List<CloudObjectData> getSafetyFile(String ch) {
		SQLDatabase sqLiteDatabase;
		N2SQL sql = SQLManager.getSafetyFileSQL(ch);
		List<CloudObjectData> list = new ArrayList<CloudObjectData>();
		
		List<CloudObjectData> disc = getDiskData();
		Log.e(TAG, "---->zed--------disc.size()-----------"+disc.size());
		for (int i=0; i<disc.size(); i++) {
			if(((CloudDiscData)disc.get(i)).getAlias().contains("Local")){
				String mntDir = disc.get(i).getMntDir();
				
				sqLiteDatabase = query(mntDir, sql.getSql(), sql.getArgs());
				if(sqLiteDatabase.cursor != null && sqLiteDatabase.cursor.moveToFirst()) {
					do {
						CloudFileData data = getFileData(sqLiteDatabase.cursor, mntDir);
						data.setHeader(ch);

						list.add(data);	
					} while(sqLiteDatabase.cursor.moveToNext());
				}
				sqLiteDatabase.close();
			}				
		}

		for (int m=0; m<list.size(); m++) {
			for (int n=list.size() - 1; n>m; n--) {
				if (list.get(m).getName().equals(list.get(n).getName())) {
					list.remove(n);
				}
			}
		}
		return list;
	}
	
	/**
	 * Gathers audio rows from the local disks, tags each with ch as its header, and keeps them in
	 * nameDefined order.
	 */
	public static List<CloudObjectData> getAudioFile(String singer, String album, String ch) {
		SQLDatabase sqLiteDatabase;
		N2SQL sql = SQLManager.getAudioFileSQL(singer, album, ch);
		List<CloudObjectData> list = new ArrayList<CloudObjectData>();
		
		List<CloudObjectData> disc = getN2DiskData();
		for (int i=0; i<disc.size(); i++) {
			String mntDir = disc.get(i).getMntDir();
			
			sqLiteDatabase = query(mntDir, sql.getSql(), sql.getArgs());
			Cursor cursor = sqLiteDatabase.cursor;
			if(cursor != null) {
				if(cursor.moveToFirst()) {
					do {
						CloudFileData data = getFileData(cursor, mntDir);
						data.setHeader(ch);
	
						OrderUtils.order(list, data, Order.nameDefined);
					} while(cursor.moveToNext());
				}
			}
			
			sqLiteDatabase.close();
		}
		
		return list;
	}
	
	/**
	 * The order is fixed to Order.name for both the SQL and the merge.
	 */
	public static List<CloudObjectData> getDocumnetData(String[] args) {
		SQLDatabase sqLiteDatabase;
		Order order = Order.name;
		N2SQL sql = SQLManager.getDocumnetDataSQL(args, order);
		List<CloudObjectData> list = new ArrayList<CloudObjectData>();
		
		List<CloudObjectData> disc = getN2DiskData();
		for (int i=0; i<disc.size(); i++) {
			String mntDir = disc.get(i).getMntDir();
			
			sqLiteDatabase = query(mntDir, sql.getSql(), sql.getArgs());
			Cursor cursor = sqLiteDatabase.cursor;
			if(cursor != null && cursor.moveToFirst()) {
				do {
					CloudFileData data = getFileData(cursor, mntDir);
					
					OrderUtils.order(list, data, order);
				} while(cursor.moveToNext());
			}
			
			sqLiteDatabase.close();
		}
		
		return list;
	}

	/**
	 * Sets share state 2 back to 1 on every ready disk whose alias lacks "Backup", which clears
	 * every mark that getSharedFileData reports as selected.
	 */
	public static void setSharedState2To1() {
	
		List<CloudObjectData> discDatas = getDiskData();
		for (int i = 0; i < discDatas.size(); i++) {
			if (((CloudDiscData) discDatas.get(i)).getReadyState()) {
				if(!((CloudDiscData) discDatas.get(i)).getAlias().contains("Backup")){
					String mntdir = ((CloudDiscData) discDatas.get(i)).getMntDir();
					String sql = "UPDATE shared SET state = 1 WHERE state = 2";
					update(mntdir, sql, null);
				}
				
			}
		}
	}
	
public static void setSharedStateTo2(String path, boolean isCancel) {
		
		String mntDir = ParseAppCommand.getMntDir(path);
		Log.e(TAG, "setSharedStateTo2  --- path :" + path +"  mntDir :"+mntDir+"  set1 :"+isCancel);
		// The shared table stores paths relative to the mount dir, the form getShareToMineData
		// later prefixes again. path must therefore begin with a mount dir ParseAppCommand
		// recognises; a null mount makes length() throw.
		path = path.substring(mntDir.length());
		String sql;
		if (isCancel) {
			sql = "UPDATE shared SET state = 1 WHERE path = ?";
		} else {
			sql = "UPDATE shared SET state = 2 WHERE path = ?";
		}
		
		update(mntDir, sql, new String[] { path });
	}
	
	/**
	 * Groups shares received by the user by their time value across ready, non-backup disks. A
	 * file already in a group adds the new sharer to that group's owner text. A new file joins the
	 * existing group. A new time starts a CloudShareData placed in time order. For example, two
	 * rows with the same time but different files give one group holding both files.
	 */
	public static List<CloudShareData> getShareToMineData() {
		SQLDatabase sqLiteDatabase;
	
		N2SQL sql = SQLManager.getShareToMeSql();
		List<CloudShareData> list = new ArrayList<CloudShareData>();
		
		List<CloudObjectData> discDatas = getDiskData();
		for (int i = 0; i < discDatas.size(); i++) {
			if(((CloudDiscData) discDatas.get(i)).getReadyState()){
				if(!((CloudDiscData) discDatas.get(i)).getAlias().contains("Backup")){
					String mntdir = ((CloudDiscData) discDatas.get(i)).getMntDir();

					sqLiteDatabase = query(mntdir, sql.getSql(), sql.getArgs());
					Cursor cursor = sqLiteDatabase.cursor;
					if (cursor != null && cursor.moveToFirst()) {
						do {
							int fileID = cursor.getInt(cursor.getColumnIndex("fileID"));
							// the sharer: shared.owner is the query's second column (files.* repeats the name
							// "owner" for the file's owner, which getColumnIndex would give)
							String owner = cursor.getString(1);
							String ctime = cursor.getString(cursor.getColumnIndex("time"));
							String path = cursor.getString(cursor.getColumnIndex("path"));
							path = mntdir + path;
							
							int k;
							boolean has = false;
							int leng = list.size();
							for (k = 0; k < leng; k++) {
								// Grouping uses the exact text of the time column, so a time that
								// differs by one second starts a separate group.
								if (list.get(k).getCTime().equals(ctime)) {
									has = true;
									break;
								}
							}
							
							CloudFileData data = getSharedFileData(cursor, mntdir);
							data.setPath(path);
							Log.i(TAG, "Time:" + ctime );
							
							if (has) {
								int j = 0;
								leng = list.get(k).getList().size();
								
								for (; j < leng; j++) {
									if (list.get(k).getList().get(j).getId() == fileID
											&& list.get(k).getList().get(j).getMntDir()
													.equals(data.getMntDir())) {
										String oldOwner = list.get(k).getOwner();
										list.get(k).setOwner(oldOwner + "、" + owner);
										break;
									}
								}
								
								// j equal to the old size means the file was not yet in the group,
								// so it is appended at the end.
								if (j >= leng) {
									list.get(k).add(j, data);
								}
							} else {
								CloudShareData shareData = new CloudShareData(
										fileID, owner, null, ctime);
								shareData.add(0, data);
								OrderUtils.order(list, shareData, Order.time);
							}
						} while (cursor.moveToNext());
					}

					sqLiteDatabase.close();
				}
			}
		}
		
		return list;
	}
	
/**
 * Same grouping as getShareToMineData, for shares sent by the user. Recipients of a file already
 * in a group are joined with "," and a name already present is not added twice. Paths are not set
 * here.
 */
public static List<CloudShareData> getShareFromMineData() {
		SQLDatabase sqLiteDatabase;
		N2SQL sql = SQLManager.getShareFromMeSql();
		List<CloudShareData> list = new ArrayList<CloudShareData>();
		
		List<CloudObjectData> discDatas = getDiskData();
		for (int i = 0; i < discDatas.size(); i++) {
			if(((CloudDiscData) discDatas.get(i)).getReadyState()){
				if(!((CloudDiscData) discDatas.get(i)).getAlias().contains("Backup")){
					String mntdir = ((CloudDiscData) discDatas.get(i)).getMntDir();

					sqLiteDatabase = query(mntdir, sql.getSql(), sql.getArgs());
					Cursor cursor = sqLiteDatabase.cursor;
					if (cursor != null && cursor.moveToFirst()) {
						do {
							int fileID = cursor.getInt(cursor.getColumnIndex("fileID"));
							String toUser = cursor.getString(cursor.getColumnIndex("touser"));
							String ctime = cursor.getString(cursor.getColumnIndex("time"));

							int k;
							boolean has = false;
							int leng = list.size();
							for (k = 0; k < leng; k++) {
								if (list.get(k).getCTime().equals(ctime)) {
									has = true;
									break;
								}
							}

							CloudFileData data = getSharedFileData(cursor, mntdir);
							if (data == null) {
								Log.i(TAG, "data = null");
								continue;
							}

							if (has) {
								int j = 0;
								leng = list.get(k).getList().size();
								for (; j < leng; j++) {
									if (list.get(k).getList().get(j).getId() == data.getId()
											&& list.get(k).getList().get(j).getMntDir()
													.equals(data.getMntDir())) {
										if (!list.get(k).ContainsTouser(toUser)) {
											String oldToUser = list.get(k).getTouser();
											list.get(k).setTouser(oldToUser + "," + toUser);
										}
										break;
									}
								}
								
								if (j >= leng) {
									list.get(k).add(j, data);
								}
							} else {
								CloudShareData shareData = new CloudShareData(
										fileID, null, toUser, ctime);
								shareData.add(0, data);
								OrderUtils.order(list, shareData, Order.time);
							}
						} while (cursor.moveToNext());
					}

					sqLiteDatabase.close();
				}
			}
		}
		
		return list;
	}
	
	/**
	 * Returns 0 when the count query gives no row or the disk index can't be read.
	 */
	public static int getFolderChildCount(int folderID, String mnt) {
		SQLDatabase sqLiteDatabase;
		int count = 0;
		
		N2SQL sql = SQLManager.getFolderChildCount(folderID);
		sqLiteDatabase = query(mnt, sql.getSql(), sql.getArgs());
		if(sqLiteDatabase.cursor != null && sqLiteDatabase.cursor.moveToFirst()) {
			count = sqLiteDatabase.cursor.getInt(0);
		}
		
		sqLiteDatabase.close();
		
		return count;
	}
	
	/**
	 * Copies oldPath into a folder in the external storage root whose name ends with the current
	 * month-day. The folder is created when missing. The copy uses a 1 KB buffer. Returns the new
	 * file's path, or null when the source is missing or any exception occurs.
	 */
	public static String copyFile(String oldPath, String name) { 
		String time = TimeFormat.getCurrentTime("MM-dd");
		String newPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/zedcopy" + time + "/";
		
		if (new File(newPath).exists() == false) {
			new File(newPath).mkdirs();
		}
		
		String newFilePath = newPath + name;
		
		try { 
			File oldfile = new File(oldPath); 
			if (oldfile.exists()) {
				InputStream inStream = new FileInputStream(oldPath);
				FileOutputStream fs = new FileOutputStream(newFilePath); 
				byte[] buffer = new byte[1024]; 
				int byteread;
				
				while ((byteread = inStream.read(buffer)) != -1) { 
					fs.write(buffer, 0, byteread); 
				} 
				inStream.close();
				fs.close();
				
				return newFilePath;
			}
		} catch (Exception e) { 
			e.printStackTrace(); 
		}
		
		return null;
	}
	
	/**
	 * Sort keys handed to SQLManager and OrderUtils.
	 */
	public enum Order {
		name, // 名称降序
		nameAsc, // 名称升序
		nameDefined, // 音乐音频排序方式
		time, // 创建时间降序
		timeASC, // 创建时间升序
		size, // 文件大小降序
		sizeASC, // 文件大小升序
		label, // 标签
		deviceName, // 设备
		shootTime, // 拍摄时间降序
		shootTimeASC, // 拍摄时间升序
	}
	
	/**
	 * Pairs the connection opened by query with its cursor, so one close call releases both.
	 * getFolderAbsolutePath also runs extra queries on the held connection before closing.
	 */
	private static class SQLDatabase {
		public SQLiteDatabase sqLiteDatabase;
		public Cursor cursor;
		
		/**
		 * The cursor is closed before its connection. Either may be null when query bailed out
		 * early.
		 */
		public void close() {
			if (cursor != null) {
				cursor.close();
			}
			if (sqLiteDatabase != null) {
				sqLiteDatabase.close();
			}
			
			System.gc();
		}
	}
}
