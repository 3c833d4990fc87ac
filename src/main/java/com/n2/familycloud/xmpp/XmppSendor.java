/*
 * Sends device commands through the application's XMPP interactive manager, and builds a sorted
 * USB directory listing from paged replies. Simple commands pass a numeric code and optional
 * strings to sendMessageXpp; others wrap JSON from ParseJson in an XmppDatabaseTask sent by
 * sendMessageXmpp. For listings, visitListCommand registers this instance as listener and requests
 * code 1001. Each reply string goes from onGetUSBList to mUIHandler, is parsed on a new thread by
 * myParseUSBRunnable, and comes back to the handler as a batch to merge. Once the replies are
 * complete and a USB or SD disk is recorded, the sorted list goes to the caller's handler.
 */
package com.n2.familycloud.xmpp;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.ImageView;

import com.n2.familycloud.appliation.HybroadApplication;
import com.n2.familycloud.data.CloudAudioData;
import com.n2.familycloud.data.CloudFileData;
import com.n2.familycloud.data.CloudFolderData;
import com.n2.familycloud.data.CloudImageData;
import com.n2.familycloud.data.CloudObjectData;
import com.n2.familycloud.data.CloudVideoData;
import com.n2.familycloud.db.N2Database;
import com.n2.familycloud.inface.InterfaceCollection;
import com.n2.familycloud.ui.util.OrderUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class XmppSendor implements InterfaceCollection.GetUSBListListener {

    protected static final String TAG = "XmppSendor--------->";
    /**
     * Static, so every instance shares it: visitListCommand resets it, and each parsed reply adds
     * its Number field.
     */
    private static int mUsbfileNumber = 0;
    /**
     * Holds the batches merged so far for the current listing; visitListCommand empties it.
     */
    private List<CloudObjectData> mListAtmp = new ArrayList<CloudObjectData>();
    /**
     * When this equals "SelectPathActivity", parsed replies keep only folders.
     */
    private String mClassName = "";
    /**
     * Receives the finished, sorted listing as a message with what -11; visitListCommand must set
     * it before a merge completes.
     */
    private Handler mListBackHandler = null;
    private final int MERGE_USBDATE_LIST = 0X102;

    @SuppressLint("HandlerLeak")
    private Handler mUIHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // A raw reply from onGetUSBList; conversion to data objects is moved to a worker
                // thread. Malformed JSON is only logged, so that reply never reaches the merge
                // step.
                case -1:
                    JSONObject json;
                    try {
                        json = new JSONObject((String) msg.obj);

                        myParseUSBRunnable myParse = new myParseUSBRunnable(json);

                        new Thread(myParse).start();
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }
                    break;
                case MERGE_USBDATE_LIST:
                    mListAtmp.addAll((ArrayList<CloudObjectData>) msg.obj);
                    List<CloudObjectData> listSorted = new ArrayList<CloudObjectData>();
                    int count = msg.arg1;
                    // 数据全部收齐且存在USB/SD盘时,排序后回传
                    if ((mListAtmp.size() == count || mUsbfileNumber == count)
                            && N2Database.ifHaveUsbOrSDInDiskDB()) {
                        for (int i = 0; i < mListAtmp.size(); i++) {
                            // Entries named ".icebox" are left out; each other entry is placed
                            // into listSorted by OrderUtils using name-ascending order.
                            if (!".icebox".equals(mListAtmp.get(i).getName()))
                                OrderUtils.order(listSorted, mListAtmp.get(i),
                                        N2Database.Order.nameAsc);
                        }
                        mListBackHandler.sendMessage(mListBackHandler.obtainMessage(-11, listSorted));
                    }
                    break;
                default:
                    break;
            }

        }

    };


    /**
     * 命令说明:发送320命令(MineFragment)
     */
    public static void mineFragmentCmd(Context mContext, HybroadApplication mAppliation) {
        // Builds the JSON for code 320 with the "MineFragment" argument and sends it as a
        // one-command task.
        XmppDatabaseTask xmppDatabaseTask = new XmppDatabaseTask();
        String param = null;
        param = new ParseJson(mContext, mAppliation).parse(320,
                "MineFragment");
        xmppDatabaseTask.addNewCmd(320, param);
        mAppliation.getXmppInteractiveManager().sendMessageXmpp(xmppDatabaseTask);
    }

    /**
     * 命令说明:首页信息获取
     */
    public static void firstPageCommand(HybroadApplication mAppliation) {
        mAppliation.getXmppInteractiveManager().sendMessageXpp(
                610);
    }

    /**
     * 命令说明:信息类型获取
     */
    public static void prodcTypeCommand(HybroadApplication mAppliation) {
        mAppliation.getXmppInteractiveManager().sendMessageXpp(
                611);
    }

    /**
     * 命令说明:信息容量获取
     */
    public static void prodcSizeCommand(HybroadApplication mAppliation, String mProdcDiscName) {
        // "both" sends two 613 requests, HDD0 first; any value other than "both", "HDD0" or "HDD1"
        // sends nothing.
        if ("both".equals(mProdcDiscName)) {
            mAppliation.getXmppInteractiveManager().sendMessageXpp(
                    613, "GetHDD0Capacity");
            mAppliation.getXmppInteractiveManager().sendMessageXpp(
                    613, "GetHDD1Capacity");
        } else if ("HDD1".equals(mProdcDiscName)) {
            mAppliation.getXmppInteractiveManager().sendMessageXpp(
                    613, "GetHDD1Capacity");
        } else if ("HDD0".equals(mProdcDiscName)) {
            mAppliation.getXmppInteractiveManager().sendMessageXpp(
                    613, "GetHDD0Capacity");
        }
    }

    /**
     * 命令说明:信息信息获取
     */
    public static void prodcDiscCommand(HybroadApplication mAppliation, String mProdcDiscName) {
        // Same branching as prodcSizeCommand, but with code 614 and the info queries.
        if ("both".equals(mProdcDiscName)) {
            mAppliation.getXmppInteractiveManager().sendMessageXpp(
                    614, "GetHDD0Info");
            mAppliation.getXmppInteractiveManager().sendMessageXpp(
                    614, "GetHDD1Info");
        } else if ("HDD1".equals(mProdcDiscName)) {
            mAppliation.getXmppInteractiveManager().sendMessageXpp(
                    614, "GetHDD1Info");
        } else if ("HDD0".equals(mProdcDiscName)) {
            mAppliation.getXmppInteractiveManager().sendMessageXpp(
                    614, "GetHDD0Info");
        }
    }

    /**
     * 命令说明:信息网络获取
     */
    public static void prodcNetCommand(HybroadApplication mAppliation) {
        mAppliation.getXmppInteractiveManager().sendMessageXpp(
                615);
    }

    /**
     * 命令说明:信息用户获取
     */
    public static void prodcUsersCommand(Context mContext, HybroadApplication mAppliation) {
        XmppDatabaseTask xmppDatabaseTask = new XmppDatabaseTask();
        String param = null;
        // Same code 320 as mineFragmentCmd, with "CloudInformaticaFragment" as the argument
        // instead.
        param = new ParseJson(mContext, mAppliation).parse(320,
                "CloudInformaticaFragment");
        xmppDatabaseTask.addNewCmd(320, param);
        mAppliation.getXmppInteractiveManager().sendMessageXmpp(xmppDatabaseTask);
    }

    /**
     * 命令说明:IP获取
     */
    public static void ipCommand(HybroadApplication mAppliation) {
        mAppliation.getXmppInteractiveManager().sendMessageXpp(608);
    }

    /**
     * 命令说明:备份获取
     */
    public static void twoBackupCommand(HybroadApplication mAppliation) {
        mAppliation.getXmppInteractiveManager().sendMessageXpp(
                617);
    }

    /**
     * 命令说明:头像获取
     */
    public static void getAvatarCommand(HybroadApplication mAppliation,
                                        ImageView mAvatarView) {
        // Delegates to the manager with the view and a null second argument; no command code is
        // sent here.
        mAppliation.getXmppInteractiveManager().refreshAvatar(mAvatarView, null);
    }

    /**
     * 命令说明:设置加密秘钥
     */
    public static void SetEncryptionKeyCommand(Context mContext, HybroadApplication mAppliation,
                                               String password) {
        XmppDatabaseTask xmppDatabaseTask = new XmppDatabaseTask();
        String param = null;
        // Two entries go into one task and are sent together: JSON built for 319, then JSON built
        // for 321, both from the same password.
        param = new ParseJson(mContext, mAppliation).parse(319,
                password);
        xmppDatabaseTask.addNewCmd(319, param);

        param = new ParseJson(mContext, mAppliation).parse(321,
                password);
        xmppDatabaseTask.addNewCmd(319, param);
        mAppliation.getXmppInteractiveManager().sendMessageXmpp(xmppDatabaseTask);
    }

    /**
     * 命令说明:发送反馈信息
     */
    public static void SetCoordinateCommand(HybroadApplication mAppliation,
                                            String content, String type, String num) {
        // The feedback is sent as one JSON string under code 606, with AdviceLog always empty.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("AdviceContent", content);
            jsonObject.put("AdviceType", type);
            jsonObject.put("AdviceContact", num);
            jsonObject.put("AdviceLog", "");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        mAppliation.getXmppInteractiveManager().sendMessageXpp(606,
                jsonObject.toString());
    }

    public void visitListCommand(HybroadApplication mAppliation, String needPath,
                                 Handler listBackHandler, String className) {
        // Clears the shared page counter before the new request, so totals from an earlier listing
        // don't complete this one.
        mUsbfileNumber = 0;
        mAppliation.getXmppInteractiveManager().setGetUSBListListener(this);
        // Code 1001 requests the listing of needPath; replies arrive through onGetUSBList.
        mAppliation.getXmppInteractiveManager().sendMessageXpp(1001,
                needPath, "0");
        mClassName = className;
        mListBackHandler = listBackHandler;
        // Removing the list from itself empties it, dropping items from any earlier listing.
        mListAtmp.removeAll(mListAtmp);
    }

    @Override
    public Boolean onGetUSBList(String fileName) {
        // The reply is passed to mUIHandler as what -1 rather than handled on the calling thread.
        Message msg = new Message();
        msg.what = -1;
        msg.obj = fileName;
        Log.e(TAG, " jordan---->  msg.obj=fileName;      " + msg.obj);
        mUIHandler.sendMessage(msg);
        return null;
    }

    /**
     * Inner class, so it reads mClassName and updates mUsbfileNumber of the enclosing instance.
     */
    public class myParseUSBRunnable implements Runnable {
        private JSONObject json;

        myParseUSBRunnable(JSONObject json) {
            this.json = json;
        }

        @Override
        public void run() {
            try {

                List<CloudObjectData> tempLs = new ArrayList<CloudObjectData>();
                // A reply carries Path, Count, Number and content, the last being a JSON array
                // encoded as a string. A missing key throws JSONException and drops the whole
                // reply; if the failure comes after Number is read, the counter has already been
                // increased.
                String path = json.getString("Path");
                int count = json.getInt("Count");
                int number = json.getInt("Number");
                mUsbfileNumber = mUsbfileNumber + number;
                String content1 = json.getString("content");
                // When Count is 0 the content is not parsed, but an empty batch is still posted so
                // the completion check runs.
                if (count != 0) {
                    JSONArray content = new JSONArray(content1);
                    for (int i = 0; i < content.length(); i++) {
                        JSONObject jsonchild = content.getJSONObject(i);
                        String name = jsonchild.getString("name");
                        int type = jsonchild.getInt("Type");
                        String time = jsonchild.getString("Time");
                        long size = jsonchild.getLong("Size");
                        // Type 0 is a folder and is kept for every caller; it stores the reply's
                        // Count. Type 1 becomes an image with type 3, type 3 audio with type 1,
                        // and type 2 video with type 2. Any other type becomes a generic file
                        // keeping its raw type. Non-folder entries are dropped for
                        // "SelectPathActivity".
                        if (type == 0) {
                            CloudFolderData usbFolderDate = new CloudFolderData();
                            usbFolderDate.setCount(count);
                            usbFolderDate.setPath(path);
                            usbFolderDate.setName(name);
                            usbFolderDate.setCTime(time);
                            usbFolderDate.setCloudDiscType("USB");
                            tempLs.add(usbFolderDate);
                        } else if (type == 1
                                && !mClassName.equals("SelectPathActivity")) {
                            CloudImageData usbImageDate = new CloudImageData();
                            usbImageDate.setCTime(time);
                            usbImageDate.setPath(path);
                            usbImageDate.setName(name);
                            usbImageDate.setSize(size);
                            usbImageDate.setType(3);
                            usbImageDate.setCloudDiscType("USB");
                            tempLs.add(usbImageDate);
                        } else if (type == 3
                                && !mClassName.equals("SelectPathActivity")) {
                            CloudAudioData usbAudioDate = new CloudAudioData();
                            usbAudioDate.setCTime(time);
                            usbAudioDate.setPath(path);
                            usbAudioDate.setName(name);
                            usbAudioDate.setSize(size);
                            usbAudioDate.setType(1);
                            usbAudioDate.setCloudDiscType("USB");
                            tempLs.add(usbAudioDate);
                        } else if (type == 2
                                && !mClassName.equals("SelectPathActivity")) {
                            CloudVideoData usbVideoDate = new CloudVideoData();
                            usbVideoDate.setCTime(time);
                            usbVideoDate.setPath(path);
                            usbVideoDate.setName(name);
                            usbVideoDate.setSize(size);
                            usbVideoDate.setType(2);
                            usbVideoDate.setCloudDiscType("USB");
                            tempLs.add(usbVideoDate);
                        } else if (!mClassName.equals("SelectPathActivity")) {
                            CloudFileData usbFileDate = new CloudFileData();
                            usbFileDate.setCTime(time);
                            usbFileDate.setPath(path);
                            usbFileDate.setName(name);
                            usbFileDate.setType(type);
                            usbFileDate.setSize(size);
                            usbFileDate.setCloudDiscType("USB");
                            tempLs.add(usbFileDate);
                        }
                    }
                }
                // The batch goes back to the handler thread, so mListAtmp is only merged there and
                // not on this worker thread.
                Message msg = new Message();
                msg.what = MERGE_USBDATE_LIST;
                msg.arg1 = count;
                msg.obj = tempLs;
                mUIHandler.sendMessage(msg);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

}
