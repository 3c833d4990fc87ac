/*
 * Shows seven document categories as pages of a swipeable pager with a scrolling tab strip, and
 * sends selection, removal, back handling and the application's XMPP callback to whichever page is
 * current. onCreate builds the fragment list, then the tab views, then wires the pager, tab strip,
 * selection header and bottom action bar. The pager position is the shared key for all of this.
 * Positions 0 to 6 map to the doc, xls, ppt, pdf, ebook, label and other fragments in the order
 * initFragments adds them, and every switch on position relies on that order. The bottom bar asks
 * this activity for the current page's selection and hands removed items back through it.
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
import com.n2.familycloud.ui.fragment.DocumentDocFragment;
import com.n2.familycloud.ui.fragment.DocumentEBookFragment;
import com.n2.familycloud.ui.fragment.DocumentLableFragment;
import com.n2.familycloud.ui.fragment.DocumentOtherFragment;
import com.n2.familycloud.ui.fragment.DocumentPdfFragment;
import com.n2.familycloud.ui.fragment.DocumentPptFragment;
import com.n2.familycloud.ui.fragment.DocumentXlsFragment;
import com.n2.familycloud.ui.view.BottomView;
import com.n2.familycloud.ui.view.CustomViewPager;
import com.n2.familycloud.ui.view.PluginScrollView;
import com.n2.familycloud.ui.view.SelectHeaderView;

import java.util.ArrayList;
import java.util.List;

public class ClassificationDocumentActivity extends FragmentActivity implements
		View.OnClickListener, MessageFromFagmentInterface, OnSelectCountListener ,RefreshDataFromDB{

	private static final String TAG = "ClassificationDocumentActivity";
	private static final boolean BUG = true;
	
	private Button mBtnBack;
	
	private Context mContext;
	private FragmentManager mFragmentManager;
	
	private DocumentDocFragment mDocFragment;
	private DocumentXlsFragment mXlsFragment;
	private DocumentPptFragment mPptFragment;
	private DocumentPdfFragment mPdfFragment;
	private DocumentEBookFragment mEBookFragment;
	private DocumentLableFragment mLableFragment;
	private DocumentOtherFragment mOtherFragment;
	
	private ArrayList<Fragment> mFragmentLists; 
	private LibViewPagerAdapter mDocumentAdapter;
	private CustomViewPager mDocumentViewPager;
	private PluginScrollView mPluginScrollView;
	
	private ArrayList<RelativeLayout> mHeaderList;
	
	private HybroadApplication mAppliation;
	
	private SelectHeaderView mSelectHeaderView;
	private BottomView mBottomView;
	
	/**
	 * Tab titles, one per page, in the same order as the fragments in initFragments, so title i
	 * labels page i.
	 */
	int[] mTitlesIds =new int[] { 
			R.string.lib_document_header_doc, R.string.lib_document_header_xls,
			R.string.lib_document_header_ppt, R.string.lib_document_header_pdf,
			R.string.lib_document_header_ebook, R.string.lib_document_header_lable,
			R.string.lib_document_header_other
			};
	/**
	 * One CheckedTextView per title, built in initHeadView and given to the tab strip as its tab
	 * views.
	 */
	private List<View> testList;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lib_document_layout);
		mAppliation = (HybroadApplication) getApplication();
		mContext = this;
		mFragmentManager = getSupportFragmentManager();
		// The order matters: initView reads both mFragmentLists and testList, so the two init
		// calls before it must run first.
		initFragments();
		initHeadView();
		initView();
		
	}

	/**
	 * Fragments attached here, including any the fragment manager restores during super.onCreate,
	 * are kept in the fields, so the null checks in initFragments reuse them instead of creating
	 * second copies. The match is on the exact class, so a subclass instance is not captured.
	 */
	@Override
	public void onAttachFragment(Fragment fragment) {
		super.onAttachFragment(fragment);
		if (fragment.getClass() == DocumentDocFragment.class) {
			mDocFragment = (DocumentDocFragment) fragment;
		} else if (fragment.getClass() == DocumentXlsFragment.class) {
			mXlsFragment = (DocumentXlsFragment) fragment;
		} else if (fragment.getClass() == DocumentPptFragment.class) {
			mPptFragment = (DocumentPptFragment) fragment;
		} else if (fragment.getClass() == DocumentPdfFragment.class) {
			mPdfFragment = (DocumentPdfFragment) fragment;
		} else if (fragment.getClass() == DocumentEBookFragment.class) {
			mEBookFragment = (DocumentEBookFragment) fragment;
		} else if (fragment.getClass() == DocumentLableFragment.class) {
			mLableFragment = (DocumentLableFragment) fragment;
		} else if (fragment.getClass() == DocumentOtherFragment.class) {
			mOtherFragment = (DocumentOtherFragment) fragment;
		}
	}
	
	public void initView() {
		mSelectHeaderView = (SelectHeaderView) findViewById(R.id.document_selectheaderview);
		//Hide the select all button.
		mSelectHeaderView.findViewById(R.id.selectheaderview_selectall).setVisibility(View.GONE);
		mBottomView = (BottomView) findViewById(R.id.document_bottomview);
		mBtnBack = (Button) findViewById(R.id.classificationdocumentactivity_back);
		mBtnBack.setOnClickListener(this);
		mDocumentViewPager = (CustomViewPager)findViewById(R.id.lib_document_viewpager);

		mDocumentAdapter = new LibViewPagerAdapter(mFragmentManager, mFragmentLists);
		// The offscreen limit equals the page count (7), so every page stays alive and each
		// fragment field keeps pointing at a live page while the user switches tabs.
		mDocumentViewPager.setOffscreenPageLimit(mFragmentLists.size());
		mDocumentViewPager.setAdapter(mDocumentAdapter);
		mDocumentViewPager.setCanScroll(true);
		
		mPluginScrollView =(PluginScrollView)findViewById(R.id.horizontalScrollView);
		mPluginScrollView.setTestList(testList);
		mPluginScrollView.setViewPager(mDocumentViewPager);
		mPluginScrollView.setOnSelectCountListener(this);
		
		// The header reports type 0 as its back action, which follows the same path as the back
		// key; other types are ignored.
		mSelectHeaderView.setOnClickListener(new SelectHeaderView.OnClickListener(){
			@Override
			public void onClick(int type) {
				switch (type) {
				case 0:
					onKeyBack();
					break;
				}
			}
		});
		
		// After the bottom bar finishes an action, it passes the affected items here and they are
		// removed from the current page only.
		mBottomView.setOnRefreshUIListener(new BottomView.OnRefreshUIListener(){
			@Override
			public void onRefresh(List<CloudObjectData> list) {
				remove(list);
			}
		});
		
		mBottomView.setObtainSelectDataListener(new BottomView.ObtainSelectDataListener(){
			@Override
			public List<CloudObjectData> getSelectData() {
				return getSelectList();
			}
		});
		
		// Must run last: the page listener it installs uses mPluginScrollView and
		// mDocumentViewPager, which are assigned above.
		postInit();
	}
	
	private void initHeadView() {
		testList = new ArrayList<View>();
		for(int i=0;i<mTitlesIds.length;i++){
			CheckedTextView view =new CheckedTextView(mContext);
			view.setText(mTitlesIds[i]);
			testList.add(view);
		}
	}
	
	private void postInit() {

		// On each page change, the tab strip is highlighted, the page's data is loaded and the
		// callback is moved to the new page. onSelectCount(0,0,0) then hides the selection header
		// and bottom bar, because a count of 0 takes the hide branch.
		mDocumentViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				
				//Update the header button state for the selected page
				mPluginScrollView.buttonSelected(position);
				
				mDocumentViewPager.setCurrentItem(position);
				setTitleCheck(position);
				onSelectCount(0,0,0);
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) { }

			@Override
			public void onPageScrollStateChanged(int state) { }
		});
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Both registrations are reset on every resume, so the application's DB refresh goes to
		// this activity and its XMPP callback goes to the page currently shown.
		mAppliation.setRefreshDataFromDB(this);
		setXMPPCallback(mDocumentViewPager.getCurrentItem());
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
		// The list is rebuilt on each call. Its add order fixes the index of each page: 0 doc, 1
		// xls, 2 ppt, 3 pdf, 4 ebook, 5 label, 6 other.
		mFragmentLists  = new ArrayList<Fragment>();
		
		if (mDocFragment == null) {  
			mDocFragment = new DocumentDocFragment();  
        } 
		
		if (mXlsFragment == null) {  
			mXlsFragment = new DocumentXlsFragment();  
        } 
		
		if (mPptFragment == null) {
			mPptFragment = new DocumentPptFragment();
        }
		
		if (mPdfFragment == null) {
			mPdfFragment = new DocumentPdfFragment();
        }
		
		if (mEBookFragment == null) {
			mEBookFragment = new DocumentEBookFragment();
        }
		
		if (mLableFragment == null) {
			mLableFragment = new DocumentLableFragment();
        }
		
		if(mOtherFragment == null) {
			mOtherFragment = new DocumentOtherFragment();
		}

		mFragmentLists.add(mDocFragment);
		mFragmentLists.add(mXlsFragment);
		mFragmentLists.add(mPptFragment);
		mFragmentLists.add(mPdfFragment);
		mFragmentLists.add(mEBookFragment);
		

		mFragmentLists.add(mLableFragment);
		mFragmentLists.add(mOtherFragment);
	}

	/**
	 * Moves the XMPP callback to the page and loads its data lazily, skipping pages whose
	 * getLoadState reports they are already loaded. The label page (5) is an exception and calls
	 * initData on every visit. An index outside 0 to 6 changes nothing in the switch.
	 */
	public void setTitleCheck(int index){

		setXMPPCallback(index);

		switch(index){
		case 0:
			if(!mDocFragment.getLoadState()){
				mDocFragment.initData();
			}
			break;
		case 1:
			if(!mXlsFragment.getLoadState()){
				mXlsFragment.initData();
			}
			break;
		case 2:
			if(!mPptFragment.getLoadState()){
				mPptFragment.initData();
			}
			break;
		case 3:
			if(!mPdfFragment.getLoadState()){
				mPdfFragment.initData();
			}
			break;
		case 4:
			if(!mEBookFragment.getLoadState()){
				mEBookFragment.initData();
			}
			break;
		case 5:
			mLableFragment.initData();
			break;
		case 6:
			if(!mOtherFragment.getLoadState()){
				mOtherFragment.initData();
			}
			break;
		}
		
		// The highlight step is skipped when no header list is set or the index has no matching
		// header.
		if (mHeaderList == null || mHeaderList.size() == 0 ||index >=mHeaderList.size()){
			return;
		}
		// For the selected header, the first child is checked and the second child is shown. For
		// the others, the second child is made INVISIBLE rather than GONE, so it keeps its space
		// and the tabs do not shift.
		for (int i = 0; i < mHeaderList.size(); i++) {
			if (index == i) {
				//change textview color
				((CheckedTextView)mHeaderList.get(i).getChildAt(0)).setChecked(true);
				mHeaderList.get(i).getChildAt(1).setVisibility(View.VISIBLE);
			} else {
				((CheckedTextView)mHeaderList.get(i).getChildAt(0)).setChecked(false);
				mHeaderList.get(i).getChildAt(1).setVisibility(View.INVISIBLE);
			}
		}
	}
	
	/**
	 * An index outside 0 to 6 leaves the previously registered callback in place.
	 */
	public void setXMPPCallback(int index){
		switch (index) {
		case 0:
			mAppliation.setXMPPCallback(mDocFragment);
			break;
		case 1:
			mAppliation.setXMPPCallback(mXlsFragment);
			break;
		case 2:
			mAppliation.setXMPPCallback(mPptFragment);
			break;
		case 3:
			mAppliation.setXMPPCallback(mPdfFragment);
			break;
		case 4:
			mAppliation.setXMPPCallback(mEBookFragment);
			break;
		case 5:
			mAppliation.setXMPPCallback(mLableFragment);
			break;
		case 6:
			mAppliation.setXMPPCallback(mOtherFragment);
			break;
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.classificationdocumentactivity_back:
			onKeyBack();
			break;
				
		// Each header layout moves the pager and also calls setTitleCheck directly. This covers a
		// tap on the page that is already current, where the pager fires no page-selected event.
		case R.id.lib_document_header_doc_layout:
			mDocumentViewPager.setCurrentItem(0);
			setTitleCheck(0);
			break;
		case R.id.lib_document_header_xls_layout:
			mDocumentViewPager.setCurrentItem(1);
			setTitleCheck(1);
			break;
		case R.id.lib_document_header_ppt_layout:
			mDocumentViewPager.setCurrentItem(2);
			setTitleCheck(2);
			break;
		case R.id.lib_document_header_pdf_layout:
			mDocumentViewPager.setCurrentItem(3);
			setTitleCheck(3);
			break;
		case R.id.lib_document_header_ebook_layout:
			mDocumentViewPager.setCurrentItem(4);
			setTitleCheck(4);
			break;
		case R.id.lib_document_header_lable_layout:
			mDocumentViewPager.setCurrentItem(5);
			setTitleCheck(5);
			break;
		case R.id.lib_document_header_other_layout:
			mDocumentViewPager.setCurrentItem(6);
			setTitleCheck(6);
			break;
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is always consumed here; onKeyBack decides between staying on the screen
		// and finishing.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			onKeyBack();
			return true;
		} 
		return super.onKeyDown(keyCode, event);
	}
	
	private void onKeyBack(){
		// On the label page, the label fragment is asked first. When its onKeyBack returns true it
		// has handled the key and the activity stays open; otherwise the activity finishes.
		if( mDocumentViewPager.getCurrentItem() == 5&&mLableFragment.onKeyBack()){
			return;
		}
		finish();
	}

	/**
	 * Returns the current page's selected items. The result is null for a position outside 0 to 6.
	 */
	private List<CloudObjectData> getSelectList(){
		List<CloudObjectData> list =null;
		
		switch( mDocumentViewPager.getCurrentItem()){
		case 0:
			list = mDocFragment.getSelectList();
			break;
		case 1:
			list = mXlsFragment.getSelectList();
			break;
		case 2:
			list = mPptFragment.getSelectList();;
			break;
		case 3:
			list = mPdfFragment.getSelectList();
			break;
		case 4:
			list = mEBookFragment.getSelectList();
			break;
			
		case 5:
			list = mLableFragment.getSelectList();
			break;
			
		case 6:	
			list = mOtherFragment.getSelectList();
			break;
		}
		return list;
	}

	/**
	 * Removes the items only from the page that is showing, chosen by the same position mapping as
	 * getSelectList.
	 */
	private void remove(List<CloudObjectData> list){
		
		switch( mDocumentViewPager.getCurrentItem()){
		case 0:
			mDocFragment.remove(list);
			break;
		case 1:
			mXlsFragment.remove(list);
			break;
		case 2:
			mPptFragment.remove(list);;
			break;
		case 3:
			mPdfFragment.remove(list);
			break;
		case 4:
			mEBookFragment.remove(list);
			break;
			
		case 5:
			mLableFragment.remove(list);
			break;
			
		case 6:	
			mOtherFragment.remove(list);
			break;
		}
	}
	

	
	
	@Override
	public void receiveMessage(int state, int total,
			 int size,Object msg) {

	}
	
	/**
	 * Only actions 315 and 318 are forwarded to the bottom bar, with obj cast to a String; all
	 * other actions are only logged.
	 */
	@Override
	public void refreshUIData(int action, RefreshDataFromDB.RefreshState state, Object obj) {
		Log.i(TAG," TYPE:"+action);
		switch(action){
		case 315:
		case 318:
			mBottomView.receiveData(action, (String)obj);
			break;
		}
	}

	/**
	 * A count above 0 shows the header and bottom bar. The bottom bar gets the reported count,
	 * while the header gets the size of the current page's selection list. The label action is
	 * always enabled, except on the label page, where the fragment's getLabelEnable decides. A
	 * count of 0 or below hides both bars.
	 */
	@Override
	public void onSelectCount(int position, int count, int itemCount) {
		if (count > 0) {
			List<CloudObjectData> list = getSelectList();
			mSelectHeaderView.setVisibility(View.VISIBLE);
			mBottomView.setVisibility(View.VISIBLE);
			mBottomView.setCount(count);
			mSelectHeaderView.setSelectCount(list.size());
			if(mDocumentViewPager.getCurrentItem() == 5){
				mBottomView.setLabelEnbal( mLableFragment.getLabelEnable());
			}else{
				mBottomView.setLabelEnbal(true);
			}
		} else {
			mSelectHeaderView.setVisibility(View.GONE);
			mBottomView.setVisibility(View.GONE);
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Log.i(TAG,"onActivityResult ->  requestCode:"+requestCode+"  resultCode:"+resultCode);
		// Only a RESULT_OK reply to request code 52 is used: its "PATH" extra is passed to the
		// bottom bar. Every other result is only logged.
		if( resultCode == RESULT_OK && 52 == requestCode ){
			mBottomView.setPath(data.getStringExtra("PATH"));
		}
	}

}
