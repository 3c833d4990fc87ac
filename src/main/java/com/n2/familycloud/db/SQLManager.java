/*
 * Builds SQLite statement text plus positional "?" argument arrays for the files, folders and
 * shared tables, returned as N2SQL objects. Most builders open their WHERE clause with the owner
 * condition from getOwnerSQL, so the first two arguments are the current user name. They then add
 * live-row filters (stat, invisible, encrypt), one optional grouping or search condition, and an
 * ORDER BY from getOrder. The user name is static shared state, so updateUserName must run before
 * any builder; each builder copies whatever value is stored at the moment it is called.
 */
package com.n2.familycloud.db;

import android.util.Log;

import com.n2.familycloud.data.CloudFolderFileData;
import com.n2.familycloud.data.CloudFolderFileData.GroupType;
import com.n2.familycloud.data.CloudObjectData;
import com.n2.familycloud.db.N2Database.Order;

import java.util.List;
import java.util.Locale;

/**
 * SQL语句构造工具
 */
public class SQLManager
{
    /**
     * Current user name bound into the owner and name placeholders; set only through
     * updateUserName and read by every builder when it builds its argument array.
     */
    private static String sUerName;
    /**
     * Holds the last value passed to updateVersion; no builder here reads it.
     */
    private static int sVersion = 0;

    /**
     * 获取只能获取自己文件相关SQL语句
     * 
     * @return SQL语句
     */
    private static String getOwnerSQL()
    {
        // The fragment carries two placeholders, both meant for the user name. A row matches if
        // the user is its owner or its chown, or if both columns are 'public'. Callers must
        // therefore put two user-name arguments before any others.
        StringBuffer sBuffer = new StringBuffer();

        sBuffer.append(" ((owner = ?");
        sBuffer.append(" OR chown = ?");
        sBuffer.append(") OR (owner = 'public' AND chown = 'public'))");

        return sBuffer.toString();
    };

    /**
     * Same condition as getOwnerSQL but with every column qualified by files., for queries that
     * join files with folders where owner and chown would otherwise be ambiguous. It also takes
     * two user-name arguments.
     */
    private static String getOwnerFileSQL()
    {
        StringBuffer sBuffer = new StringBuffer();

        sBuffer.append(" ((files.owner = ?");
        sBuffer.append(" OR files.chown = ?");
        sBuffer.append(") OR (files.owner = 'public' AND files.chown = 'public'))");

        return sBuffer.toString();
    };

    /**
     * 获取排序
     * 
     * @param order
     *            排序
     * @return 返回排序语句
     */
    private static String getOrder(Order order)
    {
        // Maps each Order constant to a leading-space ORDER BY clause. Name orders sort on the
        // pinyin column, time orders sort on ctime, and shootTime orders sort on stime. A null
        // order yields an empty string, so the clause can always be appended safely.
        String orderStr = "";
        if(null == order)
        {
            orderStr = "";
        }
        else
        {
            StringBuffer sBuffer = new StringBuffer();
            sBuffer.append(" ORDER BY");
            if(Order.name == order)
            {
                // The plain name, size, time and shootTime constants sort descending; only the ASC
                // variants sort ascending.
                sBuffer.append(" pinyin DESC");
            }
            else if(Order.nameAsc == order)
            {
                sBuffer.append(" pinyin ASC");
            }
            else if(Order.size == order)
            {
                sBuffer.append(" size DESC");
            }
            else if(Order.sizeASC == order)
            {
                sBuffer.append(" size ASC");
            }
            else if(Order.time == order)
            {
                sBuffer.append(" ctime DESC");
            }
            else if(Order.timeASC == order)
            {
                sBuffer.append(" ctime ASC");
            }
            else if(Order.shootTime == order)
            {
                sBuffer.append(" stime DESC");
            }
            else if(Order.shootTimeASC == order)
            {
                sBuffer.append(" stime ASC");
            }
            else
            {
                // An Order value with no mapping clears the already-appended " ORDER BY", leaving
                // an empty string instead of a dangling keyword.
                sBuffer.delete(0, sBuffer.length());
            }

            orderStr = sBuffer.toString();
        }
        return orderStr;
    }
    /**
     * 获取加密条件
     * 
     * @param encrypt
     *            是否加密
     * @return 返回加密条件语句
     */
    private static String getEncrypt(boolean encrypt)
    {
        // Returns an AND clause on the encrypt column. A nonzero value counts as encrypted, so
        // true selects encrypt != 0 and false selects encrypt = 0. The fragment has no
        // placeholders, so it adds no arguments.
        StringBuffer sBuffer = new StringBuffer();
        if(encrypt)
        {
            sBuffer.append(" AND encrypt != 0");
        }
        else
        {
            sBuffer.append(" AND encrypt = 0");
        }

        return sBuffer.toString();
    }
    /**
     * 获取加密条件（带files表前缀）
     * 
     * @param encrypt
     *            是否加密
     * @return 返回加密条件语句
     */
    private static String getFileEncrypt(boolean encrypt)
    {
        // Prefixed variant of getEncrypt used in the files/folders join, where an unqualified
        // encrypt column could be ambiguous.
        StringBuffer sBuffer = new StringBuffer();
        if(encrypt)
        {
            sBuffer.append(" AND files.encrypt != 0");
        }
        else
        {
            sBuffer.append(" AND files.encrypt = 0");
        }

        return sBuffer.toString();
    }

