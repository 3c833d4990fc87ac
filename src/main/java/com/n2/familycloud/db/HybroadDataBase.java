/*
 * Reads local SQLite catalogue databases, one per disk plus a disks.db list of disks, and turns
 * their rows into the app's file, folder, image, share and disk objects. Every path is built from
 * the static mDBPath and most ownership filters use the static mUserName, so setDBPath must run
 * before any lookup. Most reads go through query(), which opens the disk's database file and
 * returns an SQLDatabase holder that the caller must close once the cursor has been read. Live
 * rows are those with stat = 0. Results are ordered either in SQL or by insertion through
 * orderFile and the compare helpers. UpdateDiffDatabase merges a downloaded diff database into a
 * disk's catalogue and returns the changed objects.
 */
package com.n2.familycloud.db;

import android.annotation.SuppressLint;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.util.Log;

import com.n2.familycloud.data.CloudAudioData;
import com.n2.familycloud.data.CloudDiscData;
import com.n2.familycloud.data.CloudFileData;
import com.n2.familycloud.data.CloudFolderData;
import com.n2.familycloud.data.CloudFolderFileData;
import com.n2.familycloud.data.CloudImageData;
import com.n2.familycloud.data.CloudObjectData;
import com.n2.familycloud.data.CloudShareData;
import com.n2.familycloud.data.CloudVideoData;
import com.n2.familycloud.data.ImageGroupData;
import com.n2.familycloud.log.Hlog;
import com.n2.familycloud.ui.util.HanziToPinyin;
import com.n2.familycloud.xmpp.ParseAppCommand;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

@SuppressLint("DefaultLocale") public class HybroadDataBase {
    /**
     * Directory that holds disks.db and the per-disk .db files. It stays null until setDBPath gets
     * a non-empty user and device name. Until then every concatenated path starts with the text
     * null, so no database file is found.
     */
    private static String mDBPath;
    /**
     * Passed as the first argument to the Hlog calls in this class.
     */
    private static final boolean BUG = true;
    private static final String TAG = "HybroadDataBase";
    
    /**
     * User whose name is matched against folder names and against the owner and chown columns, and
     * which is bound into the share queries. It is empty until setDBPath succeeds.
     */
    private static String mUserName = "";
    
    /**
     * Sort keys used by the list builders. The direction each key produces depends on the method:
     * orderFile and getDevicesData read the same key in different ways, as noted where they
     * branch.
     */
    public enum Order {
        name, nameAsc, nameMusic, time, timeASC, size, sizeASC, label, deviceName, shootTime;
    }
    
    public static String getDBPath() {
        return mDBPath;
    }
    
    /**
     * Sets the user and the database directory together, and only when both arguments are non-null
     * and non-empty. Otherwise the earlier values stay in place. The directory is created with
     * mkdirs when it is missing. The same user name is later used for the per-disk user folder
     * lookups.
     */
    @SuppressLint("SdCardPath")
    public static void setDBPath(String userName, String stbname) {
        if (userName != null && userName.length() > 0 && stbname != null && stbname.length() > 0) {
            mUserName = userName;
            mDBPath = "/data/data/com.n2.familycloud/databases/" + mUserName + "/"
                    + stbname;
            File file = new File(mDBPath);
            if (!file.exists()) {
                file.mkdirs();
            }
            
        }
    }
    
    /**
     * Returns the Version column of the first row in the versions table, or 0 when the database
     * file is absent or the table has no rows. getColumnIndexOrThrow throws if that column is
     * missing.
     */
    public static int getVersion(String mntdir) {
        int version = 0;
        String sql = "SELECT * from versions";
        SQLDatabase sDatabase = query(mntdir, sql, null);
        if (sDatabase.cursor != null) {
            if (sDatabase.cursor.moveToFirst()) {
                int index = sDatabase.cursor.getColumnIndexOrThrow("Version");
                version = sDatabase.cursor.getInt(index);
            }
            sDatabase.cursor.close();
        }
        
        sDatabase.close();
        return version;
    }

    
    /**
     * Looks up a trash entry of Type 0 by ID and returns {SourcePath, DeletedTime}. It returns
     * null for a null mntDir, a negative id, or no matching row. getDeleteFolder does the same for
     * Type 1, so Type separates the two kinds of entry with the same ID.
     */
    public static String[] getDeleteFile(String mntDir, int fileID) {
        String[] sourcePathTime = null;
        if (mntDir != null && fileID >= 0) {
            String sql = "SELECT SourcePath, DeletedTime FROM trash where Type = 0 AND"
                    + " ID =" + fileID;
            SQLDatabase sDatabase = query(mntDir, sql, null);
            if (sDatabase.cursor != null && sDatabase.cursor.moveToFirst()) {
                int index = sDatabase.cursor.getColumnIndex("SourcePath");
                String path = sDatabase.cursor.getString(index);
                index = sDatabase.cursor.getColumnIndex("DeletedTime");
                String time = sDatabase.cursor.getString(index);
                sourcePathTime = new String[] {
                        path, time
                };
                sDatabase.close();
            } else {
                sDatabase.close();
            }
        }
        return sourcePathTime;
    }

    
    /**
     * Folder variant of getDeleteFile. It returns {SourcePath, DeletedTime} of the Type 1 trash
     * row with this ID, or null when nothing matches.
     */
    public static String[] getDeleteFolder(String mntDir, int folderID) {
        String[] sourcePathTime = null;
        if (mntDir != null && folderID >= 0) {
            String sql = "SELECT SourcePath, DeletedTime FROM trash where Type = 1 AND"
                    + " ID = " + folderID;
            SQLDatabase sDatabase = query(mntDir, sql, null);
            if (sDatabase.cursor != null && sDatabase.cursor.moveToFirst()) {
                int index = sDatabase.cursor.getColumnIndex("SourcePath");
                String path = sDatabase.cursor.getString(index);
                index = sDatabase.cursor.getColumnIndex("DeletedTime");
                String time = sDatabase.cursor.getString(index);
                sourcePathTime = new String[] {
                        path, time
                };
                sDatabase.close();
            } else {
                sDatabase.close();
            }

        }

        return sourcePathTime;
    }
    
    /**
     * Builds one list of the live subfolders of each disk's device import folder, found by
     * getDevicesFolderID. Disks without one are skipped. Each folder is renamed through a
     * two-placeholder format and insertion-sorted into a single list that covers all disks.
     */
    public static List<CloudObjectData> getDevicesData(Order order) {
        List<CloudObjectData> dataList = new ArrayList<CloudObjectData>();
        List<CloudObjectData> disDatas = getAllDisc();
        CloudFolderData FolderData;
        // The first placeholder receives the device folder's name with "From" removed, so FromUsb
        // gives Usb. The second receives the folder's own name.
        String format = "来自%1$s(%2$s)的文件";
        for (int i = 0; i < disDatas.size(); i++) {
            String mntDir = disDatas.get(i).getMntDir();
            String[] sourcePathID = getDevicesFolderID(mntDir);
            if (sourcePathID == null) {
                continue;
            }
            // sourcePathID[0] is the device folder's id as a decimal string, so it can be
            // concatenated into the query as a number.
            String sql = "SELECT * FROM folders where folder = " + sourcePathID[0]
                    + " AND stat = 0";
            SQLDatabase sDatabase = query(mntDir, sql, null);
            if (sDatabase.cursor != null && sDatabase.cursor.moveToFirst()) {
                do {
                    
                    FolderData = getFolderData(sDatabase.cursor, mntDir);
                    FolderData.setName(String.format(format, sourcePathID[1].replace("From", ""), FolderData.getName()));
                    int j;
                    // Insertion sort: the new folder goes before the first entry that meets the
                    // branch's test. For Order.name that test is compare(existing, new), which
                    // gives ascending names. Order.time inserts before the first entry with a
                    // later ctime, which also gives ascending order, the reverse of orderFile's
                    // time branch. Keys with no branch here, such as label, fall through to the
                    // append below.
                    for (j = 0; j < dataList.size(); j++) {
                         if (Order.name == order) {
                            if (HybroadDataBase.compare(dataList.get(j).getName(), FolderData.getName())) {
                                dataList.add(j, FolderData);
                                break;
                            }
                        } else if (Order.nameAsc == order) {
                            if(!HybroadDataBase.compare(dataList.get(j).getName(), FolderData.getName())) {
                                dataList.add(j, FolderData);
                                break;
                            }
                        } else if (Order.time == order) {
                            if (HybroadDataBase.compareTime(dataList.get(j).getCTime(), FolderData.getCTime())) {
                                dataList.add(j,FolderData);
                                break;
                            }
                        } else if (Order.timeASC == order) {
                            if (!HybroadDataBase.compareTime(dataList.get(j).getCTime(), FolderData.getCTime())) {
                                dataList.add(j, FolderData);
                                break;
                            }
                        } else if (Order.size == order) {
                            if (HybroadDataBase.compareSize(dataList.get(j).getSize(), FolderData.getSize())) {
                                dataList.add(j, FolderData);
                                break;
                            }
                            
                        } else if (Order.sizeASC == order) {
                            if (!HybroadDataBase.compareSize(dataList.get(j).getSize(), FolderData.getSize())) {
                                dataList.add(j, FolderData);
                                break;
                            }
                        }
                    }
                    // j reaching the size means no entry qualified or no branch handled the order,
                    // so the folder is appended.
                    if (j >= dataList.size()) {
                        dataList.add(FolderData);
                    }
                    
                } while (sDatabase.cursor.moveToNext());
            }
            sDatabase.close();
        }
        return dataList;
    }

    /**
     * Returns {folderID, name} for the first live FromUsb or FromSdcard folder whose resolved
     * absolute path contains mntDir followed by that folder name. It returns null otherwise. Rows
     * whose path cannot be resolved are skipped.
     */
    public static String[] getDevicesFolderID(String mntDir) {
        String[] backDatas = null;
        String sql = "select * from folders where stat = 0 AND name ='FromUsb' OR name = 'FromSdcard'";
        SQLDatabase sDatabase = query(mntDir, sql, null);
        String tmpPath;
        if (sDatabase.cursor != null && sDatabase.cursor.moveToFirst()) {
            
            do {
                int folderID = sDatabase.cursor.getInt(sDatabase.cursor.getColumnIndex("folderID"));
                String deviceName = sDatabase.cursor.getString(sDatabase.cursor.getColumnIndex("name"));
                tmpPath = getFolderAbsolutePath(mntDir, folderID);
                if (tmpPath == null) {
                    continue;
                }
                // The holder is closed before returning, because this early return skips the close
                // at the end of the method.
                if (tmpPath.contains(mntDir + "/FromUsb") || tmpPath.contains(mntDir +"/FromSdcard")) {
                    sDatabase.close();
                    backDatas = new String[2];
                    backDatas[0] = String.valueOf(folderID);
                    backDatas[1] = deviceName;
                    Log.i(TAG, "getDevicesFolderID:" + folderID);
                    return backDatas;
                }
            } while (sDatabase.cursor.moveToNext());
        }
        sDatabase.close();
        return backDatas;
    }
    
    /**
     * Returns the id of the first live folder named after the current user whose resolved path
     * contains /users/ followed by the user name, or 0 when none matches. The name is escaped
     * because it is placed inside a quoted SQL literal.
     */
    public static int getUserFolderID(String mntDir) {
        String sql = "select * from folders where stat = 0 AND name ='" + escapeSql(mUserName) + "';";
        SQLDatabase sDatabase = query(mntDir, sql, null);
        String tmpPath;
        if (sDatabase.cursor != null && sDatabase.cursor.moveToFirst()) {
            do {
                int folderID = sDatabase.cursor.getInt(sDatabase.cursor.getColumnIndex("folderID"));
                tmpPath = getFolderAbsolutePath(mntDir, folderID);
                if (tmpPath == null) {
                    continue;
                }
                if (tmpPath.contains("/users/" + mUserName)) {
                    sDatabase.close();
                    return folderID;
                }
            } while (sDatabase.cursor.moveToNext());
        }
        sDatabase.close();
        return 0;
    }
    
