/*
 * Holds one download task's fields as the reply parser sets them, and lists read them back through
 * the getters. The setters do no checks and no value is derived here.
 */
package com.n2.familycloud.data;

/**
 * One aria2 download task on the box (replies 702/708/709/710). Sizes are in bytes, speed and
 * ETA are shown as the box sends them.
 */
public class Aria2Data {

	private String mGid;

	private String mName;

	/**
	 * Total bytes of the task. It is 0 until set, so a progress ratio of downloaded over total
	 * needs a zero check first.
	 */
	private long mFileSize;

	/**
	 * Bytes downloaded so far. Kept apart from the total so that a reader can work out the
	 * progress, e.g. 250 of 1000 gives 25%.
	 */
	private long mDownLoadSize;

	/**
	 * Raw state code from the reply. The meaning of each value is decided by the code that reads
	 * it, not here.
	 */
	private int mDownloadState;

	/**
	 * Speed and ETA are kept as text, so no arithmetic is ever done on them here.
	 */
	private String mSpeed;

	private String mETA;

	private String mThreadCount;

	public String getmGid() {
		return mGid;
	}

	public void setmGid(String gid) {
		mGid = gid;
	}

	public String getmName() {
		return mName;
	}

	public void setmName(String name) {
		mName = name;
	}

	public long getmFileSize() {
		return mFileSize;
	}

	public void setmFileSize(long fileSize) {
		mFileSize = fileSize;
	}

	public long getmDownLoadSize() {
		return mDownLoadSize;
	}

	public void setmDownLoadSize(long downLoadSize) {
		mDownLoadSize = downLoadSize;
	}

	public int getmDownloadState() {
		return mDownloadState;
	}

	public void setmDownloadState(int downloadState) {
		mDownloadState = downloadState;
	}

	public String getmSpeed() {
		return mSpeed;
	}

	public void setmSpeed(String speed) {
		mSpeed = speed;
	}

	public String getmETA() {
		return mETA;
	}

	public void setmETA(String eta) {
		mETA = eta;
	}

	public void setmThreadCount(String threadCount) {
		mThreadCount = threadCount;
	}

}
