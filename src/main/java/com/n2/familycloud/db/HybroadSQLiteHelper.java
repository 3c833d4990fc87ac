/*
 * Keeps a per-account SQLite table of file transfer records. Each record holds a local appUrl, a
 * box-side boxUrl, a command type, a progress value (loadResult), a transfer state (isPause) and a
 * flag column (state). The constructor builds the database path from the application's user name
 * and icebox JID and hands it to the nested SQLiteOpenHelper, which creates or drops and recreates
 * the table. Write and lookup methods open a database, do their work and close it themselves.
 * Methods that return a Cursor instead keep their database in mSqLiteDatabase and first close the
 * one held before. updataSTBPath flags rows with state 1, and updateInformation later refreshes
 * those rows and clears the flag.
 */
package com.n2.familycloud.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.n2.familycloud.appliation.HybroadApplication;
import com.n2.familycloud.data.CloudFileData;
import com.n2.familycloud.data.CloudUpAndDownloadData;
import com.n2.familycloud.log.Hlog;

import java.io.File;

public class HybroadSQLiteHelper{
    private static final String TAG = "HybroadSQLiteHelper";
    /**
     * Static, so every instance shares it. The constructor must finish it before creating
     * DatabaseHelper, whose constructor reads it, and a later instance for another account
     * overwrites it.
     */
    private static String mDataBasePath = "";
    // 声明一个静态常量，用于标识数据库路径  
    private static final String DB_PATH = "/data/data/com.n2.familycloud/databases";

    /**
     * Columns left out of an insert take these defaults: isPause 2, loadResult 0, state 0, and 0
     * for cmdType, fileType, songId and albumId. The time column has no declared type and keeps
     * the text stored in it; getNearlyByDay needs SQLite's julianday to parse that text.
     */
    static final String DATABASE_CREATE = 
         "create table hybroad( _id integer primary key autoincrement, "
         + "name text not null, size text not null, time not null, appUrl text not null, boxUrl text not null, folderID integer not null, "
         + "cmdType integer default 0, mntdir text not null, loadResult integer default 0, isPause integer default 2, "
         + "fileType integer not null default 0, songId default 0, albumId default 0, state integer default 0);";

    private static final String DATABASE_NAME = "Hybroad.db";
    private static final String DATABASE_TABLE = "hybroad";
    /**
     * Raising this number makes onUpgrade drop the table, which loses every saved record.
     */
    private static final int DATABASE_VERSION = 5;

    private final static String KEY_ROWID     = "_id";
    private final static String KEY_APPURL   = "appUrl";
    private final static String KEY_BOXURL  = "boxUrl";
    private final static String KEY_CMDTYPE  = "cmdType";
    private final static String KEY_RESULT    = "loadResult";
    public final static String KEY_NAME      = "name";
    public final static String KEY_FOLDER    = "folderID";
    public final static String KEY_MNTDIR    = "mntdir";
    private final static String KEY_SIZE     = "size";
    public final static String KEY_TIME      = "time";
    private final static String KEY_ISPAUSE  = "isPause";
    private final static String KEY_FILETYPE = "fileType";
    private final static String KEY_SONGID   = "songId";
    private final static String KEY_ALBUMID   = "albumId";
    private final static String KEY_STATE   = "state";

    private Context mContext = null;
    DatabaseHelper mDBHelper;
    /**
     * Holds the database behind the most recently returned Cursor. Every Cursor-returning method
     * and close() close it, so a caller must finish reading one Cursor before calling another such
     * method.
     */
    SQLiteDatabase mSqLiteDatabase = null;

    public HybroadSQLiteHelper(Context cxt) {
        Log.i(TAG, "HybroadSQLiteHelper...");
        mContext = cxt;
        HybroadApplication applicaton = (HybroadApplication) mContext.getApplicationContext();
        mDataBasePath = DB_PATH + "/" + applicaton.getUserName() + "/"
                + applicaton.getIceboxJid() + "/";
        
        File file = new File(mDataBasePath);
        if (!file.exists()) {
            // The nested per-account directories must exist before SQLite can create the database
            // file inside them.
            file.mkdirs();
        }

        mDataBasePath += DATABASE_NAME;
        Hlog.i(true, TAG, "mDataBasePath:" + mDataBasePath);

        // Must come after mDataBasePath is complete, because the helper's constructor passes that
        // full path as the database name.
        mDBHelper = new DatabaseHelper(mContext);
    }
    
    public String getDBPath() {
        return mDataBasePath;
    }
    
