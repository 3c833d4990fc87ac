/*
 * Shows recently used files on three swipeable pages, day, week and month, each a
 * NearlyFileDataLayout, with a header of three tabs kept in step with the ViewPager. The view is
 * inflated once, then a posted MESSAGE_UPDATE builds the page list and the pager adapter. Each
 * page reports selection changes through mNearlyFileMoreListener, which stores the reported list
 * in the shared static mList, drives the select-all header, and tells the host fragment the
 * counts. Later data updates and select-all actions go only to the page currently shown, found by
 * pager index 0, 1 or 2.
 */
package com.n2.familycloud.ui.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.TextView;

import com.n2.familycloud.R;
import com.n2.familycloud.data.CloudObjectData;
import com.n2.familycloud.inface.NearlyFileMoreListener;
import com.n2.familycloud.ui.adapter.LibViewPagerLayoutAdapter;
import com.n2.familycloud.ui.view.NearlyFileDataLayout;
import com.n2.familycloud.ui.view.SelectHeaderView;
import com.n2.familycloud.ui.view.ShareFromMePopWindow;

import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class NearlyFileMoreFragment extends XMPPFragment implements
		View.OnClickListener {
	/**
	 * Handler codes: MESSAGE_UPDATE builds the pages and pager, and LOADING_SUCCESS hides the
	 * waiting text. The same handler is given to every page layout.
	 */
	private static final int MESSAGE_UPDATE = 0x111;
	private static final int LOADING_SUCCESS = 1;
	private Context mContext;
	private Button mButtonBack;
	private ViewPager mViewPager;
	private CheckedTextView mCtvNearlyDay, mCtvNearlyWeek, mCtvNearlyMonth;
	private SelectHeaderView mSelectHeaderView;
	private View mView;
	private ArrayList<View> mViewList;
	private LibViewPagerLayoutAdapter mViewPagerAdapter;
	private int mSelectCount;
	/**
	 * Static, so it is shared by every instance of this fragment. It holds the last list a page
	 * reported through onSelectCount, and getSelectList and updateData both read it.
	 */
	private static List<CloudObjectData> mList = null;
	private NearlyFileDataLayout mDayView, mWeekView, mMonthView;
	private TextView mWaitView;

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			// The pages and pager are built here rather than straight away in onCreateView,
			// because the update message is posted and only runs after the current call returns.
			if (msg.what == MESSAGE_UPDATE) {
				initViewList();
				initViewPager();
			} else if (msg.what == LOADING_SUCCESS) {
				mWaitView.setVisibility(View.GONE);
			}
		};
	};

	@Override
	@SuppressLint("InflateParams")
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The inflated view is cached, so when the view is created again the same view is returned
		// and the pages are not rebuilt or reposted.
		if (mView == null) {
			mView = inflater.inflate(R.layout.lib_nearlyfile_more_layout, null);
			mContext = mView.getContext();
			initView(mView);
			mHandler.sendEmptyMessage(MESSAGE_UPDATE);
		}
		return mView;
	}

	private void initView(View view) {
		mSelectHeaderView = (SelectHeaderView) view
				.findViewById(R.id.nearly_file_more_fragment_selectheaderview);
		mShareFromMePopWindow = new ShareFromMePopWindow(mContext);
		mCtvNearlyDay = (CheckedTextView) view
				.findViewById(R.id.nearlyfile_more_header_day_tv);
		mCtvNearlyWeek = (CheckedTextView) view
				.findViewById(R.id.nearlyfile_more_header_week_tv);
		mCtvNearlyMonth = (CheckedTextView) view
				.findViewById(R.id.nearlyfile_more_header_month_tv);
		mViewPager = (ViewPager) view
				.findViewById(R.id.nearlyfile_more_viewpager);
		mWaitView = (TextView) view.findViewById(R.id.nearlyfile_wait_update_data);
		mWaitView.setVisibility(View.VISIBLE);

		mButtonBack = (Button) view
				.findViewById(R.id.nearlyfile_more_activity_back);
		mCtvNearlyDay.setOnClickListener(this);
		mCtvNearlyWeek.setOnClickListener(this);
		mCtvNearlyMonth.setOnClickListener(this);
		mButtonBack.setOnClickListener(this);
		mSelectHeaderView
				.setOnClickListener(new SelectHeaderView.OnClickListener() {
					@Override
					public void onClick(int type) {
						// The header reports type 1 for select all. Any other value clears the
						// selection on the current page.
						if (type == 1) {
							selectAll();
						} else {
							selectAllCancel();
						}
					}
				});

	}

	private void initViewPager() {
		// viewPager初始化
		mViewPagerAdapter = new LibViewPagerLayoutAdapter(mViewList);
		mViewPager.setAdapter(mViewPagerAdapter);
		mViewPager.setCurrentItem(0);
		// The tabs have no listener on the pager at this point, so the day tab is checked by hand
		// to match page 0.
		setTitleCheck(0);
		// 滑动ViewPager之后的效果
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(final int position) {
				// Swiping to a page checks the matching tab, so the tabs follow the pager as well
				// as driving it through onClick.
				mViewPager.setCurrentItem(position);
				setTitleCheck(position);
			}

			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {

			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});
	}

	/**
	 * All three tabs are cleared first, so exactly one is checked for index 0 to 2, and none is
	 * checked for any other index.
	 */
	private void setTitleCheck(int index) {
		mCtvNearlyDay.setChecked(false);
		mCtvNearlyWeek.setChecked(false);
		mCtvNearlyMonth.setChecked(false);
		switch (index) {
		case 0:
			mCtvNearlyDay.setChecked(true);
			break;
		case 1:
			mCtvNearlyWeek.setChecked(true);
			break;
		case 2:
			mCtvNearlyMonth.setChecked(true);
			break;
		default:
			break;
		}
	}

	public void initViewList() {
		// The list is always rebuilt, but each page layout is made only once and then reused. The
		// order day, week, month sets pager indices 0, 1 and 2, which setTitleCheck, onClick,
		// updateData and selectNearlyView all rely on.
		mViewList = new ArrayList<View>();
		if (mDayView == null) {
			// The pages differ only in the second argument: 1, 7 or 30.
			mDayView = new NearlyFileDataLayout(mContext, 1, mShareFromMePopWindow,
					mNearlyFileMoreListener, mHandler);
		}
		if (mWeekView == null) {
			mWeekView = new NearlyFileDataLayout(mContext, 7,
					mShareFromMePopWindow, mNearlyFileMoreListener, mHandler);
		}
		if (mMonthView == null) {
			mMonthView = new NearlyFileDataLayout(mContext, 30,
					mShareFromMePopWindow, mNearlyFileMoreListener, mHandler);
		}
		mViewList.add(mDayView);
		mViewList.add(mWeekView);
		mViewList.add(mMonthView);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.nearlyfile_more_activity_back:
			// Back sends code 100 and then code 0 to the host, the same pair that onKeyBack sends.
			// Code 100 is also what the listener sends when the selection becomes empty.
			mMessageFromFagmentInterface.receiveMessage(100, 0, 0, null);
			mMessageFromFagmentInterface.receiveMessage(0, 0, 0, null);
			break;
		case R.id.nearlyfile_more_header_day_tv:
			mViewPager.setCurrentItem(0);
			break;
		case R.id.nearlyfile_more_header_week_tv:
			mViewPager.setCurrentItem(1);
			break;
		case R.id.nearlyfile_more_header_month_tv:
			mViewPager.setCurrentItem(2);
			break;
		default:
			break;
		}
	}

	@SuppressLint("SimpleDateFormat")
	public static String getTime(long day) {
		// The time is moved back by the given number of whole days. For example, day = 7 subtracts
		// 1000*7*86400 = 604,800,000 ms. Because day is a long, the product is worked out in long
		// arithmetic.
		Timestamp time = new Timestamp(System.currentTimeMillis() - 1000*day*60*60*24);
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String newtime = sdf.format(time);
		return newtime;
	}

	NearlyFileMoreListener mNearlyFileMoreListener = new NearlyFileMoreListener() {

		@Override
		public void onSelectCount(int position, int count, int itemCount,
				List<CloudObjectData> list) {
			mList = list;
			mSelectCount = count;
			// An empty selection hides the header and sends code 100 with the item count.
			// Otherwise the header shows the count and sends code 101 with "NOTUSB".
			if (mSelectCount == 0) {
				mSelectHeaderView.setVisibility(View.GONE);
				mMessageFromFagmentInterface.receiveMessage(100, 0, itemCount,
						null);
			} else {
				mSelectHeaderView.setVisibility(View.VISIBLE);
				mSelectHeaderView.setSelectCount(count);
				// Select-all is shown checked only when every item is selected. For example, 3 of
				// 3 checks it, while 2 of 3 leaves it unchecked.
				if (count == itemCount) {
					mSelectHeaderView.setSelectAll(true);
				} else {
					mSelectHeaderView.setSelectAll(false);
				}
				mMessageFromFagmentInterface.receiveMessage(101, count,
						itemCount, "NOTUSB");
			}
		}
	};

	public List<CloudObjectData> getSelectList() {
		// This returns null, not an empty list, both when no list has been reported and when
		// nothing in it is selected. Callers must check for null.
		List<CloudObjectData> list = null;
		if (mList != null) {
			for (int i = 0; i < mList.size(); i++) {
				if (mList.get(i).isSelected()) {
					if (list == null) {
						list = new ArrayList<CloudObjectData>();
					}
					list.add(mList.get(i));
				}
			}
			return list;
		} else {
			return list;
		}
	}

	@Override
	public void updateData(int type, List<CloudObjectData> list) {
		super.updateData(type, list);
		// Only the visible page is told of the update. It gets the list last stored by the
		// listener and the new list, and hidden pages are left as they were.
		if (mViewPager.getCurrentItem() == 0) {
			if (mDayView != null) {
				mDayView.notifyUI(type, mList, list);
			}
		} else if (mViewPager.getCurrentItem() == 1) {
			if (mWeekView != null) {
				mWeekView.notifyUI(type, mList, list);
			}
		} else if (mViewPager.getCurrentItem() == 2) {
			if (mMonthView != null) {
				mMonthView.notifyUI(type, mList, list);
			}
		}
	}

	public void selectAll() {
		selectNearlyView(true);
	}

	public void selectAllCancel() {
		selectNearlyView(false);
	}

	private void selectNearlyView(boolean isHowMuchDay) {
		if (mViewPager.getCurrentItem() == 0) {
			if (mDayView != null) {
				mDayView.selectAll(isHowMuchDay);
			}
		} else if (mViewPager.getCurrentItem() == 1) {
			if (mWeekView != null) {
				mWeekView.selectAll(isHowMuchDay);
			}
		} else if (mViewPager.getCurrentItem() == 2) {
			if (mMonthView != null) {
				mMonthView.selectAll(isHowMuchDay);
			}
		}
	}

	@Override
	public boolean onKeyBack() {
		mMessageFromFagmentInterface.receiveMessage(100, 0, 0, null);
		mMessageFromFagmentInterface.receiveMessage(0, 0, 0, null);
		return true;
	}
}
