/*
 * Adds file-only fields to the base row: labels, uploading device, owner and the section header
 * letter used by indexed lists.
 */
package com.n2.familycloud.data;

/**
 * A file row of the box's "files" table. The type is the DataType ordinal of the row.
 */
public class CloudFileData extends CloudObjectData {

	/**
	 * Comma separated labels, "" for none.
	 */
	protected String mLabels;

	protected String mDeviceName;

	protected String mOwner;

	/**
	 * Index letter of the list section this file opens ("A".."Z", "#"), null when the file does
	 * not start a section.
	 */
	protected String mHeader;

	/**
	 * Leaves every field at its default. Callers fill the fields through the setters.
	 */
	public CloudFileData() {
	}

	/**
	 * Passes id, name, type, creation time and mount dir to the base, then sets size, modification
	 * time, labels, device and parent folder. Path, owner, header and disc type stay null.
	 */
	public CloudFileData(int id, String name, long size, String cTime, String mTime,
			String labels, String deviceName, int type, String mntDir, int folderID) {
		super(id, name, type, cTime, mntDir);
		mSize = size;
		mMTime = mTime;
		mLabels = labels;
		mDeviceName = deviceName;
		mFolderID = folderID;
	}

	public String getLabels() {
		return mLabels;
	}

	public void setLabels(String labels) {
		mLabels = labels;
	}

	public void setDeviceName(String deviceName) {
		mDeviceName = deviceName;
	}

	public void setOwner(String owner) {
		mOwner = owner;
	}

	public String getHeader() {
		return mHeader;
	}

	public void setHeader(String header) {
		mHeader = header;
	}

}
