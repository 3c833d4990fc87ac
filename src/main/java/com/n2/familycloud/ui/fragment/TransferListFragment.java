/*
 * Holds an upload list page and a download list page in a ViewPager, with two checkable tab titles
 * above them. mCurrentSelect tracks the active page. A tab tap or a swipe calls leaveSelect on the
 * old page, which stops its view, and selecting on the new page, which reloads its data. XMPP
 * transfer callbacks pass progress to the upload view and failures to both views. The header back
 * button and the back key both stop the two views and send codes 25 and 201 to the host activity.
 */
package com.n2.familycloud.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.ImageView;

import com.n2.familycloud.R;
import com.n2.familycloud.inface.MessageFromFagmentInterface;
import com.n2.familycloud.inface.XMPPCallback;
import com.n2.familycloud.ui.adapter.TransferUploadPagerAdapter;
import com.n2.familycloud.ui.view.TransferDownloadView;
import com.n2.familycloud.ui.view.TransferUploadView;

import java.util.ArrayList;
import java.util.List;

public class TransferListFragment extends XMPPFragment implements View.OnClickListener{
	private static final String TAG = "TransferListFragment";
	private Context mContext;
	private ViewPager mViewPager;
	private TransferUploadPagerAdapter mPagerAdapter;
	private TransferUploadView mUploadView;
	private TransferDownloadView mDownloadView;
	private ImageView mBackIv;
	private CheckedTextView mUploadListTv, mdownloadListTv;
	private MessageFromFagmentInterface mChangFragmentInterface;
	/**
	 * Index of the active page: 0 is upload and 1 is download, matching the order in which
	 * initdata adds the views.
	 */
	private int mCurrentSelect = 0;
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The cast throws ClassCastException if the host activity does not implement
		// MessageFromFagmentInterface.
		mChangFragmentInterface = ((MessageFromFagmentInterface)activity);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_transfer_list, null);
		mContext = view.getContext();
		initView(view);
		// Order matters: initView finds the views that initdata and setListener then use.
		initdata();
		setListener();
		return view;
	}

	private void setListener() {
		mBackIv.setOnClickListener(this);
		mUploadListTv.setOnClickListener(this);
		mdownloadListTv.setOnClickListener(this);
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int arg0) {
				Log.i(TAG, "onPageSelected -> arg0 =" + arg0);
				// Stops the page being left and then reloads the newly selected one, keeping
				// mCurrentSelect in step with the pager.
				leaveSelect(mCurrentSelect);
				mCurrentSelect = arg0;
				selecting(mCurrentSelect);
				mViewPager.setCurrentItem(arg0);
				setTitleCheck(arg0);
				
			}
			
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
				
			}
			
			@Override
			public void onPageScrollStateChanged(int arg0) {
				
			}
		});
	}

	/**
	 * Clears both tabs and then checks one; an index other than 0 or 1 leaves both unchecked.
	 */
	private void setTitleCheck(int index) {
		mUploadListTv.setChecked(false);
		mdownloadListTv.setChecked(false);
		switch (index) {
		case 0:
			mUploadListTv.setChecked(true);
			break;
		case 1:
			mdownloadListTv.setChecked(true);
			break;

		default:
			break;
		}
	}

	private void initView(View view) {
		mBackIv = (ImageView)view.findViewById(R.id.imageview_fragment_transfer_header_back);
		mUploadListTv = (CheckedTextView)view.findViewById(R.id.textview_transfer_upload);
		mdownloadListTv = (CheckedTextView)view.findViewById(R.id.textview_transfer_download);
		mViewPager = (ViewPager)view.findViewById(R.id.transfer_upload_viewpager);
		// The upload tab starts checked because mCurrentSelect starts at 0.
		mUploadListTv.setChecked(true);
	}
	
	private void initdata() {
		// An exception while building the views is only printed, and the views stay null;
		// leaveSelect and selecting check for null.
		try {
			mUploadView = new TransferUploadView(mContext, mAppliation.getXmppInteractiveManager());
			mDownloadView = new TransferDownloadView(mContext, mAppliation.getXmppInteractiveManager());
			List<View> list = new ArrayList<View>();
			list.add(mUploadView);
			list.add(mDownloadView);
			mPagerAdapter = new TransferUploadPagerAdapter(list);
			mViewPager.setAdapter(mPagerAdapter);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	@Override
	public void onClick(View v) {
		// The page being left is stopped first, for every click including the back button.
		leaveSelect(mCurrentSelect);
		switch (v.getId()) {
		case R.id.imageview_fragment_transfer_header_back:
			mUploadView.stopAll();
			mDownloadView.stopAll();
			mChangFragmentInterface.receiveMessage(25, 
					201, 0, null);
			return;
		case R.id.textview_transfer_upload:
			mUploadListTv.setChecked(true);
			mdownloadListTv.setChecked(false);
			mCurrentSelect = 0;
			break;
			
		case R.id.textview_transfer_download:
			mUploadListTv.setChecked(false);
			mdownloadListTv.setChecked(true);
			mCurrentSelect = 1;
			break;

		default:
			break;
		}
		// setCurrentItem raises no page change when the item is unchanged, so selecting is called
		// directly here. For example, tapping the upload tab while page 0 is showing still reloads
		// the upload list.
		if (mViewPager.getCurrentItem() == mCurrentSelect) {
			selecting(mCurrentSelect);
		}
		mViewPager.setCurrentItem(mCurrentSelect);
	}

	private void leaveSelect(int select) {
		switch (select) {
		case 0:
			if (mUploadView != null) {
				mUploadView.stopAll();
				mUploadListTv.setChecked(true);
			} else {
				mUploadListTv.setChecked(false);
			}
			break;
		case 1:
			if (mDownloadView != null) {
				mDownloadView.stopAll();
				mdownloadListTv.setChecked(true);
			} else {
				mdownloadListTv.setChecked(false);
			}
			break;

		}
	}
	
	protected void selecting(int select) {
		Log.d(TAG, "Select " + select);
		switch (select) {
		case 0:
			if (mUploadView != null) {
				mUploadView.initData();
			}
			mUploadListTv.setChecked(true);
			break;
		case 1:
			if (mDownloadView != null) {
				mDownloadView.initData();
			}
			mdownloadListTv.setChecked(true);
			break;

		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// The current page is reloaded on each resume; onPause stops both views.
		selecting(mCurrentSelect);
	}

	@Override
	public void transfer(XMPPCallback.CallbackState state, String param) {
		Log.i(TAG, "transfer -> param:"+param);
		// Any state other than FAILED is treated as upload progress; a failure is passed to both
		// the upload view and the download view.
		if (state != XMPPCallback.CallbackState.FAILED) {
			mUploadView.setBackup(param);
		} else {
			mUploadView.setFailData(param);
			mDownloadView.setFailData(param);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		mUploadView.stopAll();
		mDownloadView.stopAll();
	}
	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public boolean onKeyBack() {
		mUploadView.stopAll();
		mDownloadView.stopAll();
		// These are the same codes the header back button sends.
		mChangFragmentInterface.receiveMessage(25, 
				201, 0, null);
		return true;
	}

}
