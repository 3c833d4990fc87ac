/*
 * Shows the box's videos in a list ordered by time. initData fills mList on a worker thread and
 * posts LOADING_SUCCESS, whose Handler hides the progress bar and installs a new FolderAdapter.
 * Tapping an item either opens VideoPlayActivity or shows the share popup, depending on the box
 * type. updateData, driven by the XMPP callbacks, either reloads everything (type 324) or hands
 * the change to UpdateUIUtils, whose callbacks reload or just refresh the adapter. mList and
 * mAdapter are null until the first load finishes, so the selection methods and transfer assume
 * that load is done.
 */
package com.n2.familycloud.ui.fragment;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.n2.familycloud.R;
import com.n2.familycloud.data.CloudFileData;
import com.n2.familycloud.data.CloudObjectData;
import com.n2.familycloud.db.DataType;
import com.n2.familycloud.db.N2Database;
import com.n2.familycloud.inface.OnSelectCountListener;
import com.n2.familycloud.inface.XMPPCallback;
import com.n2.familycloud.ui.VideoPlayActivity;
import com.n2.familycloud.ui.adapter.FolderAdapter;
import com.n2.familycloud.ui.util.PermissionChecked;
import com.n2.familycloud.ui.util.RefreshDatabaseForSambaUtil;
import com.n2.familycloud.ui.util.UpdateUIUtils;
import com.n2.familycloud.ui.view.AutoListView;
import com.n2.familycloud.ui.view.ShareFromMePopWindow;

import java.util.ArrayList;
import java.util.List;

/** 
 * 功能描述: 按时间排序显示视频列表 
 */  
