/*
 * Holds process-wide session state for the logged-in user and the connected box, and shares it
 * with the rest of the app through getters and setters. Most fields live only in memory. Several
 * values are lazily cached from the SharedPreferences files "n2", "thunder_perfer" and
 * "n2_share_ui", under keys that embed mUserName and mStbJid. setUserName and setIcebxoJid should
 * therefore run before those keyed getters and setters. Already cached values are not reloaded
 * when the user or box changes, except the move path after setMovePathNull and the token, which
 * setUserName clears. onCreate installs the crash handler, tracks foreground state, obtains the
 * XMPP manager, restores the transfer policy and download directory, and registers push only in
 * the main process.
 */
package com.n2.familycloud.appliation;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Environment;
import android.os.Process;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.n2.familycloud.R;
import com.n2.familycloud.data.NetworkStatus;
import com.n2.familycloud.data.UserData;
import com.n2.familycloud.db.N2Database;
import com.n2.familycloud.inface.RefreshDataFromDB;
import com.n2.familycloud.inface.TransmitManagerInterface;
import com.n2.familycloud.inface.XMPPCallback;
import com.n2.familycloud.ui.util.CrashException;
import com.n2.familycloud.ui.view.SuspendView;
import com.n2.familycloud.xmpp.XmppInteractiveManager;
import com.xiaomi.channel.commonutils.logger.LoggerInterface;
import com.xiaomi.mipush.sdk.Logger;
import com.xiaomi.mipush.sdk.MiPushClient;

import java.io.File;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

/**
 * The lint suppression covers the getSystemService casts made throughout this class.
 */
@SuppressLint("ServiceCast")
public class HybroadApplication extends  Application {


    private static final String TAG = "HybroadAppliation";
    private static final boolean BUG = true;
    private SuspendView mSuspendView;
    private String mBoxType=null;                       //盒子类型 4K或者高清
    private String mSerialNum = null;
    private String mStbJid = null;
   
    private String mUserName = null;             //用户名（不带后缀）
    private  String mUserPassword = null;
    private String mJid = null; // 当前用户的jid
    /**
     * Written only by the lifecycle callbacks registered in onCreate. It becomes true on any
     * activity pause and false on the next resume, so it is briefly true while switching between
     * activities.
     */
    private boolean isBackground;
    private String mIceBoxPath=null;                                          //冰箱的路径
    private String mMovePath = null;
    private String mBoxNickName = null;
    private String mUserToken = null;
    private boolean mAgreeState =false;
    private boolean mLoginState=false;
    private boolean mIsScreenLock=false;
    private boolean mSambaEnable=false;
    private boolean mTVConnect=false;
    private boolean isDisk30125;   //默认为false
    private RefreshDataFromDB mRefreshDataFromDB;
    private String mAria2path = null;   //  迅雷下载的路径
    private String mDownloadURL = "";
    private String mSafetyBoxPassword =null;
    /**
     * User's transfer policy for mobile data, restored in onCreate from the stored ordinal under
     * "n2_network" (default CHECK).
     */
    private NetworkStatus mNetworkStatus;
    private long mLoginTime = 0;
    private XmppInteractiveManager mXmppInteractiveManager ;
    private List<UserData> mRosters=null;
    private boolean classfcation=false;
    private String mShareUI = null;                                    // 共享界面

    /**
     * Passed with APP_KEY to MiPushClient.registerPush in onCreate.
     */
    private static final String APP_ID ="YOUR_MIPUSH_APP_ID";
    private static final String APP_KEY = "YOUR_MIPUSH_APP_KEY";

    private TransmitManagerInterface mTransmitManagerInterface;

    public boolean isBackground() {
        return isBackground;
    }

    public XmppInteractiveManager getXmppInteractiveManager() {
        return mXmppInteractiveManager;
    }
    public String getIceboxJid(){
        return mStbJid;
    }
    public void setIcebxoJid(String jid){
        mStbJid=jid;
    }
    
    public void setSerialNum(String serialnum)
    {
         mSerialNum=serialnum;
    }
    public String getSerialNum()
    {
         return mSerialNum;
    }

