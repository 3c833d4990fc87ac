/*
 * Runs one request against a remote download service on a background thread. Each public request
 * method stores its arguments, sets an operation code in mType, gives mThunderInfo a fresh empty
 * JSONObject and calls start(). run() then switches on mType, makes the ThunderUtils call and
 * posts one result message to mHandler. Success codes are in the 200s and failures in the 300s,
 * with 321 and 504 for specific return values; most messages carry mThunderInfo as obj. A Thread
 * can be started only once, so each instance serves a single request. The token and pid must be
 * set before that request.
 */
package com.n2.familycloud.thread;

import android.os.Handler;
import android.util.Log;

import com.n2.familycloud.utils.ThunderUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ThunderThread extends Thread{
    private Handler mHandler;
    private String mUserToken;
    private String mPID;
    private String mDeviceKey;
    private String mDeivceName;
    /**
     * Result container that ThunderUtils fills and that is posted as the message obj. Each request
     * method replaces it with a new empty object just before start().
     */
    private JSONObject mThunderInfo;
    private String mAuthURL;
    /**
     * Operation selector read by run(). It stays 0 until a request method passes its precondition,
     * and 0 matches no case in run().
     */
    private int mType = 0;
    /**
     * Size the chosen volume must exceed. createTask sets it from the resolved task info, and
     * DownloadByBT sets it from its caller.
     */
    private long mSize;
    private String mDownLoadURL;
    /**
     * Set to the first reported volume path whose remaining space is larger than mSize, with
     * ":/TDDOWNLOAD/" appended. It stays null when no volume is large enough.
     */
    private String mDownLoadPath;
    /**
     * Sent as "paths" in the free-space query (request 408) that comes before both URL and BT task
     * creation.
     */
    private String mPathList;
    /**
     * Task id used by the pause (419), start (420), delete (421) and 423 requests.
     */
    private String mTastId;
    private String mBTName;
    private String mBTData;
    private String mInfoHash;
    private int[] mSubList;
    private final static String TAG = "ThunderThread";

    /**
     * The log line shows only whether a token is present, never its value.
     */
    public ThunderThread(Handler mHandler, String mUserToken, String mPID) {
        Log.e("ThunderThread", "--->dev ------- token, pid------------" + (mUserToken == null ? "null" : "***") + "  ,  " + mPID);
        this.mHandler = mHandler;
        this.mUserToken = mUserToken;
        this.mPID = mPID;
    }

    public ThunderThread(Handler mHandler, String mUserToken) {
        this.mHandler = mHandler;
        this.mUserToken = mUserToken;
    }

    public ThunderThread(Handler mHandler) {
        this.mHandler = mHandler;
    }

    /**
     * Any exception from ThunderUtils is printed and turned into false, so run() posts the failure
     * code 300 instead of the thread ending on the exception.
     */
    private boolean auth(String pURL) {
        boolean bRt = false;
        try {
            bRt = ThunderUtils.getJSON(pURL, mThunderInfo);
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bRt;
    }

    /**
     * Binding needs mUserToken in addition to the key and name; the response goes into
     * mThunderInfo, and exceptions become false as in auth().
     */
    private boolean bind(String pKey, String pName) {
        boolean bRt = false;
        try {
            bRt = ThunderUtils.getJSON(mUserToken, pKey, pName, mThunderInfo);
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bRt;
    }

    /**
     * Request code 402 with token and pid. The result lands in mThunderInfo, and run() posts that
     * object on success and on failure alike.
     */
    private boolean listPeer() {
        boolean bRt = false;
        try {
            bRt = ThunderUtils.getJSON(402, mUserToken, mPID, mThunderInfo);
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bRt;
    }

    /**
     * Request code 405 with token and pid; a false result or an exception leads run() to post 303
     * with no obj.
     */
    private boolean login() {
        boolean bRt = false;
        try {
            bRt = ThunderUtils.getJSON(405, mUserToken, mPID, mThunderInfo);
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bRt;
    }

    /**
     * Runs three remote calls in order and returns 0 on success, 202 when the final call returns
     * 202, and 1 for any other outcome. First 415 resolves the URL into "taskInfo", then 408
     * reports free space per volume, then 417 submits the task to the chosen path. Example: task
     * size 500 and "space" entries with remain 300, 800 and 2000 choose the second entry, so its
     * path becomes "<path>:/TDDOWNLOAD/".
     */
    private int createTask(String pUrl) {
        try {
            JSONObject joUrl = new JSONObject();
            joUrl.put("url", pUrl);
            // joUrl is both the request and the response: after the call it holds "taskInfo",
            // which supplies the size, url and name used below.
            if (!ThunderUtils.getJSON(415, mUserToken, mPID, joUrl)) {
                return 1;
            }
            JSONObject jobInfo = joUrl.getJSONObject("taskInfo");

            mSize = jobInfo.getLong("size");
            Log.e("ThunderThread", "------------->   TTTTTTT  createTask-> size:" + mSize);
            // The space query writes into mThunderInfo, which is the same object run() later posts
            // on success.
            mThunderInfo.put("paths", mPathList);
            if (!ThunderUtils.getJSON(408, mUserToken, mPID, mThunderInfo)) {
                return 1;
            }
            // pick the first volume with more free space than the task needs
            JSONArray joInfo = mThunderInfo.getJSONArray("space");
            for (int i = 0; i < joInfo.length(); i++) {
                long tdSize = joInfo.getJSONObject(i).getLong("remain");
                Log.i(TAG, "createTask-> size:" + tdSize);

                // The comparison is strict, so a volume whose remaining space equals the task size
                // is skipped.
                if (tdSize > mSize) {
                    mDownLoadPath = joInfo.getJSONObject(i).getString("path");
                    mDownLoadPath += ":/TDDOWNLOAD/";
                    break;
                }
            }

            Log.i(TAG, "createTask-> path:" + mDownLoadPath);
            // Null means no volume had enough room; run() turns the return value 1 into message
            // 304.
            if (mDownLoadPath == null) {
                return 1;
            }
            JSONObject tasksJObj = new JSONObject();
            tasksJObj.put("path", mDownLoadPath);
            JSONArray tasksJArray = new JSONArray();
            JSONObject joT = new JSONObject();
            Long sizeT = jobInfo.getLong("size");
            joT.put("filesize", sizeT);
            String urlT = jobInfo.getString("url");
            joT.put("url", urlT);
            String nameT = jobInfo.getString("name");
            joT.put("name", nameT);
            joT.put("cid", "");
            joT.put("gcid", "");
            tasksJArray.put(joT);
            tasksJObj.put("tasks", tasksJArray);
            Log.e("ThunderThread", "------------->   TTTTTTT  tasksJObj = " + tasksJObj.toString());
            int rtn = ThunderUtils.getJSON1(417, mUserToken, mPID, tasksJObj);
            // Any return other than 0 or 202 becomes 1. In run(), 0 posts 204, 202 posts 321 and 1
            // posts 304.
            return rtn == 0 ? 0 : rtn == 202 ? 202 : 1;
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 1;
    }

    /**
     * Request code 409 fills mThunderInfo. The results 0 and 453 are passed through and everything
     * else, including exceptions, becomes 1.
     */
    private int getDownloadingList() {
        try {
            int nRtn = ThunderUtils.getJSON1(409, mUserToken, mPID, mThunderInfo);
            Log.e("ThunderThread", "-------------->dev  check rtn of DownLoading View   ： " + nRtn);
            return nRtn == 0 ? 0 : nRtn == 453 ? 453 : 1;
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 1;
    }

    /**
     * Same mapping as getDownloadingList but with request code 410. Because it is public, a direct
     * call runs the network request on the calling thread.
     */
    public int getFinishList() {
        try {
            int nRtn = ThunderUtils.getJSON1(410, mUserToken, mPID, mThunderInfo);
            return nRtn == 0 ? 0 : nRtn == 453 ? 453 : 1;
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 1;
    }

    public Handler getHandler() {
        return mHandler;
    }

    /**
     * Replacing the handler before run() posts its result sends that result to the new handler
     * instead.
     */
    public void setHandler(Handler mHandler) {
        this.mHandler = mHandler;
    }

    /**
     * One branch per mType. Each branch posts a single message, except where a branch leaves the
     * switch without sending anything.
     */
    public void run() {
        switch (mType) {
            case 100:
                if (auth(mAuthURL)) {
                    // Success posts 200 with the filled mThunderInfo; failure posts 300 with no
                    // obj.
                    mHandler.sendMessage(mHandler.obtainMessage(200, mThunderInfo));
                } else {
                    mHandler.sendMessage(mHandler.obtainMessage(300));
                }
                break;
            case 101:
                if (listPeer()) {
                    mHandler.sendMessage(mHandler.obtainMessage(201, mThunderInfo));
                } else {
                    // Unlike 300, 302 and 303, the 301 failure message still carries mThunderInfo.
                    mHandler.sendMessage(mHandler.obtainMessage(301, mThunderInfo));
                }
                break;
            case 102:
                if (bind(mDeviceKey, mDeivceName)) {
                    mHandler.sendMessage(mHandler.obtainMessage(202, mThunderInfo));
                } else {
                    mHandler.sendMessage(mHandler.obtainMessage(302));
                }
                break;
            case 103:
                if (login()) {
                    mHandler.sendMessage(mHandler.obtainMessage(203, mThunderInfo));
                } else {
                    mHandler.sendMessage(mHandler.obtainMessage(303));
                }
                break;
            case 104:
                int rtn = createTask(mDownLoadURL);

                if (rtn == 0) {
                    mHandler.sendMessage(mHandler.obtainMessage(204, mThunderInfo));
                } else if (rtn == 202) {
                    mHandler.sendMessage(mHandler.obtainMessage(321));
                } else {
                    mHandler.sendMessage(mHandler.obtainMessage(304));
                }
                break;
            case 110:
                int nRtn1 = getDownloadingList();
                if (nRtn1 == 0) {
                    mHandler.sendMessage(mHandler.obtainMessage(210, mThunderInfo));
                } else if (nRtn1 == 453) {
                    mHandler.sendMessage(mHandler.obtainMessage(504));
                } else {
                    mHandler.sendMessage(mHandler.obtainMessage(310));
                }
                break;
            case 111:
                int nRtn2 = getFinishList();

                if (nRtn2 == 0) {
                    mHandler.sendMessage(mHandler.obtainMessage(211, mThunderInfo));
                } else if (nRtn2 == 453) {
                    mHandler.sendMessage(mHandler.obtainMessage(504));
                } else {
                    mHandler.sendMessage(mHandler.obtainMessage(311));
                }
                break;
            case 112:
           try{
        	    // The request goes to a fixed user-info address with mUserToken. Both a false
        	    // result and an exception post an empty 317.
        	    String myProductUID = "http://developer.open-api-auth.xunlei.com/get_user_info?&scope=get_user_info";
        	   	if(ThunderUtils.getJSON(myProductUID, mUserToken, mThunderInfo)){
        	   		mHandler.sendMessage(mHandler.obtainMessage(217, mThunderInfo));
        	   	}else{
        	   		mHandler.sendEmptyMessage(317);
        	   	}
            	break;
            }
            catch(Exception e){
            e.printStackTrace();
            mHandler.sendEmptyMessage(317);
            break;
            }
            
            case 404:
                try {
                    // On success the break inside try leaves the switch. A false result or an
                    // exception falls through to the 312 message below, which carries
                    // mThunderInfo.
                    if (ThunderUtils.getJSON(404, mUserToken, mPID, mThunderInfo)) {
                        mHandler.sendMessage(mHandler.obtainMessage(212, mThunderInfo));
                        break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                mHandler.sendMessage(mHandler.obtainMessage(312, mThunderInfo));
                break;

            case 406:
                try {
                    if (ThunderUtils.getJSON(406, mUserToken, mPID, mThunderInfo)) {
                        mHandler.sendMessage(mHandler.obtainMessage(213, mThunderInfo));
                        break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                mHandler.sendMessage(mHandler.obtainMessage(313, mThunderInfo));
                break;

            case 416:
                try {
                    // Sends the BT name and data; success posts 219. A false result and an
                    // exception both post 319 with mThunderInfo.
                    if (ThunderUtils.getJSON(416, mUserToken, mPID, mBTName, mBTData, mThunderInfo)) {
                        mHandler.sendMessage(mHandler.obtainMessage(219, mThunderInfo));
                        break;
                    }
                    mHandler.sendMessage(mHandler.obtainMessage(319, mThunderInfo));
                } catch (Exception e) {
                    e.printStackTrace();
                    mHandler.sendMessage(mHandler.obtainMessage(319, mThunderInfo));
                }
                break;
            case 418:
                try {
                    // Repeats the volume choice of createTask, but here mSize comes from
                    // DownloadByBT, not from a resolved task. The same mThunderInfo object
                    // receives the space query and is then passed to the 418 call.
                    mThunderInfo.put("paths", mPathList);
                    if (!ThunderUtils.getJSON(408, mUserToken, mPID, mThunderInfo)) {
                        mHandler.sendMessage(mHandler.obtainMessage(320, mThunderInfo));
                        break;
                    }
                    JSONArray joInfo2 = mThunderInfo.getJSONArray("space");
                    for (int i = 0; i < joInfo2.length(); i++) {
                        long tdSize = joInfo2.getJSONObject(i).getLong("remain");
                        Log.i(TAG, "CREATEBTTASK-> size:" + tdSize);

                        // Same strict rule as in createTask: remaining space must be larger than
                        // mSize. If no volume fits, mDownLoadPath stays null and 320 is posted.
                        if (tdSize > mSize) {
                            mDownLoadPath = joInfo2.getJSONObject(i).getString("path");
                            mDownLoadPath += ":/TDDOWNLOAD/";
                            break;
                        }
                    }
                    Log.i(TAG, "CREATEBTTASK-> path:" + mDownLoadPath);

                    if (mDownLoadPath == null) {
                        mHandler.sendMessage(mHandler.obtainMessage(320, mThunderInfo));
                        break;
                    }
                    // Returns an int: 0 posts 220, -1 posts 320 and 202 posts 321.
                    int rtn2 = ThunderUtils.getJSON(418, mUserToken, mPID, mBTName, mDownLoadPath, mInfoHash, mSubList, mThunderInfo);
                    if (rtn2 == 0) {
                        mHandler.sendMessage(mHandler.obtainMessage(220, mThunderInfo));
                        break;
                    }
                    if (-1 == rtn2) {
                        mHandler.sendMessage(mHandler.obtainMessage(320, mThunderInfo));
                        break;
                    } else if (202 == rtn2) {
                        mHandler.sendMessage(mHandler.obtainMessage(321, mThunderInfo));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    mHandler.sendMessage(mHandler.obtainMessage(320, mThunderInfo));
                }

                break;

            case 419:
                try {
                    // Cases 419, 420, 421 and 423 share one pattern with mTastId. Success posts
                    // 214, 215, 216 or 218; a false result or an exception posts 314, 315, 316 or
                    // 318, each with mThunderInfo.
                    if (ThunderUtils.getJSON(419, mUserToken, mPID, mTastId, mThunderInfo)) {
                        mHandler.sendMessage(mHandler.obtainMessage(214, mThunderInfo));
                        break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                mHandler.sendMessage(mHandler.obtainMessage(314, mThunderInfo));
                break;

            case 420:
                try {
                    if (ThunderUtils.getJSON(420, mUserToken, mPID, mTastId, mThunderInfo)) {
                        mHandler.sendMessage(mHandler.obtainMessage(215, mThunderInfo));
                        break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                mHandler.sendMessage(mHandler.obtainMessage(315, mThunderInfo));
                break;

            case 421:
                try {
                    if (ThunderUtils.getJSON(421, mUserToken, mPID, mTastId, mThunderInfo)) {
                        mHandler.sendMessage(mHandler.obtainMessage(216, mThunderInfo));
                        break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                mHandler.sendMessage(mHandler.obtainMessage(316, mThunderInfo));
                break;
            case 423:
                try {
                    if (ThunderUtils.getJSON(423, mUserToken, mPID, mTastId, mThunderInfo)) {
                        mHandler.sendMessage(mHandler.obtainMessage(218, mThunderInfo));
                        break;
                    }
                    mHandler.sendMessage(mHandler.obtainMessage(318, mThunderInfo));
                } catch (Exception e) {
                    e.printStackTrace();
                    mHandler.sendMessage(mHandler.obtainMessage(318, mThunderInfo));
                }
                break;

            // mType 0 or any unknown value posts nothing.
            default:
                break;
        }
    }

    public void setPid(String mPID) {
        this.mPID = mPID;
    }

    public void setToken(String mToken) {
        this.mUserToken = mToken;
    }

    /**
     * Needs only a non-null URL, not a token or pid. With a null URL nothing starts and no message
     * is posted.
     */
    public void authToken(String pURL) {
        if (pURL != null) {
            mAuthURL = pURL;
            mType = 100;
            mThunderInfo = new JSONObject();
            start();
        }
    }

    /**
     * The key and name are stored even when the check fails; in that case no thread starts and
     * nothing is posted.
     */
    public void bindDevice(String pKey, String pName) {
        mDeviceKey = pKey;
        mDeivceName = pName;
        if (mDeviceKey != null && mUserToken != null && mDeivceName != null) {
            mType = 102;
            mThunderInfo = new JSONObject();
            start();
        }
    }

    /**
     * The only request method that reports a missing precondition: it posts an empty 312 at once,
     * on the caller's thread.
     */
    public void unBindDevice() {
        if (mPID != null && mUserToken != null) {
            mType = 404;
            mThunderInfo = new JSONObject();
            start();
        } else {
            mHandler.sendEmptyMessage(312);
        }
    }

    /**
     * Needs both token and pid; otherwise nothing starts and nothing is posted.
     * getDownloadingTaskInfo follows the same rule.
     */
    public void getFinishedTaskInfo() {
        if (mUserToken != null && mPID != null) {

            mType = 111;
            mThunderInfo = new JSONObject();
            start();
        }
    }

    public void getDownloadingTaskInfo() {
        if (mUserToken != null && mPID != null) {
            mType = 110;
            mThunderInfo = new JSONObject();
            start();
        }
    }

    /**
     * Needs only the token; the device list request (402) also sends mPID, which may still be null
     * here.
     */
    public void getDeivces() {
        if (mUserToken != null) {
            mType = 101;
            mThunderInfo = new JSONObject();
            start();
        }
    }

    /**
     * mPID is overwritten before the check, so passing null also clears a pid set earlier.
     * logoutDevice does the same.
     */
    public void loginDevice(String pid) {
        mPID = pid;
        if (mPID != null && mUserToken != null) {
            mType = 103;
            mThunderInfo = new JSONObject();
            start();
        }
    }

    public void logoutDevice(String pid) {
        mPID = pid;
        if (mPID != null && mUserToken != null) {
            mType = 406;
            mThunderInfo = new JSONObject();
            start();
        }
    }

    /**
     * All four values are required. pPathList goes out later as "paths" in the free-space query,
     * and the download size comes from resolving the URL.
     */
    public void downloadByUrl(String pUrl, String pPathList) {
        mDownLoadURL = pUrl;
        mPathList = pPathList;
        Log.e("ThunderThread", "------------>>>>>>>>ThunderThread [mUserToken=" + (mUserToken == null ? "null" : "***") + ", mPID=" + mPID + ", mDownLoadURL=" + mDownLoadURL + ", mPathList=" + mPathList + "]");
        if (mUserToken != null && mPID != null && mDownLoadURL != null && mPathList != null) {
            mType = 104;
            mThunderInfo = new JSONObject();
            start();
        }
    }

    /**
     * pauseTast, startTast and delTast differ only in the operation code. Each stores the id
     * before checking token, pid and id.
     */
    public void pauseTast(String pTastId) {
        mTastId = pTastId;
        if (mUserToken != null && mPID != null && mTastId != null) {
            mType = 419;
            mThunderInfo = new JSONObject();
            start();
        }
    }

    public void startTast(String pTastId) {
        mTastId = pTastId;
        if (mUserToken != null && mPID != null && mTastId != null) {
            mType = 420;
            mThunderInfo = new JSONObject();
            start();
        }
    }

    public void delTast(String pTastId) {
        mTastId = pTastId;
        if (mUserToken != null && mPID != null && mTastId != null) {
            mType = 421;
            mThunderInfo = new JSONObject();
            start();
        }
    }

    /**
     * Requires token, pid, name and data; the name and data are passed unchanged to the 416 call.
     */
    public void checkBT(String pBTName, String pBTData) {
        mBTName = pBTName;
        mBTData = pBTData;
        if (mUserToken != null && mPID != null && mBTName != null && mBTData != null) {
            mType = 416;
            mThunderInfo = new JSONObject();
            start();
        }
    }

    /**
     * pSize becomes mSize, which a volume's remaining space must exceed. pSubList and pInfoHash
     * are passed unchanged to the 418 call.
     */
    public void DownloadByBT(String pBTName, String pInfoHash, String pPathList, long pSize, int[] pSubList) {
        mBTName = pBTName;
        mPathList = pPathList;
        mSize = pSize;
        mInfoHash = pInfoHash;
        mSubList = pSubList;
        Log.e("ThunderThread", "------>dev ------(mUserToken == null || mPID == null || mBTName == null || mPathList == null|| mInfoHash == null || mSubList == null)--------" +
                (mUserToken == null) + (mPID == null) +
                (mBTName == null) + (mPathList == null) +
                (mInfoHash == null) + (mSubList == null));
        if (mUserToken != null && mPID != null && mBTName != null && mPathList != null && mInfoHash != null && mSubList != null) {
            mType = 418;
            mThunderInfo = new JSONObject();
            start();
        }
    }

    /**
     * Needs only the token, because the user-info request sends no pid.
     */
    public void getUserInfo(){
    	if (mUserToken != null) {
    		mType = 112;
            mThunderInfo = new JSONObject();
            start();
		}
 	
    }
    /**
     * Same preconditions as pauseTast, but runs operation 423, which posts 218 on success and 318
     * on failure.
     */
    public void openVipChannel(String pTastId) {
        mTastId = pTastId;
        if (mUserToken != null && mPID != null && mTastId != null) {
            mType = 423;
            mThunderInfo = new JSONObject();
            start();
        }
    }
}
