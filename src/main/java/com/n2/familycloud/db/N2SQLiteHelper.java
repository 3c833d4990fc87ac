/*
 * Keeps a per-account SQLite record of file uploads (command type 201) and downloads (202) between
 * the phone and a box, plus their transfer state and progress. A single shared instance, from
 * getIntance, builds the database path from the application's user name and box JID and opens one
 * writable connection that every method reuses. Callers insert or upsert a transfer with
 * insertLocalData, move it through states with the updateLocalData overloads, read lists, counts
 * or cursors back, and delete rows. Marking a row finished also copies it into HDatabase's
 * recent-files table. updataSTBPath followed by updateInformation re-links renamed box paths to
 * fresh mount and folder data from N2Database.
 */
package com.n2.familycloud.db;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.n2.familycloud.appliation.HybroadApplication;
import com.n2.familycloud.data.CloudFileData;
import com.n2.familycloud.data.CloudUpAndDownloadData;
import com.n2.familycloud.xmpp.ParseAppCommand;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Cursor-returning methods hand the cursor to the caller, who must close it. The other readers
 * close their own cursors before returning.
 */
public class N2SQLiteHelper {
	private static final String TAG = "N2SQLiteHelper";
	private HybroadApplication mApplication = null;
	/**
	 * Process-wide singleton; stays bound to the user and box it was first built for until clear()
	 * is called.
	 */
	private static N2SQLiteHelper mHybroadSQLiteHelper = null;
	private static final String DATABASE_NAME = "Hybroad.db";
	private static final String DATABASE_TABLE = "hybroad";
	/**
	 * Any change to this number triggers onUpgrade, which drops the table, so every stored
	 * transfer is lost on a version bump.
	 */
	private static final int DATABASE_VERSION = 8;

	/**
	 * The single writable connection shared by all methods. Several readers reopen it through
	 * mDBHelper if it is null.
	 */
	private SQLiteDatabase mSqLiteDatabase = null;

	public static final String KEY_NAME = "name";
	public static final String KEY_MNTDIR = "mntdir";
	public static final String KEY_FOLDER = "folderID";
	public static final String KEY_TIME = "time";
	private static final String KEY_SIZE = "size";
	private static final String KEY_SONGID = "songId";
	private static final String KEY_ALBUMID = "albumId";
	private static final String KEY_APPURL = "appUrl";
	private static final String KEY_ENCRYPT = "encrypt";
	private static final String KEY_BOXURL = "boxUrl";
	private static final String KEY_CMDTYPE = "cmdType";
	private static final String KEY_STATE = "state";

	/**
	 * Row key read back by insertLocalData to decide between update and insert.
	 */
	private static final String KEY_ROWID = "_id";
	/**
	 * Transfer progress. updateLocalData stores 100 here when a row is marked Finished, and
	 * getdownloadingProgress reads it.
	 */
	private static final String KEY_RESULT = "loadResult";
	/**
	 * Holds a TransferState ordinal. Queries also treat -1 as a hidden row, a value set by
	 * deleteUploadingSatefyData.
	 */
	private static final String KEY_ISPAUSE = "isPause";
	private static final String KEY_FILETYPE = "fileType";

	/**
	 * Static so the static DatabaseHelper can read it in its constructor. It must hold the full
	 * file path before a DatabaseHelper is created.
	 */
	private static String mDataBasePath = "";
	/**
	 * Per-app base directory, the parent of the files dir plus "/database/". Per-user subfolders
	 * go below it.
	 */
	@SuppressLint("SdCardPath")
	private final String DB_PATH;
	private DatabaseHelper mDBHelper;
	/**
	 * Columns time, songId and albumId have no declared type. isPause defaults to 2 and loadResult
	 * to 0 when an insert leaves them out.
	 */
	static final String DATABASE_CREATE = "create table " + DATABASE_TABLE + "( " + "_id integer primary key autoincrement, "
			+ "name text not null, " + "size text not null, " + "time not null, " + "appUrl text not null, " + "boxUrl text not null, "
			+ "folderID integer not null, " + "cmdType integer default 0, " + "mntdir text not null, " + "loadResult integer default 0, "
			+ "isPause integer default 2, " + "fileType integer not null default 0, " + "songId default 0, "
			+ "albumId default 0, " + "state integer default 0, " + "encrypt integer default 0" + ");";
	private Context mContext = null;