    /**
     * 在参数数组末尾追加一个参数
     * 
     * @param args
     *            原参数
     * @param value
     *            追加的参数
     * @return 新的参数数组
     */
    private static String[] appendArg(String[] args, String value)
    {
        // Returns a new array one longer than args with value placed last, leaving args unchanged.
        // Example: {u,u} plus "x" gives {u,u,"x"}. Because placeholders are bound by position,
        // callers must append in the same order they append "?" to the SQL. args must not be null.
        String[] result = new String[args.length + 1];
        System.arraycopy(args, 0, result, 0, args.length);
        result[args.length] = value;
        return result;
    }

    public static void updateUserName(String name)
    {
        // Every builder reads sUerName when it is called, so this must run (for example after
        // login) before any statement is built; statements built earlier keep the old name.
        Log.i("SQLManager", "updateUserName ->name:" + name);
        if(name != sUerName)
        {
            sUerName = name;
        }
    }

    /**
     * 更新版本号
     * 
     * @param version
     *            版本号
     */
    public static void updateVersion(int version)
    {
        // Only stores the value in sVersion.
        if(version != sVersion)
        {
            sVersion = version;
        }
    }

    /**
     * 获取文件夹语句(未删除且可视)
     * 
     * @param folderID
     *            文件夹ID
     * @param userID
     *            根文件夹ID （大于0则说明是设备目录下，当前用户目录不显示设备根目录）
     * @return 查询的语句
     */
    public static N2SQL getDataByFolderSQL(int folderID, int userID, Order order)
    {
        // Lists live, visible folders under folderID. When userID > 0, children of userID are also
        // included, and the folder whose name equals the user name is excluded through a third
        // placeholder. That third placeholder is why that branch has three arguments and the other
        // branch has two.
        StringBuffer sBuffer = new StringBuffer();
        String[] args;

        sBuffer.append("SELECT * FROM folders WHERE");
        sBuffer.append(getOwnerSQL());
        sBuffer.append(" AND stat = 0 AND invisible = 0");
        if(userID > 0)
        {
            // Folder ids are concatenated as numbers rather than bound, so only the owner and name
            // placeholders appear in args.
            sBuffer.append(" AND (folder = " + folderID + " OR folder =" + userID + ")");
            sBuffer.append(" AND name != ?");
            args = new String[] { sUerName, sUerName, sUerName };
        }
        else
        {
            sBuffer.append(" AND folder = " + folderID);
            args = new String[] { sUerName, sUerName };
        }

        sBuffer.append(getOrder(order));

        return new N2SQL(sBuffer.toString(), args);
    }

    /**
     * 获取文件语句(未删除且可视)
     * 
     * @param folderID
     *            文件夹ID
     * @param userID
     *            根文件夹ID （大于0则说明是设备目录下，当前用户目录不显示设备根目录）
     * @return 查询的语句
     */
    public static N2SQL getDataByFileSQL(int folderID, int userID, Order order)
    {
        // File counterpart of getDataByFolderSQL, limited to unencrypted files. In the userID > 0
        // case the folderID OR userID condition is parenthesised so it does not break the
        // preceding AND chain. No name exclusion applies here, so both branches bind just the two
        // user-name arguments.
        StringBuffer sBuffer = new StringBuffer();
        String[] args;

        sBuffer.append("SELECT * FROM files WHERE");
        sBuffer.append(getOwnerSQL());
        sBuffer.append(getEncrypt(false));
        sBuffer.append(" AND invisible = 0 AND stat = 0");
        if(userID > 0)
        {
            sBuffer.append(" AND (folderID = " + folderID);
            sBuffer.append(" OR folderID = " + userID + ")");
        }
        else
        {
            sBuffer.append(" AND folderID = " + folderID);
        }

        args = new String[] { sUerName, sUerName };
        sBuffer.append(getOrder(order));

        return new N2SQL(sBuffer.toString(), args);
    }
    /**
     * 获取保险箱的文件
     * @param ch 首字母，"#"表示非字母开头
     * @return 语句
     */
    public static N2SQL getSafetyFileSQL(String ch)
    {
        // Lists the user's encrypted files by first pinyin character. Public-owned files are
        // excluded even though getOwnerSQL would admit them, and folderID must be positive. ch
        // must be non-null when it is not "#", because toLowerCase is called on it.
        StringBuffer sBuffer = new StringBuffer();
        String[] args = new String[] { sUerName, sUerName };
        
        sBuffer.append("SELECT * FROM files WHERE");
        sBuffer.append(getOwnerSQL());
        sBuffer.append(" AND stat = 0 AND invisible = 0 AND folderID > 0 AND owner != 'public'");
        sBuffer.append(getEncrypt(true));
        
        // "#" selects files whose first pinyin character is not an ASCII letter. The quoted a–z
        // list is emitted in lower case and then again in upper case, giving a 52-value NOT IN set
        // with no placeholders.
        if("#".equals(ch))
        {
            StringBuffer charater = new StringBuffer();
            charater.append("'a','b','c','d','e','f','g','h','i','j','k','l','m','n'");
            charater.append(",'o','p','q','r','s','t','u','v','w','x','y','z'");
            
            StringBuffer gather = new StringBuffer();
            gather.append("(");
            gather.append(charater);
            gather.append(",");
            gather.append(charater.toString().toUpperCase(Locale.CHINESE));
            gather.append(")");

            sBuffer.append(" AND substr(pinyin,1,1) NOT IN ");
            sBuffer.append(gather);
        }
        else 
        {
            sBuffer.append(" AND substr(pinyin,1,1) IN (?,?)");
            // Any other ch binds two values, ch itself and its lower-case form. Example: "B" gives
            // IN ('B','b'), so a letter matches in either case.
            args = new String[] { sUerName, sUerName, ch, ch.toLowerCase(Locale.CHINESE) };
        }
              
        return new N2SQL(sBuffer.toString(), args);
    }
    
