/*
 * Shows a video library as four swipeable pages, one per sort mode (file, time, label, device),
 * and keeps the header tabs, the pager and the application's XMPP callback target pointed at the
 * same page. Selection counts reported through onSelectCount show or hide the select header and
 * the bottom action bar. The bottom bar pulls the selection from the current page's fragment and
 * pushes removals back to it. Back presses go first to the label and device pages, and only finish
 * the activity if those pages do not consume them. Also forwards database refresh events and a
 * chosen path from another activity to the bottom bar.
 */
package com.n2.familycloud.ui;

import a_vcard.android.util.Log;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckedTextView;

import com.n2.familycloud.R;
import com.n2.familycloud.appliation.HybroadApplication;
import com.n2.familycloud.data.CloudObjectData;
import com.n2.familycloud.inface.MessageFromFagmentInterface;
import com.n2.familycloud.inface.OnSelectCountListener;
import com.n2.familycloud.inface.RefreshDataFromDB;
import com.n2.familycloud.ui.adapter.LibViewPagerAdapter;
import com.n2.familycloud.ui.fragment.VideoDeviceSoftFragment;
import com.n2.familycloud.ui.fragment.VideoFileSoftFragment;
import com.n2.familycloud.ui.fragment.VideoLableSoftFragment;
import com.n2.familycloud.ui.fragment.VideoTimeSoftFragment;
import com.n2.familycloud.ui.view.BottomView;
import com.n2.familycloud.ui.view.CustomViewPager;
import com.n2.familycloud.ui.view.SelectHeaderView;
import com.n2.familycloud.xmpp.ParseAppCommand;

import java.util.ArrayList;
import java.util.List;

