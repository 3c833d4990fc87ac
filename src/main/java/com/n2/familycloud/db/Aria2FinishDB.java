/*
 * Stores name, gid, file size and a time string per row in a table named finish, inside a
 * per-account SQLite file under the application's database directory. getInstance keeps one static
 * helper and closes and replaces it when the account-derived path changes. insert adds rows, and
 * getAria2FinishList maps each row back into an Aria2Data, putting the time string into its ETA
 * field. delAll drops the cached helper and deletes the file at the path computed by the last
 * getInstance call.
 */
package com.n2.familycloud.db;

import a_vcard.android.util.Log;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.n2.familycloud.appliation.HybroadApplication;
import com.n2.familycloud.data.Aria2Data;

import java.io.File;
import java.util.ArrayList;

public class Aria2FinishDB extends SQLiteOpenHelper {
	private static final String DB_TABLE_NAME = "finish";
	private static final String DB_KEY_ID = "id";
	private static final String DB_KEY_NAME = "name";
	private static final String DB_KEY_GID = "gid";
	private static final String DB_KEY_SIZE = "filesize";
	private static final String DB_KEY_TIME = "time";
	private static Aria2FinishDB mInstance = null;
	private static String DB_PATH = null;
	/**
	 * Schema version used for every open; a file created at version 1 goes through onUpgrade,
	 * which discards its rows.
	 */
	private static int VERSION = 2;
	private static HybroadApplication mApplication = null;
	/**
	 * Instance field replaced by a fresh list on each getAria2FinishList call.
	 */
	ArrayList<Aria2Data> mDownloadedList = null;

	private Aria2FinishDB(Context context, String name, SQLiteDatabase.CursorFactory factory,
			int version) {
		// Both the factory and version arguments are ignored, so getInstance passing 0 still opens
		// at VERSION with the default cursor factory.
		super(context, name, null, VERSION);
	}

	/**
	 * DB_PATH follows the current account; the cached helper is reopened when that path changes.
	 */
	public static Aria2FinishDB getInstance(Context context) {
		mApplication = (HybroadApplication) context.getApplicationContext();
		// The file name is Aria2Finsh.db; changing it here would leave any existing files unread.
		DB_PATH = context.getFilesDir().getParent() + "/database/"
				+ mApplication.getUserName() + "/"
				+ mApplication.getIceboxJid() + "/Aria2Finsh.db";
		if (mInstance == null || !DB_PATH.equals(mInstance.getDatabaseName())) {
			// The previous helper is closed before being replaced, releasing its open database
			// connection.
			if (mInstance != null) {
				mInstance.close();
			}
			mInstance = new Aria2FinishDB(context, DB_PATH, null, 0);
		}
		return mInstance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		try {
			StringBuffer sBuffer = new StringBuffer();
			sBuffer.append("create table " + DB_TABLE_NAME);
			sBuffer.append(" ( " + DB_KEY_ID + " "
					+ "integer primary key autoincrement" + ", ");
			sBuffer.append(DB_KEY_NAME + " " + "text"
					+ " not null, ");
			sBuffer.append(DB_KEY_GID + " " + "text"
					+ " not null, ");
			// A declared type of long gives the column numeric affinity in SQLite, so integer
			// sizes are stored as integers and getLong reads them back.
			sBuffer.append(DB_KEY_SIZE + " " + "long"
					+ " not null, ");
			sBuffer.append(DB_KEY_TIME + " " + "text"
					+ " not null);");
			db.execSQL(sBuffer.toString());
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Upgrading drops the table and recreates it empty, so all finished records are lost.
		db.execSQL("DROP TABLE IF EXISTS " + DB_TABLE_NAME);
		onCreate(db);
	}

	public void insert(String name, String gid, long Filesize, String time) {
		SQLiteDatabase sqLiteDatabase = getWritableDatabase();
		ContentValues content = new ContentValues();
		content.put(DB_KEY_NAME, name);
		content.put(DB_KEY_GID, gid);
		content.put(DB_KEY_SIZE, Filesize);
		content.put(DB_KEY_TIME, time);

		// Returns the new row id, or -1 when the insert fails, such as when name, gid or time is
		// null against a not null column.
		Long result = sqLiteDatabase.insert(DB_TABLE_NAME, null, content);
		Log.e(null, "====>tng ===========result====insert====" + result);
	}

	public ArrayList<Aria2Data> getAria2FinishList() {
		mDownloadedList = new ArrayList<Aria2Data>();
		SQLiteDatabase sqLiteDatabase = getReadableDatabase();
		String sql = "SELECT *FROM " + DB_TABLE_NAME;
		Cursor cursor = sqLiteDatabase.rawQuery(sql, null);
		// An empty table leaves moveToFirst false and returns an empty list.
		if (cursor != null && cursor.moveToFirst()) {
			do {
				String name = cursor.getString(cursor
						.getColumnIndex(DB_KEY_NAME));
				String gid = cursor.getString(cursor.getColumnIndex(DB_KEY_GID));
				String time = cursor.getString(cursor
						.getColumnIndex(DB_KEY_TIME));
				long filesize = cursor.getLong(cursor
						.getColumnIndex(DB_KEY_SIZE));
				Aria2Data item = new Aria2Data();
				item.setmName(name);
				item.setmGid(gid);
				item.setmFileSize(filesize);
				// The stored time string is placed in the ETA field of the item.
				item.setmETA(time);
				mDownloadedList.add(item);
			} while (cursor.moveToNext());
		}
		cursor.close();
		Log.e(null, "===>tang =====sql==" + mDownloadedList);
		return mDownloadedList;
	}

	public static boolean delAll() {
		// The next getInstance builds a new helper after this.
		mInstance = null;
		// DB_PATH starts null, so getInstance must have been called at least once before this.
		File file = new File(DB_PATH);
		if (file.exists()) {
			return file.delete();
		} else
			return false;
	}
}
