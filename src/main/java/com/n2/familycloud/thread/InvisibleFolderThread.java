/*
 * Sets a visibility value in N2Database on a folder and on every folder below it, on a background
 * thread. Each folder is updated first; then its children are loaded by mount dir and id, and only
 * the CloudFolderData children are visited, depth first. The one-argument constructor uses the
 * value 1.
 */
package com.n2.familycloud.thread;

import com.n2.familycloud.data.CloudFolderData;
import com.n2.familycloud.data.CloudObjectData;
import com.n2.familycloud.db.N2Database;

import java.util.List;

public class InvisibleFolderThread extends Thread {
	private CloudFolderData iCloudFolderData;
	private int iType;
	public InvisibleFolderThread(CloudFolderData cloudFolderData,int type) {
		this.iType = 0;
		this.iCloudFolderData = cloudFolderData;
		this.iType = type;
	}
	
	public InvisibleFolderThread(CloudFolderData cloudFolderData) {
		this(cloudFolderData,1);
	}
	@Override
	public void run() {
		super.run();
		invisibleFolder(iCloudFolderData);
	}
	private void invisibleFolder(CloudFolderData cloudFolderData) {
		N2Database.updateFolderVisible(
				cloudFolderData.getMntDir(), cloudFolderData.getId(),iType);
		List<CloudObjectData> list = N2Database.getFolderByID(
				cloudFolderData.getMntDir(), cloudFolderData.getId());
		for(int i = 0; i < list.size();i++) {
			if(list.get(i) instanceof CloudFolderData) {
				invisibleFolder((CloudFolderData)list.get(i));
			}
		}
	}
}