    /**
     * Lists the distinct capture-time buckets of live, non-encrypted images (type 3), newest
     * first, as ImageGroupData entries. type 1 groups by year-month, type 2 by year, and any other
     * value by year-month-day. The buckets from all disks are merged, or only mNTdir's disk when
     * it is given.
     */
    public static List<ImageGroupData> getImageGroup(int type, String mNTdir, int folderId,
            String labels, String shootdevice) {
        
        String sql = "select DISTINCT strftime('%Y-%m',stime) from files ";
        String where = "where type = 3 AND stat = 0  AND name not LIKE '%.hyencrypt' ";
        String order = "group by strftime('%Y-%m',stime) order by stime desc";
        if (type == 1) {
            sql = "select DISTINCT strftime('%Y-%m',stime) from files ";
            where = "where type = 3 AND stat = 0  AND name not LIKE '%.hyencrypt' ";
            order = "group by strftime('%Y-%m',stime) order by stime desc";
        } else if (type == 2) {
            sql = "select DISTINCT strftime('%Y',stime) from files ";
            where = "where type = 3 AND stat = 0  AND name not LIKE '%.hyencrypt' ";
            order = "group by strftime('%Y',stime) order by stime desc";
        } else {
            sql = "select DISTINCT strftime('%Y-%m-%d',stime) from files ";
            where = "where type = 3 AND stat = 0  AND name not LIKE '%.hyencrypt' ";
            order = "group by strftime('%Y-%m-%d',stime) order by stime desc";
        }
        // Only one extra filter applies, in this priority: folder (needs mNTdir and a folderId
        // other than -1), then label substring, then exact shooting device.
        if (mNTdir != null && folderId != -1) {
            where += "AND folderID" + " = " + folderId + " ";
        } else if (labels != null) {
            where += "AND labels" + " LiKE " + "'%" + escapeSql(labels) + "%' ";
        } else if (shootdevice != null) {
            where += "AND shootDevice" + " = " + "'" + escapeSql(shootdevice) + "' ";
        }
        
        List<CloudObjectData> disDatas = getAllDisc();
        String mDir;
        List<ImageGroupData> groupDatas = new ArrayList<ImageGroupData>();
        ImageGroupData groupData = null;
        for (int i = 0; i < disDatas.size(); i++) {
            mDir = disDatas.get(i).getMntDir();
            // When mNTdir is given, every disk whose mount dir differs is skipped, so only that
            // disk's database is queried.
            if (mNTdir != null) {
                if (mNTdir.equals(disDatas.get(i).getMntDir())) {
                    mDir = mNTdir;
                } else {
                    continue;
                }
            }
            
            Hlog.e(BUG, TAG, "mdir ==============================" + mDir);
            SQLDatabase sDatabase = query(mDir, sql + where + order, null);
            if (sDatabase.cursor != null && sDatabase.cursor.moveToFirst()) {
                do {
                    String time = sDatabase.cursor.getString(0);
                    boolean hasData = false;
                    if (time == null) {
                        continue;
                    }
                    // The bucket key has its dashes removed and is parsed as an integer, so a
                    // later period gives a larger number. Keys of one call share a format, so they
                    // compare consistently.
                    int mTime = Integer.parseInt(time.replaceAll("-", ""));
                    // Keeps groupDatas in descending key order: the new key goes before the first
                    // smaller key. An equal key, already added from another disk, is dropped, so
                    // each bucket appears once.
                    for (int j = 0; j < groupDatas.size(); j++) {
                        int mCompareTime = Integer.parseInt(groupDatas.get(j).getTime()
                                .replaceAll("-", ""));
                        if (mTime > mCompareTime) {
                            hasData = true;
                            groupData = new ImageGroupData(time, mNTdir, folderId, labels, shootdevice);
                            groupDatas.add(j, groupData);
                            break;
                        } else if (mTime == mCompareTime) {
                           hasData =true;
                            break;
                        }
                    }
                    // No existing key was smaller or equal, so this is the oldest key so far and
                    // it goes at the end.
                    if (!hasData) {
                        groupData = new ImageGroupData(time, mNTdir, folderId, labels, shootdevice);
                        groupDatas.add(groupData);
                    }
                    
                } while (sDatabase.cursor.moveToNext());
            }
            sDatabase.close();
        }
        return groupDatas;
    }
    
    /**
     * Shorthand for the full getGroupData with no album, no artist and no order.
     */
    public static List<CloudObjectData> getGroupData(int type, String mntDir, int folderId, 
            String labels, String shootDevice) {
    
      return getGroupData(type, mntDir, folderId, null, null, labels, shootDevice);
    }
    
    /**
     * Shorthand for the full getGroupData with no order, so rows are kept in query order.
     */
    public static List<CloudObjectData> getGroupData(int type, String mntDir, int folderId,
            String album, String artist, String labels, String shootDevice) {
        return getGroupData(type, mntDir, folderId, album, artist, labels, shootDevice, null);
    }
    
    /**
     * Returns live, non-encrypted files of the given type from every disk, or only from mntDir's
     * disk when it is given. At most one extra filter applies, in the priority folder, label,
     * shooting device, album, artist. A null order keeps rows as read. Order.name inserts them
     * through orderFile.
     */
    public static List<CloudObjectData> getGroupData(int type, String mntDir, int folderId,
            String album, String artist, String labels, String shootDevice, Order order) {
        
        Log.i(TAG, "getGroupData ->type:" + type + "  mntDir:" + mntDir);
        String sql = "select * from files ";
        // type is an int, so concatenating it into the SQL needs no quoting. The text filters that
        // follow go through escapeSql.
        String where = "where type = " + type + " AND stat = 0  AND name not LIKE '%.hyencrypt' ";
        if (mntDir != null && folderId != -1) {
            where += "AND folderID" + " = " + folderId + " ";
            
        } else if (labels != null) {
            where += "AND labels" + " LiKE " + "'%" + escapeSql(labels) + "%' ";
            
        } else if (shootDevice != null) {
            where += "AND shootDevice" + " = " + "'" + escapeSql(shootDevice) + "' ";
            
        } else if (album != null) {
            where += "AND album" + " = " + "'" + escapeSql(album) + "' ";
            
        } else if (artist != null) {
            where += "AND artist" + " = " + "'" + escapeSql(artist) + "' ";
            
        }
        List<CloudObjectData> disDatas = getAllDisc();
        String mDir;
        List<CloudObjectData> fileDatas = new ArrayList<CloudObjectData>();
        for (int i = 0; i < disDatas.size(); i++) {
            mDir = disDatas.get(i).getMntDir();
            if (mntDir != null) {
                if (mntDir.equals(disDatas.get(i).getMntDir())) {
                    mDir = mntDir;
                } else {
                    continue;
                }
            }
            Log.i(TAG, "getGroupData -> mDir:" + mDir);
            SQLDatabase sDatabase = query(mDir, sql + where, null);
            if (sDatabase.cursor != null && sDatabase.cursor.moveToFirst()) {
                CloudObjectData mData;
                do {
                    mData = getFileData(sDatabase.cursor, mDir);
                    if (order == null) {
                        fileDatas.add(mData);
                    } else if (order == Order.name){
                        orderFile(fileDatas, mData, order, 0);
                    }
                } while (sDatabase.cursor.moveToNext());
            }
            
            sDatabase.close();
        }
        return fileDatas;
    }
    
    /**
     * Variant for music lists: the same filters as getGroupData, but it always queries every disk,
     * whatever mntDir is. It splits results by the first character of the upper-cased name and
     * returns the A–Z entries, then digits, then all others, each part ordered by orderFile with
     * the given order.
     */
    @SuppressLint("DefaultLocale") public static List<CloudObjectData> getMusicSingleGroupData(int type, String mntDir, int folderId,
            String album, String artist, String labels, String shootDevice, Order order) {
        String sql = "select * from files ";
        String where = "where type = " + type + " AND stat = 0  AND name not LIKE '%.hyencrypt' ";
        if (mntDir != null && folderId != -1) {
            where += "AND folderID" + " = " + folderId + " ";
    
        } else if (labels != null) {
            where += "AND labels" + " LiKE " + "'%" + escapeSql(labels) + "%' ";
    
        } else if (shootDevice != null) {
            where += "AND shootDevice" + " = " + "'" + escapeSql(shootDevice) + "' ";
    
        } else if (album != null) {
            where += "AND album" + " = " + "'" + escapeSql(album) + "' ";
    
        } else if (artist != null) {
            where += "AND artist" + " = " + "'" + escapeSql(artist) + "' ";
    
        }
        List<CloudObjectData> disDatas = getAllDisc();
        String mDir;
        List<CloudObjectData> fileDatas = new ArrayList<CloudObjectData>();
        List<CloudObjectData> fileDatas_az = new ArrayList<CloudObjectData>();
        List<CloudObjectData> fileDatas_num = new ArrayList<CloudObjectData>();
        List<CloudObjectData> fileDatas_other = new ArrayList<CloudObjectData>();
        for (int i = 0; i < disDatas.size(); i++) {
            mDir = disDatas.get(i).getMntDir();
            
            SQLDatabase sDatabase = query(mDir, sql + where, null);
            if (sDatabase.cursor != null && sDatabase.cursor.moveToFirst()) {
                CloudObjectData mData;
                do {
                    mData = getFileData(sDatabase.cursor, mDir);
                    // A CJK first character is replaced by the first letter of its pinyin, so
                    // Chinese names join the A–Z part. For example a name whose first character's
                    // pinyin starts with "z" is treated as starting with Z.
                    String s = mData.getName().toUpperCase();
                    char c = s.charAt(0);
                    if (HanziToPinyin.isNoPunctuationCJK(c)) {
                        c = HanziToPinyin.getPinyin(s.substring(0, 1)).charAt(0);
                    }
                    if (c >= 'A' && c <= 'Z') {
                        orderFile(fileDatas_az, mData, order, 0);
                    } else if (c >= '0' && c <= '9') {
                        orderFile(fileDatas_num, mData, order, 0);
                    } else {
                        orderFile(fileDatas_other, mData, order, 0);
                    }
                } while (sDatabase.cursor.moveToNext());
            }
    
            sDatabase.close();
        }
        // The three parts are concatenated in a fixed order, letters first, so the sort order
        // inside a part never moves an entry into another part.
        if (fileDatas_az.size() != 0) {
            fileDatas.addAll(fileDatas_az);
        }
        if (fileDatas_num.size() != 0) {
            fileDatas.addAll(fileDatas_num);
        }
        if (fileDatas_other.size() != 0) {
            fileDatas.addAll(fileDatas_other);
        }
        return fileDatas;
    }


