/*
 * Schedules file transfer, thumbnail, database backup and background backup requests, each a JSON
 * string with a numeric type, and forwards them to XmppManager only while a concurrency slot is
 * free. Callers enqueue through addTask or addBackgroundTask and report completions through
 * finishTask; each call is turned into a job on a single-thread executor, so the lists are
 * normally changed one job at a time. Running entries live in mDB, mOrginal, mThumbnail and
 * mBackground, and waiting entries live in the matching wait lists. Each completion frees a slot
 * and calls transmitNextTask, which promotes waiting work and finally lets one background transfer
 * start once nothing else is busy. The remove and stop methods send DeleteTransfer or StopTransfer
 * commands and clear or mark the queues.
 */
package com.n2.familycloud.xmpp;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.n2.familycloud.data.CloudUpAndDownloadData;
import com.n2.familycloud.db.HDatabase;
import com.n2.familycloud.db.N2SQLiteHelper;
import com.n2.familycloud.inface.TransmitManagerInterface;
import com.n2.familycloud.thread.BackupThread;

import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Three independent pools are kept: database and file transfers share MAX_TRANSMIT_COUNT slots
 * under mLock, thumbnails use one slot under mThunbnailLock, and background transfers use one slot
 * under mBackgroundLock and may start only while both free flags are true.
 */
public class TransmitManager implements TransmitManagerInterface {

    /**
     * Pattern with month, day, hour and minute fields, used to stamp the time of the last finished
     * background backup into shared preferences.
     */
    private static final String FORMAT_BACKUP_TIME = "MM\u6708dd\u65e5 HH:mm";

    private final String TAG = "TransmitManager";

    /**
     * When true, JSON parse failures inside the queue handlers print their stack trace; they are
     * otherwise swallowed.
     */
    private final boolean DBG = true;
    private Context mContext;
    private XmppManager mXmppManager;
    /**
     * Shared limit for mDB plus mOrginal; a new database or file request starts only while their
     * combined size is below 3, so with one database entry and two file entries running, the next
     * request waits.
     */
    private final int MAX_TRANSMIT_COUNT = 3;
    /**
     * The thumbnail slot count; with a limit of 1, thumbnail requests run strictly one after
     * another.
     */
    private final int MAX_THUMBNAIL_TRANSMIT_COUNT = 1;
    /**
     * The background slot count; at most one background transfer is sent at a time.
     */
    private final int MAX_BACKGROUNT_TRANSMIT_COUNT = 1;
    /**
     * Database backup requests (type 317) sent and not yet finished; they count against
     * MAX_TRANSMIT_COUNT together with mOrginal.
     */
    private List<String> mDB;
    /**
     * Database backup requests waiting for a slot; transmitNextTask takes these first, in arrival
     * order.
     */
    private List<String> mDBWait;
    /**
     * The thumbnail request currently sent, holding at most MAX_THUMBNAIL_TRANSMIT_COUNT entries.
     */
    private List<String> mThumbnail;
    /**
     * Thumbnail requests waiting; on completion the most recently added one is sent next, so this
     * list is served last-in first-out.
     */
    private List<String> mThumbnailWiat;
    /**
     * Guards mThumbnail, mThumbnailWiat and mThumbnailFreeFlag, because removeThumbnail touches
     * them from the caller's thread instead of the executor.
     */
    private Object mThunbnailLock;
    /**
     * Upload and download requests sent and not yet finished; their Destination values are
     * compared to keep two transfers to the same destination from running together.
     */
    private List<String> mOrginal;
    /**
     * Download requests waiting for a slot; these are tried only after the database and upload
     * wait lists yield nothing startable.
     */
    private List<String> mDownloadWait;
    /**
     * Upload requests waiting for a slot or for a running transfer with the same Destination to
     * finish.
     */
    private List<String> mUploadWait;
    /**
     * Guards mDB, mOrginal, the database, upload and download wait lists, and mFreeFlag.
     */
    private Object mLock;
    /**
     * The background transfer currently sent, at most MAX_BACKGROUNT_TRANSMIT_COUNT entries;
     * matched by app path when it finishes.
     */
    private List<String> mBackground;
    /**
     * Background requests waiting until the foreground pools are idle; started in arrival order by
     * transmitNextTask.
     */
    private List<String> mBackgroundWait;
    /**
     * Guards mBackground and mBackgroundWait, which isBackup also reads from outside the executor.
     */
    private Object mBackgroundLock;

    /**
     * True only when no database or file transfer is running; cleared whenever one is sent and
     * recomputed when transmitNextTask finds nothing to start, and it gates background transfers.
     */
    private boolean mFreeFlag;
    /**
     * True when no thumbnail is in flight; cleared when a thumbnail is sent and set again when the
     * thumbnail wait list runs empty.
     */
    private boolean mThumbnailFreeFlag;

    /**
     * A one-thread pool, so submitted jobs run in submission order and never overlap with each
     * other.
     */
    private ExecutorService mExecutorService;

