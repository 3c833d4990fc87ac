/*
 * Sorts disc entries from the database into external, USB and SD card by alias and disc name, and
 * deletes files in the database folder that belong to no listed disc. USB and SD card entries are
 * both external; they differ only in whether the disc name contains the SD marker.
 */
package com.n2.familycloud.ui.util;

import android.content.Context;
import android.util.Log;

import com.n2.familycloud.data.CloudDiscData;
import com.n2.familycloud.data.CloudObjectData;
import com.n2.familycloud.db.N2Database;
import com.n2.familycloud.xmpp.ParseAppCommand;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ExternalDiskManager {
	private static final String TAG = "ExternalDiskManager";
	private static final String EXTERNAL_FLAG = "Removable Disk";
	private static final String SD_FLAG = "mmcblk";

	/**
	 * @param remove  true:同时删除外置硬盘的数据库
	 */
	public static void clean(boolean remove) {
		Log.i(TAG, "clean");
		// Nothing is cleaned unless the database folder exists.
		File file = new File(N2Database.getDBPath());
		if (file.exists()) {
			List<CloudObjectData> discList = N2Database.getDiskData();
			// With remove, each disc whose name holds the external marker loses its database file,
			// named from the mount dir without slashes, e.g. "/mnt/sda1" gives "mntsda1.db".
			if (remove) {
				for (int i = 0; i < discList.size(); i++) {
					String name = discList.get(i).getName();
					if (name != null && name.contains(EXTERNAL_FLAG)) {
						String fileName = N2Database.getDBPath() + "/"
								+ discList.get(i).getMntDir().replace("/", "") + ".db";
						new File(fileName).delete();
					}
				}
			}
			File[] fileList = file.listFiles();
			if (fileList == null) return;
			for (File f : fileList) {
				Log.i(TAG, "file:" + f.getAbsolutePath());
				// Only plain files whose names contain "Disk" are checked; any of them that also
				// contain "diff" are deleted outright.
				if (!f.isDirectory() && f.getName().contains("Disk")) {
					if (f.getName().contains("diff")) {
						f.delete();
					} else {
						String filePath = f.getAbsolutePath();
						String fMntDir = null;
						
						// A file is deleted when no listed disc has the mount dir taken from its
						// path, and kept when no mount dir can be taken.
						fMntDir = ParseAppCommand.getMntDir(filePath);
						
						if (fMntDir != null) {
							int i;
							for (i = 0; i < discList.size(); i++) {
								String mntdir = discList.get(i).getMntDir();
								Log.i(TAG, "fMntDir:" + fMntDir + "  mntdir:" + mntdir);
								if(fMntDir.equals(mntdir)) {
									break;
								}
							}
							if (i >= discList.size()) {
								Log.i(TAG, "clean->filePath:" + filePath);
								f.delete();
								continue;
							}
						}
					}
				}
			}
		}
	}
	
	public static List<CloudObjectData> getUSBPath(Context context) {
		List<CloudObjectData> discList = N2Database.getDiskData();
		List<CloudObjectData> usbList = new ArrayList<CloudObjectData>();
		for (int i = 0; i < discList.size(); i++) {
			if(discList.get(i) instanceof CloudDiscData && isUSB((CloudDiscData)(discList.get(i)))) {
				usbList.add(discList.get(i));
			}
		}
		return usbList;
	}
	
	/**
	 * Mount dir of the first SD card entry, or null if there is none.
	 */
	public static String getSDPath() {
		String path =null;
		List<CloudObjectData> discList = N2Database.getDiskData();
		for (int i = 0; i < discList.size(); i++) {
			if(discList.get(i) instanceof CloudDiscData && isSDcard((CloudDiscData)(discList.get(i)))) {
				path = discList.get(i).getMntDir();
				break;
			}
		}
		return path;
	}
	
	/**
	 * The list holds at most the first SD card entry.
	 */
	public static List<CloudObjectData> getSDData() {
		List<CloudObjectData> list = new ArrayList<CloudObjectData>();
		List<CloudObjectData> discList = N2Database.getDiskData();
		for (int i = 0; i < discList.size(); i++) {
			if(discList.get(i) instanceof CloudDiscData && isSDcard((CloudDiscData)(discList.get(i)))) {
				list.add(discList.get(i));
				break;
			}
		}
		return list;
	}
	
	public static boolean isUSB(CloudDiscData cloudDiscData) {
		if(cloudDiscData == null) {
			return false;
		}
		// Disc name and alias must both be non-null, the alias must contain the external marker,
		// and the disc name must not contain the SD marker.
		if (cloudDiscData.getDiscName() != null && cloudDiscData.getAlias() != null
				&& cloudDiscData.getAlias().contains(EXTERNAL_FLAG) && !cloudDiscData.getDiscName().contains(SD_FLAG)) {
			return true;
		}
		return false;
	}
	
	public static boolean isSDcard(CloudDiscData cloudDiscData) {
		if(cloudDiscData == null) {
			return false;
		}
		// Same checks as isUSB except that the disc name must contain the SD marker, so no disc
		// counts as both.
		if (cloudDiscData.getDiscName() != null && cloudDiscData.getAlias() != null 
				&& cloudDiscData.getAlias().contains(EXTERNAL_FLAG) && cloudDiscData.getDiscName().contains(SD_FLAG)) {
			return true;
		}
		return false;
	}
	
	/**
	 * 是否是外置硬盘
	 */
	public static boolean isExternal(CloudDiscData cloudDiscData) {
		// Only the alias is checked, so USB and SD card entries both pass.
		if(cloudDiscData != null && cloudDiscData.getAlias() != null &&
				cloudDiscData.getAlias().contains(EXTERNAL_FLAG)) {
			return true;
		}
		return false;
	}
}
