/*
 * Shows cloud documents filtered by the extensions .doc and .docx in a pull-to-refresh list.
 * initData runs the N2Database query on a background thread and posts LOADING_SUCCESS to
 * mUihandler, which on the UI thread shows either the empty-state text or a newly bound
 * CatalogAdapter. Tapping a file row opens ShareFromMePopWindow and dims the window behind it.
 * Updates arrive through updateData: type 324 reloads everything, and other types go through
 * UpdateUIUtils, whose callbacks refresh the adapter or reload for types 399 and 302. The host
 * activity must implement OnSelectCountListener, which the adapter receives.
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
 * 展示Doc的fragment
 */
@SuppressLint("HandlerLeak")
public class DocumentDocFragment extends XMPPFragment {
	/**
	 * Message code posted by the loader thread once mList has been replaced.
	 */
	protected static final int LOADING_SUCCESS = 0;
	/**
	 * Extension filter handed to the database query.
	 */
	private static final String[] EXNAME = { ".doc", ".docx" };
	private AutoListView mListView;
	private List<CloudObjectData> mList;
	private CatalogAdapter mAdapter;
	private OnSelectCountListener mOnSelectCountListener;
	private ProgressBar mProgressbar;
	private UpdateUIUtils mUpdateUIUtils;
	private List<CloudObjectData> mUpdateList;
	/**
	 * Last update type seen by updateData; 399 makes initData skip its progress and clear step,
	 * and 399 or 302 makes the refresh callback reload.
	 */
	private int mType;
	/**
	 * Set only when a non-empty list is bound, and never set back to false afterwards.
	 */
	private boolean isLoadSuccess;
	private TextView lib_doc_text;

