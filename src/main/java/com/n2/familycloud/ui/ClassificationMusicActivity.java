/*
 * Shows a music library as five tabs, one fragment each, in a swipeable pager with a horizontal
 * title strip above it. onCreate builds the title views, then the fragment list, then the pager
 * and its listeners, in that order because each step reads what the previous one built. The
 * pager's current index is the shared state. Back handling, selection lookup, removal, label
 * enabling and the application's XMPP callback all go to the fragment at that index, so the order
 * in mTitlesIds, initFragments and every switch must stay the same. A select header and bottom bar
 * appear while items are selected, and they act on the current fragment's selection.
 */
package com.n2.familycloud.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.RelativeLayout;

import com.n2.familycloud.R;
import com.n2.familycloud.appliation.HybroadApplication;
import com.n2.familycloud.data.CloudObjectData;
import com.n2.familycloud.inface.MessageFromFagmentInterface;
import com.n2.familycloud.inface.OnSelectCountListener;
import com.n2.familycloud.inface.RefreshDataFromDB;
import com.n2.familycloud.ui.adapter.LibViewPagerAdapter;
import com.n2.familycloud.ui.fragment.MusicAlbumFragment;
import com.n2.familycloud.ui.fragment.MusicFolderFragment;
import com.n2.familycloud.ui.fragment.MusicLableFragment;
import com.n2.familycloud.ui.fragment.MusicSingerFragment;
import com.n2.familycloud.ui.fragment.MusicSingleFragment;
import com.n2.familycloud.ui.view.BottomView;
import com.n2.familycloud.ui.view.CustomViewPager;
import com.n2.familycloud.ui.view.PluginScrollViewMusic;
import com.n2.familycloud.ui.view.SelectHeaderView;

import java.util.ArrayList;
import java.util.List;

/**
 * Listens for back-button clicks, gets selection counts from the title strip and refresh notices
 * from the application, and implements the fragment message interface.
 */
