/*
 * Shows the image list in a time-axis layout backed by an image data manager. onCreateView
 * inflates the layout, wires the list listeners, then calls initData, which builds the manager
 * once, binds its adapter and shows a hint text when the manager holds no items. Pull-to-refresh
 * asks RefreshDatabaseForSambaUtil to compare databases. Selection, removal and incoming XMPP
 * updates are forwarded to the manager. Clearing or removal resets the host's selection count to
 * zero. The host activity must implement OnSelectCountListener.
 */
package com.n2.familycloud.ui.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.n2.familycloud.R;
import com.n2.familycloud.data.CloudObjectData;
import com.n2.familycloud.inface.OnSelectCountListener;
import com.n2.familycloud.ui.image.IDataManager;
import com.n2.familycloud.ui.image.N2ImageDataManager;
import com.n2.familycloud.ui.util.RefreshDatabaseForSambaUtil;
import com.n2.familycloud.ui.view.AutoListView;

import java.util.List;

public class ImageTimeAxisFragment extends XMPPFragment {

	private IDataManager mIDataManager;
	private AutoListView mRefreshListView;
	private OnSelectCountListener mOnSelectCountListener;
	private TextView text;
	/**
	 * Display mode handed to setDisplayModel; starts at 0 and is kept, so later reloads by
	 * initData reuse the last choice from setTimeSelect.
	 */
	private int mType = 0;
	private Context mContext;
	private static final String TAG = "ImageTimeAxisFragment";

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mContext = activity;
		try {
			// A host without the interface fails here at attach time, with a message naming the
			// activity.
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

		View view = inflater.inflate(R.layout.lib_image_timeaxis_layout, null);
		setUpView(view);
		// Must follow setUpView, since initData only acts once text is found and it sets the
		// adapter on mRefreshListView.
		initData();
		return view;

	}

	public void setUpView(View view) {

		mRefreshListView = (AutoListView) view
				.findViewById(R.id.libimage_refresh_listview);
		text = (TextView) view.findViewById(R.id.libimage_refresh_text);
		mRefreshListView.setClickable(true);
		mRefreshListView.setFocusable(true);
		mRefreshListView.setFocusableInTouchMode(true);

		mRefreshListView.setOnRefreshListener(new AutoListView.OnRefreshListener() {

			@Override
			public void onRefresh() {
				// 比较差异库
				RefreshDatabaseForSambaUtil refreshUtil = new RefreshDatabaseForSambaUtil(
						mContext, mAppliation);
				refreshUtil.requestdifferDabase();
				// 通知刷新界面
				mRefreshListView
						.setRefreshFinish();

			}
		});

		mRefreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// List positions include header rows, so they are shifted to a data index; with
				// one header, a tap at position 3 reaches the manager as index 2.
				position = position - mRefreshListView.getHeaderViewsCount();
				mIDataManager.click(position, mRefreshListView, view);
			}

		});

	}

	public void setTimeSelect(int select) {
		mType = select;
		// Relies on initData having created the manager, so it is only meaningful after the view
		// exists.
		mIDataManager.setDisplayModel(mType, null, -1);
	}

	public void initData() {

		// text is null until setUpView has run, so calling this earlier does nothing; the manager
		// is created once and reused on later reloads.
		if (text != null) {
			if(mIDataManager == null){
				mIDataManager = new N2ImageDataManager(mContext,
						mOnSelectCountListener);
			}
			mIDataManager.setDisplayModel(mType, null, -1);
			mRefreshListView.setAdapter(mIDataManager.getAdapter());
			// The hint text is visible only when the manager reports zero items.
			if (mIDataManager.getCount() == 0) {
				text.setVisibility(View.VISIBLE);
			} else {
				text.setVisibility(View.GONE);
			}
		}

	}

	// 防止数据累加
	public void releaseData() {

		if (mIDataManager != null) {
			mIDataManager.recycleAll();
		}

	}

	// 返回选定的值
	public List<CloudObjectData> getSelectData() {
		return (List<CloudObjectData>) mIDataManager.getSelectData();
	}

	// 全选和全不选操作
	public void selectAll(boolean state) {
		// Only deselection is handled; selectAll(true) leaves the selection as it is.
		if (!state)
		{
			mIDataManager.clearSelectData();
			mOnSelectCountListener.onSelectCount(0, 0, 0);
		}
	}
	
	// 删除之后需要回到初始化界面，下标还得初始化
	public void remove(List<CloudObjectData> mList) {
		mIDataManager.removeData(mList);
		// The count is reset to zero only when a non-null list was passed.
		if(mList != null)
		mOnSelectCountListener.onSelectCount(0, 0, 0);
	}

	@Override
	public void updateData(int msgTag, List<CloudObjectData> mList) {
		super.updateData(msgTag, mList);
		// Tag 324 rebuilds the whole list through initData, posted to the UI thread because it
		// touches views. Every other tag goes straight to the manager if one exists.
		if(msgTag == 324){
			((Activity)mContext).runOnUiThread(new Runnable() {
				@Override
				public void run() {
					initData();
				}});
		}else{		
			if (mIDataManager != null) {
				mIDataManager.updateData(msgTag, mList);
			}
		}
	}

	@Override
	public boolean onKeyBack() {
		// Returns false, so this fragment never consumes the back key.
		return false;
	}
}