	/**
	 * Private; reached only through getIntance. Needs the application context to be a
	 * HybroadApplication, or the cast throws.
	 */
	private N2SQLiteHelper(Context cxt) {
		Log.i(TAG, "HybroadSQLiteHelper...");
		mContext = cxt;
		mApplication = (HybroadApplication) mContext.getApplicationContext();
		DB_PATH = mContext.getFilesDir().getParent() + "/database/";
		// Path layout is base/user/boxJid/, so each user and box pair gets its own database file.
		mDataBasePath = DB_PATH + "/" + mApplication.getUserName() + "/" + mApplication.getIceboxJid() + "/";
		File file = new File(mDataBasePath);
		// mkdirs creates any missing levels so SQLiteOpenHelper can create the file inside them.
		if (!file.exists()) {
			file.mkdirs();
		}
		// Appending the file name must come before new DatabaseHelper, whose constructor reads
		// mDataBasePath as the database name.
		mDataBasePath += DATABASE_NAME;
		mDBHelper = new DatabaseHelper(mContext);
		// Opening here creates the table through onCreate, or drops and recreates it through
		// onUpgrade, on first use.
		mSqLiteDatabase = mDBHelper.getWritableDatabase();
	}

	/**
	 * Lazy creation with no locking. The context passed on later calls is ignored once the
	 * instance exists.
	 */
	public static N2SQLiteHelper getIntance(Context context) {
		if (mHybroadSQLiteHelper == null) {
			mHybroadSQLiteHelper = new N2SQLiteHelper(context);
		}
		return mHybroadSQLiteHelper;
	}

	/**
	 * Drops the cached instance so the next getIntance rebuilds the path for the current user and
	 * box. The old connection is not closed here.
	 */
	public static void clear(){
		mHybroadSQLiteHelper = null;
	}

	public String getDBPath() {
		return mDataBasePath;
	}

	/**
	 * Convenience overload that records the transfer as not encrypted (encrypt = 0).
	 */
	public long insertLocalData(String appUrl, String stbUrl, String name, int folderId, String mntdir, long size, String time,
			int cmdtype, int fileType, int songId, int albumId) {
		return insertLocalData(appUrl, stbUrl, name, folderId, mntdir, size, time, cmdtype, fileType, songId, albumId, 0);
	}

	/**
	 * insert upload or download file information
	 * 
	 * @param appUrl
	 *            : path of mobile
	 * @param stbUrl
	 * @param name
	 * @param folderId
	 * @param mntdir
	 * @param size
	 * @param time
	 * @param cmdtype
	 * @param fileType
	 * @return
	 */
	public synchronized long insertLocalData(String appUrl, String stbUrl, String name, int folderId, String mntdir, long size,
			String time, int cmdtype, int fileType, int songId, int albumId,int encrypt) {
		// Upserts one transfer row and returns either the new row id from insert, the number of
		// rows changed by update, or -1 if the lookup cursor was null.
		Log.i(TAG, "HybroadSQLiteHelper...insertLocalData encrypt:" + encrypt);
		long id = -1;
		ContentValues newLocalValues = new ContentValues();
		newLocalValues.put(KEY_APPURL, appUrl);
		newLocalValues.put(KEY_BOXURL, stbUrl);
		newLocalValues.put(KEY_RESULT, 0);
		newLocalValues.put(KEY_NAME, name);
		newLocalValues.put(KEY_FOLDER, folderId);
		newLocalValues.put(KEY_MNTDIR, mntdir);
		newLocalValues.put(KEY_SIZE, size);
		newLocalValues.put(KEY_TIME, time);
		newLocalValues.put(KEY_FILETYPE, fileType);
		newLocalValues.put(KEY_SONGID, songId);
		newLocalValues.put(KEY_ALBUMID, albumId);
		newLocalValues.put(KEY_ENCRYPT, encrypt);
		// Every new or reused row starts out Waiting, whatever its earlier state.
		newLocalValues.put(KEY_ISPAUSE, CloudUpAndDownloadData.TransferState.Waiting.ordinal());

		// Commands 207 and 206 fold into download 202 and upload 201. They drop loadResult, so an
		// existing row keeps its progress. Example: 207 for a box path already stored runs an
		// update that leaves that row's loadResult untouched. Command 215 also becomes 202 but
		// resets progress to 0.
		if (cmdtype == 207) {
			cmdtype = 202;
			newLocalValues.remove(KEY_RESULT);
		} else if (cmdtype == 206) {
			cmdtype = 201;
			newLocalValues.remove(KEY_RESULT);
		} else if (cmdtype == 215) {
			cmdtype = 202;
		}

		newLocalValues.put(KEY_CMDTYPE, cmdtype);

		Cursor tempcursor = null;
		// Downloads are matched by box path. Other types are matched by phone path, skipping rows
		// with isPause 3, so such a row is not reused and a new one is inserted.
		if (cmdtype == 202) {
			tempcursor = mSqLiteDatabase.rawQuery("Select _id from " + DATABASE_TABLE + " where boxUrl = ?", new String[] { stbUrl });
		} else {
			tempcursor = mSqLiteDatabase.rawQuery("Select _id from " + DATABASE_TABLE + " where appUrl = ? AND isPause != 3",
					new String[] { appUrl });
		}

		if (tempcursor != null) {
			// Only the first matching row is updated. Any further duplicates stay as they are.
			if (tempcursor.moveToFirst()) {
				id = tempcursor.getInt(tempcursor.getColumnIndex(KEY_ROWID));
				// Returns the affected-row count (normally 1), not the row id read just above.
				id = mSqLiteDatabase.update(DATABASE_TABLE, newLocalValues, KEY_ROWID + " = " + id, null);
			} else {
				id = mSqLiteDatabase.insert(DATABASE_TABLE, null, newLocalValues);
			}
			tempcursor.close();
		}
		Log.i(TAG, "insertLocalData:" + id);
		return id;

	}

