/*
 * Runs one pass that backs up the device's images to a per-device album folder on the box over
 * XMPP, but only when the album-backup preference is on. First, checkPath makes sure the target
 * folder exists. It sends a create command and polls every 2 seconds until the folder ID appears.
 * Next, the pass lists that box folder, records in the backup database each local image whose name
 * already appears there, and drops those images from the work list. Each remaining image with a
 * positive size that is not yet recorded is handed to the XMPP manager's backup send, and the
 * number handed over is stored as the total. One static instance is kept, and its stop flag is
 * checked at every stage so a stopped pass ends early.
 */
package com.n2.familycloud.thread;

import a_vcard.android.util.Log;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import com.n2.familycloud.appliation.HybroadApplication;
import com.n2.familycloud.data.CloudObjectData;
import com.n2.familycloud.data.LocalFileData;
import com.n2.familycloud.db.HDatabase;
import com.n2.familycloud.db.N2Database;
import com.n2.familycloud.db.N2MediaStoryDatabase;
import com.n2.familycloud.xmpp.ParseAppCommand;
import com.n2.familycloud.xmpp.ParseJson;
import com.n2.familycloud.xmpp.XmppDatabaseTask;

import java.util.List;

public class BackupThread extends Thread {
    private static final boolean BUG = true;

    private static final String TAG = "BackupThread";

    public static final String FROM = "来自手机-";

    public static final String ALBUM = "相册";

    private static final long TIME = 24*60*60*1000;

    private Context mContext;

    private boolean mStopState = false;

    private HybroadApplication mAppliation;

    /**
     * Latest instance created by getInstance, so stopBackup only reaches the newest thread, not
     * any earlier one still running.
     */
    private static BackupThread mBackupThread = null;

    private BackupThread(Context context) {
        this.mContext = context;
        this.mAppliation = (HybroadApplication) context.getApplicationContext();
    }

    /**
     * Sets the stop flag of the previous instance without waiting for it to end, then returns a
     * new thread that the caller still has to start.
     */
    public static BackupThread getInstance(Context context) {
        if (mBackupThread != null) {
            mBackupThread.stopThread();
        }
        mBackupThread = new BackupThread(context);
        return mBackupThread;
    }
    public static void stopBackup(){
        if(mBackupThread !=null){
            mBackupThread.stopThread();
        }
    }

    public void run() {
        // Backup runs only if the "N2_backup_album" flag in the "n2" preferences is true; it
        // defaults to false.
        SharedPreferences preferences = mContext.getSharedPreferences("n2", 0);
        boolean backupState = preferences.getBoolean("N2_backup_album", false);
        HDatabase.BackupDatabase bd = HDatabase.getIntance(mContext).BackupDatabase;
        int totalCount = 0;
        if (backupState && !mStopState) {
            // Called once per enabled pass, before any record is inserted or the total is stored.
            bd.recordInit();
            String parentPath = N2Database.getBackUpUserPath();
            // Without a user path no target can be built, so the pass ends before any upload or
            // total count.
            if (parentPath == null) {
                Log.e(TAG,"======>tang==getUserPath==path == null");
                return;
            }
            // Target is <user path>/FROM<device model>/ALBUM, so each phone model gets its own
            // album folder.
            String path = parentPath + "/"+FROM + Build.MODEL + "/" + ALBUM;
            // Blocks until the folder exists; -1 comes back only if the thread was stopped
            // meanwhile.
            int lastid = checkPath(path);
            // Working list of local images; entries matched against the box below are removed so
            // that only unmatched ones reach the upload loop.
            List<LocalFileData> Medialist = N2MediaStoryDatabase.getImageData(mContext , null);
           //这段代码是记录已经备份的图片 到backupdatabase
            if (!mStopState) {
                String mnt = ParseAppCommand.getMntDir(path);
                int nativeid = N2Database.getUserFolderID(mnt);
                List<CloudObjectData> BoxList = N2Database.getDataByFolder(
                        mnt, lastid, nativeid != -1, N2Database.Order.name);
                Log.e(TAG,"======>tang====albumfolderID=="+lastid+";;BoxLIst.size=="+BoxList.size()+";;;mntdir =="+mnt);
                if(BoxList != null) {
                    for (int i = 0; i < BoxList.size(); i++) {
                        // Runs backward so that removing index j does not skip the entry after it.
                        // Every media entry with the same name as the box entry is removed, so two
                        // local images named "a.jpg" are both treated as already on the box.
                        for (int j = Medialist.size() - 1; j >= 0; j--) {
                            String str = BoxList.get(i).getName();
                            String strMedia = Medialist.get(j).getName();
                            if (str != null && str.equals(strMedia)) {
                                String strSrc = parentPath + "/" + FROM + Build.MODEL + "/" + ALBUM + "/" + str;
                                // Records the local path only if it is not recorded yet, so
                                // repeated passes insert no duplicate rows.
                                if(!bd.backuped(Medialist.get(j).getPath())){
                                    HDatabase.getIntance(mContext).BackupDatabase.baseInsert(Medialist.get(j).getPath() , strSrc);
                                    Log.e(TAG,"======>tang====insert PIC ==="+Medialist.get(j));
                                }
                                Medialist.remove(j);
                            }
                        }
                    }
                    Log.e(TAG,"======>tang====;;Medialist.size()=="+Medialist.size());
                }
            }

if(Medialist != null) {
    for (int i = 0; i < Medialist.size(); i++) {
        if (mStopState) {
            break;
        }
        final long length = Medialist.get(i).getSize();
        // Entries with size 0 or less are skipped and are not counted.
        if(length > 0) {
            String filename = Medialist.get(i).getName();
            // Keeps only the last path segment, e.g. "x/IMG_1.jpg" becomes "IMG_1.jpg", giving an
            // iceboxPath ending in ALBUM/IMG_1.jpg.
            if(filename!=null && filename.contains("/")){
                filename= filename.substring(filename.lastIndexOf("/")+1);
            }
            String iceboxPath = path + "/" + filename;
            Log.i(TAG, "iceboxPath:=====" + iceboxPath);
            // totalCount counts only images actually handed over, not those already recorded.
            if(!bd.backuped(Medialist.get(i).getPath())) {
                totalCount++;
                mAppliation.getXmppInteractiveManager().
                        sendMessageXppByBackup(Medialist.get(i).getPath(), iceboxPath);
            }
        }
      }
}

            // A stopped pass does not store a total.
            if (!mStopState){
                bd.recordTotalCount(totalCount);
            }
        } else {
            return;
        }
    }

    /**
     * Returns the box folder ID for path. It sends command 305 with the path and "Backup" at most
     * once, then re-reads the ID every 2 seconds until it is above -1. Because state never becomes
     * true, the loop ends only when an ID appears or the thread is stopped, and stopping gives -1.
     */
    private int checkPath(String path) {
        Log.i(TAG,"checkPath->path:"+path);
        boolean state = false;
        boolean isCreate = false;
        while (!state && !mStopState) {
            final int lastid = N2Database.getFolderID(path);
            if (lastid > -1) {
                return lastid;
            }
            if (!isCreate) {
                isCreate = true;
                XmppDatabaseTask task = new XmppDatabaseTask();
                ParseJson pj = new ParseJson(mContext, mAppliation);
                String cmd = pj.parse(305, path,
                        "Backup");
                task.addNewCmd(305, cmd);
                mAppliation.getXmppInteractiveManager().sendMessageXmpp(task);
            }

            try {
                // An interrupt is only logged; it cuts one wait short but does not end the
                // polling.
                sleep(2000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        return -1;

    }

    public void stopThread() {
        this.mStopState = true;
    }

}