    public void close() {
        if (mSqLiteDatabase != null) {
            mSqLiteDatabase.close();
            mSqLiteDatabase = null;
        }
    }


    /**
     * @return 新插入行的Id，若该appUrl已存在则为更新的行数
     */
    public long insertLocalData(String appUrl, String boxUrl, String name, int folderID, String mntdir, long size, String time, int cmdtype, int fileType, int songId, int albumId) {
        
        Log.i(TAG, "HybroadSQLiteHelper...insertLocalData");
        // Command types 207 and 206 are stored as 202 and 201, so later lookups by cmdType only
        // need to match the latter two.
        if(cmdtype == 207) {
            cmdtype = 202;
        } else if(cmdtype == 206) {
            cmdtype = 201;
        }
        
        long lRet;
        SQLiteDatabase db = mDBHelper.getWritableDatabase();
        // Matches on appUrl alone, whatever the cmdType, so each appUrl keeps at most one row
        // here.
        Cursor cursor = db.rawQuery("Select " + KEY_ROWID + " from " + DATABASE_TABLE + " where " + KEY_APPURL + " = ?", new String[]{appUrl});
        ContentValues initialValues = new ContentValues();
        initialValues.put(KEY_APPURL, appUrl);
        initialValues.put(KEY_BOXURL, boxUrl);
        initialValues.put(KEY_CMDTYPE, cmdtype);
        // Progress is reset to 0 and isPause to the Waiting ordinal, both for a new row and for a
        // reused one.
        initialValues.put(KEY_RESULT, 0);
        initialValues.put(KEY_NAME, name);
        initialValues.put(KEY_FOLDER, folderID);
        initialValues.put(KEY_MNTDIR, mntdir);
        initialValues.put(KEY_SIZE, size);
        initialValues.put(KEY_TIME, time);
        initialValues.put(KEY_FILETYPE, fileType);
        initialValues.put(KEY_SONGID, songId);
        initialValues.put(KEY_ALBUMID, albumId);
        initialValues.put(KEY_ISPAUSE, CloudUpAndDownloadData.TransferState.Waiting.ordinal());
        
        // If a row exists it is overwritten in place, and lRet is the count of changed rows.
        // Otherwise lRet is the new row id, or -1 if the insert fails.
        if(cursor != null && cursor.moveToFirst()) {
            long id = cursor.getInt(cursor.getColumnIndex(KEY_ROWID));
            lRet = db.update(DATABASE_TABLE, initialValues, KEY_ROWID + " = " + id, null);
            
        } else {
            lRet = db.insert(DATABASE_TABLE, null, initialValues);
            db.close();
            Log.i(TAG, "insertLocalData:" + lRet);
        }

        return lRet;
    }
    
    public boolean deleteLocalDate(long rowId) {
        boolean state = false;
        SQLiteDatabase db = mDBHelper.getWritableDatabase();
        // Returns true only if a row with that _id existed and was removed.
        if (db.delete(DATABASE_TABLE, KEY_ROWID + "=" + rowId, null) > 0)
            state = true;
        else
            state = false;
        
        db.close();
        return state;
    }
    
    public boolean deleteFinishedData(int cmdtype) {
        boolean state = false;
        SQLiteDatabase db = mDBHelper.getWritableDatabase();
        
        // Removes all rows of the given command type whose isPause is 3, the same value the
        // getFinish queries select on. Returns true if at least one row went.
        int rs = db.delete(DATABASE_TABLE, KEY_ISPAUSE + " == 3 AND " + KEY_CMDTYPE + " = ?", new String[]{cmdtype+""});
        if (rs > 0) {
            state = true;
        } else {
            state = false;
        }
        
        db.close();
        
        return state;
    }
    
    public boolean deleteUploadingData(int id) {
        boolean state = false;
        
        SQLiteDatabase db = mDBHelper.getWritableDatabase();
        // Deletes by _id, the same as deleteLocalDate, but closes the database before checking the
        // count.
        int rs = db.delete(DATABASE_TABLE, "" +KEY_ROWID+"="+id, null);
        db.close();
        if (rs > 0) {
            state = true;
        } else {
            state = false;
        }
        
        return state;
    }
    
    public Cursor getAllLocalData(int cmdType) {
        if (mSqLiteDatabase != null) {
            mSqLiteDatabase.close();
        }
        Cursor c = null;
        mSqLiteDatabase =  mDBHelper.getReadableDatabase();
          // Returns rows of one command type whose isPause is anything but 3, the complement of
          // getFinishData(int).
          c = mSqLiteDatabase.rawQuery("Select * from " + DATABASE_TABLE + " where " + KEY_CMDTYPE + " = " + cmdType + "  AND " + KEY_ISPAUSE + " != 3", null);
        
        return c;
    }
    
