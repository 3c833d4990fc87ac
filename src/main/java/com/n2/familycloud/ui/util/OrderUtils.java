/*
 * Inserts one new item into a list that is already ordered, at the place its Order calls for,
 * instead of re-sorting. Each public order overload walks the list from the front and inserts the
 * new item before the first entry that compare, or a type-specific test, says it should precede.
 * If no entry matches, the item is appended. compare returns true when nData belongs before oData,
 * dispatching to name, defined-name, creation-time or size tests and swapping arguments for the
 * ascending variants. Lists change in place and must already follow the same Order for the result
 * to stay ordered.
 */
package com.n2.familycloud.ui.util;

import com.n2.familycloud.data.CloudFileData;
import com.n2.familycloud.data.CloudFolderData;
import com.n2.familycloud.data.CloudFolderFileData;
import com.n2.familycloud.data.CloudFolderFileData.GroupType;
import com.n2.familycloud.data.CloudImageData;
import com.n2.familycloud.data.CloudObjectData;
import com.n2.familycloud.data.CloudShareData;
import com.n2.familycloud.data.ImageGroupData;
import com.n2.familycloud.db.N2Database.Order;

import java.util.List;

public class OrderUtils {
	/**
	 * True when lName ranks after sName, comparing position by position on the first letter of
	 * each character's pinyin. When the shorter name is a prefix of the other, only a longer lName
	 * wins. So sName "ab" with lName "abc" gives true, equal names give false, and an empty name
	 * on either side gives false.
	 */
	private static boolean compareName(String sName, String lName) {
		boolean result = false;
		int len = 0;
		if (lName.length() > sName.length()) {
			len = sName.length();
		} else {
			len = lName.length();
		}
		for (int i = 0; i < len; i++) {
			char lChar = HanziToPinyin.getPinyin(lName.substring(i, i + 1))
					.charAt(0);
			char sChar = HanziToPinyin.getPinyin(sName.substring(i, i + 1))
					.charAt(0);
			if (lChar == sChar) {
				if(i == len - 1 && lName.length() > sName.length()) {
	                result = true;
	            }
			} else if (lChar > sChar) {
				result = true;
				break;
			} else {
				result = false;
				break;
			}
		}
		return result;
	}
	
	/**
	 * Same contract as compareName, but first drops one leading at character from each name.
	 * Mismatched letters compare by char code, so 'Z' (90) ranks before 'a' (97).
	 */
	private static boolean compareNameDefined(String sName, String lName) {
		boolean result = false;
		int len = 0;
		if (lName.length() > sName.length()) {
			len = sName.length();
		} else {
			len = lName.length();
		}
		// The strip only runs when both names are non-empty; afterwards the shorter length is
		// taken again.
		if (len > 0) {
			String at = "\u3010";
			String s = sName.substring(0, 1);
			if (at.equals(s)) {
				sName = sName.substring(1);
			}

			String l = lName.substring(0, 1);
			if (at.equals(l)) {
				lName = lName.substring(1);
			}
			if (lName.length() > sName.length()) {
				len = sName.length();
			} else {
				len = lName.length();
			}
		}
		for (int i = 0; i < len; i++) {
			char lChar = HanziToPinyin.getPinyin(lName.substring(i, i + 1))
					.charAt(0);
			char sChar = HanziToPinyin.getPinyin(sName.substring(i, i + 1))
					.charAt(0);
			if (lChar == sChar) {
				if(i == len - 1 && lName.length() > sName.length()) {
	                result = true;
	            }
			} else {
				// letters sort before digits, digits before other characters
				if (isCharacter(lChar)) {
					if (isCharacter(sChar)) {
						if (lChar > sChar) {
							result = true;
						}
					} else {
						result = false;
					}
				} else if (isNumber(lChar)) {
					if (isCharacter(sChar)) {
						result = true;
					} else if (isNumber(sChar)) {
						if (lChar > sChar) {
							result = true;
						}
					}
				} else {
					if (isCharacter(sChar)) {
						result = true;
					} else if (isNumber(sChar)) {
						result = true;
					} else {
						if (lChar > sChar) {
							result = true;
						}
					}
				}
				break;
			}
		}
		return result;
	}
	
	/**
	 * ASCII A to Z and a to z.
	 */
	private static boolean isCharacter(char s) {
		return ((s >= 65 && s <= 90) || (s >= 97 && s <= 122));
	}

	private static boolean isNumber(char s) {
		return (48 <= s && s <= 57);
	}
	
	/**
	 * Both times must be exactly 19 characters, otherwise the result is false and the new item is
	 * not placed ahead. Removing '-', ':' and spaces leaves a digit string whose long value grows
	 * with the time when the fields are fixed width. Any other character left over makes parseLong
	 * throw NumberFormatException.
	 */
	private static boolean compareTime(String sTime,String lTime){
		boolean result = false;
		if (sTime.length() != 19 || lTime.length() != 19){
            return result;
        }
		long sDate = Long.parseLong(sTime.replaceAll("-|:| ", ""));
		long lDate = Long.parseLong(lTime.replaceAll("-|:| ", ""));
		if (lDate > sDate){
		    result = true;
		}
		return result;
	}
	
	private static boolean compareSize(long sSize,long lSize){
		boolean result = false;
		if (lSize > sSize){
		    result = true;
		}
		return result;
	}
	
