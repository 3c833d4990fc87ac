/*
 * Reports a selection count against a total, together with a group position and the related
 * CloudObjectData list.
 */
package com.n2.familycloud.inface;

import com.n2.familycloud.data.CloudObjectData;

import java.util.List;

public interface NearlyFileMoreListener {
	void onSelectCount(int selectCount, int totalCount, int groupPosition,
			List<CloudObjectData> data);
}