    public Cursor getAllLocaldata(int cmdType) {
        if (mSqLiteDatabase != null) {
            mSqLiteDatabase.close();
        }
        Cursor cursor = null;
        mSqLiteDatabase =  mDBHelper.getReadableDatabase();
          // Unlike getAllLocalData, returns every row of the command type, including rows at
          // isPause 3.
          cursor = mSqLiteDatabase.rawQuery("Select * from " + DATABASE_TABLE + " where "+KEY_CMDTYPE+" = "+ cmdType, null);
        
        return cursor;
    }
    
    public Cursor getFinishData(int cmdType) {
        if (mSqLiteDatabase != null) {
            mSqLiteDatabase.close();
        }
        Cursor c = null;
        mSqLiteDatabase =  mDBHelper.getReadableDatabase();
        // Returns rows of one command type whose isPause is 3.
        c = mSqLiteDatabase.rawQuery("Select * from "+DATABASE_TABLE+" where "+KEY_CMDTYPE+" = ?"
                + "  AND "+KEY_ISPAUSE+" = 3", new String[]{cmdType+""});
        
        return c;
    }
    
    public Cursor getFinishDataById(int cloudId) {
        if (mSqLiteDatabase != null) {
            mSqLiteDatabase.close();
        }
        mSqLiteDatabase =  mDBHelper.getReadableDatabase();
        // Selects the single row with this _id, and only if its isPause is 3; otherwise the Cursor
        // is empty.
        Cursor c = mSqLiteDatabase.rawQuery("Select * from "+DATABASE_TABLE+" where "+KEY_ROWID+" = ?"
                + "  AND "+KEY_ISPAUSE+" = 3", new String[]{cloudId+""});
        
        return c;
    }
    
    public String getFinishData(String boxPath) {
        String path = null;
        SQLiteDatabase db = mDBHelper.getReadableDatabase();
        // Only cmdType 202 rows with isPause 3 and the exact boxUrl match. Returns the appUrl of
        // the first such row, or null when none matches.
        Cursor c = db.rawQuery("Select * from "+DATABASE_TABLE+" where "+KEY_CMDTYPE+" = ?"
                + "  AND "+KEY_ISPAUSE+" = 3 AND  " + KEY_BOXURL + " == ?", new String[]{"202", boxPath});
        if (c != null && c.moveToFirst()) {
            path = c.getString(c.getColumnIndex(KEY_APPURL));
        } else {
            db.close();
        }
        
        return path;
    }
    
    public String getDownloadFinish(int folderID, String name, String mntdir) {
        String path = null;
        SQLiteDatabase db = mDBHelper.getWritableDatabase();
        // Same idea as getFinishData(String), but matches folder ID, mount dir and name instead of
        // boxUrl. Returns null when no finished cmdType-202 row fits.
        Cursor c = db.rawQuery("Select "+KEY_APPURL+" from "+DATABASE_TABLE+" where "+KEY_CMDTYPE+" =  202 AND "+KEY_FOLDER
                +" = " + folderID + " AND "+KEY_MNTDIR+" = ?" +" AND "+KEY_NAME+" = ?"
                        + " AND " + KEY_ISPAUSE + " = 3", new String[]{mntdir, name});
        if(c.moveToFirst()) {
            path = c.getString(c.getColumnIndexOrThrow(KEY_APPURL));
            c.close();
            db.close();
        }else {
            c.close();
            db.close();
        }
        
        return  path;
    }
    
    public int getdownloadingProgress(String appPath) {
        SQLiteDatabase db = mDBHelper.getReadableDatabase();
        int progess = -1;
        // Returns loadResult of the cmdType-202 row with this appUrl. The -1 for no row lets
        // callers tell a missing record from a progress of 0.
        Cursor c = db.rawQuery("Select * from "+DATABASE_TABLE+" where "+KEY_CMDTYPE+" = ?"
                + "  AND  " + KEY_APPURL + " == ?", new String[]{"202", appPath});
        if (c != null && c.moveToFirst()) {
            progess = c.getInt(c.getColumnIndex(KEY_RESULT));
        } else {
            db.close();
        }
        
        return  progess;
    }
    
