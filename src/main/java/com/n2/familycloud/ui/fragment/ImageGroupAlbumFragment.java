/*
 * Shows image folders as an album list and, after a folder is tapped, that folder's images on a
 * time axis, both in one AutoListView whose adapter depends on mAublmFlag. initData loads the data
 * for the current mode on a background thread and posts it to mHandler with a load generation
 * number. The handler stores the list and calls updateUI, which builds the matching adapter.
 * Tapping a folder and onKeyBack switch the mode and call initData again. Selection, removal and
 * updates from the server all act on the current mode's adapter, and the host activity must
 * implement OnSelectCountListener.
 */
package com.n2.familycloud.ui.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import com.n2.familycloud.db.ObtainCountThread;
import com.n2.familycloud.inface.OnSelectCountListener;
import com.n2.familycloud.thread.ReadImageThread;
import com.n2.familycloud.ui.adapter.GroupImageAlbumAdapter;
import com.n2.familycloud.ui.adapter.LibImageTimeAxisAdapter;
import com.n2.familycloud.ui.util.CloudIconLoader;
import com.n2.familycloud.ui.util.RefreshDatabaseForSambaUtil;
import com.n2.familycloud.ui.util.UpdateUIUtils;
import com.n2.familycloud.ui.view.AutoListView;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("SimpleDateFormat")
public class ImageGroupAlbumFragment extends XMPPFragment implements ImageGroupData.LoadMoreCallBack {

	private final static String TAG = "ImageGroupAlbumFragment";
	private final static boolean BUG = true;
	private int mFolderId = 0;
	private String mDir = null;

	private GroupImageAlbumAdapter mAdapterAlbum;
	private LibImageTimeAxisAdapter mAdapterTime;
	private ObtainCountThread mObtainCountThread;
	private AutoListView mListView;
	private Context mContext;
	private OnSelectCountListener mOnSelectCountListener;

	private TextView text;

	private List<ImageGroupData> mImageList = new ArrayList<ImageGroupData>();

	private ReadImageThread mReadImageThread;
	private static final int LOADING_SUCCESS_ALBUM = 0;
	private static final int LOADING_SUCCESS_TIME = 1;
	private UpdateUIUtils mUpdateUIUtils = null;
	private CloudIconLoader mCloudIconLoader = null;
	private View view;
	private List<CloudObjectData> mList;
	/**
	 * True while the folder album is shown, false while one folder's images are shown on the time
	 * axis; getSelectData, selectAll, remove and updateData all branch on it.
	 */
	private boolean mAublmFlag = true;
	/**
	 * Raised by each initData call; each result message carries the value that was current when
	 * its load started.
	 */
	private int mLoadGeneration = 0;
	/**
	 * Volatile so that a callback running on another thread sees the list from the latest
	 * updateData call.
	 */
	private volatile List<CloudObjectData> mUpdateList;