    /**
     * Returns every files row prefixed with the first character of its pinyin. It applies no owner
     * or state filter and carries a null argument array.
     */
    public static N2SQL getDiffFileSQL()
    {
        StringBuffer sBuffer = new StringBuffer();
        
        sBuffer.append("SELECT substr(pinyin,1,1),* FROM files");
               
        return new N2SQL(sBuffer.toString(),null);
    }

    /**
     * 获取图片按月/年/日分组的时间语句
     */
    public static N2SQL getImageGroupSQL(int groupType, int folderID, String label, String device,
            String startTime, int count,boolean forward)
    {
        // Returns the distinct shooting periods of the user's unencrypted, visible image files
        // (type = 3). groupType 1 gives year-month, 2 gives year, and any other value gives
        // year-month-day, each produced with strftime on stime. The result is a list of group
        // headings.
        StringBuffer sBuffer = new StringBuffer();

        String[] args = new String[] { sUerName, sUerName };

        sBuffer.append("SELECT DISTINCT");
        if(groupType == 1)
        {
            sBuffer.append(" strftime('%Y-%m',stime) FROM files");
        }
        else
        {
            if(groupType == 2)
            {
                sBuffer.append(" strftime('%Y',stime) FROM files");
            }
            else
            {
                sBuffer.append(" strftime('%Y-%m-%d',stime) FROM files");
            }
        }
        sBuffer.append(" WHERE ");
        sBuffer.append(getOwnerSQL());
        sBuffer.append(getEncrypt(false));
        sBuffer.append(" AND invisible = 0 AND stat = 0 AND type = 3");


        // 设置条件
        if(folderID != -1)
        {
            sBuffer.append(" AND folderID = " + folderID);
        }
        else if(label != null)
        {
            sBuffer.append(" AND labels LiKE ?");
            args = new String[] { sUerName, sUerName, "%" + label + "%" };
        }
        else if(device != null)
        {
            sBuffer.append(" AND shootDevice = ?");
            args = new String[] { sUerName, sUerName, device };
        }

        // 获取指定范围的文件
        if(count != -1)
        {
            // count only acts as a switch here: any value other than -1 enables paging from
            // startTime but adds no LIMIT. Paging forward keeps periods after startTime and sorts
            // ascending; paging backward keeps earlier ones and sorts descending.
            if(startTime != null)
            {
                sBuffer.append(" AND ");

                // The comparison reuses the same strftime format as the SELECT, so startTime must
                // be in that format. Zero-padded strftime text compares in chronological order as
                // plain strings.
                if(groupType == 1)
                {
                    sBuffer.append("strftime('%Y-%m',stime)");
                }
                else if(groupType == 2)
                {
                    sBuffer.append("strftime('%Y',stime)");
                }
                else
                {
                    sBuffer.append("strftime('%Y-%m-%d',stime)");
                }

                if(forward)
                {
                    sBuffer.append(" > ");
                }
                else
                {
                    sBuffer.append(" < ");
                }

                sBuffer.append("?");
                // The startTime placeholder comes after any label or device placeholder in the
                // SQL, so it is appended last to keep positional binding aligned.
                args = appendArg(args, startTime);
            }
            
            if(forward)
            {
                sBuffer.append(getOrder(Order.shootTimeASC));
            }
            else
            {
                sBuffer.append(getOrder(Order.shootTime));
            }
        }
        else
        {
            sBuffer.append(getOrder(Order.shootTime));
        }

        return new N2SQL(sBuffer.toString(), args);
    }

    /**
     * 获取月/年/日中图片文件
     * 
     * @param groupType
     * @param time
     * @param folderID
     * @return
     */
    public static N2SQL getImageGroupDataSQL(int groupType, String time, int folderID,
            String label, String device, boolean all, List<CloudObjectData> data)
    {
        // Fetches image files whose stime falls in one period, with the same groupType formats as
        // getImageGroupSQL. The period text is the third argument and is always bound. The
        // optional folder, label or device filter follows the same precedence as the other image
        // builders.
        StringBuffer sBuffer = new StringBuffer();

        sBuffer.append("SELECT * FROM files WHERE");
        sBuffer.append(getOwnerSQL());
        sBuffer.append(getEncrypt(false));
        sBuffer.append(" AND stat = 0 AND invisible = 0");

        if(groupType == 1)
        {
            sBuffer.append(" AND strftime('%Y-%m',stime) = ?");
        }
        else
        {
            if(groupType == 2)
            {
                sBuffer.append(" AND strftime('%Y',stime) = ?");
            }
            else
            {
                sBuffer.append(" AND strftime('%Y-%m-%d',stime) = ?");
            }
        }

        // time stays third because its placeholder precedes any label or device placeholder. The
        // label and device branches therefore rebuild the array with time still in third place.
        String[] args = new String[] { sUerName, sUerName, time };

        // 设置查询的文件夹
        if(folderID != -1)
        {
            sBuffer.append(" AND folderID = " + folderID);
        }
        else if(label != null)
        {
            sBuffer.append(" AND labels LiKE ?");
            args = new String[] { sUerName, sUerName, time, "%" + label + "%" };
        }
        else if(device != null)
        {
            sBuffer.append(" AND shootDevice = ?");
            args = new String[] { sUerName, sUerName, time, device };
        }
        sBuffer.append(" AND type = 3");

        sBuffer.append(getOrder(Order.shootTime));

        // Unless all is set, the result is capped to a preview page. With no loaded data the cap
        // is 9; otherwise the cap grows by the number already loaded, so 18 loaded items give
        // LIMIT 27, re-reading those plus 9 more.
        if(!all)
        {
            if(data == null)
            {
                sBuffer.append(" LIMIT 9");
            }
            else
            {

                sBuffer.append(" LIMIT " + (9 + data.size()));
            }
        }

        return new N2SQL(sBuffer.toString(), args);
    }

