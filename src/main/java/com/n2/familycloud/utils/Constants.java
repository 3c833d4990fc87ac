/*
 * Shared codes for file categories: image, video, music, document and all. Also holds two activity
 * request codes and an extra key for the chosen category.
 */
package com.n2.familycloud.utils;

public class Constants {
	public static final String RESULT_CLASSIFY = "select_classfy";
	public static final int CLASSIFY_ALL = 4;
	public static final int CLASSIFY_DOC = 3;
	public static final int CLASSIFY_IMG = 0;
	public static final int CLASSIFY_MUSIC = 2;
	public static final int CLASSIFY_VIDEO = 1;
	public static final int REQUEST_CODE_MOVE = 52;
	public static final int REQUEST_CODE_UPLOAD = 51;
}
