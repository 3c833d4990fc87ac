/*
 * Holds the fields that discs, folders, files and shares have in common, with plain getters and
 * setters and no validation. The selection flag is state on the object itself, so one instance
 * shown in two lists shares it. Since the class is Serializable, every subclass field must also be
 * serializable for items to travel between screens. compareTo gives the list order by kind first
 * and then by name.
 */
package com.n2.familycloud.data;

import java.io.Serializable;

/**
 * Base of every item shown from the box: discs, folders, files, shares. The fields mirror the
 * columns of the box databases (see N2Database.getFileData/getFolderData/getDiskData). Items
 * travel to the image player inside a serialized FileDataManager.
 */
public class CloudObjectData implements Comparable<CloudObjectData>, Serializable {

	protected int mId;

	protected String mName;

	protected int mType;

	protected String mCTime;

	protected String mMTime;

	protected String mMntDir;

	/**
	 * Parent path; set for USB listings and shared files, null for box DB rows.
	 */
	protected String mPath;

	protected int mFolderID;

	protected long mSize;

	/**
	 * Starts false and is flipped through setSelected when the user marks the item.
	 */
	protected boolean mSelected = false;

	/**
	 * "USB" for items listed from a removable disk (1001), null otherwise.
	 */
	protected String mCloudDiscType;

	/**
	 * Leaves every field at its default, for subclasses and callers that use the setters.
	 */
	public CloudObjectData() {
	}

	public CloudObjectData(int id, String name, int type, String cTime, String mntDir) {
		mId = id;
		mName = name;
		mType = type;
		mCTime = cTime;
		mMntDir = mntDir;
	}

	public int getId() {
		return mId;
	}

	public void setId(int id) {
		mId = id;
	}

	public String getName() {
		return mName;
	}

	public void setName(String name) {
		mName = name;
	}

	public int getType() {
		return mType;
	}

	public void setType(int type) {
		mType = type;
	}

	public String getCTime() {
		return mCTime;
	}

	public void setCTime(String cTime) {
		mCTime = cTime;
	}

	public String getMTime() {
		return mMTime;
	}

	public void setMTime(String mTime) {
		mMTime = mTime;
	}

	public String getMntDir() {
		return mMntDir;
	}

	public void setMntDir(String mntDir) {
		mMntDir = mntDir;
	}

	public String getPath() {
		return mPath;
	}

	public void setPath(String path) {
		mPath = path;
	}

	public int getFolderID() {
		return mFolderID;
	}

	public void setFolderID(int folderID) {
		mFolderID = folderID;
	}

	public long getSize() {
		return mSize;
	}

	public void setSize(long size) {
		mSize = size;
	}

	public boolean isSelected() {
		return mSelected;
	}

	public void setSelected(boolean selected) {
		mSelected = selected;
	}

	public String getCloudDiscType() {
		return mCloudDiscType;
	}

	public void setCloudDiscType(String cloudDiscType) {
		mCloudDiscType = cloudDiscType;
	}

	/**
	 * Folders before everything else, then by name. The lists sorted this way are the disc lists
	 * (names "HDD1", "HDD2", "Sdcard:", "USB1" ...), so the box's hard discs come first in slot
	 * order and removable discs after them.
	 */
	@Override
	public int compareTo(CloudObjectData another) {
		boolean folder = this instanceof CloudFolderData;
		// Only a folder paired with a non-folder returns here. The folder's side gives -1 and the
		// other side 1, so swapping the two arguments flips the sign as Comparable requires.
		if (folder != (another instanceof CloudFolderData)) {
			return folder ? -1 : 1;
		}
		// Reached only when both items are folders or both are not. Case is ignored, so "hdd1"
		// equals "HDD1", and "HDD2" < "Sdcard:" < "USB1" because H < S < U. A null name on either
		// side throws NullPointerException.
		return mName.compareToIgnoreCase(another.getName());
	}

}
