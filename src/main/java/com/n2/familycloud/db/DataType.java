/*
 * Lists media categories and maps an ordinal back to one, returning Unknow for unmatched numbers
 * such as 5.
 */
package com.n2.familycloud.db;

public enum DataType {
	Unknow,Audio,Video,Image,Document;

	public static DataType getType(int x){
		return x == Audio.ordinal() ? Audio
				: x == Video.ordinal() ? Video
				: x == Image.ordinal() ? Image
				: x == Document.ordinal() ? Document
				: Unknow;
	}
}
