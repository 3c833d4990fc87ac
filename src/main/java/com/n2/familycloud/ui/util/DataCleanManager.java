/*
 * Measures and clears the app's cache directory, and empties the shared bitmap memory cache with
 * it.
 */
package com.n2.familycloud.ui.util;

import android.content.Context;

import com.n2.familycloud.R;
import com.n2.familycloud.ui.toast.ReminderToast;

import java.io.File;

public class DataCleanManager {
	private static BitmapMemoryCache mBitmapMemoryCache;

	// 清空缓存
	public static void cleanCache(Context context) {
		File file = context.getCacheDir();
		// Only plain files are deleted; directories, the icon folder among them, remain, and the
		// memory cache is then cleared so no bitmap outlives its file.
		deleteFile(file);
		mBitmapMemoryCache = BitmapMemoryCache.getInstence();
		mBitmapMemoryCache.clear();
		ReminderToast.show(context, R.string.mine_clean_cache);
	}

	// 获得缓存大小
	public static long getCacheSize(Context context) {
		File file = context.getCacheDir();
		return getFileSize(file);
	}

	/**
	 * Recursively sums file lengths in bytes; a plain file gives its own length.
	 */
	private static long getFileSize(File file) {
		long size = 0;
		if (file.isDirectory()) {
			File[] fileNames = file.listFiles();
			for (File temp : fileNames) {
				size += getFileSize(temp);
			}
		} else {
			size += file.length();
		}
		return size;
	}

	private static void deleteFile(File file) {
		if (file.isDirectory()) {
			File[] fileNames = file.listFiles();
			for (File temp : fileNames) {
				deleteFile(temp);
			}
		} else
			file.delete();
	}
}