    public String getJid(){
        return mJid;
    }
    
    /**
     * Applies the user's mobile-data transfer policy on top of plain connectivity.
     */
    public boolean getTransferNetWorkState()
    {
         boolean isNetWork=checkNetWork(true);
         Log.i(TAG,"getTransferNetWorkState:"+isNetWork);
         return  isNetWork;
    }
    /**
     * Reports only whether any network is active and available, ignoring the transfer policy.
     */
    public boolean getNetWorkState()
    {
         boolean isNetWork = checkNetWork(false);
         Log.i(TAG,"getNetWorkState:"+isNetWork);
         return isNetWork;
    }

    /**
     * Any available non-mobile network (for example Wi-Fi) returns true. No active or available
     * network returns false. On mobile data the policy matters only when transfer is true: ALL
     * allows any radio, LTE allows only NETWORK_TYPE_LTE, and WIFI or CHECK reject mobile data.
     */
    private boolean checkNetWork(boolean transfer)
    {
        boolean isNetWork=true;
        ConnectivityManager connectivityManager = (ConnectivityManager) this.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();  
        int netType = -1;
        if (activeNetInfo != null && activeNetInfo.isAvailable())
        {
            netType = activeNetInfo.getType();
            if (ConnectivityManager.TYPE_MOBILE == netType)
            {
                if(transfer)
                {
                    TelephonyManager mTelephonyManager = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
                    int networkType = mTelephonyManager.getNetworkType();
                    Log.i(TAG,"checkNetWork->type:"+networkType);
                    // Example: policy LTE on an LTE radio skips this branch and returns true.
                    // Policy LTE on a 3G radio, or policy WIFI on any radio, sets false.
                    if(mNetworkStatus!=NetworkStatus.ALL &&!(networkType==TelephonyManager.NETWORK_TYPE_LTE && mNetworkStatus==NetworkStatus.LTE))
                    {
                        isNetWork=false;
                    }
                }
            }
        }
        else
        {
            isNetWork=false;
        }
        return isNetWork;
    }
    
    public boolean isClassfcation() {
        return classfcation;
    }

    public void setClassfcation(boolean classfcation) {
        this.classfcation = classfcation;
    }

    public String getUserName()
    {
         return  mUserName;
    }
    
    @SuppressLint("DefaultLocale")
    public void setUserName(String username)
    {
        if(username!=null)
        {
            // A fixed locale keeps the lowercase result independent of the device default. The JID
            // is derived from the lowercased name. Clearing the token makes getUserToken re-read
            // it under the new user's key. The push account, however, receives the name exactly as
            // passed. A null name changes nothing.
            mUserName=username.toLowerCase(Locale.CHINESE);
            mJid = mUserName+"@familycloud.example";
            mUserToken=null;
            Log.e(TAG,"setUserName  PUSH ===>"+username);
            MiPushClient.setUserAccount(this,username,null);
        }
    }
   
   public void setScreenLock(boolean isLock)
   {
        mIsScreenLock=isLock;
   }
   
   public boolean isScrenLock()
   {
        return  mIsScreenLock;
   }
    
   /**
    * Joins the database directory with "<user>_avatar.jpg". With no user set, Java string
    * concatenation yields "null_avatar.jpg".
    */
   public String getAvatarPath()
   {
       StringBuffer sBuffer=new StringBuffer();
       sBuffer.append(N2Database.getDBPath());
       sBuffer.append("/"+ mUserName+"_avatar.jpg");
       return sBuffer.toString();
   }
    
    /**
     * True for the WIFI and CHECK policies, false for LTE and ALL.
     */
    public boolean getOlnyWifiDownloadOrUpload() 
    {
        return mNetworkStatus ==NetworkStatus.WIFI || mNetworkStatus==NetworkStatus.CHECK;
    }
    public NetworkStatus getNetworkStatus()
    {
        return mNetworkStatus;
    }
    