	private Handler mHandler = new Handler() {

		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			// Drops the result of any load that a later initData call has superseded. For example,
			// if a folder is tapped (generation 2) before the album query of generation 1 returns,
			// the generation-1 message is ignored.
			if (msg.arg1 != mLoadGeneration) {
				return;
			}
			if (msg.what == LOADING_SUCCESS_ALBUM) {
				mList = (List<CloudObjectData>) msg.obj;
				// The refresh text becomes the list's empty view only once album data has arrived,
				// not while the first query is still running.
				mListView.setEmptyView(text);
				updateUI();
			} else if (msg.what == LOADING_SUCCESS_TIME) {
				mImageList = (List<ImageGroupData>) msg.obj;
				updateUI();
			}

		}

	};

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// Fails at attach time when the host cannot receive selection counts, because item
			// clicks and initData report counts through it.
			mOnSelectCountListener = (OnSelectCountListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement OnSelectCountListener");
		}	
	}

	@SuppressLint("InflateParams") @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(
				R.layout.lib_image_groupalbum_layout, null);
		mContext = view.getContext();
		setUpView(view);			
		// Starts the first load in album mode, since mAublmFlag starts out true.
		initData();

		return view;
	}

	public void setUpView(View view) {
		mCloudIconLoader = new CloudIconLoader(mContext);
		mListView = (AutoListView) view.findViewById(R.id.image_album_listview);
		text = (TextView) view.findViewById(R.id.libimage_refresh_text);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// position is offset by one for the list header
				if (mAublmFlag && mList.get(position-1) instanceof CloudFolderFileData) {
					// Clears the host's selection count before the folder's images replace the
					// album.
					mOnSelectCountListener.onSelectCount(0, 0, 0);
					// The folder id and mount directory are the keys that initData later passes to
					// N2Database.getImageData in time-axis mode.
					mFolderId = mList.get(position-1).getFolderID();
					mDir = mList.get(position-1).getMntDir();
					// The flag must flip before initData so that it takes the time-axis branch.
					mAublmFlag = false;
					initData();
				}

			}
		});
		mListView.setOnRefreshListener(new AutoListView.OnRefreshListener() {

			@Override
			public void onRefresh() {
				RefreshDatabaseForSambaUtil util = new RefreshDatabaseForSambaUtil(
						mContext, mAppliation);
				// Asks for a database resync and ends the pull-to-refresh state at once, without
				// waiting for any new data.
				util.requestdifferDabase();
				mListView.setRefreshFinish();
			}
		});
	}

	@SuppressLint("SimpleDateFormat")
	public void updateUI() {
		Log.e(TAG, "updataUI" + mAublmFlag);
		if (mAublmFlag) {
			// Drops the time-axis adapter so that only the album adapter is referenced in album
			// mode.
			if (mAdapterTime != null) {
				mAdapterTime = null;
			}
			// No adapter is built for an empty list, so the list keeps whatever adapter it already
			// had.
			if (mList.size() != 0) {
				mAdapterAlbum = new GroupImageAlbumAdapter(mContext, mList,
						mOnSelectCountListener, mCloudIconLoader);
				mListView.setAdapter(mAdapterAlbum);
			}
		} else {
			if (mAdapterAlbum != null) {
				mAdapterAlbum = null;
			}
			mAdapterTime = new LibImageTimeAxisAdapter(mContext, mImageList,
					mAppliation.getXmppInteractiveManager(),
					mOnSelectCountListener, this);
			mListView.setAdapter(mAdapterTime);
		}
	}

	@Override
	public boolean onKeyBack() {
		// Returns true when the back press was used to leave a folder for the album, and false in
		// album mode so that the caller can handle it.
		boolean result = true;
		if (!mAublmFlag) {
			mAublmFlag = true;
			initData();
		} else {
			result = false;
		}
		return result;
	}

	public void initData() {
		if (mReadImageThread != null) {
			mReadImageThread.setStopState();
			mReadImageThread = null;
		}
		if (mObtainCountThread != null) {
			mObtainCountThread.setStopState();
			mObtainCountThread = null;
		}
		if (mOnSelectCountListener != null) {
			mOnSelectCountListener.onSelectCount(0, 0, 0);
		}

		// Captures the new generation so the handler can match the worker's message against
		// mLoadGeneration.
		final int generation = ++mLoadGeneration;
		if (mAublmFlag) {
			// Discards the other mode's data and adapter before loading this mode.
			if (mImageList != null && mImageList.size() > 0) {
				mImageList = new ArrayList<ImageGroupData>();
				mAdapterTime = null;
			}
			new Thread() {
				public void run() {
					// The new list is built off the UI thread and handed to the handler, which
					// keeps only the latest load; the count loop below changes only folder entries.
					List<CloudObjectData> list = N2Database.getGroupData(3,
							CloudFolderFileData.GroupType.Folder);
					for (int i = 0; i < list.size(); i++) {
						if (list.get(i) instanceof CloudFolderFileData) {
							CloudFolderFileData data = (CloudFolderFileData) list
									.get(i);
							// Each folder's count comes from its own database query, so the
							// album's load time grows with the number of folders.
							int count = N2Database.getGroupFileCount(
									data.getType(), data);
							data.setCount(count);
						}
					}
					// arg1 carries the generation, and obj carries the finished list for the
					// handler to cast back.
					mHandler.obtainMessage(LOADING_SUCCESS_ALBUM, generation, 0, list).sendToTarget();
				};
			}.start();
		} else {
			if (mList != null && mList.size() > 0) {
				mList = new ArrayList<CloudObjectData>();
				mAdapterAlbum = null;
			}
			new Thread() {
				public void run() {
					// Loads the tapped folder's images grouped for the time axis, using mDir and
					// mFolderId set by the click handler.
					List<ImageGroupData> list = N2Database.getImageData(mDir, mFolderId, null,
							null, null);
					mHandler.obtainMessage(LOADING_SUCCESS_TIME, generation, 0, list).sendToTarget();
				};
			}.start();
		}
	}

	public void releaseData() {
		if (mReadImageThread != null) {
			mReadImageThread.setStopState();
			mReadImageThread = null;
		}
		if (mObtainCountThread != null) {
			mObtainCountThread.setStopState();
			mObtainCountThread = null;
		}
		// flag is true only when the current mode's list has at least one entry; otherwise nothing
		// is released.
		boolean flag = mAublmFlag ? mList != null && mList.size() >= 1
				: mImageList != null && mImageList.size() >= 1;
		if (flag) {
			// Each non-empty list is swapped for a new empty list with a fresh adapter over it,
			// and then only the current mode's adapter is attached, so the view shows an empty
			// list.
			if (mImageList != null && mImageList.size() > 0) {
				mImageList = new ArrayList<ImageGroupData>();
				mAdapterTime = new LibImageTimeAxisAdapter(mContext, mImageList,
						mAppliation.getXmppInteractiveManager(),
						mOnSelectCountListener, this);
			}
			if (mList != null && mList.size() > 0) {
				mList = new ArrayList<CloudObjectData>();
				mAdapterAlbum = new GroupImageAlbumAdapter(mContext, mList,
						mOnSelectCountListener, mCloudIconLoader);
			}
			if (mAublmFlag) {
				mAdapterTime = null;
				mListView.setAdapter(mAdapterAlbum);
			} else {
				mAdapterAlbum = null;
				mListView.setAdapter(mAdapterTime);
			}
		}
	}

	public List<CloudObjectData> getSelectData() {
		List<CloudObjectData> dataList = null;
		// Reads the selection from the current mode's adapter, which updateUI or releaseData must
		// have built.
		dataList = mAublmFlag ? mAdapterAlbum.getSelectData() : mAdapterTime
				.getSelectData();
		return dataList;
	}

	public void selectAll(boolean select) {
		if (mAublmFlag) {
			mAdapterAlbum.setSelectAll(select);
		} else {
			mAdapterTime.selectAll(select);
		}
	}

	public void remove(List<CloudObjectData> dataList) {
		if (BUG) {
			Log.i(TAG, "remove");
		}

		if (dataList != null) {
			if (mAublmFlag) {
				mList.removeAll(dataList);
			} else {
				if (mImageList.size() > 0) {
					for (int i = 0; i < dataList.size(); i++) {
						// Only the first time group, at index 0, is searched, and items are
						// matched by getId.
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
		// Clears the selection after removal in either mode.
		selectAll(false);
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
		mUpdateList = list;

		// Type 324 triggers a full reload, which runOnUiThread places on the UI thread because
		// initData touches adapters and views.
		if (type == 324) {
			((Activity) mContext).runOnUiThread(new Runnable() {

				@Override
				public void run() {
					initData();
				}
			});
		} else {
			if (mUpdateUIUtils == null) {
				// Created once and reused. The callbacks read fields when they run, including the
				// list of the latest call.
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
							// Reloads only when the object that UpdateUIUtils reports is the same
							// instance as the current time-axis list; a list replaced by a later
							// initData no longer matches.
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
							// all other groups with true, which is the same call onLoadMore makes.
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
			// Album mode passes only the album list, while time-axis mode also passes the incoming
			// list.
			if (mAublmFlag) {
				mUpdateUIUtils.update(type, mListView, mList);
			} else {
				mUpdateUIUtils.updateImage(type, mListView, mImageList, list);
			}
		}

	}
}
