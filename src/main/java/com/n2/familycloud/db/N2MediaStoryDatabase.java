/*
 * Reads the Android MediaStore for images, audio and video and turns each row into LocalFileData,
 * LocalFolderData or LocalImageTimeData objects for the app's local views. Image date groups are
 * built by formatting DATE_TAKEN, which is in milliseconds, with SQLite strftime into day, month
 * or year strings. The getImage overloads then load the images of one such group, append them to
 * the list already held by the LocalImageTimeData and move its Model along. Other helpers insert
 * or delete image rows, resolve a content Uri to a path, and look up an existing local copy by
 * display name and size. All methods are static except getAbsoluteImagePath, and none keeps state
 * beyond the objects passed in.
 */
package com.n2.familycloud.db;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.provider.MediaStore.Audio;
import android.provider.MediaStore.Files;
import android.provider.MediaStore.Images;
import android.provider.MediaStore.Images.Media;
import android.provider.MediaStore.MediaColumns;
import android.provider.MediaStore.Video;
import android.util.Log;

import com.n2.familycloud.data.LocalFileData;
import com.n2.familycloud.data.LocalFolderData;
import com.n2.familycloud.data.LocalImageTimeData;
import com.n2.familycloud.data.LocalObjectData;
import com.n2.familycloud.ui.image.IDataManager;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class N2MediaStoryDatabase {

	
	private static final String TAG = "N2MediaStoryDatabase";
	/**
	 * When true, each query method logs its result size, and the image readers also log every item
	 * they build.
	 */
	private static final boolean IBUG = true;

	
	/**
	 * Inserts a new Images row titled "dimensional" whose DATA points at dimensional.png in a
	 * folder on external storage, and returns the Uri the resolver gives that row.
	 */
	public static Uri getImageContentUri(Context context,String album){
		String dimensionalPath = Environment.getExternalStorageDirectory()
    			.getAbsolutePath()
    			+ "/N2-yunpan" + "/dimensional.png";
		ContentValues cv = new ContentValues();
		cv.put(Images.Media.TITLE, "dimensional");	
		cv.put(Images.Media.DATA, dimensionalPath);
		Uri imageUri = context.getContentResolver().insert(Images.Media.EXTERNAL_CONTENT_URI, cv);
		return imageUri;
	}
	
	
	
	/**
	 * Removes every Images row whose DATA column equals path and returns how many were removed, 0
	 * when nothing matched; synchronized on the class, so concurrent calls run one at a time.
	 */
	public synchronized static int delNotExistImage(Context context,String path) {
			ContentResolver cr = context.getContentResolver();
			int result = cr.delete(Images.Media.EXTERNAL_CONTENT_URI, Images.Media.DATA + " = ?", new String[] { String.valueOf(path) });
			if(result>0){
				Log.e("N2MediaStoryDatabase","----->tang----delete ----succcess !!!---"+result);
			}
			
			return result;
	}
	
	
	/**
	 * Lists images newest first by datetaken; a non-null album keeps only rows whose
	 * BUCKET_DISPLAY_NAME equals it, and null returns all images. A failed query in the null
	 * branch leaves cursor null and the result empty, and an exception while reading stops the
	 * loop but keeps the rows already added.
	 */
	public static List<LocalFileData> getImageData(Context context,String album) {
		List<LocalFileData> list = new ArrayList<LocalFileData>();
		Cursor cursor = null;
		if(album != null){
			cursor = context.getContentResolver().query(Images.Media.EXTERNAL_CONTENT_URI, 
		            null, Media.BUCKET_DISPLAY_NAME+"=?", new String[]{album},"datetaken   DESC");
		}else{
			try{
				cursor = context.getContentResolver().query(Images.Media.EXTERNAL_CONTENT_URI, 
			            null, null, null,"datetaken   DESC");
			}catch(Exception e){
			}
		}

		if (cursor != null) {
			try {
				if (cursor.moveToFirst()) {
					do {
						LocalFileData lData = new LocalFileData();
						lData.setId(cursor.getInt(cursor.getColumnIndexOrThrow(MediaColumns._ID)));
						String name = cursor.getString(cursor.getColumnIndexOrThrow(MediaColumns.DISPLAY_NAME));
						// DISPLAY_NAME can hold a path, so only the part after the last slash is
						// kept, e.g. "a/b/c.jpg" becomes "c.jpg".
						if (name != null && name.contains("/"))
							name = name.substring(name.lastIndexOf("/") + 1);
						lData.setName(name);
						lData.setPath(cursor.getString(cursor.getColumnIndexOrThrow(MediaColumns.DATA)));
						lData.setSize(cursor.getLong(cursor.getColumnIndexOrThrow(MediaColumns.SIZE)));

						// DATE_TAKEN is read as a string and parsed; a null value is recorded as
						// time 0.
						String data = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATE_TAKEN));

						lData.setFileType(DataType.Image);
						lData.setTime(data == null ? 0 : Long.parseLong(data));
						
						if (IBUG)
							Log.i(TAG, " getImageData -> data =" + lData.toString());
						list.add(lData);
					} while (cursor.moveToNext());
				}
				cursor.close();
			} catch (Exception e) {
			}
		}

		if (IBUG)
			Log.i(TAG, "getImageData->size:" + list.size());
		return list;
	}
	
	/**
	 * Lists all audio rows in the provider's default order. Any exception ends the scan and
	 * returns the items collected so far.
	 */
	public static List<LocalObjectData> getAudioData(Context context) {
		if (IBUG)
			Log.i(TAG, "getAudioData");
		List<LocalObjectData> list = new ArrayList<LocalObjectData>();
		try {
			Cursor cursor = context.getContentResolver().query(
					MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null, null,
					null, null);

			if (cursor != null && cursor.moveToFirst()) {
				do {
					LocalFileData lData = new LocalFileData();
					lData.setId(cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media._ID)));
					String name = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DISPLAY_NAME));
					String path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA));
						
					// When DISPLAY_NAME is null, the name falls back to the last segment of DATA,
					// e.g. "/music/x.mp3" gives "x.mp3".
					if (name != null) {
						lData.setName(name);
					} else {
						lData.setName(path.substring(path.lastIndexOf("/") + 1));
					}
					
					lData.setPath(path);
										
					lData.setSize(cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.SIZE)));
					
					lData.setAlbumID(cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ALBUM_ID)));
					
					long time = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATE_MODIFIED));
					
					// Time comes from the file on disk, not from a column; File.lastModified gives
					// milliseconds, or 0 when the file is missing.
					File file = new File(lData.getPath());
					lData.setTime(file.lastModified());

					lData.setFileType(DataType.Audio);

					list.add(lData);
				} while (cursor.moveToNext());
			}
			if(cursor != null){
				cursor.close();
			}
			
			if (IBUG)
				Log.i(TAG, "getAudioData->size:" + list.size());
		} catch (Exception e) {

		}
		return list;
	}

	/**
	 * Lists all video rows in a LinkedList; names are kept as stored, without the slash stripping
	 * the image readers apply, and any exception returns the partial list.
	 */
	public static List<LocalObjectData> getVideoData(Context context) {
		List<LocalObjectData> list = new LinkedList<LocalObjectData>();
		try {

			Cursor cursor = null;

			cursor = context.getContentResolver().query(
					Video.Media.EXTERNAL_CONTENT_URI, null, null, null, null);

			if (cursor != null && cursor.moveToFirst()) {
				do {
					LocalFileData lData = new LocalFileData();
					lData.setId(cursor.getInt(cursor.getColumnIndexOrThrow(Video.Media._ID)));
					lData.setName(cursor.getString(cursor.getColumnIndexOrThrow(Video.Media.DISPLAY_NAME)));
					lData.setPath(cursor.getString(cursor.getColumnIndexOrThrow(Video.Media.DATA)));
					lData.setSize(cursor.getLong(cursor.getColumnIndexOrThrow(Video.Media.SIZE)));

					lData.setFileType(DataType.Video);

					// DATE_TAKEN is read as text and parsed, with null recorded as time 0.
					String date = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATE_TAKEN));

					lData.setTime(date == null ? 0 : Long.parseLong(date));

					list.add(lData);
				} while (cursor.moveToNext());
			}
			if(cursor != null){
				cursor.close();
			}

			if (IBUG)
				Log.i(TAG, "getVideoData->size:" + list.size());

		} catch (Exception e) {

		}
		return list;
	}

	/**
	 * Builds albums in one pass by sorting images on BUCKET_DISPLAY_NAME, so rows of one bucket
	 * arrive together. Each change of name closes the previous folder with its name and count and
	 * starts a new one. Trace for rows B, B, A: first B opens a folder with count 1, second B
	 * raises it to 2, A emits B with count 2 and opens A, and after the loop A is emitted with
	 * count 1. Unlike the other readers, a provider exception here reaches the caller.
	 */
	public static List<LocalObjectData> getImageAlbum(Context context) {
		
		if (IBUG)
			Log.i(TAG, "getImageAlbum->");

		
		List<LocalObjectData> albums = new ArrayList<LocalObjectData>();
		Cursor cursor = null;

		String[] projection = { Media.BUCKET_DISPLAY_NAME, Media.DATA};
		cursor = context.getContentResolver().query(
				Images.Media.EXTERNAL_CONTENT_URI, projection, null,
				null, Media.BUCKET_DISPLAY_NAME+" DESC");
		
    	if (cursor != null && cursor.moveToFirst()) {
    		int count = 0;
    		LocalFolderData lFolderData = null;
    		// LastAblum and count track the bucket being gathered; count 0 means no folder has
    		// been started yet, so nothing is emitted on the first change.
    		String LastAblum ="";
    		do {
				String ablum = cursor.getString(cursor.getColumnIndexOrThrow(Images.Media.BUCKET_DISPLAY_NAME));
				String path = cursor.getString(cursor.getColumnIndexOrThrow(MediaColumns.DATA));
				
				if(LastAblum.equals(ablum)){
					
					// A folder keeps at most four thumbnail paths: the one added when it opens
					// plus three more.
					if(lFolderData.getThumbnailCount()<4){
						lFolderData.addThumbnail(path);
					}
					
					count++;
				}else{
					if(count != 0){
						lFolderData.setName(LastAblum);
						lFolderData.setCount(count);
						albums.add(lFolderData);
					}
					lFolderData = new LocalFolderData();
					lFolderData.addThumbnail(path);
					
					count = 1;
					LastAblum = ablum;
				}
			} while (cursor.moveToNext());
    		
    		// The last group is never closed inside the loop, so it is emitted here.
    		if(count != 0){
				lFolderData.setName(LastAblum);
				lFolderData.setCount(count);
				albums.add(lFolderData);
			}
    		
		}
		if(cursor != null){
			cursor.close();
		}

		if (IBUG)
			Log.i(TAG, "getImageAlbum->size:" + albums.size());
		return albums;
	}

	/**
	 * 获取设备中所有图片的时间
	 * 
	 * @param context
	 * @param type
	 *            类型 (0、以天为单位的时间 1、月为单位的时间 2、年为单位的时间)
	 * @return
	 */
	public static List<LocalImageTimeData> getImageTime(Context context, int type) {
		List<LocalImageTimeData> list = new ArrayList<LocalImageTimeData>();
		String sTime = null;
		// Type picks the strftime format: 0 gives "%Y-%m-%d", 1 gives "%Y-%m", 2 gives "%Y"; any
		// other value returns an empty list.
		if (type == 0) {
			sTime = "%Y-%m-%d";
		} else if (type == 1) {
			sTime = "%Y-%m";
		} else if (type == 2) {
			sTime = "%Y";
		} else {
			return list;
		}

		Cursor cursor = null;
		try {
			// DATE_TAKEN is divided by 1000 for 'unixepoch' and shifted to local time; DISTINCT in
			// the projection collapses all images of the same period to one row, such as one
			// "YYYY-MM" string per month.
			String[] projection = { "DISTINCT strftime('" + sTime + "'," + Images.Media.DATE_TAKEN + "/ 1000, 'unixepoch', 'localtime')" };

			cursor = context.getContentResolver().query(
					Images.Media.EXTERNAL_CONTENT_URI, projection, null, null,
					Images.Media.DATE_TAKEN + " DESC");

		} catch (Exception e) {
		}

		if (cursor != null && cursor.moveToFirst()) {
			do {
				String time = cursor.getString(0);
				// Each distinct period string becomes a LocalImageTimeData with the same type.
				LocalImageTimeData data = new LocalImageTimeData(time, type);
				list.add(data);
			} while (cursor.moveToNext());
		}
		if(cursor != null){
			cursor.close();
		}

		if (IBUG)
			Log.i(TAG, "getImageTime->size:" + list.size());
		return list;
	}

	/**
	 * 获取某一时间段中的所有图片。并更新到 LocalImageTimeData 中
	 * 
	 * @param context
	 *            上下文
	 * @param type
	 *            时间类别 (0、以天为单位的时间 1、月为单位的时间 2、年为单位的时间)
	 * @param data
	 *            时间数据
	 * @param handler
	 *            将图片数据更新到主界面
	 * @return
	 */
	public static List<LocalFileData> getImage(Context context, int type, LocalImageTimeData data, Handler handler) {
		// Starts from the images already held by data, so repeated calls add to that list.
		List<LocalFileData> list = new ArrayList<LocalFileData>();
		if (data.getList() != null) {
			list = data.getList();
		}
		String sTime = null;
		if (type == 0) {
			sTime = "%Y-%m-%d";
		} else if (type == 1) {
			sTime = "%Y-%m";
		} else if (type == 2) {
			sTime = "%Y";
		} else {
			return list;
		}

		// Matches rows whose formatted DATE_TAKEN equals data.getTime(); the value is written into
		// the SQL text, not passed as an argument.
		String val = "strftime('" + sTime + "'," + Images.Media.DATE_TAKEN + "/ 1000, 'unixepoch', 'localtime') = '" + data.getTime() + "'";
		String limit = "";
		// In SEVEN mode, LIMIT 9 is appended to the sort order to cap the query.
		if (data.getModel() == LocalImageTimeData.Model.SEVEN) {
			limit = " LIMIT " + 9;
		}

		Cursor cursor = context.getContentResolver().query(
				Images.Media.EXTERNAL_CONTENT_URI, null, val, null,
				Images.Media.DATE_TAKEN + " DESC" + limit);
		if (IBUG)
			Log.i(TAG, "cursor:" + cursor);
		if (cursor != null) {
			// Resumes after the images already held: with 8 in the list and 20 rows, reading
			// starts at row 8 and adds 12; nothing is read when the cursor has no more rows than
			// the list.
			if (cursor.moveToFirst() && cursor.getCount() > list.size()) {
				cursor.moveToPosition(list.size());
				do {
					LocalFileData lData = new LocalFileData();
					lData.setId(cursor.getInt(cursor.getColumnIndexOrThrow(Images.Media._ID)));
					lData.setPath(cursor.getString(cursor.getColumnIndexOrThrow(Images.Media.DATA)));
					String name = cursor.getString(cursor.getColumnIndexOrThrow(Images.Media.DISPLAY_NAME));
					if (name != null && name.contains("/"))
						name = name.substring(name.lastIndexOf("/") + 1);
					lData.setName(name);
					lData.setSize(cursor.getLong(cursor.getColumnIndexOrThrow(MediaColumns.SIZE)));
					long time = cursor.getLong(cursor.getColumnIndex(MediaStore.Images.Media.DATE_TAKEN));
					lData.setFileType(DataType.Image);
					lData.setIsSelector(data.isSelector());
					lData.setTime(time);
					if (IBUG)
						Log.i(TAG, " getImageData -> data =" + lData.toString());
					list.add(lData);
				} while (cursor.moveToNext());
			}
			if(cursor != null){
				cursor.close();
			}

			if (IBUG)
				Log.i(TAG, "Model:" + data.getModel());
			// SEVEN with fewer than 9 images means the period is complete, so it becomes ALL, and
			// Loadding also becomes ALL; otherwise a list of exactly 9 drops its last item, e.g.
			// SEVEN with 9 rows keeps 8 and stays SEVEN.
			if (data.getModel() == LocalImageTimeData.Model.SEVEN && list.size() < 9) {
				data.setModel(LocalImageTimeData.Model.ALL);
			} else if (data.getModel() == LocalImageTimeData.Model.Loadding) {
				data.setModel(LocalImageTimeData.Model.ALL);
			} else {
				if (list.size() == 9) {
					list.remove(list.size() - 1);
				}
			}
			// The list is stored back in data and posted to the handler as message 18 with data as
			// its object; this only happens when a cursor came back.
			data.setList(list);
			if (handler != null) {
				handler.sendMessage(handler.obtainMessage(18, data));
			}
		}
		if (IBUG)
			Log.i(TAG, "getImage->size:" + list.size());
		return list;
	}

	/**
	 * Lists distinct period strings of images, optionally only those after (isGreater) or before
	 * time and only in album, with limitCount -1 meaning no limit. E.g. type 1, isGreater false
	 * and limitCount 3 give up to three month strings earlier than time.
	 */
	public static List<LocalImageTimeData> getImageTime(Context context, int type, String time, int limitCount, String album, boolean isGreater) {
		List<LocalImageTimeData> list = new ArrayList<LocalImageTimeData>();
		String val = "";
		String sTime = null;
		if (type == 0) {
			sTime = "%Y-%m-%d";
		} else if (type == 1) {
			sTime = "%Y-%m";
		} else if (type == 2) {
			sTime = "%Y";
		} else {
			return list;
		}

		sTime = "strftime('" + sTime + "'," + Images.Media.DATE_TAKEN + "/ 1000, 'unixepoch', 'localtime')";
		String[] projection = { "DISTINCT " + sTime };

		String[] selectionArgs = null;
		// Comparison is on the formatted text; since strftime zero-pads its fields, string order
		// follows date order.
		if (time != null) {
			val += sTime;
			if (isGreater) {
				val += " > ";
			} else {
				val += " < ";
			}
			val += "'" + time + "'";
		}
		if (album != null) {
			// AND is added only when a time clause already exists, and the album is bound as an
			// argument.
			if (val.length() > 0) {
				val += " AND ";
			}
			val += Media.BUCKET_DISPLAY_NAME + " = ?";
			selectionArgs = new String[] { album };
		}

		String order = "";
		// Ascending order suits walking forward from time, descending suits walking back.
		if (isGreater) {
			order += Images.Media.DATE_TAKEN;
			order += " ASC";
		} else {
			order += Images.Media.DATE_TAKEN;
			order += " DESC";
		}

		String limit = "";
		if (limitCount != -1) {
			limit += " LIMIT " + limitCount;
		}

		Cursor cursor = context.getContentResolver().query(
				Images.Media.EXTERNAL_CONTENT_URI, projection, val, selectionArgs, order + limit);
		if (cursor != null && cursor.moveToFirst()) {
			do {
				String string = cursor.getString(0);
				// Each result also carries the album it was filtered on.
				LocalImageTimeData data = new LocalImageTimeData(string, type, album);
				list.add(data);
			} while (cursor.moveToNext());
		}
		if(cursor != null){
			cursor.close();
		}

		if (IBUG)
			Log.i(TAG, "getImageTime->size:" + list.size());
		return list;
	}

	/**
	 * Loads images of one period, optionally one album, into data's list with a preview step: in
	 * SEVEN mode it reads at most 7 rows and adds defult as the eighth item, and a later call
	 * outside SEVEN continues after the preview. The handler overload returns early for an unknown
	 * type, but here any type other than 1 or 2 uses the day format.
	 */
	public static List<LocalFileData> getImage(Context context, int type, LocalImageTimeData data, LocalFileData defult, IDataManager iDataManager, boolean isSelector) {
		List<LocalFileData> list = new ArrayList<LocalFileData>();
		if (data.getList() != null) {
			list = data.getList();
		}
		String sTime = null;
		if (type == 1) {
			sTime = "%Y-%m";
		} else if (type == 2) {
			sTime = "%Y";
		} else {
			sTime = "%Y-%m-%d";
		}

		String val = "strftime('" + sTime + "'," + Images.Media.DATE_TAKEN + "/ 1000, 'unixepoch', 'localtime') = '" + data.getTime() + "'";
		String[] selectionArgs = null;
		if (data.getAlbum() != null) {
			val += " AND " + Media.BUCKET_DISPLAY_NAME + " = ?";
			selectionArgs = new String[] { data.getAlbum() };
		}

		String limit = "";
		// SEVEN mode fetches 9 rows at most, enough to tell whether more than 8 images exist.
		if (data.getModel() == LocalImageTimeData.Model.SEVEN) {
			limit = " LIMIT " + 9;
		}

		Cursor cursor = context.getContentResolver().query(
				Images.Media.EXTERNAL_CONTENT_URI, null, val, selectionArgs,
				Images.Media.DATE_TAKEN + " DESC" + limit);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				int size = 0;
				// With 9 rows, size becomes 7 and the loop reads rows 0 to 6; with 5 rows, all 5
				// are read and the model becomes ALL, so no defult is added later.
				if (data.getModel() == LocalImageTimeData.Model.SEVEN) {
					if (cursor.getCount() <= 8) {
						size = cursor.getCount();
						data.setModel(LocalImageTimeData.Model.ALL);
					} else {
						size = 7;
					}
				} else {
					// A list of 8 is the preview, 7 images plus defult; index 7 drops defult and
					// moveToPosition(7) resumes at the eighth image, e.g. 20 images give 7 kept
					// plus rows 7 to 19, 20 in total.
					if (list.size() == 8) {
						list.remove(7);
					}
					size = cursor.getCount();
					if (size > 7 && list.size() != 0) {
						cursor.moveToPosition(7);
					}
				}
				do {
					LocalFileData lData = new LocalFileData();
					lData.setId(cursor.getInt(cursor.getColumnIndexOrThrow(Images.Media._ID)));
					lData.setPath(cursor.getString(cursor.getColumnIndexOrThrow(Images.Media.DATA)));
					String name = cursor.getString(cursor.getColumnIndexOrThrow(Images.Media.DISPLAY_NAME));
					if (name != null && name.contains("/"))
						name = name.substring(name.lastIndexOf("/") + 1);
					lData.setName(name);
					lData.setSize(cursor.getLong(cursor.getColumnIndexOrThrow(MediaColumns.SIZE)));
					long time = cursor.getLong(cursor.getColumnIndex(MediaStore.Images.Media.DATE_TAKEN));
					lData.setFileType(DataType.Image);
					lData.setTime(time);
					if (IBUG)
						Log.i(TAG, " getImageData -> data =" + lData.toString());
					list.add(lData);
				} while (cursor.moveToNext() && cursor.getPosition() < size);
			}
			cursor.close();

			// Defult is added only while the model is still SEVEN, that is when the period holds
			// more than 8 images.
			if (data.getModel() == LocalImageTimeData.Model.SEVEN) {
				list.add(defult);
			}
			data.setList(list);
			// Marks every item in the list, including earlier ones and defult.
			if (isSelector) {
				for (int i = 0; i < list.size(); i++) {
					LocalFileData lData = list.get(i);
					lData.setIsSelector(true);
				}
			}
			if (iDataManager != null) {
				iDataManager.updateData();
			}
		}
		if (IBUG)
			Log.i(TAG, "getImage->size:" + list.size());
		return list;
	}
	
	
	
	/**
	 * Resolves a content Uri to its DATA path; returns null when there is no cursor, no row, or
	 * the query throws.
	 */
	public String getAbsoluteImagePath(Context context,Uri contentUri) {
		String[] proj = { MediaStore.Images.Media.DATA };
		String res = null;
		try{
			Cursor cursor = context.getContentResolver().query(contentUri, proj, null,
					null, null);
			if(cursor!=null){
				if (cursor.moveToFirst()) {
					int column_index = cursor
							.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
							res = cursor.getString(column_index);
				}
				 cursor.close();
			}
		}catch (Exception e) {
		}
	    return res;
	}
		
	/**
	 * Returns the DATA path of a file in the collection chosen by type whose display name matches,
	 * and whose size also matches unless size is -1. It returns null when nothing matches, the
	 * type is not one of the four handled, or the query throws. E.g. size 2048 gives the selection
	 * "_size = 2048 AND _display_name = ?".
	 */
	public static String checkDownLoad(Context context, DataType type,String displayName,long size) {
		Log.e("N2MediaStoryDatabase" ,"---->tang ------checkDownLoad----size--"+size);
		String path = null;
		Cursor cursor = null;
		try {
			// 0: _data , 1: _display_name , 2:_size
			StringBuffer sBuffer = new StringBuffer();
			if(size == -1L){
				sBuffer.append(MediaStore.MediaColumns.DISPLAY_NAME);
				sBuffer.append(" = ?");
			}else{
				sBuffer.append(MediaStore.MediaColumns.SIZE);
				sBuffer.append(" = " + size + " AND ");
				sBuffer.append(MediaStore.MediaColumns.DISPLAY_NAME);
				sBuffer.append(" = ?");
			}
			
			String[] selectArg = new String[] { displayName };

			if (DataType.Image == type) {
				cursor = context.getContentResolver().query(Images.Media.EXTERNAL_CONTENT_URI, new String[] { MediaStore.MediaColumns.DATA }, sBuffer.toString(), selectArg, null);

			} else if (DataType.Audio == type) {
				cursor = context.getContentResolver().query(Audio.Media.EXTERNAL_CONTENT_URI, new String[] { MediaStore.MediaColumns.DATA }, sBuffer.toString(), selectArg, null);
			} else if (DataType.Video == type) {
				cursor = context.getContentResolver().query(Video.Media.EXTERNAL_CONTENT_URI, new String[] { MediaStore.MediaColumns.DATA }, sBuffer.toString(), selectArg, null);
			} else if (DataType.Document == type) {
				// Document searches the whole external Files collection; DATA comes first in every
				// projection, so column 0 is the path in each branch.
				cursor = context.getContentResolver().query(Files.getContentUri("external"), new String[] {MediaStore.MediaColumns.DATA,MediaStore.MediaColumns.DISPLAY_NAME,MediaStore.MediaColumns.SIZE }, sBuffer.toString(), selectArg, null);
			}
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					do {
						// When several rows match, each one overwrites path, so the last row's
						// path is returned.
						path = cursor.getString(0);
					} while (cursor.moveToNext());
				}
				if(cursor != null){
					cursor.close();
				}
				
			}

		} catch (Exception e) {
		}
		return path;
	}
}