public class ClassificationVideoActivity extends FragmentActivity implements
		View.OnClickListener, OnSelectCountListener, RefreshDataFromDB,
		MessageFromFagmentInterface {
	private static final String TAG = "ClassificationVideoActivity";
	/**
	 * Gates the debug logging in onActivityResult; being a constant true, that logging always
	 * runs.
	 */
	private static final boolean BUG = true;
	private Button mBtnBack;

	private HybroadApplication mAppliation;
	private CheckedTextView mFileSoftLayout;
	private CheckedTextView mTimeSoftLayout;
	private CheckedTextView mLableSoftLayout;
	private CheckedTextView mDeviceSoftLayout;
	
	private BottomView mBottomView;
	private SelectHeaderView mSelectHeaderView;
	private CustomViewPager mVideoViewPager;
	private LibViewPagerAdapter mVideoAdapter;
	private VideoFileSoftFragment mFileSoftFragment;
	private VideoTimeSoftFragment mTimeSoftFragment;
	private VideoLableSoftFragment mLableSoftFragment;
	private VideoDeviceSoftFragment mDeviceSoftFragment;
	private ArrayList<Fragment> mFragmentLists;
	private FragmentManager mFragmentManager;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lib_video_layout);
		mAppliation = (HybroadApplication) getApplication();
		mFragmentManager = getSupportFragmentManager();
		initView();
		// The first call creates all four fragments in tab order, so list positions 0 to 3 match
		// the four tabs; the reload branches inside initFragments only run on later calls.
		initFragments(0);
	}
	public void initView(){
		mBtnBack = (Button) findViewById(R.id.classificationvideoactivity_back);
		mBtnBack.setOnClickListener(this);
		
		mSelectHeaderView = (SelectHeaderView) findViewById(R.id.video_selectheaderview);
		// The select-all button is hidden on this screen, so only the other header actions stay
		// reachable.
		mSelectHeaderView.findViewById(R.id.selectheaderview_selectall).setVisibility(View.GONE);
		
		mBottomView =(BottomView) findViewById(R.id.video_bottonview);
		
		mFileSoftLayout = (CheckedTextView) findViewById(R.id.lib_video_header_file_tv);
		mTimeSoftLayout = (CheckedTextView) findViewById(R.id.lib_video_header_time_tv);
		mLableSoftLayout = (CheckedTextView) findViewById(R.id.lib_video_header_lable_tv);
		mDeviceSoftLayout = (CheckedTextView) findViewById(R.id.lib_video_header_device_tv);
		mFileSoftLayout.setOnClickListener(this);
		mTimeSoftLayout.setOnClickListener(this);
		mLableSoftLayout.setOnClickListener(this);
		mDeviceSoftLayout.setOnClickListener(this);
		
		mVideoViewPager = (CustomViewPager) findViewById(R.id.lib_video_viewpager);
		mVideoViewPager.setCanScroll(true);
		// Checks the file tab to match page 0, which the pager shows first.
		mFileSoftLayout.setChecked(true);
		mVideoViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int index) {
				mVideoViewPager.setCurrentItem(index);
				// A swipe takes the same path as a tab click: reset the tab checks, reload the
				// page if needed and retarget the XMPP callback. Passing a count of 0 then hides
				// the header and bottom bar, which drops any selection UI left over from the
				// previous page.
				setTitleCheck(index);
				onSelectCount(0,0,0);
			}
			
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
				
			}
			
			@Override
			public void onPageScrollStateChanged(int arg0) {
				
			}
		});
		mSelectHeaderView.setOnClickListener(new SelectHeaderView.OnClickListener() {
			
			@Override
			public void onClick(int val) {
				// Value 0 acts as back or cancel: the current page may consume it, and the
				// activity finishes only if it does not.
				switch (val) {
				case 0:
					if(!onkeyBack()){
						finish();
					}
					break;

				default:
					break;
				}
				
			}
		});
		mBottomView.setOnRefreshUIListener(new BottomView.OnRefreshUIListener() {
			
			@Override
			public void onRefresh(List<CloudObjectData> removeData) {
				// Removals from the bottom bar go to the fragment of the page showing now, through
				// the same page-index switch used by getSelectList.
				remove(removeData);
			}
		});
		mBottomView.setObtainSelectDataListener(new BottomView.ObtainSelectDataListener() {
			
			@Override
			public List<CloudObjectData> getSelectData() {
				return getSelectList();
			}
		});
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Re-registers this activity for database refreshes and re-points XMPP callbacks at the
		// visible page each time the activity returns to the foreground.
		mAppliation.setRefreshDataFromDB(this);
		setXMPPCallback(mVideoViewPager.getCurrentItem());
	}
	/**
	 * On the first call this builds the fragment list; later calls only reload the page at index.
	 * Pages 0 and 1 reload only when getLoadState reports false, while pages 2 and 3 reload on
	 * every call. For example, tapping the time tab (index 1) when its fragment is already loaded
	 * does nothing here.
	 */
	private void initFragments(int index){
		if (mFragmentLists == null) {
			mFragmentLists = new ArrayList<Fragment>();
		}
		if(mFileSoftFragment == null){
			mFileSoftFragment = new VideoFileSoftFragment();
			mFragmentLists.add(mFileSoftFragment);
		}else{
			if(index == 0 && !mFileSoftFragment.getLoadState()){
				mFileSoftFragment.initData();
			}
		}
		if(mTimeSoftFragment == null){
			mTimeSoftFragment = new VideoTimeSoftFragment();
			mFragmentLists.add(mTimeSoftFragment);
		}else{
			if(index == 1 && !mTimeSoftFragment.getLoadState()){
				mTimeSoftFragment.initData();
			}
		}
		if(mLableSoftFragment == null){
			mLableSoftFragment = new VideoLableSoftFragment();
			mFragmentLists.add(mLableSoftFragment);
		}else{
			if(index == 2){
				mLableSoftFragment.initData();
			}
		}
		if(mDeviceSoftFragment == null){
			mDeviceSoftFragment = new VideoDeviceSoftFragment();
			mFragmentLists.add(mDeviceSoftFragment);
		}else{
			if(index == 3){
				mDeviceSoftFragment.initData();
			}
		}
		// The adapter is built once over mFragmentLists, so the list order fixed by the creation
		// steps above is the page order.
		if (mVideoAdapter == null) {
			mVideoAdapter = new LibViewPagerAdapter(mFragmentManager, mFragmentLists ) {
				@Override
				public Object instantiateItem(ViewGroup container, int position) {
					// After recreation the fragment manager hands back the restored fragment,
					// which then replaces the one created above.
					Fragment fragment = (Fragment) super.instantiateItem(container, position);
					// If a different fragment came back, it replaces the entry in both the list
					// and the matching field, so every later call reaches the fragment actually on
					// screen. The XMPP callback is re-pointed only when that page is the current
					// one.
					if (fragment != mFragmentLists.get(position)) {
						mFragmentLists.set(position, fragment);
						switch (position) {
						case 0:
							mFileSoftFragment = (VideoFileSoftFragment) fragment;
							break;
						case 1:
							mTimeSoftFragment = (VideoTimeSoftFragment) fragment;
							break;
						case 2:
							mLableSoftFragment = (VideoLableSoftFragment) fragment;
							break;
						case 3:
							mDeviceSoftFragment = (VideoDeviceSoftFragment) fragment;
							break;
						}
						if (position == mVideoViewPager.getCurrentItem()) {
							setXMPPCallback(position);
						}
					}
					return fragment;
				}
			};
			// A limit of 3 keeps every other page of the four alive from any position, so the
			// fragment fields never refer to pages the pager has torn down.
			mVideoViewPager.setOffscreenPageLimit(3);
			mVideoViewPager.setAdapter(mVideoAdapter);
		}
	}
	public void setTitleCheck(int index) {
		// Clears all four tabs first so exactly one is checked afterwards; an index outside 0 to 3
		// leaves none checked.
		mFileSoftLayout.setChecked(false);
		mTimeSoftLayout.setChecked(false);
		mLableSoftLayout.setChecked(false);
		mDeviceSoftLayout.setChecked(false);
		// Loads the page's data before its fragment is made the XMPP callback target.
		initFragments(index);
		setXMPPCallback(index);
		switch (index) {
		case 0:
			mFileSoftLayout.setChecked(true);
			break;
		case 1:
			mTimeSoftLayout.setChecked(true);
			break;
		case 2:
			mLableSoftLayout.setChecked(true);
			break;
		case 3:
			mDeviceSoftLayout.setChecked(true);
			break;
		default:
			break;
		}
	}
	public void setXMPPCallback(int index) {
		// Maps a page index to its fragment; an index outside 0 to 3 keeps whatever callback the
		// application already had.
		switch (index) {
		case 0:
			mAppliation.setXMPPCallback(mFileSoftFragment);
			break;
		case 1:
			mAppliation.setXMPPCallback(mTimeSoftFragment);
			break;
		case 2:
			mAppliation.setXMPPCallback(mLableSoftFragment);
			break;
		case 3:
			mAppliation.setXMPPCallback(mDeviceSoftFragment);
			break;
		default:
			break;
		}
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.classificationvideoactivity_back:
			if(!onkeyBack()){
				finish();
			}
			
			break;
		case R.id.lib_video_header_file_tv:
			// Each tab moves the pager, then updates the tab checks, data loading and XMPP target
			// for that index.
			mVideoViewPager.setCurrentItem(0);
			setTitleCheck(0);
			break;
		case R.id.lib_video_header_time_tv:
			mVideoViewPager.setCurrentItem(1);
			setTitleCheck(1);
			break;
		case R.id.lib_video_header_lable_tv:
			mVideoViewPager.setCurrentItem(2);
			setTitleCheck(2);
			break;
		case R.id.lib_video_header_device_tv:
			mVideoViewPager.setCurrentItem(3);
			setTitleCheck(3);
			break;
		default:
			break;
		}
		
	}
	
	private List<CloudObjectData> getSelectList() {
		// Stays null for an index outside 0 to 3, and that null is what the bottom bar then
		// receives.
		List<CloudObjectData> selectList = null;
		switch (mVideoViewPager.getCurrentItem()) {
		case 0:
			selectList = mFileSoftFragment.getSelectList();
			break;
		case 1:
			selectList = mTimeSoftFragment.getSelectList();
			break;
		case 2:
			selectList = mLableSoftFragment.getSelectList();
			break;
		case 3:
			selectList = mDeviceSoftFragment.getSelectList();
			break;
		default:
			break;
		}
		return selectList;
	}
	private void remove(List<CloudObjectData> list) {
		switch (mVideoViewPager.getCurrentItem()) {
		case 0:
			mFileSoftFragment.remove(list);
			break;
		case 1:
			mTimeSoftFragment.remove(list);
			break;
		case 2:
			mLableSoftFragment.remove(list);
			break;
		case 3:
			mDeviceSoftFragment.remove(list);
			break;
		default:
			break;
		}
	}
	private boolean onkeyBack(){
		// Only the label (2) and device (3) pages can consume back; true means the page handled
		// it, so the activity should stay.
		if(mVideoViewPager.getCurrentItem() == 2){
			return mLableSoftFragment.onKeyBack();
		}else if(mVideoViewPager.getCurrentItem() == 3){
			return mDeviceSoftFragment.onKeyBack();
		}
		return false;
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if(onkeyBack()){
				// A consumed back press returns false without calling super, so the activity is
				// not closed; any other key, or an unconsumed back, gets the default handling.
				return false;
			}
		}
		return super.onKeyDown(keyCode, event);
	}
	@Override
	public void onSelectCount(int postion, int mAllCount, int totalSize) {
		// A zero or negative count hides both bars. When items are selected, the label action's
		// enabled state comes from the label fragment on page 2 and is always enabled on the other
		// pages.
		if (mAllCount > 0) {
			mSelectHeaderView.setVisibility(View.VISIBLE);
			mBottomView.setVisibility(View.VISIBLE);
			mSelectHeaderView.setSelectCount(mAllCount);
			mBottomView.setCount(mAllCount);
			if(mVideoViewPager.getCurrentItem() == 2){
				mBottomView.setLabelEnbal(mLableSoftFragment.getLabelEnable());
			}else{
				mBottomView.setLabelEnbal(true);
			}
		} else {
			mSelectHeaderView.setVisibility(View.GONE);
			mBottomView.setVisibility(View.GONE);
		}
	}
	@Override
	public void refreshUIData(int typeCode, RefreshDataFromDB.RefreshState state, Object data) {
		switch (typeCode) {
		// Only type codes 315 and 318 are passed on, with data cast to String; all other codes are
		// ignored.
		case 315:
		case 318:
			mBottomView.receiveData(typeCode, (String)data);
			break;
		default:
			break;
		}
		
	}
	@Override
	public void receiveMessage(int typeCode, int postion, int status, Object data) {
		
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (BUG) {
			Log.i(TAG, "onActivityResult ->  requestCode:"+requestCode+"  resultCode:"+resultCode);
		}
		// Only a successful result for request code 52 is handled; its path comes from the "PATH"
		// extra.
		if (resultCode == RESULT_OK && requestCode == 52) {
			String path = data.getStringExtra("PATH");
			// a bare mount root gets the user's own folder appended
    		if(path.endsWith(ParseAppCommand.getMntDir(path)+"/")){
    			path = path+mAppliation.getUserName();
    		}
    		// The bottom bar receives the final path, with the user name added when the test above
    		// matched.
    		mBottomView.setPath(path);
		}
		
	}
}