    /**
     * Starts with every list empty and both free flags true, so the first background request can
     * be sent at once.
     */
    public TransmitManager(Context context, XmppManager xmppManager) {
        mDB = new ArrayList<String>();
        mDBWait = new ArrayList<String>();
        mThumbnail = new ArrayList<String>();
        mThumbnailWiat = new ArrayList<String>();
        mThunbnailLock = new Object();
        mOrginal = new ArrayList<String>();
        mDownloadWait = new ArrayList<String>();
        mUploadWait = new ArrayList<String>();
        mLock = new Object();
        mBackground = new ArrayList<String>();
        mBackgroundWait = new ArrayList<String>();
        mBackgroundLock = new Object();

        mFreeFlag = true;
        mThumbnailFreeFlag = true;

        mContext = context;
        mXmppManager = xmppManager;
        // A single worker makes each add, finish, remove and stop job atomic with respect to the
        // others submitted here.
        mExecutorService = Executors.newFixedThreadPool(1);
    }

    /**
     * Routes by type on the executor: types 201 and 206 go to the upload queue, 202, 207, 214 and
     * 215 to the download queue, 203 and 209 to the thumbnail queue, and 317 to the database
     * queue.
     */
    @Override
    public void addTask(final int type, final String param) {
        Log.i(TAG, "addTask -> type:" + type + "    param:" + param);
        mExecutorService.submit(new Runnable() {

            @Override
            public void run() {
                switch (type) {
                    case 201:
                    case 206:
                        // 上传文件
                        transmitUpload(type, param);
                        break;
                    case 202:
                    case 207:
                    case 214:
                    case 215:
                        // 下载文件
                        transmitDownload(type, param);
                        break;
                    case 203:
                    case 209:
                        // 获取缩略图
                        transmitThumbnail(type, param);
                        break;
                    case 317:
                        // 向服务器请求备份
                        transmitDB(param);
                        break;

                    // Any other type bypasses all queues and limits and is sent straight to
                    // XmppManager.
                    default:
                        Log.i(TAG, "addTask -> other type:" + type);
                        mXmppManager.sendMessageToXmpp(type, param);
                        break;
                }
            }
        });
    }

    /**
     * Background requests skip the type switch; every one goes through the background queue
     * whatever its type.
     */
    @Override
    public void addBackgroundTask(final int type, final String param) {
        mExecutorService.submit(new Runnable() {

            @Override
            public void run() {
                transmitBackground(type, param);
            }
        });
    }

    /**
     * The caller reports the same type and JSON it sent, so transmitFinished can locate the
     * running entry by its app path and free that slot.
     */
    @Override
    public void finishTask(final int type, final String param) {
        Log.i(TAG, "finishTask-> type:" + type + "  param:" + param);

        // Types 212 and 213 are dropped before any job is queued, so they never trigger
        // transmitNextTask.
        if (212 == type || 213 == type) {
            // do nothing
            return;
        }

        mExecutorService.submit(new Runnable() {

            @Override
            public void run() {
                // Only 317 and types strictly between 200 and 300 reach transmitFinished; other
                // completions are ignored.
                if (317 == type || (200 < type && 300 > type)) {
                    transmitFinished(type, param);
                }
            }
        });

    }

    /**
     * Cancels a running file transfer whose Path equals path; waiting entries are not searched,
     * and a null path queues nothing.
     */
    @Override
    public void removeTask(final String path) {
        if (path != null) {
            mExecutorService.submit(new Runnable() {

                @Override
                public void run() {
                    Log.i(TAG, "removeTask");
                    synchronized (mLock) {
                        Log.i(TAG, "removeTask");
                        try {
                            int i = 0;
                            // Only the first matching running entry is cancelled, because the loop
                            // breaks after removing it.
                            for (; i < mOrginal.size(); i++) {
                                JSONObject jObject = new JSONObject(
                                        mOrginal.get(i));
                                String source = jObject.getString("Path");
                                if (path.equals(source)) {
                                    // The type is read before Command is overwritten, so a
                                    // type-215 entry can be told apart and get its Type field set
                                    // to GetDecryptFile.
                                    int type = ParseAppCommand.getType(jObject);
                                    jObject.put("Command", "DeleteTransfer");
                                    if (type == 215) {
                                        jObject.put("Type", "GetDecryptFile");
                                    }


                                    // The cancel is sent as type 217 with the running entry's own
                                    // fields and Command replaced by DeleteTransfer.
                                    mXmppManager.sendMessageToXmpp(217,
                                            jObject.toString());
                                    mOrginal.remove(i);
                                    break;
                                }
                            }
                        } catch (JSONException e) {
                        }
                    }
                    // Runs outside mLock, after the entry is gone, so the freed slot can be filled
                    // from the wait lists.
                    transmitNextTask();
                }
            });
        }
    }

    /**
     * Clears only the waiting thumbnails, directly on the caller's thread; a thumbnail already
     * sent stays in mThumbnail until its completion arrives.
     */
    @Override
    public void removeThumbnail() {
        synchronized (mThunbnailLock) {
            mThumbnailWiat.clear();
        }
    }

