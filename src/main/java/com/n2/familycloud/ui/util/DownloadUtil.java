/*
 * Finds where a cloud file was downloaded by trying, in order, the download records, the media
 * store lookup and the app's download folder, taking a path only if the file exists there.
 */
package com.n2.familycloud.ui.util;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;

import com.n2.familycloud.appliation.HybroadApplication;
import com.n2.familycloud.data.CloudFileData;
import com.n2.familycloud.db.DataType;
import com.n2.familycloud.db.N2MediaStoryDatabase;
import com.n2.familycloud.db.N2SQLiteHelper;

import java.io.File;
import java.io.FileInputStream;

public class DownloadUtil {
	public static boolean isDownloaded(Context context, CloudFileData cloudFileData) {
		return getDownloadPath(context, cloudFileData) != null;
	}
	
	public static String getDownloadPath(Context context, CloudFileData cloudFileData) {
		String path = null;
		// With no path, the record is matched by folder ID, name and mount dir; USB files are
		// matched by folder path plus name, and others by path alone.
		if(cloudFileData.getPath() == null) {
			path = N2SQLiteHelper.getIntance(context).getDownloadFinish(
					cloudFileData.getFolderID(), cloudFileData.getName(), cloudFileData.getMntDir());
		} else if("USB".equals(cloudFileData.getCloudDiscType())) {
			path = N2SQLiteHelper.getIntance(context).getFinishData(cloudFileData.getPath()+"/" + cloudFileData.getName());
		} else {
			path = N2SQLiteHelper.getIntance(context).getFinishData(cloudFileData.getPath());
		}
		if (path != null) {
			File file = new File(path);
			if (file.exists()) {
				return path;
			}
		}
		
		// Local names drop the "<id>^" prefix and the ".hyencrypt" suffix, e.g. file 12 named
		// "12^a.jpg.hyencrypt" is looked up as "a.jpg".
		path = N2MediaStoryDatabase.checkDownLoad(context, DataType.getType(cloudFileData.getType()), 
				cloudFileData.getName().replace(cloudFileData.getId()+"^", "").replace(".hyencrypt", ""), cloudFileData.getSize());
		if (path != null && new File(path).exists()) {
			return path;
		}
		
		HybroadApplication app = (HybroadApplication) context.getApplicationContext();
		path = app.getDownLoadURL() + cloudFileData.getName().replace(cloudFileData.getId()+"^", "").replace(".hyencrypt", "");
		// A file in the download folder counts only if its available byte count equals the
		// recorded size; if reading fails, the path is still returned.
		if (new File(path).exists()){
			try (FileInputStream inputStream = new FileInputStream(new File(path))) {
				if (cloudFileData.getSize() != inputStream.available()){
					return null;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return path;
		}
		return null;
	}
	
	/**
	 * Free bytes on external storage as available blocks times block size, e.g. 1000 blocks of
	 * 4096 bytes gives 4096000.
	 */
	public static long getAvailableExternalMemorySize() {
	    File path = Environment.getExternalStorageDirectory();
	    StatFs stat = new StatFs(path.getPath());
	    long blockSize = stat.getBlockSizeLong();
	    long availableBlocks = stat.getAvailableBlocksLong();
	    return availableBlocks * blockSize;
	}
}
