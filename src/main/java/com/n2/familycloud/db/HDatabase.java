/*
 * Keeps three SQLite stores for each account, plus a helper that copies a file to external
 * storage. The singleton HDatabase takes the application's user name and icebox jid to build its
 * directories. It opens BackupDatabase and NearlyDatabase under "database/<user>/<jid>/" and
 * NoticeDatabase one level up under "database/<user>/", so every jid of one user shares the
 * notices. BackupDatabase keeps entries keyed by appUrl and reuses the row with id 1 as a progress
 * counter. NoticeDatabase keeps notices with a state flag, and NearlyDatabase keeps file entries
 * keyed by name that it turns into cloud data objects on read. The paths are fixed when the
 * instance is built, so a different user or jid takes effect only after clear and a new
 * getIntance.
 */
package com.n2.familycloud.db;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Environment;
import android.util.Log;

import com.n2.familycloud.appliation.HybroadApplication;
import com.n2.familycloud.data.CloudAudioData;
import com.n2.familycloud.data.CloudFileData;
import com.n2.familycloud.data.CloudImageData;
import com.n2.familycloud.data.CloudObjectData;
import com.n2.familycloud.data.CloudVideoData;
import com.n2.familycloud.data.SystemData;
import com.n2.familycloud.ui.util.OrderUtils;
import com.n2.familycloud.ui.util.TimeFormat;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class HDatabase {
    private static final String TAG = "HDatabase";
    /**
     * Gates the Log.i tracing in BackupDatabase and in NoticeDatabase's four-argument insert;
     * NearlyDatabase logs whatever this value is.
     */
    private static final boolean BUG = true;
    /**
     * Created lazily by getIntance and reset only by clear, so the paths it was built with stay in
     * force until then.
     */
    private static HDatabase mHDatabase = null;
    /**
     * Set by the constructor from the context's application context, which must be a
     * HybroadApplication or the cast throws ClassCastException.
     */
    private static HybroadApplication mApplication = null;

    /**
     * Root of every database file: "<parent of the files dir>/database/", a sibling of the app's
     * files directory.
     */
    @SuppressLint("SdCardPath")
    private final String DB_PATH;

    /**
     * Public handles that callers use after getIntance; each one is created once per HDatabase
     * instance.
     */
    public BackupDatabase BackupDatabase;
    public NoticeDatabase NoticeDatabase;
    public NearlyDatabase NearlyDatabase;

    /**
     * Builds the instance on the first call only; on later calls the context argument is ignored
     * and the cached paths are reused.
     */
    public static HDatabase getIntance(Context context) {
        if (mHDatabase == null) {
            mHDatabase = new HDatabase(context);
        }

        return mHDatabase;
    }
    
    private HDatabase(Context context) {
        mApplication = (HybroadApplication) context.getApplicationContext();
        
        DB_PATH = context.getFilesDir().getParent() + "/database/";
        // Per-jid directory; the backup and Nearly files live here, and the notice file lives in
        // its parent.
        String user_path = DB_PATH + mApplication.getUserName() + "/" + mApplication.getIceboxJid() + "/";
        File file = new File(user_path);

        // mkdirs also creates the user-level parent, so both database directories exist before any
        // helper opens a file.
        if (!file.exists()) {
            file.mkdirs();
        }

        // The helpers only record their file path here; SQLiteOpenHelper opens or creates the
        // file, running onCreate or onUpgrade, on the first getWritableDatabase or
        // getReadableDatabase call.
        BackupDatabase = new BackupDatabase(context, user_path);
        NoticeDatabase = new NoticeDatabase(context, DB_PATH + mApplication.getUserName() + "/");
        NearlyDatabase = new NearlyDatabase(context, user_path);
    }

    /**
     * Drops the cached instance so that the next getIntance rebuilds every path from the
     * application's current user name and jid.
     */
    public static void clear() {
        mHDatabase = null;
    }

    /**
     * Backup table in which each row maps an appUrl to an iceboxUrl with a time, except the row
     * with id 1. Record reuses that row for progress: appUrl holds the total, iceboxUrl the done
     * count and time the pause flag, all stored as text.
     */
    public class BackupDatabase extends SQLiteOpenHelper {
        private static final String DB_NAME = "HybroadBackup.db";
        private static final String DB_TABLE_NAME = "ablum";
        private static final String DB_KEY_ID = "id";
        private static final String DB_KEY_APP_URL = "appUrl";
        private static final String DB_KEY_ICEBOX_RUL = "iceboxUrl";
        private static final String DB_KEY_TIME = "time";
        /**
         * Raising this makes onUpgrade wipe the table, the progress row included.
         */
        private static final int DB_VERSION = 2;

        private BackupDatabase(Context context, String path) {
            super(context, path + DB_NAME, null, DB_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // All three data columns are not null, which is why Record writes "-1", "0" and "0"
            // rather than leaving any column out.
            try {
                StringBuffer sBuffer = new StringBuffer();
                sBuffer.append("create table ");
                sBuffer.append(DB_TABLE_NAME);
                sBuffer.append(" ( ");
                sBuffer.append(DB_KEY_ID);
                sBuffer.append(" integer primary key autoincrement, ");
                sBuffer.append(DB_KEY_APP_URL);
                sBuffer.append(" text not null, ");
                sBuffer.append(DB_KEY_ICEBOX_RUL);
                sBuffer.append(" text not null, ");
                sBuffer.append(DB_KEY_TIME);
                sBuffer.append(" text not null);");

                db.execSQL(sBuffer.toString());
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            Log.i(TAG, "Upgrading database from version " + oldVersion + "to " + newVersion + ", which will destroy all old data");
            // Drops and rebuilds the table on any upgrade, so every backup record and the progress
            // are lost.
            db.execSQL("DROP TABLE IF EXISTS " + DB_TABLE_NAME);
            onCreate(db);
        }

        // 记录备份信息
        public synchronized boolean recordInit() {
            // Resets progress to total -1, done 0 and pause 0. On an empty table it inserts that
            // row instead, and the row gets id 1 only if no baseInsert row was written first.
            return Record(0, -1, 0);
        }

        /**
         * Stores count as the total and keeps the done count and pause flag; for example,
         * recordInit followed by recordTotalCount(10) makes getProgress return {10, 0, 0}.
         */
        public synchronized boolean recordTotalCount(int count) {
            return Record(count, 0, 0);
        }

        /**
         * Any non-zero isPause goes into the time column and nothing else changes.
         */
        public synchronized boolean recordPause(int isPause) {
            return Record(0, 0, isPause);
        }

        /**
         * Lowers the stored total by one, reading the current total back from the row.
         */
        public synchronized boolean recordDelNoExistData() {
            return Record(0, -2, 0);
        }

        /**
         * 存储备份状态变化，进度保存在id为1的行中
         * 
         * @param count
         *            总数，state为0时写入
         * @param state
         *            -1重置，0写入总数，-2总数减1，其他值已备份数加1
         * @param ispause
         *            非0时只写入暂停状态，忽略其他参数
         * @return 始终返回true
         */
        private boolean Record(int count, int state, int ispause) {
            if (BUG) {
                Log.i(TAG, "Record -> count:" + count + "  state:" + state + " ispause:" + ispause);
            }

            SQLiteDatabase sqLiteDatabase = getWritableDatabase();
            ContentValues initialValues = new ContentValues();

            // Progress lives only in the row with id 1. When that row is missing, the branches
            // below are skipped and a reset row is inserted, so the first call on an empty table
            // ignores its arguments.
            String sql = "SELECT * FROM " + DB_TABLE_NAME + " WHERE " + DB_KEY_ID + "= 1;";
            Cursor cursor = null;

            boolean ishave = false;
            cursor = sqLiteDatabase.rawQuery(sql, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    ishave = true;
                }

                if (ishave) {
                    // The order of the branches sets the precedence: a non-zero ispause wins over
                    // any state, then -1, 0 and -2 are matched, and any other state counts one
                    // more finished item. For example, Record(0, 1, 0) on a row whose iceboxUrl is
                    // "3" writes "4".
                    if (ispause != 0) {
                        initialValues.put(DB_KEY_TIME, String.valueOf(ispause));
                    } else if (state == -1) {
                        initialValues.put(DB_KEY_APP_URL, "-1");
                        initialValues.put(DB_KEY_ICEBOX_RUL, "0");
                        initialValues.put(DB_KEY_TIME, "0");
                    } else if (state == 0) {
                        initialValues.put(DB_KEY_APP_URL, String.valueOf(count));
                    } else if (state == -2) {
                        // getInt converts the stored text back to a number, so a total of "10"
                        // becomes 10 and "9" is written.
                        initialValues.put(DB_KEY_APP_URL, String.valueOf(cursor.getInt(cursor.getColumnIndex(DB_KEY_APP_URL)) - 1));
                    } else {
                        initialValues.put(DB_KEY_ICEBOX_RUL, String.valueOf(cursor.getInt(cursor.getColumnIndex(DB_KEY_ICEBOX_RUL)) + 1));
                    }

                    // Only the columns put above change; the others keep their stored values.
                    sqLiteDatabase.update(DB_TABLE_NAME, initialValues, DB_KEY_ID + " = " + 1, null);
                } else {
                    // Fresh progress row with total -1, done 0 and pause 0; on an empty table
                    // autoincrement gives it id 1.
                    initialValues.put(DB_KEY_APP_URL, "-1");
                    initialValues.put(DB_KEY_ICEBOX_RUL, "0");
                    initialValues.put(DB_KEY_TIME, "0");
                    sqLiteDatabase.insert(DB_TABLE_NAME, null, initialValues);
                }

                cursor.close();
                cursor = null;
            }

            return true;
        }

        public synchronized boolean insert(String appUrl, String iceboxUrl) {
            if (BUG) {
                Log.i(TAG, "insert -> appUrl:" + appUrl + "  iceboxUrl:" + iceboxUrl);
            }

            // The stored time comes from baseInsert; the progress step below runs whether or not
            // that write succeeded.
            long rowCount = baseInsert(appUrl, iceboxUrl);

            // Bumps the done count by one through the last branch of Record, because state 1
            // matches none of the special values.
            Record(0, 1, 0);
            // True when baseInsert reports a positive updated-row count or row id.
            return rowCount > 0 ? true : false;
        }

        /**
         * 添加或更新
         */
        public synchronized int baseInsert(String appUrl, String iceboxUrl) {
            // Upserts by appUrl: the first row with the same appUrl is updated with the new
            // iceboxUrl and the current time, and otherwise a row is inserted. The int result is
            // the updated-row count (1 on a match), the new row id, or -1 if the insert fails.
            // Unlike insert, it leaves progress alone.
            if (BUG) {
                Log.i(TAG, "insert -> appUrl:" + appUrl + "  iceboxUrl:" + iceboxUrl);
            }

            SQLiteDatabase sqLiteDatabase = getWritableDatabase();
            ContentValues initialValues = new ContentValues();
            initialValues.put(DB_KEY_APP_URL, appUrl);
            initialValues.put(DB_KEY_ICEBOX_RUL, iceboxUrl);
            // Epoch milliseconds go into the text time column, the same column that holds the
            // pause flag in the progress row.
            initialValues.put(DB_KEY_TIME, System.currentTimeMillis());

            long rowCount = 0;
            Cursor cursor = sqLiteDatabase.rawQuery("SELECT " + DB_KEY_ID + " FROM " + DB_TABLE_NAME + " WHERE " + DB_KEY_APP_URL + " = ?", new String[] { appUrl });
            if (cursor.moveToFirst()) {
                int id = cursor.getInt(cursor.getColumnIndexOrThrow(DB_KEY_ID));
                rowCount = sqLiteDatabase.update(DB_TABLE_NAME, initialValues, DB_KEY_ID + " = " + id, null);
            } else {
                rowCount = sqLiteDatabase.insert(DB_TABLE_NAME, null, initialValues);
            }
            cursor.close();

            return (int) rowCount;
        }

        /**
         * 判断是否备份
         */
        public boolean backuped(String appUrl) {
            // True when at least one row has exactly this appUrl; the call only reads and leaves
            // progress untouched.
            SQLiteDatabase sqLiteDatabase = getReadableDatabase();
            Cursor cursor = sqLiteDatabase.rawQuery("SELECT " + DB_KEY_ID + " FROM " + DB_TABLE_NAME + " WHERE " + DB_KEY_APP_URL + " = ?", new String[] { appUrl });
            int count = cursor.getCount();
            cursor.close();
            return count > 0 ? true : false;
        }

        // 获取备份进度
        public int[] getProgress() {
            // Returns {total, done, pauseFlag} from row id 1, or null when that row is missing or
            // the total is still -1. For example, recordInit, recordTotalCount(10), three insert
            // calls and recordPause(1) give {10, 3, 1}.
            if (BUG) {
                Log.i(TAG, "getProgress");
            }

            int[] req = null;

            SQLiteDatabase sqLiteDatabase = getReadableDatabase();
            int totalCount = -1, compliteCount = 0;

            String sql = "SELECT * FROM " + DB_TABLE_NAME + " WHERE " + DB_KEY_ID + " = 1;";
            Cursor cursor = null;
            cursor = sqLiteDatabase.rawQuery(sql, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    totalCount = cursor.getInt(cursor.getColumnIndex(DB_KEY_APP_URL));
                    compliteCount = cursor.getInt(cursor.getColumnIndex(DB_KEY_ICEBOX_RUL));
                    int state = cursor.getInt(cursor.getColumnIndex(DB_KEY_TIME));
                    // -1 is what recordInit writes, so a reset run reports null rather than {-1,
                    // 0, 0}.
                    if (totalCount != -1) {
                        req = new int[] { totalCount, compliteCount, state };
                    }
                }

                cursor.close();
            }

            if (req != null && BUG) {
                Log.i(TAG, "getProgress-> totalCount:" + req[0] + "  compliteCount:" + req[1]);
            }

            return req;
        }
    }

    /**
     * Notice table in which each row has a title, a time string, an integer type, optional body
     * text and a state. getNewNoticeCount treats any state other than 0 as new.
     */
    public class NoticeDatabase extends SQLiteOpenHelper {
        private static final String DB_NAME = "HybroadNotice.db";
        private static final String DB_TABLE_NAME = "notice";
        private static final String DB_KEY_ID = "id";
        private static final String DB_KEY_NOTICE_TEXT = "noticeText";
        private static final String DB_KEY_STATE = "state";
        private static final String DB_KEY_TIME = "time";
        private static final String DB_KEY_TITLE = "title";
        private static final String DB_KEY_TYPE = "type";
        /**
         * state defaults to 1 and type to 0 when an insert leaves them out; time and title are not
         * null.
         */
        private static final String DB_CREATE_TABLE = "create table "
                + DB_TABLE_NAME + "( " + DB_KEY_ID + " integer primary key autoincrement, " + DB_KEY_NOTICE_TEXT
                + " text , " + DB_KEY_STATE + " Integer default 1, "
                + DB_KEY_TIME + " text not null, " + DB_KEY_TYPE + " Integer default 0, " + DB_KEY_TITLE + " text not null);";
        private static final int DB_VERSION = 5;

        private NoticeDatabase(Context context, String path) {
            super(context, path + DB_NAME, null, DB_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            try {
                db.execSQL(DB_CREATE_TABLE);
            } catch (android.database.SQLException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Like the other helpers, any upgrade drops every stored notice.
            Log.i(TAG, "Upgrading database from version " + oldVersion + "to " + newVersion + ", which will destroy all old data");
            db.execSQL("DROP TABLE IF EXISTS " + DB_TABLE_NAME);
            onCreate(db);
        }

        // 存储请求信息
        public boolean insert(String title, String time, int type) {
            // Stores an empty body, so the row keeps the default state 1 rather than 2.
            return insert(title, time, "", type);
        }

        public synchronized boolean insert(String title, String time,
                String notice, int type) {
            if (BUG) {
                Log.i(TAG, "insert -> title:" + title + "  notice:" + notice
                        + "  time :" + time);
            }

            SQLiteDatabase sqLiteDatabase = getWritableDatabase();
            ContentValues initialValues = new ContentValues();
            initialValues.put(DB_KEY_TITLE, title);
            initialValues.put(DB_KEY_TIME, time);
            initialValues.put(DB_KEY_TYPE, type);
            initialValues.put(DB_KEY_NOTICE_TEXT, notice);
            // A body starting with "http" gives the row state 2. updataSystemNotice clears only
            // state 1, so such rows stay counted as new until updateState targets them.
            if (notice != null && notice.startsWith("http")) {
                initialValues.put(DB_KEY_STATE, 2);
            }
            // SQLiteDatabase.insert returns -1 when a constraint fails, for example a null title
            // or time, and then the result is false.
            return sqLiteDatabase.insert(DB_TABLE_NAME, null, initialValues) > 0 ? true
                    : false;
        }

        public int getNewNoticeCount() {
            // Counts the rows whose state is not 0, so rows in state 1 and state 2 are both
            // included.
            Cursor cursor = getReadableDatabase().rawQuery(
                    "SELECT count(" + DB_KEY_ID + ") FROM " + DB_TABLE_NAME + " WHERE " + DB_KEY_STATE + " != 0;", null);

            int count = 0;
            if (cursor != null && cursor.moveToFirst()) {
                count = cursor.getInt(0);
            }
            cursor.close();

            return count;
        }

        /**
         * Lists every notice newest first by id, passing the title, not the body, into SystemData.
         */
        public List<SystemData> getNotice() {
            List<SystemData> list = new ArrayList<SystemData>();
            SystemData systemData = null;

            Cursor cursor = getReadableDatabase().rawQuery(
                    "SELECT * FROM " + DB_TABLE_NAME + " ORDER BY "
                            + DB_KEY_ID + " DESC", null);
            int id;
            int type;
            String time;
            String notice;

            if (cursor != null && cursor.moveToFirst()) {
                do {
                    id = cursor.getInt(cursor.getColumnIndex(DB_KEY_ID));
                    notice = cursor.getString(cursor.getColumnIndex(DB_KEY_TITLE));
                    time = cursor.getString(cursor.getColumnIndex(DB_KEY_TIME));
                    type = cursor.getInt(cursor.getColumnIndex(DB_KEY_TYPE));

                    systemData = new SystemData(id, notice, time, type);
                    list.add(systemData);
                } while (cursor.moveToNext());
            }
            cursor.close();
            // After reading, clears state 1 on the types listed in updataSystemNotice, so listing
            // marks those rows as no longer new.
            updataSystemNotice();

            return list;
        }

        /**
         * Loads one notice with its body by id, or returns null when no row matches; the loop runs
         * at most once because id is the primary key.
         */
        public SystemData getResponseUserNotice(int id) {
            SystemData systemData = null;

            SQLiteDatabase sqLiteDatabase = getReadableDatabase();
            Cursor cursor = sqLiteDatabase.rawQuery("SELECT * FROM "
                    + DB_TABLE_NAME + " WHERE " + DB_KEY_ID + "=" + id + ";",
                    null);

            if (cursor != null && cursor.moveToFirst()) {
                do {
                    String notice = cursor.getString(cursor
                            .getColumnIndex(DB_KEY_TITLE));
                    String time = cursor.getString(cursor
                            .getColumnIndex(DB_KEY_TIME));
                    String noticeText = cursor.getString(cursor
                            .getColumnIndex(DB_KEY_NOTICE_TEXT));
                    int type = cursor
                            .getInt(cursor.getColumnIndex(DB_KEY_TYPE));

                    systemData = new SystemData(id, notice, time, type,
                            noticeText);
                } while (cursor.moveToNext());
            }
            cursor.close();

            // Clears the listed types' state across the whole table, not just for this id.
            updataSystemNotice();
            return systemData;
        }

        // 根据id删除通知
        public boolean deleteNotice(int id) {
            SQLiteDatabase sqLiteDatabase = getWritableDatabase();
            // True when a row with that id was removed.
            return sqLiteDatabase.delete(DB_TABLE_NAME, DB_KEY_ID + " = "
                    + id, null) > 0 ? true : false;
        }

        /**
         * Sets state 0 on rows of the four listed types that are still in state 1. Other types,
         * and rows of these types in state 2, keep their state.
         */
        public void updataSystemNotice() {
            SQLiteDatabase sqLiteDatabase = getWritableDatabase();
            ContentValues initialValues = new ContentValues();
            initialValues.put(DB_KEY_STATE, 0);

            String where = "(" + DB_KEY_TYPE + " = 901 OR " + DB_KEY_TYPE
                    + " = 1101 OR " + DB_KEY_TYPE + " = 1104 OR "
                    + DB_KEY_TYPE + " = 1105)" + " AND "
                    + DB_KEY_STATE + " = " + 1;

            sqLiteDatabase.update(DB_TABLE_NAME, initialValues, where, null);
        }

        public void updateState() {
            // Clears the state of every row whose type is 802 or 803.
            updateState(-1);
        }

        public void updateState(int id) {
            SQLiteDatabase sqLiteDatabase = getWritableDatabase();
            ContentValues initialValues = new ContentValues();
            initialValues.put(DB_KEY_STATE, 0);
            String where;
            // With -1 the filter is by type instead of id, so a row whose id is -1 can't be
            // targeted; any other id clears just that row.
            if (id != -1) {
                where = DB_KEY_ID + " = " + id;
            } else {
                where = DB_KEY_TYPE + " = 802" + " or " + DB_KEY_TYPE + " = 803";
            }
            sqLiteDatabase.update(DB_TABLE_NAME, initialValues, where, null);
        }

        /**
         * Returns the body of the notice with this id, or "" when no such row exists.
         */
        public String getNoticeText(int id) {
            String text = "";
            SQLiteDatabase sqLiteDatabase = getReadableDatabase();
            Cursor cursor = sqLiteDatabase.rawQuery("SELECT "
                    + DB_KEY_NOTICE_TEXT + " FROM " + DB_TABLE_NAME
                    + " where id = " + id, null);
            if (cursor != null && cursor.moveToFirst()) {
                text = cursor.getString(cursor
                        .getColumnIndex(DB_KEY_NOTICE_TEXT));
            }
            if (cursor != null) {
                cursor.close();
            }
            return text;
        }
    }

    /**
     * Table of file entries keyed by name. Each row keeps a type code, an optional cached file id,
     * a mount alias, a path relative to that mount, a size string and a time string.
     */
    public class NearlyDatabase extends SQLiteOpenHelper {
        private static final String DB_TABLE_NAME = "nearly";
        private static final String DB_NAME = "Nearly.db";
        private static final String DB_KEY_ID = "id";
        private static final String DB_KEY_NAME = "name";
        private static final String DB_KEY_ALIAS = "alias";
        private static final String DB_KEY_PATH = "path";
        private static final String DB_KEY_SIZE = "size";
        private static final String DB_KEY_TIME = "time";
        private static final String DB_KEY_TYPE = "type";
        private static final String DB_KEY_FILEID = "fileID";
        private static final int DB_VERSION = 2;

        private NearlyDatabase(Context context, String path) {
            super(context, path + DB_NAME, null, DB_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            Log.i("NearlyDatabase", "onCreate");
            StringBuffer sql = new StringBuffer();
            sql.append("CREATE table ").append(DB_TABLE_NAME);
            sql.append("( ").append(DB_KEY_ID)
                    .append(" integer primary key autoincrement");
            // fileID defaults to 0, which quearNearlyData treats as not yet resolved.
            sql.append(", ").append(DB_KEY_FILEID)
                    .append(" integer default 0");
            sql.append(", ").append(DB_KEY_NAME).append(" text not null");
            sql.append(", ").append(DB_KEY_SIZE).append(" text not null");
            sql.append(", ").append(DB_KEY_TYPE).append(" Integer default 0");
            sql.append(", ").append(DB_KEY_ALIAS).append(" text not null");
            sql.append(", ").append(DB_KEY_PATH).append(" text not null");
            sql.append(", ").append(DB_KEY_TIME).append(" text not null");
            sql.append(");");

            try {
                db.execSQL(sql.toString());
            } catch (android.database.SQLException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            Log.i(TAG, "Upgrading database from version " + oldVersion + "to " + newVersion + ", which will destroy all old data");
            db.execSQL("DROP TABLE IF EXISTS " + DB_TABLE_NAME);
            onCreate(db);
        }

        public synchronized void insert(int type, int fileID, String name,
                String alias, String path, String size, String time) {
            // Upserts by name; a null alias or path is rejected with only a log line.
            Log.i("NearlyDatabase", "insert:" + name + " path:" + path);
            if (alias == null) {
                Log.e("NearlyDatabase", " alias = null");
                return;
            }

            if (path == null) {
                Log.e("NearlyDatabase", " path = null");
                return;
            }

            ContentValues cValues = new ContentValues();
            cValues.put(DB_KEY_FILEID, fileID);
            cValues.put(DB_KEY_TYPE, type);
            cValues.put(DB_KEY_NAME, name);
            cValues.put(DB_KEY_ALIAS, alias);
            cValues.put(DB_KEY_PATH, path);
            cValues.put(DB_KEY_SIZE, size);
            cValues.put(DB_KEY_TIME, time);

            SQLiteDatabase sqLiteDatabase = getWritableDatabase();

            StringBuffer sBuffer = new StringBuffer();
            sBuffer.append("SELECT ").append(DB_KEY_ID).append(" FROM ").append(DB_TABLE_NAME);
            sBuffer.append(" WHERE ").append(DB_KEY_NAME).append(" = ?");
            // String.valueOf turns a null name into the text "null", so the lookup still runs.
            Cursor cursor = sqLiteDatabase.rawQuery(sBuffer.toString(), new String[] { String.valueOf(name) });
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    int id = cursor.getInt(0);
                    // On a match, every column is overwritten, fileID included.
                    sqLiteDatabase.update(DB_TABLE_NAME, cValues, DB_KEY_ID
                            + " = " + id, null);
                    cursor.close();
                    return;
                }

                cursor.close();
            }
            // insertOrThrow throws SQLException when the insert fails, for example on a null name,
            // size or time.
            sqLiteDatabase.insertOrThrow(DB_TABLE_NAME, null, cValues);
        }

        /**
         * Stores a resolved fileID on every row with this name, so later reads skip the lookup.
         */
        private synchronized void updateFileID(String name, int fileID) {
            ContentValues cValues = new ContentValues();
            cValues.put(DB_KEY_FILEID, fileID);

            SQLiteDatabase sqLiteDatabase = getWritableDatabase();

            StringBuffer sBuffer = new StringBuffer();
            sBuffer.append(DB_KEY_NAME).append(" = ?");
            sqLiteDatabase.update(DB_TABLE_NAME, cValues, sBuffer.toString(), new String[] { String.valueOf(name) });
        }

        /**
         * Builds a cloud object from the current cursor row. It returns null when
         * N2Database.getMountPoint gives null for the row's alias or when no positive file id can
         * be found.
         */
        private CloudObjectData quearNearlyData(Cursor cursor) {
            CloudFileData data = null;
            String alias = cursor.getString(cursor.getColumnIndex(DB_KEY_ALIAS));
            String mountPoint = N2Database.getMountPoint(alias);
            if (mountPoint != null) {
                String name = cursor.getString(cursor.getColumnIndex(DB_KEY_NAME));
                String time = cursor.getString(cursor.getColumnIndex(DB_KEY_TIME));
                long size = cursor.getLong(cursor.getColumnIndex(DB_KEY_SIZE));
                int type = cursor.getInt(cursor.getColumnIndex(DB_KEY_TYPE));
                // The full path is the mount point followed by the stored relative path; the file
                // id lookup below uses it too.
                String path = mountPoint + cursor.getString(cursor.getColumnIndex(DB_KEY_PATH));
                int fileID = cursor.getInt(cursor.getColumnIndex(DB_KEY_FILEID));
                // A stored id of 0 or less triggers N2Database.getFileID on the full path. A
                // positive result is saved through updateFileID, and any other result leaves the
                // row out of the results without deleting it.
                if (fileID <= 0) {
                    fileID = N2Database.getFileID(path);
                    if (fileID > 0) {
                        updateFileID(name, fileID);
                    } else {
                        return data;
                    }

                }

                // 1音频，2视频，3图片，其他为普通文件
                switch (type) {
                    case 1:
                        data = new CloudAudioData();
                        break;
                    case 2:
                        data = new CloudVideoData();
                        break;
                    case 3:
                        data = new CloudImageData();
                        break;
                    default:
                        data = new CloudFileData();
                        break;
                }
                // The id is always positive here, whether it came from the row or from the lookup.
                data.setId(fileID);
                data.setMntDir(mountPoint);
                data.setName(name);
                data.setPath(path);
                data.setCTime(time);
                data.setSize(size);
                data.setType(type);
            }

            return data;
        }

        /**
         * 取出最近的第一个数据
         */
        public CloudObjectData getNearlyData(DataType type) {
            // Walks the rows whose type column equals type.ordinal(), latest time first, and
            // returns the first one quearNearlyData can build, or null. The enum's declaration
            // order must therefore match the stored type codes.
            CloudObjectData data = null;
            StringBuffer sBuffer = new StringBuffer();
            sBuffer.append("SELECT * FROM ").append(DB_TABLE_NAME);
            sBuffer.append(" WHERE ").append(DB_KEY_TYPE).append(" = ").append(type.ordinal());
            // time sorts as text, so latest-first holds only when the time strings sort the same
            // way as the times they hold, as "YYYY-MM-DD HH:MM:SS" does.
            sBuffer.append(" ORDER BY ").append(DB_KEY_TIME).append(" DESC;");

            SQLiteDatabase sqLiteDatabase = getReadableDatabase();
            Cursor cursor = sqLiteDatabase.rawQuery(sBuffer.toString(), null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {
                        data = quearNearlyData(cursor);
                    } while (data == null && cursor.moveToNext());
                }

                cursor.close();
            }
            return data;
        }

        /**
         * 
         * @param count
         *            天数，小于等于1时只取今天的
         */
        public List<CloudObjectData> getNearlyData(int count) {
            // Collects entries from the last count days; rows that quearNearlyData rejects are
            // left out.
            List<CloudObjectData> list = new ArrayList<CloudObjectData>();

            SQLiteDatabase sqLiteDatabase = getReadableDatabase();

            StringBuffer sBuffer = new StringBuffer();
            sBuffer.append("SELECT * FROM ").append(DB_TABLE_NAME).append(" WHERE");
            // For count 0 or 1 it keeps rows whose first ten characters equal today's local
            // "YYYY-MM-DD". For larger counts it keeps rows less than count days older than local
            // now; with count 7, a row 6.5 days old passes and one 7.0 days old does not. Both
            // cases need time in a form SQLite's date functions can read.
            if (count <= 1) {
                sBuffer.append(" substr(datetime('now','localtime'),1,10) = ");
                sBuffer.append(" substr(").append(DB_KEY_TIME).append(",1,10);");
            } else {
                sBuffer.append(" julianday(datetime('now','localtime'))-julianday(");
                sBuffer.append(DB_KEY_TIME).append(") < ").append(count);
            }

            Cursor cursor = sqLiteDatabase.rawQuery(sBuffer.toString(), null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    Log.i("NearlyDatabase", "getNearlyData count:" + cursor.getCount());
                    do {
                        CloudObjectData data = quearNearlyData(cursor);
                        if (data != null) {
                            // Each built entry goes to OrderUtils.order with N2Database.Order.time
                            // instead of a plain add.
                            OrderUtils.order(list, data, N2Database.Order.time);
                        }
                    } while (cursor.moveToNext());
                }
                cursor.close();
            }

            return list;
        }

        private void delete(int id) {
            SQLiteDatabase sqLiteDatabase = getWritableDatabase();
            sqLiteDatabase.delete(DB_TABLE_NAME, DB_KEY_ID + " = " + id, null);
        }

    }

    /**
     * Copies oldPath to "<external storage>/userexport<MM-dd>/<name>", creating the folder for the
     * current month and day, and returns the new path. It returns null when the source is missing
     * or any I/O step throws, and a file of the same name is overwritten.
     */
    public static String copyFile(String oldPath, String name) {
        String nowTime = TimeFormat.getCurrentTime("MM-dd");

        String newPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/userexport" + nowTime + "/";
        if (!new File(newPath).exists()) {
            new File(newPath).mkdirs();
        }
        newPath += name;

        try {
            int byteread = 0;
            File oldfile = new File(oldPath);
            if (oldfile.exists()) { // 文件存在时
                InputStream inStream = new FileInputStream(oldPath); // 读入原文件
                FileOutputStream fs = new FileOutputStream(newPath);
                byte[] buffer = new byte[1024];

                // read returns -1 at the end of the file, and each pass writes only the bytes
                // actually read into the 1 KB buffer.
                while ((byteread = inStream.read(buffer)) != -1) {
                    fs.write(buffer, 0, byteread);
                }

                inStream.close();
                fs.close();

                return newPath;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }
}