    public Cursor getDataByAppPath(String appPath, int cmdType) {
        if (mSqLiteDatabase != null) {
            mSqLiteDatabase.close();
        }
        Cursor cursor = null;
        mSqLiteDatabase =  mDBHelper.getReadableDatabase();
        // cmdType is joined in as a number, while appPath is bound as a parameter.
        cursor = mSqLiteDatabase.rawQuery("Select * from "+DATABASE_TABLE+" where "
                +KEY_CMDTYPE+" = "+ cmdType + "  AND  " + KEY_APPURL + " = ?", new String[]{appPath});
        return cursor;
    }

    public Cursor getLocalDataByID(long rowId) throws SQLException {
        if (mSqLiteDatabase != null) {
            mSqLiteDatabase.close();
        }
        mSqLiteDatabase =  mDBHelper.getReadableDatabase();
        // Fetches only _id, appUrl, boxUrl, cmdType and loadResult, with DISTINCT set.
        Cursor mCursor =
                mSqLiteDatabase.query(true, DATABASE_TABLE, new String[] { KEY_ROWID,
                        KEY_APPURL, KEY_BOXURL, KEY_CMDTYPE,
                        KEY_RESULT }, KEY_ROWID + "=" + rowId, null,
                        null, null, null, null);
        if (mCursor != null) {
            // The Cursor comes back already on its first row. For an unknown id moveToFirst is
            // false and the Cursor is empty, so callers should check getCount.
            mCursor.moveToFirst();
        }
        return mCursor;
    }
    
    public Cursor getNearlyByType(DataType type) {
        if (mSqLiteDatabase != null) {
            mSqLiteDatabase.close();
        }
        mSqLiteDatabase = mDBHelper.getReadableDatabase();
        
        // Picks rows whose fileType equals the ordinal of type and whose isPause equals the
        // Finished ordinal, sorted by the time text with the newest first.
        String sql = "SELECT * FROM " + DATABASE_TABLE + " WHERE " + KEY_FILETYPE + " = " + type.ordinal() + " AND " + KEY_ISPAUSE + " = " 
                        + CloudUpAndDownloadData.TransferState.Finished.ordinal() + " " + "ORDER BY " + KEY_TIME + " ";
        sql += "DESC";
        Hlog.i(true, TAG, "SQL:"+sql);
        
        Cursor itemCursor = mSqLiteDatabase.rawQuery(sql, null);
        return itemCursor;
    }
    
    
    public Cursor getNearlyByDay(int nearDay) {
        if (mSqLiteDatabase != null) {
            mSqLiteDatabase.close();
        }
        mSqLiteDatabase = mDBHelper.getReadableDatabase();
        
        // Keeps finished rows whose age in days is below nearDay. With nearDay 7, a time 3.5 days
        // ago gives 3.5 < 7 and is kept. If julianday cannot parse the time, it yields NULL, the
        // comparison is not true, and the row is left out.
        String sql = "SELECT * FROM " + DATABASE_TABLE + " WHERE julianday(datetime('now','localtime'))-julianday(" + KEY_TIME + ") < " + nearDay + " AND " 
                + KEY_ISPAUSE + " = " + CloudUpAndDownloadData.TransferState.Finished.ordinal() + " ORDER BY " + KEY_TIME + " ";
        sql += "DESC";
        Hlog.i(true, TAG, "getNearlyByDay -> SQL:" + sql);
        
        return mSqLiteDatabase.rawQuery(sql, null);
    }
    
    public boolean updateLocalData(String appPath, int loadresult, int cmdType) {
        SQLiteDatabase db = mDBHelper.getWritableDatabase();
        boolean state = false;
 
        ContentValues args = new ContentValues();
        args.put(KEY_RESULT, loadresult);
        // Recording a result also forces isPause to 0 on the rows that match both appUrl and
        // cmdType.
        args.put(KEY_ISPAUSE, 0);
  
        Hlog.i(true, TAG, " appPath:" + appPath + "  loadresult:" + loadresult);
        if (db.update(DATABASE_TABLE, args, KEY_APPURL + "=? AND "+KEY_CMDTYPE +" = " + cmdType, new String[]{appPath}) > 0)
            state = true;
        else
            state = false;
        
        db.close();
        Log.i(TAG, "state:"+state);
        return state;
    }
    
