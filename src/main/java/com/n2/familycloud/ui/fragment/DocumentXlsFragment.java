/*
 * Lists the cloud documents with Excel extensions, loading them from N2Database on a background
 * thread and binding them to an AutoListView through a new CatalogAdapter after each load.
 * initData shows the spinner and clears old rows, the thread swaps mList, and mUihandler on the
 * creating thread shows either the list or the empty text. updateData stores the type and incoming
 * list for every update, reloads directly for 324, and otherwise hands off to a shared
 * UpdateUIUtils whose callbacks reload or notify. Selection calls are skipped while no adapter
 * exists, so they are harmless before the first non-empty load.
 */
package com.n2.familycloud.ui.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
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
import com.n2.familycloud.ui.adapter.CatalogAdapter;
import com.n2.familycloud.ui.util.RefreshDatabaseForSambaUtil;
import com.n2.familycloud.ui.util.UpdateUIUtils;
import com.n2.familycloud.ui.view.AutoListView;
import com.n2.familycloud.ui.view.ShareFromMePopWindow;

import java.util.ArrayList;
import java.util.List;

/**
 * Xls fragment
 */
@SuppressLint("HandlerLeak")
public class DocumentXlsFragment extends XMPPFragment {

	/**
	 * Message code the worker thread posts after mList is replaced. It is the only case the
	 * handler handles.
	 */
	protected static final int LOADING_SUCCESS = 0;
	/**
	 * Extensions handed to getDocumnetData to filter this tab's documents.
	 */
	private static final String[] EXNAME = { ".xls", ".xlsx" };
	private AutoListView mListView;
	private List<CloudObjectData> mList;
	private CatalogAdapter mAdapter;
	private OnSelectCountListener mOnSelectCountListener;
	private ProgressBar mProgressbar;
	/**
	 * Last type seen by updateData. A value of 399 keeps old rows visible during reload, and 399
	 * or 302 makes the update callback reload instead of notify.
	 */
	private int mType;
	private UpdateUIUtils mUpdateUIUtils = null;
	/**
	 * Set on every updateData call, including 324, and read later by onResult(Object).
	 */
	private List<CloudObjectData> mUpdateList;
	private TextView lib_doc_text;
	private boolean isLoadSuccess;

