/*
 * Shows every song in a single list with a letter side bar and pull-to-refresh. initData swaps in
 * an empty list and starts a MusicThread, which reads the songs for each side-bar letter on its
 * own thread and posts each batch to the UI thread to append. Tapping a song opens the share popup
 * over a dimmed window. updateData chooses between a full reload and a redraw for reported
 * changes. The host reads or clears the selection through getSelectList, selectAll and remove.
 */
package com.n2.familycloud.ui.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.TextView;

import com.n2.familycloud.R;
import com.n2.familycloud.data.CloudAudioData;
import com.n2.familycloud.data.CloudFileData;
import com.n2.familycloud.data.CloudObjectData;
import com.n2.familycloud.db.DataType;
import com.n2.familycloud.db.N2Database;
import com.n2.familycloud.inface.OnSelectCountListener;
import com.n2.familycloud.inface.XMPPCallback;
import com.n2.familycloud.ui.adapter.MusicAdapter;
import com.n2.familycloud.ui.util.RefreshDatabaseForSambaUtil;
import com.n2.familycloud.ui.util.UpdateUIUtils;
import com.n2.familycloud.ui.view.AutoListView;
import com.n2.familycloud.ui.view.MyLetterListView;
import com.n2.familycloud.ui.view.ShareFromMePopWindow;

import java.util.ArrayList;
import java.util.List;

/**
 * All songs, one list in letter order of their names (the first tab of the music library).
 */