    /**
     * Drops every waiting upload and cancels running uploads (types 201 and 206) with
     * DeleteTransfer sent as type 217.
     */
    @Override
    public void removeAllUploadTask() {
        mExecutorService.submit(new Runnable() {

            @Override
            public void run() {
                synchronized (mLock) {
                    mUploadWait.clear();
                    try {
                        // Walking backwards keeps indices valid after remove(i); with entries [U1,
                        // D1, U2], index 2 removes U2, index 1 keeps D1, index 0 removes U1.
                        for (int i = mOrginal.size() - 1; i >= 0; i--) {
                            JSONObject jOrg = new JSONObject(mOrginal.get(i));
                            int orgType = ParseAppCommand.getType(jOrg);
                            if (orgType == 201 || orgType == 206) {
                                jOrg.put("Command", "DeleteTransfer");
                                mXmppManager.sendMessageToXmpp(217,
                                        jOrg.toString());
                                mOrginal.remove(i);
                            }
                        }
                    } catch (JSONException e) {
                        if (DBG) {
                            e.printStackTrace();
                        }
                    }
                }
                // The cancelled uploads free slots, which waiting database or download requests
                // can then take.
                transmitNextTask();
            }
        });
    }

    /**
     * Drops every waiting download and cancels running downloads of types 202, 207 and 215 with
     * DeleteTransfer sent as type 217.
     */
    @Override
    public void removeAllDownloadTask() {
        mExecutorService.submit(new Runnable() {

            @Override
            public void run() {
                synchronized (mLock) {
                    mDownloadWait.clear();
                    try {
                        for (int i = mOrginal.size() - 1; i >= 0; i--) {
                            JSONObject jOrg = new JSONObject(mOrginal.get(i));
                            int orgType = ParseAppCommand.getType(jOrg);
                            if (orgType == 202 || orgType == 207) {
                                jOrg.put("Command", "DeleteTransfer");
                                mXmppManager.sendMessageToXmpp(217,
                                        jOrg.toString());
                                mOrginal.remove(i);
                            } else if (orgType == 215) {
                                jOrg.put("Command", "DeleteTransfer");
                                jOrg.put("Type", "GetDecryptFile");
                                mXmppManager.sendMessageToXmpp(217,
                                        jOrg.toString());
                                mOrginal.remove(i);
                            }
                        }
                    } catch (JSONException e) {
                        if (DBG) {
                            e.printStackTrace();
                        }
                    }
                }
                transmitNextTask();
            }
        });
    }

    /**
     * Forgets all queued and running entries locally and resets both free flags, but sends no
     * cancel commands to the server.
     */
    @Override
    public void removeAllTask() {
        mExecutorService.submit(new Runnable() {

            @Override
            public void run() {
                // Locks are taken one after another rather than nested, so this job never holds
                // two of them at once.
                synchronized (mBackgroundLock) {
                    mBackgroundWait.clear();
                }
                synchronized (mLock) {
                    mDB.clear();
                    mOrginal.clear();
                    mDBWait.clear();
                    mDownloadWait.clear();
                    mUploadWait.clear();
                    // With every list empty, marking the pool free lets a later background request
                    // start immediately.
                    mFreeFlag = true;
                }
                synchronized (mThunbnailLock) {
                    mThumbnail.clear();
                    mThumbnailWiat.clear();
                    mThumbnailFreeFlag = true;
                }
            }
        });
    }

    /**
     * Database requests are deduplicated by their exact JSON string, unlike file transfers, which
     * are compared by Destination.
     */
    private void transmitDB(String param) {
        Log.i(TAG, "transmitDB ->  param:" + param);
        synchronized (mLock) {
            // A free slot sends the request at once as type 317; otherwise it is queued unless it
            // is already running or already waiting.
            if (mDB.size() + mOrginal.size() < MAX_TRANSMIT_COUNT) {
                // 未执行任务
                if (!contains(param, mDB)) {
                    mDB.add(param);
                    mXmppManager.sendMessageToXmpp(317, param);
                    mFreeFlag = false;
                }
                // When a request that was waiting is re-added and started, its stale wait entry is
                // dropped so it is not sent twice.
                if (contains(param, mDBWait)) {
                    mDBWait.remove(param);
                }
            } else {
                // 任务正在执行，加入到等待队列

                // 判断是否正在执行
                if (mDB.contains(param)) {
                    Log.e(TAG, "[ " + param + "] the Task is executing");
                } else {
                    // 任务并未真正执行，判断任务是否已经存在
                    if (!contains(param, mDBWait)) {
                        mDBWait.add(param);
                    }
                }
            }
        }
    }