	public boolean getLoadState() {
		// Turns true after the first load with items, and no path shown here clears it.
		return isLoadSuccess;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// Every adapter receives this listener, so a host that does not implement it is
			// rejected at attach time.
			mOnSelectCountListener = (OnSelectCountListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString() + " must implement OnSelectCountListener");
		}
	}

	@SuppressLint("InflateParams")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.lib_document_xls_layout, null);
		setUpView(view);
		return view;
	}

	public void setUpView(View view) {
		// Created before the click listener is set, because that listener checks isShowing.
		mShareFromMePopWindow = new ShareFromMePopWindow(mContext);
		mListView = (AutoListView) view.findViewById(R.id.document_xls_listview);
		mProgressbar = (ProgressBar) view.findViewById(R.id.document_xls_progressbar);
		lib_doc_text = (TextView) view.findViewById(R.id.lib_doc_text);
		lib_doc_text.setText(getActivity().getString(R.string.text_no_doc_XLS));
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			// mList is indexed with position - 1, so list position 1 is element 0. Only
			// CloudFileData rows open the popup, and only when the popup is not already open.
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// 显示点击文件框
				if ((null != mList.get(position - 1)) && (mList.get(position - 1) instanceof CloudFileData) && !mShareFromMePopWindow.isShowing()) {
					if (mShareFromMePopWindow.setData((CloudFileData) mList.get(position - 1))) {
						mShareFromMePopWindow.showAtLocation(mListView, Gravity.CENTER, 0, 0);
						backgroundAlpha(mContext, 0.4f);
					}
				}
			}
		});
		mListView.setOnRefreshListener(new AutoListView.OnRefreshListener() {

			@Override
			public void onRefresh() {
				RefreshDatabaseForSambaUtil refresh = new RefreshDatabaseForSambaUtil(mContext, mAppliation);
				refresh.requestdifferDabase();
				// Ends the pull indicator as soon as the database request call returns.
				mListView.setRefreshFinish();
			}
		});
	}

	public void initData() {
		// When mType is 399 nothing is cleared and no spinner appears. For any other type the rows
		// are cleared and the adapter told, so stale files don't linger during the query.
		if (mType != 399) {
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
			public void run() {
				// The query runs on a new thread, and mList then points to the fresh result rather
				// than the cleared list.
				mList = N2Database.getDocumnetData(EXNAME);
				mUihandler.sendEmptyMessage(LOADING_SUCCESS);
			}
		}.start();
	}

	/**
	 * Bound to the thread that creates the fragment, normally the main thread, so it can safely
	 * change the views below.
	 */
	private Handler mUihandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case LOADING_SUCCESS:
				mProgressbar.setVisibility(View.GONE);
				// No matching files shows the no-XLS text and hides the list, and any earlier
				// adapter stays bound.
				if (mList.size() == 0) {
					lib_doc_text.setVisibility(View.VISIBLE);
					mListView.setVisibility(View.GONE);
				} else {
					lib_doc_text.setVisibility(View.GONE);
					mListView.setVisibility(View.VISIBLE);
					// A new adapter is built because mList is a new object after each query.
					mAdapter = new CatalogAdapter(mContext, mList, mOnSelectCountListener);
					mListView.setAdapter(mAdapter);
					isLoadSuccess = true;
				}
				break;

			default:
				break;
			}
		};
	};

	public List<CloudObjectData> getSelectList() {
		// Null until the first load completes. After that it returns a new list holding the
		// selected items in list order.
		if (mList != null) {
			List<CloudObjectData> coList = new ArrayList<CloudObjectData>();
			for (int i = 0; i < mList.size(); i++) {
				if (mList.get(i).isSelected()) {
					coList.add(mList.get(i));
				}
			}
			return coList;
		} else {
			return null;
		}
	}

	public void selectAll(boolean selected) {
		// The guard turns the call into a no-op before any adapter exists, for example after an
		// empty first load.
		if (mAdapter != null) {
			mAdapter.selectAll(selected);
		}
	}

	public void remove(List<CloudObjectData> list) {
		if (list != null) {
			// Items are matched by equals, and the selection is cleared afterwards.
			mList.removeAll(list);
		}
		selectAll(false);
	}

	@Override
	public void updateData(final int type, final List<CloudObjectData> list) {
		super.updateData(type, list);
		// Saved before branching because the shared callback reads mType and mUpdateList when it
		// fires.
		mType = type;
		mUpdateList = list;
		// 324 triggers a full reload, posted to the UI thread because initData changes views.
		if (type == 324) {
			((Activity) mContext).runOnUiThread(new Runnable() {
				@Override
				public void run() {
					initData();
				}
			});
		} else {
			if (mUpdateUIUtils == null) {
				// Made on the first non-324 update and kept, so later updates reuse the same
				// callbacks.
				mUpdateUIUtils = new UpdateUIUtils(new UpdateUIUtils.UpdateResult() {
					@Override
					public void onResult() {
						if (mType == 399 || mType == 302) {
							initData();
						} else {
							mAdapter.notifyDataSetChanged();
						}
						selectAll(false);
					}

					@Override
					public void onResult(int position, Object object) {
					}

					@Override
					public void onResult(Object object) {
						// Acts only when the stored update list meets the Document condition and
						// the reported object is this fragment's own mList instance.
						if (UpdateUIUtils.ifMeetUpdateCondiction(mUpdateList, DataType.Document) && mList == object && mAdapter != null) {
							mAdapter.notifyDataSetChanged();
							selectAll(false);
						}
					}
				});
			}
			mUpdateUIUtils.update(type, mListView, mList, list);
		}
	}

	@Override
	public void transfer(XMPPCallback.CallbackState state, String s) {
		super.transfer(state, s);
		// Successful transfers tell the adapter that download s has finished.
		if (state == XMPPCallback.CallbackState.SUCCESSED && mAdapter != null) {
			mAdapter.downloadFinished(s);
		}
	}

	public void backgroundAlpha(Context mContext, float bgAlpha) {
		WindowManager.LayoutParams lp = ((Activity) mContext).getWindow().getAttributes();
		// Dims the activity window, to 0.4 when the popup opens, by setting its alpha and the
		// dim-behind flag. mContext must be an Activity.
		lp.alpha = bgAlpha;
		((Activity) mContext).getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		((Activity) mContext).getWindow().setAttributes(lp);
	}

	@Override
	public boolean onKeyBack() {
		// The back key is not handled here.
		return false;
	}
}
