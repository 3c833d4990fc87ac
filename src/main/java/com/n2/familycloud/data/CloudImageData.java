/*
 * An image file row that adds the shoot time text and the camera to the file fields.
 */
package com.n2.familycloud.data;

/**
 * An image file; also carries the shoot time ("yyyy-MM-dd HH:mm:ss", "" when unknown) and the
 * camera that took it.
 */
public class CloudImageData extends CloudFileData {

	private String mSTime;

	private String mShootDevice;

	public String getSTime() {
		return mSTime;
	}

	public void setSTime(String sTime) {
		mSTime = sTime;
	}

	public void setShootDevice(String shootDevice) {
		mShootDevice = shootDevice;
	}

}