	public boolean getLoadState() {
		return isLoadSuccess;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// The cast fails fast here so a host without the listener is rejected on attach, not
			// on first selection.
			mOnSelectCountListener = (OnSelectCountListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString() + " must implement OnSelectCountListener");
		}
	}

	@SuppressLint("InflateParams")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.lib_document_doc_layout, null);
		setUpView(view);
		initData();
		return view;
	}

	private void setUpView(View view) {
		mShareFromMePopWindow = new ShareFromMePopWindow(mContext);

		mListView = (AutoListView) view.findViewById(R.id.document_doc_listview);

		mProgressbar = (ProgressBar) view.findViewById(R.id.document_doc_progressbar);
		lib_doc_text = (TextView) view.findViewById(R.id.lib_doc_text);
		lib_doc_text.setText(getActivity().getString(R.string.text_no_doc_DOC));

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
				// List positions are one higher than mList indexes, so position 1 maps to element
				// 0.
				if (mList.get(position - 1) instanceof CloudFileData) {
					if (!mShareFromMePopWindow.isShowing()) {
						// The popup is shown and the window dimmed only when setData accepts the
						// file.
						boolean dataSet = mShareFromMePopWindow.setData((CloudFileData) mList.get(position - 1));
						if (dataSet) {
							mShareFromMePopWindow.showAtLocation(mListView, Gravity.CENTER, 0, 0);
							backgroundAlpha(mContext, 0.4f);
						}
					}
				}
			}
		});
		/*
		 * 刷新列表
		 */
		mListView.setOnRefreshListener(new AutoListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// Starts a database refresh and ends the refresh indicator right away, without
				// waiting for it to finish.
				RefreshDatabaseForSambaUtil test = new RefreshDatabaseForSambaUtil(mContext, mAppliation);
				test.requestdifferDabase();
				mListView.setRefreshFinish();
			}
		});
	}

	public void initData() {
		// For type 399 the current rows and progress state are left as they are while the reload
		// runs.
		if (mType != 399) {
			if (mList == null) {
				mProgressbar.setVisibility(View.VISIBLE);
			} else {
				// Clearing the existing list and notifying empties the visible rows before the
				// background reload replaces mList.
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
				// mList is reassigned on the worker thread; the handler reads it only after the
				// message arrives on the UI thread.
				mList = N2Database.getDocumnetData(EXNAME);
				mUihandler.sendEmptyMessage(LOADING_SUCCESS);
			}
		}.start();
	}

	private Handler mUihandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case LOADING_SUCCESS:
				mProgressbar.setVisibility(View.GONE);
				// An empty result hides the list and shows the empty-state text; isLoadSuccess is
				// left unchanged.
				if (mList.size() == 0) {
					lib_doc_text.setVisibility(View.VISIBLE);
					mListView.setVisibility(View.GONE);
				} else {
					lib_doc_text.setVisibility(View.GONE);
					mListView.setVisibility(View.VISIBLE);

					mAdapter = new CatalogAdapter(mContext, mList, mOnSelectCountListener);
					mListView.setAdapter(mAdapter);
					isLoadSuccess = true;
				}
				break;
			}
		}
	};

	/**
	 * Returns null if no load has happened yet, otherwise the selected items in list order,
	 * possibly empty.
	 */
	public List<CloudObjectData> getSelectList() {
		List<CloudObjectData> list = null;
		if (mList != null) {
			list = new ArrayList<CloudObjectData>();
			for (int i = 0; i < mList.size(); i++) {
				if (mList.get(i).isSelected()) {
					list.add(mList.get(i));
				}
			}
		}
		return list;
	}

	/**
	 * Delegates to the adapter, so it needs a completed non-empty load.
	 */
	public void selectAll(boolean select) {
		mAdapter.selectAll(select);
	}

	/**
	 * Removes the items from the shared list the adapter shows, then clears all selections.
	 */
	public void remove(List<CloudObjectData> removeList) {
		if (removeList != null) {
			mList.removeAll(removeList);
		}
		selectAll(false);
	}


	@Override
	public void updateData(int type, final List<CloudObjectData> list) {
		super.updateData(type, list);
		mType = type;
		// Type 324 reloads on the UI thread, because initData touches views before starting its
		// worker.
		if (type == 324) {
			((Activity) mContext).runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					initData();
				}
			});
		} else {
			mUpdateList = list;
			if (mUpdateUIUtils == null) {
				// The callback is created once and reads the list passed by the latest update
				// call.
				mUpdateUIUtils = new UpdateUIUtils(new UpdateUIUtils.UpdateResult() {
					@Override
					public void onResult(Object llist) {
						// The adapter is notified only when the update condition holds for
						// documents and the updated list is the one currently bound.
						if (UpdateUIUtils.ifMeetUpdateCondiction(mUpdateList, DataType.Document)) {
							if (mList == llist && mAdapter != null) {
								mAdapter.notifyDataSetChanged();
								selectAll(false);
							}
						}
					}

					@Override
					public void onResult() {
						// Types 399 and 302 reload from the database; others just redraw the
						// current list.
						if(mType == 399 || mType == 302 ){
							initData();
						}else{
							mAdapter.notifyDataSetChanged();
						}
					
						selectAll(false);
					}

					@Override
					public void onResult(int type ,Object objData) {
						
					}
				});
			}
			// Gives UpdateUIUtils both the shown list and the incoming one so it can apply the
			// change and then call one of the callbacks above.
			mUpdateUIUtils.update(type, mListView, mList, list);
		}
	}

	@Override
	public void transfer(XMPPCallback.CallbackState callbackstate, String jid) {
		super.transfer(callbackstate, jid);
		// Only successful transfers are reported to the adapter, keyed by the jid.
		if (callbackstate == XMPPCallback.CallbackState.SUCCESSED && mAdapter != null) {
			mAdapter.downloadFinished(jid);
		}

	}

	/**
	 * Lowers the activity window's alpha, e.g. to 0.4 when the popup opens, and sets
	 * FLAG_DIM_BEHIND so the change applies.
	 */
	public void backgroundAlpha(Context context, float bgAlpha) {
		WindowManager.LayoutParams lp = ((Activity) context).getWindow().getAttributes();
		lp.alpha = bgAlpha;
		((Activity) context).getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		((Activity) context).getWindow().setAttributes(lp);
	}

	@Override
	public boolean onKeyBack() {
		// Returns false, so the back key is not consumed here.
		return false;
	}
}
