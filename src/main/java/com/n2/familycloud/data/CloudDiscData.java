/*
 * Holds one disc's identity, sizes and state for the disc lists. Sorting comes from the base
 * class's name ordering.
 */
package com.n2.familycloud.data;

/**
 * A row of disks.db. The name is the shown name ("HDD1", "USB1", "Sdcard:"), the alias the box's
 * ("Local Disk 1", "Removable Disk 1"), the disc name the file system name. Sizes are in MB.
 */
public class CloudDiscData extends CloudObjectData {

	private String mAlias;

	private String mDiscName;

	/**
	 * Free and total sizes are in the same unit, so the used share is (total - free) / total; for
	 * example, total 1000 and free 250 give 75% used. With a total of 0 the caller must not
	 * divide.
	 */
	private int mFreeSize;

	private int mTotalSize;

	/**
	 * Boxed, and null until set, so unboxing it into an int throws.
	 */
	private Integer mAtax;

	/**
	 * The "ready" column is optional: a disks.db without it lists only scanned discs.
	 */
	private int mReadyState = 1;

	/**
	 * False until setBackupDisc is called.
	 */
	private boolean mBackupDisc = false;

	public String getAlias() {
		return mAlias;
	}

	public void setAlias(String alias) {
		mAlias = alias;
	}

	public String getDiscName() {
		return mDiscName;
	}

	public void setDiscName(String discName) {
		mDiscName = discName;
	}

	public int getFreeSize() {
		return mFreeSize;
	}

	public void setFreeSize(int freeSize) {
		mFreeSize = freeSize;
	}

	public int getTotalSize() {
		return mTotalSize;
	}

	public void setTotalSize(int totalSize) {
		mTotalSize = totalSize;
	}

	public Integer getmAtax() {
		return mAtax;
	}

	public void setmAtax(Integer atax) {
		mAtax = atax;
	}

	/**
	 * True when the disc has been scanned (ready 1).
	 */
	public boolean getReadyState() {
		// Any stored value other than 1, such as 0 or 2, reads as not ready. The default of 1
		// keeps a disc ready when the setter is never called.
		return mReadyState == 1;
	}

	public void setReadyState(int readyState) {
		mReadyState = readyState;
	}

	public boolean IsBackupDisc() {
		return mBackupDisc;
	}

	public void setBackupDisc(boolean backupDisc) {
		mBackupDisc = backupDisc;
	}

}
