package com.n2.familycloud.ui.util;

import com.n2.familycloud.data.LocalFileData;

import java.util.Comparator;

public class TimeLocalComparator implements Comparator<LocalFileData>{

	/**
	 * Orders newest first by getTime(). Equal times compare as 0.
	 */
	@Override
	public int compare(LocalFileData file1, LocalFileData file2) {
		if(file1.getTime() > file2.getTime()){
			return -1;
		}else if(file1.getTime() < file2.getTime()){
			return 1;
		}else{
			return 0;
		}
	}

}
