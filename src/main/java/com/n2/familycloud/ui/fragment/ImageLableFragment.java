/*
 * Shows image labels as a list and, after a label is tapped, the images carrying that label on a
 * time axis, switching the adapter of a single AutoListView on mLabelFlag. initData queries
 * N2Database on the calling thread and calls updateUI directly. It runs on each onStart and does
 * nothing until onCreateView has set mListView. Label taps and onKeyBack flip the mode and reload
 * the data. Selection, removal and server updates go to the current mode's adapter, and the host
 * activity must implement OnSelectCountListener.
 */
package com.n2.familycloud.ui.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.n2.familycloud.R;
import com.n2.familycloud.data.CloudFolderFileData;
import com.n2.familycloud.data.CloudImageData;
import com.n2.familycloud.data.CloudObjectData;
import com.n2.familycloud.data.ImageGroupData;
import com.n2.familycloud.db.DataType;
import com.n2.familycloud.db.N2Database;
import com.n2.familycloud.inface.OnSelectCountListener;
import com.n2.familycloud.thread.ReadImageThread;
import com.n2.familycloud.ui.adapter.LibImageAlbumAdapter;
import com.n2.familycloud.ui.adapter.LibImageTimeAxisAdapter;
import com.n2.familycloud.ui.util.RefreshDatabaseForSambaUtil;
import com.n2.familycloud.ui.util.UpdateUIUtils;
import com.n2.familycloud.ui.view.AutoListView;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("SimpleDateFormat")
public class ImageLableFragment extends XMPPFragment implements ImageGroupData.LoadMoreCallBack{

	private final static String TAG = "ImageLableFragment";
	private final static boolean BUG = true;
	
	private LibImageAlbumAdapter mAdapterLable;
	private LibImageTimeAxisAdapter mAdapterTime;
	private AutoListView mListView;
	private Context mContext;
	private OnSelectCountListener mOnSelectCountListener;

	private TextView text;

	private List<ImageGroupData> mImageList = new ArrayList<ImageGroupData>();

