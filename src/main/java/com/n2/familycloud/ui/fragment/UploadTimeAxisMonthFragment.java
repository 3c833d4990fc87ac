/*
 * Shows the device's photos grouped on a month time axis and lets the user pick some for upload.
 * initView asks HybroadMediaStoryDatabase for the groups with type 1 and builds the adapter. A
 * background task then fills each group and hands the results to the adapter's handler. Each
 * selection change reaches mOnSelectCountListener, which scans every group for selected files and
 * either toggles the safe-box bar or passes the selection to the UploadPathView. The safe-box
 * button sends each selected file through the XMPP manager to the upload path that onResume
 * computes, then clears the selection.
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
import com.n2.familycloud.ui.adapter.UploadImageTimeAxisMonthAdapter;
import com.n2.familycloud.ui.toast.ReminderToast;
import com.n2.familycloud.ui.view.UploadPathView;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("ValidFragment")
public class UploadTimeAxisMonthFragment extends UploadBaseFragment implements
		View.OnClickListener {

	/**
	 * Set in onAttach, which runs before onCreateView, so initView and the background tasks can
	 * read it.
	 */
	private Context mContext;
	private UploadImageTimeAxisMonthAdapter mImageAdapter;
	private UploadPathView mUploadPathView;
	private ListView mListView;
	/**
	 * One LocalImageTimeData per period. It is null or empty when getImageTime finds nothing, and
	 * then no adapter is built.
	 */
	private List<LocalImageTimeData> imageTime;
	/**
	 * Static, so one value is shared by every instance of this class. When true, selection changes
	 * drive the safe-box bar instead of the upload path view.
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
	 * A _count of -2 means the selection was cleared: selected files go to removeSelectData and
	 * the list handed on stays empty. Any other count collects the selected files. In safe-box
	 * mode a count of zero or less hides the bar, while a count of 3, for example, shows it.
	 */
	private OnSelectCountListener mOnSelectCountListener = new OnSelectCountListener() {

		@Override
		public void onSelectCount(int _selectionId, int _count, int _status) {
			mImageAdapter.notifyDataSetChanged();

			List<LocalFileData> selectList = new ArrayList<LocalFileData>();
			for (int i = 0; i < imageTime.size(); i++) {
				List<LocalFileData> list = imageTime.get(i).getList();
				// A group whose list is null has nothing to scan and is skipped.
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
	 * LocalImageTimeData calls this to load one more group. Type 1 matches the month query in
	 * initView, and the load runs off the UI thread.
	 */
	private LocalImageTimeData.AddMoreCallBack mAddMoreCallBack = new LocalImageTimeData.AddMoreCallBack() {

		@Override
		public void addMore(final LocalImageTimeData day) {
			new AsyncTask<Void, Void, Void>() {

				@Override
				protected Void doInBackground(Void... params) {

					HybroadMediaStoryDatabase.getImage(mContext,1, day,
							mImageAdapter.getHandler());
					return null;
				}

			}.execute();

		}
	};

	/**
	 * Needs onAttach to have run, because it reads mContext and the inherited mAppliation. It then
	 * wires the views, either fills the list or shows the empty-text message, and attaches the
	 * refresh listener.
	 */
	private void initView(View _pView) {
		mLlAddToSafeBox = (LinearLayout) _pView.findViewById(R.id.UploadDocFragment_addToSafeBox_ll);
		mAddToSafeBox = (Button) _pView.findViewById(R.id.safeBox_addToSafeBox);
		mAddToSafeBox.setOnClickListener(this);
		mListView = (ListView) _pView.findViewById(R.id.listView_uploadpathview_image);
		mUploadPathView = (UploadPathView) _pView.findViewById(R.id.uploadpathview_image2);
		uploadFragment_no_photo = (TextView) _pView.findViewById(R.id.uploadFragment_no_photo);
		mUploadPathView.setTextString(getResources().getString(R.string.upload_path));
		mUploadPathView.setApplication(mAppliation);
  
        mUploadPathView.setStype("month"); 
 
		mUploadPathView
				.setmMessageFromFagmentInterface(mMessageFromFagmentInterface);
		Log.i("sda", MediaStore.Images.Media.EXTERNAL_CONTENT_URI.toString());
		// Type 1 selects this fragment's grouping; the year fragment passes 2.
		imageTime = HybroadMediaStoryDatabase.getImageTime(mContext,1);
		if (imageTime == null || imageTime.size() <= 0) {
			uploadFragment_no_photo.setText(getActivity().getString(R.string.text_noUpload_photo));
			uploadFragment_no_photo.setVisibility(View.VISIBLE);
			mListView.setVisibility(View.GONE);
		} else {
			getImageDatas();
			mListView.setVisibility(View.VISIBLE);
			uploadFragment_no_photo.setVisibility(View.GONE);
		}
		// The refresh listener is attached even when there are no photos. A refresh then skips
		// the adapter while it is null.
		UploadPathListener();
	}

	/**
	 * Needs imageTime set and mListView found. The adapter is set on the list first. Then one
	 * background task loads the images of each group in order, passing the adapter's handler so
	 * that results reach the adapter rather than being returned.
	 */
	public void getImageDatas() {

		mImageAdapter = new UploadImageTimeAxisMonthAdapter(mContext,
				imageTime, mAddMoreCallBack, mOnSelectCountListener,
				UploadTimeAxisMonthFragment.this);
		mListView.setAdapter(mImageAdapter);
		new AsyncTask<Void, Void, Void>() {

			@Override
			protected Void doInBackground(Void... params) {
				if (imageTime != null) {
					for (LocalImageTimeData localImageTimeData : imageTime) {

						HybroadMediaStoryDatabase.getImage(mContext, 1,
								localImageTimeData,
								mImageAdapter.getHandler());
					}
				}
				return null;
			}

		}.execute();

	}

	/**
	 * Only files that are already selected are touched, so passing false deselects all of them.
	 * The listener is then told once, with -2 for a clear or 0 otherwise, and the safe-box bar is
	 * hidden whatever the count.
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
	 * Recomputes the upload target each time the fragment resumes. An ice-box path that ends in
	 * the user name plus a slash gets Pictures/ appended, so /data/u1/ for user u1 becomes
	 * /data/u1/Pictures/. Any other path is used as it is only when HybroadDataBase returns a
	 * folder ID above -1. Otherwise, or when there is no ice-box path, the user path plus
	 * /Pictures/ is used.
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
	 * Redraws the list only when the path view reports a refresh with isShow true.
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
	 * Writes the static flag that mOnSelectCountListener reads, so it changes the behaviour of
	 * every instance of this class.
	 */
	public static void isStartFromSafeBox(Boolean b) {

		if (b != mStartFragment) {
			mStartFragment = b;

		}

	}

	/**
	 * Each target is the upload path followed by the file name, so /u/Pictures/ plus a.jpg gives
	 * /u/Pictures/a.jpg. One message is sent per selected file, then a toast is shown and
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
													+ list.get(j).getName() ,
											list.get(j), true);
						}
					}
				}
			}
			ReminderToast
					.show(mContext,
							R.string.XMPP_uploadstart);
			setSelectAll(false);
			break;
		default:
			break;
		}
	}

}