    public boolean updataSTBPath(String old_appPath,String boxPath) {
        SQLiteDatabase db = mDBHelper.getWritableDatabase();
        boolean state = false;
 
        ContentValues args = new ContentValues();
        args.put(KEY_STATE, 1);
        args.put(KEY_BOXURL, boxPath);
  
        // The first argument is compared with boxUrl, not appUrl. Matching cmdType-202 rows get
        // the new boxUrl and state 1, which queues them for updateInformation.
        if (db.update(DATABASE_TABLE, args, KEY_BOXURL + " = ? AND "+KEY_CMDTYPE+" = 202", new String[]{old_appPath}) > 0)
            state = true;
        else 
            state = false;
        
        db.close();
        return state;
    }
    
    public void updateInformation(){
        SQLiteDatabase db = mDBHelper.getWritableDatabase();
        
        // Works through the rows flagged by updataSTBPath.
        String sql = "SELECT "+KEY_BOXURL+" FROM " + DATABASE_TABLE + " where " + KEY_STATE + " = 1";
        Cursor cursor = db.rawQuery(sql, null);
        if (cursor != null && cursor.moveToFirst()) {
            do {
                String boxPath = cursor.getString(0);
                CloudFileData data = HybroadDataBase.getFile(boxPath);
                // Only when HybroadDataBase.getFile returns data does the row get a new mntdir and
                // folderID and have state reset to 0. Other rows keep state 1 and are tried again
                // on the next call.
                if (data != null) {
                    ContentValues args = new ContentValues();
                    args.put(KEY_STATE, 0);
                    args.put(KEY_MNTDIR,data.getMntDir());
                    args.put(KEY_FOLDER, data.getFolderID());
                    // Updates every row with this boxUrl, whatever its cmdType.
                    db.update(DATABASE_TABLE, args, KEY_BOXURL+" = ? ", new String[]{boxPath});
                }
            } while(cursor.moveToNext());
            cursor.close();
        }
        db.close();
    }
    
    public boolean initTransferState() {
        // Passing -1 means no cmdType filter, so matching rows of all command types are changed.
        return initTransferState(-1);
    }
    
    public boolean initTransferState(int commnd) {
        boolean state = false;
        String where = "(" + KEY_ISPAUSE + " = 0 OR " + KEY_ISPAUSE + " = 2) ";
        // Only 201 or 202 narrow the update. For example, 201 gives "(isPause = 0 OR isPause = 2)
        // AND cmdType = 201", while any other value such as 203 leaves the filter on isPause
        // alone.
        if (201 == commnd || 202 == commnd) {
            where += " AND "+KEY_CMDTYPE+" = " + commnd;
        }
        
        SQLiteDatabase db = mDBHelper.getWritableDatabase();
        
        ContentValues args = new ContentValues();
        // Every row at isPause 0 or 2 that passes the filter is moved to isPause 1. Returns true
        // if any row changed.
        args.put(KEY_ISPAUSE, 1);
        if (db.update(DATABASE_TABLE, args, where, null) > 0)
            state = true;
        else
            state = false;
        db.close();
        
        return state;
    }
    
    public boolean updateLocalData(String appPath, int isPause) {
        boolean state = false;
        Log.i(TAG, "appUrl"+ appPath+"   isPause:"+isPause);
        SQLiteDatabase db = mDBHelper.getWritableDatabase();
        ContentValues args = new ContentValues();
        args.put(KEY_ISPAUSE, isPause);
        // Reaching the Finished ordinal also sets loadResult to 101.
        if(isPause == CloudUpAndDownloadData.TransferState.Finished.ordinal())
            args.put(KEY_RESULT, 101);
        // Matches on appUrl only, so rows of every command type with that appUrl change.
        if (db.update(DATABASE_TABLE, args, KEY_APPURL + "=?", new String[]{appPath}) > 0)
            state = true;
        else
            state = false;
        
        db.close();
        
        Log.i(TAG, "appUrl:"+ appPath+"   state:"+state);
        return state;
    }

    /**
     * Static, and it reads the outer static mDataBasePath, so it opens whichever account path was
     * set most recently.
     */
    private static class DatabaseHelper extends SQLiteOpenHelper {

        public DatabaseHelper(Context context) {
            super(context, mDataBasePath, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            Log.i(TAG, "DatabaseHelper...onCreate");
            try{
                // A failed create is only printed, so the helper goes on as though the table
                // exists.
                db.execSQL(DATABASE_CREATE);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion,
                        int newVersion) {
            Log.i(TAG, "Upgrading database from version " + oldVersion + "to "
                            + newVersion + ", which will destroy all old data");
            // Nothing is migrated: each version change discards all rows and recreates an empty
            // table.
            db.execSQL("DROP TABLE IF EXISTS " + DATABASE_TABLE);
            onCreate(db);
        }
    }

}
