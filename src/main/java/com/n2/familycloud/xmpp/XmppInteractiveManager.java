/*
 * Connects the app's screens to the paired box over XMPP, in both directions. Outgoing requests go
 * through the sendMessageXpp overloads: they may update the local transfer table, pass the network
 * checks in checkNetword, and are then queued as JSON commands built by ParseJson on the
 * application's TransmitManager. Replies come back through mXmppChangedListener.CheckResult. It
 * sorts each reply by state (success, loading, same or failure) and by main type in hundreds.
 * Transfer results go to resultTranslate, database results to XmppDatabaseTaskManager, and the
 * rest to the XMPPCallback the current screen has registered. Toasts and error-code reactions are
 * posted to mToastHandler, while the connectivity receiver set up by the single instance retries
 * login after a forced logout.
 */
package com.n2.familycloud.xmpp;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.ImageView;

import com.n2.familycloud.R;
import com.n2.familycloud.appliation.HybroadApplication;
import com.n2.familycloud.data.CloudUpAndDownloadData;
import com.n2.familycloud.data.CloudUpAndDownloadData.TransferState;
import com.n2.familycloud.data.LocalFileData;
import com.n2.familycloud.data.MessageEvent;
import com.n2.familycloud.db.DataType;
import com.n2.familycloud.db.HDatabase;
import com.n2.familycloud.db.HDatabase.BackupDatabase;
import com.n2.familycloud.db.N2Database;
import com.n2.familycloud.db.N2MediaStoryDatabase;
import com.n2.familycloud.db.N2SQLiteHelper;
import com.n2.familycloud.inface.InterfaceCollection;
import com.n2.familycloud.inface.InterfaceCollection.GetUSBListListener;
import com.n2.familycloud.inface.InterfaceCollection.RefreshCatalogUSBListener;
import com.n2.familycloud.inface.RefreshDataFromDB;
import com.n2.familycloud.inface.RefreshDataFromDB.RefreshState;
import com.n2.familycloud.inface.XMPPCallback;
import com.n2.familycloud.inface.XMPPCallback.CallbackState;
import com.n2.familycloud.thread.TransferRestartThread;
import com.n2.familycloud.ui.HomeActivity;
import com.n2.familycloud.ui.LoginActivity;
import com.n2.familycloud.ui.SelectCloudActivity;
import com.n2.familycloud.ui.SelectPathActivity;
import com.n2.familycloud.ui.fragment.BTCatalogFragment;
import com.n2.familycloud.ui.fragment.CatalogFragment;
import com.n2.familycloud.ui.fragment.TransferListFragment;
import com.n2.familycloud.ui.toast.ReminderToast;
import com.n2.familycloud.ui.util.AvatarManager;
import com.n2.familycloud.ui.util.ErrorCodeManager;
import com.n2.familycloud.xmpp.XmppManager.XmppChangedListener;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Only one instance exists per process, so each listener or handler field holds whatever the
 * latest caller set. A later setter replaces the earlier value rather than adding a second
 * receiver.
 */
public class XmppInteractiveManager {
    private static final String TAG = "XmppInteractiveManager";
    /**
     * This is a compile-time constant set to true, so every block guarded by if (BUG) runs and
     * writes its log line.
     */
    private static final boolean BUG = true;

    private Context mContext;
    private HybroadApplication mAppliation;
    private XmppManager mXmppManager;

    /**
     * getIntance fills this field on first use and nothing in this class resets it.
     */
    private static XmppInteractiveManager mXmppInteractiveManager = null;

    private AvatarManager mAvatarManager;
    private ParseJson mParseJson;

    /* 数据库表序号 */
    private int mDbIndex = 1;

    /**
     * Holds the screen that currently receives reply callbacks, and it may be null. Every use
     * below checks for null first, and some also test the concrete type with instanceof
     * (TransferListFragment, SelectCloudActivity).
     */
    private XMPPCallback mXmppCallback = null;

    /***
     * 是否注销登陆 true 注销过 false 未注销
     */
    private boolean mLogoutState;

    /**
     * Receives replies whose Command field is "List". CheckResult calls it without a null check,
     * so it must be set before such a reply can arrive.
     */
    private GetUSBListListener mGetUSBListListener;
    /**
     * Called after USB file operations in usbRefresh, and offered ListLabels replies first in
     * CheckResult. mUsbRefreshResFlag must name its concrete class for the 305 branch of
     * usbRefresh.
     */
    private RefreshCatalogUSBListener mRefreshCatalogUsbListener;
    /**
     * Set only by the Handler overload of sendMessageXpp for type 203. resultTranslate posts to it
     * with what = 203, arg1 0 on success or 1 on failure, and obj holding the file name read from
     * the reply.
     */
    private Handler mIconHandler;
    /**
     * Set only by the Handler overload of sendMessageXpp for type 209, and cleared by
     * initThumnailHandler. While it is null, 209 results are still written to the local table but
     * nobody is told.
     */
    private Handler mThumnailHandler;

    /** 用于标记usb刷新资源界面的标示 */
    private String mUsbRefreshResFlag = "";

    /** 是否为分享弹窗发起的下载 */
    private boolean isSharePopDownLoad = false;

    /**
     * Keeps the XmppDatabaseTask objects in flight. Replies of main type 300, replies with state
     * "same" and failed 300 replies are handed back through sendCmdToTask or sendFailedCmdToTask,
     * keyed by the reply's type.
     */
    private XmppDatabaseTaskManager mXmppDatabaseTaskManager = new XmppDatabaseTaskManager();

    /**
     * onRefresh receives the local path when a download started from the share pop-up completes.
     * Whenever a listener is set, it also receives null when a transfer fails with error 20202.
     */
    public interface ShareOrginalImagePathListener {
        Boolean onRefresh(final String srcPath);
    }

    private ShareOrginalImagePathListener mShareOrginalImagePathListener;

    /**
     * Called once, from the constructor. It registers the receiver on the application context, so
     * the receiver lives as long as that context.
     */
    private void registerReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (BUG) {
                    Log.i(TAG, intent.getAction() + "");
                }

                // getLoginState sends a 128 query straight through XmppManager and returns its int
                // result. Per the comment below, the value 2 means logged in.
                int state = getLoginState();
                Log.i(TAG, "---------state:" + state);
                String password = mAppliation.getPassword();
                String iceBoxJid = mAppliation.getIceboxJid();

