/*
 * Reads image, audio and video rows from the MediaStore external content provider and turns each
 * row into LocalFileData, LocalFolderData or LocalImageTimeData objects. Every method is static,
 * opens a cursor, walks it from the first row and returns a list. Albums are built by grouping
 * image rows sorted by bucket name. Image dates are first listed as distinct formatted strings by
 * getImageTime, and those LocalImageTimeData items are then passed to getImage, which fills in
 * each date's photos and posts the result to a Handler.
 */
package com.n2.familycloud.db;

import android.content.Context;
import android.database.Cursor;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Log;

import com.n2.familycloud.data.LocalFileData;
import com.n2.familycloud.data.LocalFolderData;
import com.n2.familycloud.data.LocalImageTimeData;
import com.n2.familycloud.data.LocalObjectData;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class HybroadMediaStoryDatabase {

	private final static String TAG = "HybroadMediaStoryDatabase";

	
	/**
	 * Get image files.
	 * @param context
	 * @param path name of the album. If path equal null, will get all of image files. 
	 * @return the list of LocalFileData.
	 */
	public static List<LocalFileData> getImageData(Context context, String path){
		List<LocalFileData> list = new ArrayList<LocalFileData>();
		Cursor cursor = null;
		if(path != null){
			cursor = context.getContentResolver().query(
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME+"=?", new String[]{path}, null);
		}else{
			cursor = context.getContentResolver().query(
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, null, null, null);
		}
		if (cursor != null && cursor.moveToFirst()) {
			do {
				LocalFileData data = new LocalFileData();
				data.setId(cursor.getInt(cursor
						.getColumnIndexOrThrow(MediaStore.Images.ImageColumns._ID)));
				String fileName = cursor.getString(cursor
						.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.DISPLAY_NAME));
				// Keeps only the text after the last slash, so "a/b.jpg" becomes "b.jpg".
				if(fileName != null && fileName.contains("/"))
					fileName = fileName.substring((fileName.lastIndexOf("/")+1));
				data.setName(fileName);
				data.setPath(cursor.getString(cursor
						.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.DATA)));
				data.setSize(cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.SIZE)));
				String time = cursor.getString(cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATE_TAKEN));
				data.setFileType(DataType.Image);
				// A null DATE_TAKEN is stored as 0.
				data.setTime(time != null ? Long.parseLong(time) : 0);
				
				Log.i(TAG, " getImageData -> data ="+data.toString());
				list.add(data);
			} while (cursor.moveToNext());
			cursor.close();
		}
		return list;
	}
	
	/**
	 * Get audio files.
	 * @param context
	 * @return the list of LocalFileData.
	 */
	public static List<LocalObjectData> getAudioData(Context context){
		List<LocalObjectData> list = new ArrayList<LocalObjectData>();
		
		Cursor cursor = context.getContentResolver().query(
									MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null, null, null, null);
		if (cursor != null && cursor.moveToFirst()) {
			do {
				LocalFileData data = new LocalFileData();
				data.setId(cursor.getInt(cursor
						.getColumnIndexOrThrow(MediaStore.Audio.AudioColumns._ID)));
				data.setName(cursor.getString(cursor
						.getColumnIndexOrThrow(MediaStore.Audio.AudioColumns.DISPLAY_NAME)));
				data.setPath(cursor.getString(cursor
						.getColumnIndexOrThrow(MediaStore.Audio.AudioColumns.DATA)));
				data.setSize(cursor.getLong(cursor
						.getColumnIndexOrThrow(MediaStore.Audio.AudioColumns.SIZE)));
				// ALBUM_ID is read as a long and narrowed to int for setAlbumID.
				data.setAlbumID((int)cursor.getLong(cursor
						.getColumnIndexOrThrow(MediaStore.Audio.AudioColumns.ALBUM_ID)));
				// DATE_MODIFIED is parsed from its string form, and a null value becomes 0.
				String time = cursor.getString(cursor
						.getColumnIndexOrThrow(MediaStore.Audio.AudioColumns.DATE_MODIFIED));
				data.setTime(time != null ? Long.parseLong(time) : 0);
				data.setFileType(DataType.Audio);
				list.add(data);
			} while (cursor.moveToNext());
			cursor.close();
		}
		return list;
	}
	
	/**
	 * Get video files.
	 * @param context
	 * @return the list of LocalFileData.
	 */
	public static List<LocalObjectData> getVideoData(Context context){
		// The cursor is closed once the rows have been read.
		List<LocalObjectData> list = new LinkedList<LocalObjectData>();
		
		Cursor cursor = context.getContentResolver().query(
									MediaStore.Video.Media.EXTERNAL_CONTENT_URI, null, null, null, null);
		if (cursor != null && cursor.moveToFirst()) {
			do {
				LocalFileData data = new LocalFileData();
				data.setId(cursor.getInt(cursor
						.getColumnIndexOrThrow(MediaStore.Video.VideoColumns._ID)));
				data.setName(cursor.getString(cursor
						.getColumnIndexOrThrow(MediaStore.Video.VideoColumns.DISPLAY_NAME)));
				data.setPath(cursor.getString(cursor
						.getColumnIndexOrThrow(MediaStore.Video.VideoColumns.DATA)));
				data.setSize(cursor.getLong(cursor
						.getColumnIndexOrThrow(MediaStore.Video.VideoColumns.SIZE)));
				data.setFileType(DataType.Video);
				// As for images, DATE_TAKEN is parsed from a string, and null is stored as 0.
				String time = cursor.getString(cursor
						.getColumnIndexOrThrow(MediaStore.Video.VideoColumns.DATE_TAKEN));
				data.setTime(time != null ? Long.parseLong(time) : 0);
				list.add(data);
			} while (cursor.moveToNext());
		}
		if (cursor != null)
			cursor.close();
		return list;
	}
	
	/**
	 * Get album of image files.
	 * @param context
	 * @return the list of LocalFolderData.
	 */
	public static List<LocalObjectData> getImageAlbum(Context context){
		
		List<LocalObjectData> list = new ArrayList<LocalObjectData>();
		// Only two columns are fetched. Rows are sorted by bucket name so that all images of one
		// album arrive one after another, which the grouping loop below relies on.
		String[] projection = new String[]{MediaStore.Images.Media.BUCKET_DISPLAY_NAME, MediaStore.Images.Media.DATA};
		Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 
														projection, null, null, MediaStore.Images.Media.BUCKET_DISPLAY_NAME); 
		int count = 0;
		// LastAblum holds the bucket name of the group being counted, count holds its row count,
		// and data is the folder being filled.
		String LastAblum = "";
		
		LocalFolderData data = null;
		if(cursor != null && cursor.getCount() > 0){
			if(cursor.moveToFirst()){
				do{
					String ablum = cursor.getString(cursor
							.getColumnIndexOrThrow(MediaStore.Images.Media.BUCKET_DISPLAY_NAME));
					String path = cursor.getString(cursor
							.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
					// For another row of the same album, a path is added only while
					// getThumbnailCount() is under 4, while count keeps growing for every row.
					if(LastAblum.equals(ablum)){
						if(data.getThumbnailCount() < 4)
							data.addThumbnail(path);
						count++;
					}else{
						// A new album closes the previous group by naming, counting and storing
						// it, then starts a fresh folder with this row's path and count 1. count
						// is 0 only before the first row, so nothing is stored on that pass.
						if(count != 0){
							data.setName(LastAblum);
							data.setCount(count);
							list.add(data);
						}
						data = new LocalFolderData();
						data.addThumbnail(path);
						count = 1;
						LastAblum = ablum;
					}
				}while(cursor.moveToNext());
				

				// A group is closed only when the next album begins, so the last group is stored
				// here.
				if(count != 0){
					data.setName(LastAblum);
					data.setCount(count);
					list.add(data);
				}
			}
		}
		if(cursor != null)
			cursor.close();
		
		return list;
	}

	/**
	 * Get time of image files.
	 * @param context
	 * @param type:current have three type. Day,Month and Year. 
	 * type = 0 : Get day of each image files.
	 * type = 1 : Get month of each image files.
	 * type = 2 : Get year of each image files.
	 * @return the list of LocalImageTimeData.
	 */
	public static List<LocalImageTimeData> getImageTime(Context context,int type){
		List<LocalImageTimeData> list = new ArrayList<LocalImageTimeData>();
		String style ;
		// Any type outside 0 to 2 returns the empty list without querying.
		if(type == 0){
			 style = "%Y-%m-%d";
		}else if(type == 1){
			 style = "%Y-%m";
		}else if(type == 2){
			style = "%Y";
		}else
			return list;
		
		// DATE_TAKEN is in milliseconds, so it is divided by 1000 before strftime reads it as Unix
		// seconds in local time. DISTINCT leaves one row per day, month or year; for example, type
		// 1 turns 1700000000000 into "2023-11".
		String []projection = new String[] {
		        "DISTINCT strftime('"+ style +"',"+MediaStore.Images.ImageColumns.DATE_TAKEN+"/ 1000, 'unixepoch', 'localtime')"
		};
		Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, null, null, MediaStore.Images.ImageColumns.DATE_TAKEN + " DESC"); 
		if(cursor != null){
			if (cursor.moveToFirst()) {
				do {
					String time = cursor.getString(0);
					LocalImageTimeData data = new LocalImageTimeData(time);
					list.add(data);
				}while (cursor.moveToNext());
			}
			cursor.close();
		}
		
		return list;
	}
	
	/**
	 * Images per row. Twice this value, 8, is the cap used by the SEVEN model.
	 */
	private static final int ROW_NUMBER = 4;
	
	/**
	 * Loads images whose DATE_TAKEN, formatted with the pattern chosen by type, equals
	 * data.getTime(). It appends them to data's list, stores the list back on data and posts data
	 * to handler. The model chooses the rows: SEVEN stops at 8 entries, and ALL skips the first 8
	 * rows when more than 7 match.
	 */
	public static List<LocalFileData> getImage(Context context,int type,LocalImageTimeData data,Handler handler){
		List<LocalFileData> list;
		// Reuses data's existing list when present, so new images are appended after earlier ones.
		if(data.getList() == null)
			list = new ArrayList<LocalFileData>();
		else
			list =  data.getList();
		String style ;
		if(type == 0){
			 style = "%Y-%m-%d";
		}else if(type == 1){
			 style = "%Y-%m";
		}else if(type == 2){
			style = "%Y";
		}else
			return list;
		
		// The same strftime expression as in getImageTime, compared with data.getTime() as a bound
		// argument, so that time string must use the pattern that type selects.
		String sql = "strftime('"+ style +"',"+MediaStore.Images.ImageColumns.DATE_TAKEN+"/ 1000, 'unixepoch', 'localtime') = ?";
		Cursor cursor = context.getContentResolver().query(
									MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, sql, new String[]{String.valueOf(data.getTime())}, MediaStore.Images.ImageColumns.DATE_TAKEN + " DESC");//The lately photo always show first.
		
		if(cursor != null){
			if (cursor.moveToFirst()) {
				if(data.getModel() == LocalImageTimeData.Model.ALL && cursor.getCount() > (ROW_NUMBER*2-1)){
					// Skips rows 0 to 7; for example, 20 matches leave rows 8 to 19, which are 12
					// images to append.
					cursor.moveToPosition(((ROW_NUMBER*2-1)+1));
				}
				do {
					////For limit 8 message.
					if(cursor.getCount() == (ROW_NUMBER*2)){
						if(data.getModel() != LocalImageTimeData.Model.SEVEN)
							continue;
					}
					LocalFileData cData = new LocalFileData();
					cData.setId(cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns._ID)));
					cData.setPath(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.DATA)));
					String fileName = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.DISPLAY_NAME));
					if(fileName.contains("/")){
						// Cuts at the last slash but keeps the slash itself, so "a/b.jpg" becomes
						// "/b.jpg".
						fileName = fileName.substring(fileName.lastIndexOf("/"));
					}
					cData.setName(fileName);
					cData.setSize(cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.SIZE)));
					long time = cursor.getLong(cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATE_TAKEN));
					cData.setFileType(DataType.Image);
					cData.setTime(time);
					
					Log.i(TAG, " getImageData -> data ="+cData.toString());
					list.add(cData);
					// The limit of 8 counts entries already in a reused list, so a list that held
					// 3 receives at most 5 more.
					if(data.getModel() == LocalImageTimeData.Model.SEVEN && list.size() == ROW_NUMBER*2){
						break;
					}
				}while (cursor.moveToNext());
			}
			cursor.close();
			// A SEVEN pass that ends with fewer than 8 entries switches data to ALL, so a later
			// call with this data takes the ALL path.
			if(data.getModel() == LocalImageTimeData.Model.SEVEN && list.size() < ROW_NUMBER*2){
				data.setModel(LocalImageTimeData.Model.ALL);
			}
			data.setList(list);
			// The handler receives data itself as obj with what 49, and only when the query
			// returned a cursor. The same list is also returned to the caller.
			handler.sendMessage(handler.obtainMessage(49,data));	
		}
		return list;
	}
}