    /**
     * Persists only when the value changes. It stores the enum ordinal, so reordering the
     * NetworkStatus constants would remap previously saved settings.
     */
    public void setOlnyWifiDownloadOrUpload(NetworkStatus isOlny) 
    {
        Log.i(TAG,"setOlnyWifiDownloadOrUpload -> isOlny:"+isOlny);
        if(isOlny!= mNetworkStatus)
        {
            this. mNetworkStatus = isOlny;
            SharedPreferences mSharedPreferences = getSharedPreferences("n2", Context.MODE_PRIVATE);
            Log.i(TAG,"setOlnyWifiDownloadOrUpload -> "+ mNetworkStatus);
            Editor editor = mSharedPreferences.edit();
            editor.putInt("n2_network", mNetworkStatus.ordinal());
            editor.commit();
        }
    }

    
    public RefreshDataFromDB getRefreshDataFromDB() {
        return mRefreshDataFromDB;
    }

    public void setRefreshDataFromDB(RefreshDataFromDB mRefreshDataFromDB) {
        this.mRefreshDataFromDB = mRefreshDataFromDB;
    }
    
    public void setSuspendView(SuspendView suspendView){
        mSuspendView = suspendView;
    }
    
    public SuspendView getSuspendView(){
        return mSuspendView;
    }
    
    /**
     * Loaded from prefs once, under the key "<user>&<boxJid>", falling back to
     * N2Database.getdefaltPath. Later calls return the cached value even if the user or box has
     * changed since.
     */
    public String getIceBoxPath() {
        if(mIceBoxPath==null)
        {
            String pic = getResources().getString(R.string.image);
            SharedPreferences mSharedPreferences = this.getSharedPreferences("n2", Context.MODE_PRIVATE);
            mIceBoxPath = mSharedPreferences.getString(mUserName+"&"+mStbJid, N2Database.getdefaltPath(mUserName,pic));
        }

        Log.e(TAG,"----->hale-------getIceBoxPath()--------"+ mIceBoxPath);

        return  mIceBoxPath;
    }

    /**
     * Key is "n2_move_path" + box JID + user name with no separator. The default is the default
     * user path with a trailing "/". The value is cached until setMovePathNull is called.
     */
    public String getMovePath() {
        if (mMovePath == null) {
            SharedPreferences sp = getSharedPreferences("n2", Context.MODE_PRIVATE);
            String path = N2Database.getDefaultUserPath();

            mMovePath = sp.getString("n2_move_path" + mStbJid + mUserName,
                    path + "/");
        }
        Log.e(TAG, "===>hale ====mMovePath == null?==========="+ mMovePath);
        return mMovePath;
    }
    
    /**
     * Prefs are written only for a non-null, changed path, but the in-memory value is always
     * replaced. Passing null therefore clears the cache, and the next getIceBoxPath reloads the
     * stored value.
     */
    public void setIceBoxpath(String path) 
    {
        SharedPreferences mSharedPreferences;
        Log.e(TAG,"----->hale-------setIceBoxpath--------"+path);
        if(path!=null && !path.equals(mIceBoxPath))
        {
             mSharedPreferences = this.getSharedPreferences("n2", Context.MODE_PRIVATE);
             Editor editor = mSharedPreferences.edit();
             editor.putString( mUserName+"&"+mStbJid, path);
             editor.commit();
        }
        
        mIceBoxPath = path;
        
    }

    /**
     * Returns -1 when no status has been saved for this user and box.
     */
    public int getTwoDiskBackupStatus()
    {
        SharedPreferences mSharedPreferences = this.getSharedPreferences("n2", Context.MODE_PRIVATE);
        return mSharedPreferences.getInt("two_disk_bkup&"+mUserName+"&"+mStbJid, -1);
    }

    public void setTwoDiskBackupStatus(int status)
    {
       // Only 0 and 1 are persisted; any other status is silently ignored.
       if (status == 0 || status == 1)
        {
             SharedPreferences mSharedPreferences = this.getSharedPreferences("n2", Context.MODE_PRIVATE);
             Editor editor = mSharedPreferences.edit();
             editor.putInt("two_disk_bkup&"+mUserName+"&"+mStbJid, status);
             editor.commit();
        }
    }

    public boolean isDisk30125()
    {
        return isDisk30125;
    }
    