                // A re-login is tried only when a password and box JID are stored, the app reports
                // a network, and mLogoutState is true. mLogoutState is set by setLogoutState or by
                // the forced-logout error codes in mToastHandler, and a successful 103 reply
                // clears it.
                if (password != null && iceBoxJid != null && mAppliation.getNetWorkState() && mLogoutState) {
                    // 2：已登录
                    if (state != 2) {
                        Log.i(TAG, "mLogoutState:" + mLogoutState);
                        // Type 103 goes through the normal send path, so checkNetword still gates
                        // it on the network and transfer-network state.
                        sendMessageXpp(103, password);
                    }
                }
            }
        };
        // CONNECTIVITY_ACTION is a sticky broadcast, so onReceive may run once right away with the
        // last known state. With mLogoutState false at that point, that first run only logs.
        mContext.registerReceiver(broadcastReceiver, filter);
    }

    /**
     * mXmppChangedListener is an instance-field initializer, which Java runs before this body, so
     * it is already non-null when passed to XmppManager. TransmitManager is built around that
     * XmppManager before anything else here can queue a command, and the receiver is registered
     * last, once every field it reads is set.
     */
    private XmppInteractiveManager(HybroadApplication appliation) {
        mContext = appliation;
        mAppliation = appliation;
        mXmppManager = XmppManager.getSingleInstance(mXmppChangedListener);
        mAppliation.setTransmitManager(new TransmitManager(mContext, mXmppManager));
        mAvatarManager = new AvatarManager(mContext, mAppliation);
        mParseJson = new ParseJson(mContext, mAppliation);
        registerReceiver();
    }

    /**
     * Creates the instance on first use; on later calls the argument is ignored and the existing
     * instance is returned.
     */
    public static XmppInteractiveManager getIntance(HybroadApplication appliation) {
        if (mXmppInteractiveManager == null) {
            mXmppInteractiveManager = new XmppInteractiveManager(appliation);
        }
        return mXmppInteractiveManager;
    }

    public void setGetUSBListListener(GetUSBListListener getUSBListListener) {
        mGetUSBListListener = getUSBListListener;
    }

    /**
     * The flag is compared in usbRefresh(305) against "SelectPathActivity", "CatalogFragment" and
     * "BTCatalogFragment". Any other value makes 305 show only its toast and refresh nothing.
     */
    public void setRefreshCatalogUSBListener(RefreshCatalogUSBListener refreshCatalogUsbListener, String usbRefreshResFlag) {
        mRefreshCatalogUsbListener = refreshCatalogUsbListener;
        mUsbRefreshResFlag = usbRefreshResFlag;
    }

    /***
     * 同步刷新<br>
     * {302：移动/剪切后刷新} {303：copy、share后刷新} {304：delete后刷新} {305：MkDir后刷新} {399：重命名后刷新}
     */
    public void usbRefresh(int status) {
        // Each recognised code posts what = 1 with a string resource in arg1; mToastHandler
        // resolves that resource and shows it. A status outside 302, 303, 304, 305 and 399 leaves
        // the message unsent and does nothing.
        Message msg = new Message();
        switch (status) {
            case 302: //move
                msg.what = 1;
                msg.arg1 = R.string.moved;
                if (BUG) {
                    Log.e(TAG, "------>lark ----~~~move~~-usbRefresh----");
                }
                mToastHandler.sendMessage(msg);
                // Called without a null check, so setRefreshCatalogUSBListener must have run
                // before a 302, 304 or 399 result arrives.
                mRefreshCatalogUsbListener.onUSBListRefresh("USB");
                break;
            case 303: //share
                msg.what = 1;
                if (BUG) {
                    Log.e(TAG, "------>lark ----copy~~~share~~-usbRefresh----");
                }
                msg.arg1 = R.string.shared;
                // Share/copy (303) only shows its toast; the USB list is not refreshed for it.
                mToastHandler.sendMessage(msg);
                break;
            case 304: //delete
                msg.what = 1;
                if (BUG) {
                    Log.e(TAG, "------>lark ----delete~~-usbRefresh----");
                }
                msg.arg1 = R.string.delete_successs;
                mToastHandler.sendMessage(msg);
                mRefreshCatalogUsbListener.onUSBListRefresh("USB");
                break;
            case 305: //mkDir
                msg.what = 1;
                msg.arg1 = R.string.mkdired;
                mToastHandler.sendMessage(msg);
                if (BUG) {
                    Log.e(TAG, "------>lark ----MakeDir~~-usbRefresh----" + "SelectPathActivity".equals(mUsbRefreshResFlag));
                }

                // The listener is cast to the class the flag names, so the flag passed to
                // setRefreshCatalogUSBListener must match the listener's real class. Otherwise the
                // cast throws ClassCastException.
                if ("SelectPathActivity".equals(mUsbRefreshResFlag)) {
                    ((SelectPathActivity) mRefreshCatalogUsbListener).onUSBListRefresh("USB");
                } else if ("CatalogFragment".equals(mUsbRefreshResFlag)) {
                    ((CatalogFragment) mRefreshCatalogUsbListener).onUSBListRefresh("USB");
                } else if ("BTCatalogFragment".equals(mUsbRefreshResFlag)) {
                    ((BTCatalogFragment) mRefreshCatalogUsbListener).onUSBListRefresh("USB");
                }
                break;
            case 399:
                if (BUG) {
                    Log.e(TAG, "------>lark ----rename~~-usbRefresh----");
                }
                msg.what = 1;
                msg.arg1 = R.string.renamed;
                mToastHandler.sendMessage(msg);
                mRefreshCatalogUsbListener.onUSBListRefresh("USB");
                break;
        }
    }

    /**
     * 设置注销状态
     *
     * @param logoutState
     */
    public void setLogoutState(boolean logoutState) {
        mLogoutState = logoutState;
    }

    /***
     * 获取注销状态
     *
     * @return
     */
    public boolean getLogoutState() {
        return mLogoutState;
    }

    /***
     * [数据库]刷新数据表
     *
     */
    public String reFreshDatebase(int type, String mntDir) {
        // Passes needSend as true, so the built 317 command is also queued on TransmitManager
        // before it is returned.
        return reFreshDatebase(type, mntDir, true);
    }

    /**
     * Builds a 317 command that names the local database file the box should produce. For the root
     * mount "/" the path is always disks.db with opId 0. For a disk, the file is named after the
     * disk's alias; when that file already exists and N2Database reports a positive opId for the
     * mount, a rotating _diff suffix is added. synchronized keeps mDbIndex updates from
     * overlapping between callers on different threads.
     */
    public synchronized String reFreshDatebase(int type, String mntDir, boolean needSend) {
        int opId = 0;
        String alias;
        String path = null;
        if ("/".equals(mntDir)) {
            path = N2Database.getDBPath() + "/disks.db";
        } else {
            alias = N2Database.getAlias(mntDir);
            // Every space is removed, so aliases that differ only in spaces map to the same file.
            // Example: "My Disk" becomes MyDisk.db.
            String dbName = alias.replace(" ", "") + ".db";
            path = N2Database.getDBPath() + "/" + dbName;
            File file = new File(path);
            if (file.exists()) {
                opId = N2Database.getOpid(mntDir);
                if (opId > 0) {
                    // mDbIndex starts at 1 and is incremented before use, so the first diff file
                    // is MyDisk_diff2.db. When the count reaches 100 it wraps to 0, so after the
                    // first cycle the suffixes run 0 through 99 again and again.
                    mDbIndex++;
                    if (mDbIndex >= 100) {
                        mDbIndex = 0;
                    }
                    path = path.replace(".db", "_diff" + mDbIndex + ".db");
                }
            }
        }
        // opId and type are passed to ParseJson as strings, in the order path, mount directory,
        // opId, type.
        String cmd = mParseJson.parse(317, path, mntDir, opId + "", type + "");
        // Callers that bundle the command into an XmppDatabaseTask pass false and queue it
        // themselves through addNewCmd or addNewDB.
        if (needSend) {
            mAppliation.getTransmitManager().addTask(317, cmd);
        }
        return cmd;
    }

    /***
     * 清除缩略图 handler
     */
    public void initThumnailHandler() {
        // Until a new handler is supplied through sendMessageXpp(209, handler, ...),
        // resultTranslate skips the thumbnail notifications.
        mThumnailHandler = null;
    }

    /***
     * 设置回调Activity接口:方法
     *
     * @param xmppCallback <建议> 切换Activity的生命周期方法里调用
     */
    public void setXMPPCallback(XMPPCallback xmppCallback) {
        mXmppCallback = xmppCallback;
    }

    /***
     * 设置分享图片刷新监听
     *
     * @param shareOrginalImagePathListener
     */
    public void setShareOrginalImagePathListener(ShareOrginalImagePathListener shareOrginalImagePathListener) {
        mShareOrginalImagePathListener = shareOrginalImagePathListener;
    }

    /***
     * 获取activity实现的回调实体
     *
     * @return XMPPCallback
     */
    public XMPPCallback getXmppCallback() {
        return mXmppCallback;
    }

    /***
     * 传送文件[Type=（Type:缩略图 MainCmd: 200 SubCmd: 209）之外]
     *
     * @param type   标示 206，207,201,202,205,101,102
     * @param params 注意：参数 203，204 要符合协议注释的序号
     */
    public void sendMessageXpp(int type, String... params) {
        if (BUG) {
            Log.i(TAG, "sendMessageXpp ->   Type:" + type);
        }

        // For types 206 and 207, the local row keyed by params[0] is reset to Waiting before the
        // command is built. params[0] must be the same key insertLocalData received as its first
        // argument.
        switch (type) {
            case 206:
            case 207:
                N2SQLiteHelper localDB = N2SQLiteHelper.getIntance(mContext);
                localDB.updateLocalData(params[0], TransferState.Waiting.ordinal());
                break;
        }

        // Every type, including 206 and 207, ends up in checkNetword, which either queues the
        // command or shows the network error toast.
        checkNetword(type, params);
    }

    /***
     * 传送文件-缩略图[Type=（Type:缩略图 MainCmd: 200 SubCmd: 209）]
     *
     * @param messageType 标示 203，209
     * @param handler
     * @param params      注意：参数 203要符合协议注释的序号
     */
    public void sendMessageXpp(int messageType, Handler handler, String... params) {
        // Only 203 and 209 are accepted; any other type returns without sending anything. The
        // handler is stored before the send, so the reply routed through resultTranslate finds it.
        // A newer call replaces an older caller's handler.
        switch (messageType) {
            case 203:
                mIconHandler = handler;
                break;

            case 209:
                mThumnailHandler = handler;
                break;

            default:
                return;
        }
        sendMessageXpp(messageType, params);
    }

    /***
     * 向数据库添加记录
     *
     * @param cloudPath
     * @param data      LocalFileData
     * @param crypto    是否加密
     */
    public void sendMessageXpp(String cloudPath, LocalFileData data, boolean crypto) {
        if (BUG) {
            Log.i(TAG, "sendMessageXpp-> APPPATH:" + data.getPath() + "  ICEBOXPATH:" + cloudPath + "  NAME:" + data.getName());
        }

        // The upload is recorded in the local transfer table first, with transfer code 201 and the
        // current time string, and only then is command 201 queued. That way the row exists when
        // progress replies come back.
        N2SQLiteHelper localDB = N2SQLiteHelper.getIntance(mContext);
        String alias = cloudPath;
        String mntDir = ParseAppCommand.getMntDir(alias);
        // folderId starts as the id of the full cloud path and is replaced below when the path
        // ends with the file's name.
        int folderId = N2Database.getFolderID(alias);

        // The lookup then uses the parent path instead. Example: cloudPath "/mnt/a/photos/x.jpg"
        // with name "x.jpg" looks up the folder id of "/mnt/a/photos/", trailing slash included.
        if (alias.endsWith(data.getName())) {
            alias = alias.substring(0, alias.length() - data.getName().length());
            folderId = N2Database.getFolderID(alias);
        }

        // alias becomes the last path segment, e.g. "x.jpg". If there is no '/', lastIndexOf
        // returns -1 and the whole string is kept.
        alias = cloudPath.substring(cloudPath.lastIndexOf("/") + 1);

        // Only audio rows keep the media id and album id; every other type stores 0 for both. A
        // file type not listed here is stored as DataType.Unknow.
        switch (data.getFileType()) {
            case Audio:
                localDB.insertLocalData(data.getPath(), cloudPath, alias, folderId, mntDir, data.getSize(), getCurrentTime(), 201,
                        DataType.Audio.ordinal(), data.getId(), data.getAlbumID(), crypto ? 1 : 0);
                break;

            case Video:
                localDB.insertLocalData(data.getPath(), cloudPath, alias, folderId, mntDir, data.getSize(), getCurrentTime(), 201,
                        DataType.Video.ordinal(), 0, 0, crypto ? 1 : 0);
                break;

            case Image:
                localDB.insertLocalData(data.getPath(), cloudPath, alias, folderId, mntDir, data.getSize(), getCurrentTime(), 201,
                        DataType.Image.ordinal(), 0, 0, crypto ? 1 : 0);
                break;

            case Document:
                localDB.insertLocalData(data.getPath(), cloudPath, alias, folderId, mntDir, data.getSize(), getCurrentTime(), 201,
                        DataType.Document.ordinal(), 0, 0, crypto ? 1 : 0);
                break;

            default:
                localDB.insertLocalData(data.getPath(), cloudPath, alias, folderId, mntDir, data.getSize(), getCurrentTime(), 201,
                        DataType.Unknow.ordinal(), 0, 0, crypto ? 1 : 0);
                break;
        }

        // Build.MODEL is sent as the third parameter. An extra fourth parameter "1" marks an
        // encrypted upload; plain uploads send only three.
        if (crypto) {
            //发送加密文件
            sendMessageXpp(201, data.getPath(), cloudPath, Build.MODEL, String.valueOf(1));
        } else {
            //发送非加密文件
            sendMessageXpp(201, data.getPath(), cloudPath, Build.MODEL);
        }
    }

    /***
     * 发送刷新/创建[设备记录]
     *
     * @param xmppDatabaseTask
     * @param needL 是否为分享弹窗发起的下载
     */
    public void sendMessageXmpp(XmppDatabaseTask xmppDatabaseTask, boolean needL) {
        // The flag stays set until a later 202 or 215 success uses it in resultTranslate, or until
        // another call to this method overwrites it.
        isSharePopDownLoad = needL;
        sendMessageXmpp(xmppDatabaseTask);
    }

    /***
     * 发送刷新/创建[设备记录]
     *
     * @param drTask
     */
    public void sendMessageXmpp(XmppDatabaseTask drTask) {
        // With a network, the task is added to the manager before startTask runs, so the manager
        // already knows the task when its replies come back through sendCmdToTask. Without a
        // network, error_100000 is shown and the task is dropped.
        if (mAppliation.getNetWorkState()) {
            mXmppDatabaseTaskManager.addNewTask(drTask);
            drTask.startTask(mAppliation);
        } else {
            mToastHandler.sendMessage(mToastHandler.obtainMessage(200, mContext.getString(R.string.error_100000)));
        }
    }

    /***
     * [备份]传送文件
     *
     * @param appPath 手机路径
     * @param id      机顶盒端路径
     */
    public void sendMessageXppByBackup(String appPath, String id) {
        // Backup uploads skip the local transfer table and go to TransmitManager's background
        // queue as 201 commands built by parseBackup. resultTranslate later asks
        // TransmitManager.isBackup to tell their replies apart.
        if (mAppliation.getNetWorkState()) {
            mAppliation.getTransmitManager().addBackgroundTask(201,
                    mParseJson.parseBackup(201, appPath, id, "Backup"));
        } else {
            mToastHandler.sendMessage(mToastHandler.obtainMessage(200, mContext.getString(R.string.error_100000)));
        }
    }

    /***
     * 网络检查
     *
     * @param messageType
     * @param params
     */
    private void checkNetword(int messageType, String... params) {
        // Two checks can block a request. With no network, everything except type 107 is blocked.
        // Transfer types (201, 202, 205, 206, 207) are also blocked when getTransferNetWorkState
        // is false, even if a network exists. Example: 107 offline is still queued, while 201 on a
        // network that fails the transfer check shows error_100006.
        if ((!mAppliation.getNetWorkState() && messageType != 107)
                || (isTransferType(messageType) && !mAppliation.getTransferNetWorkState())) {
            mToastHandler.sendMessage(mToastHandler.obtainMessage(200, mContext.getString(R.string.error_100006)));
        } else {
            // The JSON is built here from the raw params, so callers must pass them in the order
            // ParseJson expects for that type.
            mAppliation.getTransmitManager().addTask(messageType, mParseJson.parse(messageType, params));
        }
    }

    /***
     * 判断是否是传送类型
     *
     * @param messageType
     * @return
     */
    private boolean isTransferType(int messageType) {
        // Types 209, 212, 213 and 215, which resultTranslate also handles, are not in this set and
        // pass only the general network check.
        switch (messageType) {
            case 201:
            case 206:
            case 202:
            case 207:
            case 205:
                return true;
        }

        return false;
    }

    /****
     * 返回登录状态
     *
     * @return 登录状态
     */
    public int getLoginState() {
        // The query bypasses the TransmitManager queue, and the int it returns is the state
        // itself. The connectivity receiver and getSpeed both treat 2 as logged in.
        int state = mXmppManager.sendMessageToXmpp(128, mParseJson.parse(128, ""));
        Log.i(TAG, "getLoginState:" + state);
        return state;
    }

    /**
     * msg.what selects the action. 200 shows msg.obj as text, 1 shows the string resource in arg1,
     * 201 reacts to the error code in arg1, and 20207 formats a destination message. It uses the
     * no-argument Handler constructor, so it runs on the Looper of the thread that first created
     * the singleton.
     */
    @SuppressLint("HandlerLeak")
    public Handler mToastHandler = new Handler() {
        String text = "";

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 200:
                    text = (String) msg.obj;
                    showToast(text);
                    break;

                case 1:
                    text = mContext.getResources().getString(msg.arg1);
                    showToast(text);
                    break;

                case 201:
                    // 30250 is ignored outright. Codes 30002 to 30004 (the strict > excludes
                    // 30001), 30009 to 30013 and 30020 force a logout: the flag is set, all queued
                    // tasks are dropped, the login state is cleared, and a login with the stored
                    // password is tried if a network exists.
                    int errcode = msg.arg1;
                    // 设备禁用（设备已经被禁用[30250] ）
                    if (30250 == errcode) {
                        break;
                    } else if ((errcode > 30001 && errcode <= 30004)
                            || (errcode >= 30009 && errcode <= 30013)
                            || errcode == 30020) {
                        // Setting this flag also lets the connectivity receiver retry the login on
                        // the next network change if this attempt does not succeed.
                        mLogoutState = true;
                        mAppliation.getTransmitManager().removeAllTask();
                        String password = mAppliation.getPassword();
                        String iceBoxJid = mAppliation.getIceboxJid();
                        mAppliation.setLoginState(false);

                        if (password != null && iceBoxJid != null && (mAppliation.getNetWorkState())) {
                            Log.i(TAG, "error:" + errcode + " send Login");
                            sendMessageXpp(103, password);
                        }
                        break;
                    } else if (errcode == 30030) {
                        // For 30030 the flag is only set; if it was already set, the duplicate is
                        // just logged.
                        if (mLogoutState) {
                            Log.e(TAG, "logouted please check");
                        } else {
                            mLogoutState = true;
                        }
                        break;
                    } else if (30018 == errcode ||
                            30100 == errcode ||
                            30110 == errcode) {
                        // 30018, 30100 and 30110 all show the same rebind tip and skip the generic
                        // error toast.
                        ReminderToast.show(mContext, R.string.bind_rebind_tip);
                        break;
                    } else if (30103 == errcode) {
                        // 30103 answers by sending type 104 with an empty parameter.
                        sendMessageXpp(104, "");
                        break;
                    } else if (30031 == errcode) {
                        // 30031 finishes HomeActivity and starts LoginActivity in a new task.
                        // msg.obj is expected to carry the device name, and CheckResult always
                        // puts one there. The name is added as an extra when it is a String, and
                        // is also posted on EventBus as a MessageEvent.
                        Intent i = new Intent(mContext, LoginActivity.class);
                        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        if (msg.obj instanceof String) {
                            i.putExtra("DeviceName", (String) msg.obj);
                        }

                        HomeActivity activity = HomeActivity.getHomeActivity();
                        activity.finish();
                        EventBus.getDefault().post(new MessageEvent((String) msg.obj));
                        mContext.startActivity(i);
                        break;
                    }
                    // Any code not matched above falls through to the generic error message.
                    showErrorCode(errcode);
                    break;
                case 20207:
                    // The destination is converted with N2Database.getDisplayHddx before it is
                    // placed into the error_20207 format string.
                    String fDest = (String) msg.obj;
                    fDest = N2Database.getDisplayHddx(fDest);
                    text = String.format(mContext.getResources().getString(R.string.error_20207), fDest);
                    showToast(text);
                    break;
            }
        }
    };

    @SuppressLint("ShowToast")
    private void showToast(String text) {
        Log.e(TAG, "");
        // A null text, for example a 200 message with no obj, shows nothing.
        if (text != null) {
            ReminderToast.show(mContext, text);
        }
    }

    /**
     * 弹出相应得错误码提示
     *
     * @param errorCode 错误码
     */
    private void showErrorCode(int errorCode) {
        // -1 and 50005 are silent, -400 gets the format_cloud prompt, and every other code is
        // shown by ErrorCodeManager.
        if (errorCode != -1 && errorCode != 50005) {
            if (errorCode == -400) {
                ReminderToast.show(mContext, R.string.format_cloud);
                return;
            }

            ErrorCodeManager.showErrorCode(mContext, errorCode);
        }
    }


    /***
     * 获取当前时间字符串
     *
     * @return
     */
    @SuppressLint("SimpleDateFormat")
    private String getCurrentTime() {
        // The pattern comes from the format_time_ss string resource. A new SimpleDateFormat is
        // built on each call, so no formatter instance is shared between threads.
        String timeString = mContext.getResources().getString(R.string.format_time_ss);
        SimpleDateFormat format = new SimpleDateFormat(timeString);
        Date curDate = new Date(System.currentTimeMillis());
        return format.format(curDate);
    }

    public void refreshAvatar(ImageView headImage, Bitmap avatarBitmap) {
        // A non-null bitmap is saved first. Then, with no view, the avatar is just loaded (as on a
        // 120 reply); otherwise it is bound to the given view.
        if (avatarBitmap != null) {
            mAvatarManager.saveAvatar(avatarBitmap);
        }

        if (headImage == null) {
            mAvatarManager.loadAvatar();
        } else {
            mAvatarManager.setAvatarView(headImage);
        }
    }

    public void refreshAvatar(ImageView iconView, String userName, boolean circular) {
        // This loads another user's avatar into the view by user name, optionally drawn as a
        // circle.
        mAvatarManager.loadRosterAvatar(iconView, userName, circular);
    }

    public void deleteAvatar() {
        mAvatarManager.delete();
    }

    private void resultTranslate(JSONObject jsonObject, RefreshState state) throws JSONException {
        // Applies a transfer reply to local state; replies for which isCert is true are skipped
        // entirely. CheckResult calls it for main type 200 successes, for loading replies of any
        // main type, and for 200 failures other than 20207. Backup replies update backup records;
        // all others update the transfer row in N2SQLiteHelper and then pass a callback state on.
        if (!ParseAppCommand.isCert(jsonObject)) {
            if (mAppliation.getTransmitManager().isBackup(jsonObject.toString())) {/*如果是备份，则不做下列操作*/
                // Backup commands are built as 201 by sendMessageXppByBackup, so the app path and
                // cloud path are read with 201 whatever the reply's type.
                if (state == RefreshState.success) {
                    int type = ParseAppCommand.getType(jsonObject);
                    String path = ParseAppCommand.getAppPath(201, jsonObject);
                    String cloudPath = ParseAppCommand.getIcePath(201, jsonObject);

                    // 备份通讯录应该把更新时间记录下,所以不能保存数据到数据库
                    if (path.endsWith("/contacts.vcf")) {
                        // A contacts.vcf backup records its completion time in the "n2"
                        // preferences under N2_backup_contact_time and writes no backup row. Other
                        // files are inserted only when the type is 201.
                        SharedPreferences mySharedPreferences = mContext.getSharedPreferences("n2", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = mySharedPreferences.edit();
                        editor.putLong("N2_backup_contact_time", System.currentTimeMillis());
                        editor.commit();
                    } else if (201 == type) {
                        // This records the app path with its cloud path in the backup table.
                        HDatabase.getIntance(mContext).BackupDatabase.insert(path, cloudPath);
                    }

                    //特殊情况：移动端通讯录备份去刷新其他文件数据
                    if (204 == type) {
                        // Type 204 calls recordPause(2) instead of refreshing. Every other type
                        // rebuilds the 317 command for the file's mount without sending it and
                        // queues it through sendMessageXmpp, which checks the network first.
                        HDatabase.getIntance(mContext).BackupDatabase.recordPause(2);
                    } else {
                        XmppDatabaseTask drTask = new XmppDatabaseTask();
                        String parse = reFreshDatebase(201, ParseAppCommand.getMntDir(cloudPath), false);
                        drTask.addNewCmd(317, parse);
                        sendMessageXmpp(drTask);
                    }
                } else if (state == RefreshState.fail) {
                    // A failed backup removes the image from the media-story table and prunes
                    // backup records of files that no longer exist. It then returns, so backup
                    // failures never reach mXmppCallback.
                    String path = ParseAppCommand.getAppPath(201, jsonObject);
                    int row = N2MediaStoryDatabase.delNotExistImage(mContext, path);
                    BackupDatabase bBackupDatabase = HDatabase.getIntance(mContext).BackupDatabase;
                    boolean delMediaDatasucc = bBackupDatabase.recordDelNoExistData();
                    if (BUG) {
                        Log.e(TAG, "----lark---Backup----RefreshState.fail---path---" + path + ";;row = " + row + ";;delMediaDatasucc?==" + delMediaDatasucc);
                    }
                    return;
                }

                // A backup success is reported only when the current callback is a
                // TransferListFragment; other screens hear nothing.
                if (RefreshState.success == state && mXmppCallback != null) {
                    if (mXmppCallback instanceof TransferListFragment) {
                        mXmppCallback.transfer(CallbackState.SUCCESSED, jsonObject.toString());
                    }

                }

            } else {
                // This is the path for normal uploads and downloads. It is keyed by the app path
                // that ParseAppCommand reads for the reply's own type.
                N2SQLiteHelper localDB = N2SQLiteHelper.getIntance(mContext);

                int type = ParseAppCommand.getType(jsonObject);
                String path = ParseAppCommand.getAppPath(type, jsonObject);

                // A loading reply stores the progress percent for this row and type. The same row
                // later becomes Finished or Pause.
                if (state == RefreshState.loading) {
                    int percent = ParseAppCommand.getPercent(jsonObject);
                    localDB.updateLocalData(path, percent, type);
                } else if (state == RefreshState.success) {
                    switch (type) {
                        // drTask collects database refreshes for a finished upload. It is only
                        // registered with the manager below, not started here.
                        case 201: {
                            XmppDatabaseTask drTask = new XmppDatabaseTask();
                            drTask.setApplication(mAppliation);

                            // The completion check runs only when this update reports success, so
                            // a reply for an unknown row shows no toast.
                            boolean updated = localDB.updateLocalData(path, TransferState.Finished.ordinal());
                            if (updated) {
                                String tip = null;
                                // Encrypted and plain uploads are counted separately, and each tip
                                // is chosen only when its own count is 0. Example: with three
                                // plain uploads, the tip appears after the third one finishes,
                                // once getUploadingCount returns 0.
                                if (localDB.getEncryptState(path)) {/*加密文件上传成功*/
                                    if (localDB.getUploadingSafetyCount() == 0) {
                                        tip = mContext.getResources().getString(R.string.XMPP_uploadsafetyboxsuccess);
                                    }

                                } else {
                                    if (localDB.getUploadingCount() == 0) {
                                        tip = mContext.getResources().getString(R.string.all_upload_success);
                                    }
                                }

                                // 通知用户上传成功
                                if (tip != null) {
                                    // With two arguments, reFreshDatebase also queues the root
                                    // disks.db command on TransmitManager right away, as well as
                                    // returning it for drTask.
                                    String parse = reFreshDatebase(type, "/");
                                    drTask.addNewDB(201, parse);
                                    mToastHandler.sendMessage(mToastHandler.obtainMessage(200, tip)); // 全部完成状态的提示
                                }
                            }
                            // 刷新文件列表和操作选择的文件
                            String mntdir = ParseAppCommand.getMntDir(ParseAppCommand.getData(type, jsonObject));

                            // The mount of the uploaded file is refreshed after every successful
                            // upload, whether or not a completion tip was shown.
                            String parse = reFreshDatebase(type, mntdir);
                            drTask.addNewDB(201, parse);

                            // addNewTask registers drTask with the manager; startTask is not
                            // called on this path.
                            mXmppDatabaseTaskManager.addNewTask(drTask);
                            break;
                        }

                        // 202 and 215 share the download-finished handling.
                        case 202:
                        case 215: {
                            // The callback and tip run only when no downloads remain, judged by
                            // getDownLoadingCount after this row is marked Finished.
                            boolean success = localDB.updateLocalData(path, TransferState.Finished.ordinal());
                            if (success) {
                                if (localDB.getDownLoadingCount() == 0) {
                                    if (BUG) {
                                        Log.e(TAG, "------>lark -------XmppConstant.Transfer_GetFile--------------202");
                                    }
                                    if (mXmppCallback != null) {
                                        mXmppCallback.transfer(CallbackState.SUCCESSED, jsonObject.toString());
                                    }
                                    // A download started from the share pop-up reports its path to
                                    // the share listener and clears the flag, instead of showing
                                    // all_download_success.
                                    if (mShareOrginalImagePathListener != null && isSharePopDownLoad == true) {
                                        mShareOrginalImagePathListener.onRefresh(path);/*分享会走此路径*/
                                        isSharePopDownLoad = false;
                                    } else {
                                        String tip = mContext.getResources().getString(R.string.all_download_success);
                                        mToastHandler.sendMessage(mToastHandler.obtainMessage(200, tip));
                                    }
                                }
                            }
                            // Returning here skips the general callback at the end. For 202 and
                            // 215, a success callback is sent only by the branch above, once every
                            // download is done.
                            return;
                        }
                        case 203: {
                            // arg1 0 on the icon handler means success, and obj is the file name
                            // read as a 203 path.
                            String fileName = ParseAppCommand.getAppPath(203, jsonObject);
                            if (mIconHandler != null) {
                                mIconHandler.sendMessage(mIconHandler.obtainMessage(type, 0, 0, fileName));
                            }
                            break;
                        }
                        case 209: {
                            // The thumbnail handler gets the reply data read with key 203. The row
                            // is then updated with -1 and 202, just as 212 does below.
                            if (mThumnailHandler != null) {
                                mThumnailHandler.sendMessage(mThumnailHandler.obtainMessage(type, 0, 0, ParseAppCommand.getData(203, jsonObject)));
                            }
                            localDB.updateLocalData(path, -1, 202);
                            break;
                        }
                        case 212: {
                            localDB.updateLocalData(path, -1, 202);
                            break;
                        }
                        case 213: {
                            localDB.updateLocalData(path, -1, 201);
                            break;
                        }
                        case 204:
                        case 205: {
                            // A success reply for 204 or 205 marks the row Pause.
                            localDB.updateLocalData(path, TransferState.Pause.ordinal());
                            break;
                        }
                    }
                } else {
                    // Every state other than success or loading pauses the row.
                    localDB.updateLocalData(path, TransferState.Pause.ordinal());
                    int errorcode = ParseAppCommand.getErrorCode(jsonObject);
                    // Error 20202 deletes the row altogether and sends null to the share listener
                    // when one is set, whether or not the transfer came from the share pop-up.
                    if (errorcode == 20202) {
                        localDB.delete(path);
                        if (mShareOrginalImagePathListener != null) {//如果是分享
                            mShareOrginalImagePathListener.onRefresh(null);
                        }

                    }

                    // On failure, the icon and thumbnail handlers get arg1 1, with the path read
                    // for 203 or 209.
                    if (type == 203 && mIconHandler != null) {
                        String fileName = ParseAppCommand.getAppPath(203, jsonObject);
                        mIconHandler.sendMessage(mIconHandler.obtainMessage(type, 1, 0, fileName));
                    } else if (type == 209 && mThumnailHandler != null) {
                        String imagePath = ParseAppCommand.getAppPath(209, jsonObject);
                        mThumnailHandler.sendMessage(mThumnailHandler.obtainMessage(type, 1, 0, imagePath));
                    }
                }

                // The reply state is mapped to a callback state: success becomes SUCCESSED,
                // loading becomes LOADING, and anything else becomes FAILED. Every non-backup
                // reply reaches this point except a 202 or 215 success.
                CallbackState transferState = CallbackState.FAILED;
                if (RefreshState.success == state) {
                    transferState = CallbackState.SUCCESSED;
                } else if (RefreshState.loading == state) {
                    transferState = CallbackState.LOADING;
                }

                if (mXmppCallback != null) {
                    mXmppCallback.transfer(transferState, jsonObject.toString());
                }
            }
        }
    }

    /***
     * 发送Type Command
     * Return 与参数建议看协议
     */
    public int getSpeed(String... params) {
        // Returns 0 without contacting the box unless the login state is 2; otherwise the 211
        // query result is returned unchanged.
        if (getLoginState() != 2) {
            return 0;
        } else {
            return mXmppManager.sendMessageToXmpp(211, mParseJson.parse(211, params));
        }
    }

    public int getTransferType(String path) {
        // Like the 128 and 211 queries, 214 goes straight to XmppManager, and its int result is
        // returned unchanged.
        return mXmppManager.sendMessageToXmpp(214, mParseJson.parse(214, path));
    }

    /**
     * Every reply from XmppManager enters here, and info must hold JSON. A JSONException anywhere
     * below is caught and printed, which drops the reply. Early returns inside the success switch
     * also skip the finishTask call that follows it.
     */
    private XmppChangedListener mXmppChangedListener = new XmppChangedListener() {
        @Override
        public void CheckResult(int checkType, int result, int errCode, String info) {
            if (BUG) {
                Log.i(TAG, "type =" + checkType + "  result =" + result + "  errorcode =" + errCode + "   fileName=" + info);
            }

            try {
                JSONObject jsonObject = new JSONObject(info);

                // A "List" command goes only to the USB list listener; nothing else runs for it.
                if (info.contains("Command")) {
                    String string = jsonObject.getString("Command");
                    if (string.equals("List")) {
                        mGetUSBListListener.onGetUSBList(jsonObject.toString());
                        return;
                    }
                }
                // ListLabels replies are offered to the catalog listener first. If it returns true
                // the reply is finished; if it returns false, the normal state handling below
                // still runs.
                if (mRefreshCatalogUsbListener != null && "ListLabels".equals(jsonObject.optString("Command"))) {
                    Log.e(TAG, "------>lark -----ListLabels----");
                    if (mRefreshCatalogUsbListener.onUSBListRefresh(jsonObject.toString())) {
                        return;
                    }
                }

                // The state picks the branch below, and mainType (a multiple of 100) picks the
                // group within it.
                RefreshState refreshData = ParseAppCommand.getState(jsonObject);
                int mainType = ParseAppCommand.getFunctionType(jsonObject);

                if (refreshData == RefreshState.success) {
                    CallbackState callbackState = CallbackState.SUCCESSED;

                    switch (mainType) {
                        // Group 100 covers login and account replies. A handled subtype that
                        // returns early gets neither the authentication callback nor finishTask.
                        case 100: {
                            int subType = ParseAppCommand.getType(jsonObject);
                            // 登录成功
                            if (subType == 103) {
                                // Per the comment above, subtype 103 is login success, so the
                                // forced-logout flag is cleared. With a box JID stored, type 122
                                // is sent at once and the reply ends here.
                                mLogoutState = false;
                                if (mAppliation.getIceboxJid() != null) {
                                    sendMessageXpp(122, "");
                                    return;
                                }
                            } else if (subType == 114) {
                                // Subtype 114 with a box JID goes straight to the authentication
                                // callback and returns.
                                if (mAppliation.getIceboxJid() != null) {
                                    if (mXmppCallback != null) {
                                        mXmppCallback.authentication(callbackState, info);
                                    }
                                    return;
                                }
                            } else if (subType == 104) {
                                // Subtype 104 starts TransferRestartThread unless the current
                                // screen is SelectCloudActivity or the transfer network check
                                // fails; in those cases it falls through to the authentication
                                // callback.
                                if (!(mXmppCallback instanceof SelectCloudActivity) && mAppliation.getTransferNetWorkState()) {
                                    TransferRestartThread TransferRestartThread = new TransferRestartThread(mContext);
                                    TransferRestartThread.start();
                                    return;
                                }
                            }

                            // Subtype 120 reloads the avatar and returns. Subtype 124 passes the
                            // GetRosterAvatar file name to AvatarManager and then still reaches
                            // the callback.
                            if (120 == subType) {
                                refreshAvatar(null, null);
                                return;
                            } else if (124 == subType) {
                                String fileName = jsonObject.getString("GetRosterAvatar");
                                mAvatarManager.downloadAvatarSuccess(fileName);
                            }

                            if (mXmppCallback != null) {
                                mXmppCallback.authentication(callbackState, info);
                            }
                            break;
                        }

                        case 200: {
                            // Successful transfer replies are applied by resultTranslate.
                            resultTranslate(jsonObject, refreshData);
                            break;
                        }
                        case 300: {
                            int type = ParseAppCommand.getType(jsonObject);
                            // Successful database replies are handed to the task that issued them,
                            // keyed by the reply's type.
                            mXmppDatabaseTaskManager.sendCmdToTask(type, info);
                            break;
                        }
                        case 400: {
                            // Group 400 refreshes the UI data from the database and then notifies
                            // the player callback.
                            int type = ParseAppCommand.getType(jsonObject);
                            mAppliation.getRefreshDataFromDB().refreshUIData(type, refreshData, info);
                            if (mXmppCallback != null) {
                                mXmppCallback.player(callbackState, info);
                            }
                            break;
                        }
                        case 500: {
                            if (mXmppCallback != null) {
                                mXmppCallback.thunder(callbackState, info);
                            }
                            break;
                        }
                        case 600: {
                            // In group 600, subtype 603 passes the reply data to refreshUIData,
                            // and 617 removes the rebuilding disk named by MntDir.
                            int type = ParseAppCommand.getType(jsonObject);
                            if (type == 603) {
                                mAppliation.getRefreshDataFromDB().refreshUIData(type, refreshData, ParseAppCommand.getData(type, jsonObject));
                            } else if (617 == type) {//重新挂载之后，删除处理中的硬盘信息
                                // After this, info is replaced by the type as text, e.g. "617", so
                                // the system callback and finishTask receive that string instead
                                // of the JSON.
                                N2Database.deleteRebuildingDisk(jsonObject.getString("MntDir"));
                                info = type + "";
                            }else if(type == 607){
                                // Subtype 607 needs the login to have finished. It queues a
                                // disks.db refresh (opId "0", type "607") and returns, so
                                // finishTask is skipped.
                                if (!mAppliation.getLoginState()) {
                                    Log.e(TAG, "login state error->System_RebuildDatabase loginbox not finished");
                                    return;
                                }
                                Log.e(TAG,"---->lark -------System_RebuildDatabase-----------" + type);
                                String path = N2Database.getDBPath() + "/disks.db";
                                String cmd = mParseJson.parse(317, path, "/", "0",String.valueOf(607));
                                XmppDatabaseTask xmppDatabaseTask = new XmppDatabaseTask();
                                xmppDatabaseTask.addNewCmd(317, cmd);
                                sendMessageXmpp(xmppDatabaseTask);
                                return;
                            }
                            if (mXmppCallback != null) {
                                mXmppCallback.system(callbackState, info);
                            }
                            break;
                        }
                        case 700: {
                            int type = ParseAppCommand.getType(jsonObject);
                            if (mXmppCallback != null) {
                                mXmppCallback.aria2(type, info);
                            }
                            break;
                        }
                        case 800: {
                            // Group 800 turns share and copy events into notices and database
                            // refreshes.
                            final int type = ParseAppCommand.getType(jsonObject);
                            // Subtype 802 records a share notice built from FromUser and the file
                            // type, then refreshes the mount of the shared path.
                            if (802 == type) {
                                String path = jsonObject.getString("Path");//分享文件路徑
                                int fileType = jsonObject.getInt("FileType");//分享文件类型
                                String userName = jsonObject.getString("FromUser");//分享人
                                String mTime = jsonObject.getString("Time");//分享时间
                                String fileTypeStr = "";
                                // File types 1 to 4 map to the music, video, picture and document
                                // labels. Any other value leaves the label empty in the notice
                                // text.
                                if (fileType == 1) {//音频 1
                                    fileTypeStr = mContext.getResources().getString(R.string.classify_music);
                                } else if (fileType == 2) {//视频 2
                                    fileTypeStr = mContext.getResources().getString(R.string.classify_video);
                                } else if (fileType == 3) {//图片 3
                                    fileTypeStr = mContext.getResources().getString(R.string.classify_pic);
                                } else if (fileType == 4) {//文档 4
                                    fileTypeStr = mContext.getResources().getString(R.string.classify_doc);
                                }
                                String content = String.format(mContext.getResources().getString(R.string.mine_news_shared_tip), userName, fileTypeStr);
                                HDatabase.getIntance(mContext).NoticeDatabase.insert(content, mTime, type);
                                // The notice is stored even before login has finished; only the
                                // database refresh waits for login.
                                if (!mAppliation.getLoginState()) {
                                    Log.e(TAG, "login state error-> loginbox not finished");
                                    return;
                                }
                                // The command is built with needSend false and queued only once,
                                // through sendMessageXmpp.
                                String mntDir = ParseAppCommand.getMntDir(path);
                                String cmd = reFreshDatebase(802, mntDir, false);
                                XmppDatabaseTask xmppDatabaseTask = new XmppDatabaseTask();
                                xmppDatabaseTask.addNewCmd(317, cmd);
                                sendMessageXmpp(xmppDatabaseTask);
                            } else if (803 == type) {
                                // Subtype 803 stores a copy-completed notice using the reply's
                                // Time.
                                String content = mContext.getString(R.string.nearlyfile_copy_Completed);
                                String mTime = jsonObject.getString("Time");//复制时间
                                HDatabase.getIntance(mContext).NoticeDatabase.insert(content, mTime, type);
                            }

                            // Subtypes 801 and 803 refresh the root disks.db, but only after
                            // login; otherwise the reply returns early and skips finishTask.
                            if (801 == type || 803 == type) {
                                if (!mAppliation.getLoginState()) {
                                    Log.e(TAG, "login state error-> loginbox not finished");
                                    return;
                                }

                                String path = N2Database.getDBPath() + "/disks.db";
                                String cmd = mParseJson.parse(317, path, "/", "0", type + "");
                                XmppDatabaseTask xmppDatabaseTask = new XmppDatabaseTask();
                                xmppDatabaseTask.addNewCmd(317, cmd);
                                sendMessageXmpp(xmppDatabaseTask);
                            }

                            break;
                        }
                        case 900: {
                            final int type = ParseAppCommand.getType(jsonObject);
                            // Group 900 stores a 901 message with its title, content and time;
                            // other subtypes do nothing here.
                            if (901 == type) {
                                String title = jsonObject.getString("Title");
                                String content = jsonObject.getString("Content");
                                String mTime = jsonObject.getString("Time");
                                HDatabase.getIntance(mContext).NoticeDatabase.insert(title, mTime, content, type);
                            }
                            break;
                        }

                        case 1100: {
                            // Group 1100 turns box events into notices, and some subtypes also
                            // refresh the root database.
                            final int type = ParseAppCommand.getType(jsonObject);
                            String mTime;
                            String content;
                            // For subtype 1105, "SpaceTension" and "SpaceNotEnough" become
                            // formatted messages naming the HDD. Any other Reason is stored as
                            // sent.
                            if (1105 == type) {
                                String errCodeStre = jsonObject.getString("Reason");
                                String diskNo = jsonObject.getString("HDD");
                                if ("SpaceTension".equals(errCodeStre)) {
                                    errCodeStre = String.format(mContext.getString(R.string.system_notifiy_spacetension), diskNo);
                                } else if ("SpaceNotEnough".equals(errCodeStre)) {
                                    errCodeStre = String.format(mContext.getString(R.string.system_notifiy_spacenotenough), diskNo);
                                }
                                mTime = jsonObject.getString("Time");
                                HDatabase.getIntance(mContext).NoticeDatabase.insert(errCodeStre, mTime, type);
                            }

                            // Subtype 1104 builds its notice from the cloud_add_new_user text
                            // followed by UserName.
                            if (1104 == type) {
                                content = mContext.getText(R.string.cloud_add_new_user) + jsonObject.getString("UserName");
                                mTime = jsonObject.getString("Time");
                                HDatabase.getIntance(mContext).NoticeDatabase.insert(content, mTime, type);
                            }

                            // Subtype 1101 formats the upgrade tip with the box nickname twice,
                            // plus the version number and size. It then returns, so finishTask is
                            // not called for it.
                            if (1101 == type) {
                                String versionNumber = jsonObject.getString("VersionNumber");
                                String versionSize = jsonObject.getString("VersionSize");
                                String iceBoxNickName = mAppliation.getBoxNickName();
                                String string = mContext.getString(R.string.upgrade_icebox_tip);
                                content = String.format(string, iceBoxNickName, versionNumber, versionSize, iceBoxNickName);
                                mTime = jsonObject.getString("Time");
                                HDatabase.getIntance(mContext).NoticeDatabase.insert(content, mTime, type);
                                return;
                            } else if (1102 == type
                                    || 1103 == type
                                    || 1106 == type) {
                                // Subtypes 1102, 1103 and 1106 queue a root disks.db refresh once
                                // login has finished.
                                if (!mAppliation.getLoginState()) {
                                    Log.e(TAG, "login state error-> loginbox not finished");
                                    return;
                                }
                                String path = N2Database.getDBPath() + "/disks.db";
                                String cmd = mParseJson.parse(317, path, "/", "0", type + "");
                                XmppDatabaseTask xmppDatabaseTask = new XmppDatabaseTask();
                                xmppDatabaseTask.addNewCmd(317, cmd);
                                sendMessageXmpp(xmppDatabaseTask);
                            }
                            break;
                        }
                    }

                    // Reached by every success reply not returned early above, with info as it
                    // stands at this point (for 617, the type text).
                    mAppliation.getTransmitManager().finishTask(ParseAppCommand.getType(jsonObject), info);

                } else if (refreshData == RefreshState.loading) {
                    // Progress goes through resultTranslate first. Then 202 and 317 progress also
                    // reach the transfer and dataBase callbacks.
                    resultTranslate(jsonObject, refreshData);

                    int type = ParseAppCommand.getType(jsonObject);

                    if (mXmppCallback != null) {
                        if (type == 202) {
                            mXmppCallback.transfer(CallbackState.LOADING, jsonObject.toString());
                        } else if (type == 317) {
                            mXmppCallback.dataBase(CallbackState.LOADING, jsonObject.toString());
                        }
                    }
                } else if (refreshData == RefreshState.same) {
                    // A "same" reply completes both the database task and the queued command of
                    // that subtype.
                    int subType = ParseAppCommand.getType(jsonObject);
                    mXmppDatabaseTaskManager.sendCmdToTask(subType, info);
                    mAppliation.getTransmitManager().finishTask(subType, info);
                } else {
                    // This is the failure path: first the group callback or task is told, then the
                    // reply's error code decides on toasts.
                    if (mainType == 100) {
                        if (mXmppCallback != null) {
                            mXmppCallback.authentication(CallbackState.FAILED, info);
                        }
                    } else if (mainType == 200) {
                        // A 20207 failure only shows the destination message and returns. It skips
                        // resultTranslate, the transfer callback and finishTask.
                        int errcode = ParseAppCommand.getErrorCode(jsonObject);
                        if (errcode == 20207) {
                            String fDest = jsonObject.getString("Destination");
                            mToastHandler.sendMessage(mToastHandler.obtainMessage(20207, fDest));
                            return;
                        }
                        resultTranslate(jsonObject, refreshData);
                        if (mXmppCallback != null) {
                            mXmppCallback.transfer(CallbackState.FAILED, info);
                        }
                    } else if (mainType == 300) {
                        // 30125 goes to the dataBase callback; any other database error is handed
                        // to the waiting task as a failure.
                        int errcode = ParseAppCommand.getErrorCode(jsonObject);
                        if (errcode == 30125) {
                            if (mXmppCallback != null) {
                                mXmppCallback.dataBase(CallbackState.FAILED, info);
                            }
                        } else {
                            mXmppDatabaseTaskManager.sendFailedCmdToTask(ParseAppCommand.getType(jsonObject), info);
                        }
                    } else if (mXmppCallback != null) {
                        // Groups 400, 500 and 600 get their FAILED callback only when a callback
                        // is set.
                        if (mainType == 400) {
                            mXmppCallback.player(CallbackState.FAILED, info);
                        } else if (mainType == 500) {
                            mXmppCallback.thunder(CallbackState.FAILED, info);
                        } else if (mainType == 600) {
                            mXmppCallback.system(CallbackState.FAILED, info);
                        }
                    }

                    int type = ParseAppCommand.getType(jsonObject);
                    // For 127, finishTask is not called. If the reply names this app's box and
                    // reports it online, type 104 is sent.
                    if (127 == type) {
                        if (mAppliation.getIceboxJid() != null && mAppliation.getIceboxJid().equals(ParseAppCommand.getBoxJid(jsonObject))) {
                            if (ParseAppCommand.isOnline(jsonObject)) {
                                mAppliation.getXmppInteractiveManager().sendMessageXpp(104, "");
                            }
                        }
                    } else {
                        // Failed commands are still finished, so the same type can be queued
                        // again.
                        mAppliation.getTransmitManager().finishTask(type, info);

                        // Types 120, 203, 209, 124, 322 and 317 never produce an error toast here;
                        // the caller deals with them.
                        if (120 != type
                                && 203 != type
                                && 209 != type
                                && 124 != type
                                && 322 != type
                                && 317 != type) {
                            // 30031 passes DeviceName on to the login redirect, and 20207 shows
                            // the destination message. 30103 on a 104 reply sends 107, the one
                            // type checkNetword lets through even offline. 30017 is silent, and
                            // every other code goes to mToastHandler's 201 handling.
                            int errorCode = ParseAppCommand.getErrorCode(jsonObject);
                            if (errorCode == 30031) {
                                String deivcename = jsonObject.getString("DeviceName");
                                mToastHandler.sendMessage(mToastHandler.obtainMessage(201, errorCode, 0, deivcename));

                            } else if (errorCode == 20207) {
                                String fDest = jsonObject.getString("Destination");
                                mToastHandler.sendMessage(mToastHandler.obtainMessage(20207, fDest));

                            } else if (errorCode == 30103 && 104 == type) {
                                mAppliation.getXmppInteractiveManager().sendMessageXpp(107, "");

                            } else if (errorCode != 30017) {
                                mToastHandler.sendMessage(mToastHandler.obtainMessage(201, errorCode, 0));
                            }
                        }
                    }
                }
            } catch (JSONException e) {
                // The reply is dropped after the trace is printed; no callback or finishTask runs
                // for it.
                e.printStackTrace();
            }
        }
    };
}
