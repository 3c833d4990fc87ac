/*
 * Shows document label groups from the local database and lets the user open one to list its
 * files, in a pull-to-refresh list. mLabelFlag selects the level: true loads the Document and
 * Unknow label groups merged, false loads the contents of the tapped group held in mData. initData
 * loads on a worker thread, and mUihandler, on the UI thread, toggles the empty text or list and
 * rebuilds the LabaleAdapter after each load, even an empty one. Back inside a group returns to
 * the label level, and updateData routes change notices to a reload or an adapter refresh through
 * one lazily built UpdateUIUtils.
 */
package com.n2.familycloud.ui.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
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
import com.n2.familycloud.data.CloudFileData;
import com.n2.familycloud.data.CloudFolderFileData;
import com.n2.familycloud.data.CloudObjectData;
import com.n2.familycloud.db.DataType;
import com.n2.familycloud.db.N2Database;
import com.n2.familycloud.inface.OnSelectCountListener;
import com.n2.familycloud.inface.XMPPCallback;
import com.n2.familycloud.ui.adapter.LabaleAdapter;
import com.n2.familycloud.ui.util.RefreshDatabaseForSambaUtil;
import com.n2.familycloud.ui.util.UpdateUIUtils;
import com.n2.familycloud.ui.view.AutoListView;
import com.n2.familycloud.ui.view.ShareFromMePopWindow;

import java.util.ArrayList;
import java.util.List;

/**
 * 文档标签
 */
@SuppressLint("HandlerLeak")
public class DocumentLableFragment extends XMPPFragment {
	protected static final  int LOADING_SUCCESS = 0;
	private static final  String TAG = "DocumentLableFragment";
	
	private List<CloudObjectData> mList;
	private AutoListView mListView;
	private ProgressBar mProgressbar;
	private boolean isLoadSuccess;
	private LabaleAdapter mAdapter;
	private OnSelectCountListener mOnSelectCountListener;
	private UpdateUIUtils mUpdateUIUtils = null;
	private ShareFromMePopWindow mShareFromMePopWindow = null;
	/**
	 * True while the label list is shown, false while the contents of mData are shown; onItemClick
	 * clears it and onKeyBack sets it again.
	 */
	private boolean mLabelFlag = true;
	/**
	 * Group opened from the label list, read by initData while mLabelFlag is false.
	 */
	private CloudFolderFileData mData;
	private List<CloudObjectData> unKonwList;
	private TextView lib_doc_text;
	private int mType;
	/**
	 * Latest list passed to updateData, read by the UpdateUIUtils callback, which is created once
	 * and would otherwise only see the data of its first call.
	 */
	private List<CloudObjectData> mChangedList;

	public boolean getLoadState() {
		return isLoadSuccess;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			mOnSelectCountListener = (OnSelectCountListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement OnSelectCountListener");
		}
	}