	/**
	 * delete file information
	 * 
	 * @param appPath
	 * @return
	 */
	public synchronized boolean delete(String appPath) {
		int result = mSqLiteDatabase.delete(DATABASE_TABLE, "appUrl= ?", new String[] { appPath });
		boolean state = false;
		if (result > 0) {
			state = true;
		}
		return state;
	}

	/**
	 * delete file information
	 * 
	 * @param mntDir
	 * @param folderId
	 * @param name
	 * @return
	 */
	public synchronized boolean delete(String mntDir, int folderId, String name) {
		int result = mSqLiteDatabase.delete(DATABASE_TABLE, KEY_MNTDIR + "= ? AND " + KEY_NAME + "=? AND " + KEY_FOLDER + " = "
				+ folderId, new String[] { mntDir, name });
		boolean state = false;
		if (result > 0) {
			state = true;
		}
		return state;
	}

	/**
	 * delete file information by _id
	 * 
	 * @param id
	 * @return
	 */
	public synchronized boolean deleteLocalDate(long id) {
		int result = mSqLiteDatabase.delete(DATABASE_TABLE, KEY_ROWID + "=" + id, null);
		boolean state = false;
		if (result > 0) {
			state = true;
		}
		return state;
	}

	/**
	 * delete file that downloaded or uploaded successfully
	 * 
	 * @param cmdtype
	 *            : upload or download file
	 * @return
	 */
	public synchronized boolean deleteFinishedData(int cmdtype) {
		int result = mSqLiteDatabase.delete(DATABASE_TABLE, KEY_ISPAUSE + " == " + 3 + " AND " + KEY_CMDTYPE + " = ?", new String[] { ""
				+ cmdtype });
		boolean state = false;
		if (result > 0) {
			state = true;
		}
		return state;
	}

	/**
	 * Same as deleteLocalDate but takes an int row id.
	 */
	public synchronized boolean deleteUploadingData(int rowid) {
		int result = mSqLiteDatabase.delete(DATABASE_TABLE, KEY_ROWID + "=" + rowid, null);
		boolean state = false;
		if (result > 0) {
			state = true;
		}
		return state;
	}

	/**
	 * delete uploading safety file
	 * 
	 * @param rowid
	 * @return
	 */
	public synchronized boolean deleteUploadingSatefyData(int rowid) {
		ContentValues initialValues = new ContentValues();
		initialValues.put(KEY_ISPAUSE, "-1");
		boolean state = false;
		int result = mSqLiteDatabase.update(DATABASE_TABLE, initialValues, KEY_ROWID + "=? ", new String[] { rowid + "" });
		if (result > 0) {
			state = true;
		}
		Log.i(TAG, "--->mira----deleteUploadingSatefyData---state:" + state);
		return state;
	}

