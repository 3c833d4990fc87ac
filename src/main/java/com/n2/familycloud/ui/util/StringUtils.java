/*
 * Converts size strings with unit suffixes into numbers, formats byte counts in 1024-based
 * GB/MB/KB/B units, and formats durations as an optional day count followed by hh:mm:ss. Each
 * method is an independent static helper.
 */
package com.n2.familycloud.ui.util;

import a_vcard.android.util.Log;

import java.text.DecimalFormat;

public class StringUtils {
	/**
	 * The unit letter is read from the second-to-last character, so "12KB" gives 12 × 1024 =
	 * 12288. When that character is not K, M or G, only the last character is dropped, so "500B"
	 * gives 500. Null or empty input returns 0.
	 */
	public static long usbFileSizeString2Long(String size){
		Log.e("kai", "----->kai -------size-----" + size);
		long sizeLong = 0;
		if(!"".equals(size)&& size !=null){
			char[] c= size.toCharArray();
			if (c[c.length-2] == 'K') {
				sizeLong = Long.parseLong(size.substring(0, size.length() - 2)) * 1024;
			} else if(c[c.length-2] == 'M'){
				sizeLong = Long.parseLong(size.substring(0, size.length() - 2)) * 1024 * 1024;
			}else if(c[c.length-2] == 'G'){
				sizeLong = Long.parseLong(size.substring(0, size.length() - 2)) * 1024 * 1024 * 1024;
			}else{
				sizeLong = Long.parseLong(size.substring(0, size.length() - 1));
			}
			Log.e("kai", "----->kai ------sizeLong-----" + sizeLong);
		}
		return sizeLong;
		
	}
	
	/**
	 * Returns megabytes: "2GB" gives 2048 and "512MB" gives 512. Any other text gives 0. The last
	 * two characters are stripped even though the test is contains.
	 */
	public static Float string2int(String size){
		Float userSize = 0f;
		if(size.contains("GB")){
			userSize = Float.parseFloat(size.substring(0, size.length()-2)) * 1024;
		}else if(size.contains("MB")){
			userSize = Float.parseFloat(size.substring(0, size.length()-2));
		}
		Log.e("kai", "---->kai ------userSize------" + userSize);
		return userSize;
	}
	/**
	 * Returns bytes: "3MB" gives 3145728. Text without GB, MB or KB gives 0.
	 */
	public static long string2Long(String size){
		long sizeL = 0;
		if(size.contains("GB")){
			sizeL = Long.parseLong(size.substring(0, size.length()-2)) * 1024 * 1024 * 1024;
		}else if(size.contains("MB")){
			sizeL = Long.parseLong(size.substring(0, size.length()-2)) * 1024 * 1024;
		}else if(size.contains("KB")){
			sizeL = Long.parseLong(size.substring(0, size.length()-2)) * 1024;
		}
		Log.e("kai", "---->kai --string2Long----sizeL------" + sizeL);
		return sizeL;

	}
	
	
	/**
	 * 共有空间storage
	 * 
	 * @param size 单位MB
	 */
	public static String discContianer(int size){
		// The size is in MB, and whole gigabytes are truncated: 1500 gives "1GB", 2048 gives
		// "2GB", and 800 gives "800MB".
		int dex = size/1024;
		if(dex>0){			
			return String.valueOf(dex)+"GB";
		}else{			
			return String.valueOf(size) +"MB";
		}
	}
	/**
	 * 文件大小换算
	 * 
	 * @param size 单位byte
	 */
	public static String fileSize(long size) {
		String str;
		// Integer division truncates, so 1536 bytes gives "1KB" and 1023 bytes gives "1023B".
		long dex = size / (1024 * 1024 * 1024);
		if (dex > 0) {
			str = String.valueOf(dex) + "GB";
		} else {
			dex = size / (1024 * 1024);
			if (dex > 0) {
				str = String.valueOf(dex) + "MB";
			} else {
				dex = size / 1024;
				if (dex > 0) {
					str = String.valueOf(dex) + "KB";
				} else {
					str = String.valueOf(size) + "B";
				}
			}
		}
		return str;
	}
	
	
	/**
	 * 文件大小换算
	 * 
	 * @param size 单位byte
	 */
	public static String fileSizeFormat(long size) {
		double dex = size / (1024.0 * 1024 * 1024);
		DecimalFormat df = new DecimalFormat("#0.00");
		String str;		
		// The test is at least 1, so exactly 1024 bytes shows as "1.00KB".
		if (dex >= 1.00) {
			str = String.valueOf(df.format(dex)) + "GB";
		} else {
			dex = size / (1024.0 * 1024);
			if (dex >= 1.00) {
				str = String.valueOf(df.format(dex)) + "MB";
			} else {
				dex = size / 1024.0;
				if (dex >= 1.00) {
					str = String.valueOf(df.format(dex)) + "KB";
				} else {
					// Sizes under 1024 bytes still get two decimals, for example "500.00B".
					str = String.valueOf(df.format(size)) + "B";
				}
			}
		}
		return str;
	}

	
	/**
	 * 文件大小换算
	 * 
	 * @param size 单位byte
	 */
	public static String fileSize2(long size) {
		// The result is in megabytes with no unit and no leading zero: 524288 gives ".50" and
		// 1048576 gives "1.00".
		DecimalFormat df = new DecimalFormat("#.00");
		String str = df.format(size / 1048576.0);
		return str;
	}
	

	/**
	 * 字串换算，到单位m
	 * 
	 * @param capacity 格式"1024GB"|"102MB"
	 */
	public static int fileSize(String capacity) {
		// Returns MB: "2GB" gives 2048. A string ending in neither GB nor MB returns 1.
		int nCapacity = 1;
		if (capacity.endsWith("GB")) {
			nCapacity = Integer.parseInt(capacity.replace("GB", "")) * 1024;
		} else if (capacity.endsWith("MB")) {
			nCapacity = Integer.parseInt(capacity.replace("MB", ""));
		}
		return nCapacity;
	}

	public static String parseKB(long size) {
		Double _size;
		// The input is in KB: 1536 gives "1.50MB" and 512 gives "512KB"; the decimal separator
		// follows the default locale.
		_size = size / (double) 1024;
		if (_size >= 1) {
			return String.valueOf(String.format("%.2f", _size)) + "MB";
		} else {
			return String.valueOf(size) + "KB";
		}
	}

	public static String parseTime(long mseconds) {
		return parseTime(mseconds, "ms");
	}

	public static String parseTime(long time, String unit) {
		String result = "";
		// Only the unit "s" is taken as seconds; any other unit is treated as milliseconds and
		// divided by 1000.
		if (!"s".equals(unit)) {
			time = time / 1000;
		}
		// A day count, followed by 天, appears only when at least one full day is present; for
		// example, 90061000 ms gives "1天01:01:01".
		if (time / (24 * 3600) > 0) {
			result = result + time / (24 * 3600) + "天";
		}
		time = time % (24 * 3600);
		if (time / 3600 > 0) {
			if (time / 3600 > 9) {
				result = result + time / 3600 + ":";
			} else {
				result = result + "0" + time / 3600 + ":";
			}
		} else {
			// Each field under 10 is zero-padded, so an hour or minute value of 0 still prints as
			// "00:".
			result = result + "00:";
		}
		time = time % 3600;
		if (time / 60 > 0) {
			if (time / 60 > 9) {
				result = result + time / 60 + ":";
			} else {
				result = result + "0" + time / 60 + ":";
			}
		} else {
			result = result + "00:";
		}
		time = time % 60;
		if (time > 9) {
			result = result + time;
		} else {
			result = result + "0" + time;
		}
		return result;
	}
}
