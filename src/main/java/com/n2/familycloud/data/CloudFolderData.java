/*
 * A folder item that adds a child count to the base row; the count stays 0 until something sets
 * it.
 */
package com.n2.familycloud.data;

/**
 * A folder row of the box's "folders" table; the folder ID of the base is the parent folder.
 */
public class CloudFolderData extends CloudObjectData {

	/**
	 * Number of children, filled in lazily (ObtainCountUitl) or from a USB listing.
	 */
	protected int mCount;

	public int getCount() {
		return mCount;
	}

	public void setCount(int count) {
		mCount = count;
	}

}