	/**
	 * getEncryptData form db by appUrl
	 * 
	 * @param appUrl
	 * @return
	 */
	public boolean getEncryptState(String appUrl) {
		StringBuffer sBuffer = new StringBuffer();
		sBuffer.append("SELECT ").append(KEY_ROWID).append(" FROM ").append(DATABASE_TABLE);
		sBuffer.append(" WHERE ").append(KEY_APPURL).append(" = ?");
		sBuffer.append(" AND ").append(KEY_ENCRYPT).append(" != 0");
		Cursor cursor = mSqLiteDatabase.rawQuery(sBuffer.toString(), new String[] { appUrl });
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				cursor.close();
				return true;
			}
			cursor.close();
		}
		return false;
	}
	
	/**
	 * querry all download or upload file
	 * 
	 * @param cmdType
	 *            : upload or download file
	 * @return
	 */
	public Cursor getAllLocalData(int cmdType) {
		if (mSqLiteDatabase == null) {
			mSqLiteDatabase = mDBHelper.getWritableDatabase();
		}
		return mSqLiteDatabase.rawQuery("Select * from " + DATABASE_TABLE + " where " + KEY_CMDTYPE + " = " + cmdType
				+ "  AND isPause != 3 AND isPause != -1 ", null);
	}

	/**
	 * Differs from getAllLocalData in one way: it returns every row of the command type, including
	 * finished and hidden ones.
	 */
	public Cursor getAllLocaldata(int cmdType) {
		if (mSqLiteDatabase == null) {
			mSqLiteDatabase = mDBHelper.getWritableDatabase();
		}
		return mSqLiteDatabase.rawQuery("Select * from " + DATABASE_TABLE + " where " + KEY_CMDTYPE + " = " + cmdType, null);
	}

	/**
	 * querry finished file by cmdtype
	 * 
	 * @param cmdType
	 *            : upload or download file
	 * @return
	 */
	public Cursor getFinishData(int cmdType) {
		if (mSqLiteDatabase == null) {
			mSqLiteDatabase = mDBHelper.getWritableDatabase();
		}
		Cursor mCursor = mSqLiteDatabase.rawQuery("Select * from " + DATABASE_TABLE + " where " + KEY_CMDTYPE + " = ? "
				+ " AND isPause = 3", new String[] { "" + cmdType });
		return mCursor;
	}

	/**
	 * querry finished file by _id
	 * 
	 * @param id
	 * @return
	 */
	public Cursor getFinishDataById(int id) {
		if (mSqLiteDatabase == null) {
			mSqLiteDatabase = mDBHelper.getWritableDatabase();
		}
		Cursor mCursor = mSqLiteDatabase.rawQuery("Select * from " + DATABASE_TABLE + " where " + KEY_ROWID + " = ? " + " AND isPause = 3",
				new String[] { "" + id });
		return mCursor;
	}

	/**
	 * return appurl of finished download file
	 * 
	 * @param boxPath
	 *            : download file's box path
	 * @return
	 */
	public String getFinishData(String boxPath) {
		String fpath = null;
		Cursor mCursor = mSqLiteDatabase.rawQuery("Select * from " + DATABASE_TABLE + " where " + KEY_CMDTYPE + " = ? "
				+ " AND isPause = 3 AND  " + KEY_BOXURL + " == ?", new String[] { "202", boxPath });
		if (mCursor != null) {
			if (mCursor.moveToFirst()) {
				fpath = mCursor.getString(mCursor.getColumnIndex(KEY_APPURL));
			}
			mCursor.close();
		}
		return fpath;
	}

	/**
	 * return appurl that download file
	 * 
	 * @param folderId
	 * @param name
	 * @param mntdir
	 * @return
	 */
	public String getDownloadFinish(int folderId, String name, String mntdir) {
		Cursor cursor = mSqLiteDatabase.rawQuery("Select " + KEY_APPURL + " from " + DATABASE_TABLE + " where " + KEY_CMDTYPE + " =  "
				+ 202 + " AND " + KEY_FOLDER + " = " + folderId + " AND " + KEY_MNTDIR + " = ? AND " + KEY_NAME
				+ " = ?" + " AND isPause = 3", new String[] { mntdir, name });

		String appPath;
		if (cursor.moveToFirst()) {
			appPath = cursor.getString(cursor.getColumnIndexOrThrow(KEY_APPURL));
			cursor.close();
		} else {
			cursor.close();
			appPath = null;
		}
		return appPath;
	}

	/**
	 * return downloading process by appPath
	 * 
	 * @param appPath
	 *            :download file's appPath
	 * @return : if download file is not exit, return -1
	 */
	public int getdownloadingProgress(String appPath) {
		int fpath = -1;
		Cursor mCursor = mSqLiteDatabase.rawQuery("Select * from " + DATABASE_TABLE + " where " + KEY_CMDTYPE + " = ? "
				+ " AND  " + KEY_APPURL + " == ?", new String[] { "202", appPath });
		if (mCursor != null) {
			if (mCursor.moveToFirst()) {
				fpath = mCursor.getInt(mCursor.getColumnIndex(KEY_RESULT));
			}
			mCursor.close();
		}
		return fpath;
	}

	/**
	 * return appPath
	 * 
	 * @param boxPath
	 * @return
	 */
	public String getSendingData(String boxPath) {
		SQLiteDatabase sqLiteDatabase = mDBHelper.getReadableDatabase();
		StringBuffer sBuffer = new StringBuffer();
		sBuffer.append("SELECT ").append(KEY_APPURL).append(" FROM  ").append(DATABASE_TABLE);
		sBuffer.append(" WHERE ").append(KEY_CMDTYPE).append(" = ").append(201);
		sBuffer.append(" AND ").append(KEY_BOXURL).append(" = ?");
		sBuffer.append(" AND ").append(KEY_ISPAUSE).append(" != ").append(CloudUpAndDownloadData.TransferState.Finished.ordinal());
		sBuffer.append(" AND isPause != -1");
		Cursor cursor = sqLiteDatabase.rawQuery(sBuffer.toString(), new String[] { boxPath });
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				String appPath = cursor.getString(0);
				cursor.close();
				return appPath;
			}
			cursor.close();
		}
		return null;
	}

	/**
	 * return boxPath
	 * 
	 * @param appPath
	 * @return
	 */
	public String getDownlaodingData(String appPath) {
		SQLiteDatabase sqLiteDatabase = mDBHelper.getReadableDatabase();
		StringBuffer sBuffer = new StringBuffer();
		sBuffer.append("SELECT ").append(KEY_BOXURL).append(" FROM  ").append(DATABASE_TABLE);
		sBuffer.append(" WHERE ").append(KEY_CMDTYPE).append(" = ").append(202);
		sBuffer.append(" AND ").append(KEY_APPURL).append(" = ?");
		sBuffer.append(" AND ").append(KEY_ISPAUSE).append(" != " + CloudUpAndDownloadData.TransferState.Finished.ordinal());
		sBuffer.append(" AND isPause !=-1 ");
		Cursor cursor = sqLiteDatabase.rawQuery(sBuffer.toString(), new String[] { appPath });
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				String boxPatt = cursor.getString(0);
				cursor.close();
				return boxPatt;
			}
			cursor.close();
		}
		return null;
	}

	/**
	 * return uploading or downloading files that are not finished
	 * 
	 * @return
	 */
	public synchronized List<CloudUpAndDownloadData> getPausedata() {
		List<CloudUpAndDownloadData> list = new ArrayList<CloudUpAndDownloadData>();
		StringBuffer sBuffer = new StringBuffer();
		sBuffer.append("SELECT * FROM ");
		sBuffer.append(DATABASE_TABLE);
		sBuffer.append(" WHERE ");
		sBuffer.append(KEY_ISPAUSE);
		sBuffer.append(" != ");
		sBuffer.append(CloudUpAndDownloadData.TransferState.Finished.ordinal() + " AND " + KEY_ISPAUSE + " !=-1 ");
		if (mSqLiteDatabase == null) {
			mSqLiteDatabase = mDBHelper.getWritableDatabase();
		}
		Cursor cursor = mSqLiteDatabase.rawQuery(sBuffer.toString(), null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				do {
					String appPath = cursor.getString(cursor.getColumnIndex(KEY_APPURL));
					String BoxPath = cursor.getString(cursor.getColumnIndex(KEY_BOXURL));
					int type = cursor.getInt(cursor.getColumnIndex(KEY_CMDTYPE));
					int encrypt = cursor.getInt(cursor.getColumnIndex(KEY_ENCRYPT));
					int thansferState = cursor.getInt(cursor.getColumnIndex(KEY_ISPAUSE));

					CloudUpAndDownloadData uDownloadData = new CloudUpAndDownloadData();
					uDownloadData.setAppPath(appPath);
					uDownloadData.setStbPaht(BoxPath);
					uDownloadData.setType(type);
					uDownloadData.setTransferState(thansferState);
					uDownloadData.setEncrypt(encrypt);
					list.add(uDownloadData);
					Log.i(TAG, uDownloadData.toString());
				} while (cursor.moveToNext());
			}
			cursor.close();
		}
		Log.i(TAG, "getPausedata: size:" + list.size());
		return list;
	}

	/**
	 * @param appPath
	 *            : mobile appPath
	 * @param cmd
	 * @return
	 */
	public Cursor getDataByAppPath(String appPath, int cmd) {
		if (mSqLiteDatabase == null) {
			mSqLiteDatabase = mDBHelper.getWritableDatabase();
		}
		return mSqLiteDatabase.rawQuery("Select * from " + DATABASE_TABLE + " where " + KEY_CMDTYPE + " = " + cmd + "  AND  "
				+ KEY_APPURL + " = ?", new String[] { appPath });
	}

	/**
	 * Positions the cursor on the first row before returning it, so the caller can read columns at
	 * once. If the id is absent the move fails, so check getCount or the move result first.
	 */
	public Cursor getLocalDataByID(long rowId) throws SQLException {
		if (mSqLiteDatabase == null) {
			mSqLiteDatabase = mDBHelper.getWritableDatabase();
		}
		Cursor mCursor = mSqLiteDatabase.query(true, DATABASE_TABLE, new String[] { KEY_ROWID, KEY_APPURL, KEY_BOXURL, KEY_CMDTYPE,
				KEY_RESULT }, KEY_ROWID + "=" + rowId, null, null, null, null, null);
		if (mCursor != null) {
			mCursor.moveToFirst();
		}
		return mCursor;
	}

	/**
	 * get nearly file by type
	 * 
	 * @param dataType
	 * @return
	 */
	public Cursor getNearlyByType(DataType dataType) {
		if (mSqLiteDatabase == null) {
			mSqLiteDatabase = mDBHelper.getWritableDatabase();
		}
		StringBuffer mBuffer = new StringBuffer();
		mBuffer.append("SELECT * FROM ");
		mBuffer.append(DATABASE_TABLE).append(" WHERE ");
		mBuffer.append(KEY_FILETYPE + " = " + dataType.ordinal());
		mBuffer.append(" AND isPause = " + CloudUpAndDownloadData.TransferState.Finished.ordinal());
		mBuffer.append(" ORDER BY time DESC");
		String sql = mBuffer.toString();

		Cursor mCursor = mSqLiteDatabase.rawQuery(sql, null);
		return mCursor;
	}

	/**
	 * 
	 * @param appPath
	 *            : file path of mobile
	 * @param loadresult
	 *            : loadresult
	 * @param cmdtype
	 *            : upload or download
	 * @return
	 */
	public synchronized boolean updateLocalData(String appPath, int loadresult, int cmdtype) {
		ContentValues initialValues = new ContentValues();
		if (cmdtype == 215) {
			cmdtype = 202;
		}
		if (loadresult != -1) {
			initialValues.put(KEY_RESULT, loadresult);
		} else {
			initialValues.put(KEY_ISPAUSE, CloudUpAndDownloadData.TransferState.Transfering.ordinal());
		}

		boolean state = false;
		// Updates every row of that type with this phone path; true when at least one matched.
		int result = mSqLiteDatabase.update(DATABASE_TABLE, initialValues, KEY_APPURL + "=? " + "AND " + KEY_CMDTYPE + " = " + cmdtype,
				new String[] { appPath });

		if (result > 0) {
			state = true;
		}
		Log.i(TAG, "state:" + state);
		return state;
	}

	/**
	 * update box's path and state
	 * 
	 * @param relatePath
	 *            : old relative path
	 * @param newRelatePath
	 *            : new relative path
	 * @return
	 */
	public synchronized boolean updataSTBPath(String relatePath, String newRelatePath) {
		boolean state = false;
		ContentValues values = new ContentValues();
		values.put(KEY_STATE, 1);
		values.put(KEY_BOXURL, newRelatePath);
		int result = mSqLiteDatabase.update(DATABASE_TABLE, values, KEY_BOXURL + " = ? AND " + KEY_CMDTYPE + " = " + 202,
				new String[] { relatePath });
		if (result > 0) {
			state = true;
		}
		return state;
	}

	/**
	 * find files whose state is 1, then update their mount dir and folder id
	 */
	public synchronized void updateInformation() {
		StringBuffer mBuffer = new StringBuffer();
		mBuffer.append("SELECT ").append(KEY_BOXURL).append(" FROM ");
		mBuffer.append(DATABASE_TABLE).append(" where ");
		mBuffer.append(KEY_STATE).append(" = 1");

		String sql = mBuffer.toString();
		Cursor mCursor = mSqLiteDatabase.rawQuery(sql, null);
		if (mCursor != null) {
			if (mCursor.moveToFirst()) {
				do {
					String relatePath = mCursor.getString(0);

					CloudFileData fileData = N2Database.getFile(relatePath);
					if (fileData != null) {
						ContentValues values = new ContentValues();
						values.put(KEY_STATE, 0);
						values.put(KEY_MNTDIR, fileData.getMntDir());
						values.put(KEY_FOLDER, fileData.getFolderID());
						// Matches by box path alone, so rows of any command type sharing that path
						// are updated together.
						mSqLiteDatabase.update(DATABASE_TABLE, values, KEY_BOXURL + " = ? ", new String[] { relatePath });
					}
				} while (mCursor.moveToNext());
			}
			mCursor.close();
		}
	}

	/**
	 * set download or upload file's status to 1
	 * 
	 * @param cmdType
	 *            :201 or 202 limits the update to that type
	 * @return
	 */
	public synchronized boolean initTransferState(int cmdType) {
		boolean ret = false;
		String whereClause = "(" + KEY_ISPAUSE + " = 0 OR " + KEY_ISPAUSE + " = 2 OR " + KEY_ISPAUSE + " = 4 ) ";
		if (201 == cmdType || 202 == cmdType) {
			whereClause += " AND " + KEY_CMDTYPE + " = " + cmdType;
		}
		ContentValues initialValues = new ContentValues();
		initialValues.put(KEY_ISPAUSE, 1);
		int result = mSqLiteDatabase.update(DATABASE_TABLE, initialValues, whereClause, null);
		if (result > 0) {
			ret = true;
		}
		return ret;
	}

	/**
	 * Sets the transfer state of every row with this phone path, of any command type. A Finished
	 * state also forces progress to 100 and records the file in the recent-files table.
	 */
	public synchronized boolean updateLocalData(String appPath, int isPause) {
		Log.i(TAG, "appUrl" + appPath + "   isPause:" + isPause);
		boolean state = false;
		ContentValues values = new ContentValues();
		values.put(KEY_ISPAUSE, isPause);
		if (isPause == CloudUpAndDownloadData.TransferState.Finished.ordinal()) {
			values.put(KEY_RESULT, 100);
			// Runs before the update; it reads only name, size, type, encrypt and box path, which
			// the update does not change.
			addNewNearlyData(appPath);
		}
		int result = mSqLiteDatabase.update(DATABASE_TABLE, values, KEY_APPURL + "=?", new String[] { appPath });
		if (result > 0) {
			state = true;
		}
		Log.i(TAG, "appUrl:" + appPath + "   state:" + state);
		return state;
	}

	/**
	 * get downloading file number
	 * 
	 * @return
	 */
	public int getDownLoadingCount() {
		int count = 0;
		StringBuffer sBuffer = new StringBuffer();
		sBuffer.append("SELECT ").append("count(").append(KEY_ROWID).append(")");
		sBuffer.append(" FROM ").append(DATABASE_TABLE);
		sBuffer.append(" WHERE ").append("(").append(KEY_ISPAUSE).append(" = ").append(CloudUpAndDownloadData.TransferState.Transfering.ordinal());
		sBuffer.append(" OR ").append(KEY_ISPAUSE).append(" = ").append(CloudUpAndDownloadData.TransferState.Waiting.ordinal()).append(")");
		sBuffer.append(" AND ").append(KEY_CMDTYPE).append(" = ").append(202);
		Cursor cursor = mSqLiteDatabase.rawQuery(sBuffer.toString(), null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				count = cursor.getInt(0);
			}
			cursor.close();
		}
		return count;
	}

	/**
	 * get uploading file number
	 * 
	 * @return
	 */
	public int getUploadingCount() {
		int count = 0;
		StringBuffer sBuffer = new StringBuffer();
		sBuffer.append("SELECT ").append("count(").append(KEY_ROWID).append(")");
		sBuffer.append(" FROM ").append(DATABASE_TABLE);
		sBuffer.append(" WHERE ").append("(").append(KEY_ISPAUSE).append(" = ").append(CloudUpAndDownloadData.TransferState.Transfering.ordinal());
		sBuffer.append(" OR ").append(KEY_ISPAUSE).append(" = ").append(CloudUpAndDownloadData.TransferState.Waiting.ordinal()).append(")");
		sBuffer.append(" AND ").append(KEY_ENCRYPT).append(" = 0");
		sBuffer.append(" AND ").append(KEY_CMDTYPE).append(" = ").append(201);
		Cursor cursor = mSqLiteDatabase.rawQuery(sBuffer.toString(), null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				count = cursor.getInt(0);
			}
			cursor.close();
		}
		return count;
	}

	/**
	 * get uploading safety file number
	 * 
	 * @return
	 */
	public int getUploadingSafetyCount() {
		int count = 0;
		StringBuffer sBuffer = new StringBuffer();
		sBuffer.append("SELECT ").append("count(").append(KEY_ROWID).append(")");
		sBuffer.append(" FROM ").append(DATABASE_TABLE);
		sBuffer.append(" WHERE ").append("(").append(KEY_ISPAUSE).append(" = ").append(CloudUpAndDownloadData.TransferState.Transfering.ordinal());
		sBuffer.append(" OR ").append(KEY_ISPAUSE).append(" = ").append(CloudUpAndDownloadData.TransferState.Waiting.ordinal()).append(")");
		sBuffer.append(" AND ").append(KEY_ENCRYPT).append(" != 0");
		sBuffer.append(" AND ").append(KEY_CMDTYPE).append(" = ").append(201);
		Cursor cursor = mSqLiteDatabase.rawQuery(sBuffer.toString(), null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				count = cursor.getInt(0);
			}
			cursor.close();
		}
		return count;
	}

	/**
	 * add upolad or download file in db,when finish
	 * 
	 * @param appPath
	 */
	@SuppressLint("SimpleDateFormat")
	private void addNewNearlyData(String appPath) {
		Log.i(TAG, "addNewNearlyData:" + appPath);
		Cursor mCursor = mSqLiteDatabase.rawQuery("SELECT * FROM " + DATABASE_TABLE + " WHERE " + KEY_APPURL + " = ?",
				new String[] { appPath });
		if (mCursor != null) {
			if (mCursor.moveToFirst()) {
				String name = mCursor.getString(mCursor.getColumnIndex(KEY_NAME));
				String size = mCursor.getString(mCursor.getColumnIndex(KEY_SIZE));
				int fileType = mCursor.getInt(mCursor.getColumnIndex(KEY_FILETYPE));
				int encrypt = mCursor.getInt(mCursor.getColumnIndex(KEY_ENCRYPT));
				SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				String nowTime = simpleDateFormat.format(new Date(System.currentTimeMillis()));
				String boxPath = mCursor.getString(mCursor.getColumnIndex(KEY_BOXURL));
				// The mount point comes from the box path and is used for the alias lookup and to
				// make the stored path relative. replace removes every occurrence of the mount
				// string, not just a leading one. Example: if it yields "/m1" for "/m1/a/b.jpg",
				// "/a/b.jpg" is stored.
				String mntpoint = ParseAppCommand.getMntDir(boxPath);
				String alias = N2Database.getAlias(mntpoint);
				int folderid = N2Database.getFileID(boxPath);
				// Encrypted files, and files whose mount point has no alias, are logged and kept
				// out of the recent list.
				if (encrypt == 0 && alias != null) {
					HDatabase.getIntance(mContext).NearlyDatabase.insert(fileType, folderid, name, alias, boxPath.replace(mntpoint, ""),
							size, nowTime);
				} else {
					Log.e(TAG, "encrypt:" + encrypt + "  alias:" + alias);
				}
			}
			mCursor.close();
		}
	}

	/**
	 * Static so it cannot reach the outer instance; it takes its file name from the static
	 * mDataBasePath. Because that is an absolute path, SQLiteOpenHelper opens the file there
	 * instead of in the default databases folder.
	 */
	private static class DatabaseHelper extends SQLiteOpenHelper {
		public DatabaseHelper(Context context) {
			super(context, mDataBasePath, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			Log.i(TAG, "DatabaseHelper...onCreate");
			// A failed create is only printed, so later queries would then fail on the missing
			// table.
			try {
				db.execSQL(DATABASE_CREATE);
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			Log.i(TAG, "Upgrading database from version " + oldVersion + "to " + newVersion + ", which will destroy all old data");
			db.execSQL("DROP TABLE IF EXISTS " + DATABASE_TABLE);
			onCreate(db);
		}
	}
}
