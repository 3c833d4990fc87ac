/*
 * HomeActivity hosts the main screen: a five-tab bottom bar and one frame layout into which
 * screens, each named by an integer type code, are swapped. Fragments navigate by calling
 * receiveMessage with a type code. It either handles overlay and bottom-bar events itself, or
 * pushes the code onto the static mFragmentStack and calls showFragment. showFragment hides or
 * removes the old screen and adds the new one in a single transaction, makes it the application's
 * XMPP callback and sets the tab check state. mCurrentFragment, mLastFragment and mXMppFragmet are
 * shared by the back key, the upload grid overlay and both bottom action bars, which read the
 * selection from whichever screen is current.
 */
package com.n2.familycloud.ui;

import a_vcard.android.util.Log;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.CheckedTextView;
import android.widget.GridView;
import android.widget.RelativeLayout;

import com.n2.familycloud.R;
import com.n2.familycloud.appliation.HybroadApplication;
import com.n2.familycloud.data.CloudDiscData;
import com.n2.familycloud.data.CloudFileData;
import com.n2.familycloud.data.CloudObjectData;
import com.n2.familycloud.data.LocalObjectData;
import com.n2.familycloud.db.N2Database;
import com.n2.familycloud.inface.MessageFromFagmentInterface;
import com.n2.familycloud.inface.RefreshDataFromDB;
import com.n2.familycloud.inface.XMPPCallback;
import com.n2.familycloud.ui.adapter.ClassifyGridAdapter;
import com.n2.familycloud.ui.fragment.AdviceFragment;
import com.n2.familycloud.ui.fragment.Aria2Fragment;
import com.n2.familycloud.ui.fragment.BTCatalogFragment;
import com.n2.familycloud.ui.fragment.BaseFragment;
import com.n2.familycloud.ui.fragment.CatalogFragment;
import com.n2.familycloud.ui.fragment.ChangePhongNumFragment;
import com.n2.familycloud.ui.fragment.ClassifcationFragment;
import com.n2.familycloud.ui.fragment.CloudCheckUpFragment;
import com.n2.familycloud.ui.fragment.CloudInformaticaFragment;
import com.n2.familycloud.ui.fragment.CloudSambaFragment;
import com.n2.familycloud.ui.fragment.CloudSetFragment;
import com.n2.familycloud.ui.fragment.CompleteChangePhoneFragment;
import com.n2.familycloud.ui.fragment.DefaultDownloadPhoneFragment;
import com.n2.familycloud.ui.fragment.ForgetPasswordFragment;
import com.n2.familycloud.ui.fragment.FormatAffirmFragment;
import com.n2.familycloud.ui.fragment.FormatPartitionFragment;
import com.n2.familycloud.ui.fragment.FormatingFragment;
import com.n2.familycloud.ui.fragment.LoginSafeBoxFragment;
import com.n2.familycloud.ui.fragment.MineFragment;
import com.n2.familycloud.ui.fragment.ModifyNickNameFragment;
import com.n2.familycloud.ui.fragment.ModifyPasswordFragment;
import com.n2.familycloud.ui.fragment.MySecretFragment;
import com.n2.familycloud.ui.fragment.NearlyFileMoreFragment;
import com.n2.familycloud.ui.fragment.NewsFragment;
import com.n2.familycloud.ui.fragment.OneKeyCopyCatalogFragment;
import com.n2.familycloud.ui.fragment.PersonalInformationFragment;
import com.n2.familycloud.ui.fragment.RebuildIndexFragment;
import com.n2.familycloud.ui.fragment.ResponseUserFragment;
import com.n2.familycloud.ui.fragment.SafetyBoxCatalogFragment;
import com.n2.familycloud.ui.fragment.SafetyBoxFragment;
import com.n2.familycloud.ui.fragment.SafetyBoxOpenFragment;
import com.n2.familycloud.ui.fragment.SafetyBoxPasswordFragment;
import com.n2.familycloud.ui.fragment.SettingFragment;
import com.n2.familycloud.ui.fragment.ShareFragment;
import com.n2.familycloud.ui.fragment.ThunderBtFragment;
import com.n2.familycloud.ui.fragment.ThunderSelectDeviceFragment;
import com.n2.familycloud.ui.fragment.ThunderUnbindFragment;
import com.n2.familycloud.ui.fragment.TransferListFragment;
import com.n2.familycloud.ui.fragment.TwoDiskBackUpFragment;
import com.n2.familycloud.ui.fragment.UpgradeFragment;
import com.n2.familycloud.ui.fragment.UploadAllFragment;
import com.n2.familycloud.ui.fragment.UploadDocFragment;
import com.n2.familycloud.ui.fragment.UploadImageFragment;
import com.n2.familycloud.ui.fragment.UploadMusicFragment;
import com.n2.familycloud.ui.fragment.UploadVideoFragment;
import com.n2.familycloud.ui.toast.ReminderToast;
import com.n2.familycloud.ui.util.ActivityUtils;
import com.n2.familycloud.ui.util.PermissionChecked;
import com.n2.familycloud.ui.view.ActionSheetCarpageDialog;
import com.n2.familycloud.ui.view.BottomView;
import com.n2.familycloud.ui.view.CheckLTEDialog;
import com.n2.familycloud.ui.view.SafetyBoxButtomView;
import com.n2.familycloud.utils.DialogUtils;
import com.tencent.tauth.Tencent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 首页面
 */
