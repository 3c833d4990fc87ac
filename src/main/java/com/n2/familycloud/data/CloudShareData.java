/*
 * A single share event that groups its files with owner and recipient text. The constructor sets
 * only id, names and time; the files are added one by one. ContainsTouser tests whether a given
 * user is one of the comma-joined recipients.
 */
package com.n2.familycloud.data;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * One share event: the files shared at the same time, with who shared them (shared with me) or
 * to whom (shared by me). Several names are joined in owner ("、") and touser (",").
 */
public class CloudShareData extends CloudObjectData {

	private String mOwner;

	private String mTouser;

	private List<CloudFileData> mList = new ArrayList<CloudFileData>();

	/**
	 * Base fields other than id and time stay at their defaults. The file list starts empty and is
	 * filled through add.
	 */
	public CloudShareData(int id, String owner, String touser, String time) {
		mId = id;
		mOwner = owner;
		mTouser = touser;
		mCTime = time;
	}

	public String getOwner() {
		return mOwner;
	}

	public void setOwner(String owner) {
		mOwner = owner;
	}

	public String getTouser() {
		return mTouser;
	}

	public void setTouser(String touser) {
		mTouser = touser;
	}

	public boolean ContainsTouser(String touser) {
		// Splits on "," and matches whole names exactly, so "ann" is not found in "anna,bob".
		// Spaces are kept, so "ann, bob" does not contain "bob". A null touser gives false.
		return mTouser != null && Arrays.asList(mTouser.split(",")).contains(touser);
	}

	/**
	 * Returns the live list, so changes made by a caller change this share.
	 */
	public List<CloudFileData> getList() {
		return mList;
	}

	/**
	 * The index must be between 0 and the current size, or ArrayList throws
	 * IndexOutOfBoundsException.
	 */
	public void add(int index, CloudFileData data) {
		mList.add(index, data);
	}

}
