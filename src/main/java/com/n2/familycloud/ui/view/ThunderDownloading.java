/*
 * Shows the remote download tasks that are still in progress. A tap opens a menu to request the
 * faster channel for a task or to delete one task or all of them. As in the finished list,
 * startUpdate starts a two-second polling cycle on the private handler, each pass asking a new
 * ThunderThread for downloading tasks, and stopUpdate ends it. Result code 210 rebuilds mList,
 * which is shared with the adapter. The other codes only show toasts, except 504, which also
 * passes code 31 to the Context. setToken should be called before setPid, because setPid also
 * hands both values to the adapter.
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
import com.n2.familycloud.ui.adapter.ThunderDownloadingListViewAdapter;
import com.n2.familycloud.ui.toast.ReminderToast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * @description 正在下载的页面
 */
public class ThunderDownloading extends LinearLayout {
	/** 更新进度时间间隔(单位:ms) */
	private static final long UPDATE_TIME = 2000;
	/** 进度更新的handler */
	private static final int MESSAGE_UPDATE_DATA = 1000;

	/**
	 * Shared with the adapter and updated in place. Each row holds id, name, type, size, speed,
	 * progress, state, vipopened and viptype.
	 */
	private List<Map<String, Object>> mList;
	private ListView nearlyfile_listview;
	private String mToken, mPID;
	private Context mContext;
	private final static String TAG = "ThunderDownloading";
	private ThunderDownloadingListViewAdapter mDownloadingAdapter;

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 210:
				// 正在下载任务列表
				if (msg.obj instanceof JSONObject) {
					// The list is replaced only after every task parses. A task without a
					// "vipChannel" object throws, so the previous list is kept.
					JSONObject json = (JSONObject) msg.obj;
					try {
						List<Map<String, Object>> newList = new ArrayList<Map<String, Object>>();
						JSONArray jsonArray = json.getJSONArray("tasks");
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject fileName = (JSONObject) jsonArray.get(i);

							String id = fileName.getString("id");
							String name = fileName.getString("name");
							int type = fileName.getInt("type");
							long size = fileName.getLong("size"); // 文件大小
							long speed = fileName.getLong("speed");

							int progress = fileName.getInt("progress");
							int state = fileName.getInt("state");
							JSONObject jsonObject = fileName.getJSONObject("vipChannel");

							Map<String, Object> mMap = new HashMap<String, Object>();
							mMap.put("id", id);
							mMap.put("name", name);
							mMap.put("type", type);
							mMap.put("size", size);
							mMap.put("speed", speed);
							mMap.put("progress", progress);
							mMap.put("state", state);
							mMap.put("vipopened", 0);

							int vipOpened = jsonObject.getInt("opened"); // 是否开通了快速通道标志
							int viptype = jsonObject.getInt("type"); // 开通快速通道的种类,如果是-1则未开通
							mMap.put("vipopened", vipOpened);
							mMap.put("viptype", viptype);
							newList.add(mMap);
						}
						mList.clear();
						mList.addAll(newList);
						mDownloadingAdapter.notifyDataSetChanged();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				break;

			case 216:
				ReminderToast.show(mContext, R.string.delete_successs);
				break;

			case 316:
				ReminderToast.show(mContext, R.string.thunder_taskapi_del_fail);
				break;

			case 218:
				ReminderToast.show(mContext,
						R.string.thunder_userinfo_vip_channel_success);
				break;

			case 318:
				ReminderToast.show(mContext,
						R.string.thunder_userinfo_vip_channel_fail);
				break;

			// As in the finished list, this code requires the Context to implement
			// MessageFromFagmentInterface.
			case 504:
				// TOKEN无效
				ReminderToast.show(mContext, R.string.thunder_token_invaled);
				((MessageFromFagmentInterface) mContext).receiveMessage(
						31, 0, 0, null);
				break;

			// Each pass schedules one next pass 2000 ms later. Removing that message in stopUpdate
			// ends the cycle.
			case MESSAGE_UPDATE_DATA:
				ThunderThread thunderThread = new ThunderThread(mHandler,
						mToken, mPID);
				thunderThread.getDownloadingTaskInfo();

				mHandler.sendEmptyMessageDelayed(MESSAGE_UPDATE_DATA,
						UPDATE_TIME);
				break;
			}
		}

	};

	public ThunderDownloading(Context context) {
		super(context);
		mContext = context;
		// If inflation or setup throws, the exception is printed and the constructor returns
		// normally, so any fields initView had not reached stay null.
		try {
			initView();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void initView() {
		LayoutInflater inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		inflater.inflate(R.layout.layout_download, ThunderDownloading.this);
		mList = new ArrayList<Map<String, Object>>();
		nearlyfile_listview = (ListView) findViewById(R.id.layout_nearlyfile_listview);

		mDownloadingAdapter = new ThunderDownloadingListViewAdapter(mContext,
				mList);
		nearlyfile_listview.setAdapter(mDownloadingAdapter);
		nearlyfile_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							final int position, long id) {
						String nameString = (String) mList.get(position).get(
								"name");
						// The id, name and both channel flags are copied from the row at tap time,
						// so list refreshes while the dialog is open do not change which task the
						// items act on.
						final String taskId = (String) mList.get(position).get("id");
						ActionSheetDialog mActionSheetDialog = new ActionSheetDialog(
								mContext, position, nameString).builder()
								.setCancelable(true)
								.setCanceledOnTouchOutside(true);

						mActionSheetDialog.setThunderDialogIcon();

						// Every row built in case 210 carries both flags, so these unboxing casts
						// never meet null.
						final int vipOpened = (Integer) mList.get(position).get(
								"vipopened");
						int viptype = (Integer) mList.get(position).get(
								"viptype");

						// When viptype is -1, a gray item with no listener is added. Any other
						// value adds a live item whose action depends on vipOpened: 0 requests the
						// channel, 1, 2 and 3 only show toasts, and other values do nothing.
						if (viptype != -1) {
							mActionSheetDialog
									.addSheetItem(
											mContext.getResources().getString(
													R.string.thunder_start_high),
											ActionSheetDialog.SheetItemColor.Blue,
											new ActionSheetDialog.OnSheetItemClickListener() {

												@Override
												public void onClick(
														int which) {
													if (vipOpened == 0) {
														// 未开通
														ReminderToast.show(
																mContext,
																R.string.thunder_start_high);
														ThunderThread thunderThread = new ThunderThread(
																mHandler,
																mToken, mPID);
														String id = taskId;
														thunderThread
																.openVipChannel(id);
													} else if (vipOpened == 1
															|| vipOpened == 2) {
														// 已开通 已经过期
														ReminderToast.show(
																mContext,
																R.string.thunder_started_high);
													} else if (vipOpened == 3) {
														// 开通失败
														ReminderToast.show(
																mContext,
																R.string.thunder_start_high_fail);
													}
												}
											});
						} else {
							mActionSheetDialog
									.addSheetItem(
											mContext.getResources().getString(
													R.string.thunder_start_high),
											ActionSheetDialog.SheetItemColor.Gray, null);
						}

						mActionSheetDialog
								.addSheetItem(
										mContext.getResources()
												.getString(
														R.string.delete_current),
										ActionSheetDialog.SheetItemColor.Red,
										new ActionSheetDialog.OnSheetItemClickListener() {

											@Override
											public void onClick(int which) {
												ThunderThread thunderThread = new ThunderThread(
														mHandler, mToken, mPID);
												String id = taskId;
												// Sends id_0 for a single task. No toast is shown
												// here; the handler shows one when code 216 or 316
												// arrives.
												thunderThread.delTast(id + "_"
														+ "0");
											}
										})
								.addSheetItem(
										mContext.getResources()
												.getString(
														R.string.delete_all_donload),
										ActionSheetDialog.SheetItemColor.Blue,
										new ActionSheetDialog.OnSheetItemClickListener() {

											@Override
											public void onClick(int which) {
												// Uses the same id_state join as the finished list.
												// For example, rows x with state 1 and y with state
												// 0 give "x_1,y_0". The list is read at tap time, so
												// it covers the latest poll.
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
												ReminderToast.show(mContext,
														R.string.delete_all_donload);
											}
										}).show();
					}
				});
	}

	public void startUpdate() {
		// The first poll is posted immediately.
		mHandler.sendEmptyMessage(MESSAGE_UPDATE_DATA);
	}

	public void stopUpdate() {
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
		// This passes the mToken held now, so a token set after this call does not reach the
		// adapter unless setPid runs again.
		mDownloadingAdapter.setToken(mToken, mPID);
	}
}