    /**
     * Loads the images of one time bucket into imageGroupData and posts it to handler as message
     * 17. The bucket key is bound as a parameter, and type chooses whether stime is cut to
     * year-month, year or day. The group's own folder, label or device filter is applied. The list
     * is sorted newest first and the group's ImageGroupType is set.
     */
    public static void getImageGroupData(int type, ImageGroupData imageGroupData, boolean WEEK,
                    Handler handler) {
        if (imageGroupData == null) {
            return;
        }
        String sql = "Select * from files ";
        String where = "where strftime('%Y-%m-%d',stime) = ? AND stat = 0  AND name not LIKE '%.hyencrypt' ";
        String order = "order by stime desc";
        if (type == 1) {
            sql = "Select * from files ";
            where = "where strftime('%Y-%m',stime) = ? AND stat = 0  AND name not LIKE '%.hyencrypt' ";
            order = "order by stime desc";
        } else if (type == 2) {
            sql = "Select * from files ";
            where = "where strftime('%Y',stime) = ? AND stat = 0  AND name not LIKE '%.hyencrypt' ";
            order = "order by stime desc";
        } else {
            sql = "Select * from files ";
            where = "where strftime('%Y-%m-%d',stime) = ? AND stat = 0  AND name not LIKE '%.hyencrypt' ";
            order = "order by stime desc";
        }
        // The filter is chosen by priority: folder when the group has a mount dir and a folder id
        // other than -1, else label substring, else shooting device.
        if (imageGroupData.getMntDir() != null && imageGroupData.getFolderID() != -1) {
            where += "AND folderID" + " = " + imageGroupData.getFolderID() + " ";
        } else if (imageGroupData.getLabel() != null) {
            where += "AND labels" + " LiKE " + "'%" + escapeSql(imageGroupData.getLabel()) + "%' ";
        } else if (imageGroupData.getDeivce() != null) {
            where += "AND shootDevice" + " = " + "'" + escapeSql(imageGroupData.getDeivce()) + "' ";
        }
        // Without WEEK each disk returns at most 8 rows. After merging, the list is trimmed to at
        // most eight entries below.
        if (!WEEK) {
            order += " LIMIT 8";
        }

        List<CloudImageData> imageDatas = new ArrayList<CloudImageData>();
        List<CloudObjectData> disDatas = getAllDisc();
        String mDir = null;
        CloudFileData fileData;

        for (int i = 0; i < disDatas.size(); i++) {
            if (imageGroupData.getMntDir() != null) {
                if (imageGroupData.getMntDir().equals(disDatas.get(i).getMntDir())) {
                    mDir = imageGroupData.getMntDir();
                } else {
                    continue;
                }
            } else {
                mDir = disDatas.get(i).getMntDir();
            }
            mDir = disDatas.get(i).getMntDir();
            SQLDatabase sDatabase = query(mDir, sql + where + order, new String[] {
                imageGroupData.getTime()
            });
            if (sDatabase.cursor != null && sDatabase.cursor.moveToFirst()) {
                do {
                    fileData = getFileData(sDatabase.cursor, mDir);
                    boolean hasData = false;
                    // Only CloudImageData rows are kept. getFileData creates that class for type 3
                    // rows, so rows of other types are dropped.
                    if (fileData instanceof CloudImageData) {
                        // stime has dashes, colons and spaces removed and is parsed as a long. For
                        // example a value written as date then 10:20:30 becomes the date digits
                        // followed by 102030. A larger number means a later capture.
                        long mCurtime = Long.parseLong(((CloudImageData)fileData).getSTime().replaceAll("-|:| ",
                                ""));
                        if (imageGroupData.isSelectState()) {
                            fileData.setSelected(true);
                        }
                        // Descending insertion: the image goes before the first entry taken
                        // earlier than it. Equal times keep arrival order because the test is
                        // strictly greater.
                        for (int j = 0; j < imageDatas.size(); j++) {
                            long time = Long.parseLong(imageDatas.get(j).getSTime().replaceAll("-|:| ", ""));
                            if (mCurtime > time) {
                                hasData = true;
                                imageDatas.add(j, (CloudImageData)fileData);
                                break;
                            }
                        }
                        if (!hasData) {
                            imageDatas.add((CloudImageData)fileData);
                        }
                        
                    }
                } while (sDatabase.cursor.moveToNext());
            }
            sDatabase.close();
        }
        // Selection flags from the group's previous list are copied only where the same position
        // holds the same id on the same mount dir. Entries that shifted position lose their flag.
        if (imageGroupData.getList() != null) {
            List<CloudImageData> objList = imageGroupData.getList();
            for (int j = 0; j < objList.size(); j++) {
                if (imageDatas.size() > j && objList.get(j).getId() == imageDatas.get(j).getId() && objList.get(j).getMntDir().equals(imageDatas.get(j).getMntDir())) {
                    imageDatas.get(j).setSelected(objList.get(j).isSelected());
                }
            }
        }
        // With WEEK, more than 7 images marks the group COUNT_ALL and keeps all of them. For
        // example 12 images gives COUNT_ALL and 5 gives NO_MORE.
        if (WEEK) {
            if (imageDatas.size() > 7) {
                imageGroupData.setImageType(ImageGroupData.ImageGroupType.COUNT_ALL);
            } else {
                imageGroupData.setImageType(ImageGroupData.ImageGroupType.NO_MORE);
            }
        } else {
            // Without WEEK, more than 7 images marks COUNT_SEVEN and removes indices above 7, so
            // 12 merged images are cut to the first eight.
            if (imageDatas.size() > 7) {
                imageGroupData.setImageType(ImageGroupData.ImageGroupType.COUNT_SEVEN);
                for (int i = imageDatas.size() - 1; i > 7; i--) {
                    imageDatas.remove(i);
                }
            } else {
                imageGroupData.setImageType(ImageGroupData.ImageGroupType.NO_MORE);
            }
        }
        imageGroupData.setList(imageDatas);
        // The handler is used directly and must be non-null. The receiver gets the same
        // imageGroupData object that now holds the new list and type.
        handler.sendMessage(handler.obtainMessage(17, imageGroupData));
    }
    
    /**
     * Returns all live, non-encrypted images (type 3), unsorted, from every disk or only mDir's
     * disk. The filter priority is folder (when mDir is given and folderId is not -1), then label
     * substring, then shooting device.
     */
    public static List<CloudObjectData> getImageData(String mDir, int folderId, String label,
            String shootDevice) {
        String sql = "select * from files ";
        String where = "where type = 3 AND stat = 0  AND name not LIKE '%.hyencrypt' ";
        if (mDir != null && folderId != -1) {
            where += "AND folderID" + " = " + folderId + " ";
        } else if (label != null) {
            where += "AND labels" + " LiKE " + "'%" + escapeSql(label) + "%' ";
        } else if (shootDevice != null) {
            where += "AND shootDevice" + " = " + "'" + escapeSql(shootDevice) + "' ";
        }
        List<CloudObjectData> disDatas = getAllDisc();
        String mNTdir;
        List<CloudObjectData> fileData = new ArrayList<CloudObjectData>();
        for (int i = 0; i < disDatas.size(); i++) {
            mNTdir = disDatas.get(i).getMntDir();
            if (mDir != null) {
                if (mDir.equals(disDatas.get(i).getMntDir())) {
                    mNTdir = mDir;
                } else {
                    continue;
                }
            }
            SQLDatabase sDatabase = query(mNTdir, sql + where, null);

            CloudObjectData mData;
            if (sDatabase.cursor != null && sDatabase.cursor.moveToFirst()) {
                do {
                    mData = getFileData(sDatabase.cursor, mNTdir);
                    fileData.add(mData);
                } while (sDatabase.cursor.moveToNext());
            }
            sDatabase.close();
        }
        return fileData;
    }
    
    /**
     * Returns the largest opid found in the folders, files and shared tables of one disk database.
     * Each table is queried and closed in turn, and the running maximum starts at 0.
     */
    public static int getOpid(String mntdir) {
        int opid = 0;
        String sql = "SELECT max(opid) FROM folders";
        SQLDatabase sDatabase = query(mntdir, sql, null);
        if (sDatabase.cursor != null && sDatabase.cursor.moveToFirst()) {
            opid = sDatabase.cursor.getInt(0);
        }
        sDatabase.close();
        
        sql = "SELECT max(opid) FROM files";
        sDatabase = query(mntdir, sql, null);
        if (sDatabase.cursor != null && sDatabase.cursor.moveToFirst()) {
            int value = sDatabase.cursor.getInt(0);
            if (value > opid) {
                opid = value;
            }
        }
        sDatabase.close();

        sql = "SELECT max(opid) FROM shared";
        sDatabase = query(mntdir, sql, null);
        if (sDatabase.cursor != null && sDatabase.cursor.moveToFirst()) {
            int value = sDatabase.cursor.getInt(0);
            if (value > opid) {
                opid = value;
            }
        }
        sDatabase.close();
        return opid;

    }
    
    /**
     * Searches each disk for a folder named after the current user whose resolved absolute path
     * starts with the disk's mount dir plus the user name. It returns the first such path, or null
     * when no disk has one.
     */
    public static String getUserPath() {
        getAllDisc();
        String path = null;
        String mntdir;
        String sql = "Select * from folders where name = ?";
        String[] selectionArgs = new String[] {
            mUserName
        };
        List<CloudObjectData> allDisc = getAllDisc();
        for (int i = 0; i < allDisc.size(); i++) {
            mntdir = ((CloudDiscData)allDisc.get(i)).getMntDir();
            SQLDatabase sDatabase = query(mntdir, sql, selectionArgs);
            Cursor cursor = sDatabase.cursor;
            if (cursor != null && cursor.getCount() > 0) {
                if (cursor.moveToFirst()) {
                    do {
                        int folderID = cursor.getInt(cursor.getColumnIndex("folderID"));
                        path = getFolderAbsolutePath(mntdir, folderID);
                        String USBPath;
                        // The join adds a slash only when the mount dir lacks a trailing one. For
                        // example /mnt/sda1 and /mnt/sda1/ both give /mnt/sda1/ followed by the
                        // user name.
                        if (mntdir.endsWith("/")) {
                            USBPath = mntdir + mUserName;
                        } else {
                            USBPath = mntdir + "/" + mUserName;
                        }
                        if (path != null && path.startsWith(USBPath)) {
                            sDatabase.close();
                            Log.i(TAG, "getUserPath -> path:" + path);
                            return path;
                        }
                    } while (cursor.moveToNext());
                }
            }
            sDatabase.close();
        }
        Log.i(TAG, "getUserPath -> path:" + null);
        return null;
    }
    
    /**
     * Rebuilds a file's path by reading its name and folderID, then walking the folders table
     * upward and prefixing each folder name until the parent id is 0 or lower. For example file
     * a.jpg in folder 5, whose row has name b and parent 2, where folder 2 has name c and parent
     * 0, gives c/b/a.jpg. A broken chain gives null.
     */
    public static String getFileAbsolutePath(String mntdir, int fileID) {
        String result = null;
        Hlog.i(BUG, TAG, "fileID =" + fileID + "   mntDir:" + mntdir);
        // Mount dirs containing backup, or a null mount dir, return null without opening a
        // database.
        if (mntdir == null || mntdir.contains("backup")) {
            return result;
        }
        String path = "";
        // The database file name is the mount dir with all slashes removed plus .db. For example
        // /mnt/sda1 maps to mntsda1.db inside mDBPath. query() and the other direct opens use the
        // same rule.
        File file = new File(mDBPath + "/" + mntdir.replace("/", "") + ".db");
        if (file.exists()) {
            int parentId = fileID;
            SQLiteDatabase mSqLiteDatabase = SQLiteDatabase.openOrCreateDatabase(file.getAbsolutePath(), null);
            Cursor mCursor = mSqLiteDatabase.rawQuery(
                    "SELECT folderID,name FROM files where fileID =" + fileID, null);
            if (mCursor.moveToFirst()) {
                parentId = mCursor.getInt(mCursor.getColumnIndex("folderID"));
                path = mCursor.getString(mCursor.getColumnIndex("name"));
                Hlog.e(BUG, TAG, "parentId =" + parentId);
            }
            mCursor.close();
            boolean mflag = true;
            // Folder 0 is never looked up, so the root folder's name never appears in the returned
            // path. mflag stops the walk when a parent row is missing.
            while (parentId > 0 && mflag) {
                Hlog.e(BUG, TAG, "folderID =" + parentId);
                mCursor = mSqLiteDatabase.rawQuery(
                        "SELECT folder, name FROM folders where folderID = " + parentId, null);
                if (mCursor.moveToFirst()) {
                    parentId = mCursor.getInt(mCursor.getColumnIndex("folder"));
                    path = mCursor.getString(mCursor.getColumnIndex("name")) + "/" + path;
                    Hlog.e(BUG, TAG, "parentId =" + parentId);
                } else {
                    Hlog.e(BUG, TAG, "getPath error no such folder :" + path + "  fileID:" + parentId);
                    path = null;
                    parentId = 0;
                    mflag = false;
                }
                mCursor.close();
            }
            mSqLiteDatabase.close();
        }
        Hlog.e(BUG, TAG, "getFilegetAbsolutePath->path = " + path);
        return path;
    }
    
    /**
     * Folder counterpart of getFileAbsolutePath: it starts at the given folder id and prefixes
     * parent names up to, but not including, folder 0. An id of 0 or lower, a backup or null mount
     * dir, a missing database file, or a missing parent row all give null.
     */
    public static String getFolderAbsolutePath(String mntdir, int fileID) {
        String result = null;
        if (mntdir == null || mntdir.contains("backup")) {
            return result;
        }
        String path = null;
        File file = new File(mDBPath + "/" + mntdir.replace("/", "") + ".db");
        if (file.exists()) {
            int parentId = fileID;
            SQLiteDatabase mSqLiteDatabase = SQLiteDatabase.openOrCreateDatabase(file.getAbsolutePath(), null);
            
            boolean mflag = true;
            // The first folder found starts the path without a leading slash. Each parent found
            // later is joined in front of it with a slash.
            while (parentId > 0 && mflag) {
                Cursor mCursor = mSqLiteDatabase.rawQuery(
                        "SELECT folder,name FROM folders where folderID =" + parentId, null);
                if (mCursor.moveToFirst()) {
                    parentId = mCursor.getInt(mCursor.getColumnIndex("folder"));
                    if (path == null) {
                        path = mCursor.getString(mCursor.getColumnIndex("name"));
                    } else {
                        path = mCursor.getString(mCursor.getColumnIndex("name")) + "/" + path;
                    }
                    Hlog.e(BUG, TAG, "parentId =" + parentId);
                } else {
                    Log.e(TAG, "getFolderAbsolutePath -> ERROR : " + mntdir + " NOT FOUNT SUCH folder:" + parentId);
                    path = null;
                    mflag = false;
                    parentId = 0;
                }
                mCursor.close();
            }
            mSqLiteDatabase.close();
        }
        Hlog.e(BUG, TAG, "getFilegetAbsolutePath->path = " + path);
        return path;
    }

