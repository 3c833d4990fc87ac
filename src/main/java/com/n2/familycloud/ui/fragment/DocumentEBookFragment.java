/*
 * Lists the e-book files held in the local database, meaning names ending in one of the five
 * EXNAME extensions, in a pull-to-refresh list. initData replaces mList on a worker thread and
 * posts LOADING_SUCCESS. mUihandler then, on the UI thread, hides the progress bar and either
 * shows the empty-text view or builds a fresh CatalogAdapter over the new list. updateData routes
 * change notices: type 324 triggers a full reload, and other types go through one lazily built
 * UpdateUIUtils whose callbacks refresh the adapter or reload. Tapping a file opens the share
 * popup over a dimmed window.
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
import com.n2.familycloud.data.CloudFolderFileData;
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
 * 云电子书
 */
@SuppressLint("HandlerLeak")
public class DocumentEBookFragment extends XMPPFragment {

	/** 异步获取数据库成功的标识 */
	protected static final int LOADING_SUCCESS = 0;
	/** 电子书后缀名 */
	private static final String[] EXNAME = new String[] { ".txt", ".chm",
			".mobi", ".epub", ".azw3" };
	/** 数据集合 */
	private List<CloudObjectData> mList;
	/** 下拉刷新ListView */
	private AutoListView mListView;
	/** 进度条 */
	private ProgressBar mProgressbar;
	/** 数据是否加载成功 */
	private boolean isLoadSuccess;
	/** 适配器 */
	private CatalogAdapter mAdapter;
	/** 选中数目变化接口 */
	private OnSelectCountListener mOnSelectCountListener;
	/** UI变化接口 */
	private UpdateUIUtils mUpdateUIUtils = null;
	/**
	 * Latest list passed to updateData, kept so the UpdateUIUtils callback, which is built only
	 * once, checks the newest change rather than the one from its first call.
	 */
	private List<CloudObjectData> mUpdateList;
	/** 记录当前更新类型 */
	private int mType;
	/** 无电子书文本提示 */
	private TextView lib_doc_text;

	/**
	 * 获取DocumentEBookFragment数据加载状态 <br>
	 * isLoadSuccess:true---数据加载成功 <br>
	 * false---数据加载中
	 * 
	 * @return
	 */
	public boolean getLoadState() {
		return isLoadSuccess;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// Attach fails with ClassCastException unless the host Activity implements
			// OnSelectCountListener, which is later handed to each CatalogAdapter.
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
		View view = inflater.inflate(R.layout.lib_document_ebook_layout, null);
		setUpView(view);
		return view;
	}

	/**
	 * 初始化界面
	 * 
	 * @param view
	 */
	public void setUpView(View view) {
		mShareFromMePopWindow = new ShareFromMePopWindow(mContext);
		mListView = (AutoListView) view.findViewById(R.id.document_ebook_listview);
		mProgressbar = (ProgressBar) view.findViewById(R.id.document_ebook_progressbar);
		lib_doc_text = (TextView) view.findViewById(R.id.lib_doc_text);
		lib_doc_text.setText(getActivity().getString(R.string.text_no_doc_eBook));
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// The clicked position is lowered by one before indexing mList, so position 1
				// reads mList.get(0); only file entries open the popup.
				if (mList.get(position - 1) instanceof CloudFileData) {
					if (!mShareFromMePopWindow.isShowing()) {
						// The popup is shown and the window dimmed to alpha 0.4 only when the
						// popup is not already open and setData accepts the file.
						if (mShareFromMePopWindow
								.setData((CloudFileData) mList.get(position - 1))) {
							mShareFromMePopWindow.showAtLocation(mListView,
									Gravity.CENTER, 0, 0);
							backgroundAlpha(mContext, 0.4f);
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
				// The pull-down indicator is ended right away, without waiting for the database
				// request to finish.
				mListView.setRefreshFinish();
			}
		});
	}

	/**
	 * 初始化list
	 */
	public void initData() {

		// With mType 399 the current rows stay on screen and no progress bar appears while
		// reloading; any other type shows the progress bar, clearing the old rows first when a
		// list already exists.
		if (this.mType != 399 && mList == null) {
			mProgressbar.setVisibility(View.VISIBLE);
		} else if (this.mType != 399) {
			mList.clear();
			if (mAdapter != null) {
				mAdapter.notifyDataSetChanged();
			}
			mProgressbar.setVisibility(View.VISIBLE);
		}
		new Thread() {
			@Override
			public void run() {
				// mList is replaced from the worker thread and only read back on the UI thread
				// once the LOADING_SUCCESS message arrives.
				mList = N2Database.getDocumnetData(EXNAME);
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

				// isLoadSuccess becomes true only when the load returned at least one row; an
				// empty result shows the empty-text view and leaves mAdapter as it was.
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

				break;
			}
		};
	};

