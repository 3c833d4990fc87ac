/*
 * Orders CloudImageData items newest first. Null items go last, items with an empty STime go after
 * those that have one, and two timed items are compared by the Date values TimeFormat.getDate
 * parses from them.
 */
package com.n2.familycloud.ui.util;

import com.n2.familycloud.data.CloudImageData;

import java.util.Comparator;
import java.util.Date;

public class ImageTimeComparator implements Comparator<CloudImageData> {

	public ImageTimeComparator() {

	}

	@Override
	public int compare(CloudImageData lhs, CloudImageData rhs) {
		int result = 0;
		if (lhs != null || rhs != null) {
			if (lhs == null) {
				result = 1;
			} else if (rhs == null) {
				result = -1;
			} else if (lhs.getSTime().length() > 0
					|| rhs.getSTime().length() > 0) {
				if (lhs.getSTime().length() > 0) {
					if (rhs.getSTime().length() > 0) {
						try {
							Date lDate = TimeFormat.getDate(lhs.getSTime());
							Date rDate = TimeFormat.getDate(rhs.getSTime());
							// The arguments are reversed so the later date sorts first. If either
							// parse gives null, the NullPointerException is caught and result
							// stays 0, so the pair counts as equal.
							result = rDate.compareTo(lDate);
						} catch (NullPointerException e1) {
							e1.printStackTrace();
						}
					} else {
						result = -1;
					}
				} else {
					result = 1;
				}
			}
		}
		return result;
	}

}
