/*
 * Polls the local transfer table once a second and folds its rows into a shared list of transfer
 * items, then posts a refresh message to the handler so the UI can redraw. Each pass reads every
 * row for mType and matches rows to list items by id. For each match it copies the row's pause
 * state and progress into the item, plus a speed read from the XMPP interactive manager. When the
 * row count differs from the previous pass, finished rows are also read, and their items are moved
 * to the end of the list and marked Finished. The loop runs until stopThread sets mStop. The list
 * is changed in place from this thread, without locking.
 */
package com.n2.familycloud.thread;

import android.content.Context;
import android.database.Cursor;
import android.os.Handler;

import com.n2.familycloud.appliation.HybroadApplication;
import com.n2.familycloud.data.CloudUpAndDownloadData;
import com.n2.familycloud.data.CloudUpAndDownloadData.TransferState;
import com.n2.familycloud.db.N2SQLiteHelper;
import com.n2.familycloud.ui.util.AppUtil;

import java.util.List;

public class TransferRefreshThread extends Thread {
    private static final boolean BUG = false;
    private static final String TAG = "UploadRefreshThread";
    /**
     * The caller's own list, not a copy, so every change made here to state, rate, progress or
     * order is seen by whoever passed it in.
     */
    private List<CloudUpAndDownloadData> mUploadList = null;
    private Context mContext = null;
    private int mType = -1;
    /**
     * Checked at the top of each pass, after each cursor row and before posting, so a stop takes
     * effect after the current row and at most one more sleep.
     */
    private boolean mStop = false;
    private HybroadApplication mAppliation = null;
    private Handler mHandler = null;

    public static final int MESSAGE_REFRESH = 1000;

    /**
     * Row count from the previous pass, seeded by the caller. A difference from the current count
     * triggers the finished-row scan, and the value is sent as arg1 of every refresh message.
     */
    private int mCount = 0;
    /**
     * Decides whether the next item moved to the finished section gets the isFirst flag. It is
     * cleared after one item is marked, so at most one finished item per scan carries it.
     */
    private boolean mFirst = false;

    /**
     * The application context is cast to HybroadApplication, so it must be that class or a
     * ClassCastException is thrown here.
     */
    public TransferRefreshThread(Context context, int type,
            Handler handler, List<CloudUpAndDownloadData> list, int count,
            boolean bFirst) {
        this.mContext = context;
        this.mType = type;
        this.mHandler = handler;
        this.mUploadList = list;
        this.mCount = count;
        this.mFirst = bFirst;
        mAppliation = (HybroadApplication) context.getApplicationContext();
    }

    public void stopThread() {
        this.mStop = true;
    }

