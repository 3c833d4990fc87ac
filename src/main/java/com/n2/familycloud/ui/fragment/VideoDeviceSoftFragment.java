/*
 * Lists cloud videos grouped by device and lets the user open a group or folder, then play or
 * share a video. initData clears the shown list and loads data on a background thread: device
 * groups when mDeviceFlag is true, otherwise the contents of mData. It then posts LOADING_SUCCESS
 * to mUIhandler, which toggles the empty text and builds a new FolderAdapter. Clicking a folder
 * stores it in mData and clears mDeviceFlag, and onKeyBack returns to the device level. updateData
 * feeds change notifications through one shared UpdateUIUtils, which either reloads or refreshes
 * the adapter.
 */
package com.n2.familycloud.ui.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.n2.familycloud.R;
import com.n2.familycloud.data.CloudFolderFileData;
import com.n2.familycloud.data.CloudObjectData;
import com.n2.familycloud.data.CloudVideoData;
import com.n2.familycloud.db.DataType;
import com.n2.familycloud.db.N2Database;
import com.n2.familycloud.db.ObtainCountThread;
import com.n2.familycloud.inface.OnSelectCountListener;
import com.n2.familycloud.inface.XMPPCallback;
import com.n2.familycloud.ui.VideoPlayActivity;
import com.n2.familycloud.ui.adapter.FolderAdapter;
import com.n2.familycloud.ui.util.PermissionChecked;
import com.n2.familycloud.ui.util.UpdateUIUtils;
import com.n2.familycloud.ui.view.AutoListView;
import com.n2.familycloud.ui.view.ShareFromMePopWindow;

import java.util.ArrayList;
import java.util.List;

/**
 * The handler is an inner anonymous Handler that reaches the fragment's fields directly.
 */
@SuppressLint("HandlerLeak")
public class VideoDeviceSoftFragment extends XMPPFragment {
	private static final String TAG = "VideoDeviceSoftFragment";
	
	private final static int LOADING_SUCCESS = 0;
	
	private Context mContext;
	
	/**
	 * Last type passed to updateData; initData skips clearing the list and the spinner when it is
	 * 399.
	 */
	private int mType;
	
	private List<CloudObjectData> mList;
	
	/** 选中数量监听 */
	private OnSelectCountListener mOnSelectCountListener;
	
	/** 刷新界面工具类 */
	private UpdateUIUtils mUpdateUIUtils = null;
	
	/**
	 * True at the device-group level and false while a folder's contents are shown.
	 */
	private boolean mDeviceFlag = true;
	
	/**
	 * Folder whose contents initData loads when mDeviceFlag is false.
	 */
	private CloudFolderFileData mData;
	
	private FolderAdapter mAdapter;
	
	private ProgressBar mProgressbar;
	
	private AutoListView mListView;
	
	private TextView lib_video_text;

	/**
	 * Started for each device-group load and stopped at the next initData.
	 */
	private ObtainCountThread mObtainCountThread;