    /**
     * A download is sent when a slot is free and no running file transfer has the same
     * Destination; in the free branch a request that does match a running Destination is neither
     * sent nor added to mDownloadWait.
     */
    private void transmitDownload(int type, String param) {
        Log.i(TAG, "transmitDownload -> type:" + type + "  param:" + param);
        synchronized (mLock) {
            if (mDB.size() + mOrginal.size() < MAX_TRANSMIT_COUNT) {
                // 未执行任务
                if (!containsDestination(param, mOrginal)) {
                    mOrginal.add(param);
                    mXmppManager.sendMessageToXmpp(type, param);
                    mFreeFlag = false;
                }
                // Clears the wait entry for a request being promoted, whether or not it was sent
                // in this call.
                if (contains(param, mDownloadWait)) {
                    mDownloadWait.remove(param);
                }
            } else {
                // 任务正在执行，加入到等待队列

                // 判断是否正在执行
                if (contains(param, mOrginal)) {
                    Log.e(TAG, "transmitDownload->[ " + param
                            + "] the Task is executing");
                } else {
                    // 任务并未真正执行，判断任务是否已经存在
                    if (!contains(param, mDownloadWait)) {
                        mDownloadWait.add(param);
                    }
                }
            }
        }
    }

    /**
     * Uploads defer to any running transfer with the same Destination, whether that is a
     * background transfer or another file transfer, by moving into mUploadWait.
     */
    private void transmitUpload(int type, String param) {
        Log.i(TAG, "transmitUpload -> type:" + type + "  param:" + param);
        synchronized (mLock) {
            Log.i(TAG, "transmitUpload unlock");
            // The lock order mLock then containsDestination over mBackground reads mBackground
            // without mBackgroundLock; all such reads here run on the executor thread.
            if (mDB.size() + mOrginal.size() < MAX_TRANSMIT_COUNT) {
                // 未执行任务
                if (mBackground.size() > 0
                        && containsDestination(param, mBackground)) {
                    if (!contains(param, mUploadWait)) {
                        mUploadWait.add(param);
                    }
                    // Marks the pool busy even though nothing was sent, which keeps
                    // transmitBackground and transmitNextTask from starting more background work
                    // while this upload waits.
                    mFreeFlag = false;
                } else {
                    // When neither background nor running file transfers hold the same
                    // Destination, the upload is sent with its own type and removed from the wait
                    // list if it was there.
                    if (!containsDestination(param, mOrginal)) {
                        mOrginal.add(param);
                        mXmppManager.sendMessageToXmpp(type, param);
                        mFreeFlag = false;
                        if (contains(param, mUploadWait)) {
                            mUploadWait.remove(param);
                        }
                    } else {
                        // A running file transfer with the same Destination makes the upload wait;
                        // transmitNextTask retries it after that transfer finishes.
                        if (!contains(param, mUploadWait)) {
                            mUploadWait.add(param);
                        }
                    }
                }
            } else {
                // 任务正在执行，加入到等待队列

                // 判断是否正在执行
                if (contains(param, mOrginal)) {
                    Log.e(TAG, "transmitUpload ->[ " + param
                            + "] the Task is executing");
                } else {
                    // 任务并未真正执行，判断任务是否已经存在
                    if (!contains(param, mUploadWait)) {
                        mUploadWait.add(param);
                    }
                }
            }
        }
    }

    /**
     * A background request is sent only when the file pool and thumbnail slot are both idle and no
     * background transfer is running; otherwise it is queued, so foreground work always runs
     * first.
     */
    private void transmitBackground(int type, String param) {
        Log.i(TAG, "transmitBackground -> type:" + type + "  param:" + param);
        synchronized (mBackgroundLock) {
            // mFreeFlag and mThumbnailFreeFlag are read under mBackgroundLock, not under their own
            // locks; on the executor thread the values seen are the latest ones written by earlier
            // jobs.
            if (mFreeFlag && mThumbnailFreeFlag
                    && mBackground.size() < MAX_BACKGROUNT_TRANSMIT_COUNT) {
                Log.i(TAG, "111111111111111111");
                // Duplicates are matched by exact JSON string.
                if (!contains(param, mBackground)) {
                    mBackground.add(param);
                    mXmppManager.sendMessageToXmpp(type, param);
                } else {
                    // A request that is already running is removed from the wait list instead of
                    // being sent again.
                    if (contains(param, mBackgroundWait)) {
                        mBackgroundWait.remove(param);
                    }

                }
            } else {
                // 正在备份

                if (contains(param, mBackground)) {
                    // 正在执行
                    Log.e(TAG, "transmitBackground ->[ " + param
                            + "] the Task is executing");
                } else {
                    // 判断等待队列是否都执行
                    if (!contains(param, mBackgroundWait)) {
                        mBackgroundWait.add(param);
                    }
                }
            }
        }
    }

    /**
     * Thumbnail requests are deduplicated by exact string and sent with their own type as long as
     * the single slot is empty.
     */
    private void transmitThumbnail(int type, String param) {
        Log.i(TAG, "transmitThumbnail -> type:" + type + "  param:" + param);
        synchronized (mThunbnailLock) {
            // The thumbnail slot does not depend on mFreeFlag, so thumbnails can load while file
            // transfers are running.
            if (mThumbnail.size() < MAX_THUMBNAIL_TRANSMIT_COUNT) {
                if (!contains(param, mThumbnail)) {
                    mThumbnailFreeFlag = false;
                    mThumbnail.add(param);
                    mXmppManager.sendMessageToXmpp(type, param);
                }
                // A started request is removed from the wait list so the completion handler will
                // not send it a second time.
                if (contains(param, mThumbnailWiat)) {
                    mThumbnailWiat.remove(param);
                }
            } else {
                if (contains(param, mThumbnail)) {
                    // 正在执行
                    Log.e(TAG, "transmitThumbnail ->[ " + param
                            + "] the Task is executing");
                } else {
                    // 判断等待队列是否都执行
                    if (!contains(param, mThumbnailWiat)) {
                        mThumbnailWiat.add(param);
                    }
                }
            }
        }
    }