public class VideoTimeSoftFragment extends XMPPFragment{
	
	
	private static final boolean BUG = true;
	private static final String TAG = "VideoTimeSoftFragment";
	private AutoListView mListView;
	/**
	 * Replaced by the worker thread on every initData, so its identity changes and callers must
	 * not hold on to an old reference.
	 */
	private List<CloudObjectData> mList;
	private ProgressBar mProgressbar;
	private Context mContext;
	private OnSelectCountListener mOnSelectCountListener;
	public FolderAdapter mAdapter;
	private static final int LOADING_SUCCESS = 0;
	private UpdateUIUtils mUpdateUIUtils  = null; 
	/**
	 * Last type passed to updateData, 0 before any update. A value of 399 makes initData keep the
	 * current rows and progress bar state while reloading.
	 */
	private int mType ;
	private List<CloudObjectData> mChangedList;
	private TextView  lib_video_text;

	

	
	// 标志位，判断数据是否加载成功
	private boolean isLoadSuccess;
	
	
	/**
	 * Becomes true once the first load has set up the adapter. The shown code never sets it back
	 * to false, not even during later reloads.
	 */
	public boolean getLoadState(){
		return isLoadSuccess;
	}
	
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			
			// If the activity does not implement the listener, the cast fails before mContext is
			// set, and the exception is rethrown with a clearer message.
			mOnSelectCountListener = (OnSelectCountListener) activity;
			mContext = activity;
			
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement OnSelectCountListener");
		}
	}
	
	
	@SuppressLint("InflateParams")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = (View) inflater.inflate(
				R.layout.lib_video_timesoft_layout, null);
		// setUpView must run before initData, because initData uses mProgressbar.
		setUpView(view);
		initData(); 
		return view;
	}
	
	/**
	 * 初始化视图
	 * @param view 
	 */
	public void setUpView(View view) {
		// Depends on mContext, which onAttach sets earlier in the lifecycle.
		mShareFromMePopWindow = new ShareFromMePopWindow(mContext);
		mProgressbar = (ProgressBar) view.findViewById(R.id.video_time_progress);
		mListView = (AutoListView) view.findViewById(R.id.video_time_listview);
		lib_video_text = (TextView) view.findViewById(R.id.lib_video_text);
		
		
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long arg3) {
				// The position includes list headers, so the header count is subtracted to index
				// mList; a header tap is ignored.
				int index = position - mListView.getHeaderViewsCount();
				if (index < 0) {
					return;
				}
				CloudObjectData data = mList.get(index);
				// With no box type known yet, the tap does nothing.
				if(mAppliation.getmBoxType() == null ){
					return;
				}
				
				 // On these box types the video plays from an absolute path built from the mount
				 // dir and id. If the storage permission check fails, the tap is dropped.
				 if(mAppliation.getmBoxType().equals("M801") || mAppliation.getmBoxType().equals("M821")){
						// 检查用户授权权限
						if(!PermissionChecked.check(getActivity(),Manifest.permission.WRITE_EXTERNAL_STORAGE)){
							return;
						}

					   Intent in = new Intent(mContext, VideoPlayActivity.class);
					   in.putExtra("Path",
							   N2Database.getFileAbsolutePath(data.getMntDir(), data.getId()));
					   in.putExtra("Name",data.getName());
					   in.putExtra("Data", data);
					   startActivity(in);
				}else if(mAppliation.getmBoxType().equals("M811")){
					   	// The popup opens only if it is not already open, the row is a file, and
					   	// setData accepts it; the window behind it is then dimmed to alpha 0.4.
					   	if (!mShareFromMePopWindow.isShowing() &&
							(data instanceof CloudFileData) && mShareFromMePopWindow.setData((CloudFileData)data)) {
							mShareFromMePopWindow.showAtLocation(mListView, Gravity.CENTER, 0, 0);
							backgroundAlpha(mContext,0.4f);
						}

				}
				
			}
		});
		
		mListView.setOnRefreshListener(new AutoListView.OnRefreshListener() {

			@Override
			public void onRefresh() {	
				RefreshDatabaseForSambaUtil   refreshDatabaseForSamba = new RefreshDatabaseForSambaUtil(mContext,mAppliation);
				refreshDatabaseForSamba.requestdifferDabase();
				// The refresh spinner is stopped as soon as the request call returns; it does not
				// wait for the data to come back.
				mListView.setRefreshFinish();
			}
		});
		
		
	}
	
	@Override
	public void onStart() {
		super.onStart();
	}
	
	public void initData() {	
		// For example, after updateData(302) mType is 302, so the rows are cleared and the spinner
		// shown. After 399 this step is skipped, and only the reload below runs.
		if(mType != 399){
			if(mList==null){
				mProgressbar.setVisibility(View.VISIBLE);
			}else{
				mList.clear();
				if(mAdapter != null){
					mAdapter.notifyDataSetChanged();
				}
				mProgressbar.setVisibility(View.VISIBLE);
			}
		}
		Thread thread = new Thread(){
			@Override
			public void run() {
				// Runs off the UI thread and asks for video rows ordered by time. The handler
				// reads the new mList only after this assignment.
				mList = N2Database.getData(DataType.Video.ordinal(), null, -1, null,null,null, null, null, N2Database.Order.time);
				handler.sendEmptyMessage(LOADING_SUCCESS);
			}
		};
		thread.start();
	}

	/**
	 * The no-argument Handler binds to the Looper of the thread that builds the fragment, so
	 * handleMessage can touch the views.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case LOADING_SUCCESS:
				// 没有视频时显示提示文字
				if(mList.size() == 0){
				   lib_video_text.setVisibility(View.VISIBLE);
				}
				
				mProgressbar.setVisibility(View.GONE);
				// Each load builds a fresh adapter around the new mList instead of refreshing the
				// old one.
				mAdapter = new FolderAdapter(mContext,mList,mOnSelectCountListener);
				mListView.setAdapter(mAdapter);
				isLoadSuccess = true;
				break;
			}
		}
	};

	@Override
	public boolean onKeyBack() {
		return false;
	}

	/**
	 * Returns null, not an empty list, when nothing is selected. For example, 3 rows with only the
	 * second selected gives a list of one.
	 */
	public List<CloudObjectData> getSelectList() {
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
	
	public void selectAll(boolean isSelect){
		mAdapter.setSelectAll(isSelect);
	}

	public void remove(List<CloudObjectData> list) {
		if (list != null) {
			// Matches rows with equals, then clears every selection through the adapter.
			mList.removeAll(list);
		}
		selectAll(false);
	}

	@Override
	public void updateData(final int type, final List<CloudObjectData> list) {
		mType = type;
		mChangedList = list;
		// Type 324 reloads everything. The reload is posted to the UI thread because this callback
		// may arrive on another thread.
		if(type == 324){
			((Activity)mContext).runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					initData();
				}
			});
		}else{
			// The helper is built once; its callbacks read mType and the latest changed list
			// fresh each time.
			if(mUpdateUIUtils == null){
				mUpdateUIUtils = new UpdateUIUtils(new UpdateUIUtils.UpdateResult(){
					@Override
					public void onResult() {
						if(mType == 399 || mType == 302){        // 这两种类型需要重新加载数据，其余只刷新列表
							initData();
						}else{
							mAdapter.notifyDataSetChanged();
						}
						selectAll(false);
					}
					@Override
					public void onResult(Object llist){
						// Refreshes only when the change concerns videos and the list handed back
						// is the very instance still in mList; a result for a list that a reload
						// has replaced is ignored.
						if(UpdateUIUtils.ifMeetUpdateCondiction(mChangedList, DataType.Video)&&mList==llist){
							mAdapter.notifyDataSetChanged();
							selectAll(false);
						}
					}
					@Override
					public void onResult(int i, Object o) {
						
					}
				});
			}
			mUpdateUIUtils.update(type, mListView, mList, list);
		}
	}
	
	

	@Override
	public void transfer(CallbackState state, String param) {
		super.transfer(state, param);
		if (state == CallbackState.SUCCESSED) {
			// Runs after the base class has forwarded param to the share popup. It tells the
			// adapter which download finished.
			mAdapter.downloadFinished(param);
		}
	}
	
	/**
	 * 功能描述:设置背景阴影
	 * @param bgAlpha
	 */
	public void backgroundAlpha(Context context ,float bgAlpha){
		// Changes the alpha of the whole activity window and adds the dim-behind flag. Both apply
		// until something else resets them.
		WindowManager.LayoutParams lp = ((Activity) context).getWindow().getAttributes();
		lp.alpha = bgAlpha;
		((Activity) context).getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		((Activity) context).getWindow().setAttributes(lp);
	}
	
}
