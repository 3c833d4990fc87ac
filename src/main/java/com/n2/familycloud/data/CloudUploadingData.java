/*
 * Extends CloudFileData with an integer progress value kept next to the inherited file fields. The
 * full constructor forwards its arguments to the superclass in a different order, with a literal 0
 * in one slot.
 */
package com.n2.familycloud.data;

public class CloudUploadingData extends CloudFileData {
	
	private int mProgress;
	
	public CloudUploadingData() {
		// empty constructor
	}
	
	public CloudUploadingData(int id, String name, int folderID, int size, String cTime,
			String mTime, String labels, String deviceName, String mntDir) {
		super(id, name, size, cTime, mTime, labels, deviceName, 0, mntDir, folderID);
	}

	public int getProgress() {
		return mProgress;
	}

	public void setProgress(int progress) {
		mProgress = progress;
	}
	
	
}
