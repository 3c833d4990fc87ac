/*
 * Reports a selected count, a total count and a group position as plain ints.
 */
package com.n2.familycloud.inface;

public interface OnSelectCountListener {
	void onSelectCount(int selectCount, int totalCount, int groupPosition);
}