    public void setDisk30125(boolean disk)
    {
        isDisk30125 = disk;
    }
    
    /**
     * Uses a separate prefs file keyed by user only, not by box. When nothing is saved it caches
     * and returns the literal string "null", so prefs are not read again afterwards.
     */
    public String getShareUI(){
        SharedPreferences mSharedPreferences;
        if(mShareUI == null){
             mSharedPreferences = this.getSharedPreferences("n2_share_ui", Context.MODE_PRIVATE);
             mShareUI = mSharedPreferences.getString(mUserName +"&"+"shareUI","null");
        }
        Log.e(TAG,"----->hale-------setshareUi()--------"+mShareUI);
        return mShareUI;
    }
    public void setShareUI(String path)
    {
        Log.e(TAG,"----->hale-------setshareUi--------"+path);
       // Same pattern as setIceBoxpath: persist only non-null changes, but always overwrite the
       // cache.
       if(path!=null&&!path.equals(mShareUI)){
        SharedPreferences mSharedPreferences;
            mSharedPreferences = this.getSharedPreferences("n2_share_ui", Context.MODE_PRIVATE);
            Editor editor = mSharedPreferences.edit();
            editor.putString(mUserName+"&shareUI",path);
            editor.commit();
        }
        mShareUI = path;
    }
    
    /**
     * Unlike setIceBoxpath, a null or unchanged path leaves the cache untouched; setMovePathNull
     * is the way to force a reload.
     */
    public void setMovePath(String path) {
        Log.i(TAG,"setMovePath -> path:"+path);
        SharedPreferences mSharedPreferences;
        if(path!=null && !path.equals(mMovePath))
        {
             mSharedPreferences = this.getSharedPreferences("n2", Context.MODE_PRIVATE);
             Editor editor = mSharedPreferences.edit();
             editor.putString( "n2_move_path" +mStbJid+mUserName, path);
             editor.commit();
             mMovePath = path;
        }
    }

    /**
     * Forces the next getMovePath to re-read prefs, for example after the user or box JID changes.
     */
    public void setMovePathNull() {
        mMovePath = null;
    }

    public void setUserToken(String token)
    {
        Log.i(TAG,"setUserToken, changed:"+(token==null || !token.equals(mUserToken)));
        // A null token always counts as a change and is written. SharedPreferences treats
        // putString with null as removing the key.
        if(token==null || !token.equals(mUserToken))
        {
             mUserToken=token;
             SharedPreferences mSharedPreferences = getSharedPreferences("thunder_perfer", Context.MODE_PRIVATE);
             Editor editor = mSharedPreferences.edit();
             editor.putString("thunder_usertoken"+mStbJid+mUserName,token);
             editor.commit();
        }
    }

    /**
     * A missing token leaves mUserToken null, so every call reads prefs again until one is saved.
     */
    public String getUserToken()
    {
        if (mUserToken == null)
        {
             SharedPreferences sharedPreferences = getSharedPreferences("thunder_perfer", Context.MODE_PRIVATE);
             mUserToken = sharedPreferences.getString("thunder_usertoken"+mStbJid+mUserName, null);
        }
        return mUserToken;
    }
    
    /**
     * Reads prefs on every call, so the field only mirrors the last read value.
     */
    public boolean ismAgreeState() {
        SharedPreferences  preferences = getSharedPreferences("n2", Context.MODE_PRIVATE);
        mAgreeState = preferences.getBoolean("user_agree_plan", false);
        return mAgreeState;
    }

    /**
     * Writes only to prefs and leaves the field alone; ismAgreeState picks up the new value on its
     * next read.
     */
    public void setmAgreeState(boolean mAgreeState) {
        SharedPreferences mSharedPreferences = this.getSharedPreferences("n2", Context.MODE_PRIVATE);
        Editor editor = mSharedPreferences.edit();
        editor.putBoolean("user_agree_plan", mAgreeState);
        editor.commit();
    }