public class ClassificationMusicActivity extends FragmentActivity implements
		View.OnClickListener, OnSelectCountListener, RefreshDataFromDB,
		MessageFromFagmentInterface {

	private static final String TAG = "ClassificationMusicActivity";
	private static final boolean BUG = true;

	private Button mBtnBack;
	private CustomViewPager mMusicViewPager;
	private PluginScrollViewMusic mPluginScrollView;
	private ArrayList<RelativeLayout> mHeaderList;

	private BottomView mBottomView;
	private SelectHeaderView mSelectHeaderView;

	private ArrayList<Fragment> mFragmentLists;
	private LibViewPagerAdapter mMusicAdapter;
	private Context mContext;

	private MusicSingleFragment mSingleFragment;
	private MusicSingerFragment mSingerFragment;
	private MusicAlbumFragment mAlbumFragment;
	private MusicFolderFragment mFolderFragment;
	private MusicLableFragment mLableFragment;

	private FragmentManager mFragmentManager;

	/**
	 * Title resources, where index i labels pager page i; this order must match the order in which
	 * initFragments adds fragments.
	 */
	int[] mTitlesIds = new int[] { R.string.lib_music_header_sigle,
			R.string.lib_music_header_singer, R.string.lib_music_header_album,
			R.string.lib_music_header_folder, R.string.lib_music_header_lable };

	/**
	 * Title views built from mTitlesIds and handed to the scroll strip, which renders the tab
	 * buttons from them.
	 */
	private List<View> testList;

	private HybroadApplication mAppliation;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lib_music_layout);
		mAppliation = ((HybroadApplication) this.getApplication());
		mFragmentManager = getSupportFragmentManager();
		// mContext must be set before initHeadView, which creates its views with it.
		mContext = this;
		initHeadView();
		// Fragments are built before initView because the pager adapter is created from
		// mFragmentLists.
		initFragments();
		initView();

	}

	@Override
	public void onAttachFragment(Fragment fragment) {
		super.onAttachFragment(fragment);
		// When the activity is recreated, restored fragments are re-attached during
		// super.onCreate, before initFragments runs; capturing them here lets initFragments reuse
		// them instead of making second copies. The comparison is on the exact class, so a
		// subclass instance would not be captured.
		if (fragment.getClass() == MusicSingleFragment.class) {
			mSingleFragment = (MusicSingleFragment) fragment;
		} else if (fragment.getClass() == MusicSingerFragment.class) {
			mSingerFragment = (MusicSingerFragment) fragment;
		} else if (fragment.getClass() == MusicAlbumFragment.class) {
			mAlbumFragment = (MusicAlbumFragment) fragment;
		} else if (fragment.getClass() == MusicFolderFragment.class) {
			mFolderFragment = (MusicFolderFragment) fragment;
		} else if (fragment.getClass() == MusicLableFragment.class) {
			mLableFragment = (MusicLableFragment) fragment;
		}
	}

	public void initView() {
		mBottomView = (BottomView) findViewById(R.id.music_bottomview);
		mSelectHeaderView = (SelectHeaderView) findViewById(R.id.music_selectheaderview);
		mSelectHeaderView.findViewById(R.id.selectheaderview_selectall)
				.setVisibility(View.GONE);
		mBtnBack = (Button) findViewById(R.id.classificationaudioactivity_back);
		mBtnBack.setOnClickListener(this);

		mMusicViewPager = (CustomViewPager) findViewById(R.id.lib_music_viewpager);
		mMusicAdapter = new LibViewPagerAdapter(mFragmentManager, mFragmentLists);
		mMusicViewPager.setAdapter(mMusicAdapter);
		// The page listener is installed later in postInit, so this first selection does not reach
		// it; setTitleCheck(0) marks the first title and registers page 0's fragment as the XMPP
		// callback directly.
		mMusicViewPager.setCurrentItem(0);
		setTitleCheck(0);
		mMusicViewPager.setCanScroll(true);
		mPluginScrollView = (PluginScrollViewMusic) findViewById(R.id.horizontalScrollViewMusic);
		mPluginScrollView.setTestList(testList);
		mPluginScrollView.setViewPager(mMusicViewPager);
		mPluginScrollView.setOnSelectedCountListener(this);

		mSelectHeaderView
				.setOnClickListener(new SelectHeaderView.OnClickListener() {

					@Override
					public void onClick(int type) {
						// Type 0 from the select header is handled the same way as the back
						// button.
						switch (type) {
						case 0:
							if (!onKeyBack()) {
								finish();
							}
							break;
						}
					}
				});

		mBottomView
				.setOnRefreshUIListener(new BottomView.OnRefreshUIListener() {

					@Override
					public void onRefresh(List<CloudObjectData> list) {

						// The bottom bar reports the items an operation affected, and they are
						// removed from whichever tab is showing.
						remove(list);

					}
				});
		mBottomView
				.setObtainSelectDataListener(new BottomView.ObtainSelectDataListener() {

					@Override
					public List<CloudObjectData> getSelectData() {
						// The bottom bar pulls the selection on demand, so it always acts on the
						// page visible at that moment.
						return getSelectList();
					}
				});
		postInit();
	}

	private void initHeadView() {
		testList = new ArrayList<View>();
		for (int i = 0; i < mTitlesIds.length; i++) {
			CheckedTextView view = new CheckedTextView(mContext);
			view.setText(mTitlesIds[i]);
			testList.add(view);
		}
	}

	private void postInit() {
		mMusicViewPager
				.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

					@Override
					public void onPageSelected(int position) {
						// Debug logging is gated by the BUG constant.
						if (BUG)
							Log.d("k", "onPageSelected - " + position);
						mPluginScrollView.buttonSelected(position);
						mMusicViewPager.setCurrentItem(position);
						setTitleCheck(position);
						// Each page loads its data when it is selected; positions 0 to 4 map to
						// fragments in the order they were added to mFragmentLists.
						switch (position) {
						case 0:
							mSingleFragment.initData();
							break;
						case 1:
							mSingerFragment.initData();
							break;
						case 2:
							mAlbumFragment.initData();
							break;
						case 3:
							mFolderFragment.initData();
							break;
						case 4:
							mLableFragment.initData();
							break;
						default:
							break;
						}
					}

					@Override
					public void onPageScrolled(int arg0, float arg1, int arg2) {

					}

					@Override
					public void onPageScrollStateChanged(int state) {

					}
				});
	}

	@Override
	protected void onResume() {

		super.onResume();
		// Registration is repeated on every resume so that the application's refresh and XMPP
		// callbacks point at this activity and the visible fragment again.
		mAppliation.setRefreshDataFromDB(this);
		setXMPPCallback(mMusicViewPager.getCurrentItem());
	}

	@Override
	protected void onStop() {

		super.onStop();
	}

	@Override
	protected void onRestart() {

		super.onRestart();
	}

	public void initFragments() {

		mFragmentLists = new ArrayList<Fragment>();

		// A field is non-null here only when onAttachFragment captured a restored instance;
		// otherwise a new fragment is created.
		if (mSingleFragment == null) {
			mSingleFragment = new MusicSingleFragment();
		}

		if (mSingerFragment == null) {
			mSingerFragment = new MusicSingerFragment();
		}

		if (mAlbumFragment == null) {
			mAlbumFragment = new MusicAlbumFragment();
		}

		if (mFolderFragment == null) {
			mFolderFragment = new MusicFolderFragment();
		}

		if (mLableFragment == null) {
			mLableFragment = new MusicLableFragment();
		}

		mFragmentLists.add(mSingleFragment);
		mFragmentLists.add(mSingerFragment);
		mFragmentLists.add(mAlbumFragment);
		mFragmentLists.add(mFolderFragment);
		mFragmentLists.add(mLableFragment);

	}

	/**
	 * Checks the title at index and shows its second child, and unchecks and hides all others. The
	 * XMPP callback is set before the guards, so it changes even when there are no header views or
	 * the index is past their end.
	 */
	public void setTitleCheck(int index) {
		setXMPPCallback(index);
		if (mHeaderList == null || mHeaderList.size() == 0) {
			return;
		}

		if (index >= mHeaderList.size()) {
			return;
		}

		for (int i = 0; i < mHeaderList.size(); i++) {
			if (index == i) {
				((CheckedTextView) mHeaderList.get(i).getChildAt(0))
						.setChecked(true);
				mHeaderList.get(i).getChildAt(1).setVisibility(View.VISIBLE);
			} else {
				((CheckedTextView) mHeaderList.get(i).getChildAt(0))
						.setChecked(false);
				mHeaderList.get(i).getChildAt(1).setVisibility(View.INVISIBLE);
			}
		}
	}

	/**
	 * Points the application's XMPP callback at the fragment for the given page; an index outside
	 * 0 to 4 leaves the previous callback in place.
	 */
	private void setXMPPCallback(int index) {
		switch (index) {
		case 0:
			mAppliation.setXMPPCallback(mSingleFragment);
			break;
		case 1:
			mAppliation.setXMPPCallback(mSingerFragment);
			break;
		case 2:
			mAppliation.setXMPPCallback(mAlbumFragment);
			break;
		case 3:
			mAppliation.setXMPPCallback(mFolderFragment);
			break;
		case 4:
			mAppliation.setXMPPCallback(mLableFragment);
			break;

		default:
			break;
		}
	}

	/**
	 * Returns true when the current fragment consumed the back press. Page 0 is never asked, so
	 * back on the first tab always returns false and the callers finish the activity.
	 */
	private boolean onKeyBack() {
		switch (mMusicViewPager.getCurrentItem()) {
		case 1:
			if (mSingerFragment.onKeyBack()) {
				return true;
			}
			break;
		case 2:
			if (mAlbumFragment.onKeyBack()) {
				return true;
			}

			break;
		case 3:
			if (mFolderFragment.onKeyBack()) {
				return true;
			}

			break;
		case 4:
			if (mLableFragment.onKeyBack()) {
				return true;
			}

			break;
		default:
			break;
		}
		return false;

	}

	@Override
	public void onClick(View v) {
		if (BUG)
			Log.i("ClassificationMusicActivity", "onClick");
		switch (v.getId()) {
		// The on-screen back button follows the same path as the back key: the fragment first,
		// then finish.
		case R.id.classificationaudioactivity_back:
			if (!onKeyBack()) {
				finish();
			}
			break;

		default:
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the back key is routed through onKeyBack. If no fragment consumes it, the activity
		// finishes before the default handling runs.
		if (keyCode != KeyEvent.KEYCODE_BACK) {
			return super.onKeyDown(keyCode, event);
		}
		if (onKeyBack()) {
			return true;
		} else {
			finish();
			return super.onKeyDown(keyCode, event);
		}
	}

	/**
	 * Returns the current page's selection from its fragment, or null when the index is outside 0
	 * to 4.
	 */
	private List<CloudObjectData> getSelectList() {
		List<CloudObjectData> mlistCloudObjectData = null;
		switch (mMusicViewPager.getCurrentItem()) {
		case 0:
			mlistCloudObjectData = mSingleFragment.getSelectList();
			break;
		case 1:
			mlistCloudObjectData = mSingerFragment.getSelectList();
			break;
		case 2:
			mlistCloudObjectData = mAlbumFragment.getSelectList();
			break;
		case 3:
			mlistCloudObjectData = mFolderFragment.getSelectList();
			break;
		case 4:
			mlistCloudObjectData = mLableFragment.getSelectList();
			break;
		default:
			break;
		}
		return mlistCloudObjectData;
	}

	private void remove(List<CloudObjectData> list) {

		// Removal goes only to the visible page's fragment; other tabs keep their data until they
		// reload it through initData.
		switch (mMusicViewPager.getCurrentItem()) {
		case 0:
			mSingleFragment.remove(list);
			break;
		case 1:
			mSingerFragment.remove(list);
			break;
		case 2:
			mAlbumFragment.remove(list);
			break;
		case 3:
			mFolderFragment.remove(list);
			break;
		case 4:
			mLableFragment.remove(list);
			break;
		default:
			break;
		}

	}

	@Override
	public void onSelectCount(int position, int count, int itemCount) {
		Log.i("ClassificationMusicActivity", "onSelectCount->position:"
				+ position + " count:" + count + " itemCount:" + itemCount);
		// A positive count shows both bars with the count. Zero hides them and allows swiping
		// between tabs again.
		if (count > 0) {
			mSelectHeaderView.setVisibility(View.VISIBLE);
			mBottomView.setVisibility(View.VISIBLE);

			mBottomView.setCount(count);
			mSelectHeaderView.setSelectCount(count);

			// On page 4 the fragment decides whether the label action is enabled; on every other
			// page it is always enabled.
			if (mMusicViewPager.getCurrentItem() == 4) {
				mBottomView.setLabelEnbal(mLableFragment.getLabelEnable());
			} else {
				mBottomView.setLabelEnbal(true);
			}

		} else {
			mSelectHeaderView.setVisibility(View.GONE);
			mBottomView.setVisibility(View.GONE);
			mMusicViewPager.setCanScroll(true);
		}

	}

	@Override
	public void refreshUIData(int operateWho, RefreshState state, Object object) {
		Log.i("ClassificationMusicActivity", " TYPE:" + operateWho);

		switch (operateWho) {
		// Only operation codes 315 and 318 are forwarded, with the payload cast to String for the
		// bottom bar; every other code is ignored.
		case 315:
		case 318:
			mBottomView.receiveData(operateWho, (String) object);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Log.i("ClassificationMusicActivity", "onActivityResult ->  requestCode:"
				+ requestCode + "  resultCode:" + resultCode);

		// Only a successful result for request code 52 is used; data is read after that check, and
		// its "PATH" extra is passed to the bottom bar.
		if (RESULT_OK == resultCode && 52 == requestCode) {
			mBottomView.setPath(data.getStringExtra("PATH"));
		}
	}

	@Override
	public void receiveMessage(int message, int what, int arg2, Object obj) {

	}

}
