/*
 * Shows the device's photos grouped on a year time axis and lets the user select them for upload
 * or for the safe box. initView queries HybroadMediaStoryDatabase with type 2, and when groups
 * exist getImageDatas builds the adapter and loads each group's images in the background through
 * the adapter's handler. Selection changes come back through mOnSelectCountListener, which either
 * shows or hides the safe-box bar or hands the selected files to the UploadPathView. onResume
 * chooses the upload folder, and the safe-box button uses that folder to send every selected file
 * over XMPP before clearing the selection.
 */
package com.n2.familycloud.ui.fragment;

import a_vcard.android.util.Log;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.n2.familycloud.R;
import com.n2.familycloud.data.LocalFileData;
import com.n2.familycloud.data.LocalImageTimeData;
import com.n2.familycloud.db.HybroadDataBase;
import com.n2.familycloud.db.HybroadMediaStoryDatabase;
import com.n2.familycloud.inface.OnSelectCountListener;
import com.n2.familycloud.ui.adapter.UploadImageTimeAxisYearAdapter;
import com.n2.familycloud.ui.toast.ReminderToast;
import com.n2.familycloud.ui.view.UploadPathView;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("ValidFragment")
public class UploadTimeAxisYearFragment extends UploadBaseFragment implements
		View.OnClickListener {

	/**
	 * Assigned in onAttach before the view is built; initView and every background load depend on
	 * it.
	 */
	private Context mContext;
	private UploadImageTimeAxisYearAdapter mImageAdapter;
	private UploadPathView mUploadPathView;
	private ListView mListView;
	/**
	 * Period groups returned by getImageTime with type 2; each group's file list is filled later
	 * by the background loads.
	 */
	private List<LocalImageTimeData> imageTime;
	/**
	 * Class-wide static flag shared by all instances. When true, a selection change shows or hides
	 * the safe-box bar instead of updating the path view.
	 */
	private static Boolean mStartFragment = false;
	private LinearLayout mLlAddToSafeBox;
	private Button mAddToSafeBox;
	private TextView uploadFragment_no_photo;

	@Override
	public void onAttach(Activity activity) {
		mContext = activity;

		super.onAttach(activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup pContainerViewGroup, Bundle pSavedInstanceStateBundle) {

		View mRecorderView = inflater.inflate(R.layout.fragment_pic_time, null);

		initView(mRecorderView);
		return mRecorderView;
	}

	/**
	 * With _count == -2 every still-selected file is removed from the path view and an empty list
	 * is passed on. Otherwise the selected files are gathered in group order. In safe-box mode
	 * only the count matters: 0 or -2 hides the bar and 1 or more shows it.
	 */
	private OnSelectCountListener mOnSelectCountListener = new OnSelectCountListener() {

		@Override
		public void onSelectCount(int _selectionId, int _count, int _status) {
			mImageAdapter.notifyDataSetChanged();

			List<LocalFileData> selectList = new ArrayList<LocalFileData>();
			for (int i = 0; i < imageTime.size(); i++) {
				List<LocalFileData> list = imageTime.get(i).getList();
				// Groups with a null list are skipped here, though setSelectAll and onClick read
				// the list without this check.
				if (list != null) {
					for (int j = 0; j < list.size(); j++) {
						if (list.get(j).isSelector()) {
							if (_count == -2) {
								mUploadPathView.removeSelectData(list.get(j));
							} else {
								selectList.add(list.get(j));
							}
						}
					}
				}
			}
			if (mStartFragment) {
				if (_count <= 0) {
					mLlAddToSafeBox.setVisibility(View.GONE);
				} else {
					mLlAddToSafeBox.setVisibility(View.VISIBLE);
				}
			} else {

				mUploadPathView.setSelectList(selectList);
			}

		}
	};



	/**
	 * Loads a further group on request from LocalImageTimeData, using type 2 like the year query,
	 * on a background thread.
	 */
	private LocalImageTimeData.AddMoreCallBack mAddMoreCallBack = new LocalImageTimeData.AddMoreCallBack() {

		@Override
		public void addMore(final LocalImageTimeData day) {
			new AsyncTask<Void, Void, Void>() {

				@Override
				protected Void doInBackground(Void... params) {

					HybroadMediaStoryDatabase.getImage(mContext,2, day,
							mImageAdapter.getHandler());
					return null;
				}

			}.execute();

		}
	};

	/**
	 * Reads mContext from onAttach and the inherited mAppliation and mMessageFromFagmentInterface.
	 * It chooses between the list and the no-photo text and always attaches the refresh listener
	 * at the end.
	 */
	private void initView(View _pView) {
		mLlAddToSafeBox = (LinearLayout) _pView.findViewById(R.id.UploadDocFragment_addToSafeBox_ll);
		mAddToSafeBox = (Button) _pView.findViewById(R.id.safeBox_addToSafeBox);
		uploadFragment_no_photo = (TextView) _pView.findViewById(R.id.uploadFragment_no_photo);
		mAddToSafeBox.setOnClickListener(this);
		mListView = (ListView) _pView.findViewById(R.id.listView_uploadpathview_image);
		mUploadPathView = (UploadPathView) _pView.findViewById(R.id.uploadpathview_image2);
		mUploadPathView.setTextString(getResources().getString(R.string.upload_path));
		mUploadPathView.setApplication(mAppliation);
		// Marks the path view as serving the year axis; the month fragment passes month.
		mUploadPathView.setStype("year");
		mUploadPathView
				.setmMessageFromFagmentInterface(mMessageFromFagmentInterface);
		Log.i("sda", MediaStore.Images.Media.EXTERNAL_CONTENT_URI.toString());
		// When the result is empty or null, no adapter is created, so a later call to setSelectAll
		// would find mImageAdapter null; the refresh listener checks for it.
		imageTime = HybroadMediaStoryDatabase.getImageTime(mContext,2);
		if (imageTime == null || imageTime.size() <= 0) {
			uploadFragment_no_photo.setText(getActivity().getString(R.string.text_noUpload_photo));
			uploadFragment_no_photo.setVisibility(View.VISIBLE);
			mListView.setVisibility(View.GONE);
		} else {
			getImageDatas();
			mListView.setVisibility(View.VISIBLE);
			uploadFragment_no_photo.setVisibility(View.GONE);
		}
		UploadPathListener();
	}

	/**
	 * Unlike the month adapter, this one also receives mUploadPathView. The list gets the adapter
	 * before the background task starts, and the task walks every group in order, passing results
	 * through the adapter's handler.
	 */
	public void getImageDatas() {

		mImageAdapter = new UploadImageTimeAxisYearAdapter(mContext,
				imageTime, mAddMoreCallBack, mOnSelectCountListener,
				UploadTimeAxisYearFragment.this, mUploadPathView);
		mListView.setAdapter(mImageAdapter);
		new AsyncTask<Void, Void, Void>() {

			@Override
			protected Void doInBackground(Void... params) {
				if (imageTime != null) {
					for (LocalImageTimeData localImageTimeData : imageTime) {

						HybroadMediaStoryDatabase.getImage(mContext, 2,
								localImageTimeData,
								mImageAdapter.getHandler());
					}
				}
				return null;
			}

		}.execute();

	}

	/**
	 * A file is changed only if it is already selected, so false clears every selection. The
	 * listener is then called once, with -2 when clearing or 0 when selecting, and the safe-box
	 * bar is hidden first.
	 */
	public void setSelectAll(boolean isSelector) {
		int count = 0;
		for (int i = 0; i < imageTime.size(); i++) {
			List<LocalFileData> list = imageTime.get(i).getList();
			for (int j = 0; j < list.size(); j++) {
				if (list.get(j).isSelector()) {
					if (list.get(j).isSelector() != isSelector) {

						list.get(j).setIsSelector(isSelector);
					}
				}
			}
		}
		// -2 tells the listener that the selection was cleared
		if (!isSelector) {
			count = -2;
		}
		if (mOnSelectCountListener != null) {
			mLlAddToSafeBox.setVisibility(View.GONE);
			mOnSelectCountListener.onSelectCount(0, count, 0);
		}
		mImageAdapter.notifyDataSetChanged();
	}

	/**
	 * Picks the upload folder on every resume. A path ending in user name plus slash gets
	 * Pictures/ added, so /d/u2/ becomes /d/u2/Pictures/ for user u2. Another path is kept only if
	 * getFolderID returns 0 or more; otherwise the user path plus /Pictures/ is used.
	 */
	@Override
	public void onResume() {
		super.onResume(); 
		String ibPath = mAppliation.getIceBoxPath();
		if (ibPath != null) {
			if (ibPath.endsWith(mAppliation.getUserName() + "/")) {
				mUploadPathView.setUploadpath(ibPath + "Pictures/");
			} else {
				int folderId = HybroadDataBase.getFolderID(ibPath);
				if (folderId > -1) {
					mUploadPathView.setUploadpath(ibPath);
				} else {
					mUploadPathView.setUploadpath(HybroadDataBase.getUserPath()
							+ "/" + "Pictures/");
				}
			}
		} else {
			mUploadPathView.setUploadpath(HybroadDataBase.getUserPath() + "/"
					+ "Pictures/");
		}
	}

	/**
	 * The refresh redraws rows only when isShow is true.
	 */
	private void UploadPathListener() {
		mUploadPathView.setOnRefreshListener(new UploadPathView.OnRefreshListener() {

			@Override
			public void OnRefresh(boolean isShow) {
				if (isShow && mImageAdapter != null) {

					mImageAdapter.notifyDataSetChanged();
				}
			}
		});
	}

	/**
	 * Changes the static flag read by the selection listener, so it affects every instance of this
	 * class at once.
	 */
	public static void isStartFromSafeBox(Boolean b) {

		if (b != mStartFragment) {
			mStartFragment = b;

		}

	}

	/**
	 * For each selected file, the target is the upload path followed by the file name, for example
	 * /p/Pictures/ plus b.png. One message is sent per file, then a start toast is shown and
	 * setSelectAll(false) clears the selection.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.safeBox_addToSafeBox:
			for (int i = 0; i < imageTime.size(); i++) {
				List<LocalFileData> list = imageTime.get(i).getList();
				for (int j = 0; j < list.size(); j++) {
					if (list.get(j).isSelector()) {

						if (list.get(j) instanceof LocalFileData) {
							mAppliation
									.getXmppInteractiveManager()
									.sendMessageXpp(
											mUploadPathView.getUploadPath()
													+ list.get(j).getName(),
											list.get(j), true);
						}
					}
				}
			}
			ReminderToast
					.show(mContext, R.string.XMPP_uploadstart);
			setSelectAll(false);
			break;
		default:
			break;
		}
	}

}
