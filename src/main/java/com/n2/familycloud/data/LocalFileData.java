/*
 * A phone file for the upload screens that adds ids, a type, a size and a time to the local name,
 * path and selection.
 */
package com.n2.familycloud.data;

import com.n2.familycloud.db.DataType;

/**
 * A phone file. Id and album id are the MediaStore ids (audio artwork), time is the
 * modification/taken time in ms.
 */
public class LocalFileData extends LocalObjectData {

	/**
	 * Has its own id and size because the local items do not extend CloudObjectData.
	 */
	private int mId;

	private int mAlbumID;

	/**
	 * Defaults to Unknow, so a file that is never given a type still has a non-null type.
	 */
	private DataType mFileType = DataType.Unknow;

	private long mSize;

	private long mTime;

	public int getId() {
		return mId;
	}

	public void setId(int id) {
		mId = id;
	}

	public int getAlbumID() {
		return mAlbumID;
	}

	public void setAlbumID(int albumID) {
		mAlbumID = albumID;
	}

	public DataType getFileType() {
		return mFileType;
	}

	public void setFileType(DataType fileType) {
		mFileType = fileType;
	}

	public long getSize() {
		return mSize;
	}

	public void setSize(long size) {
		mSize = size;
	}

	public long getTime() {
		return mTime;
	}

	public void setTime(long time) {
		mTime = time;
	}

}