    /**
     * 获取月/年/日中图片文件的个数
     * 
     * @param groupType
     * @param time
     * @param folderID
     * @return
     */
    public static N2SQL getImageGroupCountSQL(int groupType, String time, int folderID,
            String label, String device)
    {
        // Counts image files in one period using the same WHERE clause and argument layout as
        // getImageGroupDataSQL, so the count matches what an unlimited fetch would return.
        StringBuffer sBuffer = new StringBuffer();

        sBuffer.append("SELECT count(fileID) FROM files WHERE");
        sBuffer.append(getOwnerSQL());
        sBuffer.append(getEncrypt(false));
        sBuffer.append(" AND stat = 0 AND invisible = 0");

        if(groupType == 1)
        {
            sBuffer.append(" AND strftime('%Y-%m',stime) = ?");
        }
        else
        {
            if(groupType == 2)
            {
                sBuffer.append(" AND strftime('%Y',stime) = ?");
            }
            else
            {
                sBuffer.append(" AND strftime('%Y-%m-%d',stime) = ?");
            }
        }

        String[] args = new String[] { sUerName, sUerName, time };

        // 设置查询的文件夹
        if(folderID != -1)
        {
            sBuffer.append(" AND folderID = " + folderID);
        }
        else if(label != null)
        {
            sBuffer.append(" AND labels LiKE ?");
            args = new String[] { sUerName, sUerName, time, "%" + label + "%" };
        }
        else if(device != null)
        {
            sBuffer.append(" AND shootDevice = ?");
            args = new String[] { sUerName, sUerName, time, device };
        }
        sBuffer.append(" AND type = 3");
        sBuffer.append(getOrder(Order.shootTime));

        return new N2SQL(sBuffer.toString(), args);
    }

    /**
     * 获取图片文件
     * 
     * @param folderID
     *            文件夹ID
     * @param album
     * @param label
     * @param device
     * @return 语句
     */
    public static N2SQL getImageDataSQL(int folderID, String album, String label, String device)
    {
        // Lists the user's live, unencrypted, visible image files. It is narrowed by the first
        // given filter, in this order: folder id, label substring, shootDevice, then album. Here
        // device is compared with the shootDevice column.
        StringBuffer sBuffer = new StringBuffer();

        String[] args = new String[] { sUerName, sUerName };

        sBuffer.append("SELECT * FROM files WHERE");
        sBuffer.append(getOwnerSQL());
        sBuffer.append(getEncrypt(false));
        sBuffer.append(" AND stat = 0 AND invisible = 0");
        sBuffer.append(" AND type = 3 ");

        // 设置查询的文件夹
        if(folderID != -1)
        {
            sBuffer.append(" AND folderID = " + folderID);
        }
        else if(label != null)
        {
            sBuffer.append(" AND labels LiKE ?");
            args = new String[] { sUerName, sUerName, "%" + label + "%" };
        }
        else if(device != null)
        {
            sBuffer.append(" AND shootDevice = ?");
            args = new String[] { sUerName, sUerName, device };
        }
        else if(album != null)
        {
            // An album named exactly "未知" also matches rows whose album is empty, and the same
            // single bound value fills the one placeholder.
            if("未知".equals(album))
            {
                sBuffer.append(" AND( album = ? OR album = '')");
            }
            else
            {
                sBuffer.append(" AND album = ?");
            }
            args = new String[] { sUerName, sUerName, album };
        }

        return new N2SQL(sBuffer.toString(), args);
    }

    /**
     * General listing of live, unencrypted, visible files of the given type. The first non-null
     * filter wins, in this order: folder id, label substring, deviceName (from device),
     * shootDevice, album, artist. Each filter except folder id replaces args with the two user
     * names plus its one value. The caller's order is appended at the end, and a null order leaves
     * the result unsorted.
     */
    public static N2SQL getDataSQL(int type, int folderID, String album, String artist,
            String label, String device, String shootDevice, Order order)
    {
        StringBuffer sBuffer = new StringBuffer();
        String[] args = new String[] { sUerName, sUerName };

        sBuffer.append("SELECT * FROM files where");
        sBuffer.append(getOwnerSQL());
        sBuffer.append(getEncrypt(false));
        sBuffer.append(" AND stat = 0 AND invisible = 0");
        sBuffer.append(" AND type = " + type);

        // 设置查询的文件夹
        if(folderID != -1)
        {
            sBuffer.append(" AND folderID = " + folderID);
        }
        else if(label != null)
        {
            sBuffer.append(" AND labels LiKE ?");
            args = new String[] { sUerName, sUerName, "%" + label + "%" };
        }
        else if(device != null)
        {
            sBuffer.append(" AND deviceName = ?");
            args = new String[] { sUerName, sUerName, device };
        }
        else if(shootDevice != null)
        {
            sBuffer.append(" AND shootDevice = ?");
            args = new String[] { sUerName, sUerName, shootDevice };
        }
        else if(album != null)
        {
            if("未知".equals(album))
            {
                // As with album, an artist of "未知" also matches empty artist values.
                sBuffer.append(" AND( album = ? OR album = '')");
            }
            else
            {
                sBuffer.append(" AND album = ?");
            }
            args = new String[] { sUerName, sUerName, album };
        }
        else if(artist != null)
        {
            if("未知".equals(artist))
            {
                sBuffer.append(" AND (artist = ? OR artist = '')");
            }
            else
            {
                sBuffer.append(" AND artist = ?");
            }
            args = new String[] { sUerName, sUerName, artist };
        }

        sBuffer.append(getOrder(order));

        return new N2SQL(sBuffer.toString(), args);
    }