    /**
     * Cached after the first non-null read, under "thunder_user_name" + box JID + user name.
     */
    public String getAria2Path()
    {
        if (mAria2path == null)
        {
             SharedPreferences sharedPreferences = getSharedPreferences("thunder_perfer", Context.MODE_PRIVATE);
             mAria2path = sharedPreferences.getString("thunder_user_name"+mStbJid+mUserName, null);
        }
        return mAria2path;
    }
    public void setAria2Path(String path)
    {
        Log.i(TAG,"setAria2Path -> Path: "+path);
        // Writes when nothing is cached yet or when the path differs from the cached one.
        if (mAria2path == null || !path.equals(mAria2path))
        {
             SharedPreferences mSharedPreferences = getSharedPreferences("thunder_perfer", Context.MODE_PRIVATE);
             Editor editor = mSharedPreferences.edit();
             editor.putString("thunder_user_name"+mStbJid+mUserName, path);
             editor.commit();
             mAria2path = path;
        }
    }
    
    /**
     * Persists only non-null, changed URLs. Unlike onCreate, this does not create the directory on
     * disk.
     */
    public void setDownloadURL(final String url)
    {
        Log.i(TAG,"setDownloadURL:"+url);
        if(url!=null && !url.equals( mDownloadURL))
        {
             mDownloadURL=url;
             SharedPreferences mSharedPreferences = getSharedPreferences("n2", Context.MODE_PRIVATE);
             Editor editor = mSharedPreferences.edit();
             editor.putString("N2_download_URL", mDownloadURL);
             editor.commit();
            Log.i(TAG,"setDownloadURL:"+url);
        }
    }
    
    public String getDownLoadURL()
    {
        return this. mDownloadURL;
    }
    
   public void SetSafetyBoxPassword(String password) 
   {
       Log.i(TAG,"SetSafetyBoxPassword");
       this.mSafetyBoxPassword=password;
   }
   public String getSafetyBoxpassword() 
   { 
       // Callers get an empty string instead of null when no password has been set.
       return mSafetyBoxPassword==null?"":mSafetyBoxPassword;
   }

    public void setLoginTime(long time) {

        mLoginTime = time;
    }

    public long getLoginTime() {
        return mLoginTime;
    }

    /**
     * Builds a 128-bit UUID whose high half is the ANDROID_ID string hash, and whose low half ORs
     * the device-ID hash shifted left 32 bits with the SIM-serial hash. Absent values become the
     * text "null" through concatenation, so they still hash. Dashes are stripped, leaving 32 hex
     * characters.
     */
    public String getMACAdress() {

        TelephonyManager tm = (TelephonyManager) getBaseContext().getSystemService(Context.TELEPHONY_SERVICE);
        String tmDevice, tmSerial, androidId;
        tmDevice=""+tm.getDeviceId();
        tmSerial=""+tm.getSimSerialNumber();
        androidId = "" + Settings.Secure.getString(
                getContentResolver(), Settings.Secure.ANDROID_ID);
        UUID deviceUuid = new UUID(androidId.hashCode(), ((long)tmDevice.hashCode() << 32) | tmSerial.hashCode());
        String uniqueId = deviceUuid.toString();
        String macId=uniqueId.replaceAll("-", "");
        Log.e(TAG,"----------> haleowen  P312  original uuid  :"+uniqueId);

        macId=macId.toLowerCase(Locale.CHINESE);
        return  macId;
    }
    
    public void setXMPPCallback(XMPPCallback xCallback){
        // Relies on onCreate having set mXmppInteractiveManager.
        mXmppInteractiveManager.setXMPPCallback(xCallback);
    }
    
    public boolean getLoginState() {
        
        return mLoginState;
    }
    public void setLoginState(boolean isSucceed)
    {
        Log.e(TAG,"---->hale------setLoginState------"+isSucceed);
        mLoginState = isSucceed;
    }
    
    public void setPassword(String pass)
    {
        this.mUserPassword=pass;
    }
    public String getPassword()
    {
         return  mUserPassword;
    }

    public void setBoxNickName(String nickName){
        this.mBoxNickName = nickName;
    }
    public String getBoxNickName(){
        return this.mBoxNickName;
    }
    public TransmitManagerInterface getTransmitManager() {
        return mTransmitManagerInterface;
    }

