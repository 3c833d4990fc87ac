/*
 * Orders disc entries by ascending ID; a null entry sorts before any other, and two nulls are
 * equal.
 */
package com.n2.familycloud.ui.util;

import com.n2.familycloud.data.CloudObjectData;

import java.util.Comparator;

public class DiscComparator implements Comparator<CloudObjectData>{

	@Override
	public int compare(CloudObjectData arg0, CloudObjectData arg1) {
		if(arg0 == null && arg1 == null) {
			return 0;
		} else if(arg0 == null) {
			return -1;
		} else if(arg1 == null) {
			return 1;
		} else {
			if(arg0.getId() == arg1.getId()) {
				return 0;
			}
			if(arg0.getId() > arg1.getId())
				return 1;
			return -1;
		}
	}

}