    /**
     * 获取分组中的文件语句
     * 
     * @param data 分组数据
     * @param visible invisible字段的值
     * @return 语句
     */
    public static N2SQL getDataSQL(CloudFolderFileData data, int visible)
    {
        // Lists files of data's type in the group described by data, with invisible equal to the
        // visible argument. Unlike the other listings it does not filter on stat. The default args
        // assume one placeholder bound to the display name.
        StringBuffer sBuffer = new StringBuffer();
        String[] args = new String[] { sUerName, sUerName, data.getDisplayName() };

        sBuffer.append("SELECT * FROM files");
        sBuffer.append(" WHERE");
        sBuffer.append(getOwnerSQL());
        sBuffer.append(getEncrypt(false));
        sBuffer.append(" AND type = ");
        sBuffer.append(data.getType());
        sBuffer.append(" AND invisible = ");
        sBuffer.append(visible);

        // Folder groups bind the id as a number, so the display-name argument is dropped. Label
        // groups replace it with a %name% pattern for substring matching. Singer, Album, Devcie
        // and ShootDevice keep the default third argument.
        if(data.getGroupType() == GroupType.Folder)
        {
            sBuffer.append(" AND folderID = " + data.getFolderID());
            args = new String[] { sUerName, sUerName };
        }
        else if(data.getGroupType() == GroupType.Singer)
        {
            // A display name of "未知" also pulls in rows whose column is empty, still binding one
            // value.
            if("未知".equals(data.getDisplayName()))
            {
                sBuffer.append(" AND (artist = ? OR artist = '')");
            }
            else
            {
                sBuffer.append(" AND artist = ?");
            }
        }
        else if (data.getGroupType() == GroupType.Album)
        {
            if("未知".equals(data.getDisplayName()))
            {
                sBuffer.append(" AND (album = ? OR album = '')");
            }
            else
            {
                sBuffer.append(" AND album = ?");
            }
        }
        else if (data.getGroupType() == GroupType.Devcie)
        {
            if("未知".equals(data.getDisplayName()))
            {
                sBuffer.append(" AND (deviceName = ? OR deviceName = '')");
            }
            else
            {
                sBuffer.append(" AND deviceName = ?");
            }
        }
        else if (data.getGroupType() == GroupType.ShootDevice)
        {
            sBuffer.append(" AND shootDevice = ?");
        }
        else if (data.getGroupType() == GroupType.Label)
        {
            sBuffer.append(" AND labels LIKE ?");
            args = new String[] { sUerName, sUerName, "%" + data.getDisplayName() + "%" };
        }

        return new N2SQL(sBuffer.toString(), args);
    }

    /**
     * Returns one row per distinct value of the grouping column (artist, album, deviceName or
     * shootDevice) for live, unencrypted files of the type. Device and shoot-device groups skip
     * empty values. Because only the grouping column is grouped, SQLite supplies fileID and name
     * from one row of each group.
     */
    public static N2SQL getGroupDataSQL(int type, GroupType gType, Order order)
    {
        StringBuffer sBuffer = new StringBuffer();
        String select = "";
        if(gType == GroupType.Singer)
        {
            select = "artist";
        }
        else
        {
            if(gType == GroupType.Album)
            {
                select = "album";
            }
            else
            {
                if(gType == GroupType.Devcie)
                {
                    select = "deviceName";
                }
                else
                {
                    if(gType == GroupType.ShootDevice)
                    {
                        select = "shootDevice";
                    }
                }
            }
        }

        sBuffer.append("SELECT DISTINCT ");
        sBuffer.append(select);
        sBuffer.append(" ,fileID,name FROM files where");
        sBuffer.append(getOwnerSQL());
        sBuffer.append(getEncrypt(false));
        sBuffer.append(" AND stat = 0 AND invisible = 0");
        if(gType == GroupType.Devcie)
        {
            sBuffer.append(" AND deviceName != ''");
        }
        else
        {
            if(gType == GroupType.ShootDevice)
            {
                sBuffer.append(" AND shootDevice != ''");
            }
        }
        sBuffer.append(" AND type = " + type);
        sBuffer.append(" GROUP BY " + select);
        sBuffer.append(getOrder(order));

        return new N2SQL(sBuffer.toString(), new String[] { sUerName, sUerName });
    }
    
    /**
     * 获取文件目录下按名称分组的相关文件
     * 
     * @param type
     * @return
     */
    public static N2SQL getGroupDataSQL(int type)
    {
        // Returns one row per folder that holds live, unencrypted files of the type, joined with
        // folders to get the folder's name. The join condition precedes the owner fragment but has
        // no placeholders, so the two user-name arguments still line up.
        StringBuffer sBuffer = new StringBuffer();

        sBuffer.append("SELECT DISTINCT files.folderID, folders.name, files.fileID, files.name");
        sBuffer.append(" FROM files, folders WHERE");
        sBuffer.append(" folders.folderID = files.folderID AND");
        sBuffer.append(getOwnerFileSQL());
        sBuffer.append(getFileEncrypt(false));
        sBuffer.append(" AND files.stat = 0 AND files.invisible = 0");
        // type is written unqualified; the owner and encrypt fragments in this statement are
        // qualified with files..
        sBuffer.append(" AND type =" + type);
        sBuffer.append(" GROUP BY files.folderID");
        sBuffer.append(" ORDER BY files.pinyin DESC");

        return new N2SQL(sBuffer.toString(), new String[] { sUerName, sUerName });
    }