    public void setTransmitManager(TransmitManagerInterface transmitManagerInterface) {
        mTransmitManagerInterface = transmitManagerInterface;
    }

    /**
     * Returns the stored list itself, or null when none has been set.
     */
    public List<UserData> getRosters() {
        if (this.mRosters != null) {
            return this.mRosters;
        }else{
            return null;
        }
    }

    public void setRosters(List<UserData> mRosters) {
        this.mRosters = mRosters;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Installed first so that failures in the rest of startup are handled by it.
        CrashException crashException = CrashException.getInstance();
        crashException.init(this.getApplicationContext());

        // Only the resume and pause callbacks do anything; they maintain isBackground.
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityStopped(Activity arg0) {
                
            }
            
            @Override
            public void onActivityStarted(Activity arg0) {
                
            }
            
            @Override
            public void onActivitySaveInstanceState(Activity arg0, Bundle arg1) {
                
            }
            
            @Override
            public void onActivityResumed(Activity arg0) {
                isBackground = false;
            }
            
            @Override
            public void onActivityPaused(Activity arg0) {
                isBackground = true;
            }
            
            @Override
            public void onActivityDestroyed(Activity arg0) {
                
            }
            
            @Override
            public void onActivityCreated(Activity arg0, Bundle arg1) {
                
            }
        });
        mXmppInteractiveManager = XmppInteractiveManager.getIntance(this);
        SharedPreferences mSharedPreferences = getSharedPreferences("n2", Context.MODE_PRIVATE);
        // NetworkStatus.getStatus maps the stored ordinal back to a constant. CHECK's ordinal is
        // the default on first run.
        mNetworkStatus = NetworkStatus.getStatus(mSharedPreferences.getInt("n2_network", NetworkStatus.CHECK.ordinal()));
        // Defaults to an "N2-yunpan" folder on external storage. The directory is created here if
        // missing, so downloads have a target.
        mDownloadURL = mSharedPreferences.getString("N2_download_URL",Environment.getExternalStorageDirectory().getAbsolutePath()+"/N2-yunpan/");
        File path = new File(mDownloadURL);
        if(!path.exists())
            path.mkdirs();


        // Routes the push SDK's internal logging to logcat under this class's tag.
        LoggerInterface newLogger = new LoggerInterface() {
            @Override
            public void setTag(String tag) {
                // ignore
            }

            @Override
            public void log(String content, Throwable t) {
                Log.d(TAG, content, t);
            }

            @Override
            public void log(String content) {
                Log.d(TAG, content);
            }
        };
        Logger.setLogger(this, newLogger);
        // register push only in the main process
        if (shouldInit()) {
            MiPushClient.registerPush(this, APP_ID, APP_KEY);
        }


    }

    /**
     * Returns true only when a running-process entry has this process's pid and a name equal to
     * the package name. Secondary processes carry different names and return false.
     */
    private boolean shouldInit() {
        ActivityManager am = ((ActivityManager) getSystemService(Context.ACTIVITY_SERVICE));
        List<ActivityManager.RunningAppProcessInfo> processInfos = am.getRunningAppProcesses();
        String mainProcessName = getPackageName();
        int myPid = Process.myPid();
        for (ActivityManager.RunningAppProcessInfo info : processInfos) {
            if (info.pid == myPid && mainProcessName.equals(info.processName)) {
                return true;
            }
        }
        return false;
    }


    /**
     * Plain flag set by other code; nothing in this class reads it.
     */
    public boolean isTVConnect() {
        return mTVConnect;
    }

    public void setTVConnect(boolean mTVConnect) {
        this.mTVConnect = mTVConnect;
    }
    /**
     * Holds the box type described on the field; it is set externally and never persisted.
     */
    public String getmBoxType() {
        return mBoxType;
    }

    public void setmBoxType(String mBoxType) {
        this.mBoxType = mBoxType;
    }

    /**
     * In-memory only, so the flag resets to false on each process start.
     */
    public void setSambaEnable(boolean enable) {
        mSambaEnable=enable;

    }

    public boolean getSambaEnabel() {
        return mSambaEnable;
    }
}