	@SuppressLint("InflateParams")
	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.lib_document_lable_layout, null);
		setUpView(view);
		return view;
	}

	public void setUpView(View view) {
		mShareFromMePopWindow = new ShareFromMePopWindow(mContext);
		mListView = (AutoListView) view.findViewById(R.id.lib_lable_gridview);
		lib_doc_text = (TextView) view.findViewById(R.id.lib_doc_text);
		mProgressbar = (ProgressBar) view.findViewById(R.id.document_lable_progressbar);
		lib_doc_text.setText(getActivity().getString(R.string.text_no_doc_label));

		// The empty view is registered with the list, and the handler also toggles both views by
		// hand.
		mListView.setEmptyView(lib_doc_text);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// Header rows count in position, so they are subtracted before indexing mList;
				// with one header, position 1 maps to mList.get(0).
				position -= mListView.getHeaderViewsCount();
				if (mList.get(position) instanceof CloudFolderFileData) {
					// Before entering a group, the selection count reported to the host is reset
					// to zero.
					mOnSelectCountListener.onSelectCount(0, 0, 0);
					mData = (CloudFolderFileData) mList.get(position);
					mLabelFlag = false;
					// mType is not changed here, so unless the last update type was 399 or 307 the
					// label rows are cleared and the progress bar shows while the group loads.
					initData();
				} else {
					if (mList.get(position) instanceof CloudFileData) {
						if (!mShareFromMePopWindow.isShowing()) {
							if (mShareFromMePopWindow
									.setData((CloudFileData) mList.get(position))) {
								mShareFromMePopWindow.showAtLocation(mListView,
										Gravity.CENTER, 0, 0);
								backgroundAlpha(mContext, 0.4f);
							}
						}
					}
				}
			}

		});
		/**
		 * 刷新数据
		 */
		mListView.setOnRefreshListener(new AutoListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				RefreshDatabaseForSambaUtil refreshDatabaseForSamba = new RefreshDatabaseForSambaUtil(
						mContext, mAppliation);
				refreshDatabaseForSamba.requestdifferDabase();
				mListView.setRefreshFinish();
			}
		});
	}

	public void initData() {

		// Types 399 and 307 reload without showing the progress bar and keep the old rows until
		// the load ends; every other type shows the progress bar and clears any existing rows
		// first.
		if (this.mType != 399
				&& this.mType != 307) {
			if (mList == null) {
				mProgressbar.setVisibility(View.VISIBLE);
			} else {
				mList.clear();
				if (mAdapter != null) {
					mAdapter.notifyDataSetChanged();
				}
				mProgressbar.setVisibility(View.VISIBLE);
			}
		}

		new Thread() {
			@Override
			public void run() {
				if (mLabelFlag) {
					// The label level lists the Document label groups followed by the Unknow ones,
					// appended to the list getGroupData returned.
					mList = N2Database.getGroupData(DataType.Document.ordinal(),
							CloudFolderFileData.GroupType.Label);
					unKonwList = N2Database.getGroupData(DataType.Unknow.ordinal(),
							CloudFolderFileData.GroupType.Label);
					mList.addAll(unKonwList);
				} else {
					mList = N2Database.getData(mData);
				}
				mUihandler.sendEmptyMessage(LOADING_SUCCESS);
				
			}
		}.start();
	}

	/** 异步加载数据成功通知 **/
	private Handler mUihandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case LOADING_SUCCESS:
				mProgressbar.setVisibility(View.GONE);
				if (mList.size() == 0) {
					lib_doc_text.setVisibility(View.VISIBLE);
					mListView.setVisibility(View.GONE);
				} else {
					lib_doc_text.setVisibility(View.GONE);
					mListView.setVisibility(View.VISIBLE);
				}
			
				
					// A new adapter is built over the new mList after each load, empty or not, and
					// isLoadSuccess is then true from the first load onward.
					mAdapter = new LabaleAdapter(mContext, mList,
							mOnSelectCountListener);
					mListView.setAdapter(mAdapter);

				isLoadSuccess = true;
				break;
			}
		};
	};

	@Override
	public boolean onKeyBack() {
		Log.i(TAG, "onKeyBack");
		// Inside a group, back returns to the label list and is consumed by returning true; at the
		// label level it returns false so the host handles it.
		if (!mLabelFlag) {
			mLabelFlag = true;
			initData();
			return true;
		} 
		return false;
	}

	public List<CloudObjectData> getSelectList() {
		// Returns null when nothing has been loaded yet, otherwise the selected entries, which may
		// be an empty list.
		List<CloudObjectData> list = null;

		if (mList != null) {
			list = new ArrayList<CloudObjectData>();
			for (int i =0; i < mList.size(); i++) {
				if (mList.get(i).isSelected()) {
					list.add(mList.get(i));
				}
			}
		}
		return list;
	}

	public void selectAll(boolean isSelect) {

		// Needs a finished load, since mAdapter is first assigned in mUihandler.
		mAdapter.setSelectAll(isSelect);

	}

	public void remove(List<CloudObjectData> list) {

		if (list != null) {
			// Entries are removed by equals from the list the adapter shows, then all selection is
			// cleared.
			this.mList.removeAll(list);
		}
		selectAll(false);

	}

	public boolean getLabelEnable() {
		// True while a group's contents are shown.
		return !mLabelFlag;
	}

	@Override
	public void updateData(final int type, final List<CloudObjectData> list) {
		super.updateData(type, list);
		mType = type;
		mChangedList = list;
		// Type 324 reloads whichever level mLabelFlag selects, on the UI thread because initData
		// touches views; mContext must be an Activity.
		if (type == 324) {
			((Activity) mContext).runOnUiThread(new Runnable() {
				public void run() {
					initData();
				}
			});
		} else {

			if (mUpdateUIUtils == null) {
				mUpdateUIUtils = new UpdateUIUtils(
						new UpdateUIUtils.UpdateResult() {
							public void onResult(Object llist) {
								if (UpdateUIUtils.ifMeetUpdateCondiction(mChangedList,
										DataType.Document)) {
									// Only notifies when the list UpdateUIUtils worked on is still
									// the current mList instance, so a reload that replaced mList
									// meanwhile skips it.
									if (mList == llist && mAdapter != null) {
										mAdapter.notifyDataSetChanged();
										selectAll(false);
									}
								}

							}

							@Override
							public void onResult(int where, Object object) {

							}

							@Override
							public void onResult() {
								// Types 399, 307 and 302 reload the current level; other types
								// only redraw the existing rows.
								if (mType == 399
										|| mType == 307
										|| mType == 302) {
									initData();
								} else {
									mAdapter.notifyDataSetChanged();
								}
								selectAll(false);
							}
						});
			}
			// At the label level only the displayed groups are passed; inside a group the changed
			// list is passed as the fourth argument too.
			if (mLabelFlag) {
				mUpdateUIUtils.update(type, mListView, mList);
			} else {
				mUpdateUIUtils.update(type, mListView, mList, list);
			}
		}
	}

	@Override
	public void transfer(XMPPCallback.CallbackState state, String savePath) {
		super.transfer(state, savePath);
		switch (state) {
		// A finished download marks the saved path in the adapter, once a load has created it.
		case SUCCESSED:
			// 文件下载完成，修改下载状态
			if (mAdapter != null) {
				mAdapter.downloadFinished(savePath);
			}
			break;
		}
	}
	
	public void backgroundAlpha(Context mContext, float bgAlpha)
	{
		WindowManager.LayoutParams lp = ((Activity) mContext).getWindow().getAttributes();
		// Sets the whole window to bgAlpha, 0.4 from the item click, and turns on dimming behind
		// it; mContext must be an Activity.
		lp.alpha = bgAlpha; // 0.0-1.0
		((Activity) mContext).getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		((Activity) mContext).getWindow().setAttributes(lp);
	}	
}
