/*
 * Shows the download transfer list: rows of type 202 are read from the local database into
 * mDownloadList, which the adapter displays and the refresh thread receives. initData stops any
 * running refresh thread and posts initDataRun to mHandler. That runnable rebuilds the list from
 * unfinished rows, then finished rows, and sends INIT_ADD_FILE. Handling INIT_ADD_FILE updates the
 * empty hint, refreshes the adapter and starts one TransferRefreshThread, whose what-1000 messages
 * trigger redraws. Taps open finished files or offer deletion, and setFailData marks a failed
 * download as paused, all through the same handler.
 */
package com.n2.familycloud.ui.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.n2.familycloud.R;
import com.n2.familycloud.appliation.HybroadApplication;
import com.n2.familycloud.data.CloudUpAndDownloadData;
import com.n2.familycloud.db.N2SQLiteHelper;
import com.n2.familycloud.thread.TransferRefreshThread;
import com.n2.familycloud.ui.adapter.TransferUploadAdapter;
import com.n2.familycloud.ui.toast.ReminderToast;
import com.n2.familycloud.ui.util.CallOtherOpenFile;
import com.n2.familycloud.xmpp.ParseAppCommand;
import com.n2.familycloud.xmpp.XmppInteractiveManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class TransferDownloadView extends LinearLayout{
	
	private static final String TAG = "TransferDownloadView";
	/**
	 * Private message codes handled by mHandler, alongside the literal 1000 used for refresh
	 * messages.
	 */
	private static final int INIT_ADD_FILE = 0x4CE;
	private static final int MESSAGE_GETFILE_FAILED = 0x4D0;
	
	private Context mContext;
	private HybroadApplication mAppliation;
	private LayoutInflater mInflater;
	private ListView mListview;
	private TransferUploadAdapter mAdapter;
	private List<CloudUpAndDownloadData> mDownloadList;
	/**
	 * Number of unfinished rows found by the last load; it is handed to the refresh thread and
	 * replaced by arg1 of later 1000 messages.
	 */
	private int mDownloadCount;
	private TextView transfer_download_view_text;
	/**
	 * Stays true until the first finished row of a load has been flagged, so only one finished
	 * entry gets the first mark.
	 */
	private boolean isFirstDownloaded = true;
	private N2SQLiteHelper LocalDB;
	/**
	 * At most one refresh thread exists, because INIT_ADD_FILE starts one only when this is null,
	 * and initData and stopAll stop it and clear it.
	 */
	private TransferRefreshThread mUploadRefreshThread = null;
	private N2SQLiteHelper hybroadSQLiteHelper;
	
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 1000: { // 界面刷新
					// msg.obj must be a Boolean; a null would throw when unboxed. When it is
					// false, nothing is redrawn.
					boolean state = (Boolean) msg.obj;
					if (state) {
						if (mDownloadCount != msg.arg1) {
							mDownloadCount = msg.arg1;
						}
						mAdapter.notifyDataSetChanged();
					}
					break;
				}
				case INIT_ADD_FILE:
					if (mAdapter == null) {
						if (mDownloadList.size() == 0){
							transfer_download_view_text.setVisibility(View.VISIBLE);
						}
						mAdapter = new TransferUploadAdapter(mContext, mDownloadList, false, mHandler);
						mListview.setAdapter(mAdapter);
					} else {
						// When the reload yields entries, the hint is hidden; otherwise the
						// no-download text is shown.
						if (mDownloadList != null && mDownloadList.size() > 0) {
							mAdapter.notifyDataSetChanged();
							transfer_download_view_text.setVisibility(View.GONE);
						} else {
							transfer_download_view_text.setVisibility(View.VISIBLE);
						}
						
						// The refresh thread starts only after a load has finished, so it gets the
						// rebuilt list, the new count and the first flag.
						if(mUploadRefreshThread==null){
							mUploadRefreshThread = new TransferRefreshThread(mContext, 202, mHandler, mDownloadList, mDownloadCount, isFirstDownloaded);
							mUploadRefreshThread.start();
						}
					}
					break;
					
				case MESSAGE_GETFILE_FAILED:{
					// Only the first entry whose app path matches is paused; paths that match no
					// entry are ignored.
					if(msg.obj instanceof String){
						String appPath = (String) msg.obj;
						for(int i = 0; i < mDownloadList.size(); i++){
							if(appPath.equals(mDownloadList.get(i).getAppPath())){
								mDownloadList.get(i).setTransferState(CloudUpAndDownloadData.TransferState.Pause);
								mAdapter.notifyDataSetChanged();
								break;
							}
						}
					}
					
				}
			}
		}
	};
	
	public TransferDownloadView(Context context,XmppInteractiveManager xmppManager) {
		super(context);
		mContext = context;
		mAppliation = (HybroadApplication) context.getApplicationContext();
		mInflater = LayoutInflater.from(mContext);
		initview();

	}

	/**
	 * The list starts empty, so the hint is always visible until the first load. The adapter
	 * shares mDownloadList with the view.
	 */
	private void initview() {
		mInflater.inflate(R.layout.linearlayout_upload_view, this);
		mListview = (ListView) findViewById(R.id.transfer_upload_view_listview);
		transfer_download_view_text = (TextView) findViewById(R.id.transfer_view_text);
		mDownloadList = new ArrayList<CloudUpAndDownloadData>();
		if (mDownloadList.size() == 0){
			transfer_download_view_text.setText(mContext.getString(R.string.text_no_download_task));
			transfer_download_view_text.setVisibility(View.VISIBLE);
		}
		mAdapter = new TransferUploadAdapter(mContext, mDownloadList, true, mHandler);
		mListview.setAdapter(mAdapter);
		LocalDB = N2SQLiteHelper.getIntance(mContext);
		mListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
				// position indexes mDownloadList directly, the same list the adapter was given.
				final CloudUpAndDownloadData data = (CloudUpAndDownloadData) mDownloadList.get(position);
				// A finished entry opens its local file at the app path; if that file is gone, an
				// error toast is shown.
				if(data.getTransferState()==CloudUpAndDownloadData.TransferState.Finished){
					File file = new File(data.getAppPath());
					if(file.exists()){
						CallOtherOpenFile callOtherOpenFile = new CallOtherOpenFile();
						callOtherOpenFile.openFile(mContext, file);
					} else {
						ReminderToast.show(mContext, R.string.error_30150);
					}
				} else {
					// Any entry that is not finished gets an action sheet offering to delete this
					// entry or to delete all downloads.
					new ActionSheetDialog(mContext, position, data.getFileType(), data.getName(), data, true)
					.builder()
					.setCancelable(true)
					.setCanceledOnTouchOutside(true)
					.addSheetItem(mContext.getResources().getString(R.string.delete_current), ActionSheetDialog.SheetItemColor.Red,
							new ActionSheetDialog.OnSheetItemClickListener() {
								@Override
								public void onClick(int which) {
								    hybroadSQLiteHelper=N2SQLiteHelper.getIntance(mContext);
								    // Deletes the database row by id and the transfer task by box
								    // path, then reloads the list from the database.
								    hybroadSQLiteHelper.deleteUploadingData(data.getId());
								    mAppliation.getTransmitManager().removeTask(data.getStbPath());
								    mAdapter.notifyDataSetChanged();
								    initData();
	                                ReminderToast.show(mContext, R.string.delete_successs);
								}
							}).addSheetItem(mContext.getResources().getString(R.string.delete_all_donload), ActionSheetDialog.SheetItemColor.Blue,
							new ActionSheetDialog.OnSheetItemClickListener() {
								@Override
								public void onClick(int which) {
									// After every download task is dropped, only unfinished rows
									// are deleted from the database, so finished records survive
									// the reload.
									mAppliation.getTransmitManager().removeAllDownloadTask();
    								for(int i = 0; i < mDownloadList.size(); i++){
    								    hybroadSQLiteHelper=N2SQLiteHelper.getIntance(mContext);
    									CloudUpAndDownloadData mData = mDownloadList.get(i);
    									if(mData.getTransferState()!=CloudUpAndDownloadData.TransferState.Finished){
    									    hybroadSQLiteHelper.deleteUploadingData(mData.getId());
    									}
    								}
    								initData();
    								ReminderToast.show(mContext, R.string.delete_all_donload);
								}
							}).show();
				}
			}
		});
	}
	
	/**
	 * The refresh thread is stopped before loading so that it does not work on the list while it
	 * is cleared. The load itself runs later on the handler thread.
	 */
	public void initData(){
		if(mUploadRefreshThread != null){
			mUploadRefreshThread.stopThread();
			mUploadRefreshThread = null;
		}
		mDownloadCount = 0;
		mHandler.post(new initDataRun());
	}
	
	class initDataRun implements Runnable{
		@Override
		public void run() {
			// Rows from getAllLocalData(202) form the first part of the list and are the only rows
			// counted in mDownloadCount.
			Cursor mCursor = LocalDB.getAllLocalData(202);
			mDownloadList.clear();
			mDownloadCount = 0;
			isFirstDownloaded = true;
			
			if(mCursor != null){
				if (mCursor.moveToFirst()){
					do {
						CloudUpAndDownloadData temp = new CloudUpAndDownloadData();
						temp.setId(mCursor.getInt(mCursor.getColumnIndex("_id")));
						temp.setName(mCursor.getString(mCursor.getColumnIndex("name")));
						temp.setSize(mCursor.getLong(mCursor.getColumnIndex("size")));
						temp.setAppPath(mCursor.getString(mCursor.getColumnIndex("appUrl")));
						temp.setStbPaht(mCursor.getString(mCursor.getColumnIndex("boxUrl")));
						temp.setFileType(mCursor.getInt(mCursor.getColumnIndex("fileType")));
						temp.setSongId(mCursor.getInt(mCursor.getColumnIndex("songId")));
						temp.setAlbumId(mCursor.getInt(mCursor.getColumnIndex("albumId")));
						temp.setStbPaht(mCursor.getString(mCursor.getColumnIndex("boxUrl")));
						temp.setUploadDate(mCursor.getString(mCursor.getColumnIndex("time")));
						temp.setEncrypt(mCursor.getInt(mCursor.getColumnIndex("encrypt")));
						temp.setType(1);
						int isPause = mCursor.getInt(mCursor.getColumnIndex("isPause"));
						Log.d(TAG, "Entry is pause? ------> " + isPause);
						temp.setTransferState(isPause);
						int progress = mCursor.getInt(mCursor.getColumnIndex("loadResult"));
						temp.setProgress(progress);
						// Every unfinished row adds one here; for example, 4 rows give a count of
						// 4.
						mDownloadCount++;
						mDownloadList.add(temp);
					} while (mCursor.moveToNext());
					// 把获取的数据倒序排列
					Log.d(TAG, "Download file size: " + mDownloadList.size());
					if(mDownloadList != null){
						// The rows are reversed, so cursor order A, B, C is shown as C, B, A.
						// get(0) below cannot fail, because moveToFirst succeeded and at least one
						// entry was added.
						Collections.reverse(mDownloadList);
					}
					mDownloadList.get(0).setIsFirst(true);
				}
				mCursor.close();
			} else {
				Log.d(TAG, "Get downloading data return null or return count 0.");
			}
			
			// Finished rows are appended after the unfinished ones, in cursor order and without
			// reversing. Unlike the first loop, encrypt is not read for them.
			mCursor = LocalDB.getFinishData(202);
			if(mCursor != null){
				if(mCursor.getCount() > 0){
					if (mCursor.moveToFirst()){
						do {
							CloudUpAndDownloadData temp = new CloudUpAndDownloadData();
							temp.setId(mCursor.getInt(mCursor.getColumnIndex("_id")));
							temp.setName(mCursor.getString(mCursor.getColumnIndex("name")));
							temp.setSize(mCursor.getLong(mCursor.getColumnIndex("size")));
							temp.setAppPath(mCursor.getString(mCursor.getColumnIndex("appUrl")));
							temp.setStbPaht(mCursor.getString(mCursor.getColumnIndex("boxUrl")));
							temp.setFileType(mCursor.getInt(mCursor.getColumnIndex("fileType")));
							temp.setSongId(mCursor.getInt(mCursor.getColumnIndex("songId")));
							temp.setAlbumId(mCursor.getInt(mCursor.getColumnIndex("albumId")));
							temp.setUploadDate(mCursor.getString(mCursor.getColumnIndex("time")));
							temp.setType(1);
							int isPause = mCursor.getInt(mCursor.getColumnIndex("isPause"));
							Log.d(TAG, "Entry is pause? ------> " + isPause);
							temp.setTransferState(isPause);
							int progress = mCursor.getInt(mCursor.getColumnIndex("loadResult"));
							temp.setProgress(progress);
							// Only the first finished row gets the first flag. For example, 2
							// unfinished and 3 finished rows give a list where indexes 0 and 2 are
							// flagged.
							if(isFirstDownloaded){
								temp.setIsFirst(isFirstDownloaded);
								isFirstDownloaded = false;
							}
							mDownloadList.add(temp);
						} while (mCursor.moveToNext());
					}
				}
				mCursor.close();
			} else {
				Log.d(TAG, "Get downloaded data return null or return count 0.");
			}
			
			// Queued after both cursors are read, so INIT_ADD_FILE sees the complete list.
			mHandler.sendMessage(mHandler.obtainMessage(INIT_ADD_FILE));
		}
	}
	
	/**
	 * The payload must be a JSON object of type 202 with a non-empty app path; anything else is
	 * dropped. A parse error is printed and ignored. Marking the entry is passed to mHandler
	 * instead of changing the list here.
	 */
	public void setFailData(String data){
		String appPath = null;
		int type = 0;
		try {
			JSONObject obj = new JSONObject(data);
			type = ParseAppCommand.getType(obj);
			if(type == 202){
				appPath = ParseAppCommand.getAppPath(type, obj);
				if(appPath!=null&&appPath.length()>0){
				    Message msg=mHandler.obtainMessage(MESSAGE_GETFILE_FAILED, appPath);
				    mHandler.sendMessage(msg);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Only stops the refresh thread; a later initData load starts a new one.
	 */
	public void stopAll(){
		if(mUploadRefreshThread != null) {
			mUploadRefreshThread.stopThread();
			mUploadRefreshThread = null;
		}
	}
}
