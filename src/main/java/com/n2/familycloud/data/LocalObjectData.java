/*
 * Name, path and selection flag shared by the phone-side items. mIsSelector starts false and
 * changes only through setIsSelector.
 */
package com.n2.familycloud.data;

/**
 * Base of the phone-side items (files, folders, image time groups) offered for upload.
 */
public class LocalObjectData {

	protected String mName;

	protected String mPath;

	protected boolean mIsSelector = false;

	public String getName() {
		return mName;
	}

	public void setName(String name) {
		mName = name;
	}

	public String getPath() {
		return mPath;
	}

	public void setPath(String path) {
		mPath = path;
	}

	public boolean isSelector() {
		return mIsSelector;
	}

	public void setIsSelector(boolean isSelector) {
		mIsSelector = isSelector;
	}

}