    /**
     * Three completion paths: type 317 frees a database slot, types 203 and 209 advance the
     * thumbnail queue, and every other type frees either the background slot or matching file
     * transfer slots.
     */
    @SuppressLint("SimpleDateFormat")
    private void transmitFinished(int type, String param) {
        Log.i(TAG, "transmitFinished -> type:" + type + "   param:" + param);
        try {
            // The finished database entry is found by comparing the app path of each running
            // entry, parsed with the same type 317, against the reported one; the first match is
            // removed.
            if (type == 317) {
                synchronized (mLock) {
                    String dbFinishPath = ParseAppCommand.getAppPath(type,
                            new JSONObject(param));
                    for (int i = 0; i < mDB.size(); i++) {
                        String dbPath = ParseAppCommand.getAppPath(type,
                                new JSONObject(mDB.get(i)));
                        if (dbFinishPath.equals(dbPath)) {
                            Log.i(TAG,
                                    "transmitFinished -> DB removed: "
                                            + mDB.get(i)
                                            + "  DB Size: "
                                            + (mDB.size() - 1));
                            mDB.remove(i);
                            break;
                        }
                    }
                    transmitNextTask();
                }
            } else if (type == 203 || type == 209) {
                // The single thumbnail slot is simply emptied, since only one can be running.
                synchronized (mThunbnailLock) {
                    mThumbnail.clear();
                    // Sends the newest waiting thumbnail under its own stored type; only when none
                    // are left is the thumbnail flag set free and transmitNextTask called, which
                    // may then start background work.
                    if (mThumbnailWiat.size() > 0) {
                        String next = mThumbnailWiat
                                .get(mThumbnailWiat.size() - 1);
                        mThumbnailWiat.remove(mThumbnailWiat.size() - 1);
                        Log.i(TAG,
                                "transmitFinished -> mThumbnailWiat removed: "
                                        + next);
                        mThumbnail.add(next);
                        int nextType = ParseAppCommand.getType(new JSONObject(
                                next));
                        mXmppManager.sendMessageToXmpp(nextType, next);
                    } else {
                        mThumbnailFreeFlag = true;
                        transmitNextTask();
                    }

                    Log.i(TAG, "mThumbnailWiat size:" + mThumbnailWiat.size());
                }
            } else {
                // An unparsable param throws here, skipping the slot release and transmitNextTask
                // through the catch block below.
                JSONObject jFinishData = new JSONObject(param);

                // 是否为备份任务

                if (isBackup(param)) {
                    int finishType = ParseAppCommand.getType(jFinishData);
                    // The backup time is saved only when no background request is still waiting,
                    // so it reflects the end of the last queued item, not of each file.
                    if (mBackgroundWait.size() < 1) {
                        SharedPreferences.Editor editor = mContext.getSharedPreferences("n2", 0)
                                .edit();
                        Date date = new Date(System.currentTimeMillis());
                        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
                                FORMAT_BACKUP_TIME);
                        String time = simpleDateFormat.format(date);
                        // Stored in the shared preferences file n2 under n2_backup_album_time,
                        // formatted with FORMAT_BACKUP_TIME.
                        editor.putString("n2_backup_album_time", time);
                        editor.commit();
                    }
                    // Each running background entry's app path is computed with its own stored
                    // type and compared with the finished one's path computed with the finished
                    // type; a null path on the running side never matches.
                    synchronized (mBackgroundLock) {
                        for (int i = 0; i < mBackground.size(); i++) {
                            JSONObject jBackgroud = new JSONObject(
                                    mBackground.get(i));
                            String filePath = ParseAppCommand.getAppPath(
                                    ParseAppCommand.getType(jBackgroud),
                                    jBackgroud);
                            if (filePath != null
                                    && filePath.equals(ParseAppCommand
                                    .getAppPath(finishType,
                                            jFinishData))) {
                                Log.i(TAG, "transmitFinished -> Background removed: "
                                        + mBackground.get(i));
                                mBackground.remove(i);
                                break;
                            }

                        }
                    }

                } else {
                    // For a file transfer, the app path of every running entry, computed with that
                    // entry's own type, is compared with the finished path computed with the
                    // reported type, and matching entries are removed.
                    String filePath = ParseAppCommand
                            .getAppPath(type, jFinishData);
                    for (int i = 0; i < mOrginal.size(); i++) {
                        JSONObject jOrginal = new JSONObject(mOrginal.get(i));
                        int oirType = ParseAppCommand.getType(jOrginal);
                        if (filePath.equals(ParseAppCommand.getAppPath(oirType,
                                jOrginal))) {
                            Log.i(TAG,
                                    "transmitFinished -> Orginal removed: "
                                            + mOrginal.get(i)
                                            + "  Orginal Size: "
                                            + (mOrginal.size() - 1));
                            mOrginal.remove(i);
                        }
                    }
                }
                // Runs for both the background and file cases, so the freed slot is refilled and
                // background work can resume once the pool is idle.
                transmitNextTask();
            }
        } catch (JSONException e) {
            if (DBG) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Fills free file-pool slots from the wait lists in fixed priority, then, outside mLock,
     * starts one waiting background transfer if everything else is idle.
     */
    private void transmitNextTask() {
        Log.i(TAG, "transmitNextTask");
        synchronized (mLock) {
            Log.i(TAG, "transmitNextTask");
            // Each pass starts at most one request; the loop ends when slots are full or a pass
            // finds nothing startable.
            while (mDB.size() + mOrginal.size() < MAX_TRANSMIT_COUNT) {
                String next = null;
                int nextType = -1;
                try {
                    // Database waits have first priority and are taken strictly from the head of
                    // the list.
                    if (mDBWait.size() > 0) {
                        next = mDBWait.get(0);
                        mDBWait.remove(0);
                        Log.i(TAG, "transmitNextTask -> DBWait removed: "
                                + next + "  DBWati size: " + mDBWait.size());
                        JSONObject jWait = new JSONObject(next);
                        nextType = ParseAppCommand.getType(jWait);
                        mDB.add(next);
                    }

                    // Uploads are scanned in order, skipping any whose Destination matches a
                    // running file or background transfer; e.g. with [A to X, B to Y] waiting and
                    // X running, A is skipped and B is started.
                    if (next == null && mUploadWait.size() > 0) {
                        int i = 0;
                        int size = mUploadWait.size();
                        for (; i < size; i++) {
                            next = mUploadWait.get(i);
                            // Skipped entries keep their place, so they are retried on the next
                            // call once the blocking transfer has finished.
                            if (containsDestination(next, mOrginal)
                                    || containsDestination(next, mBackground)) {
                                continue;
                            } else {
                                mUploadWait.remove(i);
                                Log.i(TAG,
                                        "transmitNextTask -> UploadWait removed: "
                                                + next + "  UploadWait size: "
                                                + mUploadWait.size());
                                JSONObject jWait = new JSONObject(next);
                                nextType = ParseAppCommand.getType(jWait);
                                mOrginal.add(next);
                                break;
                            }
                        }
                        Log.i(TAG, "i:" + i + "size:" + size);
                        // If the scan ran off the end, next still holds the last skipped entry, so
                        // it is reset to null to mean that no upload can start.
                        if (i >= size) {
                            next = null;
                        }
                    }

                    // Downloads are tried only when neither database nor upload waits produced a
                    // request, and are skipped only for a Destination matching running file
                    // transfers.
                    if (next == null && mDownloadWait.size() > 0) {
                        int i = 0;
                        int size = mDownloadWait.size();
                        for (; i < size; i++) {
                            next = mDownloadWait.get(i);
                            // Unlike uploads, a running background transfer does not block a
                            // download with the same Destination.
                            if (containsDestination(next, mOrginal)) {
                                continue;
                            } else {
                                mDownloadWait.remove(i);
                                Log.i(TAG,
                                        "transmitNextTask -> DownloadWait removed: "
                                                + next
                                                + "  DownloadWait size: "
                                                + mDownloadWait.size());
                                JSONObject jWait = new JSONObject(next);
                                nextType = ParseAppCommand.getType(jWait);
                                mOrginal.add(next);
                                break;
                            }
                        }
                        if (i >= size) {
                            next = null;
                        }
                    }
                    // Nothing startable is left: the pool counts as free only if no database or
                    // file transfer is running at all, e.g. two uploads still running leaves
                    // mFreeFlag false.
                    if (next == null) {
                        if (mDB.size() + mOrginal.size() == 0) {
                            mFreeFlag = true;
                        } else {
                            mFreeFlag = false;
                        }
                        break;
                    }
                    // The request is sent after being moved to its running list, so a completion
                    // can always find it.
                    mXmppManager.sendMessageToXmpp(nextType, next);
                } catch (JSONException e) {
                    if (DBG) {
                        e.printStackTrace();
                    }
                }
                Log.i(TAG, "DB:" + mDB.size() + " " + mOrginal.size() + " "
                        + mBackground.size() + "\n" + "Wait:"
                        + mDBWait.size() + " mDownloadWait:"
                        + mDownloadWait.size() + " mUploadWait:" + mUploadWait
                        + " mBackgroundWait:" + mBackgroundWait.size());

            }// 如果任务满，则等待任务结束
        }// 锁 Transmit Lock

        // Background waits are promoted only here, after mLock is released, and only when the free
        // flags allow; one entry per call is started.
        synchronized (mBackgroundLock) {
            try {
                // Requires both pools idle and no background transfer running, so a single
                // background transfer at a time follows the foreground work.
                if (mFreeFlag
                        && mThumbnailFreeFlag
                        && mBackground.size() < MAX_BACKGROUNT_TRANSMIT_COUNT
                        && mBackgroundWait.size() > 0) {
                    String next = mBackgroundWait.get(0);
                    mBackgroundWait.remove(0);
                    Log.i(TAG,
                            "transmitFinished -> BackgroundWait removed: "
                                    + next);
                    mBackground.add(next);
                    mXmppManager.sendMessageToXmpp(
                            ParseAppCommand
                                    .getType(new JSONObject(next)), next);
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
            Log.i(TAG, "Background size:" + mBackground.size() + "  Wait:"
                    + mBackgroundWait.size());
        }
    }

    /**
     * Exact string membership test; when param or list is null it returns true, so callers treat
     * the request as already present and do not add it.
     */
    private boolean contains(String param, List<String> list) {
        boolean reslut = true;
        // reslut starts true so the null case reports a match; it is reset to false only when both
        // arguments are usable.
        if (param != null && list != null) {
            reslut = false;
            for (int i = 0; i < list.size(); i++) {
                if (param.equals(list.get(i))) {
                    reslut = true;
                    break;
                }
            }
        } else {
            Log.e(TAG, "contains -> param = NULL or list = NULL");
        }
        return reslut;
    }

    /**
     * Tests whether any entry in list has the same Destination value as param; an empty list
     * returns false before any parsing.
     */
    private boolean containsDestination(String param, List<String> list) {
        boolean reslut = true;
        if (param != null && list != null) {
            reslut = false;
            // Returning early means a request without a Destination can still be started when
            // nothing else is running.
            if (list.size() == 0) {
                return reslut;
            }

            try {
                JSONObject jParam = new JSONObject(param);
                // A missing Destination makes getString throw, which lands in the catch block and
                // reports a match.
                String destinationParam = jParam.getString("Destination");

                if (destinationParam != null) {
                    reslut = false;
                    for (int i = 0; i < list.size(); i++) {

                        JSONObject jItem = new JSONObject(list.get(i));
                        String destinationItem = jItem.getString("Destination");
                        if (destinationParam.equals(destinationItem)) {
                            reslut = true;
                            break;
                        }
                    }
                } else {
                    reslut = true;
                }
            } catch (Exception e) {
                if (DBG) {
                    e.printStackTrace();
                }
                // Any parse failure on param or on an item counts as a match, so callers hold the
                // request back rather than run it alongside a possible clash.
                reslut = true;
            }
        } else {
            Log.e(TAG, "contains -> param = " + param + " or list = " + list);
        }
        return reslut;
    }

    /**
     * Halts album backup: stops the backup thread, records a pause in the backup table, empties
     * most of the background queue and asks the server to stop the running background transfer.
     */
    @Override
    public void stopBackgroundAblum() {
        mExecutorService.submit(new Runnable() {

            @Override
            public void run() {
                // Stopping the producer first keeps new backup requests from arriving while the
                // queue is being trimmed.
                BackupThread.stopBackup();
                HDatabase
                        .getIntance(mContext).BackupDatabase
                        .recordPause(1);
                synchronized (mBackgroundLock) {
                    // Waiting entries whose JSON text contains contacts.vcf are kept; walking
                    // backwards keeps indices valid while others are removed.
                    for (int i = mBackgroundWait.size() - 1; i >= 0; i--) {
                        if ((!mBackgroundWait.get(i).contains(
                                "contacts.vcf"))) {
                            mBackgroundWait.remove(i);
                        }
                    }
                    // Only the first running background entry is stopped, which matches the single
                    // background slot.
                    if (mBackground.size() > 0) {
                        // The stop command is built by replacing SendFile with StopTransfer in the
                        // entry's JSON text and is sent as type 216; the entry stays in
                        // mBackground until its completion is reported.
                        String stopJson = mBackground.get(0).replace(
                                "SendFile", "StopTransfer");
                        if (DBG)
                            Log.i(TAG, "stopBackgroundAblum" + stopJson);
                        mXmppManager.sendMessageToXmpp(216, stopJson);
                    }

                }
            }
        });
    }

    /**
     * A request is a backup when its Type is Backup, or when its Path and Destination both equal
     * those of a running background transfer.
     */
    @Override
    public boolean isBackup(String param) {
        synchronized (mBackgroundLock) {
            JSONObject jParam = null;
            try {
                jParam = new JSONObject(param);
                // The explicit Type check runs first, so a Backup request is recognised even when
                // mBackground is empty.
                if (jParam.has("Type")) {
                    String type = jParam.getString("Type");
                    if ("Backup".equals(type)) {
                        return true;
                    }
                }
                // A request without Path or Destination throws inside this loop and is reported as
                // not a backup by the catch below.
                if (mBackground.size() > 0) {
                    for (int i = 0; i < mBackground.size(); i++) {
                        JSONObject jBackground = new JSONObject(
                                mBackground.get(i));
                        String rPath = jParam.getString("Path");
                        String rDestination = jParam.getString("Destination");
                        String bPath = jBackground.getString("Path");
                        String bDestination = jBackground
                                .getString("Destination");
                        // Both fields must match; a request to the same Destination from a
                        // different Path does not count.
                        if (rPath != null && rPath.equals(bPath)
                                && rDestination != null
                                && rDestination.equals(bDestination)) {
                            return true;
                        }
                        Log.i(TAG, "rPath:" + rPath + "\nrPath:" + bPath
                                + "\nrDestination:" + rDestination
                                + "\nbDestination:" + bDestination);
                    }
                }
            } catch (JSONException e) {
                // Any parse error means false, so transmitFinished then treats the completion as a
                // file transfer.
                return false;
            }
        }
        return false;
    }

    /**
     * Pauses uploads: waiting ones are marked Pause in the local transfer table and dropped, and
     * running ones get StopTransfer as type 216 and are marked StopWaiting.
     */
    @Override
    public void stopAllUploadTask() {
        mExecutorService.submit(new Runnable() {

            @Override
            public void run() {
                synchronized (mLock) {
                    try {
                        // The local record is looked up by the app path computed from each entry's
                        // own type.
                        for (int i = 0; i < mUploadWait.size(); i++) {
                            JSONObject jOrg = new JSONObject(
                                    mUploadWait.get(i));
                            int orgType = ParseAppCommand.getType(jOrg);
                            String fileName = ParseAppCommand.getAppPath(
                                    orgType, jOrg);
                            N2SQLiteHelper
                                    .getIntance(mContext)
                                    .updateLocalData(
                                            fileName,
                                            CloudUpAndDownloadData.TransferState.Pause
                                                    .ordinal());
                        }
                        // Cleared only after every waiting entry has been marked, so none is lost
                        // without a state update.
                        mUploadWait.clear();
                        // Running uploads are not removed from mOrginal here, so their slots stay
                        // taken until a completion or remove reaches them.
                        for (int i = 0; i < mOrginal.size(); i++) {
                            JSONObject jOrg = new JSONObject(mOrginal.get(i));
                            int orgType = ParseAppCommand.getType(jOrg);
                            if (orgType == 201 || orgType == 206) {
                                // Command is replaced before sending, but the app path used for
                                // the database update is read from the same object afterwards.
                                jOrg.put("Command", "StopTransfer");

                                mXmppManager.sendMessageToXmpp(216,
                                        jOrg.toString());
                                String fileName = ParseAppCommand.getAppPath(
                                        orgType, jOrg);
                                N2SQLiteHelper
                                        .getIntance(mContext)
                                        .updateLocalData(
                                                fileName,
                                                CloudUpAndDownloadData.TransferState.StopWaiting
                                                        .ordinal());
                            }

                        }
                    } catch (JSONException e) {
                        if (DBG) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        });
    }

    /**
     * Pauses downloads the same way: waiting ones marked Pause and dropped, running types 202, 207
     * and 215 sent StopTransfer as type 216 and marked StopWaiting.
     */
    @Override
    public void stopAllDownloadTask() {
        mExecutorService.submit(new Runnable() {

            @Override
            public void run() {
                synchronized (mLock) {
                    try {
                        for (int i = 0; i < mDownloadWait.size(); i++) {
                            JSONObject jOrg = new JSONObject(
                                    mDownloadWait.get(i));
                            int orgType = ParseAppCommand.getType(jOrg);
                            String fileName = ParseAppCommand.getAppPath(
                                    orgType, jOrg);
                            N2SQLiteHelper
                                    .getIntance(mContext)
                                    .updateLocalData(
                                            fileName,
                                            CloudUpAndDownloadData.TransferState.Pause
                                                    .ordinal());
                        }
                        mDownloadWait.clear();
                        for (int i = 0; i < mOrginal.size(); i++) {
                            JSONObject jOrg = new JSONObject(mOrginal.get(i));
                            int orgType = ParseAppCommand.getType(jOrg);
                            // Types 214 and 215 are both queued as downloads, but only 202, 207
                            // and 215 are stopped here; a running 214 is left alone.
                            if (orgType == 202 || orgType == 207) {
                                jOrg.put("Command", "StopTransfer");
                                mXmppManager.sendMessageToXmpp(216,
                                        jOrg.toString());
                                String fileName = ParseAppCommand.getAppPath(
                                        orgType, jOrg);
                                N2SQLiteHelper
                                        .getIntance(mContext)
                                        .updateLocalData(
                                                fileName,
                                                CloudUpAndDownloadData.TransferState.StopWaiting
                                                        .ordinal());
                            } else if (orgType == 215) {
                                // The path is computed before Type is rewritten to GetDecryptFile,
                                // so the lookup uses the entry's original fields.
                                String fileName = ParseAppCommand.getAppPath(
                                        orgType, jOrg);
                                jOrg.put("Command", "StopTransfer");
                                jOrg.put("Type", "GetDecryptFile");
                                mXmppManager.sendMessageToXmpp(216,
                                        jOrg.toString());
                                N2SQLiteHelper
                                        .getIntance(mContext)
                                        .updateLocalData(
                                                fileName,
                                                CloudUpAndDownloadData.TransferState.StopWaiting
                                                        .ordinal());
                            }
                        }
                    } catch (JSONException e) {
                        if (DBG) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        });
    }
}
