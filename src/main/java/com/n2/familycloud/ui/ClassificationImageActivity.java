/*
 * Hosts a four-page image browser with time-axis, group-album, label and device fragments, all
 * held in one list that a FragmentPagerAdapter reads. The radio-button header and the
 * LazyViewPager stay in step both ways: checking a button moves the pager, and a page change
 * rechecks the matching button, hides the selection bars and points the application's XMPP
 * callback at that page's fragment. The selection header and bottom bar are shown only while
 * onSelectCount reports a positive count. The bottom bar pulls the selected items through
 * getSelectData and, after an operation, hands them back through remove. Back presses go to the
 * current page's fragment first.
 */
package com.n2.familycloud.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.n2.familycloud.R;
import com.n2.familycloud.appliation.HybroadApplication;
import com.n2.familycloud.data.CloudObjectData;
import com.n2.familycloud.inface.MessageFromFagmentInterface;
import com.n2.familycloud.inface.OnSelectCountListener;
import com.n2.familycloud.inface.RefreshDataFromDB;
import com.n2.familycloud.ui.fragment.ImageDeviceFragment;
import com.n2.familycloud.ui.fragment.ImageGroupAlbumFragment;
import com.n2.familycloud.ui.fragment.ImageLableFragment;
import com.n2.familycloud.ui.fragment.ImageTimeAxisFragment;
import com.n2.familycloud.ui.view.BottomView;
import com.n2.familycloud.ui.view.LazyViewPager;
import com.n2.familycloud.ui.view.SelectHeaderView;
import com.n2.familycloud.ui.view.TimeLineSelect;
import com.tencent.tauth.Tencent;

import java.util.ArrayList;
import java.util.List;

/**
 * 图片分类显示
 */
