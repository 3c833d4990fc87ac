/*
 * Turns a list of cloud items into one batch of XMPP commands of a single numeric type, then sends
 * the batch as one message. run walks the main list and dispatches by runtime class. Folder-file
 * entries are expanded through the database into their files, while folders and files each get one
 * command. An optional second list is handled the same way with an OperateType, unless that type
 * is Jump. Each create method resolves the item's absolute path (from the item itself for USB
 * items, otherwise from the box database), builds the command text with ParseJson, and adds it to
 * the shared task. Items whose path cannot be resolved are skipped. Types 202 and 215 target a
 * local destination, and each such file is also recorded through N2SQLiteHelper. When no command
 * results, types 307 and 397 post a toast message instead.
 */
package com.n2.familycloud.thread;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.n2.familycloud.R;
import com.n2.familycloud.appliation.HybroadApplication;
import com.n2.familycloud.data.CloudFileData;
import com.n2.familycloud.data.CloudFolderData;
import com.n2.familycloud.data.CloudFolderFileData;
import com.n2.familycloud.data.CloudObjectData;
import com.n2.familycloud.data.OperateType;
import com.n2.familycloud.db.N2Database;
import com.n2.familycloud.db.N2SQLiteHelper;
import com.n2.familycloud.xmpp.ParseJson;
import com.n2.familycloud.xmpp.XmppDatabaseTask;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class CreateCommandThread extends Thread {

    private static final boolean IBUG = true;

    private static final String TAG = "CreateCommandThread";

    private final Context mContext;

    private final HybroadApplication mApplication;

    private final ParseJson mParseJson;

    private final int mType;

    private final List<CloudObjectData> mList;

    /**
     * Optional second list, handled with mOType; it is ignored when null or when mOType is Jump.
     */
    private final List<CloudObjectData> mReList;

    private final OperateType mOType;

    private final Handler mHandler;

    /**
     * Destination prefix or extra argument, depending on type; getDestPath and the USB folder
     * branch join it to the name with no separator added.
     */
    private final String mParam;

    private final String mLabel;

    /**
     * Set only for type 301, formatted as yyyy-MM-dd HH:mm:ss at construction, so every command in
     * that batch carries the same time.
     */
    private final String mTime;
    
    /**
     * Static counter shared by all instances and incremented by each type-301 construction; its
     * current value is read when commands are built in run, not captured at construction.
     */
    private static int share_opid = 0;

    /**
     * The shorter constructors pass null for reList, OperateType, and whichever of param and label
     * they do not take.
     */
    public CreateCommandThread(Context context, int type,
            List<CloudObjectData> list, Handler mHandler) {
        this(context, type, list, null, null, null, null, mHandler);
    }

    public CreateCommandThread(Context context, int type,
            List<CloudObjectData> list, String param, Handler mHandler) {
        this(context, type, list, null, null, param, null, mHandler);
    }

    public CreateCommandThread(Context context, int type,
            List<CloudObjectData> list, Handler mHandler, String label) {
        this(context, type, list, null, null, null, label, mHandler);
    }

    @SuppressLint("SimpleDateFormat")
    public CreateCommandThread(Context context, int type,
            List<CloudObjectData> list, List<CloudObjectData> reList,
            OperateType OType, String param, String label, Handler handler) {
        mContext = context;
        mApplication = (HybroadApplication) mContext.getApplicationContext();
        mParseJson = new ParseJson(mContext, mApplication);
        mType = type;
        mList = list;
        mReList = reList;
        mOType = OType;
        mHandler = handler;
        mParam = param;
        mLabel = label;
        if (mType == 301) {
            Date curDate = new Date(System.currentTimeMillis());
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            mTime = sdf.format(curDate);
            share_opid++;
        } else {
            mTime = null;
        }
    }

    public void run() {
        // A null list sends nothing, and no toast is shown either.
        if (mList == null) {
            Log.i(TAG, "mList == null");
            return;
        }

        // Types below 100 are rejected with only a log.
        if (mType < 100) {
            Log.i(TAG, "mType = " + mType);
            return;
        }

        XmppDatabaseTask task = new XmppDatabaseTask();
        // Walks from the end, so commands enter the task in reverse list order.
        for (int i = mList.size() - 1; i >= 0; i--) {
            // CloudFolderFileData is tested before CloudFolderData and CloudFileData, so an object
            // matching several of these goes to the first branch that fits.
            if (mList.get(i) instanceof CloudFolderFileData) {
                CloudFolderFileData data = (CloudFolderFileData) mList.get(i);
                createFolderFileCommand(data, task);
            } else if (mList.get(i) instanceof CloudFolderData) {
                CloudFolderData data = (CloudFolderData) mList.get(i);
                createFolderCommand(data, task);
            } else if (mList.get(i) instanceof CloudFileData) {
                CloudFileData data = (CloudFileData) mList.get(i);
                createFileCommand(data, task);
            } else {
                Log.e(TAG, "data is wrong");
            }
        }

        // Folder-file entries from this list go through the same path as the main list, so mOType
        // does not reach their expanded files.
        if (mReList != null && mOType != OperateType.Jump) {
            for (int i = 0; i < mReList.size(); i++) {
                if (mReList.get(i) instanceof CloudFolderFileData) {
                    CloudFolderFileData data = (CloudFolderFileData) mReList
                            .get(i);
                    createFolderFileCommand(data, task);
                } else if (mReList.get(i) instanceof CloudFolderData) {
                    CloudFolderData data = (CloudFolderData) mReList.get(i);
                    createFolderCommand(data, mOType, task);
                } else if (mReList.get(i) instanceof CloudFileData) {
                    CloudFileData data = (CloudFileData) mReList.get(i);
                    createFileCommand(data, mOType, task);
                } else {
                    Log.e(TAG, "data is wrong");
                }
            }
        }
        // All commands leave in a single message; with none, only 307 and 397 give the user
        // feedback and other types end silently.
        if (task.getCmdCount() > 0) {
            mApplication.getXmppInteractiveManager().sendMessageXmpp(task);
        } else {
            if (mType == 307) {
                Handler mToastHandler = mApplication.getXmppInteractiveManager().mToastHandler;
                if (mToastHandler != null) {
                    mToastHandler.sendMessage(mToastHandler.obtainMessage(
                            200,
                            mContext.getString(R.string.setlabel_no_cmd)));
                }
                return;
            }
            if( mType == 397) {
                Handler mToastHandler = mApplication.getXmppInteractiveManager().mToastHandler;
                if( mToastHandler !=null) {
                    mToastHandler.sendMessage(
                            mToastHandler.obtainMessage(200, mContext.getString(R.string.dellabel_no_cmd)));
                    return;
                }
            }
        }
    }

    /**
     * Every type other than 397 passes through unchanged.
     */
    private int getType() {
        // the delete-label command is sent as a set-label command with empty labels
        if (mType == 397) {
            return 307;
        }
        return mType;
    }

    @SuppressLint("SimpleDateFormat")
    private String getCurrentTime() {
        String format = mApplication.getResources().getString(R.string.format_time_ss);
        SimpleDateFormat formatter = new SimpleDateFormat(format);
        Date curDate = new Date(System.currentTimeMillis());
        return formatter.format(curDate);
    }

    /**
     * Removes "<id>^" and ".hyencrypt" wherever they occur in the name. For example, id 42 with
     * the name "42^a.jpg.hyencrypt" gives "a.jpg". Null data gives an empty string.
     */
    private String getName(CloudObjectData data) {
        if (data == null) {
            return "";
        }
        return data.getName().replace(data.getId() + "^", "")
                .replace(".hyencrypt", "");
    }

    /**
     * Tells whether path is taken. For 202 and 215, an existing local file or a row from
     * getDownlaodingData counts as taken. For other types, the box database must return a folder
     * or file ID above 0.
     */
    private boolean checkPath(CloudObjectData data, String path) {
        if (202 == mType || 215 == mType) {
            File file = new File(path);
            if (file.exists()) {
                return true;
            }
            String sss = N2SQLiteHelper.getIntance(mApplication).getDownlaodingData(path);
            if (sss == null) {
                return false;
            }
        } else {
            if (data instanceof CloudFolderData) {
                int mntid = N2Database.getFolderID(path);
                if (mntid <= 0) {
                    return false;
                }
            } else {
                int mntid = N2Database.getFileID(path);
                if (mntid <= 0) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * For Rename, this tries numbered names until checkPath reports one free. With mParam "d/" and
     * name "a.jpg" it tries "d/a.n2vm(1).jpg", then "d/a.n2vm(2).jpg", and so on. A name already
     * holding ".n2vm" is cut before it, so "a.n2vm(1).jpg" is retried as "a.n2vm(2).jpg" rather
     * than stacking markers. Names without a dot after the first character get the marker at the
     * end, e.g. "README.n2vm(1)". Other operate types give mParam plus the cleaned name, with no
     * conflict check.
     */
    private String getDestPath(CloudObjectData data, OperateType type) {
        StringBuffer sb = new StringBuffer();
        if (type == OperateType.Rename) {
            int index = 1;
            while (true) {
                sb.append(mParam);
                String name = getName(data);
                int subIdx = name.lastIndexOf(".");
                int subIdx2 = name.indexOf(".n2vm");
                if (subIdx > 0) {
                    if (subIdx2 > 0) {
                        sb.append(name.substring(0, subIdx2));
                    } else {
                        sb.append(name.substring(0, subIdx));
                    }
                    sb.append(".n2vm" + "(" + index + ")");
                    sb.append(name.substring(subIdx));
                } else {
                    sb.append(name);
                    sb.append(".n2vm" + "(" + index + ")");
                }
                if (!checkPath(data, sb.toString())) {
                    break;
                }
                sb.delete(0, sb.length());
                index++;
            }
        } else {
            sb.append(mParam);
            sb.append(getName(data));
        }
        Log.i(TAG, "getDesPath:" + sb.toString());
        return sb.toString();
    }

    /**
     * Adds one file's command to the caller's task and sends it with the extra true flag; the send
     * happens whenever the task holds any command, including ones the caller added earlier.
     */
    public void getOrigenalImagePath(CloudFileData data, XmppDatabaseTask task) {
        createFileCommand(data, task);
        if (task.getCmdCount() > 0) {
        	Log.e(TAG, "---->tang -------getOrigenalImagePath-----and download other file-----");
            mApplication.getXmppInteractiveManager().sendMessageXmpp(task, true);
        }
    }

    /**
     * USB items use their own path plus name, with their path as the mount directory; other items
     * are resolved from the box database by mount directory and id, and yield nothing if that
     * lookup returns null.
     */
    public void createFileCommand(CloudFileData data, XmppDatabaseTask task) {
        String path = null;
        String mntDir = null;
        if ("USB".equals(data.getCloudDiscType())){
            path = data.getPath()+"/"+data.getName();
            mntDir = data.getPath();
        }else{
            path = N2Database.getFileAbsolutePath(data.getMntDir(), data.getId());
            mntDir = data.getMntDir();
        }
        if (path == null) {
            Log.e(TAG, "createFileCommand:path == null");
            return;
        }
        String cmd = null;
        // These types need only the source path.
        if (mType == 304
                || mType == 310
                || mType == 312
                || mType == 313) {
            cmd = mParseJson.parse(mType, path);

        } else if (mType == 307) {
            Log.i(TAG, "newLabels:" + mLabel + "  oldLables:" + data.getLabels());
            cmd = mParseJson.parse(getType(), path, mLabel);
        } else if (mType == 397) {
            Log.i(TAG, "newLabels:" + mLabel + "  oldLables:" + data.getLabels());
            cmd = mParseJson.parse(getType(), path, "");
        } else if (mType == 301) {
            // Type 301 carries mParam, the constructor time, and the static counter's current
            // value as text.
            cmd = mParseJson.parse(mType, path, mParam, mTime, ""+share_opid);
        } else if (mType == 311){
            cmd = mParseJson.parse(mType, path, mParam);
        }else if (mType == 302
                || mType == 303) {
            // Replace yields mParam plus the cleaned name, without checking for an existing item.
            final String destPath = getDestPath(data, OperateType.Replace);
            cmd = mParseJson.parse(mType, path, destPath);
        } else if (mType == 202 || mType == 215) {
            String destPath = getDestPath(data, OperateType.Replace);
            // The arguments are swapped here, with the local destination first and the box source
            // second. The file is also recorded locally; the last value is 1 for 215 and 0 for
            // 202.
            cmd = mParseJson.parse(mType, destPath, path);
            // Stored file name is the destination's last path segment.
            final String filename = destPath.substring(destPath.lastIndexOf("/") + 1);
            Log.e(TAG, "----->tang ----GetFile-USB-Data-info-insert-N2SQLiteHelper-----"+filename+";;"+data.getFolderID()+";;"+data.getMntDir()+";;"+data.getSize()+";;"+data.getType()+";ends;");
            N2SQLiteHelper.getIntance(mApplication).insertLocalData(destPath,
                    path, filename, data.getFolderID(),
                    mntDir, data.getSize(), getCurrentTime(),
                    202, data.getType(), 0, 0, (mType == 215) ? 1 : 0);
        }
        // A type with no matching branch adds no command.
        if (cmd != null) {
            task.addNewCmd(mType, cmd);
        }
    }

    /**
     * Used for files from the second list and always resolves through the box database, with no
     * USB branch. For 302 and 303, Replace adds a "true" argument, and other operate types use
     * getDestPath's result, such as a numbered Rename name. Here 313 takes the 202/215 branch and
     * is recorded locally, unlike in the public variant, where it gets only the source path.
     */
    private void createFileCommand(CloudFileData data, OperateType type,
            XmppDatabaseTask task) {
        String path = N2Database.getFileAbsolutePath(data.getMntDir(),
                data.getId());
        if (path == null) {
            Log.e(TAG, " path = null:" + data.toString());
            return;
        }
        String cmd = null, destPath = getDestPath(data, type);
        if (mType == 303
                || mType == 302) {
            if (OperateType.Replace == type) {
                cmd = mParseJson.parse(mType, path, destPath,
                        String.valueOf(true));
            } else {
                cmd = mParseJson.parse(mType, path, destPath);
            }
        } else if (mType == 202 || mType == 215
                || mType == 313) {
            cmd = mParseJson.parse(mType, destPath, path);
            final String filename = destPath.substring(destPath.lastIndexOf("/") + 1);
            N2SQLiteHelper.getIntance(mApplication).insertLocalData(destPath,
                    path, filename, data.getFolderID(),
                    data.getMntDir(), data.getSize(), getCurrentTime(),
                    202, data.getType(), 0, 0, (mType == 215) ? 1 : 0);
        }
        if (cmd != null) {
            task.addNewCmd(mType, cmd);
        }
    }

    /**
     * Only 302, which passes Replace as a "true" argument, and 304 produce a command for folders
     * from the second list; any other type adds nothing.
     */
    private void createFolderCommand(CloudFolderData data, OperateType type,
            XmppDatabaseTask task) {
        String path = N2Database.getFolderAbsolutePath(data.getMntDir(),
                data.getId());
        if (path == null) {
            Log.e(TAG, "path = null : " + data.toString());
            return;
        }
        String cmd = null;
        if (mType == 302) {
            String destPath = getDestPath(data, type);
            if (type == OperateType.Replace) {
                cmd = mParseJson.parse(mType, path, destPath,
                        String.valueOf(true));
            } else {
                cmd = mParseJson.parse(mType, path, destPath);
            }
        } else if (mType == 304) {
            cmd = mParseJson.parse(mType, path);
        }
        if (cmd != null) {
            task.addNewCmd(mType, cmd);
        }
    }

    /**
     * Unlike the second-list variant, 302 here builds the destination from mParam and the raw
     * name, without getName's cleanup or a conflict check.
     */
    private void createFolderCommand(CloudFolderData data, XmppDatabaseTask task) {
        Log.i(TAG, "createFolderCommand -> data:" + data.toString());
        String path = null;
        if ("USB".equals(data.getCloudDiscType())) {
            path = data.getPath()+"/"+data.getName();
        } else {
            path = N2Database.getFolderAbsolutePath(data.getMntDir(), data.getId());
        }
        if (path == null) {
            Log.e(TAG, "path = null : " + data.toString());
            return;
        }

        String cmd = null;
        if (mType == 302) {
            String destPath = mParam + data.getName();
            cmd = mParseJson.parse(mType, path, destPath);
        } else if (mType == 304
                || mType == 312
                || mType == 313) {
            cmd = mParseJson.parse(mType, path);
        }
        if (cmd != null) {
            task.addNewCmd(mType, cmd);
        }
    }

    /**
     * Expands a folder-file entry into its files through N2Database. hide is 0 for 301, 202, 303,
     * 307 and 397, and 1 otherwise, and is passed as is to getData. Each result is cast to
     * CloudFileData, so the query has to return files only. Each file goes through the public
     * createFileCommand, so no OperateType is applied.
     */
    private void createFolderFileCommand(CloudFolderFileData data,
            XmppDatabaseTask task) {
        int hide = 1;
        if (mType == 301
                || mType == 202
                || mType == 303
                || mType == 307
                || mType == 397) {
            hide = 0;
        }

        List<CloudObjectData> list = N2Database.getData(data, hide);
        Log.i(TAG, "createFolderFileCommand -> size:" + list.size());
        for (int j = 0; j < list.size(); j++) {
            createFileCommand((CloudFileData) list.get(j), task);
        }
    }
}