    @Override
    public void run() {
        N2SQLiteHelper nativeHelper = N2SQLiteHelper.getIntance(mContext);
        boolean sendMsg = false;
        while (mStop == false) {
            sendMsg = false;
            // Counts every row seen this pass, matched or not; it is compared with mCount after
            // the cursor is closed.
            int count = 0;
            Cursor mCursor = nativeHelper.getAllLocalData(mType);
            if (mCursor != null) {
                if (mCursor.moveToFirst()) {
                    do {
                        int id = mCursor.getInt(mCursor
                                .getColumnIndex("_id"));
                        int per = mCursor.getInt(mCursor
                                .getColumnIndex("loadResult"));
                        int isPause = mCursor.getInt(mCursor
                                .getColumnIndex("isPause"));

                        // Linear search for the item whose id equals this row's _id. Finished
                        // items are skipped, and the loop breaks once the matching item is
                        // handled.
                        for (int i = 0; i < mUploadList.size(); i++) {
                            CloudUpAndDownloadData data = mUploadList.get(i);
                            if (data.getTransferState() == TransferState.Finished) {
                                continue;
                            }
                            // When the only-Wi-Fi setting is on and AppUtil.getAPNType returns 4,
                            // any transferring item is paused, whether or not it matches the
                            // current row, and the search moves on to the next item.
                            if (mAppliation.getOlnyWifiDownloadOrUpload() == true
                                    && AppUtil.getAPNType(mContext) == 4
                                    && data.getTransferState() == TransferState.Transfering) {
                                // The item is set to Pause in memory and in the database (keyed by
                                // app path) before the 216 command is sent, so later checks see
                                // Pause and the command is not repeated.
                                data.setTransferState(TransferState.Pause);
                                nativeHelper.updateLocalData(data.getAppPath(),
                                        TransferState.Pause.ordinal());
                                // 暂停当前任务
                                if (mType == 202) {
                                    // For type 202 the command names the stb path, with the app
                                    // path added when the item is encrypted; other types name only
                                    // the app path.
                                    if (data.getEncrypt()) {
                                        mAppliation
                                                .getXmppInteractiveManager()
                                                .sendMessageXpp(
                                                        216,
                                                        data.getStbPath(),
                                                        data.getAppPath());
                                    } else {
                                        mAppliation
                                                .getXmppInteractiveManager()
                                                .sendMessageXpp(
                                                        216,
                                                        data.getStbPath());
                                    }

                                } else {
                                    mAppliation.getXmppInteractiveManager()
                                            .sendMessageXpp(
                                                    216,
                                                    data.getAppPath());
                                }
                                continue;
                            }
							
                            // The isPause column holds a TransferState ordinal. Any difference
                            // from the in-memory state is copied over and forces a refresh.
                            if (data.getId() == id) {
                                if (data.getTransferState().ordinal() != isPause) {
                                    data.setTransferState(isPause);
                                    sendMsg = true;
                                }
                                // Speed is only polled while transferring. Its lookup key follows
                                // the same rule as the pause command above.
                                if (data.getTransferState() == TransferState.Transfering) {
                                    int speed = 0;
                                    if (mType == 202) {
                                        if (data.getEncrypt()) {
                                            speed = mAppliation
                                                    .getXmppInteractiveManager()
                                                    .getSpeed(
                                                            data.getStbPath(),
                                                            data.getAppPath());
                                        } else {
                                            speed = mAppliation
                                                    .getXmppInteractiveManager()
                                                    .getSpeed(data.getStbPath());
                                        }
                                    } else {
                                        speed = mAppliation
                                                .getXmppInteractiveManager()
                                                .getSpeed(data.getAppPath());
                                    }
                                    if (speed != data.getRate()) {
                                        data.setRate(speed);
                                        sendMsg = true;
                                    }
                                    // loadResult is the row's progress. When it changed and this
                                    // item is not at index 0 while the head is not transferring,
                                    // the item moves to the front and takes the isFirst flag.
                                    // Example: [A(Waiting), B(Transfering)] with B going from 10
                                    // to 20 becomes [B, A], with B first and A not.
                                    if (per != mUploadList.get(i).getProgress()) {
                                        sendMsg = true;
                                        data.setProgress(per);
                                        data.setTransferState(isPause);
                                        if (i != 0
                                                && mUploadList.get(0)
                                                        .getTransferState() != TransferState.Transfering) {
                                            mUploadList.get(0).setIsFirst(
                                                    false);
                                            data.setIsFirst(true);
                                            mUploadList.remove(i);
                                            mUploadList.add(0, data);
                                        }
                                    }
                                } else if (data.getTransferState() == TransferState.Pause) {
                                        // A paused matching item has its rate zeroed and forces a
                                        // refresh on every pass while its row is present.
                                        data.setRate(0);
                                        sendMsg = true;
                                }
                                break;
                            }
                        }
                        count++;
                    } while (mCursor.moveToNext() && !mStop);
                }
                mCursor.close();
            }

            // ////finish
            if (mCount != count) {
                // Any change in the row count forces a refresh and a scan of the finished rows.
                sendMsg = true;
                // If the previous count reaches the list size, mCount is clamped to the size so
                // the scan below stays in bounds, and the first finished item will be flagged
                // isFirst; otherwise none is.
                if (this.mCount >= this.mUploadList.size()){
                    mFirst = true;
                    mCount = this.mUploadList.size();
                }else{
                    mFirst = false;
                }
                mCursor = nativeHelper.getFinishData(mType);
                if (mCursor != null) {
                    if (mCursor.moveToFirst()) {
                        do {
                            int id = mCursor.getInt(mCursor
                                    .getColumnIndex("_id"));
                            int isPause = mCursor.getInt(mCursor
                                    .getColumnIndex("isPause"));
                            // Only the first mCount positions are searched. A match is removed,
                            // given progress 101 and the Finished state, and appended to the end
                            // of the list.
                            for (int i = 0; i < mCount ; i++) {
                                CloudUpAndDownloadData data = mUploadList.get(i);
                                if (data.getId() == id && 
                                       data.getTransferState() != TransferState.Finished){
                                    mUploadList.remove(i);
                                    data.setIsFirst(mFirst);
                                    data.setProgress(101);
                                    data.setTransferState(isPause);
                                    data.setTransferState(TransferState.Finished);
                                    mFirst = false;
                                    mUploadList.add(data);
                                    CloudUpAndDownloadData dataFirst = mUploadList.get(0);
                                    // When the finished item came from index 0, the new head takes
                                    // isFirst unless it is already finished or already flagged.
                                    if (i == 0 && mUploadList.size() > 0
                                            && dataFirst.getTransferState() != TransferState.Finished
                                            && (!dataFirst.isFirst())) {
                                    	dataFirst.setIsFirst(true);
                                    }
                                }
                            }
                        } while (mCursor.moveToNext() && !mStop);
                    }
                    mCursor.close();
                }
                // This pass's count becomes the baseline, so the finished scan reruns only on the
                // next change.
                mCount = count;
            }
            
            // Every pass that was not stopped posts MESSAGE_REFRESH. obj is true if anything
            // changed and false otherwise, and arg1 is mCount.
            if (sendMsg && !mStop) {
                mHandler.sendMessage(mHandler.obtainMessage(MESSAGE_REFRESH,
                        mCount, 0, true));
            } else if (!mStop) {
                mHandler.sendMessage(mHandler.obtainMessage(MESSAGE_REFRESH,
                        mCount, 0, false));
            }

            try {
                // Polling interval. An interrupt only cuts this sleep short; it does not end the
                // loop.
                sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }
}
