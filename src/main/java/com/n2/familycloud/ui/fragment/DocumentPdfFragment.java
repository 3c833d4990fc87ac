/*
 * Lists PDF documents, queried from N2Database with the extensions in EXNAME, in a pull-to-refresh
 * list whose rows open a share popup. Each load runs on a background thread, replaces mList and
 * signals mUihandler. The handler then shows either the empty-state text or a new CatalogAdapter
 * bound to that list. updateData reloads for action 324 and hands every other action to a single
 * UpdateUIUtils created on first use, whose callbacks read mType and mUpdateList from the latest
 * call. mAdapter exists only after a load has returned rows, and selection, removal and download
 * marking all go through it.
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

@SuppressLint("HandlerLeak")
public class DocumentPdfFragment extends XMPPFragment {

	private CatalogAdapter mAdapter;

	private AutoListView mListView;

	private List<CloudObjectData> mList;

	private ProgressBar mProgressbar;

	protected final static int LOADING_SUCCESS = 0;

	/**
	 * Holds the listener of the activity this fragment instance is attached to.
	 */
	private OnSelectCountListener mOnSelectCountListener;

	/**
	 * Extension list given to the database query in initData.
	 */
	private static final String[] EXNAME = { ".pdf" };

	private TextView lib_doc_text;

	private boolean isLoadSuccess;

	private UpdateUIUtils mUpdateUIUtils = null;
	private List<CloudObjectData> mUpdateList;
	
	/**
	 * Last action seen by updateData; 399 keeps the current rows during a reload, and 399 or 302
	 * make onResult() reload.
	 */
	private int mType;

	public boolean getLoadState() {
		return isLoadSuccess;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// A failed cast stops the attach at once instead of leaving the adapter without a
			// listener.
			mOnSelectCountListener = (OnSelectCountListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement OnSelectCountListener");
		}
	}

	@SuppressLint("InflateParams")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater
				.inflate(R.layout.lib_document_pdf_layout, null);
		setUpView(view);

		return view;
	}

	public void setUpView(View view) {

		mShareFromMePopWindow = new ShareFromMePopWindow(mContext);
		mListView = (AutoListView) view.findViewById(R.id.document_pdf_listview);
		mProgressbar = (ProgressBar) view.findViewById(R.id.document_pdf_progressbar);
		lib_doc_text = (TextView) view.findViewById(R.id.lib_doc_text);
		lib_doc_text.setText(getActivity().getString(R.string.text_no_doc_PDF));
		
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// List positions are one ahead of mList indexes: position 1 maps to element 0.
				if (mList.get(position - 1) instanceof CloudFileData) {
					// An already open popup is not reopened, and a file that setData rejects shows
					// nothing.
					if (!mShareFromMePopWindow.isShowing()
							&& mShareFromMePopWindow
									.setData((CloudFileData) mList
											.get(position - 1))) {
						mShareFromMePopWindow.showAtLocation(mListView,
								Gravity.CENTER, 0, 0);
						backgroundAlpha(mContext, 0.4f);
					}
				}
			}

		});

		mListView.setOnRefreshListener(new AutoListView.OnRefreshListener() {

			@Override
			public void onRefresh() {
				RefreshDatabaseForSambaUtil mRefresh = new RefreshDatabaseForSambaUtil(
						mContext, mAppliation);
				mRefresh.requestdifferDabase();
				// Ends the pull animation straight after the request is issued, not when it
				// completes.
				mListView.setRefreshFinish();
			}

		});

	}

	public void initData() {
		// With action 399 the shown rows and progress bar are left as they are until new data
		// arrives.
		if(mType != 399){
		if (null == mList) {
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
				// The query result replaces mList; the empty message tells the handler to read it.
				mList = N2Database.getDocumnetData(EXNAME);
				mUihandler.sendEmptyMessage(LOADING_SUCCESS);
			}
		}.start();
	}

	private Handler mUihandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == LOADING_SUCCESS) {

				mProgressbar.setVisibility(View.GONE);

				// No matches shows the no-PDF text and keeps any previous adapter and load state.
				if (mList.size() == 0) {
					lib_doc_text.setVisibility(View.VISIBLE);
					mListView.setVisibility(View.GONE);
				} else {
					lib_doc_text.setVisibility(View.GONE);
					mListView.setVisibility(View.VISIBLE);
					mAdapter = new CatalogAdapter(mContext, mList,
							mOnSelectCountListener);
					mListView.setAdapter(mAdapter);
					isLoadSuccess = true;
				}
			}
		}
	};

	/**
	 * Null means nothing has loaded yet; otherwise a new list of the checked items, possibly
	 * empty.
	 */
	public List<CloudObjectData> getSelectList() {
		List<CloudObjectData> llist = null;
		if (null == mList) {
			return llist;
		}

		llist = new ArrayList<CloudObjectData>();
		for (int i = 0; i < mList.size(); i++) {
			if (mList.get(i).isSelected()) {
				llist.add(mList.get(i));
			}
		}

		return llist;
	}

	/**
	 * Needs mAdapter, which a non-empty load creates.
	 */
	public void selectAll(boolean editMode) {
		mAdapter.selectAll(editMode);
	}

	public void remove(List<CloudObjectData> llist) {
		if (null != llist) {
			// Removes the items from the list the adapter displays, then clears selection, which
			// also redraws.
			mList.removeAll(llist);
		}

		selectAll(false);
	}

	@Override
	public boolean onKeyBack() {
		return false;
	}

	@Override
	public void updateData(int action, final List<CloudObjectData> list) {
		super.updateData(action, list);
		mType = action;
		// Reload on the UI thread because initData updates views.
		if (action == 324) {
			((Activity) mContext).runOnUiThread(new Runnable() {
				public void run() {
					initData();
				}
			});
		} else {

			// The callback is created only once; it reads the list of the latest call.
			mUpdateList = list;
			if (null == mUpdateUIUtils) {
				mUpdateUIUtils = new UpdateUIUtils(new UpdateUIUtils.UpdateResult() {

					@Override
					public void onResult(Object llist) {
						if (UpdateUIUtils.ifMeetUpdateCondiction(mUpdateList,
								DataType.Document)) {
							// Acts only when the reported list is still the current mList and an
							// adapter exists.
							if (mList == llist && mAdapter != null) {
								mAdapter.notifyDataSetChanged();
								selectAll(false);
							}
						}
					}

					@Override
					public void onResult() {
						// 399 and 302 trigger a full reload; other actions redraw the current
						// rows.
						if ((mType == 399)
								|| mType == 302) {
							initData();
						} else {
							// Calls mAdapter directly, so this path expects a load to have created
							// it.
							mAdapter.notifyDataSetChanged();
						}

						if (null != mAdapter) {
							selectAll(false);
						}
					}

					@Override
					public void onResult(int which, Object llist) {
					}
				});
			}

			// UpdateUIUtils gets the live mList and the incoming changes, and answers through the
			// callback above.
			mUpdateUIUtils.update(action, mListView, mList, list);
		}
	}

	@Override
	public void transfer(XMPPCallback.CallbackState result, final String filename) {
		super.transfer(result, filename);
		// A successful transfer marks that file name as downloaded in the adapter.
		if (result == XMPPCallback.CallbackState.SUCCESSED && null != mAdapter) {
			mAdapter.downloadFinished(filename);
		}
	}

	public void backgroundAlpha(Context context, float bgAlpha) {
		WindowManager.LayoutParams lp = ((Activity) context).getWindow()
				.getAttributes();
		// Dims everything behind the popup with alpha and FLAG_DIM_BEHIND; this class never undoes
		// it.
		lp.alpha = bgAlpha;
		((Activity) context).getWindow().addFlags(
				WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		((Activity) context).getWindow().setAttributes(lp);
	}
}