	/**
	 * 获取选中的数据
	 * 
	 * @return {@link List}<code>&lt;</code>{@link CloudObjectData}
	 *         <code>&gt;</code> 返回已选中数据
	 */
	public List<CloudObjectData> getSelectList() {
		List<CloudObjectData> list = new ArrayList<CloudObjectData>();

		if (mList != null && mList.size() > 0) {
			// Only the first element is checked: if it is a folder, every entry is treated as a
			// folder and the contents of all of them are returned whatever their selection;
			// otherwise only selected entries are returned. A null or empty mList gives an empty
			// list.
			if (mList.get(0) instanceof CloudFolderFileData) {
				for (int i = 0; i < mList.size(); i++) {
					CloudFolderFileData data = (CloudFolderFileData) mList
							.get(i);
					list.addAll(N2Database.getData(data));
				}
			} else {
				for (int i = 0; i < mList.size(); i++) {
					if (mList.get(i).isSelected()) {
						list.add(mList.get(i));
					}
				}
			}
		}

		return list;
	}

	/**
	 * 选中或取消所有
	 * 
	 * @param isSelect
	 *            true表示选中所有，false表示取消所有
	 */
	public void selectAll(boolean isSelect) {
		// Does nothing until a non-empty load has created mAdapter; remove() reaches this too.
		if (mAdapter != null) {
			mAdapter.selectAll(isSelect);
		}
	}

	/**
	 * 移除list并且取消所有选中
	 * 
	 * @param list
	 *            要移除的数据
	 */
	public void remove(List<CloudObjectData> list) {
		if (list != null) {
			// Entries are removed by equals from the same list the adapter was built over, then
			// all selection is cleared.
			this.mList.removeAll(list);
		}
		selectAll(false);
	}

	/**
	 * UI统一更新接口
	 * 
	 * @param type
	 *            更新类型
	 * @param list
	 *            更新本地数据
	 */
	@Override
	public void updateData(final int type, final List<CloudObjectData> list) {
		super.updateData(type, list);
		// mType is stored before dispatching so initData and the callbacks below read the type of
		// this call.
		mType = type;
		// Type 324 reloads from the database; runOnUiThread is used because initData touches
		// views, and mContext must be an Activity here.
		if (type == 324) {
			((Activity) mContext).runOnUiThread(new Runnable() {
				public void run() {
					initData();
				}
			});
		} else {

			mUpdateList = list;
			if (mUpdateUIUtils == null) {
				mUpdateUIUtils = new UpdateUIUtils(
						new UpdateUIUtils.UpdateResult() {
							public void onResult(Object llist) {
								if (UpdateUIUtils.ifMeetUpdateCondiction(mUpdateList,
										DataType.Document)) {
									// The adapter is only notified when the list UpdateUIUtils
									// worked on is still the current mList instance; a reload that
									// replaced mList in the meantime turns this into a no-op.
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
								// Types 399 and 302 reload the whole list; other types only redraw
								// the existing rows.
								if (mType == 399
										|| mType == 302) {
									initData();
								} else if (mAdapter != null) {
									mAdapter.notifyDataSetChanged();
								}
								selectAll(false);
							}

						});
			}
			mUpdateUIUtils.update(type, mListView, mList, list);
		}

	}

	/**
	 * 文件传输回调<br/>
	 * 下载完成修改下载状态
	 */
	@Override
	public void transfer(XMPPCallback.CallbackState state, String savePath) {
		super.transfer(state, savePath);
		switch (state) {
		// Only a finished download changes adapter state, once a load has created mAdapter.
		case SUCCESSED:
			// 文件下载完成，修改下载状态
			if (mAdapter != null) {
				mAdapter.downloadFinished(savePath);
			}
			break;
		}
	}

	@Override
	public boolean onKeyBack() {
		// Back is never consumed here, so the host handles it.
		return false;
	}
	
	public void backgroundAlpha(Context mContext, float bgAlpha)
	{
		// mContext must be an Activity; the whole window's alpha is lowered (1.0 is opaque, 0.4
		// comes from the item click) and dimming behind it is turned on.
		WindowManager.LayoutParams lp = ((Activity) mContext).getWindow().getAttributes();
		lp.alpha = bgAlpha; // 0.0-1.0
		((Activity) mContext).getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		((Activity) mContext).getWindow().setAttributes(lp);
	}	
}