    /**
     * Searches every disk whose database file exists for live, non-encrypted files whose name
     * contains fileName. Results are appended disk by disk in query order.
     */
    public static List<CloudObjectData> getSearchFile(String fileName) {
        List<CloudObjectData> mlist = new ArrayList<CloudObjectData>();
        
        CloudFileData mDataFile;
        List<CloudObjectData> disDatas = getAllDisc();
        for (int i = 0; i < disDatas.size(); i++) {
            
            String mntdir = ((CloudDiscData)disDatas.get(i)).getMntDir();
            File file = new File(mDBPath + "/" + mntdir.replace("/", "") + ".db");

            if (file.exists()) {
                SQLiteDatabase mSqLiteDatabase = SQLiteDatabase.openOrCreateDatabase(file.getAbsolutePath(), null);
                // fileName is passed as a bind argument wrapped in percent signs, so quotes need
                // no escaping. Percent or underscore characters inside fileName still act as LIKE
                // wildcards.
                Cursor mCursor = mSqLiteDatabase.rawQuery(
                        "SELECT * FROM files where name LIKE ? AND stat = 0  AND name not LIKE '%.hyencrypt';",
                        new String[] {
                                "%" + fileName + "%"
                        });
                if (mCursor.moveToFirst()) {
                    do {
                        mDataFile = getFileData(mCursor, mntdir);
                        mlist.add(mDataFile);
                    } while (mCursor.moveToNext());
                }
                mCursor.close();
                mSqLiteDatabase.close();
            }
        }
        return mlist;
    }
    
    /**
     * Returns the parent folder id of a folder only while that folder is marked stat = 1. It
     * returns 0 when the row is live or missing.
     */
    public static int getFolderIdByDelete(String mntdir, int folderID) {
        int parentId = 0;
        String sql = "SELECT folder FROM folders where folderID = " + folderID + " AND stat = 1";
        SQLDatabase sDatabase = query(mntdir, sql, null);
        if (sDatabase.cursor != null && sDatabase.cursor.moveToFirst()) {
            parentId = sDatabase.cursor.getInt(sDatabase.cursor.getColumnIndex("folder"));
            Hlog.i(BUG, TAG, "parentId =" + parentId);
        }
        sDatabase.close();
        return parentId;
    }
    
    /**
     * Anything other than stat 0 counts as deleted. A folder id with no row keeps the default of 1
     * and also returns true.
     */
    public static boolean isDeleteFolder(String mntdir, int folderID) {
        int state = 1;
        String sql = "SELECT stat FROM folders where folderID =" + folderID;
        SQLDatabase sDatabase = query(mntdir, sql, null);
        if (sDatabase.cursor != null && sDatabase.cursor.moveToFirst()) {
            state = sDatabase.cursor.getInt(sDatabase.cursor.getColumnIndex("stat"));
        }
        sDatabase.close();
        if (state == 0) {
            return false;
        } else {
            Hlog.i(BUG, TAG, "isDeleteFolder:" + state);
            return true;
        }

    }
    
    /**
     * Lists the contents of a folder: its live subfolders first, then its live files that the
     * current user owns, that the user holds by chown, or that are public under both columns. Time
     * and size orders are applied in SQL. Name orders are applied in Java by orderFile. order must
     * be non-null for the switch below.
     */
    public static List<CloudObjectData> getDataByFolder(
            String mNTdir, int folderID, Order order) {
        Hlog.i(BUG, TAG, "getDataByFolder -> mntDir:" + mNTdir + "  folderID:" + folderID);
        String tableName = "folders";
        String sql = "SELECT * FROM " + tableName + " WHERE stat = 0 AND "
                + "folder = " + folderID;
        
        if (order == Order.time) {
            sql += " ORDER BY ctime DESC";
        } else if (order == Order.timeASC) {
            sql += " ORDER BY ctime ASC";
        } else if (order == Order.size) {
            sql += " ORDER BY size DESC";
        } else if (order == Order.sizeASC) {
            sql += " ORDER BY size ASC";
        }
        List<CloudObjectData> dataList = new ArrayList<CloudObjectData>();
        // Folders go in first. queryFile then starts its sorted insertion at the folder count, so
        // files always follow folders.
        dataList = queryFolder(mNTdir, sql, null, dataList, order, true, false);
        
        tableName = "files";
        sql = "SELECT * FROM " + tableName + " WHERE stat = 0 AND "
                + "folderID = " + folderID;
        // A file is visible when owner or chown equals the user, or when both columns are public.
        // A file whose owner is public but whose chown names someone else is excluded.
        sql +=  " AND ((files.owner = '" + escapeSql(mUserName) + "' OR " + "files.chown = '" + escapeSql(mUserName)
                + "') OR " + "(files.owner = 'public' AND files.chown = 'public'))";

        switch (order) {
        case time:
            sql += " ORDER BY ctime DESC";
            break;
        case timeASC:
            sql += " ORDER BY ctime ASC";
            break;
        case size:
            sql += " ORDER BY size DESC";
            break;
        case sizeASC:
            sql += " ORDER BY size ASC";
            break;
        
        default:
            break;
        }

        // queryFile is called with its condition flag set, so queryWithFileCondition also hides
        // names matching .ibvms( and .hyencrypt.
        dataList = queryFile(mNTdir, sql, null, order, dataList, true);
        return dataList;
        
    }
    

