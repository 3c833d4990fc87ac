/*
 * Re-queues saved transfers that are not paused. It reads them from the database, builds a command
 * string for each with ParseJson, hands it to the transmit manager and marks the row Waiting. The
 * command code depends on the transfer's type and whether it is encrypted. BackupThread is started
 * only after every row has been handled.
 */
package com.n2.familycloud.thread;

import android.content.Context;

import com.n2.familycloud.appliation.HybroadApplication;
import com.n2.familycloud.data.CloudUpAndDownloadData;
import com.n2.familycloud.db.N2SQLiteHelper;
import com.n2.familycloud.xmpp.ParseJson;

import java.util.List;

public class TransferRestartThread extends Thread {
    private final String TAG = TransferRestartThread.class.getSimpleName();
    private final HybroadApplication mApplication;
    private final Context mContext;

    public TransferRestartThread(Context mContext) {
        super();
        this.mContext = mContext;
        this.mApplication = (HybroadApplication) mContext.getApplicationContext();

    }

    @Override
    public void run() {
        super.run();
        ParseJson mParseJson = new ParseJson(mContext, mApplication);
        int type = 0;
        String appPath = "";
        String boxPath = "";
        boolean encrypt = false;
        List<CloudUpAndDownloadData> list = null;
        // The result is iterated without a null check, so getPausedata must return a list,
        // possibly empty.
        list = N2SQLiteHelper.getIntance(mContext).getPausedata();
        for (int i = 0; i < list.size(); i++) {
            CloudUpAndDownloadData data = list.get(i);
            appPath = data.getAppPath();
            boxPath = data.getStbPath();
            type = data.getType();
            encrypt = data.getEncrypt();
            if (!data.getTransferState().equals(
                    CloudUpAndDownloadData.TransferState.Pause)) {// 不为暂停 重启
                // Code choice: encrypted type 202 uses 215; other encrypted types use 206 with an
                // extra "1" argument. Unencrypted 202 uses 207; other unencrypted types use 206
                // without the extra argument.
                if (encrypt) {
                    if (type == 202) {
                        String cmd = mParseJson.parse(
                                215, appPath,
                                boxPath);
                        mApplication
                                .getTransmitManager()
                                .addTask(215, cmd);
                    } else {
                        String cmd = mParseJson.parse(
                                206, appPath,
                                boxPath, String.valueOf(1));
                        mApplication
                                .getTransmitManager()
                                .addTask(206, cmd);
                    }
                } else {
                    if (type == 202) {
                        String cmd = mParseJson.parse(
                                207, appPath,
                                boxPath);
                        mApplication.getTransmitManager().addTask(
                                207, cmd);
                    } else {
                        String cmd = mParseJson.parse(
                                206, appPath,
                                boxPath);

                        mApplication
                                .getTransmitManager()
                                .addTask(206, cmd);
                    }
                }
                // Set after the task is queued, whichever command was used.
                N2SQLiteHelper.getIntance(mContext).updateLocalData(appPath,
                        CloudUpAndDownloadData.TransferState.Waiting.ordinal());
            }
        }
        // Runs on this thread after the loop, so backup starts only once all restart tasks have
        // been queued.
        BackupThread.getInstance(mContext).start();
    }
}
