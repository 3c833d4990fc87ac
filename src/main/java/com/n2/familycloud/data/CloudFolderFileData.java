/*
 * A folder item that stands for a group of files rather than a real folder. Its group type says
 * what the files were grouped by, and its display name is the name shown for the group.
 */
package com.n2.familycloud.data;

/**
 * A virtual folder grouping files of one type by label, album, uploading device, folder, shoot
 * device or singer. The type is the DataType ordinal of the grouped files, the display name is the
 * group's name and id/name are those of the group's first file (its thumbnail).
 */
public class CloudFolderFileData extends CloudFolderData {

	public enum GroupType {
		Label, Album, Devcie, Folder, ShootDevice, Singer
	}

	private GroupType mGroupType;

	private String mDisplayName;

	public CloudFolderFileData() {
	}

	/**
	 * Sets only the file type and the grouping. The display name and the id/name of the thumbnail
	 * file must be set afterwards. The no-arg constructor leaves the group type null.
	 */
	public CloudFolderFileData(int type, GroupType groupType) {
		mType = type;
		mGroupType = groupType;
	}

	public GroupType getGroupType() {
		return mGroupType;
	}

	public String getDisplayName() {
		return mDisplayName;
	}

	public void setDisplayName(String displayName) {
		mDisplayName = displayName;
	}

}