	/**
	 * Name, time and size sort descending; nameAsc, nameDefined, timeASC and sizeASC sort
	 * ascending. A null or unlisted order gives false, so the new item lands at the end of its
	 * section.
	 */
	private static boolean compare(CloudObjectData oData, CloudObjectData nData, Order order){
		boolean result = false;
		if(order != null){
			if(Order.name == order){
				if(compareName(oData.getName(),nData.getName())){
					result = true;
				}
			} else if(Order.nameAsc == order){
				if(compareName(nData.getName(),oData.getName())){
					result = true;
				}
			} else if (Order.nameDefined == order) {
				if (compareNameDefined(nData.getName(), oData.getName())) {
					result = true;
				}
			} else if(Order.time == order){
				if(compareTime(oData.getCTime(),nData.getCTime())){
					result = true;
				}
			} else if(Order.timeASC == order){
				if(compareTime(nData.getCTime(),oData.getCTime())){
					result = true;
				}
			} else if(Order.size == order){
				if(compareSize(oData.getSize(),nData.getSize())){
					result = true;
				}
			} else if(Order.sizeASC == order){
				if(compareSize(nData.getSize(),oData.getSize())){
					result = true;
				}
			}
		}
		return result;
	}
	
	public static void order(List<CloudObjectData> objectDatas,CloudObjectData nData,Order order){
		order(objectDatas, nData, 0, order);
	}
	
	/**
	 * Considers only CloudFolderFileData entries and orders them by display name, descending,
	 * through compareName. A null list is left alone.
	 */
	public static void order(List<CloudObjectData> objectDatas,CloudFolderFileData nData){
		if (objectDatas != null) {
			for (int i = 0; i < objectDatas.size(); i++) {
				if (objectDatas.get(i) instanceof CloudFolderFileData) {
					CloudFolderFileData fData = (CloudFolderFileData) objectDatas
							.get(i);
					GroupType dataType = fData.getGroupType();
					// Only entries before the insertion point are checked, and entries of group
					// type Folder never count as duplicates.
					if (dataType != GroupType.Folder) {
						if (fData.getDisplayName() != null
								&& fData.getDisplayName().equals(
										nData.getDisplayName())) {
							// nData已存在于objectDatas当中；
							return;
						}
					}
					if (compareName(fData.getDisplayName(),
							nData.getDisplayName())) {
						objectDatas.add(i, nData);
						return;
					}
				}
			}
			objectDatas.add(nData);
		}
	}
	
	/**
	 * Keeps folders ahead of files. A new folder goes before the first folder compare picks, or
	 * else before the first file; a new file skips all folders. An item that is neither a folder
	 * nor a file lands at the end. Scanning starts at startIndex, so entries before it are never
	 * compared, and a startIndex above size makes add throw IndexOutOfBoundsException.
	 */
	public static void order(List<CloudObjectData> objectDatas,CloudObjectData nData,int startIndex,Order order){
		if(objectDatas == null){
			throw new NullPointerException();
		}
		int i = startIndex;
		for(; i < objectDatas.size();i++){
			if(nData instanceof CloudFolderData){
				if(objectDatas.get(i) instanceof CloudFolderData){
					if(compare(objectDatas.get(i),nData,order)){
						objectDatas.add(i,nData);
						return ;
					}
				}else if(objectDatas.get(i) instanceof CloudFileData){
					objectDatas.add(i, nData);
					return ;
				}
			}else if(nData instanceof CloudFileData){
				if(objectDatas.get(i) instanceof CloudFolderData){
				}else if(objectDatas.get(i) instanceof CloudFileData){
					if(compare(objectDatas.get(i),nData,order)){
						objectDatas.add(i,nData);
						return ;
					}
				}
			}
		}
		if(i >= objectDatas.size()){
			objectDatas.add(i, nData);
		}
	}

	/**
	 * Does nothing when nData is not a CloudImageData.
	 */
	public static void order(List<CloudImageData> imageDatas,CloudFileData nData,Order order){
		if(imageDatas == null){
			throw new NullPointerException();
		}
		if (nData instanceof CloudImageData){
			int i = 0;
			for(; i < imageDatas.size(); i++){
				if(compare(imageDatas.get(i),nData,order)){
					imageDatas.add(i, (CloudImageData)nData);
					return ;
				}
			}
			if(i >= imageDatas.size()){
				imageDatas.add(i, (CloudImageData)nData);
			}
		}
	}
	
	
	public static void order(List<CloudShareData> shareDatas, CloudShareData nData, Order order) {
		if (shareDatas == null) {
			throw new NullPointerException();
		}
		int i = 0;
		for (; i < shareDatas.size(); i++) {

			// True for every non-null element, so only null elements are skipped.
			if (shareDatas.get(i) instanceof CloudShareData) {

				if (compare((CloudObjectData) shareDatas.get(i),
						(CloudObjectData) nData, order)) {
					shareDatas.add(i, nData);
					return;
				}

			}
		}
		if (i >= shareDatas.size()) {
			shareDatas.add(i, nData);
		}
	}
	
	/**
	 * Keeps groups newest first by their time string with separators removed, and drops a new
	 * group whose value equals an existing one. For example, existing values 300 and 200 with a
	 * new 250 put it at index 1. getTime strings must reduce to digits, or parseLong throws.
	 */
	public static void order(List<ImageGroupData> imageDatas,ImageGroupData nData){
		if(imageDatas == null){
			throw new NullPointerException();
		}
		long lTime = Long.parseLong(nData.getTime().replaceAll("-|:| ", ""));
		int i = 0;
		for(; i < imageDatas.size(); i++){
			long sTime = Long.parseLong(imageDatas.get(i).getTime().replaceAll("-|:| ", ""));
			if(sTime == lTime){
				return;
			} else if(lTime > sTime){
				imageDatas.add(i, nData);
				return ;
			}
		}
		if(i >= imageDatas.size()){
			imageDatas.add(i, nData);
		}
		
	}
	
	
	
}