	private ReadImageThread mReadImageThread;
	private UpdateUIUtils mUpdateUIUtils;
	private List<CloudObjectData> mList;
	/**
	 * True while the label list is shown, false while one label's images are shown on the time
	 * axis.
	 */
	private boolean mLabelFlag = true;
	/**
	 * Display name of the tapped label, which getDataByDB uses as the label filter in its image
	 * query.
	 */
	private String mSelectLableName;
	/**
	 * Volatile so that a callback running on another thread reads the list from the latest non-324
	 * updateData call.
	 */
	private volatile List<CloudObjectData> mUpdateList;


	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// Fails at attach time when the host cannot receive selection counts, because item
			// clicks and initData report them through it.
			mOnSelectCountListener = (OnSelectCountListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement OnSelectCountListener");
		}	
	}

	@SuppressLint("InflateParams") @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(
				R.layout.lib_image_lable_layout, null);
		mContext = view.getContext();
		setUpView(view);			

		return view;
	}
	
	@Override
	public void onStart() {
		super.onStart();
		// Reloads each time the fragment starts, so returning to it refreshes whichever mode is
		// current.
		initData();
	}

	public void setUpView(View view) {
		mListView = (AutoListView) view
				.findViewById(R.id.lib_lable_image_gridview);
		text = (TextView) view.findViewById(R.id.libimage_refresh_text);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// position is offset by one for the list header
				if (mLabelFlag && mList.get(position-1) instanceof CloudFolderFileData) {
					mOnSelectCountListener.onSelectCount(0, 0, 0);
					// The flag flips after the name is stored and before initData, so initData
					// takes the getDataByDB branch with this label.
					mSelectLableName = ((CloudFolderFileData) mList
							.get(position-1)).getDisplayName();
					mLabelFlag = false;
					initData();
				}

			}
		});
		mListView.setOnRefreshListener(new AutoListView.OnRefreshListener() {

			@Override
			public void onRefresh() {				
				RefreshDatabaseForSambaUtil util = new RefreshDatabaseForSambaUtil(mContext, mAppliation);
				util.requestdifferDabase();
				// Ends the pull-to-refresh state at once rather than when the resync finishes.
				mListView.setRefreshFinish();
			}
		});
	}

	public void selectAll(boolean select) {
		if (mLabelFlag) {
			// The label adapter can be null when no labels were found, because updateUI only
			// builds it for a non-empty list.
			if (mAdapterLable != null) {
				mAdapterLable.setSelectAll(select);
			}
		} else {
			mAdapterTime.selectAll(select);
		}
	}

	public void initData() {
		
			// Skips all work until onCreateView has found the list, for example when a type 324
			// update arrives first.
			if (mListView != null) {
				if (mReadImageThread != null) {
					mReadImageThread.setStopState();
					mReadImageThread = null;
				}
				
				if (mOnSelectCountListener != null) {
					mOnSelectCountListener.onSelectCount(0, 0, 0);
				}

				if (mLabelFlag) {
					if (mImageList != null && mImageList.size() > 0) {
						mImageList = new ArrayList<ImageGroupData>();
						mAdapterTime = null;
					}
					// Label groups are read on the calling thread and shown at once through
					// updateUI.
					mList = N2Database.getGroupData(DataType.Image.ordinal(),
							CloudFolderFileData.GroupType.Label);
					updateUI();
				} else {
					getDataByDB();
				}
			}
	}

	@SuppressLint("SimpleDateFormat")
	public void updateUI() {
		Log.i(TAG, "-----------------> jdoe");
		if (mLabelFlag) {
			// An empty label list hides the list and shows the refresh text. Otherwise the text is
			// hidden and a new adapter replaces the old one.
			if (mList.size() == 0) {
				text.setVisibility(View.VISIBLE);
				mListView.setVisibility(View.GONE);
			} else {
				text.setVisibility(View.GONE);
				mListView.setVisibility(View.VISIBLE);
				mAdapterLable = new LibImageAlbumAdapter(mContext, mList,
						mOnSelectCountListener);
				mListView.setAdapter(mAdapterLable);
			}
		} else {
			mAdapterTime = new LibImageTimeAxisAdapter(mContext, mImageList,
					mAppliation.getXmppInteractiveManager(),
					mOnSelectCountListener, this);
			mListView.setAdapter(mAdapterTime);
		}
	}

	public void getDataByDB() {
		// Discards the label list and its adapter before switching to the images for one label.
		if (mList != null && mList.size() > 0) {
			mList = new ArrayList<CloudObjectData>();
			mAdapterLable = null;
		}
		// Only the label name narrows the query; the directory and folder id are passed as null
		// and -1.
		mImageList = N2Database.getImageData(null, -1, null, mSelectLableName,
				null);
		updateUI();
	}

	public void releaseData() {
		if (mReadImageThread != null) {
			mReadImageThread.setStopState();
			mReadImageThread = null;
		}
		// flag is true only when the current mode's list has at least one entry; each non-empty
		// list is then replaced by an empty one with a fresh adapter.
		boolean flag = mLabelFlag ? mList != null && mList.size() >= 1
				: mImageList != null && mImageList.size() >= 1;
		if (flag) {
			if (mImageList != null && mImageList.size() > 0) {
				mImageList = new ArrayList<ImageGroupData>();
				mAdapterTime = new LibImageTimeAxisAdapter(mContext, mImageList,
						mAppliation.getXmppInteractiveManager(),
						mOnSelectCountListener, this);
			}
			if (mList != null && mList.size() > 0) {
				mList = new ArrayList<CloudObjectData>();
				mAdapterLable = new LibImageAlbumAdapter(mContext, mList,
						mOnSelectCountListener);
			}
			if (mLabelFlag) {
				mAdapterTime = null;
				mListView.setAdapter(mAdapterLable);
			} else {
				mAdapterLable = null;
				mListView.setAdapter(mAdapterTime);
			}
		}
	}

	@Override
	public boolean onKeyBack() {
		boolean result = true;
		// Returns true when the back press was used to leave a label's images, and false in label
		// mode so the caller can handle it.
		if (!mLabelFlag) {
			mLabelFlag = true;
			initData();
		} else {
			result = false;
		}
		return result;
	}

	public List<CloudObjectData> getSelectData() {
		List<CloudObjectData> dataList = null;
		dataList = mLabelFlag ? mAdapterLable.getSelectData() : mAdapterTime
				.getSelectData();
		return dataList;
	}

	public void remove(List<CloudObjectData> dataList) {
		if (dataList != null) {
			if (mLabelFlag) {
				// In label mode the whole label list is reloaded from the database rather than
				// edited in memory.
				initData();
			} else {
				if (mImageList.size() > 0) {
					for (int i = 0; i < dataList.size(); i++) {
						List<CloudImageData> timeList = mImageList.get(0)
								.getList();
						if (timeList != null && timeList.size() > 0) {
							for (int n = 0; n < timeList.size(); n++) {
								if (dataList.get(i).getId() == timeList.get(n)
										.getId()) {
									timeList.remove(n);
								}
							}
						}
					}
				}
				mAdapterTime.notifyDataSetChanged();
			}
		}
		selectAll(false);
	}

	public boolean getLabelEnable() {
		// True while one label's images are shown rather than the label list.
		return !mLabelFlag;
	}

	@Override
	public void onLoadMore(int persition) {
		// Loads more images for the group at the given position and posts the results to the
		// time-axis adapter's handler.
		N2Database.getImageGroupData(0, mImageList.get(persition), true,
				mAdapterTime.getHandler());
	}

	@Override
	public void updateData(int type, final List<CloudObjectData> list) {
		super.updateData(type, list);

		// Type 324 triggers a full reload on the UI thread because initData touches adapters and
		// views.
		if (type == 324) {
			((Activity) mContext).runOnUiThread(new Runnable() {

				@Override
				public void run() {
					initData();
				}
			});
		} else {
			// Stored only for non-324 updates, before the callbacks that read it are created or
			// run.
			mUpdateList = list;
			if (mUpdateUIUtils == null) {
				mUpdateUIUtils = new UpdateUIUtils(new UpdateUIUtils.UpdateResult() {

					@Override
					public void onResult() {
						initData();
						selectAll(false);

					}

					@Override
					public void onResult(Object object) {
						Object dbObject = object;
						if (UpdateUIUtils.ifMeetUpdateCondiction(mUpdateList,
								DataType.Image)) {
							// Reloads only when the reported object is the same instance as the
							// current time-axis list, which is an identity check rather than an
							// equality check.
							if (mImageList == dbObject) {
								initData();
							}
						}

					}

					@Override
					public void onResult(int persition, Object object) {
						Object dbObject = object;
						if (dbObject == mImageList) {
							// COUNT_SEVEN groups are loaded with false as the third argument, and
							// all other groups with true.
							if (mImageList.get(persition).getImageType() == ImageGroupData.ImageGroupType.COUNT_SEVEN) {
								N2Database.getImageGroupData(0,
										mImageList.get(persition), false,
										mAdapterTime.getHandler());
							} else {
								N2Database.getImageGroupData(0,
										mImageList.get(persition), true,
										mAdapterTime.getHandler());
							}
						}

					}
				});
			}
			// Label mode passes only the label list, while time-axis mode also passes the incoming
			// list.
			if (mLabelFlag) {
				mUpdateUIUtils.update(type, mListView, mList);
			} else {
				mUpdateUIUtils.updateImage(type, mListView, mImageList, list);
			}
		}
	}
}