    /**
     * 文件分组中文件数
     * 
     * @param type
     * @param data
     *            分组数据，例如文件夹号，标签，拍摄设备等
     * @return 结果
     */
    public static N2SQL getGroupFileCountSQL(int type, CloudFolderFileData data)
    {
        // Counts live, unencrypted, visible files of type in data's group. It uses the same
        // group-type branching and argument rules as getDataSQL(CloudFolderFileData, int), so a
        // count matches that listing when visible is 0.
        StringBuffer sBuffer = new StringBuffer();
        String[] args = new String[] { sUerName, sUerName, data.getDisplayName() };

        sBuffer.append("SELECT count(fileID) FROM files where");
        sBuffer.append(getOwnerSQL());
        sBuffer.append(getEncrypt(false));
        sBuffer.append(" AND stat = 0 AND invisible = 0");
        sBuffer.append(" AND type = " + type);

        // 设置查询的文件夹
        if(data.getGroupType() == GroupType.Folder)
        {
            sBuffer.append(" AND folderID = " + data.getFolderID());
            args = new String[] { sUerName, sUerName };
        }
        else if(data.getGroupType() == GroupType.Singer)
        {
            if("未知".equals(data.getDisplayName()))
            {
                sBuffer.append(" AND (artist = ? OR artist = '')");
            }
            else
            {
                sBuffer.append(" AND artist = ?");
            }
        }
        else if(data.getGroupType() == GroupType.Album)
        {
            // The Album branch rebuilds args with the display name, which is the same layout the
            // default array already has.
            String name = data.getDisplayName();
            
            if("未知".equals(data.getDisplayName()))
            {
                sBuffer.append(" AND (album = ? OR album = '')");
            }
            else
            {
                sBuffer.append(" AND album = ?");
            }
            args = new String[] { sUerName, sUerName, name };
        }
        else if(data.getGroupType() == GroupType.Devcie)
        {
            if("未知".equals(data.getDisplayName()))
            {
                sBuffer.append(" AND (deviceName = ? OR deviceName = '')");
            }
            else
            {
                sBuffer.append(" AND deviceName = ?");
            }
        }
        else if(data.getGroupType() == GroupType.ShootDevice)
        {
            sBuffer.append(" AND shootDevice = ?");
        }
        else if(data.getGroupType() == GroupType.Label)
        {
            sBuffer.append(" AND labels LIKE ?");
            args = new String[] { sUerName, sUerName, "%" + data.getDisplayName() + "%" };

        }

        return new N2SQL(sBuffer.toString(), args);
    }

    /**
     * Returns labels, fileID and name for every live, unencrypted, visible file of the type with a
     * non-empty labels value. Splitting or grouping the labels is left to whoever reads the rows.
     */
    public static N2SQL getGroupLabelSQL(int type)
    {
        StringBuffer sBuffer = new StringBuffer();

        sBuffer.append("SELECT labels, fileID, name FROM files WHERE");
        sBuffer.append(getOwnerSQL());
        sBuffer.append(getEncrypt(false));
        sBuffer.append(" AND stat = 0 AND invisible = 0");
        sBuffer.append(" AND labels != ''");
        sBuffer.append(" AND type = " + type);
        return new N2SQL(sBuffer.toString(), new String[] { sUerName, sUerName });
    }

    /**
     * 获取多媒体下音乐相关SQL
     * 
     * @param singer
     *            歌手
     * @param album
     *            专辑
     * @param ch
     *            字符
     * @return
     */
    public static N2SQL getAudioFileSQL(String singer, String album, String ch)
    {
        // Lists the user's live, unencrypted, visible audio files whose first pinyin character
        // matches ch, optionally narrowed to one singer or one album, with singer checked first.
        // ch must be non-null.
        StringBuffer sBuffer = new StringBuffer();
        String[] args = new String[] {sUerName, sUerName};

        sBuffer.append("SELECT * FROM files WHERE");
        sBuffer.append(getOwnerSQL());
        sBuffer.append(" AND stat = 0 AND invisible = 0");
        sBuffer.append(getEncrypt(false));
        sBuffer.append(" AND type =" + DataType.Audio.ordinal());
        
        // Same first-character rule as getSafetyFileSQL: "#" means not an ASCII letter, and any
        // other ch matches either case of it.
        if("#".equals(ch))
        {
            StringBuffer charater = new StringBuffer();
            charater.append("'a','b','c','d','e','f','g','h','i','j','k','l','m','n'");
            charater.append(",'o','p','q','r','s','t','u','v','w','x','y','z'");
            
            StringBuffer gather = new StringBuffer();
            gather.append("(");
            gather.append(charater);
            gather.append(",");
            gather.append(charater.toString().toUpperCase(Locale.CHINESE));
            gather.append(")");

            sBuffer.append(" AND substr(pinyin,1,1) NOT IN ");
            sBuffer.append(gather);
        }
        else 
        {
            sBuffer.append(" AND substr(pinyin,1,1) IN (?,?)");
            args = new String[] { sUerName, sUerName, ch, ch.toLowerCase(Locale.CHINESE) };
        }
        
        if(singer != null)
        {
            if("未知".equals(singer))
            {
                sBuffer.append(" AND (artist = ? OR artist = '')");
            }
            else
            {
                sBuffer.append(" AND artist = ?");
            }
            // The singer or album value is appended rather than placed at a fixed index, because
            // the ch branch may or may not have added two values. Example: ch "B" with singer "X"
            // gives {u,u,"B","b","X"}, while ch "#" gives {u,u,"X"}.
            args = appendArg(args, singer);

        }
        else if(album != null)
        {
            if("未知".equals(album))
            {
                sBuffer.append(" AND (album = ? OR album = '')");
            }
            else
            {
                sBuffer.append(" AND album = ?");
            }
            args = appendArg(args, album);
        }
      
        return new N2SQL(sBuffer.toString(), args);
    }

