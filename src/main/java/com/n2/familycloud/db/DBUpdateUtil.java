/*
 * Decides from a database file path whether to merge a diff file into its base database or to
 * accept it as a full database, then reports the result through an XMPPCallback. Diff names are
 * merged by N2Database.UpdateDiffDatabase, and the returned records are passed on. Full database
 * names produce an empty record list.
 */
package com.n2.familycloud.db;

import android.util.Log;

import com.n2.familycloud.data.CloudObjectData;
import com.n2.familycloud.inface.XMPPCallback;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public class DBUpdateUtil {
	private static final String TAG = "DBUpdateUtil";
	private static final boolean BUG = true;
	/**
	 * Matches a diff suffix; e.g. replacing it in "LocalDisk1_diff3.db" with ".db" gives the base
	 * file "LocalDisk1.db".
	 */
	private static final String DIFFNAME =  "_diff[0-9]{0,2}.db";
	/**
	 * The alternatives are unanchored and find is used, so they match anywhere in the path.
	 */
	private static final String ALLDBNAME =  "LocalDisk[0-9]+.db|disks.db|BackupDisk[0-9]+|backupDisk[0-9]";
	/**
	 * 更新本地数据库。
	 * @param type 更新类型
	 * @param fullname 全名。
	 * @return      true:成功。
	 */
	public static boolean composeDiffDatabase(int type, String fullname){
		return composeDiffDatabase(type, fullname, null);
	}
	/**
	 * 更新本地数据库。
	 * @param type 更新类型
	 * @param pathDiff 全名。
	 * @param xCallback 回调接口。
	 * @return      true:成功。
	 */
	public static boolean composeDiffDatabase(int type, String pathDiff, XMPPCallback xCallback){
		if(BUG) Log.i(TAG, "composeDiffDatabase:type:" + type + " pathDiff:" + pathDiff);
		List<CloudObjectData> list = null;
		Pattern pattern = Pattern.compile(DIFFNAME);
		Pattern patternAll = Pattern.compile(ALLDBNAME);
		// The diff pattern is tested first, so a diff name that also contains a full database name
		// is still merged.
		if(pattern.matcher(pathDiff).find()){
			String path = pathDiff.replaceAll(DIFFNAME, ".db");
			if(BUG)Log.i(TAG, "PATH:" + path + "   PATHDIFF:" + pathDiff);
			File file = new File(path);
			File file_diff = new File(pathDiff);
			if(!file.exists()){
				Log.e(TAG, path + "  not exists");
				return false;
			}
			if(!file_diff.exists()){
				Log.e(TAG, pathDiff + "  not exists");
				return false;
			}
			if(BUG)Log.i(TAG, "file path:" + file.getAbsolutePath());
			// A null result from the merge makes the method return false.
			list = N2Database.UpdateDiffDatabase(file, file_diff);
		}else if(patternAll.matcher(pathDiff).find()){
			if(BUG)Log.i(TAG, "NO Diff DB:" + pathDiff);
			list = new ArrayList<CloudObjectData>();
		}else{
			if(BUG)Log.i(TAG, "Unknow:" + pathDiff);
		}
		// Unrecognised names leave list null, so no callback is made and false is returned.
		if(list != null){
			if(xCallback!=null){
				if(BUG)Log.i(TAG, "SUCCESS");
				// 104: authentication result instead of a data update
				if (type == 104) {
					xCallback.authentication(XMPPCallback.CallbackState.SUCCESSED, pathDiff);
				} else {
					if (BUG)
						Log.i(TAG, "111111111111111111" + type);
					xCallback.updateData(type, list);
				}
			}else{
				// A recognised path still returns true even without a callback.
				Log.e(TAG, "xCallback == null");
			}
		}else{
			return false;
		}
		return true;
	}
}
