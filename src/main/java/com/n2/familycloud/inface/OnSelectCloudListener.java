/*
 * Reports how many items are selected out of a total, along with a path string.
 */
package com.n2.familycloud.inface;

public interface OnSelectCloudListener {
	void onSelectCount(int selectCount, int totalCount, String path);
}
