/*
 * Copies a bundled city.db asset into a fixed databases directory as data.db, then runs read-only
 * queries on that file. The queries open it through SQLiteDatabase.openOrCreateDatabase rather
 * than through the helper's own connection. LoadDB has to run before the select methods; otherwise
 * the query fails on a fresh empty file, the error is swallowed, and no items are added. Every
 * select method appends to the one instance list cityList and returns it, so several calls on one
 * instance build up a combined list. select also removes adjacent duplicate names and flags the
 * first entry of each initial letter, for an alphabetic index.
 */
package com.n2.familycloud.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.n2.familycloud.data.CityOfChina;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class CityDatabase extends SQLiteOpenHelper {

	/**
	 * Every query and LoadDB append "/data.db" to this path, giving "databases//data.db", which
	 * the file APIs treat as "databases/data.db".
	 */
	static String dbDirPath = "data/data/com.n2.familycloud/databases/";
	/**
	 * Shared by all select methods and never cleared, so results accumulate across calls on the
	 * same instance.
	 */
	private List<CityOfChina>cityList = new ArrayList<CityOfChina>();
	
	public CityDatabase(Context context, String name, SQLiteDatabase.CursorFactory factory,
			int version) {
		// The name, factory and version arguments are ignored; the database is always data.db in
		// dbDirPath at version 1.
		super(context, dbDirPath + "data.db", null, 1);
	}
	public CityDatabase(Context context) {
		// Passes the directory itself as the database name with version 1.
		super(context, dbDirPath, null,1);
		}
	@Override
	public void onCreate(SQLiteDatabase db) {
	}
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}
	/*
	 * 将数据库存放在assets中，读取到手机中
	 */
	public static void LoadDB(Context context) {
		File dbDir = new File(dbDirPath);
		// mkdirs also creates any missing parent directories; its result is not checked.
		if (!dbDir.exists() || !dbDir.isDirectory()) {
			dbDir.mkdirs();
		}
			try {
				InputStream is = context.getResources().getAssets()
						.open("city.db");
				// Any existing data.db is overwritten on each call.
				FileOutputStream os = new FileOutputStream(dbDirPath + "/data.db");
				byte[] buffer = new byte[1024];
				int count = 0;
				// read returns -1 at end of stream, which ends the copy loop.
				while ((count = is.read(buffer)) > 0) {
					os.write(buffer, 0, count);
				}
				is.close();
				os.close();
			} catch (Exception ex) {
			}
		
	}
	/*
	 * 查询数据库中所有市
	 */
	public List<CityOfChina> select() {
		try {
			SQLiteDatabase sqLiteDatabase = SQLiteDatabase.openOrCreateDatabase(
					dbDirPath + "/data.db", null);
			// Returns distinct pairs of DISTRICTCN and DISTRICTEN, sorted by DISTRICTEN.
			String sql = "select distinct  DISTRICTCN,DISTRICTEN from t_city Order by DISTRICTEN asc;";
			Cursor cursor = sqLiteDatabase.rawQuery(sql, null);
			if (cursor != null && cursor.moveToFirst()) {
				do {
					// The query has two columns, so this loop adds each row twice; the
					// adjacent-duplicate pass below collapses each pair to one entry.
					for (int i = 0; i < cursor.getColumnCount(); i++) {
						String name = cursor.getString(cursor
								.getColumnIndex("DISTRICTCN"));
						String shi = cursor.getString(cursor
								.getColumnIndex("DISTRICTEN"));
					
						CityOfChina bean = new CityOfChina();
						// namecn receives the DISTRICTEN value and districten the DISTRICTCN
						// value.
						bean.setNamecn(shi);
						// The initial is the first character uppercased, e.g. "beijing" gives "B";
						// an empty value throws and the catch below ends the read.
						String fristname = shi.substring(0, 1).toUpperCase();
						bean.setInitials(fristname);
						bean.setDistricten(name);
						cityList.add(bean);
					}
				} while (cursor.moveToNext());
			}
			cursor.close();
			sqLiteDatabase.close();
			
		} catch (Exception e) {
		}
		// Removes element i when it matches the next entry by namecn; with [A,A,B,B] the list ends
		// as [A,B].
		for(int i=0;i+1<cityList.size();i++){
			if(cityList.get(i).getNamecn().equals(cityList.get(i+1).getNamecn())){
				cityList.remove(i);
				
			}
		}
		// Flags are true at index 0 and wherever the initial differs from the previous one, e.g.
		// initials A,A,B give true,false,true; this relies on the sorted order.
		for(int i=0;i<cityList.size();i++){
			if(i==0){
				cityList.get(i).setFlag(true);
			}else{
				if(cityList.get(i).getInitials().equals(cityList.get(i-1).getInitials())){
					cityList.get(i).setFlag(false);
				}else{
					cityList.get(i).setFlag(true);
			}
			}
			
		}
		return cityList;
	}
	/*
	 * 查询数据库中所有市
	 */
	public List<CityOfChina> selectPinyin() {
		try {
			SQLiteDatabase sqLiteDatabase = SQLiteDatabase.openOrCreateDatabase(
					dbDirPath + "/data.db", null);
			// A single column, so each distinct DISTRICTEN value is added once, with only namecn
			// set.
			String sql = "select distinct  DISTRICTEN from t_city Order by DISTRICTEN asc;";
			Cursor cursor = sqLiteDatabase.rawQuery(sql, null);
			if (cursor != null && cursor.moveToFirst()) {
				do {
					for (int i = 0; i < cursor.getColumnCount(); i++) {
						String shi = cursor.getString(cursor
								.getColumnIndex("DISTRICTEN"));
						
						CityOfChina bean = new CityOfChina();
						bean.setNamecn(shi);
						cityList.add(bean);
					}
				} while (cursor.moveToNext());
			}
			cursor.close();
			sqLiteDatabase.close();
			
		} catch (Exception e) {
		}
		return cityList;
	}
	/*
	 *查询数据库中所有区
	 */
	public List<CityOfChina> selectQu() {
		try {
			SQLiteDatabase sqLiteDatabase = SQLiteDatabase.openOrCreateDatabase(
					dbDirPath + "/data.db", null);
			// Each distinct NAMECN value is stored in provcn; every item gets only that field.
			String sql = "select distinct  NAMECN from t_city Order by DISTRICTEN asc;";
			Cursor cursor = sqLiteDatabase.rawQuery(sql, null);
			if (cursor != null && cursor.moveToFirst()) {
				do {
					for (int i = 0; i < cursor.getColumnCount(); i++) {
						String city = cursor.getString(cursor
								.getColumnIndex("NAMECN"));
						CityOfChina bean = new CityOfChina();
						bean.setProvcn(city);
						cityList.add(bean);
					}
				} while (cursor.moveToNext());
			}
			cursor.close();
			sqLiteDatabase.close();
			
		} catch (Exception e) {
		}
		return cityList;
	}
	/*
	 *查询数据库中所有区
	 */
	public List<CityOfChina> selectListQu() {
		try {
			SQLiteDatabase sqLiteDatabase = SQLiteDatabase.openOrCreateDatabase(
					dbDirPath + "/data.db", null);
			// Same query and mapping as selectQu, with results appended to the same shared list.
			String sql = "select distinct  NAMECN from t_city Order by DISTRICTEN asc;";
			Cursor cursor = sqLiteDatabase.rawQuery(sql, null);
			if (cursor != null && cursor.moveToFirst()) {
				do {
					for (int i = 0; i < cursor.getColumnCount(); i++) {
						String city = cursor.getString(cursor
								.getColumnIndex("NAMECN"));
						CityOfChina bean = new CityOfChina();
						bean.setProvcn(city);
						cityList.add(bean);
					}
				} while (cursor.moveToNext());
			}
			cursor.close();
			sqLiteDatabase.close();
			
		} catch (Exception e) {
		}
		return cityList;
	}
	/*
	 * 通过市和区查找城市的AreaID
	 */
	public String selectAreaId(String city, String district) {
		String AreaID = null;
		try {
			SQLiteDatabase sqLiteDatabase = SQLiteDatabase.openOrCreateDatabase(
					dbDirPath + "/data.db", null);

			// city binds to DISTRICTCN and district binds to NAMECN, in that order.
			Cursor cursor = sqLiteDatabase
					.rawQuery(
							"select AREAID from t_city where DISTRICTCN = ? and NAMECN = ?;",
							new String[] { city, district });
			// When several rows match, the last AREAID read wins; no match or any failure returns
			// null.
			while (cursor.moveToNext()) {
				AreaID = cursor.getString(cursor.getColumnIndex("AREAID"));
			}

			cursor.close();
			sqLiteDatabase.close();
		} catch (Exception e) {
		}
		return AreaID;
	}
	
	
	
	
}