@SuppressLint("ValidFragment")
public class MusicSingleFragment extends XMPPFragment {
	private MyLetterListView mLetterSideBar;
	private MusicAdapter mAdapter;
	private OnSelectCountListener mOnSelectCountListener;
	private AutoListView mListView;
	private Context mContext;
	private List<CloudObjectData> mList;
	private TextView lib_music_text;
	private MusicThread mMusicThread = null;
	private int mType;
	private UpdateUIUtils mUpdateUIUtils;
	private List<CloudObjectData> mUpdateList;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// The cast is what checks the activity's type. mContext is set only if the cast
			// succeeds, and a failure is rethrown with a readable message.
			mOnSelectCountListener = (OnSelectCountListener) activity;
			mContext = activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString() + " must implement OnSelectCountListener");
		}
	}

	@SuppressLint("InflateParams")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.lib_music_single_layout, null);
		setUpView(view);
		// The first page is shown before any page change, so it loads itself.
		initData();
		return view;
	}

	/**
	 * Must run before initData, because initData sets the adapter on the mListView found here.
	 */
	public void setUpView(View view) {
		mShareFromMePopWindow = new ShareFromMePopWindow(mContext);
		mListView = (AutoListView) view.findViewById(R.id.music_single_listview);
		mLetterSideBar = (MyLetterListView) view.findViewById(R.id.music_single_letter_lv);
		lib_music_text = (TextView) view.findViewById(R.id.lib_music_text);

		mLetterSideBar.setVisibility(View.VISIBLE);
		mLetterSideBar.setOnSelectChangedListener(new MyLetterListView.OnSelectChangedListener() {

			@Override
			public void onSelectChangedListener(String specialField) {
				// Scans in list order and jumps to the first song whose header equals the letter;
				// this relies on MusicThread appending songs letter by letter. With no match, the
				// list stays where it is.
				for (int i = 0; i < mList.size(); i++) {
					if (specialField.equals(((CloudFileData) mList.get(i)).getHeader())) {
						// Adds 1 to skip the list's header view.
						mListView.setSelection(i + 1);
						break;
					}
				}
			}
		});

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Converts the list view's position into an mList index by subtracting the header
				// views.
				int position2 = position - mListView.getHeaderViewsCount();
				if (mList.get(position2) instanceof CloudAudioData) {
					// Only one popup at a time. If setData returns false, the popup stays closed
					// and the window is not dimmed.
					if (!mShareFromMePopWindow.isShowing()) {
						if (mShareFromMePopWindow.setData((CloudAudioData) mList.get(position2))) {
							mShareFromMePopWindow.showAtLocation(mListView,
									Gravity.CENTER, 0, 0);
							backgroundAlpha(mContext, 0.4f);
						}
					}
				}
			}
		});

		mListView.setOnRefreshListener(new AutoListView.OnRefreshListener() {

			@Override
			public void onRefresh() {
				// Refresh is handed to RefreshDatabaseForSambaUtil, and the spinner ends straight
				// away without waiting for a result.
				RefreshDatabaseForSambaUtil refreshDatabaseForSamba = new RefreshDatabaseForSambaUtil(mContext, mAppliation);
				refreshDatabaseForSamba.requestdifferDabase();
				mListView.setRefreshFinish();
			}
		});
	}

	/**
	 * Stops a loader still running before mList is replaced.
	 */
	public void initData() {
		// Any batches the old thread already posted run later on this UI thread. By then its stop
		// flag is set below, so they do not append to the new list.
		mList = new ArrayList<CloudObjectData>();
		mAdapter = new MusicAdapter(mContext, mList, mOnSelectCountListener);
		mListView.setAdapter(mAdapter);
		if (mMusicThread != null) {
			mMusicThread.setStopState();
			mMusicThread = null;
		}
		mMusicThread = new MusicThread();
		mMusicThread.start();
	}

	/**
	 * Returns a new list of the selected items in display order. It is empty, not null, before any
	 * data is loaded.
	 */
	public List<CloudObjectData> getSelectList() {
		List<CloudObjectData> data = new ArrayList<CloudObjectData>();
		if (mList != null) {
			for (int i = 0; i < mList.size(); i++) {
				if (mList.get(i).isSelected()) {
					data.add(mList.get(i));
				}
			}
		}
		return data;
	}

	/**
	 * One level only, so back is left to the activity.
	 */
	@Override
	public boolean onKeyBack() {
		return false;
	}

	public void selectAll(boolean selectAll) {
		mAdapter.setSelectAll(selectAll);
	}

	/**
	 * Removes the given items from the shown list by equals, then clears every selection. A null
	 * list only clears the selections.
	 */
	public void remove(List<CloudObjectData> list) {
		if (list != null) {
			mList.removeAll(list);
		}
		selectAll(false);
	}

	@Override
	public void updateData(final int action, final List<CloudObjectData> list) {
		super.updateData(action, list);
		// Kept in a field because the UpdateUIUtils callback, created once, reads the latest
		// action when it fires.
		mType = action;
		// Action 324 rebuilds the whole list on the UI thread.
		if (action == 324) {
			((Activity) mContext).runOnUiThread(new Runnable() {
				public void run() {
					initData();
				}
			});
		} else {
			// Also kept for onResult(Object), which tests the latest change list against the audio
			// type.
			mUpdateList = list;
			// Created once and reused, so its callbacks read the current field values rather than
			// those of the first call.
			if (mUpdateUIUtils == null) {
				mUpdateUIUtils = new UpdateUIUtils(new UpdateUIUtils.UpdateResult() {

					@Override
					public void onResult() {
						// Actions 399 and 302 reload from the database. Other actions only redraw
						// the current list.
						if (mType == 399 || mType == 302) {
							initData();
						} else {
							mAdapter.notifyDataSetChanged();
						}
						selectAll(false);
					}

					@Override
					public void onResult(Object obj) {
						if (UpdateUIUtils.ifMeetUpdateCondiction(mUpdateList, DataType.Audio)) {
							// Redraws only when the reported object is, by identity, the list now
							// shown. A result for a list that initData has replaced is ignored.
							if (mList == obj) {
								mAdapter.notifyDataSetChanged();
								selectAll(false);
							}
						}
					}

					@Override
					public void onResult(int flag, Object obj) {
					}
				});
			}
			mUpdateUIUtils.update(action, mListView, mList, list);
		}
	}

	@Override
	public void transfer(final XMPPCallback.CallbackState callbackState, final String fileid) {
		super.transfer(callbackState, fileid);
		// Only a successful transfer marks the file as downloaded; other states go no further than
		// the parent.
		if (callbackState == XMPPCallback.CallbackState.SUCCESSED) {
			mAdapter.downloadFinished(fileid);
		}
	}

	/**
	 * Dims the window behind the popup; the context must be an Activity.
	 */
	public void backgroundAlpha(Context context, float bgAlpha) {
		// Lowers the alpha of the whole activity window, for example to 0.4 when a song is tapped.
		// This class never sets the alpha back to 1.0.
		WindowManager.LayoutParams lp = ((Activity) context).getWindow().getAttributes();
		lp.alpha = bgAlpha; //0.0-1.0
		((Activity) context).getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		((Activity) context).getWindow().setAttributes(lp);
	}

	/**
	 * Loads the songs one side-bar letter at a time, so the first letters show before the rest
	 * are read.
	 */
	private class MusicThread extends Thread {
		private boolean mStopState = false;

		@Override
		public void run() {
			// Runs off the UI thread and only reads the side bar's letters and the database; every
			// list and view change is posted back.
			List<String> letters = mLetterSideBar.getLetterArray();
			for (int i = 0; i < letters.size() && !mStopState; i++) {
				final List<CloudObjectData> datas = N2Database.getAudioFile(null, null, letters.get(i));
				// True only for the last letter: with letters a, b, c it is true only at i = 2. So
				// the no-songs message can appear only after every letter has been read.
				final boolean state = (i >= letters.size() - 1);
				mListView.post(new Runnable() {

					@Override
					public void run() {
						// Checked again when the batch runs, since the thread may be stopped after
						// posting but before the batch runs.
						if (!mStopState) {
							mList.addAll(datas);
							mAdapter.notifyDataSetChanged();
							// An empty library shows the no-songs text in place of the list. If
							// songs arrive later, the else branch swaps the list back in.
							if (state && mList.size() == 0) {
								lib_music_text.setText(mContext.getString(R.string.text_no_music_song));
								lib_music_text.setVisibility(View.VISIBLE);
								mListView.setVisibility(View.GONE);
							} else if (mList.size() > 0 && mListView.getVisibility() == View.GONE) {
								lib_music_text.setVisibility(View.GONE);
								mListView.setVisibility(View.VISIBLE);
							}
						}
					}
				});
			}
		}

		/**
		 * Ends the loop before its next letter and makes batches not yet run skip themselves. A
		 * database read already under way still finishes.
		 */
		public void setStopState() {
			mStopState = true;
		}
	}
}