    /**
     * Lists the top-level deleted items of every disk: folders and files with stat = 1 whose
     * parent folder is not itself deleted. Items inside a deleted folder therefore show only
     * through that folder. order must be non-null for the switches below.
     */
    public static List<CloudObjectData> getCarpageByFolder(Order order) {
        String tableName;
        String sql;
        int count = 0;
        List<CloudObjectData> dataList = new ArrayList<CloudObjectData>();
        List<CloudObjectData> disDatas = getAllDisc();
        for (int i = 0; i < disDatas.size(); i++) {
            String mNTdir = disDatas.get(i).getMntDir();
            
            tableName = "folders";
            sql = "SELECT * FROM " + tableName + " WHERE ";
            sql += "folder NOT IN " + "(SELECT folderID FROM folders "
                    + " WHERE stat = 1)" + " AND " + "stat = 1";

            String name = " AND ((files.owner = '" + mUserName + "' OR " + "files.chown = '" + mUserName
                    + "') OR " + "(files.owner = 'public' AND files.chown = 'public'))"
                    + "AND files.stat = 1 ";
            switch (order) {
            case time:
                sql += " ORDER BY ctime DESC";
                break;
            case timeASC:
                sql += " ORDER BY ctime ASC";
                break;
            case size:
                sql += " ORDER BY size DESC";
                break;
            case sizeASC:
                sql += " ORDER BY size ASC";
                break;
            
            default:
                break;
            }
            SQLDatabase sDatabase = query(mNTdir, sql, null);
            Cursor cursor = sDatabase.cursor;
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    CloudFolderData mData = getFolderData(cursor, mNTdir);
                    String p = mData.getName();
                    // A name of the form number^rest has the prefix removed only when the number
                    // equals the item's id. For example id 42 with the name 42^report.doc becomes
                    // report.doc, while 7^report.doc on id 42 is kept. A '^' at position 0 is
                    // ignored because index must be above 0.
                    int index = p.indexOf("^");
                    if (index > 0) {

                        // A non-numeric prefix makes parseInt throw. The exception is caught and
                        // printed, and the name is kept unchanged.
                        try {
                            count = Integer.parseInt(p.substring(0, index));
                            if (count == mData.getId()) {
                                p = p.substring(index+1);
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    mData.setName(p);

                    // Deleted folders go through orderFile for any non-null order, so its size and
                    // time branches also re-sort them in Java on top of the SQL order.
                    if (order != null) {
                        orderFile(dataList, mData, order, 0);
                    } else {
                        dataList.add(mData);
                    }
                } while (cursor.moveToNext());
            }
            sDatabase.close();

            tableName = "files";
            // Rows whose folderID is a deleted folder are excluded, which leaves only files
            // deleted on their own.
            sql = "SELECT * FROM " + tableName + " WHERE ";
            sql += "folderID NOT IN " + "(SELECT folderID FROM folders "
                    + "WHERE stat = 1) AND stat = 1";
            sql +=  " AND ((files.owner = '" + escapeSql(mUserName) + "' OR " + "files.chown = '" + escapeSql(mUserName)
                    + "') OR " + "(files.owner = 'public' AND files.chown = 'public'))"
                    + "AND files.stat = 1 ";
            switch (order) {
            case time:
                sql += " ORDER BY ctime DESC";
                break;
            case timeASC:
                sql += " ORDER BY ctime ASC";
                break;
            case size:
                sql += " ORDER BY size DESC";
                break;
            case sizeASC:
                sql += " ORDER BY size ASC";
                break;
            
            default:
                break;
            }
            sDatabase = query(mNTdir, sql, null);
            cursor = sDatabase.cursor;
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    CloudFileData mData = getFileData(cursor, mNTdir);

                    String p = mData.getName();
                    int index = p.indexOf("^");
                    if (index > 0) {

                        try {
                            count = Integer.parseInt(p.substring(0, index));
                            if (count == mData.getId()) {
                                p = p.substring(index+1);
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    mData.setName(p);

                    // Only name orders are re-sorted in Java for files. Time and size orders rely
                    // on the SQL ORDER BY, so those files follow the folders in query order.
                    if (order != null && (order == Order.name || order == Order.nameAsc)) {
                        orderFile(dataList, mData, order, 0);
                    } else {
                        dataList.add(mData);
                    }
                } while (cursor.moveToNext());
            }
            sDatabase.close();
            
        }
        return dataList;
        
    }
    
    
    /**
     * Counts the rows returned for a folder's files. sql1 is appended verbatim after the folder
     * filter, so it must be valid SQL text, such as an extra AND clause.
     */
    private static int getFileCountByFolder(String mntdir, int folderID, String sql1) {
        String sql = "SELECT fileID FROM files " + "WHERE folderID = " + folderID + " " + sql1;
        SQLDatabase sDatabase = query(mntdir, sql, null);
        int result = 0;
        if (sDatabase.cursor != null) {
            result = sDatabase.cursor.getCount();
        }
        sDatabase.close();
        return result;
    }
    
    /**
     * Returns the first live file with this exact name in the folder, or null. The name is a bind
     * argument, while folderID is concatenated as a number.
     */
    public static CloudFileData getFile(int folderID, String name, String mNTdir) {
        String sql = "SELECT * FROM files WHERE stat = 0 AND name = ? AND folderID = " + folderID;
        String[] selectionArgs = new String[] {
            name
        };
        CloudFileData data = null;
        SQLDatabase sDatabase = query(mNTdir, sql, selectionArgs);
        Cursor cursor = sDatabase.cursor;
        if (cursor != null && cursor.moveToFirst()) {
            data = getFileData(cursor, mNTdir);
        }
        sDatabase.close();
        return data;
    }
    
    /**
     * Returns the live file with this id on the disk, or null when it is absent or deleted.
     */
    public static CloudFileData getFile(int fileID, String mNTdir) {
        String sql = "SELECT * FROM files WHERE stat = 0 AND fileID = " + fileID;
        String[] selectionArgs = null;
        CloudFileData data = null;
        SQLDatabase sDatabase = query(mNTdir, sql, selectionArgs);
        Cursor cursor = sDatabase.cursor;
        if (cursor != null && cursor.moveToFirst()) {
            data = getFileData(cursor, mNTdir);
        }
        sDatabase.close();
        return data;
    }
    
    /**
     * Returns the id of the first live file with this exact name in the folder, or -1 when none
     * matches.
     */
    public static int getFileID(int folderID, String name, String mNTdir) {
        String sql = "SELECT fileID FROM files WHERE stat = 0 AND name = ? AND folderID = "
                + folderID;
        String[] selectionArgs = new String[] {
            name
        };
        int fileID = -1;
        SQLDatabase sDatabase = query(mNTdir, sql, selectionArgs);
        Cursor cursor = sDatabase.cursor;
        if (cursor != null && cursor.moveToFirst()) {
            fileID = cursor.getInt(cursor.getColumnIndex("fileID"));
        }
        sDatabase.close();
        return fileID;
    }
    
    /**
     * Resolves a full path to a file id. It takes the last segment as the name, reads every live
     * file with that name on the disk and keeps the one whose rebuilt path equals the input
     * exactly. It returns -1 for a null path, a path without a slash, or no match.
     */
    public static int getFileID(String mNTdir, String path) {
        int fileID = -1;
        if (path == null || !path.contains("/")) {
            return fileID;
        }
        int index = path.lastIndexOf("/");
        String name = path.substring(index + 1);
        String sql = "SELECT fileID FROM files WHERE stat = 0 AND name = ? ";
        String[] selectionArgs = new String[] {
            name
        };
        SQLDatabase sDatabase = query(mNTdir, sql, selectionArgs);
        Cursor cursor = sDatabase.cursor;
        if (cursor != null && cursor.moveToFirst()) {
            do {
                fileID = cursor.getInt(cursor.getColumnIndex("fileID"));
                String absolutePath = getFileAbsolutePath(mNTdir, fileID);
                if (path.equals(absolutePath)) {
                    break;
                } else {
                    fileID = -1;
                    continue;
                }
            } while (cursor.moveToNext());
        }
        sDatabase.close();
        return fileID;
    }
    
    /**
     * Same matching as getFileID(String, String), but it derives the mount dir from the path with
     * ParseAppCommand.getMntDir and returns the whole CloudFileData. It returns null when the path
     * has no slash, no mount dir is derived, or no rebuilt path matches.
     */
    public static CloudFileData getFile(String path) {
        CloudFileData data = null;
        if (path == null || !path.contains("/")) {
            return data;
        }
        // Paths without a derivable mount dir cannot be mapped to a database file, so they return
        // null.
        String mNTdir = ParseAppCommand.getMntDir(path);
        if (mNTdir == null) {
            return data;
        }
        int index = path.lastIndexOf("/");
        String name = path.substring(index + 1);
        String sql = "SELECT * FROM files WHERE stat = 0 AND name = ? ";
        String[] selectionArgs = new String[] {
            name
        };
        SQLDatabase sDatabase = query(mNTdir, sql, selectionArgs);
        Cursor cursor = sDatabase.cursor;
        if (cursor != null && cursor.moveToFirst()) {
            do {
                data = getFileData(cursor, mNTdir);
                String absolutePath = getFileAbsolutePath(mNTdir, data.getId());
                if (path.equals(absolutePath)) {
                    break;
                } else {
                    data = null;
                    continue;
                }
            } while (cursor.moveToNext());
        }
        sDatabase.close();
        return data;
    }
    
    /**
     * Lists the current user's files whose name ends with .hyencrypt, newest first. It uses plain
     * query() rather than the file-condition form, because that condition adds name NOT LIKE
     * '%.hyencrypt' and would remove every row.
     */
    public static List<CloudObjectData> getSafetyFile(String mNTdir) {
        List<CloudObjectData> dataList = new ArrayList<CloudObjectData>();
        String sql = "SELECT * FROM " + "files" + " WHERE stat = 0 AND name " + "LIKE ?" + " AND "
                + "chown ='" + escapeSql(mUserName) + "' ORDER BY ctime DESC";
        String[] selectionArgs = new String[] {
            "%.hyencrypt"
        };
        return queryFile(mNTdir, sql, selectionArgs, Order.time, dataList, false);
    }
    
    /**
     * Builds grouped summaries of one media type on one disk: by containing folder, artist, album,
     * shooting device or device name, whichever filter is chosen first. Each row becomes a
     * CloudFolderFileData carrying a sample file id and name, a display label and a count.
     */
    public static List<CloudObjectData> getGroupFile(int type, int folderID, String mNTdir,
            String artist, String album, String shootDevice, String deviceName, Order order) {
        List<CloudObjectData> dataList = new ArrayList<CloudObjectData>();
        List<CloudObjectData> dataAZList = new ArrayList<CloudObjectData>();
        List<CloudObjectData> dataNumList = new ArrayList<CloudObjectData>();
        List<CloudObjectData> dataOtherList = new ArrayList<CloudObjectData>();
        String sql = "SELECT ";
        // The single initial bind argument is used only by the shootDevice and deviceName
        // branches, whose != ? excludes rows whose column equals it. The other branches clear it
        // because their SQL has no placeholder.
        String[] selectionArgs = new String[] {
            ""
        };
        // The folder branch joins files with folders. Its column order is sample fileID, file
        // name, folder name, count, folderID, matching the positional getInt and getString reads
        // below.
        if (folderID != -1) {
            sql += "files.fileID, files.name, folders.name, count(files.fileID), files.folderID"
                    + " FROM files, folders WHERE files.stat = 0 AND files.folderID = folders.folderID"
                    + " AND files.type = " + type + " GROUP BY files.folderID";
            selectionArgs = null;
        } else if (artist != null) {
            sql += "fileID, name, artist, count(artist) FROM files WHERE files.stat = 0 AND type = "
                    + type + " GROUP BY artist";
            selectionArgs = null;
        } else if (album != null) {
            sql += "fileID, name, album, count(album) FROM files WHERE files.stat = 0 AND type = "
                    + type + " GROUP BY album";
            selectionArgs = null;
        } else if (shootDevice != null) {
            sql += "fileID, name, shootDevice, count(shootDevice) FROM files WHERE files.stat = 0 AND type = "
                    + type + " AND shootDevice != ?" + " GROUP BY shootDevice";
        } else if (deviceName != null) {
            sql += "fileID, name, deviceName, count(deviceName) FROM files WHERE files.stat = 0 AND type = "
                    + type + " AND deviceName != ?" + " GROUP BY deviceName";
        }
        // queryWithFileCondition inserts files.name conditions after the last WHERE. The
        // table-qualified name matters for the join, since both files and folders have a name
        // column.
        SQLDatabase sDatabase = queryWithFileCondition(mNTdir, sql, selectionArgs);
        Cursor cursor = sDatabase.cursor;
        if (cursor != null && cursor.moveToFirst()) {
            String s;
            do {
                CloudFolderFileData folderFileData = new CloudFolderFileData();
                folderFileData.setId(cursor.getInt(0));
                folderFileData.setName(cursor.getString(1));
                s = cursor.getString(2);
                // A null or empty group value gets a fixed placeholder display label, so every
                // entry has a name to show and sort on.
                if (s == null || s.length() < 1) {
                    s = "未知";
                }
                folderFileData.setDisplayName(s);
                folderFileData.setCount(cursor.getInt(3));
                folderFileData.setMntDir(mNTdir);
                if (folderID != -1) {
                    folderFileData.setFolderID(cursor.getInt(4));
                }
                Hlog.i(BUG, TAG, " data:" + folderFileData.toString());
                if (order == null) {
                    dataList.add(folderFileData);
                } else if (order == Order.nameMusic) {
                    // The nameMusic sort splits entries into letter, digit and other parts by the
                    // first display character, using pinyin for CJK, as getMusicSingleGroupData
                    // does. Each part is ordered by display name through orderFile.
                    s = folderFileData.getDisplayName().toUpperCase();
                    char c = s.charAt(0);
                    if (HanziToPinyin.isNoPunctuationCJK(c)) {
                        c = HanziToPinyin.getPinyin(s.substring(0, 1)).charAt(0);
                    }
                    if (c >= 'A' && c <= 'Z') {
                        orderFile(dataAZList, folderFileData, Order.nameMusic, 0);
                    } else if (c >= '0' && c <= '9') {
                        orderFile(dataNumList, folderFileData, Order.nameMusic, 0);
                    } else {
                        orderFile(dataOtherList, folderFileData, Order.nameMusic, 0);
                    }
                }
            } while (cursor.moveToNext());
        }
        sDatabase.close();

        // Entries added unsorted when order is null are already in dataList. With nameMusic the
        // parts are appended letters first, then digits, then others.
        if (dataAZList.size() != 0) {
            dataList.addAll(dataAZList);
        }
        if (dataNumList.size() != 0) {
            dataList.addAll(dataNumList);
        }
        if (dataOtherList.size() != 0) {
            dataList.addAll(dataOtherList);
        }
        
        return dataList;
    }
    
    /**
     * Fetches one live file by id through the general getFile, with every other filter disabled
     * and no paging.
     */
    public static CloudFileData getFileByID(String mntDir, int fileID) {
        List<CloudObjectData> list = getFile(0, -1, -1, fileID, -1, mntDir, null, null, null, null,
                null, null, null);
        CloudFileData data = null;
        if (list != null && list.size() > 0 && list.get(0) instanceof CloudFileData) {
            data = (CloudFileData)list.get(0);
        }
        
        return data;
    }
    
    /**
     * General file query that combines type and fileID filters (each skipped when -1) with at most
     * one of the folder, label, artist, album, shooting device, device name or extension filters,
     * in that priority. It then applies a shootTime or ctime order and optional paging, and always
     * runs through the file condition.
     */
    public static List<CloudObjectData> getFile(int startindex, int count, int type, int fileID,
            int folderID, String mntDir, String label, String artist, String album,
            String shootDevice, String deviceName, String[] exName, Order order) {
        List<CloudObjectData> dataList = new ArrayList<CloudObjectData>();
        String sql = "SELECT * FROM files WHERE stat = 0 ";
        String[] selectionArgs = null;
        if (type != -1) {
            sql += " AND type = " + type;
        }
        if (fileID != -1) {
            sql += " AND fileID = " + fileID;
        }
        if (folderID != -1) {
            sql += " AND folderID = " + folderID;
        } else if (label != null) {
            // A non-empty label matches as a substring. An empty label switches to labels != ?
            // instead of LIKE, with the same percent-wrapped argument bound.
            if (!"".equals(label))
                sql += " AND labels LiKE ?";
            else {
                sql += " AND labels != ?";
            }
            selectionArgs = new String[] {
                "%" + label + "%"
            };
        } else if (artist != null) {
            sql += " AND artist = ?";
            selectionArgs = new String[] {
                artist
            };
            
        } else if (album != null) {
            sql += " AND album = ?";
            selectionArgs = new String[] {
                album
            };
        } else if (shootDevice != null) {
            sql += " AND shootDevice = ?";
            selectionArgs = new String[] {
                shootDevice
            };
        } else if (deviceName != null) {
            sql += " AND deviceName = ?";
            selectionArgs = new String[] {
                deviceName
            };
        } else if (exName != null && exName.length > 0) {
            // Builds a suffix match for each extension, joined by OR. For example {".mp3", ".wav"}
            // gives AND ( name LIKE '%.mp3' OR name LIKE '%.wav').
            String exName_sql = " AND ( name LIKE '%" + escapeSql(exName[0]) + "'";
            for (int i = 1; i < exName.length; i++) {
                exName_sql += " OR name LIKE '%" + escapeSql(exName[i]) + "'";
            }
            exName_sql += ") ";
            sql += exName_sql;
        }
        // shootTime ordering takes the first 10 characters of stime, turns colons into dashes and
        // sorts by SQLite date(), newest first. This works for stime stored with colons between
        // the date parts.
        if (Order.shootTime == order) {
            sql += " ORDER BY  date(replace(substr(" + "stime" + ",1,10),':','-'))  DESC";
        } else if (Order.time == order) {
            sql += " ORDER BY ctime DESC";
        }
        // count -1 disables paging. Otherwise LIMIT and OFFSET select a page. For example count 20
        // with startindex 40 returns rows 41 to 60.
        if (count != -1) {
            sql += " LIMIT " + count + " OFFSET " + startindex;
        }
        return queryFile(mntDir, sql, selectionArgs, order, dataList, true);
        
    }
    
    /**
     * Runs a files query and adds each row to objectDatas, which must be non-null. Name orders use
     * orderFile from the list's starting size, so entries already in the list keep their place.
     * Other orders append in cursor order. WITH_CONDITION chooses queryWithFileCondition over
     * plain query.
     */
    private static List<CloudObjectData> queryFile(String mNTdir, String sql,
            String[] selectionArgs, Order order, List<CloudObjectData> objectDatas, boolean WITH_CONDITION) {
        if (objectDatas == null) {
            throw new NullPointerException("queryFile -> list == null");
        }
        Hlog.i(BUG, TAG, "sql:" + sql);
        // Recording the size before reading means sorting only compares against files added by
        // this call. Folders placed earlier by getDataByFolder stay in front.
        int start = objectDatas.size();
        SQLDatabase sDatabase ;
        if (WITH_CONDITION) {
            sDatabase = queryWithFileCondition(mNTdir, sql, selectionArgs);
        } else {
            sDatabase = query(mNTdir, sql, selectionArgs);
        }
        Cursor cursor = sDatabase.cursor;
        if (cursor != null && cursor.moveToFirst()) {
            do {
                CloudFileData mData = getFileData(cursor, mNTdir);
                if (order != null
                        && (order == Order.name || order == Order.nameAsc)) {
                                  
                        orderFile(objectDatas, mData, order, start);
                    
                } else {

                    objectDatas.add(mData);
                }
            } while (cursor.moveToNext());
        }
        
        sDatabase.close();
        return objectDatas;
    }
    
    /**
     * Inserts mData before the first entry, at index start or later, that is of the same kind
     * (folder with folder, file with file) and meets the order's test. If none qualifies it
     * appends. The list is changed in place and also returned.
     */
    private static List<CloudObjectData> orderFile(List<CloudObjectData> objectDatas,
            CloudObjectData mData, Order order, int start) {
        for (int i = start; i < objectDatas.size(); i++) {
            CloudObjectData cloudObjectData = objectDatas.get(i);
            // Entries of the other kind are never compared, so a file never lands among folders
            // unless it falls through to the append at the end.
            if (cloudObjectData instanceof CloudFolderData && mData instanceof CloudFolderData
                    || cloudObjectData instanceof CloudFileData && mData instanceof CloudFileData) {
              
                
                // Branch effects: name inserts before the first larger name, so names ascend, and
                // nameAsc descends. size and time insert before the first entry that is not
                // larger, so they descend, while sizeASC and timeASC ascend. nameMusic casts both
                // entries to CloudFolderFileData and ascends by display name.
                if (order == Order.nameAsc) {
                    if (!HybroadDataBase.compare(objectDatas.get(i).getName(), mData.getName())) {
                        objectDatas.add(i, mData);
                        return objectDatas;
                    }
                } else if (order == Order.name) {
                    if (HybroadDataBase.compare(objectDatas.get(i).getName(), mData.getName())) {
                        objectDatas.add(i, mData);
                        return objectDatas;
                    }
                } else if (order == Order.nameMusic){
                    if (HybroadDataBase.compare(((CloudFolderFileData)objectDatas.get(i)).getDisplayName(), ((CloudFolderFileData)mData).getDisplayName())) {
                        objectDatas.add(i, mData);
                        return objectDatas;
                    }
                } else if (order == Order.size) {
                    if(!HybroadDataBase.compareSize(objectDatas.get(i).getSize(), mData.getSize())){
                        objectDatas.add(i, mData);
                        return objectDatas;
                    }
                } else if (order == Order.sizeASC) {
                    if (HybroadDataBase.compareSize(objectDatas.get(i).getSize(), mData.getSize())) {
                        objectDatas.add(i, mData);
                        return objectDatas;
                        }
                } else if (order == Order.time) {
                    if (!HybroadDataBase.compareTime(objectDatas.get(i).getCTime(), mData.getCTime())) {
                        objectDatas.add(i, mData);
                        return objectDatas;
                    }
                } else if (order == Order.timeASC) {
                    if (HybroadDataBase.compareTime(objectDatas.get(i).getCTime(), mData.getCTime())) {
                        objectDatas.add(i, mData);
                        return objectDatas;
                        }
                }
            }
        }
        objectDatas.add(mData);
        return objectDatas;
    }
    
    
    /**
     * Returns true when param1 should sort after param2. Both are upper-cased, and CJK characters
     * are replaced by the first letter of their pinyin. At the first differing position, letters
     * rank above digits, and digits above other characters. For example compare("B","A") and
     * compare("A","1") are true, while compare("1","A") is false.
     */
    public static boolean compare(String param1, String param2) {
        boolean bResult = true;
        int int1 = 0;
        if (param1.length() > param2.length()) {
            int1 = param2.length();
        } else {
            int1 = param1.length();
        }

        
            param1= param1.toUpperCase();
            param2= param2.toUpperCase();
        Hlog.i(BUG, TAG, "compare-> param1:" + param1 + "  param2:" + param2);
        // Only the common prefix length is compared, so charAt never goes past the shorter string.
        for (int i = 0; i < int1; i++) {
            char c1 = param1.charAt(i);
            char c2 = param2.charAt(i);
            if (HanziToPinyin.isNoPunctuationCJK(c1)) {
                c1 = HanziToPinyin.getPinyin(param1.substring(i, i + 1)).charAt(0);
            }
            if (HanziToPinyin.isNoPunctuationCJK(c2)) {
                c2 = HanziToPinyin.getPinyin(param2.substring(i, i + 1)).charAt(0);
            }
            // Characters of the same class (letters, digits, other) are compared directly
            if ((c1 >= 'A' && c1 <= 'Z' && c2 >= 'A' && c2 <= 'Z')
                    || (c1 >= '0' && c1 <= '9' && c2 >= '0' && c2 <= '9')
                    || (!(c1 >= '0' && c1 <= '9' || c1 >= 'A' && c1 <= 'Z')
                            && !(c2 >= '0' && c2 <= '9' || c2 >= 'A' && c2 <= 'Z'))) {
                // Within one class the raw char values decide. Equal characters move on to the
                // next position.
                if (c1 > c2) {
                    return true;
                }
                if (c1 < c2) {
                    return false;
                }
                continue;
            }
            // The classes differ here: a letter in param1 ranks above anything else, then a letter
            // in param2 ranks below, then a digit in param1 ranks above an other character.
            if (c1 >= 'A' && c1 <= 'Z') {
                return true;
            }
            if (c2 >= 'A' && c2 <= 'Z') {
                return false;
            }
            if (c1 >= '0' && c1 <= '9') {
                return true;
            }
            return false;
            
        }
        // The common prefix was equal. The shorter param1 returns true and equal or longer returns
        // false, so compare("AB","ABC") is true and compare("ABC","AB") is false.
        if (param1.length() >= param2.length()) {
            bResult = false;
        }
        return bResult;
    }
    
    /**
     * Like compare, but it compares raw char values after upper-casing and pinyin conversion, with
     * no letter, digit or other ranking. For example a digit (0x30–0x39) sorts below a letter
     * here. The shorter string with an equal prefix still returns true.
     */
    public static boolean compareName(String param1, String param2) {
        boolean bResult = true;
        int int1 = 0;
        if (param1.length() > param2.length()) {
            int1 = param2.length();
        } else {
            int1 = param1.length();
        }
        param1= param1.toUpperCase();
        param2= param2.toUpperCase();
        Hlog.i(BUG, TAG, "compare-> param1:" + param1 + "  param2:" + param2);
            for (int i = 0; i < int1; i++) {
                char c1 = param1.charAt(i);
                char c2 = param2.charAt(i);
                if ( HanziToPinyin.isNoPunctuationCJK(c1)) {
                    c1 = HanziToPinyin.getPinyin( param1.substring(i, i + 1)).charAt(0);
                }
                if (HanziToPinyin.isNoPunctuationCJK(c2)) {
                    c2 =HanziToPinyin.getPinyin(param2.substring(i, i + 1)).charAt(0);
                }

                if (c1 > c2) {
                    return true;
                }
                if (c1 < c2) {
                    return false;
                }
            }
            if (param1.length() >= param2.length()) {
                return false;
            }

        return bResult;
    }
    
    /**
     * True only when sizea is strictly larger, so equal sizes give false.
     */
    public static boolean compareSize(long sizea, long sizeb) {
        if (sizea > sizeb) {
            return true;
        } else {
            return false;
        }
    }
    
    /**
     * Strips colons, spaces and dashes and compares the remaining digits as longs, so a later
     * timestamp of the same format is larger. For example 10:20:30 becomes 102030. Any other
     * character makes parseLong throw NumberFormatException, and a null argument throws as well.
     */
    public static boolean compareTime(String sTime1, String sTime2) {
        long time1 = Long.parseLong(sTime1.replaceAll(":| |-", ""));
        long time2 = Long.parseLong(sTime2.replaceAll(":| |-", ""));
        if (time1 > time2) {
            return true;
        } else {
            return false;
        }
    }
    
    /**
     * Creates the object subclass from the type column (1 audio, 2 video, 3 image, anything else a
     * plain file) and copies the shared file columns. The cursor must contain fileID, name,
     * folderID, size, ctime, labels, deviceName, type, owner and chown, plus shootDevice and stime
     * for images.
     */
    private static CloudFileData getFileData(Cursor cursor, String mNTdir) {
        CloudFileData mDataFile;
        int type = cursor.getInt(cursor.getColumnIndex("type"));
        // Only images read shootDevice and stime here. Rows of other types never touch those
        // columns.
        switch (type) {
        case 1:
            mDataFile = new CloudAudioData();
            break;
        case 2:
            mDataFile = new CloudVideoData();
            
            break;
        case 3:
            mDataFile = new CloudImageData();
            int iIndex = cursor.getColumnIndex("shootDevice");
            String shdevice = cursor.getString(iIndex);
            iIndex = cursor.getColumnIndex("stime");
            String time = cursor.getString(iIndex);
            ((CloudImageData)mDataFile).setShootDevice(shdevice);
            ((CloudImageData)mDataFile).setSTime(time);
            break;
        default:
            mDataFile = new CloudFileData();
            break;
        
        }
        String owner = cursor.getString(cursor.getColumnIndex("owner"));
        String chown = cursor.getString(cursor.getColumnIndex("chown"));
        // Owner resolution: a non-public, non-null owner wins. Otherwise a non-empty, non-public
        // chown is used. Otherwise the result is public. For example owner public with chown u1
        // gives u1, and owner u2 with chown u1 gives u2.
        if ((chown != null && chown.length() > 0 && !chown.equals("public"))
                || (owner != null && !owner.equals("public"))) {
            // This branch can be reached with a null owner when chown is set, and chown is then
            // used.
            if (owner != null && !owner.equals("public")) {
                mDataFile.setOwner(owner);
            } else {
                mDataFile.setOwner(chown);
            }
        } else {
            mDataFile.setOwner("public");
        }
        mDataFile.setId(cursor.getInt(cursor.getColumnIndex("fileID")));
        mDataFile.setName(cursor.getString(cursor.getColumnIndex("name")));
        mDataFile.setFolderID(cursor.getInt(cursor.getColumnIndex("folderID")));
        mDataFile.setSize(cursor.getLong(cursor.getColumnIndex("size")));
        mDataFile.setCTime(cursor.getString(cursor.getColumnIndex("ctime")));
        mDataFile.setLabels(cursor.getString(cursor.getColumnIndex("labels")));
        mDataFile.setDeviceName(cursor.getString(cursor.getColumnIndex("deviceName")));
        mDataFile.setType(cursor.getInt(cursor.getColumnIndex("type")));
        mDataFile.setMntDir(mNTdir);
        Hlog.e(BUG, TAG, "getFileData -> read file ========================" + mDataFile.toString());

        return mDataFile;
    }

    
    
    /**
     * Resolves the folder that contains the item at path. The mount root itself maps to 0.
     * Otherwise the last path segment is dropped, and the live folder named like the new last
     * segment whose rebuilt absolute path equals the remaining path is chosen. It returns -1 for a
     * null path or no match.
     */
    public static int getFolderID(String path) {
        if (path == null) {
            return -1;
        }
        int folderID = -1;
        String mNTdir =ParseAppCommand.getMntDir(path);
        // A path equal to the mount dir plus a slash means the root, which has folder id 0 here.
        if (path.equals(mNTdir+ "/")) {
            return 0;

        }
        // For example /mnt/x/a/b/c.txt leaves /mnt/x/a/b, whose last segment b is the folder name
        // looked up next.
        path = path.substring(0, path.lastIndexOf("/"));
        Hlog.i(BUG, TAG, "getFolderID -> path:" + path);
        int index = path.lastIndexOf("/");
        String name = path.substring(index + 1);
        Hlog.i(BUG, TAG, "getFolderID -> name:" + name);
        String sql = "SELECT folderID FROM folders WHERE name = ? AND stat = 0";
        String[] selectionArgs = new String[] {
            name
        };
        SQLDatabase sDatabase = query(mNTdir, sql, selectionArgs);
        Cursor cursor = sDatabase.cursor;
        if (cursor != null && cursor.moveToFirst()) {
            do {
                folderID = cursor.getInt(cursor.getColumnIndex("folderID"));
                String absolutePath = getFolderAbsolutePath(mNTdir, folderID);
                Hlog.i(BUG, TAG, "getFolderID -> path:" + absolutePath);
                if (path.equals(absolutePath)) {
                    break;
                } else {
                    folderID = -1;
                    continue;
                }
            } while (cursor.moveToNext());
        }
        sDatabase.close();
        return folderID;
    }
    
    /**
     * Returns the parent folder id stored for folderID, or 0 when the row is missing. The stat
     * column is not checked, so deleted folders also resolve.
     */
    public static int getFolderID(String mntdir, int folderID) {
        int parentID = 0;
        String sql = "SELECT folder FROM folders where folderID =" + folderID;
        SQLDatabase sDatabase = query(mntdir, sql, null);
        if (sDatabase.cursor != null && sDatabase.cursor.moveToFirst()) {
            parentID = sDatabase.cursor
                    .getInt(sDatabase.cursor.getColumnIndex("folder"));
            Hlog.i(BUG, TAG, "parentId =" + parentID);
        }
        sDatabase.close();
        return parentID;
    }
    
    /**
     * Returns the stored name of the folder, or an empty string when no row matches. The stat
     * column is not checked.
     */
    public static String getFolderName(String mntdir, int folderID) {
        String name = "";
        String sql = "SELECT name FROM folders  where folderID =" + folderID;
        SQLDatabase sDatabase = query(mntdir, sql, null);
        if (sDatabase.cursor != null && sDatabase.cursor.moveToFirst()) {
            int index = sDatabase.cursor.getColumnIndex("name");
            name = sDatabase.cursor.getString(index);
        }
        sDatabase.close();
        Hlog.i(BUG, TAG, "getFolderName->name = " + name);
        return name;
    }
    
    /**
     * Lists the live direct subfolders of queryID, name-sorted by orderFile. The .Trash folder is
     * skipped by queryFolder.
     */
    public static List<CloudObjectData> getFolderByID(String mntdir, int queryID) {
        String sql = "SELECT * FROM folders where stat = 0  AND folder =" + queryID;
        List<CloudObjectData> mlist = new ArrayList<CloudObjectData>();
        return queryFolder(mntdir, sql, null, mlist, Order.name, false, false);
    }
    
    
    /**
     * Collects items shared to the current user from every disk, grouped into CloudShareData by
     * the share's time string. Groups are kept newest first. The SQL and whether the user name is
     * bound are both decided once, from the first disk, by DatabaseVersionControlManager, and then
     * reused for the other disks.
     */
    public static List<CloudShareData> getShareToMineData() {

        String mNTdir;
        String sql = null;
        String[] selectionArgs = null;
        List<CloudObjectData> disDatas = getAllDisc();
        List<CloudShareData> shareDatas = new ArrayList<CloudShareData>();
        for (int i = 0; i < disDatas.size(); i++) {
            mNTdir = ((CloudDiscData)disDatas.get(i)).getMntDir();
            // sql stays non-null after the first disk, so later disks reuse the same statement and
            // selection arguments.
            if (sql == null) {
                sql =  DatabaseVersionControlManager.getShareToMeSql(mNTdir);
                int count = DatabaseVersionControlManager.getCount(sql);
                if (count == 1) {
                    selectionArgs = new String[] {
                        mUserName
                    };
                }
            }
            SQLDatabase sDatabase = query(mNTdir, sql, selectionArgs);
            Cursor cursor = sDatabase.cursor;
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    boolean hasData = false;
                    int folderID = cursor.getInt(cursor.getColumnIndex("fileID"));
                    // Columns are read by position as well as by name: column 0 is taken as the
                    // sharer and column 2 as the file name, so the share query's select list must
                    // keep that order.
                    String owner = cursor.getString(0);
                    String time = cursor.getString(cursor.getColumnIndex("time"));
                    String filename =  cursor.getString(2);
                    String path = mNTdir + "/" + filename;
                    CloudShareData mShareData = null;
                    int j = 0;
                    // Shares recorded with the identical time string belong to one group.
                    for (; j < shareDatas.size(); j++) {
                        if (shareDatas.get(j).getCTime().equals(time)) {
                            hasData = true;
                            break;
                        }
                    }
                    CloudFileData mData = getFileData(cursor, mNTdir);
                    mData.setPath(path);
                    Log.i(TAG, "Time:" + time);
                    // In an existing group, an item already present (same id on the same mount
                    // dir) only gets the new sharer appended to the group's owner, separated by
                    // the enumeration comma. A new item is appended to the group's list.
                    if (hasData) {

                        int k = 0;
                        int color = shareDatas.get(j).getList().size();
                        for (; k < color; k++) {
                            if (shareDatas.get(j).getList().get(k).getId() == folderID
                                    && (shareDatas.get(j).getList().get(k).getMntDir().equals(mData.getMntDir()))) {

                                shareDatas.get(j).setOwner(
                                        shareDatas.get(j).getOwner() + "、" + owner);
                                break;
                            }
                        }
                        if (k >= color) {
                            shareDatas.get(j).add(k, mData);
                        }
                    } else {
                        // A new group starts with this item. It is inserted before the first group
                        // whose time is not later than its own, which keeps the groups in
                        // descending time order.
                        mShareData = new CloudShareData(folderID, owner, null, time);

                        mShareData.add(0,mData);
                        
                        int K = 0;
                        int size = shareDatas.size();

                        for (; K < size; K++) {
                            if (!(compareTime(shareDatas.get(K).getCTime(), time))) {
                                shareDatas.add(K, mShareData);
                                break;
                            }
                        }

                        if (K >= size) {
                            shareDatas.add(mShareData);
                        }

                    }
                } while (cursor.moveToNext());
            }
            sDatabase.close();
        }

        return shareDatas;
    }
    
