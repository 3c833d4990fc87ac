/*
 * Wraps android.util.Log so that output is written only while the static flag is true, and adds a
 * warning-level dump of one CloudObjectData record's fields.
 */
package com.n2.familycloud.utils;

import android.util.Log;

import com.n2.familycloud.data.CloudObjectData;

public class LogUtils {
    /**
     * Package-visible switch; setting it false silences every method here, including information.
     */
    static boolean flag = true;
    public static void e(String TAG,String msg){
        if(flag){
            Log.e(TAG,msg);
        }
    }
    /**
     * The one-argument forms log under the literal tag "TAG".
     */
    public static void e(String msg){
        if(flag){
            Log.e("TAG",msg);
        }
    }
    public static void w(String msg){
        if(flag){
            Log.w("TAG",msg);
        }
    }

    /**
     * data must not be null. Its getters run even when flag is false, because the flag is checked
     * only inside w.
     */
    public static void information(CloudObjectData data) {
        String cTime = data.getCTime();
        int folderID = data.getFolderID();
        int id = data.getId();
        String mntDir = data.getMntDir();
        String mTime = data.getMTime();
        String name = data.getName();
        long size = data.getSize();
        w("====id===" + id + "\n" +
                "====cTime===" + cTime + "\n" +
                "====folderID===" + folderID + "\n" +
                "====mntDir===" + mntDir + "\n" +
                "====mTime===" + mTime + "\n" +
                "====name===" + name + "\n" +
                "====size===" + size + "\n" +
                "===========================");
    }
}
