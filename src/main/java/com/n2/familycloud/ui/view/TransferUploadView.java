/*
 * Shows the upload side of the transfer list: a backup progress panel plus one list of pending and
 * finished uploads for transfer type 201, read from the local database. initData stops any running
 * refresh thread, resets the counter and posts InitDataTask to mHandler. InitDataTask rebuilds
 * mUploadList from two cursors, then sends INIT_ADD_FILE, which binds or refreshes the adapter and
 * starts a new TransferRefreshThread over the same list. Clicks and JSON callbacks (setFailData,
 * setBackup) change rows or the backup panel through the handler or a posted Runnable, so list and
 * widget updates stay on the UI thread.
 */
package com.n2.familycloud.ui.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.n2.familycloud.R;
import com.n2.familycloud.appliation.HybroadApplication;
import com.n2.familycloud.data.CloudUpAndDownloadData;
import com.n2.familycloud.data.CloudUpAndDownloadData.TransferState;
import com.n2.familycloud.db.HDatabase;
import com.n2.familycloud.db.N2SQLiteHelper;
import com.n2.familycloud.thread.BackupThread;
import com.n2.familycloud.thread.TransferRefreshThread;
import com.n2.familycloud.ui.adapter.TransferUploadAdapter;
import com.n2.familycloud.ui.toast.ReminderToast;
import com.n2.familycloud.ui.util.CallOtherOpenFile;
import com.n2.familycloud.ui.view.ActionSheetDialog.OnSheetItemClickListener;
import com.n2.familycloud.ui.view.ActionSheetDialog.SheetItemColor;
import com.n2.familycloud.xmpp.ParseAppCommand;
import com.n2.familycloud.xmpp.XmppInteractiveManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class TransferUploadView extends LinearLayout {
    private static final String  TAG                  = "TransferUploadView";
    /**
     * Private message codes for mHandler; code 1000 is used separately by other senders to report
     * refreshed item state.
     */
    private static final int INIT_ADD_FILE = 1230;
    private static final int MESSAGE_SENDFILE_FAILED = 1231;//发送文件失败
    private LayoutInflater         mInflater;
    private Context                mContext;
    private ListView               mListView;
    private TextView                transfer_upload_view_text;
    private TransferUploadAdapter  mAdapter;
    private N2SQLiteHelper hybroadSQLiteHelper;
    private HybroadApplication mAppliation;

    /**
     * Shared list: InitDataTask fills it, the adapter displays it and TransferRefreshThread is
     * handed the same instance, so it must only be changed on the handler's thread, followed by
     * notifyDataSetChanged.
     */
    private List<CloudUpAndDownloadData> mUploadList;
    private RelativeLayout         mBackupLayout;// 备份
    private TextView               mBackupName, mBackupCount;
    private ProgressBar            mBackupProgress;
    private CircleProgressBar      mBackupState;

    /**
     * Number of rows read from the pending-upload cursor; reset in initData, counted in
     * InitDataTask and passed to the refresh thread, which reports it back as arg1 of message
     * 1000.
     */
    private int                    mUploadCount;
    /**
     * True until InitDataTask has flagged the first finished row; passed to the refresh thread
     * with the list.
     */
    private boolean                isFirstUploaded  = true;

    /**
     * At most one refresh thread runs at a time; every place that replaces or drops it calls
     * stopThread first.
     */
    private TransferRefreshThread   mUploadRefreshThread = null;

    public TransferUploadView(Context context, XmppInteractiveManager xmppInteractiveManager) {
        super(context);
        mContext = context;
        mAppliation=(HybroadApplication) mContext.getApplicationContext();
        mInflater = LayoutInflater.from(mContext);
        initview();
    }

    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1000://更改文件状态 
                    boolean is=(Boolean) msg.obj;
                    if(is){
                    // Only the assignment depends on the comparison; whenever msg.obj is true the
                    // adapter is refreshed.
                    if (mUploadCount != msg.arg1)
                        mUploadCount = msg.arg1;
                        mAdapter.notifyDataSetChanged();
                    }
                    break;
                // Sent by InitDataTask once mUploadList holds the fresh rows.
                case INIT_ADD_FILE:
                    Log.i(TAG, "Handler handle INIT_ADD_DATA");
                    // 没有适配器就创建，有就刷新
                    if (mAdapter == null) {
                        // Only the first bind shows the empty text; it is not hidden here when the
                        // list has rows.
                        if(mUploadList.size()==0){
                        transfer_upload_view_text.setVisibility(View.VISIBLE);
                        }
                        mAdapter = new TransferUploadAdapter(mContext, mUploadList,
                                false, mHandler);
                        mListView.setAdapter(mAdapter);
                    } else {
                        // With 0 rows the list is left as is and only the empty text is shown.
                        if (mUploadList != null && mUploadList.size() > 0) {
                            mAdapter.notifyDataSetChanged();
                            transfer_upload_view_text.setVisibility(View.GONE);
                        }else{
                            transfer_upload_view_text.setVisibility(View.VISIBLE);
                        }
                    }
                    // Restarts the refresh thread after each reload so it works on the counts just
                    // computed; without the stop two threads would feed the same list.
                    if (mUploadRefreshThread != null) {
                        mUploadRefreshThread.stopThread();
                        mUploadRefreshThread = null;
                    }
                    
                    mUploadRefreshThread = new TransferRefreshThread(mContext, 201, mHandler, mUploadList, mUploadCount, isFirstUploaded);
                    mUploadRefreshThread.start();
                    break;
                // Sent by setFailData; msg.obj is the local path of the failed upload.
                case MESSAGE_SENDFILE_FAILED:
                	if(msg.obj instanceof String){
                		String mStrApppath=(String) msg.obj;
                		// Only the first row with a matching local path is set to Pause; if no row
                		// matches, nothing changes.
                		for (int i=0;i< mUploadList.size();i++) {
                			if( mStrApppath.equals(mUploadList.get(i).getAppPath())){
                				mUploadList.get(i).setTransferState(TransferState.Pause);
                				mAdapter.notifyDataSetChanged();
                				break;
                			}
						}
                	}
            }
        }
    };

    private void initview() {
        mInflater.inflate(R.layout.linearlayout_upload_view, this);
        mListView = (ListView) findViewById(R.id.transfer_upload_view_listview);
        transfer_upload_view_text = (TextView) findViewById(R.id.transfer_view_text);
        mUploadList = new ArrayList<CloudUpAndDownloadData>();
        mBackupLayout = (RelativeLayout) findViewById(R.id.tansfer_upload_view_backup);
        mBackupName = (TextView) findViewById(R.id.transfer_uplaod_textview_backup_name);
        mBackupCount = (TextView) findViewById(R.id.transfer_upload_view_backup_count);
        mBackupProgress = (ProgressBar) findViewById(R.id.transfer_backup_progress);
        mBackupState = (CircleProgressBar) findViewById(R.id.transfer_CircleProgressBar_backup);
        // Tapping the backup indicator toggles the album backup: running goes to StopWaiting and
        // asks the transmit manager to stop, paused goes to Waiting and starts the BackupThread
        // singleton; other states ignore the tap.
        mBackupState.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mBackupState.getTransferState() == TransferState.Transfering) {
                    mBackupState.setTransferState(TransferState.StopWaiting);
                	mAppliation.getTransmitManager().stopBackgroundAblum();
                } else if (mBackupState.getTransferState() == TransferState.Pause) {
                    mBackupState.setTransferState(TransferState.Waiting);
                    BackupThread.getInstance(mContext).start();
                }
            }
        });

        mListView.setOnItemClickListener(new OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                // position indexes mUploadList directly, so it must match the adapter's rows,
                // which are built from the same list.
                CloudUpAndDownloadData data = mUploadList.get(position);
                
                // Finished uploads open the local copy with an external app; if the file no longer
                // exists, an error toast is shown instead.
                if (data.getTransferState() == TransferState.Finished) {
                    File file = new File(data.getAppPath());

                    if (file.exists()) {
                        CallOtherOpenFile mCallOtherOpenFile= new CallOtherOpenFile();
						mCallOtherOpenFile.openFile(mContext,file);
					}else{
						 ReminderToast.show(mContext, R.string.error_30150);
					}
                }else{                	
                	// Any unfinished upload gets an action sheet offering to delete that upload or
                	// all uploads.
                	new ActionSheetDialog(mContext,
                			position,data.getFileType(),data.getName(),data ,false)
                                .builder()
                                .setCancelable(true)
                                .setCanceledOnTouchOutside(true)
                                .addSheetItem(
                                        mContext.getResources().getString(
                                                R.string.delete_current),
                                        SheetItemColor.Red,
                                        new OnSheetItemClickListener() {
                                            @Override
                                            public void onClick(int which) {
                                                // 删除当前上传
                                            	hybroadSQLiteHelper = N2SQLiteHelper
            											.getIntance(mContext);
            									// Encrypted uploads are stored by a separate delete
            									// call, so the flag picks which record is removed.
            									if(data.getEncrypt()){
            										hybroadSQLiteHelper
    												.deleteUploadingSatefyData(data.getId());
            									}else{
            										hybroadSQLiteHelper
													.deleteUploadingData(data.getId());
            									}																									
            										
                                                // The transfer task is removed by local path as
                                                // well, then initData reloads the list from the
                                                // database.
                                                mAppliation.getTransmitManager().removeTask(
                                                        data.getAppPath());

												initData();
												ReminderToast
														.show(mContext,
																R.string.delete_successs);
                                            }
                                        })
                                .addSheetItem(
                                        mContext.getResources().getString(
                                                R.string.delete_all_donload),
                                        SheetItemColor.Blue,
                                        new OnSheetItemClickListener() {
                                            @Override
                                            public void onClick(int which) {

                                                // 删除全部上传
                                            	
                                            	mAppliation.getTransmitManager().removeAllUploadTask();

												// After all upload tasks are cancelled, each row the
												// pending query returns for type 201 is deleted by
												// id with deleteUploadingData, whatever its encrypt
												// flag; finished rows come from getFinishData and
												// are not in this query.
												hybroadSQLiteHelper = N2SQLiteHelper
														.getIntance(mContext);
												Cursor mCursor = hybroadSQLiteHelper
														.getAllLocalData(201);
												if (mCursor != null) {
													if (mCursor.moveToFirst()) {
														do {
															CloudUpAndDownloadData mTempData = new CloudUpAndDownloadData();
															int idColumnIndex = mCursor
																	.getColumnIndex("_id");
															int id = mCursor
																	.getInt(idColumnIndex);
															hybroadSQLiteHelper
															.deleteUploadingData(id);
														} while (mCursor
																.moveToNext());
													}
													mCursor.close();
												}
												// Reloads the now empty pending section and restarts
												// the refresh thread.
												initData();
												ReminderToast
														.show(mContext,
																R.string.delete_all_donload);

											}
                                           
                                            
                                        }).show();												
                    }
            }
        });
    }

    /**
     * Reads backup progress as an int array whose logged meaning is total, done and pause flag,
     * and sets name, count, progress bar and indicator state to match.
     */
    private void refreshBackup() {
        int[] mValues = HDatabase.getIntance(this.mContext).BackupDatabase
                .getProgress();

        // A null array or a total of -1 falls through to the "checking" display at the bottom.
        if (mValues != null && mValues[0] != -1) {
            Log.i(TAG, "total:" + mValues[0] + " count:" + mValues[1]
                    + " pause:" + mValues[2]);
            // Backup is in progress only while the total is non-zero and above the done count; a
            // total of 0, or done equal to total, counts as finished.
            if (mValues[0] != 0 && mValues[0] > mValues[1]) {
                // Pause flag 0 means running, 1 means stopping, any other value means paused.
                if (mValues[2] == 0) {
                    mBackupState.setTransferState(TransferState.Transfering);
                } else if (mValues[2] == 1) {
                    mBackupState.setTransferState(TransferState.StopWaiting);
                } else {
                    mBackupState.setTransferState(TransferState.Pause);
                }
                String mString = mValues[1] + "/" + mValues[0]
                        + mContext.getResources().getString(R.string.lib_image_page);
                mBackupCount.setText(mString);

                // The name line shows how many items are left, for example total 12 and done 3
                // gives 9.
                mBackupName
						.setText(String
								.format(mContext.getResources().getString(
										R.string.transferlist_backup_name),
										mValues[0] - mValues[1]));
                mBackupProgress.setVisibility(View.VISIBLE);
                mBackupState.setVisibility(View.VISIBLE);
                // Integer percentage; total 12 and done 3 gives 3*100/12 = 25; the branch
                // guarantees total is non-zero.
                mBackupProgress.setProgress(mValues[1] * 100 / mValues[0]);
            } else {
                // Finished backup hides the bar and shows the completion time saved in
                // preferences, or an empty string if none was saved.
                mBackupState.setTransferState(TransferState.Finished);
                mBackupProgress.setVisibility(View.INVISIBLE);
                SharedPreferences mSharedPreferences = mContext
                        .getSharedPreferences("n2",
                                Context.MODE_PRIVATE);
                String tiem = mSharedPreferences
                        .getString(
                                "n2_backup_album_time",
                                "");
                mBackupName.setText(mContext.getResources().getString(
                        R.string.transferlist_backup_complited));
                mBackupCount
						.setText(String
								.format(mContext
										.getResources()
										.getString(
												R.string.transferlist_backup_complited_time),
										tiem));
            }
        } else {
            // No progress data yet: the indicator waits and both text lines show the checking
            // message.
            mBackupState.setTransferState(TransferState.Waiting);
            mBackupProgress.setVisibility(View.VISIBLE);
            mBackupProgress.setProgress(0);
            mBackupCount.setText(mContext.getResources().getString(
                    R.string.transferlist_backup_check));
            mBackupName.setText(mContext.getResources().getString(
                    R.string.transferlist_backup_check));
        }
    }

    /**
     * Reloads the whole view: stops the refresh thread, queues the list rebuild on the handler and
     * shows or hides the backup panel from the album-backup preference.
     */
    public void initData() {
        if (mUploadRefreshThread != null) {
            mUploadRefreshThread.stopThread();
            mUploadRefreshThread = null;
        }
        // Reset before the rebuild because InitDataTask only increments it.
        mUploadCount = 0;
        // post rather than a direct call, so the rebuild always runs on the handler's thread even
        // when initData is called from elsewhere.
        mHandler.post(new InitDataTask());
        
        SharedPreferences mSharedPreferences = mContext.getSharedPreferences(
                "n2", Context.MODE_PRIVATE);
        boolean is = mSharedPreferences.getBoolean(
                "N2_backup_album", false);

        // With album backup off, the whole panel stays hidden and refreshBackup is not called.
        if (is) {
            mBackupLayout.setVisibility(View.VISIBLE);
            // Clears the empty-list text while the backup panel is visible.
            transfer_upload_view_text.setText("");
            refreshBackup();
        } else {
            mBackupLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Stops background polling of upload state; initData starts it again through INIT_ADD_FILE.
     */
    public void stopAll() {
        if (mUploadRefreshThread != null) {
            mUploadRefreshThread.stopThread();
            mUploadRefreshThread = null;
        }
    }

    /**
     * Rebuilds mUploadList from the database: pending uploads first, in reverse cursor order, then
     * finished uploads in cursor order, and finally triggers INIT_ADD_FILE.
     */
    private class InitDataTask implements Runnable {

        @Override
        public void run() {
            mUploadList.clear();
            // Re-armed so the first finished row of this rebuild gets the first flag.
            isFirstUploaded = true;
            N2SQLiteHelper mNativeHelper = N2SQLiteHelper
                    .getIntance(mContext);
            Cursor mCursor = mNativeHelper
                    .getAllLocalData(201);
            if (mCursor != null) {
                if (mCursor.moveToFirst()) {
                    do {
                        CloudUpAndDownloadData mTempData = new CloudUpAndDownloadData();
                        int idColumnIndex = mCursor
                                .getColumnIndex("_id");
                        mTempData.setId(mCursor.getInt(idColumnIndex));
                        int nameColumnIndex = mCursor
                                .getColumnIndex("name");
                        mTempData.setName(mCursor.getString(nameColumnIndex));
                        int sizeColumnIndex = mCursor
                                .getColumnIndex("size");
                        mTempData.setSize(mCursor.getLong(sizeColumnIndex));
                        int appPathColumnIndex = mCursor
                                .getColumnIndex("appUrl");
                        mTempData.setAppPath(mCursor
                                .getString(appPathColumnIndex));
                        int stbPathColumnIndex = mCursor
                                .getColumnIndex("boxUrl");
                        mTempData.setStbPaht(mCursor
                                .getString(stbPathColumnIndex));

                        int typeColumnIndex = mCursor
                                .getColumnIndex("fileType");
                        mTempData.setFileType(mCursor.getInt(typeColumnIndex));

                        int songIdColumnIndex = mCursor
                                .getColumnIndex("songId");
                        mTempData.setSongId(mCursor.getInt(songIdColumnIndex));
                        int timeColumnIndex = mCursor
                                .getColumnIndex("time");
                        mTempData.setUploadDate(mCursor
                                .getString(timeColumnIndex));
                        
                        int albumIddColumnIndex=mCursor.getColumnIndex("albumId");
                        mTempData.setAlbumId(mCursor.getInt(albumIddColumnIndex));
                        
                        int encryptColumnIndex = mCursor
                   			 .getColumnIndex("encrypt");
                        
                        Log.i("TransferUploadView", "chenjunhao" + mCursor.getInt(encryptColumnIndex));
                 	   mTempData.setEncrypt(mCursor
                          		 .getInt(encryptColumnIndex));

                        int pauseColumnIndex = mCursor
                                .getColumnIndex("isPause");
                        int pause = mCursor.getInt(pauseColumnIndex);
                        mTempData.setTransferState(pause);
                        int progressColumnIndex = mCursor
                                .getColumnIndex("loadResult");
                        
                        int timeIndex=mCursor.getColumnIndex("time");
                        mTempData.setTime(timeIndex);
                        
                        int progress = mCursor.getInt(progressColumnIndex);
                        
                        mTempData.setProgress(progress);
                        // Counts every pending row read, including any that the contains check
                        // below skips.
                        mUploadCount++;
                        // Duplicate check relies on CloudUpAndDownloadData's equality; only
                        // pending rows get it.
                        if (!mUploadList.contains(mTempData)) {
                            mUploadList.add(mTempData);
                        }

                    } while (mCursor.moveToNext());
                    // The list is non-null here, so the pending section is always reversed
                    // whenever the cursor had rows.
                    if (mUploadList != null || !mUploadList.isEmpty())
                        Collections.reverse(mUploadList);
                    // Safe index: the cursor had at least one row and the first row read is always
                    // added, so the list is not empty; the flag marks the first pending entry.
                    mUploadList.get(0).setIsFirst(true);
                }

                mCursor.close();
            } else {
                Log.e(TAG, "Init uploading data return null or count <= 0. Cursor:"
                        + mCursor);
            }
            Log.d(TAG, "mList size == " + mUploadList.size());

            // Finished uploads are appended after the pending ones, so list positions stay pending
            // first, finished after.
            mCursor = mNativeHelper.getFinishData(201);
            if (mCursor != null) {
                if (mCursor.getCount() > 0) {
                    if (mCursor.moveToFirst()) {
                        do {
                            CloudUpAndDownloadData mTempData = new CloudUpAndDownloadData();
                            int idColumnIndex = mCursor
                                    .getColumnIndex("_id");
                            mTempData.setId(mCursor.getInt(idColumnIndex));
                            int nameColumnIndex = mCursor
                                    .getColumnIndex("name");
                            mTempData.setName(mCursor
                                    .getString(nameColumnIndex));
                            int sizeColumnIndex = mCursor
                                    .getColumnIndex("size");
                            mTempData.setSize(mCursor.getLong(sizeColumnIndex));
                            int appPathColumnIndex = mCursor
                                    .getColumnIndex("appUrl");
                            mTempData.setAppPath(mCursor
                                    .getString(appPathColumnIndex));
                            int stbPathColumnIndex = mCursor
                                    .getColumnIndex("boxUrl");
                            mTempData.setStbPaht(mCursor
                                    .getString(stbPathColumnIndex));

                            int typeColumnIndex = mCursor
                                    .getColumnIndex("fileType");
                            mTempData.setFileType(mCursor
                                    .getInt(typeColumnIndex));

                            int timeColumnIndex = mCursor
                                    .getColumnIndex("time");
                            mTempData.setUploadDate(mCursor
                                    .getString(timeColumnIndex));

                            int songIdColumnIndex = mCursor
                                    .getColumnIndex("songId");
                            mTempData.setSongId(mCursor
                                    .getInt(songIdColumnIndex));
                            
                            int albumIddColumnIndex=mCursor.getColumnIndex("albumId");
                            mTempData.setAlbumId(mCursor.getInt(albumIddColumnIndex));
                            
                            int encryptColumnIndex = mCursor
                          			 .getColumnIndex("encrypt");
                     	       mTempData.setEncrypt(mCursor
                               		 .getInt(encryptColumnIndex));
                            
                            
                            int pauseColumnIndex = mCursor
                                    .getColumnIndex("isPause");
                            int pause = mCursor.getInt(pauseColumnIndex);
                            Log.i(TAG, "isPause:" + pause);
                            mTempData.setTransferState(pause);
                            int progressColumnIndex = mCursor
                                    .getColumnIndex("loadResult");
                            int progress = mCursor.getInt(progressColumnIndex);
                            Log.i(TAG, "progress:" + progress);
                            mTempData.setProgress(progress);
                            // Only the first finished row read in this rebuild is flagged as
                            // first; all later ones are cleared.
                            mTempData.setIsFirst(false);
                            if (isFirstUploaded) {
                                mTempData.setIsFirst(true);
                                isFirstUploaded = false;
                            }
                            mUploadList.add(mTempData);
                        } while (mCursor.moveToNext());
                    }
                }
                mCursor.close();
            } else {
                Log.e(TAG, "Init uploaded data return null or count <= 0.");
            }

            // Hands control back to the handler, which binds the adapter and starts the refresh
            // thread.
            mHandler.sendEmptyMessage(INIT_ADD_FILE);
        }
    }

    /**
     * Parses a failure notice as JSON; for type 201 with a non-empty local path it asks the
     * handler to pause that row. Invalid JSON only prints a stack trace.
     */
    public void setFailData(String data) {
    	Log.i(TAG, "setFailData -> json:" + data);
    	try {
    		JSONObject mJsonObject = new JSONObject(data);
    		int type = ParseAppCommand.getType(mJsonObject);
    		if (type == 201) {
    			String mStrApppath=ParseAppCommand.getAppPath(type, mJsonObject);
    			Log.i(TAG, "apppath:" + mStrApppath);
    			if (mStrApppath != null && mStrApppath.length() > 0) {
    				mHandler.sendMessage(mHandler.obtainMessage(
    						MESSAGE_SENDFILE_FAILED, mStrApppath));
    			}
    		}
    	} catch (JSONException e) {
    		e.printStackTrace();
    	}
    }
    
    /**
     * 备份状态
     */
    public void setBackup(String data) {
        // For messages the transmit manager treats as backup messages, the backup panel is
        // refreshed on the UI thread through post. A missing "Response" key throws JSONException,
        // which is only printed.
        try {
            JSONObject mJsonObject = new JSONObject(data);
            if (mAppliation.getTransmitManager().isBackup(data)) {
                String mString = mJsonObject.getString("Response");
                // "Loading" progress updates are skipped unless the indicator still shows Waiting;
                // any other response always triggers a refresh.
                if (!"Loading".equals(mString)
                        || mBackupState.getTransferState() == TransferState.Waiting) {
                    post(new Runnable() {

                        @Override
                        public void run() {
                            refreshBackup();
                        }
                    });
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    
}