    /**
     * 获取文档文件
     * 
     * @param exName
     * @param order
     * @return
     */
    public static N2SQL getDocumnetDataSQL(String[] exName, Order order)
    {
        // Lists the user's live, unencrypted, visible document files. It is optionally restricted
        // to names ending with one of the given suffixes and sorted by order. A null or empty
        // exName skips the name filter entirely.
        StringBuffer sBuffer = new StringBuffer();

        sBuffer.append("SELECT * FROM files WHERE");
        sBuffer.append(getOwnerSQL());
        sBuffer.append(getEncrypt(false));
        sBuffer.append(" AND stat = 0 AND invisible = 0");
        sBuffer.append(" AND type =" + DataType.Document.ordinal());

        String[] args = new String[] { sUerName, sUerName };
        if(exName != null && exName.length > 0)
        {
            sBuffer.append(" AND (");
            // Each suffix adds one "name LIKE ?" joined with OR inside one parenthesised group,
            // with a matching "%suffix" argument appended in the same order. Example:
            // {"doc","pdf"} gives ( name LIKE ? OR name LIKE ?) with args {u,u,"%doc","%pdf"}.
            for(int i = 0; i < exName.length; i++)
            {
                sBuffer.append(" name LIKE ?");
                args = appendArg(args, "%" + exName[i]);
                if(i < exName.length - 1)
                {
                    sBuffer.append(" OR");
                }
            }
            sBuffer.append(")");
        }
        sBuffer.append(getOrder(order));
        return new N2SQL(sBuffer.toString(), args);
    }

    /**
     * 获取我的设备数据SQL
     * 
     * @param userID
     *            用户目录ID
     * @return 语句
     */
    public static N2SQL getDevicesDataSQL(int userID, Order order)
    {
        // Lists live, visible folders directly under the user's folder userID. The id is
        // concatenated, so only the two owner arguments are bound.
        StringBuffer sBuffer = new StringBuffer();
        sBuffer.append("SELECT * FROM folders WHERE");
        sBuffer.append(getOwnerSQL());
        sBuffer.append(" AND folder = ");
        sBuffer.append(userID);
        sBuffer.append(" AND stat = 0 AND invisible = 0");
        sBuffer.append(getOrder(order));
        return new N2SQL(sBuffer.toString(), new String[] { sUerName, sUerName });
    }

    /**
     * 获取用户文件夹ID语句
     * 
     * @return 语句
     */
    public static N2SQL getUserFolderSQL()
    {
        // Finds the id of the live, visible folder named after the current user directly under
        // folder 1. The user name fills all three placeholders: two for ownership and one for the
        // name.
        StringBuffer sBuffer = new StringBuffer();
        sBuffer.append("SELECT folderID from folders where");
        sBuffer.append(getOwnerSQL());
        sBuffer.append(" AND stat = 0 AND invisible = 0");
        sBuffer.append(" AND name = ?");
        sBuffer.append(" AND folder = 1");
        return new N2SQL(sBuffer.toString(), new String[] { sUerName, sUerName, sUerName });
    }

    /**
     * Substring search on file names over the user's live, unencrypted, visible files. Any % or _
     * inside key also acts as a LIKE wildcard.
     */
    public static N2SQL getSearchFileSQL(String key)
    {
        StringBuffer sBuffer = new StringBuffer();

        sBuffer.append("SELECT * FROM files WHERE");
        sBuffer.append(getOwnerSQL());
        sBuffer.append(getEncrypt(false));
        sBuffer.append(" AND stat = 0 AND invisible = 0");
        sBuffer.append(" AND name LIKE ?");

        return new N2SQL(sBuffer.toString(), new String[] { sUerName, sUerName, "%" + key +"%" });
    }

    /**
     * 获得垃圾箱文件夹
     * 
     * @return
     */
    public static N2SQL getDeleteFolderSQL(Order order)
    {
        // Lists the user's visible folders with stat = 1. The subquery excludes any folderID that
        // also appears on a folders row whose stat is not 1.
        StringBuffer sBuffer = new StringBuffer();
        sBuffer.append("SELECT * FROM folders WHERE");
        sBuffer.append(getOwnerSQL());
        sBuffer.append(" AND folderID NOT IN (SELECT folderID FROM folders  WHERE stat != 1)");
        sBuffer.append(" AND invisible = 0 AND stat = 1");
        sBuffer.append(getOrder(order));

        return new N2SQL(sBuffer.toString(), new String[] { sUerName, sUerName });
    }

    /**
     * Returns the count and total size of the same folder rows getDeleteFolderSQL lists, with the
     * same two arguments. sum yields NULL when no row matches.
     */
    public static N2SQL getDeleteFolderCountSQL()
    {
        StringBuffer sBuffer = new StringBuffer();
        sBuffer.append("SELECT count(stat),sum(size) FROM folders WHERE");
        sBuffer.append(getOwnerSQL());
        sBuffer.append(" AND folderID NOT IN (SELECT folderID FROM folders  WHERE stat != 1)");
        sBuffer.append(" AND invisible = 0 AND stat = 1");

        return new N2SQL(sBuffer.toString(), new String[] { sUerName, sUerName });
    }

