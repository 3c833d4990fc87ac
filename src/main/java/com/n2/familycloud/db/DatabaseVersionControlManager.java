/*
 * Supplies two SQL queries that join shared rows to files rows for shares whose state is 1, one
 * filtered by recipient and one by owner, and counts bind placeholders in a query string. Before
 * returning its fixed string, either getter reads the database version from HybroadDataBase into a
 * static field, once per process.
 */
package com.n2.familycloud.db;

import a_vcard.android.util.Log;

/**
 * Database manager for checking version of database
 *
 */
public class DatabaseVersionControlManager {
	
	private static final String TAG = "DatabaseVersionControlManager";
 
	/**
	 * -1 means the version has not been read yet. Both getters share this static cache, and
	 * nothing resets it.
	 */
	private static int mShareVersion = -1;

	// The version is cached on first use; the same query is returned for every version.
	public static String getShareToMeSql(String mntdir) {
		if (mShareVersion == -1)
			mShareVersion = HybroadDataBase.getVersion(mntdir);
		return "SELECT shared.owner, shared.time, shared.path, files.* FROM shared LEFT JOIN files ON shared.fileID = files.fileID where shared.state = 1 AND shared.touser == ? ;";
	}

	public static String getShareFromMeSql(String mntdir) {
		if (mShareVersion == -1)
			mShareVersion = HybroadDataBase.getVersion(mntdir);
		return "SELECT shared.touser, shared.time, files.* FROM shared LEFT JOIN files ON shared.fileID = files.fileID where shared.state = 1 AND shared.owner == ? ;";
	}

	/**
	 * Counts every '?' character by calling indexOf repeatedly, starting one past the previous
	 * hit; null gives 0. Each of the two queries above yields 1.
	 */
	public static int getCount(String sql) {
		int count = 0;
		if (sql != null) {
			int index = 0;
			for (index = sql.indexOf("?", index); index > -1; index = sql
					.indexOf("?", index + 1)) {
				count++;
			}
		}
		Log.i(TAG, "getCount-> count:" + count);
		return count;
	}

}
