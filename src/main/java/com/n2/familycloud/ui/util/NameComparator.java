/*
 * Compares CloudObjectData items so that folders come before files. Otherwise it orders by the
 * first letter HanziToPinyin.getPinyin returns for the first character of each name.
 */
package com.n2.familycloud.ui.util;

import com.n2.familycloud.data.CloudFileData;
import com.n2.familycloud.data.CloudFolderData;
import com.n2.familycloud.data.CloudObjectData;

import java.util.Comparator;

public class NameComparator implements Comparator<CloudObjectData>{
     
	/**
	 * The value 2, the no-argument default, sorts that letter descending; any other value sorts
	 * ascending.
	 */
	private int orderFlag = 2;

	public NameComparator(){}
	public NameComparator(int flag){
		orderFlag = flag;
	}
	@Override 
	public int compare(CloudObjectData lhs, CloudObjectData rhs) { 
		int result = 0;
		if(lhs != null || rhs != null){
			if(lhs == null){
				result = 1;
			}else if(rhs == null){
				result = -1;
			} else {
				if (lhs instanceof CloudFolderData
						&& rhs instanceof CloudFileData) {
					result = -1;
				} else if (rhs instanceof CloudFolderData
						&& lhs instanceof CloudFileData) {
					result = 1;
				} else {
					
					// An empty lhs name sorts after rhs. An empty rhs gives -11, which callers
					// read only by its sign, so rhs sorts after lhs. Only the first character is
					// compared, so names that share it compare as 0.
					if(lhs.getName().length()<1){
						result = 1;
					}else if(rhs.getName().length()<1){
						result =  -11;
					} else {
						char lChar = HanziToPinyin.getPinyin(
								lhs.getName().substring(0, 1)).charAt(0);
						char rChar = HanziToPinyin.getPinyin(
								rhs.getName().substring(0, 1)).charAt(0);
						if(orderFlag == 2){
							if (lChar > rChar ) {
								result = -1;
							} else if (lChar < rChar ) {
								result = 1;
							} else {
								result = 0;
							}
						} else {
							if (lChar > rChar ) {
								result = 1;
							} else if (lChar < rChar) {
								result = -1;
							} else {
								result = 0;
							}
						}
					}
				}
			}
		}
		return result;
	}
}