    /**
     * Mirror of getShareToMineData for items the current user shared out. Groups are keyed by
     * share time, repeat recipients of the same item are joined into the group's touser, and
     * groups are kept newest first.
     */
    public static List<CloudShareData> getShareFromMineData() {

        String mNTdir;
        String sql = null;
        String[] selectionArgs = null;
        List<CloudObjectData> disDatas = getAllDisc();
        List<CloudShareData> shareDatas = new ArrayList<CloudShareData>();
        for (int i = 0; i < disDatas.size(); i++) {
            mNTdir = ((CloudDiscData)disDatas.get(i)).getMntDir();
            if (sql == null) {
                sql =  DatabaseVersionControlManager.getShareFromMeSql(mNTdir);
                int count = DatabaseVersionControlManager.getCount(sql);
                if (count == 1) {
                    selectionArgs = new String[] {
                        mUserName
                    };
                }
            }

           SQLDatabase sDatabase = query(mNTdir, sql, selectionArgs);
            Cursor cursor = sDatabase.cursor;
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    boolean hasData = false;
                    int fileID = cursor.getInt(cursor.getColumnIndex("fileID"));
                    String touser = cursor.getString(cursor.getColumnIndex("touser"));
                    String time = cursor.getString(cursor.getColumnIndex("time"));
                    CloudShareData mShareData = null;
                    int j = 0;
                    for (; j < shareDatas.size(); j++) {
                        if (shareDatas.get(j).getCTime().equals(time)) {
                            hasData = true;
                            break;
                        }
                    }

                    CloudFileData mData = getFileData(cursor, mNTdir);
                    if (mData != null) {

                        if (hasData) {

                            int k = 0;
                            int size = shareDatas.get(j).getList().size();
                            for (; k < size; k++) {
                                if (shareDatas.get(j).getList().get(k).getId() == mData.getId()
                                        && (shareDatas.get(j).getList().get(k).getMntDir().equals(mData.getMntDir()))) {

                                    shareDatas.get(j)
                                            .setTouser(shareDatas.get(j).getTouser() + "、" + touser);
                                    break;
                                }
                            }
                            if (k >= size) {
                                shareDatas.get(j).add(k, mData);
                            }
                        } else {
                            mShareData = new CloudShareData(fileID, null, touser, time);

                            mShareData.add(0, mData);

                            int k = 0;
                            int size = shareDatas.size();

                            for (; k < size; k++) {
                                if (!(compareTime(shareDatas.get(k).getCTime(), time))) {
                                    shareDatas.add(k, mShareData);
                                    break;
                                }
                            }

                            if (k >= size) {
                                shareDatas.add(mShareData);
                            }

                        }
                    } else {
                        Log.i(TAG, "data = null");
                    }
                } while (cursor.moveToNext());
            }

