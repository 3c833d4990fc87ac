/*
 * Lets the user pick images, either to upload them or, when started from the safety box, to add
 * them there. The images are spread across four swipeable pages: day, month and year time axes,
 * and an album page. Each page is an UploadTimeAxisView that reports selection counts back here,
 * and the count decides whether the bottom bar and the upload path view are shown. The radio group
 * and the view pager stay in step: checking a button moves the pager, and selecting a page loads
 * its data and checks the matching button. The path view and the safety box button read the
 * current page's selection through getSelectData, and their refreshes clear it.
 */
package com.n2.familycloud.ui.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import com.n2.familycloud.R;
import com.n2.familycloud.data.LocalFileData;
import com.n2.familycloud.inface.OnSelectCountListener;
import com.n2.familycloud.ui.view.AddToSafetyBoxBtn;
import com.n2.familycloud.ui.view.UploadPathView;
import com.n2.familycloud.ui.view.UploadTimeAxisView;

import java.util.ArrayList;
import java.util.List;

public class UploadImageFragment extends UploadBaseFragment implements
 ViewPager.OnPageChangeListener, View.OnClickListener,OnSelectCountListener,UploadPathView.UploadObtainDataInterface,UploadPathView.OnRefreshListener  {

	private PagerAdapter mAdapter;
	private RadioGroup radioGroup;
	private ViewPager mViewPager;
	private List<View> mList;
	private Button mBackBtn;
	private UploadTimeAxisView mDayView,mMonthView,mYearView,mAlbumView;
	private CheckedTextView mDayTextView,mMonthTextView,mYearTextView,mAlbumTextView;
	private ImageView mTransferView;
	private int mCurrentIndex = 0;
	private String mFlag;
	private UploadPathView mUploadPathView;
	private Boolean mStartFragment = false;
	private RelativeLayout mBottomLayout;
	private AddToSafetyBoxBtn mSafetyBoxBtn;
	

	@Override
	public void onAttach(Activity activity) {
		// mContext is set before super.onAttach, so it already holds the activity when the views
		// are built in onCreateView.
		mContext = activity;
		super.onAttach(activity);
	}

	@SuppressLint("InflateParams")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_select_album, null);
		initView(view);
		return view;
	}

	private void initView(View view) {
		mBackBtn = (Button)view. findViewById(R.id.fragment_uploadimage_back2);
		mViewPager = (ViewPager) view.findViewById(R.id.frameLayout_upload_pic);
		radioGroup = (RadioGroup)view. findViewById(R.id.upload_radioGroup);
		mBottomLayout = (RelativeLayout) view.findViewById(R.id.upload_image_bottom);
		mUploadPathView = (UploadPathView) view.findViewById(R.id.uploadpathview_image);
		mSafetyBoxBtn = (AddToSafetyBoxBtn) view.findViewById(R.id.addtosafetyboxbtn_image);
		mUploadPathView.setStype("image");
		mUploadPathView.setText(getResources().getString(R.string.upload_image));
		mUploadPathView.setUploadObtainData(this);
		mUploadPathView.setOnRefreshListener(this);
		mSafetyBoxBtn.setUploadObtainData(this);
		mSafetyBoxBtn.setOnRefreshListener(this);
		// The safety box button takes the application's upload path as it stands when the view is
		// built.
		mSafetyBoxBtn.setPath(mAppliation.getIceBoxPath());
		
		mTransferView = (ImageView) view.findViewById(R.id.fragment_uploadimage_transfer);
		initViewPager();
		mViewPager.setOnPageChangeListener(this);

		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				for (int i = 0; i < radioGroup.getChildCount(); i++) {
					RadioButton rb = (RadioButton) radioGroup.getChildAt(i);
					if (rb.getId() == checkedId) {
						mViewPager.setCurrentItem(i);
						// Changing tab hides the upload path view; in upload mode it comes back
						// when a page next reports a count above zero.
						mUploadPathView.setVisibility(View.GONE);
					}
				}
			}
		});
		mBackBtn.setOnClickListener(this);
		mTransferView.setOnClickListener(this);
		// mFlag is assigned from its own getter, so it keeps whatever setFlag stored earlier.
		mFlag = getFlag();		
		// Safety-box mode shows the bottom bar and the safety box button only if
		// isStartFromSafeBox was called before onCreateView.
		if(mStartFragment){
			mTransferView.setVisibility(View.GONE);
			mBottomLayout.setVisibility(View.VISIBLE);
			mUploadPathView.setVisibility(View.GONE);
			mSafetyBoxBtn.setVisibility(View.VISIBLE);
		}
	}
	
	private void initViewPager() {
		mList = new ArrayList<View>();
		// The second argument is the page index 0 to 3, in the same order as the pager; the album
		// view also passes true.
		mDayView = new UploadTimeAxisView(mContext, 0,this);
		mList.add(mDayView);
		mMonthView = new UploadTimeAxisView(mContext, 1,this);
		mList.add(mMonthView);
		mYearView = new UploadTimeAxisView(mContext, 2,this);
		mList.add(mYearView);
		mAlbumView = new UploadTimeAxisView(mContext, 3,true,this);
		mList.add(mAlbumView);
		// The pages are the prebuilt views in mList. instantiateItem adds the stored view and
		// returns it as its own key, so isViewFromObject compares by identity.
		mAdapter = new PagerAdapter() {

			@Override
			public boolean isViewFromObject(View arg0, Object arg1) {
				return arg0 == arg1;
			}

			@Override
			public int getCount() {
				return mList == null ? 0 : mList.size();
			}

			@Override
			public void destroyItem(ViewGroup container, int position,
					Object object) {
				container.removeView(mList.get(position));
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				container.addView(mList.get(position));
				return mList.get(position);
			}
		};
		mViewPager.setAdapter(mAdapter);
		// The page change listener is attached only after this call, so selecting page 0 here does
		// not reach onPageSelected.
		mViewPager.setCurrentItem(0);
	}

	public String getFlag() {
		return mFlag;
	}

	public void setFlag(String flag) {
		this.mFlag = flag;
	}

	private void initCheckedState() {
		if (mCurrentIndex == 0) {
			mDayView.recyleData();
		} else if (mCurrentIndex == 1) {
			mMonthView.recyleData();
		} else if (mCurrentIndex == 2) {
			mYearView.recyleData();
		} else {
			mAlbumView.recyleData();
		}
		mDayTextView.setChecked(false);
		mMonthTextView.setChecked(false);
		mYearTextView.setChecked(false);
		mAlbumTextView.setChecked(false);
		mUploadPathView.setVisibility(View.GONE);
	}

	public boolean gotoBack() {
		
		// When the path view is showing, the current page's selection is cleared first.
		if(mUploadPathView.getVisibility() == View.VISIBLE){
			selectAll(false);
		}
		// the album page handles back itself while inside an album
		if(mViewPager.getCurrentItem() == 3 &&  mAlbumView.keyBack()){
			return true;
		}else{
			if(mStartFragment){
				mMessageFromFagmentInterface.receiveMessage(25 , 1, 9,null);
			}else{
				mMessageFromFagmentInterface.receiveMessage(25 , 1, 0,null);
			}
			return true;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Each resume reloads the path view from the application's stored upload path.
		mUploadPathView.setUploadpath(mAppliation.getIceBoxPath());
	}
	@Override
	public void onPageScrollStateChanged(int arg0) {

	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {

	}

	@Override
	public void onPageSelected(int arg0) {
		// A page's data is loaded when the page is selected. Each radio button is then checked
		// only if its index equals the page, which also fires the radio group listener; that
		// listener sets the same page again and hides the upload path view.
		initData(arg0);
		for (int i = 0; i < radioGroup.getChildCount(); i++) {
			RadioButton rb = (RadioButton) radioGroup.getChildAt(i);
			if (i == arg0) {
				rb.setChecked(true);
			} else {
				rb.setChecked(false);
			}
		}
	}
	/**
	 * Any index outside 0 to 3 loads nothing.
	 */
	public void initData(int arg0) {
		if (arg0 == 0) {
			mDayView.initData();
		} else if (arg0 == 1) {
			mMonthView.initData();
		} else if (arg0 == 2) {
			mYearView.initData();
		} else if (arg0 == 3) {
			mAlbumView.initData();
		} 
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.fragment_uploadimage_back2:
			gotoBack();
			break;
		case R.id.fragment_uploadimage_transfer:
			mMessageFromFagmentInterface.receiveMessage(9 , -100, 0,null);
			break;
		default:
			break;
		}
	}
	
	public void isStartFromSafeBox(Boolean flag) {
		if(flag != mStartFragment){
			mStartFragment = flag;
		}
	}
	
	@Override
	public List<LocalFileData> getSelectData() {
		List<LocalFileData> temp = null;
		switch (mViewPager.getCurrentItem()) {
		case 0:
			temp = mDayView.getSelectData();
			break;
		case 1:
			temp = mMonthView.getSelectData();
			break;
		case 2:
			temp = mYearView.getSelectData();
			break;
		case 3:
			temp = mAlbumView.getSelectData();
			break;
		default:
			break;
		}
		return temp;
	}
	@Override
	public void onSelectCount(int position, int count,int itemCount) {
		 Log.i("devuser", "onSelectCount -> count:"+count);
		if(mStartFragment){
			mSafetyBoxBtn.setSelectCount(count);
		}else{
			if(count>0){
				mBottomLayout.setVisibility(View.VISIBLE);
				mUploadPathView.setVisibility(View.VISIBLE);
				mSafetyBoxBtn.setVisibility(View.GONE);
			}else{
				mBottomLayout.setVisibility(View.GONE);
				mUploadPathView.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Clears the selection on the page now shown; every case passes false, whatever state is
	 * given.
	 */
	private void selectAll(boolean state){
		switch (mViewPager.getCurrentItem()) {
		case 0:
			mDayView.selectAll(false);
			break;
		case 1:
			mMonthView.selectAll(false);
			break;
		case 2:
			mYearView.selectAll(false);
			break;
		case 3:
			mAlbumView.selectAll(false);
			break;
		default:
			break;
		}
	}
	@Override
	public void OnRefresh(boolean fresh) {
		if(fresh){
			selectAll(false);
		}
	}
}
