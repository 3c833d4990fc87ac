/*
 * Keeps path strings in a single table named error, inside a per-account SQLite file whose
 * location is built from the application's user name and icebox id. getInstance caches one helper
 * in a static field and rebuilds it when that path changes. insert, getAria2ErrorList and delItem
 * then work through the cached helper. delAll drops the cached helper and deletes the file at the
 * last computed path. Every row read back becomes an Aria2Data whose name is the stored path and
 * whose download state is 2.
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

public class Aria2ErrorDB extends SQLiteOpenHelper {
	private static final String DB_TABLE_NAME = "error";
	private static final String DB_KEY_ID = "id";
	private static final String DB_KEY_PATH = "path";
	/**
	 * Shared helper handed out by getInstance; delAll sets it to null so the next getInstance
	 * builds a new one.
	 */
	private static Aria2ErrorDB mInstance = null;
	/**
	 * Absolute database path for the current account, rewritten by every getInstance call and read
	 * by delAll.
	 */
	private static String DB_PATH = null;
	private static int VERSION = 1;
	private static HybroadApplication mApplication = null;
	/**
	 * Replaced with a new list on each getAria2ErrorList call, so a list returned earlier does not
	 * see later reads.
	 */
	private static ArrayList<Aria2Data> mErrorList = null;

	public Aria2ErrorDB(Context context, String name, SQLiteDatabase.CursorFactory factory,
			int version) {
		// The factory argument is dropped and null passed, so the default cursor factory is used.
		super(context, name, null, version);
	}

	/**
	 * Recomputes DB_PATH on every call from the current user name and icebox id, and builds a new
	 * helper whenever that path differs from the one the cached helper was opened on.
	 */
	public static Aria2ErrorDB getInstance(Context context) {
		mApplication = (HybroadApplication) context.getApplicationContext();
		DB_PATH = context.getFilesDir().getParent() + "/database/"
				+ mApplication.getUserName() + "/"
				+ mApplication.getIceboxJid() + "/Aria2Error.db";
		// getDatabaseName returns the name given to the constructor, so a different user or icebox
		// id produces a new helper for the new file.
		if (mInstance == null || !DB_PATH.equals(mInstance.getDatabaseName())) {
			mInstance = new Aria2ErrorDB(context, DB_PATH, null, VERSION);
		}
		return mInstance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		try {
			StringBuffer sBuffer = new StringBuffer();
			// Builds "create table error ( id integer primary key autoincrement, path text not
			// null); ".
			sBuffer.append("create table " + DB_TABLE_NAME);
			sBuffer.append(" ( " + DB_KEY_ID + " "
					+ "integer primary key autoincrement" + ", ");
			sBuffer.append(DB_KEY_PATH + " " + "text"
					+ " not null); ");
			db.execSQL(sBuffer.toString());
		} catch (SQLException e) {
			// A failure here is only printed, so helper creation itself does not throw.
			e.printStackTrace();
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Any upgrade discards all stored rows, because the table is dropped and recreated empty.
		db.execSQL("DROP TABLE IF EXISTS " + DB_TABLE_NAME);
		onCreate(db);
	}

	public void insert(String path) {
		SQLiteDatabase sqLiteDatabase = getWritableDatabase();
		ContentValues content = new ContentValues();
		content.put(DB_KEY_PATH, path);

		// insert returns the new row id, or -1 on failure, for example a null path against the not
		// null column.
		Long result = sqLiteDatabase.insert(DB_TABLE_NAME, null, content);
		Log.e(null, "====>tng ===========result====insert====" + result);
	}
	
	public ArrayList<Aria2Data> getAria2ErrorList(){
		mErrorList = new ArrayList<Aria2Data>();
		SQLiteDatabase sqLiteDatabase = getReadableDatabase();
		String sql = "SELECT *FROM "+DB_TABLE_NAME;
		Cursor cursor = sqLiteDatabase.rawQuery(sql, null);
		// On an empty table moveToFirst is false and an empty list is returned.
		if(cursor!=null && cursor.moveToFirst()){
			do {
				String path = cursor.getString(cursor.getColumnIndex(DB_KEY_PATH));
				cursor.getString(cursor.getColumnIndex(DB_KEY_ID));
				Aria2Data item = new Aria2Data();
				item.setmName(path);
				// Each row gets download state 2 whatever was stored; only the path is carried
				// over, as the item name.
				item.setmDownloadState(2);
				mErrorList.add(item);
			} while (cursor.moveToNext());
		}
		cursor.close();
		Log.e(null, "===>tang =====sql=="+mErrorList);
		return mErrorList;
	}

	public static boolean delAll() {
		mInstance = null;
		// Uses the path from the latest getInstance call.
		File file = new File(DB_PATH);
		if (file.exists()) {
			return file.delete();
		} else
			return false;
	}

	public void delItem(String path) {
		SQLiteDatabase sqLiteDatabase = getWritableDatabase();
		// The path is bound as a parameter, and every row with an equal path is removed, so
		// duplicates inserted earlier go together.
		String sql = "DELETE FROM " + DB_TABLE_NAME + " WHERE " + DB_KEY_PATH
				+ " = ?;";
		sqLiteDatabase.execSQL(sql, new Object[] { path });
	}
}