            sDatabase.close();
        }

        return shareDatas;
    }
    
    /**
     * Reads folder rows into objectDatas, which must be non-null, and skips the folder named
     * .Trash. Name orders go through orderFile from index 0. Other orders append in cursor order,
     * so the SQL ORDER BY stands.
     */
    private static List<CloudObjectData> queryFolder(String mNTdir, String sql,
            String[] selectionArgs, List<CloudObjectData> objectDatas, Order order, boolean getCount, boolean WITH_CONDITION) {
        if (objectDatas == null) {
            throw new NullPointerException("queryFile -> list == null");
        }

        SQLDatabase sDatabase = query(mNTdir, sql, selectionArgs);

        Cursor cursor = sDatabase.cursor;
        if (cursor != null && cursor.moveToFirst()) {
            CloudFolderData mData;
            do {
                mData = getFolderData(cursor, mNTdir);
            
                // The exact name .Trash is excluded from every folder listing built through this
                // method.
                if (!".Trash".equals(mData.getName())) {
                    if (order != null && (order == Order.name || order == Order.nameAsc)) {
                        objectDatas =orderFile(objectDatas, mData, order, 0);
                    } else {
                        objectDatas.add(mData);
                    }
                }
            } while (cursor.moveToNext());
        }
        
        sDatabase.close();
        return objectDatas;
    }
    
    /**
     * Maps a folders row: folderID becomes the object id, and the folder column, which holds the
     * parent id, becomes its folderID.
     */
    private static CloudFolderData getFolderData(Cursor cursor, String mNTdir) {
        CloudFolderData mDataFolder = new CloudFolderData();
        mDataFolder.setId(cursor.getInt(cursor.getColumnIndex("folderID")));
        mDataFolder.setName(cursor.getString(cursor.getColumnIndex("name")));
        mDataFolder.setFolderID(cursor.getInt(cursor.getColumnIndex("folder")));
        mDataFolder.setSize(cursor.getLong(cursor.getColumnIndex("size")));
        mDataFolder.setCTime(cursor.getString(cursor.getColumnIndex("ctime")));
        mDataFolder.setMTime(cursor.getString(cursor.getColumnIndex("mtime")));
        mDataFolder.setMntDir(mNTdir);
        Hlog.i(BUG, TAG, "getFolderData -> read folder ="
                + mDataFolder.toString());
        return mDataFolder;
    }
    
    
    /**
     * Counts the live files in a folder that the user owns, that the user holds by chown, or that
     * are public under both columns. Names containing .ibvms( and names ending in .hyencrypt are
     * excluded, matching queryWithFileCondition.
     */
    public static int getFolderChildCount(int folderId, String mntDir) {
        String sql = "SELECT count(fileID) FROM files where name NOT LIKE '%.ibvms(%' AND "
                + "name NOT LIKE '%.hyencrypt' AND  stat = 0 AND "
                + "((owner = '" + escapeSql(mUserName) + "' OR " + "chown = '" + escapeSql(mUserName)
                + "')" + " OR "
                + "(owner = 'public' AND "
                + "chown = 'public')) AND folderID" + " = "
                + folderId;
        SQLDatabase sDatabase = query(mntDir, sql, null);
        int count = 0;
        if (sDatabase.cursor != null && sDatabase.cursor.moveToFirst()) {
            count = sDatabase.cursor.getInt(0);
        }
        sDatabase.close();
        return count;
    }
    
    /**
     * Returns the id of the disc whose mount dir equals mntDir exactly, or 0 when none matches.
     * Trailing slashes must match too.
     */
    public static int getDiscID(String mntDir) {
        int alias = 0;
        List<CloudObjectData> disDatas = getAllDisc();
        for (int i = 0; i < disDatas.size(); i++) {
            if (disDatas.get(i).getMntDir().equals(mntDir)) {
                alias = disDatas.get(i).getId();
                break;
            }
        }
        return alias;
    }
    
    public static List<CloudObjectData> getAllDisc() {
        List<CloudObjectData> disDatas = queryDisc();
        return disDatas;
    }
    
    /**
     * Returns {total free, total capacity} summed over all discs as ints, in whatever units the
     * disks table stores.
     */
    public static int[] getAllDiscSize() {
        int[] result = new int[2];
        List<CloudObjectData> disDatas = getAllDisc();
        for (int i = 0; i < disDatas.size(); i++) {
            result[0] += ((CloudDiscData)disDatas.get(i)).getFreeSize();
            result[1] += ((CloudDiscData)disDatas.get(i)).getTotalSize();
        }
        return result;
    }
    
    /**
     * Checks that the disk database's root folder (folderID 0) is named ALIAS. On a mismatch or a
     * missing root row, the local database file is deleted, so it has to be fetched again. It
     * returns false and deletes nothing when the file does not exist.
     */
    public static boolean checkDiskByAlias(String mntDir, String ALIAS) {
        String sql = "SELECT name from folders where folderID = 0";
        File file = new File(mDBPath + "/" + mntDir.replace("/", "") + ".db");
        boolean result = false;
        if (file.exists()) {
            SQLiteDatabase sqLiteDatabase = SQLiteDatabase.openOrCreateDatabase(file.getAbsolutePath(), null);
            Cursor cursor = sqLiteDatabase.rawQuery(sql, null);
            
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    String name = cursor.getString(0);
                    Log.i(TAG, "name:" + name+"  alias:"+ALIAS);

                    if (name.equals(ALIAS)) {
                        cursor.close();
                        sqLiteDatabase.close();
                        return true;
                    }
                }
                cursor.close();
            }
            sqLiteDatabase.close();
            // Reached only when the root name did not match, because a match returns above.
            // Deleting the file makes later query() calls for this mount dir find nothing.
            file.delete();
        }
        return result;

    }

    /**
     * Reads disks.db in mDBPath into CloudDiscData objects ordered by alias. A missing file gives
     * an empty list.
     */
    private static List<CloudObjectData> queryDisc() {
        List<CloudObjectData> disDatas = new ArrayList<CloudObjectData>();
        File file = new File(mDBPath + "/disks.db");
        Hlog.i(BUG, TAG, "queryDisc -> Path:" + file.getAbsolutePath());
        if (file.exists()) {
            String sql = "SELECT * FROM disks ORDER BY alias ASC";
            try {
                SQLiteDatabase mSqLiteDatabase = SQLiteDatabase.openOrCreateDatabase(
                        file.getAbsolutePath(), null);
                
                Cursor cursor = mSqLiteDatabase.rawQuery(sql, null);
                
                if (cursor != null && cursor.moveToFirst()) {
                    String alias;
                    do {
                        CloudDiscData disc = new CloudDiscData();
                        alias = cursor.getString(cursor.getColumnIndex("alias"));
                        Hlog.i(BUG, TAG, " alias:" + alias);
                        disc.setAlias(alias);
                        disc.setDiscName(cursor.getString(cursor.getColumnIndex("fsname")));
                        disc.setMntDir(cursor.getString(cursor.getColumnIndex("mntdir")));
                        disc.setFreeSize(cursor.getInt(cursor.getColumnIndex("free")));
                        disc.setTotalSize(cursor.getInt(cursor.getColumnIndex("total")));
                        Hlog.i(BUG, TAG, "queryDisc -> disc=" + disc.toString());
                        disDatas.add(disc);
                    } while (cursor.moveToNext());
                }
                cursor.close();
                mSqLiteDatabase.close();
            } catch (Exception e) {
                e.printStackTrace();
                
            }
            
        } else {
            Hlog.e(BUG, TAG, "queryDisc -> file is not exists");
        }
       
        return disDatas;
    }
    
    /**
     * Returns true as soon as any disk has a file or folder with stat = 1. The count column is
     * read by its literal expression name.
     */
    public static boolean hasDeleteData() {
        String sql1 = "SELECT count(stat) FROM files WHERE stat = 1";
        String sql2 = "SELECT count(stat) FROM folders WHERE stat = 1";
        List<CloudObjectData> disDatas = getAllDisc();
        for (int i = 0; i < disDatas.size(); i++) {
            String mntDir = disDatas.get(i).getMntDir();
            SQLDatabase sDatabase = query(mntDir, sql1, null);
            int count = 0;
            if (sDatabase.cursor != null && sDatabase.cursor.moveToFirst()) {
                count = sDatabase.cursor.getInt(sDatabase.cursor.getColumnIndex("count(stat)"));
                if (count > 0) {
                    sDatabase.close();
                    return true;
                }
                
            }
            sDatabase.close();
            sDatabase = query(mntDir, sql2, null);
            if (sDatabase.cursor != null && sDatabase.cursor.moveToFirst()) {
                count = sDatabase.cursor.getInt(sDatabase.cursor.getColumnIndex("count(stat)"));
                if (count > 0) {
                    sDatabase.close();
                    return true;
                }
            }
            sDatabase.close();
        }
        return false;
        
    }
   
    /**
     * Merges a downloaded diff database into the disk's catalogue oldFile. It is synchronized so
     * two merges never run at once. Both files are deleted when the diff was built from a
     * different catalogue, shown by CreatedTime, or when any table version differs. On success it
     * returns the diff's folders and files as objects and deletes only the diff file. It returns
     * null whenever no merge happens.
     */
    public synchronized static List<CloudObjectData>  UpdateDiffDatabase(File oldFile, File downloadFile) {
        List<CloudObjectData> dataList = null;
        SQLiteDatabase sqLiteDatabase = SQLiteDatabase.openOrCreateDatabase(oldFile, null);
        HashMap<String, Integer> tableMap = new HashMap<String, Integer>();
        String diffTableName = null;
        int diffVersion = 0;
        // Records every table's version from the old catalogue so each diff table's version can be
        // checked against it.
        Cursor cursor = sqLiteDatabase.rawQuery("SELECT * FROM versions", null);
        String oldCreateTime = "";
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                     diffTableName = cursor.getString(cursor.getColumnIndex("TableName"));
                     diffVersion = cursor.getInt(cursor.getColumnIndex("Version"));
                    Hlog.i(BUG, TAG, oldFile.getAbsolutePath() + "->   tableName =" + diffTableName
                            + "   version =" + diffVersion);
                    tableMap.put(diffTableName, diffVersion);
                } while (cursor.moveToNext());
            }
            cursor.close();
        }
        
        // CreatedTime identifies which catalogue build the database came from. The diff is applied
        // only when both builds match.
        cursor = sqLiteDatabase.rawQuery("SELECT * FROM status", null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                oldCreateTime = cursor.getString(cursor.getColumnIndex("CreatedTime"));
            }
            cursor.close();
        }
        
        SQLiteDatabase sqLiteDatabase_diff = SQLiteDatabase.openOrCreateDatabase(downloadFile,
                null);
        cursor = sqLiteDatabase_diff.rawQuery("SELECT * FROM status", null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                String diffCreateTime = cursor.getString(cursor.getColumnIndex("CreatedTime"));
                // A build mismatch means the local catalogue is stale. Both files are deleted and
                // null is returned, so the catalogue must be downloaded in full.
                if (!oldCreateTime.equals(diffCreateTime)) {
                    cursor.close();
                    sqLiteDatabase.close();
                    sqLiteDatabase_diff.close();
                    oldFile.delete();
                    downloadFile.delete();
                    return dataList;
                }
            }
            cursor.close();
        }
        
        String sql = "SELECT * FROM versions";
        cursor = sqLiteDatabase_diff.rawQuery(sql, null);
        if (cursor != null && cursor.moveToFirst()) {
            do {
                diffTableName = cursor.getString(cursor.getColumnIndex("TableName"));
                diffVersion = cursor.getInt(cursor.getColumnIndex("Version"));
                Hlog.i(BUG, TAG, downloadFile.getAbsolutePath() + "->   tableName ="
                        + diffTableName + "   version =" + diffVersion);
                // Every table listed in the diff must exist in the old versions table with the
                // same version. Any difference discards both files.
                if (tableMap.get(diffTableName) == null
                        || tableMap.get(diffTableName).intValue() != diffVersion) {
                    
                    cursor.close();
                    sqLiteDatabase.close();
                    sqLiteDatabase_diff.close();
                    oldFile.delete();
                    downloadFile.delete();
                    return dataList;
                }
            } while (cursor.moveToNext());
            cursor.close();
           
            // The mount dir is derived from the old database's path, so the returned objects carry
            // the disk they belong to.
            String  mNTdir = ParseAppCommand.getMntDir(oldFile.getAbsolutePath());
            dataList = getDiffData(sqLiteDatabase_diff, mNTdir);
            
            sqLiteDatabase_diff.close();

            // The diff is attached as diffdb so its rows can be copied with single SQL statements.
            // Its own connection is closed before this point.
            sql = "ATTACH DATABASE ? as diffdb";
            sqLiteDatabase.execSQL(sql, new Object[] {
                downloadFile.getAbsolutePath()
            });
            // Rows are replaced by key: old rows with an id present in the diff are deleted and
            // then the diff rows are inserted. INSERT ... SELECT * copies columns by position, so
            // both databases must have the same column order in each table.
            sql = "DELETE FROM files WHERE fileID IN (SELECT diffdb.files.fileID FROM diffdb.files)";
            sqLiteDatabase.execSQL(sql);
            sqLiteDatabase.execSQL("INSERT INTO files SELECT * FROM diffdb.files");
          
            sql = "DELETE FROM folders WHERE folderID IN (SELECT diffdb.folders.folderID FROM diffdb.folders)";
            sqLiteDatabase.execSQL(sql);
            sql = "INSERT INTO folders SELECT * FROM diffdb.folders";
            sqLiteDatabase.execSQL(sql);
            
            sql = "DELETE FROM shared WHERE fileID IN (SELECT diffdb.shared.fileID FROM diffdb.shared)";
            sqLiteDatabase.execSQL(sql);
            sql = "INSERT INTO shared SELECT * FROM diffdb.shared";
            sqLiteDatabase.execSQL(sql);
            
            // The trash table is not merged by id. All rows with ID above 0 are removed and
            // replaced by the diff's trash rows.
            sql = "DELETE FROM trash WHERE ID > 0";
            sqLiteDatabase.execSQL(sql);
            sql = "INSERT INTO trash SELECT * FROM diffdb.trash";
            sqLiteDatabase.execSQL(sql);
            
            Hlog.i(BUG, TAG, "Diff DB update success");

            sqLiteDatabase.close();
            downloadFile.delete();
       
        } else {
            Hlog.e(BUG, TAG, "table version of database is not exists data");
            cursor.close();
            sqLiteDatabase.close();
            sqLiteDatabase_diff.close();
        }
       return dataList;
    }
    
    /**
     * Converts all folder rows and then all file rows of the diff database into objects, in that
     * order. It returns null only for a null database.
     */
    private  static List<CloudObjectData> getDiffData(SQLiteDatabase sqLiteDatabase, String mNTdir) {
       
        List<CloudObjectData> dataList = null;
        Hlog.i(BUG, TAG, "getDiffData -> MNTDIR:" + mNTdir);
        if (sqLiteDatabase != null) {
            dataList = new ArrayList<CloudObjectData>();
            Cursor mCursor = sqLiteDatabase.rawQuery("SELECT * FROM folders", null);
            CloudObjectData mData;
            if (mCursor != null && mCursor.moveToFirst()) {
                do {
                    mData = getFolderData(mCursor, mNTdir);
                    dataList.add(mData);
                } while (mCursor.moveToNext());
                mCursor.close();
            }
            mCursor = sqLiteDatabase.rawQuery("SELECT * FROM files", null);
            if (mCursor != null && mCursor.moveToFirst()) {
                do {
                    mData = getFileData(mCursor, mNTdir);
                    dataList.add(mData);
                } while (mCursor.moveToNext());
                mCursor.close();
            }
        }
        
        return dataList;
    }
    
    // Doubles single quotes so the value can sit inside a quoted SQL literal
    private static String escapeSql(String value) {
        // A null value passes through as null, which concatenates as the text null.
        if (value == null) {
            return null;
        }
        return value.replace("'", "''");
    }
    
    /**
     * Adds files.name NOT LIKE '%.ibvms(%' and NOT LIKE '%.hyencrypt' right after the last
     * uppercase WHERE. For example SELECT * FROM files WHERE stat = 0 becomes SELECT * FROM files
     * WHERE files.name NOT LIKE ... AND stat = 0. SQL with no uppercase WHERE runs unchanged.
     */
    private static SQLDatabase queryWithFileCondition(String mNTdir, String sql,
            String[] selectionArgs) {
        // lastIndexOf is case-sensitive, so a lowercase where is not found and no condition is
        // added.
        int index = sql.lastIndexOf("WHERE");
        if (index != -1) {
            String left = sql.substring(0, index + 5);
            String right = sql.substring(index + 5);
            left += " files.name NOT LIKE '%.ibvms(%' AND files.name NOT LIKE '%.hyencrypt' AND "
                    + right;
            sql = left;
        }
        Hlog.i(BUG, TAG, "queryFileWithCondition -> sql:" + sql);
        return query(mNTdir, sql, selectionArgs);
    }
    
    /**
     * Opens the disk's database file and runs sql with the bind arguments. The returned holder's
     * cursor is null when mNTdir or sql is null or the file is missing, which is why callers test
     * the cursor before moving it. The caller owns the holder and must call close().
     */
    public static SQLDatabase query(String mNTdir, String sql, String[] selectionArgs) {
        if (mNTdir == null || sql == null) {
            return new SQLDatabase();
        }
        Hlog.i(BUG, TAG, "query -> sql :" + sql);
        
        // Uses the same naming rule as getFileAbsolutePath: slashes are stripped from the mount
        // dir and .db is appended inside mDBPath.
        File file = new File(mDBPath + "/" + mNTdir.replace("/", "") + ".db");
        Hlog.i(BUG, TAG, "query -> Path:" + file.getAbsolutePath());
        SQLDatabase sDatabase = new SQLDatabase();
        if (file.exists()) {
            sDatabase.sqLiteDatabase = SQLiteDatabase.openOrCreateDatabase(file.getAbsolutePath(),
                    null);
            sDatabase.cursor = sDatabase.sqLiteDatabase.rawQuery(sql, selectionArgs);
        } else {
            Hlog.e(BUG, TAG, "query -> file is not exists");
        }
        return sDatabase;
        
    }
    /**
     * Keeps the connection and its cursor together so one close() releases both. Either field can
     * be null when query() found nothing to open.
     */
    private static class SQLDatabase {
        public SQLiteDatabase sqLiteDatabase;
        public Cursor cursor;
        
        /**
         * Closes the cursor before its database and skips null members, so a holder with nothing
         * open can be closed without error.
         */
        public void close() {
            if (cursor != null) {
                cursor.close();
            }
            if (sqLiteDatabase != null) {
                sqLiteDatabase.close();
            }
            System.gc();
        }
    }
    

}