public class ClassificationImageActivity extends FragmentActivity implements View.OnClickListener,
		RefreshDataFromDB, MessageFromFagmentInterface, OnSelectCountListener,
		BottomView.ObtainSelectDataListener {

	private static final String TAG = "ClassificationImageActivity";
	private static final boolean BUG = true;
	private LazyViewPager mImageViewPager;
	private Button mBtnBack;
	private HybroadApplication mAppliation;
	private ArrayList<Fragment> mFragmentLists;
	private ImageFragmentAdapter mImageAdapter;
	private RadioGroup mRadioGroup;
	private CheckedTextView mTimeAixsLayout;
	private CheckedTextView mGroupAlbumLayout;
	private CheckedTextView mLableLayout;
	private CheckedTextView mDeviceLayout;
	private FragmentManager mFragmentManager;
	private ImageTimeAxisFragment mTimeAxisFragment;// 时间轴fragment
	private ImageGroupAlbumFragment mAlbumFragment;
	private ImageLableFragment mLableFragment;
	private ImageDeviceFragment mDeviceFragment;
	/**
	 * Index of the page last reported by onPageSelected, 0 until the first page change. It chooses
	 * the XMPP callback, the label enabling and the source of selected data.
	 */
	private int mCurrentFragment = 0;
	private RadioButton mRadioButton1;
	/**
	 * Static flag read in onRestart: when true and the time-axis page is current, that fragment
	 * reloads its data.
	 */
	public static Boolean isDelete=false;
	private SelectHeaderView mSelectHeaderView;
	private BottomView mBottomView;
	private Tencent mTencent;
	
	private ImageView mImageViewCreate;

	/**
	 * Turns the drop-down's choice into a caption on the first header button and a level for the
	 * time-axis fragment: year gives 2, month 1 and day 0. Any other value changes nothing.
	 */
	private TimeLineSelect.TimeSelectLisener mTimeSelectLisener = new TimeLineSelect.TimeSelectLisener() {

		@Override
		public void timeSelect(TimeLineSelect.TimeSelect timeSelect) {

			switch (timeSelect) {
			case TIME_YEAR:
				mRadioButton1.setText(getResources().getString(R.string.timeline_year));
				mTimeAxisFragment.setTimeSelect(2);
				break;

			case TIME_MOUTH:
				mRadioButton1.setText(getResources().getString(R.string.timeline_mouth));
				mTimeAxisFragment.setTimeSelect(1);
				break;
			case TIME_DAY:
				mRadioButton1.setText(getResources().getString(R.string.timeline_day));
				mTimeAxisFragment.setTimeSelect(0);
				break;

			default:
				break;
			}

		}
	};

	/**
	 * When true, a click on the first header button opens the year/month/day drop-down instead of
	 * only switching pages.
	 */
	private boolean checkState = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// initFragments must run before setUpView, because the adapter built there reads
		// mFragmentLists for its count and items.
		setContentView(R.layout.lib_image_layout);
		mAppliation = (HybroadApplication) getApplication();
		mFragmentManager = getSupportFragmentManager();

		initFragments();
		setUpView();

	}

	/**
	 * 初始化数据
	 */
	public void setUpView() {
		mRadioGroup = (RadioGroup) findViewById(R.id.lib_image_header_rg);
		mRadioButton1 = (RadioButton) findViewById(R.id.lib_image_header_rg1);
		mBtnBack = (Button) findViewById(R.id.classificationimageactivity_back);
		mSelectHeaderView = (SelectHeaderView) findViewById(R.id.music_selectheaderview);
		mSelectHeaderView.findViewById(R.id.selectheaderview_selectall).setVisibility(View.GONE);
		mBottomView = (BottomView) findViewById(R.id.music_bottomview); 
		mImageViewCreate=(ImageView) findViewById(R.id.classification_image_create_file);  
		mImageViewCreate.setVisibility(View.GONE);

		mBtnBack.setOnClickListener(this);
		mBottomView.setObtainSelectDataListener(this);
		mImageViewPager = (LazyViewPager) findViewById(R.id.lib_image_viewpager);
		mImageAdapter = new ImageFragmentAdapter(mFragmentManager);
		mImageViewPager.setAdapter(mImageAdapter);

		// The first button may start checked from the layout, and then its first click already
		// opens the drop-down.
		if (mRadioButton1.isChecked()) {
			checkState = true;
		}
		mRadioButton1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (checkState) {
					TimeLineSelect mTimeLineSelect = new TimeLineSelect(
							ClassificationImageActivity.this, mRadioButton1.getWidth(),
							mTimeSelectLisener);
					mTimeLineSelect.showAsDropDown(mRadioButton1);
				} else {
					// The check change runs before this click handler and has already moved the
					// pager to page 0, so this click only sets the flag and the next click opens
					// the drop-down.
					if (mImageViewPager.getCurrentItem() == 0) {
						checkState = true;
					}
				}

			}
		});
		mRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Moves the pager to the checked button's position among the group's children,
				// which relies on the child order matching the fragment list order.
				for (int i = 0; i < mRadioGroup.getChildCount(); i++) {
					RadioButton rb = (RadioButton) mRadioGroup.getChildAt(i);
					if (rb.getId() == checkedId) {
						mImageViewPager.setCurrentItem(i);
					}
				}

			}
		});
		mSelectHeaderView.setOnClickListener(new SelectHeaderView.OnClickListener() {
			
			@Override
			public void onClick(int position) {
				// Position 0 acts as back: the current fragment handles it first, and the activity
				// closes only if the fragment did not take it. Any other position hides both bars
				// by reporting a count of zero.
				switch (position) {
				case 0:
					if (!keyCallBack()) {
						ClassificationImageActivity.this.finish();
					}
					break;

				default:
					onSelectCount(0, 0, 0);
					break;
				}
				
			}
		});
		mImageViewPager.setOnPageChangeListener(new LazyViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageSelected(int position) {
				
				// A zero count on every page change hides the bars, so a selection made on the
				// previous page does not stay visible.
				onSelectCount(0, 0, 0);
				
				// Leaving page 0 turns the drop-down off; only the first button's click handler
				// turns it back on.
				if (position != 0) {
					checkState = false;
				}
				mCurrentFragment = position;
				setXMPPCallback(position);
				// Checks the button whose index equals the page and unchecks the rest, so the
				// header follows a swipe.
				for (int i = 0; i < mRadioGroup.getChildCount(); i++) {
					RadioButton rb = (RadioButton) mRadioGroup.getChildAt(i);
					if (i == position) {
						rb.setChecked(true);
					} else {
						rb.setChecked(false);
					}
				}

			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});

		// After the bottom bar finishes an operation, it passes back the affected items for the
		// current page's fragment to drop.
		mBottomView.setOnRefreshUIListener(new BottomView.OnRefreshUIListener() {
			
			@Override
			public void onRefresh(List<CloudObjectData> data) {
				ClassificationImageActivity.this.remove(data);
				
			}
		});

		mBtnBack.setOnClickListener(this);

	}
	
	/**
	 * Chooses the page from the pager's live item rather than mCurrentFragment, and hides the
	 * selection bars here only for the time-axis page.
	 */
	private void remove(List<CloudObjectData> data){
		switch (
		mImageViewPager.getCurrentItem()) {
		case 0: // time axis page
			mSelectHeaderView.setVisibility(View.GONE);
			mBottomView.setVisibility(View.GONE);
			mTimeAxisFragment.remove(data);

			break;

		case 1: // group album page
			mAlbumFragment.remove(data);
			break;

		case 2: // label page
			mLableFragment.remove(data);
			break;

		case 3: // device page
			mDeviceFragment.remove(data);
			break;
		}

	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Reloads the time-axis data on return only when that page is current and the static
		// delete flag is set.
		if( (mCurrentFragment==0) &&(mTimeAxisFragment!=null)){
			if(isDelete)  mTimeAxisFragment.initData();
		}
	}

	/**
	 * 初始化ViewPager的Fragment列表
	 */
	public void initFragments() {

		// Each fragment is inserted at index 0, so adding device, label, album and then time axis
		// leaves the list as time axis 0, album 1, label 2 and device 3. Every switch in this
		// class relies on that order, and the null checks make a repeat call add nothing.
		if (mFragmentLists == null) {
			mFragmentLists = new ArrayList<Fragment>();
		}
		if (mDeviceFragment == null) {
			mDeviceFragment = new ImageDeviceFragment();
			mFragmentLists.add(0, mDeviceFragment);
		}
		if (mLableFragment == null) {
			mLableFragment = new ImageLableFragment();
			mFragmentLists.add(0, mLableFragment);

		}

		if (mAlbumFragment == null) {
			mAlbumFragment = new ImageGroupAlbumFragment();
			mFragmentLists.add(0, mAlbumFragment);
		}

		if (mTimeAxisFragment == null) {
			mTimeAxisFragment = new ImageTimeAxisFragment();
			mFragmentLists.add(0, mTimeAxisFragment);
		}

	}

	// 设置XMPP接口
	public void setXMPPCallback(int index) {
		// Only one fragment at a time gets XMPP messages from the application; an index outside 0
		// to 3 leaves the previous callback in place.
		switch (index) {
		case 0:
			mAppliation.setXMPPCallback(mTimeAxisFragment);
			break;
		case 1:
			mAppliation.setXMPPCallback(mAlbumFragment);
			break;
		case 2:
			mAppliation.setXMPPCallback(mLableFragment);
			break;
		case 3:
			mAppliation.setXMPPCallback(mDeviceFragment);
			break;

		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Registers for database refreshes each time the activity comes to the foreground, and
		// points the XMPP callback back at the current page's fragment.
		mAppliation.setRefreshDataFromDB(this);
		mAppliation.setShareUI("null");
		setXMPPCallback(mCurrentFragment);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		Log.i(TAG, "onKeyDown -> keyCode=" + keyCode);
		// The key is swallowed only when the current fragment handled back; otherwise the default
		// handling runs.
		if (keyCode == KeyEvent.KEYCODE_BACK && keyCallBack()) { // 返回键已由当前fragment处理
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	private boolean keyCallBack() {
		// Returns the answer of the fragment at the pager's current index; an index outside 0 to 3
		// returns false.
		int index = mImageViewPager.getCurrentItem();

		switch (index) {
		case 0:
			if (mTimeAxisFragment.onKeyBack()) {
				return true;
			} else {
				return false;
			}
		case 1:
			if (mAlbumFragment.onKeyBack()) {
				return true;
			} else {
				return false;
			}
		case 2:
			if (mLableFragment.onKeyBack()) {
				return true;
			} else {
				return false;
			}
		case 3:
			if (mDeviceFragment.onKeyBack()) {
				return true;
			} else {
				return false;
			}

		}

		return false;

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.classificationimageactivity_back:
			if (!keyCallBack()) {
				finish();
			}

			break;
		}

	}

	/**
	 * 图片Fragment的适配器
	 */
	private class ImageFragmentAdapter extends FragmentPagerAdapter {
		public ImageFragmentAdapter(FragmentManager fragmentManager) {
			super(fragmentManager);
		}

		@Override
		public Fragment getItem(int position) {
			// The fragment manager calls this only for a position it holds no saved fragment for.
			return mFragmentLists.get(position);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// After recreation the fragment manager hands back the restored fragment, which then
			// replaces the one created in initFragments.
			Fragment fragment = (Fragment) super.instantiateItem(container, position);
			// When they differ, the list entry and the matching typed field switch to the fragment
			// actually shown, so later calls reach it. If it is the current page, XMPP messages
			// are sent to it too.
			if (fragment != mFragmentLists.get(position)) {
				mFragmentLists.set(position, fragment);
				switch (position) {
				case 0:
					mTimeAxisFragment = (ImageTimeAxisFragment) fragment;
					break;
				case 1:
					mAlbumFragment = (ImageGroupAlbumFragment) fragment;
					break;
				case 2:
					mLableFragment = (ImageLableFragment) fragment;
					break;
				case 3:
					mDeviceFragment = (ImageDeviceFragment) fragment;
					break;
				}
				if (position == mCurrentFragment) {
					setXMPPCallback(position);
				}
			}
			return fragment;
		}

		@Override
		public int getCount() {
			return mFragmentLists.size();
		}
	}

	@Override
	public void refreshUIData(int type, RefreshDataFromDB.RefreshState state, Object operationId) {
		// Only types 315 and 318 with a success state and a String operation id go to the bottom
		// bar; everything else is ignored.
		switch (type) {
		case 315:
		case 318:
			if (state == RefreshDataFromDB.RefreshState.success) {
				if(operationId instanceof String){
					mBottomView.receiveData(type,(String)operationId);				
				}
			
			}
			break;
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Tencent QZone SDK result
		if (requestCode == 10103) {
			Log.e(TAG, "========>tang========= onActivityResult   requestCode="
					+ requestCode);
			Tencent.onActivityResultData(requestCode, resultCode, data,
					new BaseUiListener(ClassificationImageActivity.this));
		}
	
		// Runs for every request, including one the SDK has just handled above.
		super.onActivityResult(requestCode, resultCode, data);
		Log.i(TAG, "onActivityResult ->  requestCode:" + requestCode + "  resultCode:" + resultCode);
		// For request 52 with an OK result, the bottom bar takes the path from the PATH extra; a
		// cancelled result is ignored.
		if (resultCode == RESULT_OK && 52 == requestCode) {
			mBottomView.setPath(data.getStringExtra("PATH"));
		}
	}
	
	@Override
	public void onSelectCount(int position, int count, int postionCount) {
		Log.e(TAG, "onSelectCount-> Postion:" + position + "  count:" + count + " itemCount:"
				+ postionCount);
		// A positive count shows both bars with that count, and zero or less hides them. On the
		// label page the bottom bar's label action follows getLabelEnable, and on other pages it
		// is always enabled. For example, three photos selected on page 2 give setCount(3) and the
		// label fragment's answer.
		if (count > 0) {
			mSelectHeaderView.setVisibility(View.VISIBLE);
			mBottomView.setVisibility(View.VISIBLE);
			mSelectHeaderView.setSelectCount(count);
			mBottomView.setCount(count);
			if (mCurrentFragment == 2) {

				mBottomView.setLabelEnbal(mLableFragment.getLabelEnable());
			} else {
				mBottomView.setLabelEnbal(true);
			}			
		}else{
			mSelectHeaderView.setVisibility(View.GONE);
			mBottomView.setVisibility(View.GONE);
		
		}

	}

	@Override
	public void receiveMessage(int type, int time, int what, Object object) {

	}

	//触发ObtainSelectDataListener接口
	@Override
	public List<CloudObjectData> getSelectData() {
		// Reads from the page last reported by onPageSelected; a value outside 0 to 3 gives an
		// empty list rather than null.
		if (mCurrentFragment == 0) {
			return mTimeAxisFragment.getSelectData();
		} else if (mCurrentFragment == 1) {
			return mAlbumFragment.getSelectData();
		} else if (mCurrentFragment == 2) {
			return mLableFragment.getSelectData();
		} else if (mCurrentFragment == 3) {
			return mDeviceFragment.getSelectData();
		}
		return new ArrayList<CloudObjectData>();
	}
	
	
}