    /**
     * Lists the user's visible files with stat = 1, excluding files whose folderID belongs to a
     * folders row with nonzero stat.
     */
    public static N2SQL getDeleteFileSQL(Order order)
    {
        StringBuffer sBuffer = new StringBuffer();
        sBuffer.append("SELECT * FROM files WHERE");
        sBuffer.append(getOwnerSQL());
        sBuffer.append(" AND folderID NOT IN (SELECT folderID FROM folders WHERE stat != 0)");
        sBuffer.append(" AND invisible = 0 AND stat = 1");
        sBuffer.append(getOrder(order));

        return new N2SQL(sBuffer.toString(), new String[] { sUerName, sUerName });
    }

    /**
     * Count and total size over exactly the rows getDeleteFileSQL would return; sum yields NULL
     * when nothing matches.
     */
    public static N2SQL getDeleteFileCountSQL()
    {
        StringBuffer sBuffer = new StringBuffer();
        sBuffer.append("SELECT count(stat),sum(size) FROM files WHERE");
        sBuffer.append(getOwnerSQL());
        sBuffer.append(" AND folderID NOT IN (SELECT folderID FROM folders WHERE stat != 0)");
        sBuffer.append(" AND invisible = 0 AND stat = 1");

        return new N2SQL(sBuffer.toString(), new String[] { sUerName, sUerName });
    }
    
    /**共享给我的文件NSQL*/
    public static N2SQL getShareToMeSql(){
        // Lists share records addressed to the current user with state 1 or 2, together with the
        // shared file's columns. The LEFT JOIN keeps a share row even when no file matches, with
        // the files columns NULL. Only one user-name argument is bound.
        StringBuffer sBuffer = new StringBuffer();
        sBuffer.append("SELECT shared.state, shared.owner, shared.time, shared.path, files.*");
        sBuffer.append(" FROM shared LEFT JOIN files");
        sBuffer.append(" ON shared.fileID = files.fileID where");
        sBuffer.append(" (shared.state = 1 OR shared.state = 2) AND shared.touser == ?;");
        return new N2SQL(sBuffer.toString(), new String[] { sUerName });
    }
    
    /**
     * Mirror of getShareToMeSql for shares the current user created, keyed on shared.owner and
     * returning the recipient instead of the owner.
     */
    public static N2SQL getShareFromMeSql(){
        StringBuffer sBuffer = new StringBuffer();
        sBuffer.append("SELECT shared.state, shared.touser, shared.time, files.* FROM");
        sBuffer.append(" shared LEFT JOIN files ON");
        sBuffer.append(" shared.fileID = files.fileID where");
        sBuffer.append(" (shared.state = 1 OR shared.state = 2)AND shared.owner == ?;");
        return new N2SQL(sBuffer.toString(), new String[] { sUerName });
    }

    /**
     * 获取文件夹中包含的文件数目
     * 
     * @param folderID
     *            文件夹
     * @return 语句
     */
    public static N2SQL getFolderChildCount(int folderID)
    {
        // Counts the user's live, unencrypted, visible files directly inside folderID; files in
        // subfolders are not included.
        StringBuffer sBuffer = new StringBuffer();
        sBuffer.append("SELECT count(fileID) FROM files WHERE");
        sBuffer.append(getOwnerSQL());
        sBuffer.append(getEncrypt(false));

        sBuffer.append("  AND stat = 0 AND invisible = 0");
        sBuffer.append(" AND folderID = ");
        sBuffer.append(folderID);

        return new N2SQL(sBuffer.toString(), new String[] { sUerName, sUerName });
    }

    /**
     * Sets invisible to visible for every file of data's type that belongs to data's group. The
     * WHERE clause and argument rules are the same as getDataSQL(CloudFolderFileData, int), minus
     * its invisible test. The new value and type are concatenated as numbers, so no placeholder
     * precedes the two owner arguments.
     */
    public static N2SQL updateFolderFileVisibleSQL(CloudFolderFileData data, int visible)
    {
        StringBuffer sBuffer = new StringBuffer();
        String[] args = new String[] { sUerName, sUerName, data.getDisplayName() };

        sBuffer.append("UPDATE files SET invisible = ");
        sBuffer.append(visible);
        sBuffer.append(" WHERE");
        sBuffer.append(getOwnerSQL());
        sBuffer.append(getEncrypt(false));
        sBuffer.append(" AND type = ");
        sBuffer.append(data.getType());

        if(data.getGroupType() == GroupType.Folder)
        {
            // Folder groups drop the display-name argument, and label groups turn it into a %name%
            // pattern, exactly as in the matching query builders.
            sBuffer.append(" AND folderID = " + data.getFolderID());
            args = new String[] { sUerName, sUerName };
        }
        else if(data.getGroupType() == GroupType.Singer)
        {
            if("未知".equals(data.getDisplayName()))
            {
                sBuffer.append(" AND (artist = ? OR artist = '')");
            }
            else
            {
                sBuffer.append(" AND artist = ?");
            }
        }
        else if (data.getGroupType() == GroupType.Album)
        {
            if("未知".equals(data.getDisplayName()))
            {
                sBuffer.append(" AND (album = ? OR album = '')");
            }
            else
            {
                sBuffer.append(" AND album = ?");
            }
        }
        else if (data.getGroupType() == GroupType.Devcie)
        {
            if("未知".equals(data.getDisplayName()))
            {
                sBuffer.append(" AND (deviceName = ? OR deviceName = '')");
            }
            else
            {
                sBuffer.append(" AND deviceName = ?");
            }
        }
        else if (data.getGroupType() == GroupType.ShootDevice)
        {
            sBuffer.append(" AND shootDevice = ?");
        }
        else if (data.getGroupType() == GroupType.Label)
        {
            sBuffer.append(" AND labels LIKE ?");
            args = new String[] { sUerName, sUerName, "%" + data.getDisplayName() + "%" };
        }

        return new N2SQL(sBuffer.toString(), args);
    }
}
