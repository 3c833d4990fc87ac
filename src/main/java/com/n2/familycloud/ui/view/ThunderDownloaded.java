/*
 * Shows the list of finished remote download tasks and lets the user delete one task or all of
 * them. startUpdate posts an update message to the private handler. The handler asks a new
 * ThunderThread for finished tasks and reposts the message every two seconds until stopUpdate
 * removes it. Result code 211 carries a JSON object whose tasks are parsed into mList, the list
 * shared with the adapter; the other codes show toasts. The token and PID should be set before
 * polling starts, because each request reads them when it is built.
 */
package com.n2.familycloud.ui.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.n2.familycloud.R;
import com.n2.familycloud.inface.MessageFromFagmentInterface;
import com.n2.familycloud.thread.ThunderThread;
import com.n2.familycloud.ui.adapter.ThunderDownloadListViewAdapter;
import com.n2.familycloud.ui.toast.ReminderToast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ThunderDownloaded extends LinearLayout  {
	/** 更新进度时间间隔(单位:ms) */
	private static final long UPDATE_TIME = 2000;
	/** 进度更新的handler */
	private static final int MESSAGE_UPDATE_DATA = 1000;
	/**
	 * Backing list handed to the adapter. It is changed in place and then followed by
	 * notifyDataSetChanged, and it is never replaced, so the adapter always sees the same object.
	 * Each row maps id, name, type, state, size, completeTime and path.
	 */
	private List<Map<String, Object>> mList;
	private ListView nearlyfile_listview;
	private String mToken, mPID;
	private Context mContext;
	private final static String TAG = "ThunderDownloading";
	private ThunderDownloadListViewAdapter mDownloadedAdapter;

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 211:
				// 已完成任务列表
				if (msg.obj instanceof JSONObject) {
					JSONObject json = (JSONObject) msg.obj;
					// The list is cleared before parsing. If a JSONException interrupts the loop,
					// the list keeps only the entries parsed so far, and the adapter is still
					// notified.
					mList.clear();

					try {
						// getJSONArray, getInt, getLong and getString throw for a missing key, so
						// "tasks" and each of the seven keys read for every task are required.
						JSONArray jsonArray = json.getJSONArray("tasks");
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject fileName = (JSONObject) jsonArray.get(i);
							int completeTime = fileName.getInt("completeTime");
							String path = fileName.getString("path");
							String id = fileName.getString("id");
							String name = fileName.getString("name");
							int type = fileName.getInt("type");
							long size = fileName.getLong("size");
							int state = fileName.getInt("state");

							Map<String, Object> mMap = new HashMap<String, Object>();
							mMap.put("id", id);
							mMap.put("name", name);
							mMap.put("type", type);
							mMap.put("state", state);
							mMap.put("size", size);
							mMap.put("completeTime", completeTime);
							// Keeps the path from one character before the first ':'. For
							// "/mnt/C:/a.mp4" it yields "C:/a.mp4". A path with no ':' (or one
							// starting with ':') is kept as it is.
							int colon = path.indexOf(":");
							if (colon > 0) {
								path = path.substring(colon - 1,path.length());
							}
							mMap.put("path", path);
							mList.add(mMap);
						}

						mDownloadedAdapter.notifyDataSetChanged();
					} catch (JSONException e) {
						e.printStackTrace();
						mDownloadedAdapter.notifyDataSetChanged();
					}

					// The reply is logged whether or not parsing succeeded.
					Log.i(TAG, "JSON:" + json.toString());
				}
				break;
			case 316:
				ReminderToast.show(mContext, R.string.thunder_taskapi_del_fail);
				break;
			// This code requires the Context to implement MessageFromFagmentInterface. After the
			// toast, code 31 is passed on with no extra data.
			case 504:
				// TOKEN无效
				ReminderToast.show(mContext, R.string.thunder_token_invaled);
				((MessageFromFagmentInterface) mContext).receiveMessage(
						31, 0, 0, null);
				break;
			// The value 1000 shares this handler with the result codes, so it must not equal any
			// of them. Each pass schedules exactly one next pass, so calling startUpdate twice
			// without stopUpdate runs two interleaved polling chains.
			case MESSAGE_UPDATE_DATA:
				Log.i(TAG, "MESSAGE_UPDATE_DATA");
				ThunderThread thunderThread = new ThunderThread(mHandler,
						mToken, mPID);
				thunderThread.getFinishedTaskInfo();
				// The next poll is scheduled 2000 ms from now. The cycle ends only when stopUpdate
				// removes this pending message.
				mHandler.sendEmptyMessageDelayed(MESSAGE_UPDATE_DATA,
						UPDATE_TIME);
				break;
			}
		}

	};

	public ThunderDownloaded(Context context) {
		super(context);
		mContext = context;
		initView();
	}

	private void initView() {
		LayoutInflater inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		inflater.inflate(R.layout.layout_download, ThunderDownloaded.this);
		mList = new ArrayList<Map<String, Object>>();
		nearlyfile_listview = (ListView) findViewById(R.id.layout_nearlyfile_listview);
		mDownloadedAdapter = new ThunderDownloadListViewAdapter(mContext, mList);
		nearlyfile_listview.setAdapter(mDownloadedAdapter);
		nearlyfile_listview.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

					@Override
					public boolean onItemLongClick(AdapterView<?> parent,
							View view, final int position, long id) {
						// Row data is read from mList at long-press time. The position indexes
						// mList directly, because the adapter is built over that list.
						String nameString = (String) mList.get(position).get(
								"name");
						final String taskId = (String) mList.get(position).get("id");
						new ActionSheetDialog(mContext, position, nameString).builder().setCancelable(true).setCanceledOnTouchOutside(true).addSheetItem(
								mContext.getResources().getString(R.string.delete_current),
								ActionSheetDialog.SheetItemColor.Red,
								new ActionSheetDialog.OnSheetItemClickListener() {

									@Override
									public void onClick(int which) {
										ThunderThread thraed = new ThunderThread(
												mHandler, mToken, mPID);
										// The id is the one of the row taken at long-press time,
										// so later list refreshes do not change it. The "_0"
										// suffix is sent for a single delete.
										String id = taskId;
										thraed.delTast(id + "_" + "0");
										// The success toast shows right away, without waiting for
										// a reply. A failure that arrives later as code 316 shows
										// the failure toast.
										ReminderToast.show(mContext,R.string.delete_successs);
									}
								}).addSheetItem(
										mContext.getResources()
												.getString(R.string.delete_all_donload),
										ActionSheetDialog.SheetItemColor.Blue,
										new ActionSheetDialog.OnSheetItemClickListener() {

											@Override
											public void onClick(int which) {
												// Joins every row as id_state, separated by commas,
												// then drops the leading comma. For row a with state
												// 2 and row b with state 3, the loop yields
												// ",a_2,b_3" and the result is "a_2,b_3". An empty
												// list leaves "", and that is sent as it is. mList
												// is read when the item is tapped, so it reflects
												// the latest poll.
												String resultString = "";
												for (int i = 0; i < mList
														.size(); i++) {

													int state = (Integer) mList
															.get(i)
															.get("state");
													String id = (String) mList
															.get(i).get("id");
													resultString = resultString
															+ ","
															+ id
															+ "_"
															+ state;
												}
												if (resultString.length() > 0) {
													resultString = resultString
															.substring(
																	1,
																	resultString
																			.length());
												}
												ThunderThread mThunderThread = new ThunderThread(
														mHandler, mToken, mPID);
												mThunderThread
														.delTast(resultString);
												ReminderToast.show(mContext,R.string.delete_all_donload);
											}
										}).show();
						// Returning true consumes the long press, so the item click listener does
						// not also fire.
						return true;
					}
				});
		nearlyfile_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// A tap only shows a toast and does not open the file.
				ReminderToast.show(mContext,R.string.thunder_downloaded_file_open);
			}
		});
	}

	public void startUpdate() {
		// The first poll runs at once instead of waiting 2000 ms.
		mHandler.sendEmptyMessage(MESSAGE_UPDATE_DATA);
	}

	public void stopUpdate() {
		// Removes the pending poll message. This ends the cycle, because only a handled poll
		// schedules the next one.
		mHandler.removeMessages(MESSAGE_UPDATE_DATA);
	}

	/** 设置上次传入的TOKEN */
	public void setToken(String token) {
		Log.e(TAG, "setToken");
		mToken = token;
	}

	/** 设置传入的PID */
	public void setPid(String pId) {
		Log.i(TAG, "setPid -> PID:" + pId);
		mPID = pId;
	}

}