public class HomeActivity extends FragmentActivity implements View.OnClickListener,
		MessageFromFagmentInterface, RefreshDataFromDB {
	/**
	 * Every log call in the class is guarded by this constant, so setting it to false removes all
	 * of them at once.
	 */
	private final static boolean BUG = true;
	private final static String TAG = "HomeActivity";// output log tag
	private CheckedTextView mClassifcationView, mCatalogView, mUploadView,
			mShareView, mMineView;
	private View mBottomFoot,mAlphaView, mGridLayout;
	private RelativeLayout mHomeBottomLayout;
	/**
	 * Set to the live instance in onCreate and returned by getHomeActivity; it is static, so it
	 * outlives any single activity instance.
	 */
	public static HomeActivity mHomeActivity;
	private CheckLTEDialog mCheckLTEDialog;
	private GridView mGridView;
	private ClassifyGridAdapter mAdapter;
	private BottomView mBottomView;
	private SafetyBoxButtomView mSafetyBoxButtomview;
	private FragmentManager mFragmentManager;
	private Bundle bundle;
	/**
	 * Back stack of screen type codes, top at index 0: addNewFragment inserts at 0 and
	 * getBackFragment removes from 0. Being static, it is shared by every HomeActivity instance.
	 * Home-level screens reset it so that it holds [type, 0].
	 */
	private static final List<Integer> mFragmentStack = new ArrayList<Integer>();
	private Aria2Fragment aria2Fragment;
	private CatalogFragment mCatalogFragment;
	/**
	 * The screen currently shown. onKeyDown asks it to handle back, onResume re-registers it as
	 * XMPP callback, and getSelectList and the safety-box refresh listener cast it to the type
	 * that matches mCurrentFragment.
	 */
	private BaseFragment mXMppFragmet;
	private Context mContext;
	private HybroadApplication mAppliation;
	/**
	 * mLastFragment is the screen to restore when the upload grid closes. mTtansferFragmentLast
	 * holds the screen that was before the transfer list when upload was opened from it; -1 means
	 * nothing is saved.
	 */
	private int mLastFragment = 0,mTtansferFragmentLast =-1;
	/**
	 * Type code of the visible screen. showFragment assigns it before its switch, so it already
	 * holds the new code even when the switch then returns early or throws.
	 */
	private int mCurrentFragment = 0;
	/**
	 * Time in milliseconds of the back press that showed the exit reminder; a second press within
	 * 3000 ms of it exits the app.
	 */
	private long mExitLastTime = 0;
	/**
	 * Holds the fromFragemn value saved by showFragment cases 0, 9, 11, 13, 19 and 26. Case 12
	 * reads it to pick a tab, and case 25 of receiveMessage reads it to pick a return screen.
	 */
	private int mCount = 0;
	int callNumber=0;
	private SharedPreferences mSharedPreferences;
	/**
	 * Saved search folder id and mount dir, loaded in onStart from the "n2_search" preferences; -1
	 * and "" mean no saved search.
	 */
	private int searchId = -1;
	private String searchMntDir="";
	private String isShowUploadUI;//显示选择上传界面fragment类型,"show"表示显示，"null"表示不显示
	/**
	 * Set to 0 when receiveMessage gets count 108 and to 1 for count 109. Every tab click and
	 * onStart's search jump reset it to -1. Upload screens read it to decide which tab stays
	 * checked.
	 */
	private int isClassificationToUpload = -1;//判断是从分类界面还是我的界面进行下一级跳转上传的fragment
	private boolean state = true;
	/**
	 * initView must run after setContentView and after mAppliation and mFragmentManager are set.
	 * It calls initHomeBottom, which reads the application, and showFragment, which begins a
	 * transaction on the fragment manager.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (BUG) Log.i(TAG, "onCreate");
		getIntent().removeExtra("Login");;
		setContentView(R.layout.activity_home);
		// Stored before any view work so that getHomeActivity returns this instance from now on.
		mHomeActivity = HomeActivity.this;
		mContext = this;
		isShowUploadUI = "show";
		mAppliation = (HybroadApplication) getApplication();
		mFragmentManager = getSupportFragmentManager();
		initView();
		// The LTE check dialog is created once per instance and shown only if it is not already
		// visible, so onNewIntent can call the same code again without showing a second copy.
		if (mCheckLTEDialog == null) {
			mCheckLTEDialog = new CheckLTEDialog(mContext);
		}
		if (!mCheckLTEDialog.isShowing()) {
			mCheckLTEDialog.show();
		}
		// mReceiver gets every connectivity change while this activity is registered and decides
		// from the application's network state whether to open the offline screen.
		IntentFilter mFilter = new IntentFilter();
		mFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
		registerReceiver(mReceiver, mFilter);
		
	
		
	}

	/**
	 * Returns the instance stored by onCreate. If none has been stored yet, it builds one with the
	 * constructor and caches it in the same static field.
	 */
	public static HomeActivity getHomeActivity() {
		if (mHomeActivity == null) {
			mHomeActivity = new HomeActivity();
		}
		return mHomeActivity;
	}

	/**
	 * An "offline" extra opens the transfer list (type 9, origin -1). A "Login" extra rebuilds the
	 * home screen: classification (0) when initHomeBottom finds a ready disk, otherwise the cloud
	 * catalog (1), pushed on the back stack in both cases. Without Login, a BT path from search is
	 * routed through receiveMessage.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		boolean flag = intent.getBooleanExtra("Login",false);
		boolean offline = intent.getBooleanExtra("offline",false);
		if (offline) {
			showFragment(9, -1, null);
		}
		if (BUG) Log.i(TAG, "onNewIntent :" +flag);
		if (flag) {
			// Same choice as initView: a ready disk enables the classification, upload and share
			// tabs and lands on type 0, otherwise on type 1.
			if (initHomeBottom()) {
				addNewFragment(0);
				showFragment(0, -1, null);
			}else {
				if (BUG) Log.e(TAG, "---->dev--HomeActivity--onNewIntent------initHomeBottom()==false---onNewIntent :" +flag +";;;mCurrentFragment ==" +mCurrentFragment);
				addNewFragment(1);
				showFragment(1, -1, null);
			}
			if (mCheckLTEDialog == null) {
				mCheckLTEDialog = new CheckLTEDialog(mContext);
			}
			if (!mCheckLTEDialog.isShowing()) {
				mCheckLTEDialog.show();
			}
		} else {
			//回到首页，如果选择了BT文件显示BT界面
			String BTPath = intent.getStringExtra("SearchActivityBT");
			// Type 32 is in receiveMessage's pass-through group, so the code is pushed onto the
			// back stack and handed to showFragment with count 1 and the path as the object.
			if (BTPath != null) {
			  receiveMessage(32, 1, 0, BTPath);
			}

		}
		 	
	}

	/**
	 * Registers this activity as the database refresh listener. If the visible screen implements
	 * XMPPCallback, it points the application's XMPP callback back at it. For the classification
	 * screen it also restores the tab highlight and shows the tab bar in place of both action
	 * bars.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		if (BUG) Log.i(TAG, "----HomeActivity----->onResume");
		mAppliation.setShareUI("null");
		mAppliation.setRefreshDataFromDB(this);
		if (mXMppFragmet instanceof XMPPCallback) {
			mAppliation.setXMPPCallback((XMPPCallback) mXMppFragmet);
			if (BUG) Log.i(TAG, "onResume :" +mXMppFragmet.getClass().getSimpleName() +";;;====" +(mXMppFragmet instanceof ClassifcationFragment));
			if (mXMppFragmet instanceof ClassifcationFragment ) {
				selectHeightLight(mClassifcationView);
				mBottomFoot.setVisibility(View.VISIBLE);
				mBottomView.setVisibility(View.GONE);
				mSafetyBoxButtomview.setVisibility(View.GONE);
			}
		}	
	}

	/**
	 * Runs on every start. When a search folder id other than -1 and a non-empty mount dir are
	 * saved, it jumps to the cloud catalog (type 1, origin 1) without pushing the back stack. The
	 * preference is not cleared here, so each later start repeats the jump while it is set.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		mSharedPreferences = getSharedPreferences("n2_search", 0);
		searchId = mSharedPreferences.getInt("folderid", -1);
		searchMntDir = mSharedPreferences.getString("mntdir", "");
		if (searchId != -1 && !searchMntDir.toString().equals("")) {
			showFragment(1, 1 ,null);
			isShowUploadUI = "show";
			isClassificationToUpload = -1;
		}
	}

	/**
	 * Binds the views and wires both action bars. Each bar asks getSelectList for the items it
	 * acts on, so the result depends on mCurrentFragment at the moment an action runs. It then
	 * shows the first screen.
	 */
	private void initView() {
		mAlphaView = findViewById(R.id.view_home_alpha);
		mGridLayout = findViewById(R.id.include_home_gridview);
		mGridView = (GridView) findViewById(R.id.gridview_upload);

		mClassifcationView = (CheckedTextView) findViewById(R.id.checktextview_homeactivity_classifaction);
		mCatalogView = (CheckedTextView) findViewById(R.id.checktextview_homeactivity_catalog);
		mUploadView = (CheckedTextView) findViewById(R.id.checktextview_homeactivity_upload);
		mShareView = (CheckedTextView) findViewById(R.id.checktextview_homeactivity_share);
		mMineView = (CheckedTextView) findViewById(R.id.checktextview_homeactivity_mine);
		mBottomFoot = (View) findViewById(R.id.linearlayout_home_bottom);
		mHomeBottomLayout = (RelativeLayout) findViewById(R.id.relativelayout_home_bottom);
		mBottomView = (BottomView) findViewById(R.id.home_bottomview);
		mSafetyBoxButtomview = (SafetyBoxButtomView) findViewById(R.id.home_safetybuttomview);
		mBottomView
				.setObtainSelectDataListener(new BottomView.ObtainSelectDataListener() {
					@Override
					public List<CloudObjectData> getSelectData() {
						return getSelectList();
					}
				});
		mSafetyBoxButtomview
				.setObtainSelectDataListener(new BottomView.ObtainSelectDataListener() {
					@Override
					public List<CloudObjectData> getSelectData() {
						return getSelectList();
					}
				});
		// The safety-box bar refresh acts only while type 13 is current and the visible screen is
		// a SafetyBoxFragment. A null list cancels the whole selection; a non-null list removes
		// exactly those items.
		mSafetyBoxButtomview.setOnRefreshUIListener(new SafetyBoxButtomView.OnRefreshSafetyBoxUIListener() {
			@Override
			public void onRefresh(List<CloudObjectData> cloudlist) {
				if (mCurrentFragment == 13) {
					if (mXMppFragmet instanceof SafetyBoxFragment) {
						SafetyBoxFragment mSafetyBoxFragment = (SafetyBoxFragment) mXMppFragmet;
						if (cloudlist == null) {
							mSafetyBoxFragment.selectAllCancel();
						}else {
							mSafetyBoxFragment.remove(cloudlist);
						}
					}
				}
			}
		});
		mClassifcationView.setOnClickListener(this);
		mCatalogView.setOnClickListener(this);
		mUploadView.setOnClickListener(this);
		mShareView.setOnClickListener(this);
		mMineView.setOnClickListener(this);
		mAlphaView.setOnClickListener(this);
		// Removal is forwarded only while the catalog (1) is current; case 1 of showFragment
		// created mCatalogFragment before that code could be current.
		mBottomView.setOnRefreshUIListener(new BottomView.OnRefreshUIListener() {

			@Override
			public void onRefresh(List<CloudObjectData> object) {
				if (mCurrentFragment == 1) {
					mCatalogFragment.remove(object);
				}
			}
		});
	

		// The first screen is pushed with addNewFragment, which for 0 leaves the stack as [0, 0]
		// and for 1 leaves it as [1], and is then shown with origin -1.
		if (initHomeBottom()) {
			mCurrentFragment = 0;
		}else {
			if (BUG) Log.e(TAG, "---->dev--HomeActivity--onCreate------initHomeBottom()==false---");
			mCurrentFragment = 1;
		}
		addNewFragment(mCurrentFragment);
		showFragment(mCurrentFragment, -1, null);

	}

	
	/**
	 * Pops the top code, and returns 0 (classification) when the stack is empty. Example: stack
	 * [18, 0] returns 18 and leaves [0]; a further call returns 0 and leaves []; the call after
	 * that still returns 0.
	 */
	private int getBackFragment() {
		if (mFragmentStack.size() >= 1) {
			return mFragmentStack.remove(0);
		}

		return 0;
	}

	/**
	 * Deletes every occurrence of the code. It walks from the end so that removing an element
	 * never shifts an index that has not been visited yet.
	 */
	private void removeBackFragment(int fragment) {
		if (BUG) Log.i(TAG, "removeBackFragment:" + fragment);
		for (int i = mFragmentStack.size() - 1; i >= 0; i--) {
			if (fragment == mFragmentStack.get(i)) {
				mFragmentStack.remove(i);
			}
		}
	}

	/***
	 * isDisk30125:为true代表是30125设备
	 * */
	public boolean initHomeBottom(){
		// Decides whether the classification, upload and share tabs are usable; catalog and mine
		// are left untouched. On a 30125 device, or when no disk qualifies, the three tabs are
		// disabled and the result is false.
		if (mAppliation.isDisk30125()) {
			mClassifcationView.setEnabled(false);
			mUploadView.setEnabled(false);
			mShareView.setEnabled(false);
			return false;
		}else {
			List<CloudObjectData> mList = N2Database.getDiskData();
			Collections.sort(mList);
			if (mList !=null && mList.size() >0) {
				CloudDiscData mDiscData;
				for (int i = 0; i < mList.size(); i++) {
					if (mList.get(i) instanceof CloudDiscData) {
						mDiscData = (CloudDiscData) mList.get(i);
						// A disk qualifies when getReadyState() is true and getmAtax() is nonzero,
						// and the first one in sorted order ends the search. Example: [not ready,
						// ready with 0, ready with 2] enables the tabs at the third entry.
						if (mDiscData.getReadyState() && mDiscData.getmAtax() !=0) {
							mClassifcationView.setEnabled(true);
							mUploadView.setEnabled(true);
							mShareView.setEnabled(true);
							return true;
						}
					}
				}
			}
			mClassifcationView.setEnabled(false);
			mUploadView.setEnabled(false);
			mShareView.setEnabled(false);
			return false;
		}
	}
	/**
	 * Codes 0, 2 and 3 are tab roots: the stack is cleared and seeded with 0 before the push. So
	 * addNewFragment(2) gives [2, 0], and addNewFragment(0) gives [0, 0]. Any other code is pushed
	 * on top, e.g. 18 onto [2, 0] gives [18, 2, 0].
	 */
	private void addNewFragment(int fragment) {
		//如果是显示在首页的fragment则清除fragment栈
		if (fragment == 0 || 2 == fragment || 3 == fragment) {
			mFragmentStack.clear();
			mFragmentStack.add(0, 0);
		}
		if (BUG) Log.i(TAG, "addNewFragment:" + fragment);
		mFragmentStack.add(0, fragment);
	}

	/**
	 * Opens the upload type grid only when PermissionChecked reports write access to external
	 * storage; without it nothing is shown. A tap at grid position p sends type p + 4, so the
	 * images and words arrays must stay in the order of showFragment cases 4 to 8 (image, video,
	 * music, doc, all). Example: tapping video at position 1 sends type 5.
	 */
	@SuppressLint("InlinedApi") private void addGridViewDatas(final int startFragment) {
		 if (PermissionChecked.check(this, "android.permission.WRITE_EXTERNAL_STORAGE")) {
				final int images[] = { R.drawable.pic_icon1_pic,
						R.drawable.pic_icon3_video, R.drawable.pic_icon2_music,
						R.drawable.pic_icon4_doc, R.drawable.pic_all };
				final int words[] = { R.string.classify_pic,
						R.string.classify_video, R.string.classify_music,
						R.string.classify_doc, R.string.classify_all };
				
				mAdapter = new ClassifyGridAdapter(mContext, images, words);
				mGridView.setAdapter(mAdapter);			
				mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						// startFragment 1 passes count 1, which the upload screens treat as opened
						// from the safety box; any other value passes count 0.
						if (startFragment==1) {
							receiveMessage(position + 4, 1, 0, null);
						}else {
							receiveMessage(position + 4, 0, 0, null);
						}
						isShowUploadUI = "show";
					}
				});
				// The backdrop and grid are shown together and closeUpload hides them together.
				// onKeyDown tests the backdrop's visibility and the upload tab tests the grid's,
				// so both must stay in step.
				mAlphaView.setVisibility(View.VISIBLE);
				mGridLayout.setVisibility(View.VISIBLE);
				
		 }

	}

	/**
	 * Called with the screen being left. Codes 0, 2 and 3 uncheck three tabs and then fall through
	 * into default. Default hides every managed fragment, but only CatalogFragment and
	 * Aria2Fragment are kept (hidden); all others are also removed, so each of those screens is
	 * rebuilt on its next visit. Case 1 only hides the catalog and unchecks its tab, leaving any
	 * other fragments attached.
	 */
	private void hideFragment(FragmentTransaction fragmentTransaction,
			int fragment) {
		switch (fragment) {
		case 0:
		case 2:
		case 3:
			mClassifcationView.setChecked(false);
			mShareView.setChecked(false);
			mMineView.setChecked(false);

		default:
			List<Fragment> list = mFragmentManager.getFragments();
			if (null != list) {
				Fragment mFragment;
				for (int i = 0; i < list.size(); i++) {
					mFragment = list.get(i);
					if (mFragment instanceof CatalogFragment || mFragment instanceof Aria2Fragment) {
						if (!mFragment.isHidden()) {
							fragmentTransaction.hide(mFragment);
						}
					} else {
						fragmentTransaction.hide(mFragment);
						fragmentTransaction.remove(mFragment);
					}
				}
			}

			break;

		case 1:
			if (mCatalogFragment != null) {
				fragmentTransaction.hide(mCatalogFragment);
			}
			mCatalogView.setChecked(false);
			break;

		}

	}

	/**
	 * Builds one transaction: hide the old screen, record the new code, create and show the new
	 * screen, then addToBackStack and commit. fromFragemn means something different in each case
	 * (origin screen, message id or mode), and object is read only by cases 33, 40, 49, 54, 55, 56
	 * and 11114. Exceptions are caught and printed, and because mCurrentFragment is already
	 * updated by then, a failed switch leaves it naming the new code. Codes without a case return
	 * before the commit.
	 */
	@SuppressLint("NewApi") public void showFragment(int fragment,int fromFragemn,Object object) {
		try {
			// The upload tab is unchecked first; the upload cases that want it checked set it
			// again further down.
			mUploadView.setChecked(false);
			FragmentTransaction fragmentTransaction = mFragmentManager
					.beginTransaction();
			hideFragment(fragmentTransaction, mCurrentFragment);
			mCurrentFragment = fragment;
			if (bundle == null) {
				bundle = new Bundle();
			}
			switch (fragment) {
			// A new ClassifcationFragment is created on every visit because hideFragment removed
			// the old one. This case and case 56 are the only ones that change mHomeBottomLayout
			// visibility: this one shows it, 56 hides it.
			case 0:// 分类
				mHomeBottomLayout.setVisibility(View.VISIBLE);
				mCount = fromFragemn;
				closeUpload();
				ClassifcationFragment mClassifcationFragment = new ClassifcationFragment();
				fragmentTransaction.add(R.id.framelayout_home,
						mClassifcationFragment, ClassifcationFragment.class.getSimpleName());
				mAppliation.setXMPPCallback(mClassifcationFragment);
				fragmentTransaction.show(mClassifcationFragment);
				mClassifcationView.setChecked(true);
				mMineView.setChecked(false);
				selectHeightLight(mClassifcationView);
				mXMppFragmet = mClassifcationFragment;
				break;
			case 1:// 云目录
				closeUpload();
				//点击云目录时如果判断fragment不为null直接show出来
				if (mCatalogFragment == null) {
					mCatalogFragment = new CatalogFragment();
					fragmentTransaction.add(R.id.framelayout_home,
							mCatalogFragment, CatalogFragment.class.getSimpleName());
				}else {
				  mCatalogFragment.onResume();
				  mCatalogFragment.updateCurrentFolderData();
				}
			
			
				fragmentTransaction.show(mCatalogFragment);
				selectHeightLight(mCatalogView);
				mAppliation.setXMPPCallback(mCatalogFragment);
				mXMppFragmet = mCatalogFragment;
				break;
			case 2:// 分享
				closeUpload();
				ShareFragment mShareFragment = new ShareFragment();
				fragmentTransaction.add(R.id.framelayout_home, mShareFragment);
				mAppliation.setXMPPCallback(mShareFragment);
	
				mShareView.setChecked(true);
				mMineView.setChecked(false);
				mClassifcationView.setChecked(false);
				selectHeightLight(mShareView);
				fragmentTransaction.show(mShareFragment);
				mXMppFragmet = mShareFragment;
				break;
			case 3:// 我的
				closeUpload();
				MineFragment mMineFragment = new MineFragment();
				fragmentTransaction.add(R.id.framelayout_home, mMineFragment);
				mAppliation.setXMPPCallback(mMineFragment);
				selectHeightLight(mMineView);
				fragmentTransaction.show(mMineFragment);
				mXMppFragmet = mMineFragment;
				break;
			case 4:// 相机
				closeUpload();
				// The local is always null at this check, so a new upload fragment is built on
				// every visit.
				UploadImageFragment imageAlbumFragment = null;
				if (imageAlbumFragment == null) {
					imageAlbumFragment = new UploadImageFragment();
				}
				   fragmentTransaction.add(R.id.framelayout_home,
						   imageAlbumFragment, UploadImageFragment.class.getSimpleName());
				// Origin 1 means opened from the safety box. The checked tab then follows
				// isClassificationToUpload (0 gives classification, 1 gives mine, -1 changes
				// nothing); any other origin checks the upload tab.
				if(fromFragemn == 1){
					imageAlbumFragment.isStartFromSafeBox(true);
					if(isClassificationToUpload == 0){
						mClassifcationView.setChecked(true);
						mUploadView.setChecked(false);
					}else if(isClassificationToUpload == 1){
						mMineView.setChecked(true);
						mUploadView.setChecked(false);
					}
				}else{
				    imageAlbumFragment.isStartFromSafeBox(false);
				    mUploadView.setChecked(true);
				    mMineView.setChecked(false);
				    mClassifcationView.setChecked(false);
				}
				// The origin reaches the fragment as a string argument, e.g. origin 1 becomes "1"
				// under "showUploadPathView".
				Bundle bundle_image = new Bundle();
				bundle_image.putString("showUploadPathView", fromFragemn+"");
				imageAlbumFragment.setArguments(bundle_image);
				fragmentTransaction.show(imageAlbumFragment);
				mXMppFragmet = imageAlbumFragment;
				break;
			case 5:// 视频
				closeUpload();
				UploadVideoFragment uploadVideoFragment = null; 
				if (uploadVideoFragment == null) {
					uploadVideoFragment = new UploadVideoFragment();
				}
				fragmentTransaction.add(R.id.framelayout_home,
						uploadVideoFragment, UploadVideoFragment.class.getSimpleName());
				if(fromFragemn == 1){
					uploadVideoFragment.isStartFromSafeBox(true);
					if(isClassificationToUpload == 0){
						mClassifcationView.setChecked(true);
						mUploadView.setChecked(false);
					}else if(isClassificationToUpload == 1){
						mMineView.setChecked(true);
						mUploadView.setChecked(false);
					}
				}else{
					uploadVideoFragment.isStartFromSafeBox(false);
					mMineView.setChecked(false);
					mUploadView.setChecked(true);
				}
				Bundle bundle_video = new Bundle();
				bundle_video.putString("showUploadPathView", fromFragemn+"");
				uploadVideoFragment.setArguments(bundle_video);	
				fragmentTransaction.show(uploadVideoFragment);
				mXMppFragmet = uploadVideoFragment;
				break;
			case 6:// 音乐
				closeUpload();
				UploadMusicFragment uploadMusicFragment = new UploadMusicFragment();
				fragmentTransaction.add(R.id.framelayout_home,
						uploadMusicFragment, UploadMusicFragment.class.getSimpleName());
				if(fromFragemn == 1){
					uploadMusicFragment.isStartFromSafeBox(true);
					if(isClassificationToUpload == 0){
						mClassifcationView.setChecked(true);
						mUploadView.setChecked(false);
					}else if(isClassificationToUpload == 1){
						mMineView.setChecked(true);
						mUploadView.setChecked(false);
					}
				}else{
					uploadMusicFragment.isStartFromSafeBox(false);
					mMineView.setChecked(false);
					mUploadView.setChecked(true);
				}
				Bundle bundle_music= new Bundle();
				bundle_music.putString("showUploadPathView", fromFragemn+"");
				uploadMusicFragment.setArguments(bundle_music);	
				fragmentTransaction.show(uploadMusicFragment);
				mXMppFragmet = uploadMusicFragment;
				break;
			case 7:// 文档
				closeUpload();
				UploadDocFragment uploadDocFragment = new UploadDocFragment();
				fragmentTransaction.add(R.id.framelayout_home,
						uploadDocFragment, UploadDocFragment.class.getSimpleName());
				// Unlike cases 4 to 6, origin 1 is reset to 0 before the argument is built, so the
				// doc screen opened from the safety box receives "0", not "1".
				if(fromFragemn == 1){
					fromFragemn = 0;
					uploadDocFragment.isStartFromSafeBox(true);
					if(isClassificationToUpload == 0){
						mClassifcationView.setChecked(true);
						mUploadView.setChecked(false);
					}else if(isClassificationToUpload == 1){
						mMineView.setChecked(true);
						mUploadView.setChecked(false);
					}
				}else{
					uploadDocFragment.isStartFromSafeBox(false);
					mUploadView.setChecked(true);
					mMineView.setChecked(false);
				}
				Bundle bundle_doc= new Bundle();
				bundle_doc.putString("showUploadPathView", fromFragemn+"");
				uploadDocFragment.setArguments(bundle_doc);	
				fragmentTransaction.show(uploadDocFragment);
				mXMppFragmet = uploadDocFragment;
				break;
			case 8:// 全部
				closeUpload();
				UploadAllFragment mUploadAllFragemnt = new UploadAllFragment();
				fragmentTransaction.add(R.id.framelayout_home,
						mUploadAllFragemnt, UploadAllFragment.class.getSimpleName());
				// UploadAllFragment gets a mode instead of a flag: type 1 from the safety box,
				// type 2 for origin 2, which also checks the classification tab; any other origin
				// checks the upload tab and leaves the mode unset.
				if(fromFragemn == 1){
					mUploadAllFragemnt.setType(1);
					if(isClassificationToUpload == 0){
						mClassifcationView.setChecked(true);
						mUploadView.setChecked(false);
					}else if(isClassificationToUpload == 1){
						mMineView.setChecked(true);
						mUploadView.setChecked(false);
					}
				}else if(fromFragemn ==2 ){
			    	mUploadAllFragemnt.setType(2);
			    	mUploadView.setChecked(false);
			    	mClassifcationView.setChecked(true);
			    }else{
		    		mMineView.setChecked(false);
		    		mUploadView.setChecked(true);
		    	}
				fragmentTransaction.show(mUploadAllFragemnt);
				mXMppFragmet = mUploadAllFragemnt;
				break;
			case 9:// 传输列表
				closeUpload();
				// Origin 113 highlights classification and 117 highlights catalog, each clearing
				// the other tabs. Origins 0, 1 and -100 then check classification, catalog or
				// upload without clearing the others.
				mCount = fromFragemn;
			    TransferListFragment mTransferListFragment = new TransferListFragment();
				fragmentTransaction.add(R.id.framelayout_home,
						mTransferListFragment, TransferListFragment.class.getSimpleName());
				
				fragmentTransaction.show(mTransferListFragment);
				if (fromFragemn == 113) {
					selectHeightLight(mClassifcationView);
				}else if (fromFragemn == 117) {
					selectHeightLight(mCatalogView);
				}
				// Here the callback is set through the XMPP interactive manager rather than
				// mAppliation.setXMPPCallback as most cases do.
				mAppliation.getXmppInteractiveManager().setXMPPCallback(mTransferListFragment);		        
				mXMppFragmet = mTransferListFragment;
				if (fromFragemn==0) {
					mClassifcationView.setChecked(true);
				}else if (fromFragemn==1) {
					mCatalogView.setChecked(true);
				}else if(fromFragemn==-100){
					//我的->传输列表
					mUploadView.setChecked(true);
				}
				break;
			case 10:// 我的消息：View
				closeUpload();
				NewsFragment newsFragment = new NewsFragment();
				fragmentTransaction.add(R.id.framelayout_home, newsFragment,
						NewsFragment.class.getSimpleName());
				fragmentTransaction.show(newsFragment);
				mXMppFragmet = newsFragment;
				mMineView.setChecked(true);
				break;

			case 11:// 保险箱View
				closeUpload();
				// Origin 6 marks a start from classification and 7 a start from mine. The value
				// stays in mCount so that the password step (case 12) can reuse it.
				mCount = fromFragemn;
				SafetyBoxOpenFragment saftyBoxOpenFragment = new SafetyBoxOpenFragment();
				fragmentTransaction
						.add(R.id.framelayout_home, saftyBoxOpenFragment,
								SafetyBoxOpenFragment.class.getSimpleName());
				fragmentTransaction.show(saftyBoxOpenFragment);
				if (mCount == 6) {
					saftyBoxOpenFragment.isStartFromClassifcation(true);
					selectHeightLight(mClassifcationView);
				} else if (mCount == 7) {
					saftyBoxOpenFragment.isStartFromClassifcation(false);
					selectHeightLight(mMineView);
				}
				mXMppFragmet = saftyBoxOpenFragment;
				break;
			case 12:// 保险箱密码输入View
				closeUpload();
				SafetyBoxPasswordFragment mSafetyBoxPasswordFragment = new SafetyBoxPasswordFragment();
				fragmentTransaction.add(R.id.framelayout_home,
						mSafetyBoxPasswordFragment, SafetyBoxPasswordFragment.class.getSimpleName());
				fragmentTransaction.show(mSafetyBoxPasswordFragment);
				// Reads mCount from the preceding safety-box step instead of its own origin.
				// Example: case 11 opened with 6, then case 12, gives the classification
				// highlight.
				if (mCount == 6) {
					mSafetyBoxPasswordFragment.isStartFromClassifcation(true);
					selectHeightLight(mClassifcationView);
				} else if (mCount == 7) {
					mSafetyBoxPasswordFragment.isStartFromClassifcation(false);
					selectHeightLight(mMineView);
				}
				mAppliation.setXMPPCallback(mSafetyBoxPasswordFragment);
				mXMppFragmet = mSafetyBoxPasswordFragment;
				break;

			case 13:// 保险箱文件View
				closeUpload();
				mCount = fromFragemn;
				SafetyBoxFragment mSafetyBoxFragemnt = new SafetyBoxFragment();
				fragmentTransaction.add(R.id.framelayout_home,
						mSafetyBoxFragemnt, SafetyBoxFragment.class.getSimpleName());
				fragmentTransaction.show(mSafetyBoxFragemnt);
				// Origin 0 means reached from classification and 26 from mine (the safety-box
				// login screen); any other origin leaves the tabs as they are.
				if (fromFragemn == 0) {
					mSafetyBoxFragemnt.isStartFromClassifcation(true);
					mMineView.setChecked(false);
					mClassifcationView.setChecked(true);
				} else if (fromFragemn == 26) {
					mSafetyBoxFragemnt.isStartFromClassifcation(false);
					mMineView.setChecked(true);
					mClassifcationView.setChecked(false);
				}
				mAppliation.setXMPPCallback(mSafetyBoxFragemnt);
				mXMppFragmet = mSafetyBoxFragemnt;
				break;
			case 14://设置列表
				closeUpload();
				SettingFragment mSettingFragemnt = new SettingFragment();
				fragmentTransaction.add(R.id.framelayout_home, mSettingFragemnt,
						SettingFragment.class.getSimpleName());
				fragmentTransaction.show(mSettingFragemnt);
				mXMppFragmet = mSettingFragemnt;
				mMineView.setChecked(true);
				break;
			case 16://意见反馈
				closeUpload();
				AdviceFragment mAdviceFragment = new AdviceFragment();
				fragmentTransaction.add(R.id.framelayout_home, mAdviceFragment,
						AdviceFragment.class.getSimpleName());
				fragmentTransaction.show(mAdviceFragment);
				mXMppFragmet = mAdviceFragment;
				mMineView.setChecked(true);
				break;
			case 17://升级提示
				closeUpload();
				UpgradeFragment mUpgradeFragmet = new UpgradeFragment();
				fragmentTransaction.add(R.id.framelayout_home, mUpgradeFragmet,
						UpgradeFragment.class.getSimpleName());
				fragmentTransaction.show(mUpgradeFragmet);
				mXMppFragmet = mUpgradeFragmet;
				mMineView.setChecked(true);
				break;
			case 18:// 最近文件更多 View
				closeUpload();
				NearlyFileMoreFragment mNearlyFileMoreFragment = new NearlyFileMoreFragment();
				fragmentTransaction.add(R.id.framelayout_home,
						mNearlyFileMoreFragment, NearlyFileMoreFragment.class.getSimpleName());
				mAppliation.setXMPPCallback(mNearlyFileMoreFragment);
				fragmentTransaction.show(mNearlyFileMoreFragment);
				selectHeightLight(mClassifcationView);
				mXMppFragmet = mNearlyFileMoreFragment;
				break;
			case 19:// 个人信息View	
				mCount = fromFragemn;
				closeUpload();
				PersonalInformationFragment mPersonalInformationFragment = new PersonalInformationFragment();
                fragmentTransaction.add(R.id.framelayout_home, mPersonalInformationFragment,PersonalInformationFragment.class.getSimpleName());
				// Origins 112, 113 and 117 stand for mine, classification and catalog. The same
				// three values are used by cases 21, 48 and 49.
				if (fromFragemn == 112) {
					mPersonalInformationFragment.isStartFromCatalog(PersonalInformationFragment.FromHere.MineFragment);
					selectHeightLight(mMineView);
				}else if (fromFragemn == 113) {
					mPersonalInformationFragment.isStartFromCatalog(PersonalInformationFragment.FromHere.ClassificationFragment);
					selectHeightLight(mClassifcationView);
				}else if (fromFragemn == 117) {
					mPersonalInformationFragment.isStartFromCatalog(PersonalInformationFragment.FromHere.CatalogFragment);
					selectHeightLight(mCatalogView);
				}
				fragmentTransaction.show(mPersonalInformationFragment);
				mXMppFragmet = mPersonalInformationFragment;
				break;
			case 20:// 个人信息昵称修改View
				closeUpload();
				ModifyNickNameFragment mModifyNickNameFragment = new ModifyNickNameFragment();
				fragmentTransaction.add(R.id.framelayout_home,
						mModifyNickNameFragment, ModifyNickNameFragment.class.getSimpleName());
				fragmentTransaction.show(mModifyNickNameFragment);
				mXMppFragmet = mModifyNickNameFragment;
				break;
			case 21:// 个人信息密码修改View
				closeUpload();
				ModifyPasswordFragment modifyPasswordFragment = new ModifyPasswordFragment();
				fragmentTransaction.add(R.id.framelayout_home,
						modifyPasswordFragment, ModifyPasswordFragment.class.getSimpleName());
				if (fromFragemn == 112) {//我的
					modifyPasswordFragment.isStartFromCatalog(PersonalInformationFragment.FromHere.MineFragment);
					selectHeightLight(mMineView);
				}else if (fromFragemn == 113) {//分类
					modifyPasswordFragment.isStartFromCatalog(PersonalInformationFragment.FromHere.ClassificationFragment);
					selectHeightLight(mClassifcationView);
				}else if (fromFragemn == 117) {//云目录
					modifyPasswordFragment.isStartFromCatalog(PersonalInformationFragment.FromHere.CatalogFragment);
					selectHeightLight(mCatalogView);
				}
				fragmentTransaction.show(modifyPasswordFragment);
				mAppliation.getXmppInteractiveManager().setXMPPCallback(modifyPasswordFragment);
				mXMppFragmet = modifyPasswordFragment;
				break;
			// Shows no screen of its own. For origin 108 or 109 it first calls showFragment(13, 0,
			// null), which commits its own transaction and sets mCurrentFragment to 13, then opens
			// the grid in safety-box mode. The outer transaction still commits afterwards,
			// carrying only the hide and remove steps recorded at its start. Otherwise the grid
			// opens in normal mode and mCurrentFragment stays 24.
			case 24://上传界面
				if (fromFragemn == 108 || fromFragemn == 109) {
					showFragment(13, 0, null);
					showUpload(1);
					if (isClassificationToUpload == 1){
						mUploadView.setChecked(false);
						mMineView.setChecked(true);
						mClassifcationView.setChecked(false);
					}else if(isClassificationToUpload == 0){
						mUploadView.setChecked(false);
						mMineView.setChecked(false);
						mClassifcationView.setChecked(true);
					}
				}else {
					showUpload(0);
					mUploadView.setChecked(true);
					mMineView.setChecked(false);
				}	
				break;
			case 26://输入保险箱密码View
				mCount = fromFragemn;
				closeUpload();
				LoginSafeBoxFragment mLoginFragment = new LoginSafeBoxFragment();
				fragmentTransaction.add(R.id.framelayout_home,
						mLoginFragment, LoginSafeBoxFragment.class.getSimpleName());
				fragmentTransaction.show(mLoginFragment);
				
				// Only origin 116 counts as coming from classification; any other value, including
				// 0, is treated as coming from mine.
				if (fromFragemn == 116) {
					mLoginFragment.isStartFromClassifcation(LoginSafeBoxFragment.FromWhere.ClassificationFragment);
					selectHeightLight(mClassifcationView);
				}else{
					mLoginFragment.isStartFromClassifcation(LoginSafeBoxFragment.FromWhere.MineFragment);
					selectHeightLight(mMineView);
				}
				mXMppFragmet = mLoginFragment;
				break;
			case 27:// 我的密保问题View
				closeUpload();
				MySecretFragment mMySecretViewFragemnt = new MySecretFragment();
				fragmentTransaction.add(R.id.framelayout_home,
						mMySecretViewFragemnt, MySecretFragment.class.getSimpleName());
				fragmentTransaction.show(mMySecretViewFragemnt);
				mXMppFragmet = mMySecretViewFragemnt;
				break;
			case 29://  设置默认下载地址View
				closeUpload();
				DefaultDownloadPhoneFragment mDefaultDownloadPhoneFragment = new DefaultDownloadPhoneFragment();
				fragmentTransaction.add(R.id.framelayout_home,
						mDefaultDownloadPhoneFragment, MySecretFragment.class.getSimpleName());
				fragmentTransaction.show(mDefaultDownloadPhoneFragment);
				mXMppFragmet = mDefaultDownloadPhoneFragment;
				mMineView.setChecked(true);
				break;
			case 33://云信息详情View
				closeUpload();
				CloudInformaticaFragment mCloudSetFragment = new CloudInformaticaFragment();
				fragmentTransaction.add(R.id.framelayout_home,
						mCloudSetFragment, CloudInformaticaFragment.class.getSimpleName());
				// For origins 114 and 115 the object is cast to String, so those callers must pass
				// a String or the cast throws into the outer catch.
				if (fromFragemn == 114) {
					mCloudSetFragment.isFromMineFragment(true,(String)object);
					selectHeightLight(mMineView);
				}else if (fromFragemn == 115) {
					mCloudSetFragment.isFromMineFragment(false,(String)object);
					selectHeightLight(mClassifcationView);
				}
				fragmentTransaction.show(mCloudSetFragment);
				mAppliation.setXMPPCallback(mCloudSetFragment);
				mXMppFragmet = mCloudSetFragment;
				break;
			case 34://云存储View
				closeUpload();
				CloudCheckUpFragment mCloudCheckUpFragment = new CloudCheckUpFragment();
				fragmentTransaction.add(R.id.framelayout_home,
						mCloudCheckUpFragment, CloudCheckUpFragment.class.getSimpleName());
				if (fromFragemn == 114) {
					mCloudCheckUpFragment.isFromMineFragment(true);
				}else if (fromFragemn == 115) {
					mCloudCheckUpFragment.isFromMineFragment(false);
				}
				fragmentTransaction.show(mCloudCheckUpFragment);
				mAppliation.setXMPPCallback(mCloudCheckUpFragment);
				mXMppFragmet = mCloudCheckUpFragment;
				mMineView.setChecked(true);
				break;
			case 39://玄比界面
				ThunderBtFragment mThunderBtFragment = new ThunderBtFragment();
				fragmentTransaction.add(R.id.framelayout_home,
						mThunderBtFragment, ThunderBtFragment.class.getSimpleName());
				fragmentTransaction.show(mThunderBtFragment);
				mXMppFragmet = mThunderBtFragment;
				break;
			case 40://取消绑定界面
				ThunderUnbindFragment mThunderUnbindFragment = new ThunderUnbindFragment();
				fragmentTransaction.add(R.id.framelayout_home,
						mThunderUnbindFragment, ThunderUnbindFragment.class.getSimpleName());
				fragmentTransaction.show(mThunderUnbindFragment);
				// The device pid is passed on only when the object is a String; otherwise the
				// screen opens without it.
				if (object instanceof String) {
					mThunderUnbindFragment.setDevicePid((String)object);
				}
				mXMppFragmet = mThunderUnbindFragment;
				break;
			case 41://选择设备页面
				ThunderSelectDeviceFragment mThunderSelectDeviceFragment = new ThunderSelectDeviceFragment();
				fragmentTransaction.add(R.id.framelayout_home,mThunderSelectDeviceFragment, ThunderSelectDeviceFragment.class.getSimpleName());
				fragmentTransaction.show(mThunderSelectDeviceFragment);
				mXMppFragmet = mThunderSelectDeviceFragment;
				break;
			case 42:// 忘记密码
				closeUpload();
				ForgetPasswordFragment mFPasswordFragemnt = new ForgetPasswordFragment();
				fragmentTransaction.add(R.id.framelayout_home,
						mFPasswordFragemnt, ForgetPasswordFragment.class.getSimpleName());
				fragmentTransaction.show(mFPasswordFragemnt);
				mAppliation.setXMPPCallback(mFPasswordFragemnt);
				if (fromFragemn == 110) {//分类
					mFPasswordFragemnt.isStartFromClassifcation(true);
				} else if (fromFragemn == 111) {//我的
					mFPasswordFragemnt.isStartFromClassifcation(false);
				}
				mXMppFragmet = mFPasswordFragemnt;
				break;
		
			case 47://  用户绑定手机界面View
				
			
				break;
				
				
			case 48://更换手机号界面
					ChangePhongNumFragment mChangePhongNumFragment = new ChangePhongNumFragment();
					fragmentTransaction.add(R.id.framelayout_home, mChangePhongNumFragment, ChangePhongNumFragment.class.getSimpleName());
					fragmentTransaction.show(mChangePhongNumFragment);
					if (fromFragemn == 112) {//我的
						mChangePhongNumFragment.isStartFromCatalog(PersonalInformationFragment.FromHere.MineFragment);
						selectHeightLight(mMineView);
					}else if (fromFragemn == 113) {//分类
						mChangePhongNumFragment.isStartFromCatalog(PersonalInformationFragment.FromHere.ClassificationFragment);
						selectHeightLight(mClassifcationView);
					}else if (fromFragemn == 117) {//云目录
						mChangePhongNumFragment.isStartFromCatalog(PersonalInformationFragment.FromHere.CatalogFragment);
						selectHeightLight(mCatalogView);
					}
					
					mAppliation.getXmppInteractiveManager().setXMPPCallback(mChangePhongNumFragment);
					mXMppFragmet = mChangePhongNumFragment;
				break;
			case 49://完成换绑页面
				CompleteChangePhoneFragment mCompleteChangePhoneFragment = new CompleteChangePhoneFragment();
				fragmentTransaction.add(R.id.framelayout_home, mCompleteChangePhoneFragment, CompleteChangePhoneFragment.class.getSimpleName());
				if (fromFragemn == 112) {//我的
					mCompleteChangePhoneFragment.isStartFromCatalog(PersonalInformationFragment.FromHere.MineFragment);
				}else if (fromFragemn == 113) {//分类
					mCompleteChangePhoneFragment.isStartFromCatalog(PersonalInformationFragment.FromHere.ClassificationFragment);
				}else if (fromFragemn == 117) {//云目录
					mCompleteChangePhoneFragment.isStartFromCatalog(PersonalInformationFragment.FromHere.CatalogFragment);
				}
				fragmentTransaction.show(mCompleteChangePhoneFragment);
				// The new number is set, and the screen is registered as XMPP callback, only when
				// a String is supplied.
				if (object instanceof String) {
					mCompleteChangePhoneFragment.setNewPhoneNumber((String)object);
					mAppliation.getXmppInteractiveManager().setXMPPCallback(mCompleteChangePhoneFragment);
				}
				mXMppFragmet = mCompleteChangePhoneFragment;
				
				break;
				
				
			case 50://W云信息 View
				CloudSetFragment mCloudInfoFragmet = new CloudSetFragment();
				fragmentTransaction.add(R.id.framelayout_home, mCloudInfoFragmet, CloudSetFragment.class.getSimpleName());
				// Origin 121 marks a start from the safety-box side and highlights classification;
				// 122 highlights mine.
				if (fromFragemn == 121) {//保险箱
					mCloudInfoFragmet.isStartFromClassifcation(true);
					selectHeightLight(mClassifcationView);
				} else if (fromFragemn == 122) {//我的
					mCloudInfoFragmet.isStartFromClassifcation(false);
					selectHeightLight(mMineView);
				}
				fragmentTransaction.show(mCloudInfoFragmet);
				mAppliation.setXMPPCallback(mCloudInfoFragmet);
				mXMppFragmet = mCloudInfoFragmet;
				break;	
			case 51:// 格式化分区View
				FormatPartitionFragment mFormatPartitionFragment = new FormatPartitionFragment();
				fragmentTransaction.add(R.id.framelayout_home, mFormatPartitionFragment, FormatPartitionFragment.class.getSimpleName());
				fragmentTransaction.show(mFormatPartitionFragment);
				mXMppFragmet = mFormatPartitionFragment;
				break;	
			case 52:// 重建索引View
				RebuildIndexFragment mRebuildIndexFragment = new RebuildIndexFragment();
				fragmentTransaction.add(R.id.framelayout_home, mRebuildIndexFragment, RebuildIndexFragment.class.getSimpleName());
				fragmentTransaction.show(mRebuildIndexFragment);
				mAppliation.setXMPPCallback(mRebuildIndexFragment);
				mXMppFragmet = mRebuildIndexFragment;
				break;	
			case 53:// 创建共享View
				CloudSambaFragment mCloudSambaFragment = new CloudSambaFragment();
				fragmentTransaction.add(R.id.framelayout_home, mCloudSambaFragment, CloudSambaFragment.class.getSimpleName());
				fragmentTransaction.show(mCloudSambaFragment);
				mAppliation.setXMPPCallback(mCloudSambaFragment);
				mXMppFragmet = mCloudSambaFragment;
				break;	
			case 54://格式硬盘
				FormatAffirmFragment mFormatAffirmFragment = new FormatAffirmFragment();
				fragmentTransaction.add(R.id.framelayout_home, mFormatAffirmFragment, FormatAffirmFragment.class.getSimpleName());
				fragmentTransaction.show(mFormatAffirmFragment);
				// The disk object is set, and the XMPP callback registered, only when the object
				// is a CloudObjectData. Case 55 below registers its callback in every case.
				if (object instanceof CloudObjectData) {
					mFormatAffirmFragment.setmPath((CloudObjectData)object);
					mAppliation.setXMPPCallback(mFormatAffirmFragment);
				}
				mXMppFragmet = mFormatAffirmFragment;
				break;
			case 55://格式化中界面
				FormatingFragment mFormatingFragment = new FormatingFragment();
				fragmentTransaction.add(R.id.framelayout_home, mFormatingFragment, FormatingFragment.class.getSimpleName());
				fragmentTransaction.show(mFormatingFragment);
				if (object instanceof CloudObjectData) {
					mFormatingFragment.setmPath((CloudObjectData)object);
				}
				mAppliation.setXMPPCallback(mFormatingFragment);
				mXMppFragmet = mFormatingFragment;
				break;
			case 56://BT 种子列表界面
				mHomeBottomLayout.setVisibility(View.GONE);
				// Reused like the catalog: hideFragment only hides Aria2Fragment, so later visits
				// call its onResume directly instead of adding it again.
				if(aria2Fragment == null){
					aria2Fragment = new Aria2Fragment();
	                fragmentTransaction.add(R.id.framelayout_home, aria2Fragment, CloudSambaFragment.class.getSimpleName());
				}else {
					aria2Fragment.onResume();
				}
                 // A LocalObjectData is passed on as a local torrent; any other non-null object is
                 // cast to CloudFileData; null leaves the fragment's previous torrent in place.
                 if (object !=null) {
                	 if (object instanceof LocalObjectData) {
						aria2Fragment.setBtLocalObject((LocalObjectData)object);
					}else {
	                	aria2Fragment.setBtObject((CloudFileData)object);
					}	 
				}
             
                fragmentTransaction.show(aria2Fragment);
				mAppliation.setXMPPCallback(aria2Fragment);
				mXMppFragmet = aria2Fragment;
				mClassifcationView.setChecked(true);
				break;
			case 120://回复消息页面
				closeUpload();
				ResponseUserFragment mNewsFragment = new ResponseUserFragment();
				fragmentTransaction.add(R.id.framelayout_home, mNewsFragment);
				// For this screen fromFragemn carries the message id, not an origin. Example:
				// receiveMessage(120, 42, 0, null) opens the reply screen for message 42.
				mNewsFragment.setMessageId(fromFragemn);
				mMineView.setChecked(true);
				mClassifcationView.setChecked(false);
				fragmentTransaction.show(mNewsFragment);
				mXMppFragmet = mNewsFragment;
				break;
			case 1111://保险箱选择云端目录
				closeUpload();
				SafetyBoxCatalogFragment catalogFragment = new SafetyBoxCatalogFragment();
				fragmentTransaction.add(R.id.framelayout_home, catalogFragment, SafetyBoxCatalogFragment.class.getSimpleName());
				mAppliation.setXMPPCallback(catalogFragment);
				fragmentTransaction.show(catalogFragment);
				mXMppFragmet = catalogFragment;
				// Origin 108 sets the classification catalog type; any other value sets the mine
				// type.
				if (fromFragemn == 108) {
					selectHeightLight(mClassifcationView);
					catalogFragment.setCatalogType(SafetyBoxCatalogFragment.SafetyboxCatalogType.SaftyBoxAndClassification);
				}else {
					selectHeightLight(mMineView);
					catalogFragment.setCatalogType(SafetyBoxCatalogFragment.SafetyboxCatalogType.SaftyBoxAndMine);
				}
				break;
			case 11112://一键复制到云目录页面
				closeUpload();
				OneKeyCopyCatalogFragment copyCatalogFragment = new OneKeyCopyCatalogFragment();
				fragmentTransaction.add(R.id.framelayout_home, copyCatalogFragment, OneKeyCopyCatalogFragment.class.getSimpleName());
				mAppliation.setXMPPCallback(copyCatalogFragment);
				fragmentTransaction.show(copyCatalogFragment);
				mXMppFragmet = copyCatalogFragment;
				selectHeightLight(mClassifcationView);
				break;
			case 11113:
				closeUpload();
				BTCatalogFragment btCatalogFragment = new BTCatalogFragment();
				fragmentTransaction.add(R.id.framelayout_home, btCatalogFragment, BTCatalogFragment.class.getSimpleName());
				mAppliation.setXMPPCallback(btCatalogFragment);
				fragmentTransaction.show(btCatalogFragment);
				mXMppFragmet = btCatalogFragment;
				selectHeightLight(mClassifcationView);
				break;
			case 11114:
				TwoDiskBackUpFragment twoDiakBkUpFragment = new TwoDiskBackUpFragment();
				fragmentTransaction.add(R.id.framelayout_home,twoDiakBkUpFragment, TwoDiskBackUpFragment.class.getSimpleName());
				// The object must be an Integer here; any other type fails the cast and is caught
				// by the outer handler, so the transaction is not committed.
				twoDiakBkUpFragment.setToggleState((Integer)object);
				fragmentTransaction.show(twoDiakBkUpFragment);
				mAppliation.setXMPPCallback(twoDiakBkUpFragment);
				mXMppFragmet = twoDiakBkUpFragment;
				break;
			default:
				return;
			}

			// Each transaction goes on the FragmentManager back stack. onKeyDown consumes the back
			// key, though, so navigation back goes through mFragmentStack and receiveMessage(-1)
			// instead.
			fragmentTransaction.addToBackStack(null);
			fragmentTransaction.commit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Tab clicks call showFragment directly and never addNewFragment, so they do not reset
	 * mFragmentStack. Each one clears isClassificationToUpload so that later upload screens stop
	 * restoring the classification or mine tab.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// A tap on the dimmed backdrop closes the grid and restores a tab highlight: by
		// isClassificationToUpload when it is 0 or 1, otherwise from mLastFragment. There 0 and 18
		// map to classification, 1 and 9 to catalog, 2 to share, and 3, 10, 11, 14, 16, 17 and 50
		// to mine. The screen itself is not re-shown.
		case R.id.view_home_alpha:
			closeUpload();
			isShowUploadUI = "show";
			if(isClassificationToUpload ==0){
				selectHeightLight(mClassifcationView);
			}else if(isClassificationToUpload ==1){
				selectHeightLight(mMineView);
			}else{
				switch (mLastFragment) {
				case 0:
				case 18:
					selectHeightLight(mClassifcationView);
					break;
				case 1:
				case 9:
					selectHeightLight(mCatalogView);
					break;
				case 2:
					selectHeightLight(mShareView);
					break;
				case 3:
				case 10:
				case 11:
				case 50://云信息界面
				case 14: 
				case 16:
				case 17:selectHeightLight(mMineView);
					break;
				default:
					break;
				}
			}
			break;
		case R.id.checktextview_homeactivity_classifaction:
			showFragment(0, 0, null);
			isShowUploadUI = "show";
			isClassificationToUpload = -1;
			break;
		case R.id.checktextview_homeactivity_catalog:
			showFragment(1, 1, null);
			isShowUploadUI = "show";
			isClassificationToUpload = -1;
			break;
		case R.id.checktextview_homeactivity_upload:
			if (BUG) Log.e(TAG, "mLastFragment :" +mLastFragment  +" mCurrentFragment ： "+mCurrentFragment);
			// Records the screen behind the grid before toggling. When the transfer list (9) is
			// current, the old mLastFragment is first saved in mTtansferFragmentLast so that case
			// 25 of receiveMessage can return past the transfer list.
			if (mLastFragment != mCurrentFragment) {
				if (mCurrentFragment == 9) {
					//从传输列表进入上传时，记录传输列表的上一界面
					mTtansferFragmentLast = mLastFragment;
				}
				mLastFragment = mCurrentFragment;
			}
 
			if (BUG) Log.e(TAG, "mGridLayout.isShown()  ？ :" +mGridLayout.isShown());
			// A second tap closes the grid and re-shows the recorded screen. Example: on the
			// catalog (1), the first tap sets mLastFragment to 1 and opens the grid; the next tap
			// closes it and calls showFragment(1, -1, null).
			if (mGridLayout.isShown()) {
				closeUpload();
				showFragment(mLastFragment, -1, null);
			} else {
				showUpload(0);
				mUploadView.setChecked(true);
				clickFalse();
			}
			break;
		case R.id.checktextview_homeactivity_share:
			showFragment(2, 0, null);
			isShowUploadUI = "show";
			isClassificationToUpload = -1;
			break;
		case R.id.checktextview_homeactivity_mine:
			showFragment(3, 0, null);
			isShowUploadUI = "show";
			isClassificationToUpload = -1;
		
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is always consumed, and the method returns true for it. Other keys go to
		// the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
           
			// With the grid hidden, the current screen gets first chance through onKeyBack. If it
			// declines or there is no screen, a double press exits. Example: presses at 10000 ms
			// and 12500 ms exit; presses at 10000 ms and 14000 ms only show the reminder again and
			// restart the window.
			if (mAlphaView.getVisibility() == View.GONE) {
				if (mXMppFragmet != null && mXMppFragmet.onKeyBack()) {
					
				} else {
					long mCurrentTimer = System.currentTimeMillis();
					if (mCurrentTimer - mExitLastTime > 3 * 1000) {
						mExitLastTime = mCurrentTimer;
						ReminderToast.show(
								mContext,
								mContext.getString(R.string.cancellation_twice_tip));
					} else {
						ActivityUtils.getAppManager().AppExit(mContext);
					}
				}
			} else {				
				// With the grid open, back closes it and re-shows the screen recorded in
				// mLastFragment.
				closeUpload();
				isShowUploadUI = "show";
				showFragment(mLastFragment, -1, null);
			}
		} else {
			return super.onKeyDown(keyCode, event);
		}
		return true;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results for request code 10103 are handed to the Tencent SDK with a BaseUiListener
		// before the superclass sees them.
		if (requestCode == 10103) {
			Tencent.onActivityResultData(requestCode, resultCode, data,new BaseUiListener(mContext));
		}
		super.onActivityResult(requestCode, resultCode, data);
		if (BUG) Log.i(
				TAG,
				"onActivityResult ->  requestCode:" + requestCode
						+ "  resultCode:" + resultCode
						+ "  data =null"
						+ (data == null));

		// Only successful results are examined. Request 52 expects data carrying a "PATH" string
		// extra; a null intent or a missing extra would throw at startsWith.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 52:
				// Both branches update the bottom view. Only paths without the "USB" prefix are also
				// given to the safety box bar.
				if (data.getStringExtra("PATH").startsWith("USB")) {
					mBottomView.setPath(data.getStringExtra("PATH"));
				} else {
					mBottomView.setPath(data.getStringExtra("PATH"));
					mSafetyBoxButtomview.setPath(data.getStringExtra("PATH"));
				}
				break;

			default:
				break;
			}
		}
	}


	@Override
	public void receiveMessage(int type, int count, int itemCount, Object object) {
		if (BUG) Log.i(TAG, "receiveMessage:type:" + type + "  count:" + count+" itemCount:"+itemCount);
		// Central navigation entry for fragments. Nothing happens when the requested type is
		// already current, which also makes a second identical request a no-op.
		if (mCurrentFragment != type) {
			switch (type) {
			// Back: pops the stack, and pops once more if the popped code is the screen being
			// shown. Example: stack [19, 0] with 19 current gives 19 then 0, so classification is
			// shown with origin 0. The code reached is not pushed back.
			case -1:
				int fragment = getBackFragment();
				if (mCurrentFragment == fragment) {
					fragment = getBackFragment();
				}
				
				showFragment(fragment, 0, null);	
				return;
			case 9:// 传输列表
				// Remembers the screen behind the transfer list, then falls through to the general
				// group, so the list is pushed and shown like any other screen.
				if (mLastFragment != mCurrentFragment) {
					mLastFragment = mCurrentFragment;
				}
			case 0:// 分类
			case 1:// 云目录
			case 2:// 分享
			case 3:// 我的
			case 4:// 相机
			case 5:// 视频
			case 6:// 音乐
			case 7:// 文档
			case 8:// 全部
			case 10:// 我的消息：View
			case 11:// 保险箱View
			case 12:// 保险箱密码输入View
			case 13:// 保险箱文件View
			case 14:// 设置View
			case 16:// 意见反馈View
			case 17:// 升级提示
			case 18:// 最近文件更多 View
			case 19:// 个人信息View
			case 20:// 个人信息昵称修改View
			case 21:// 个人信息密码修改View
			case 23:// 云文档详情View
			case 24:// 上传View
			case 1111:
			case 11112://一健复制到云目录
			case 11113://BTCatalogFragment
				// In this group itemCount 10 does not navigate. It marks the safety box (13) as
				// the return screen, takes the origin from count (108 gives classification, 109
				// gives mine) and opens the grid in safety-box mode.
				if(itemCount==10){
				  mLastFragment = 13;
				  if (count == 108) {
						isClassificationToUpload = 0;
				   }else if(count == 109){
						isClassificationToUpload = 1;
				   }
				showUpload(1);
				return;
				   }
				break;
			// These codes need no preparation; the break leads to the shared push-and-show at the
			// end.
			case 22:
			case 26:
			case 27:
			case 28:
			case 29:
			case 30:
			case 31:
			case 32:
			case 33:
			case 34:
			case 35:
			case 36:
			case 39:
			case 40:
			case 41:
			case 42:
			case 47:
			case 48:
			case 49:
			case 50:
			case 51:
			case 52:
			case 53:
			case 54:
			case 55:
			case 56:
			case 120:
			case 11114:
				break;
			case 25://跳转传输View 或 上传界面
				// Count 201 returns from the transfer list to mLastFragment, or to the saved
				// pre-transfer screen when one is saved, passing the object on. These returns,
				// like the rest of case 25, bypass addNewFragment.
				if (count == 201) {
					if (BUG) Log.e(TAG, "  mLastFragment  ---> " + mLastFragment+ " mTtansferFragmentLast :" +mTtansferFragmentLast);
					//传输界面返回
					if (mTtansferFragmentLast != -1) {
						mLastFragment = mTtansferFragmentLast;
					}
					showFragment(mLastFragment, -1, object);
				} else if (count == 1) {//上传界面触发，进入传输界面
					// Count 1 comes from an upload screen. With itemCount 9 it returns to
					// mLastFragment with origin 0 (classification) or 26 (mine); when
					// isClassificationToUpload is -1 only the upload tab is unchecked. Otherwise
					// it shows classification, records it as the last screen and reopens the grid.
					if (itemCount == 9) {
						mUploadView.setChecked(false);
						if (isClassificationToUpload == 0){
							mClassifcationView.setChecked(true);
				         	showFragment(mLastFragment, 0, null);
						} else if(isClassificationToUpload == 1){
							mMineView.setChecked(true);
							showFragment(mLastFragment, 26, null);	
						}
					}else {
						showFragment(0, 0, null);
						if (mLastFragment != mCurrentFragment) {
							mLastFragment = mCurrentFragment;
						}
						showUpload(0);
						mUploadView.setChecked(true);
						clickFalse();
					}
					
				} else if (mCount == 2) {//传输到分享
					showFragment(0, 0, null);
				} else if (mCount == 3) {//传输到我的
					showFragment(3, 0, null);
				} else if (mCount == 4) {
					showFragment(0, 0, null);
				} else if (mCount == 5) {
					showFragment(3, 0, null);
				} else if (mCount == 6) {
					showFragment(0, 0, null);
				} else if (mCount == 7) {
					showFragment(3, 0, null);
				} else if (mCount == 8) {//传输到全部
					showFragment(0, 0, null);
				} else if (mCount == 10) {//传输我的到消息
					showFragment(3, 0, null);
				}else if (mCount == 11) {//传输到保险箱
					showFragment(0, 0, null);
				}else if (mCount == 12) {//传输到保险箱密码
					showFragment(1, 0, null);
				}else {
					showFragment(mLastFragment, 0, null);
				}
				return;
			case 100:// 底部操作视图
				// Hides the action bar, resets its count and folder flag, and brings back the tab
				// bar.
				mBottomView.setVisibility(View.GONE);
				mBottomView.setCount(0);
				mBottomView.setContainsFolder(false);
				mBottomFoot.setVisibility(View.VISIBLE);
				return;
			case 101:// 底部栏
				// The object must be a non-null tag, since equals is called on it: "USB",
				// "BACKUP", "COPY" or anything else. Download, delete and move are re-enabled
				// first and then narrowed per tag. Flags a branch does not set keep the values an
				// earlier message left.
				mBottomView.setVisibility(View.VISIBLE);
				mBottomView.setCount(count);
				
				mBottomView.setDownloadEnbal(true);
				mBottomView.setDeleteEnbal(true);
				mBottomView.setMoveEnbal(true);
				if(BUG) Log.e(TAG, "---->dev ------object.equals(USB)--"+object.equals("USB"));
				if (object.equals("USB")) {
					mBottomView.setLabelEnbal(false);
					mBottomView.setSafetyEnbal(false);
					if (isContainsFolder()){
						mBottomView.setDownloadEnbal(false);
					}
				
				}else if (object.equals("BACKUP")) {
					mBottomView.setLabelEnbal(false);
					mBottomView.setSafetyEnbal(false);
					mBottomView.setDeleteEnbal(false);
					mBottomView.setRenameEnbal(false);
					mBottomView.setMoveEnbal(false);
					if (isContainsFolder()) {
						mBottomView.setShareEnbal(false);
						mBottomView.setDownloadEnbal(false);
					}
				} else if (object.equals("COPY")){
					mBottomView.setRenameEnbal(true);
					mBottomView.setShareEnbal(false);
					mBottomView.setLabelEnbal(false);
					mBottomView.setSafetyEnbal(false);
					// Folder checks matter only on the catalog: isContainsFolder and
					// isNotEmptyFolder return false for every other screen.
					if (mCurrentFragment == 1) {
						mBottomView.setContainsFolder(isContainsFolder());
						mBottomView.setEmptyFolder(isNotEmptyFolder());
					}
				}else {
					mBottomView.setContainsFolder(isContainsFolder());
					mBottomView.setEmptyFolder(isNotEmptyFolder());
				}
				return;
			case 102:// 懒页面
				// The sheet is built with mCatalogFragment, so that fragment must already exist.
				// With count above 0 the red clean item checks N2Database.hasDeleteData: if it
				// holds data, the delete dialog gets the count; if not, a reminder is shown and
				// the box state is reset. With count 0 or less the item is gray and has no click
				// action.
				if(count>0){
					new ActionSheetCarpageDialog(mContext,mCatalogFragment).builder()
							.setCancelable(true).setCanceledOnTouchOutside(false)
							.addSheetItem(mContext.getResources().getString(R.string.catalog_carpage_clean),
									ActionSheetCarpageDialog.SheetItemColor.Red,
									new ActionSheetCarpageDialog.OnSheetItemClickListener() {

								@Override
								public void onClick(int which) {
									boolean hasData = N2Database.hasDeleteData();
									if(hasData){
										DialogUtils.deldeteDialog(mCatalogFragment,mAppliation,mContext,count);
									}else{
										ReminderToast.show(mContext,mContext.getString(R.string.cleancarpage_no_data));
										mCatalogFragment.setCarpageBoxState(false);
									}
										
								}
							}).setDismissLinstener(new ActionSheetCarpageDialog.OnSheetItemClickListener() {

								@Override
								public void onClick(int which) {
									mCatalogFragment.setCarpageBoxState(false);
								}
							}).show();
				}else{
					new ActionSheetCarpageDialog(mContext,mCatalogFragment).builder()
					.setCancelable(true).setCanceledOnTouchOutside(false)
					.addSheetItem(mContext.getResources().getString(R.string.catalog_carpage_clean), ActionSheetCarpageDialog.SheetItemColor.Gray,null)
					.setDismissLinstener(new ActionSheetCarpageDialog.OnSheetItemClickListener() {

						@Override
						public void onClick(int which) {
							mCatalogFragment.setCarpageBoxState(false);
						}
					}).show();	
				}
				return;
			case 103:// 上传底部选择栏
				// Both branches show the tab bar, so count has no effect here.
				if (count == 0) {
					mBottomFoot.setVisibility(View.VISIBLE);
				} else {
					mBottomFoot.setVisibility(View.VISIBLE);
				}
				return;
			case 105://我的主页返回编辑
				// Count 0 shows the tab bar and slides it in over 300 ms from its own height above
				// its final spot. Example: a 120 px bar starts 120 px higher. Any other count
				// hides it.
				if (count == 0) {
					mBottomFoot.setVisibility(View.VISIBLE);
					TranslateAnimation tanima = new TranslateAnimation(0, 0, -mBottomFoot.getHeight(), 0);
					tanima.setDuration(300);
					mBottomFoot.startAnimation(tanima);
				} else {
					mBottomFoot.setVisibility(View.GONE);
				}
				return;
			case 106://保险箱 底部编辑视图
				// The safety-box bar and the tab bar swap places: 106 shows the bar with the given
				// count, 107 hides it and resets the count to 0.
				mSafetyBoxButtomview.setVisibility(View.VISIBLE);
				mBottomFoot.setVisibility(View.GONE);
				mSafetyBoxButtomview.setCount(count);
				return;

			case 107://保险箱 底部编辑视图压效果
				mSafetyBoxButtomview.setVisibility(View.GONE);
				mBottomFoot.setVisibility(View.VISIBLE);
				mSafetyBoxButtomview.setCount(0);
				return;
			// Unknown types are ignored without changing the stack or the screen.
			default:
				return;
			}
			
			// Reached only through a break in the switch. The type is pushed on the back stack and
			// shown, with count passed as fromFragemn.
			addNewFragment(type);
		    if (BUG) Log.e(TAG, "------uploadXXXXXX  exec this way ????/----->");
			showFragment(type, count, object);
		}
	}

	
	
	/**
	 * Supplies both action bars with the selection of the current screen. Types 1 and 120 read
	 * from mCatalogFragment. Types 18, 13 and 11112 cast mXMppFragmet to that screen's class,
	 * relying on showFragment having set both together. Every other screen yields null.
	 */
	public List<CloudObjectData> getSelectList() {
		List<CloudObjectData> selectList = null;
		if(BUG)Log.i(TAG, "getSelectList "+mCurrentFragment);
		switch (mCurrentFragment) {
		case 1://云目录界面
			selectList = mCatalogFragment.getSelectData();			
			break;
		case 120://回复用户界面
			selectList = mCatalogFragment.getSelectData();			
			break;
		case 18:
			selectList = ((NearlyFileMoreFragment)mXMppFragmet).getSelectList();
			break;
		case 13:
			selectList = ((SafetyBoxFragment)mXMppFragmet).getSelectList();
			break;
	    case 11112:
		//一健复制到云目录
	    	selectList = ((OneKeyCopyCatalogFragment)mXMppFragmet).getSelectData();
	    	break;
		default:
			break;
		}
		return selectList;
	}
	
	/**
	 * True only on the catalog, where the catalog fragment reports whether a folder is selected;
	 * false for every other screen.
	 */
	private boolean isContainsFolder(){
		if (mCurrentFragment == 1) {
	    	return mCatalogFragment.isContainsFolder();
		}else {
			return false;
		}
	}
	/**
	 * Same gate as isContainsFolder: only the catalog is asked, and any other screen gives false.
	 */
	private boolean isNotEmptyFolder(){
		if (mCurrentFragment == 1) {
	    	return mCatalogFragment.isNotEmptyFolder();
		}else {
			return false;
		}
	}
	
	/**
	 * Results reported as fail are dropped. Type 108 goes to the password screen, which is looked
	 * up by the tag case 21 uses and only while 21 is current. Types 315 (create directory) and
	 * 318 pass a String payload to the action bar; a payload of any other type is ignored.
	 */
	@Override
	public void refreshUIData(int type, RefreshState state, Object object) {
		if (state != RefreshState.fail) {
			switch (type) {
			case 108:
				if (mCurrentFragment == 21) {
					ModifyPasswordFragment mModifyPFragmet = (ModifyPasswordFragment) mFragmentManager.findFragmentByTag(ModifyPasswordFragment.class.getSimpleName());
					mModifyPFragmet.receive(type,(String)object);
				}
				break;
			
			case 315://创建目录

				if (object instanceof String) {
					mBottomView.receiveData(type, (String)object);
				}
				break;
			case 318:
				if (object instanceof String) {
					mBottomView.receiveData(type, (String)object);
				}
				break;
			default:
				break;
			}
		}
	}

	

	/**
	 * Clears all five tabs and then checks the given one, so exactly that tab is checked
	 * afterwards.
	 */
	private void selectHeightLight(CheckedTextView mCheckedTextView) {
		mClassifcationView.setChecked(false);
		mCatalogView.setChecked(false);
		mUploadView.setChecked(false);
		mShareView.setChecked(false);
		mMineView.setChecked(false);
		mCheckedTextView.setChecked(true);
	
	}
	/**
	 * Hides the backdrop and the grid together, which is what onKeyDown and the upload tab test to
	 * see whether the grid is open.
	 */
	public void closeUpload() {
		mAlphaView.setVisibility(View.GONE);
		mGridLayout.setVisibility(View.GONE);
	}

	/**
	 * startfragment 1 opens the grid in safety-box mode (grid taps send count 1); any other value
	 * opens it in normal mode.
	 */
	public void showUpload(int startfragment) {
		addGridViewDatas(startfragment);

	}

	/**
	 * Clears every tab except upload; callers check the upload tab themselves.
	 */
	public void clickFalse() {
		mCatalogView.setChecked(false);
		mClassifcationView.setChecked(false);
		mShareView.setChecked(false);
		mMineView.setChecked(false);
	}


	/**
	 * Registered in onCreate for connectivity changes. It ignores the broadcast's own extras and
	 * reads network and foreground state from the application.
	 */
	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context arg0, Intent arg1) {
			// The offline screen is started only when there is no network and the app is in the
			// foreground. NEW_TASK is set because it is started from the receiver's context.
			if (!((HybroadApplication)getApplication()).getNetWorkState()) {
				if (!((HybroadApplication)getApplication()).isBackground()) {
					Intent mIntent = new Intent(arg0, OfflineActivity.class);
					mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					arg0.startActivity(mIntent);
				}
			}
		}
	};
	
	@Override
	protected void onPause() {
		super.onPause();
	};
	@Override
	protected void onStop() {
		super.onStop();
	};
	/**
	 * After the superclass teardown, code 107 is sent with an empty payload through the
	 * application's XMPP interactive manager.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		mAppliation.getXmppInteractiveManager().sendMessageXpp(107, "");
		
	}

	
}