	/**
	 * Change list from the latest updateData, checked in onResult(Object).
	 */
	private List<CloudObjectData> mChangedList;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// The host activity must implement OnSelectCountListener; otherwise the cast fails and
			// a ClassCastException naming the activity is thrown.
			mOnSelectCountListener = (OnSelectCountListener) activity;
			mContext = activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString() + " must implement OnSelectCountListener");
		}
	}

	@SuppressLint("InflateParams")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.lib_video_devicesoft_layout, null);
		this.initView(view);
		this.initData();
		return view;
	}
	
	public void initView(View view) {
		mShareFromMePopWindow = new ShareFromMePopWindow(mContext);
		mProgressbar = (ProgressBar) view.findViewById(R.id.video_device_progress);
		mListView = (AutoListView) view.findViewById(R.id.video_device_listview);
		lib_video_text = (TextView) view.findViewById(R.id.lib_video_text);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Positions include the AutoListView header rows; with one header, position 3 maps
				// to index 2.
				int i  = position - mListView.getHeaderViewsCount(); 
				if (mList.get(i) instanceof CloudFolderFileData) {
					mData = (CloudFolderFileData) mList.get(i);
					mDeviceFlag = false;
					initData();
				} else if (mList.get(i) instanceof CloudVideoData) {
					// Without a box type the click does nothing.
					if(mAppliation.getmBoxType() == null) return ;
					// On these box types the video opens in VideoPlayActivity, with a path built
					// from the item's mount dir and id. This happens only when the storage
					// permission check passes.
					if(mAppliation.getmBoxType().equals("M801")||mAppliation.getmBoxType().equals("M821")){
						if(PermissionChecked.check(getActivity(), "android.permission.WRITE_EXTERNAL_STORAGE")){
							Intent in = new Intent(mContext,VideoPlayActivity.class);
							in.putExtra("Path", N2Database.getFileAbsolutePath(mList.get(i).getMntDir(), mList.get(i).getId()));
							in.putExtra("Name", mList.get(i).getName());
							in.putExtra("Data", mList.get(i));
							startActivity(in);
						}
					}else if (mAppliation.getmBoxType().equals("M811")){
						// On M811 the share popup opens centred, and the window is dimmed to 0.4,
						// but only if the popup is not already showing and accepts the data.
						if (!mShareFromMePopWindow.isShowing()) {
							if(mShareFromMePopWindow.setData((CloudVideoData)mList.get(i))){
								mShareFromMePopWindow.showAtLocation(mListView,Gravity.CENTER, 0, 0);
								backgroundAlpha(mContext, 0.4f);
							}
						}
					}
				}
			}
		});
	}
	
	@Override
	public void onStart() {
		super.onStart();
	}

	//加载界面中数据
	public void initData() {
		// Stops any earlier count thread so it stops working on the list about to be replaced.
		if(mObtainCountThread != null){
			mObtainCountThread.setStopState();
			mObtainCountThread = null;
		}
		if (mType != 399) {
			if (mList != null) {
				mList.clear();
				if (mAdapter != null) {
					mAdapter.notifyDataSetChanged();
				}
				mProgressbar.setVisibility(View.VISIBLE);
			}else {
				mProgressbar.setVisibility(View.VISIBLE);
			}
		}
		
		// mList is reassigned on this thread. The adapter is rebuilt only after the message
		// reaches the UI thread.
		new Thread() {
			@Override
			public void run() {
				if(mDeviceFlag){
					mList = N2Database.getGroupData(DataType.Video.ordinal(), CloudFolderFileData.GroupType.Devcie);
					// A fresh ObtainCountThread is started over each new device-group list.
					mObtainCountThread = new ObtainCountThread(mList);
					mObtainCountThread.start();
				}
				else{
					mList = N2Database.getData(mData);
				}
				// Sent only after mList holds the new data.
				mUIhandler.sendEmptyMessage(LOADING_SUCCESS);
			}
		}.start();
	}
	
	@Override
	public boolean onKeyBack() {
		Log.i(TAG, "onKeyBack");
		// Inside a folder the back key reloads the device level and is consumed. At the device
		// level it returns false so the host handles it.
		if (!mDeviceFlag) {
			mDeviceFlag = true;
			this.initData();
			return true;
		}
		return false;
	}

	private Handler mUIhandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case LOADING_SUCCESS:
				// An empty result shows the no-video text and hides the list.
				if (mList.size() == 0) {
					lib_video_text.setText(R.string.text_no_video_device);
					lib_video_text.setVisibility(View.VISIBLE);
					mListView.setVisibility(View.GONE);
				} else {
					lib_video_text.setVisibility(View.GONE);
					mListView.setVisibility(View.VISIBLE);
				}
				mProgressbar.setVisibility(View.GONE);
				// A new adapter is built on every load, so select and download calls act on the
				// latest list.
				mAdapter = new FolderAdapter(mContext, mList, mOnSelectCountListener);
				mListView.setAdapter(mAdapter);
			}
		};
	};
	
	//获取当前界面的mList 中被选中的数据
	public List<CloudObjectData> getSelectList() {
		// Returns null, not an empty list, when nothing is selected.
		List<CloudObjectData> list = null;
		for (int i = 0; i < mList.size(); i++) {
			if (mList.get(i).isSelected()) {
				if (list == null) {
					list = new ArrayList<CloudObjectData>();
				}
				list.add(mList.get(i));
			}
		}
		return list;
	}

	//全选与全不选
	public void selectAll(boolean isSelect) {
		mAdapter.setSelectAll(isSelect);
	}

	//从列表中删除数据
	public void remove(List<CloudObjectData> list) {
		if (list != null) {
			// A null list removes nothing, but selection is still cleared.
			mList.removeAll(list);
		}
		selectAll(false);
	}

	//刷新数据
	@Override
	public void updateData(final int type , final List<CloudObjectData> list) {
		mType = type;
		mChangedList = list;
		if (mUpdateUIUtils == null) {
			// Created once. Its callbacks read mType and mChangedList from fields, so they see the
			// values from the latest call.
			mUpdateUIUtils = new UpdateUIUtils(new UpdateUIUtils.UpdateResult() {

				@Override
				public void onResult(int type, Object list) {

				}

				@Override
				public void onResult() {
					// Types 399 and 302 reload everything; other types only redraw and clear
					// selection.
					if (mType == 399 || mType == 302) {
						initData();
					} else {
						mAdapter.notifyDataSetChanged();
					}
					selectAll(false);
				}

				@Override
				public void onResult(Object llist) {
					if (UpdateUIUtils.ifMeetUpdateCondiction(mChangedList, DataType.Video)) {
						// Refreshes only when the updated list is still the one on screen, checked
						// by identity.
						if (mList == llist) {
							mAdapter.notifyDataSetChanged();
							selectAll(false);
						}
					}
				}
			});
		}
		// Nothing happens for a null or empty list. A list that starts with a folder uses the
		// update without the change list.
		if (mList != null && mList.size() > 0) {
			if (mList.get(0) instanceof CloudFolderFileData) {
				mUpdateUIUtils.update(type, mListView, mList);
			} else {
				mUpdateUIUtils.update(type, mListView, mList, list);
			}
		}
	}

	@Override
	public void transfer(XMPPCallback.CallbackState state, String param) {
		super.transfer(state, param);
		if (state == XMPPCallback.CallbackState.SUCCESSED) {
			// A successful transfer tells the adapter which download finished.
			mAdapter.downloadFinished(param);
		}
	}
	
	/**
	 * 弹出框背景渐暗效果
	 * */
	public  void backgroundAlpha(Context context,float bgAlpha)
	 {
		// The context must be an Activity. The given alpha and the dim-behind flag are applied to
		// its window, so 0.4 darkens what is behind the popup.
		android.view.WindowManager.LayoutParams lp = ((Activity) context).getWindow().getAttributes();
		lp.alpha = bgAlpha;
		((Activity) context).getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		((Activity) context).getWindow().setAttributes(lp);
	 }
}
