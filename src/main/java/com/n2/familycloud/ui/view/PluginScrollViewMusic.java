/*
 * Shows a horizontally scrolling strip of five music-category tabs, keeps at most one of them
 * marked as selected, and keeps a ViewPager on the matching page. A tab click in onClick calls
 * buttonSelected and then sets the pager to the same index. buttonSelected notifies the optional
 * OnSelectCountListener, moves the check mark and the second-child highlight, and calls
 * autoScrollView to bring the tab into view. Tab index, pager page and child position in the
 * LinearLayout share the numbering 0–4, so the order of the tabs in the layout must match the
 * pager's pages. Selection here does not depend on the view being enabled, and the listener fires
 * only when the selection changes.
 */
package com.n2.familycloud.ui.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.n2.familycloud.R;
import com.n2.familycloud.inface.OnSelectCountListener;

import java.util.ArrayList;
import java.util.List;

public class PluginScrollViewMusic extends RelativeLayout implements View.OnClickListener {

	private MyHorizontalScrollView scrollview;

	private LinearLayout layout;

	private ViewPager viewpager;

	/** 该布局中的图片 */
	private List<View> testList;

	/** 每个图片的宽度 */
	private int singleViewWidth = 90;

	private String tag = "pliginScrollViewMusic";

	/** 存放布局的父Layout */
	private ArrayList<RelativeLayout> mRelativeLayoutsList;

	/**
	 * Index of the selected tab, or -1 until the first selection.
	 */
	private int currentSelectedButton = -1;

	private int ListLen = 0; //testList中View的个数

	private RelativeLayout mLibHeaderSigle;

	private RelativeLayout mLibHeaderSinger;

	private RelativeLayout mLibHeaderAlbum;

	private RelativeLayout mLibHeaderFolder;

	private RelativeLayout mLibHeaderLable;

	private ImageView mLeftArrom;

	private ImageView mRightArrom;

	private OnSelectCountListener mOnSelectCountListener;

	// 导航的字符串库
	int[] mTitlesIds = new int[] { R.string.lib_music_header_sigle,
			R.string.lib_music_header_singer, R.string.lib_music_header_album,
			R.string.lib_music_header_folder, R.string.lib_music_header_lable };

	private Context context;

	public PluginScrollViewMusic(Context context) {
		super(context);
		this.context = context;
		init();
	}

	public PluginScrollViewMusic(Context context, AttributeSet attr) {
		super(context, attr);
		this.context = context;
		init();
	}

	private void init() {
		View layout = View
				.inflate(context, R.layout.lib_header_scrollview_plugin_music, this);
		MyHorizontalScrollView scrollview = (MyHorizontalScrollView) layout
				.findViewById(R.id.my_horizontal_scrollview_music);
		this.scrollview = scrollview;
		scrollview.setHorizontalScrollBarEnabled(false); // 去掉底部的线
		LinearLayout layout_plugin = (LinearLayout) layout
				.findViewById(R.id.layout_music);
		this.layout = layout_plugin;

		mLibHeaderSigle = (RelativeLayout) layout_plugin.findViewById(R.id.lib_music_sigle);
		mLibHeaderSinger = (RelativeLayout) layout_plugin.findViewById(R.id.lib_music_singer);
		mLibHeaderAlbum = (RelativeLayout) layout_plugin.findViewById(R.id.lib_music_album);
		mLibHeaderFolder = (RelativeLayout) layout_plugin.findViewById(R.id.lib_music_folder);
		mLibHeaderLable = (RelativeLayout) layout_plugin.findViewById(R.id.lib_music_lable);
		mLeftArrom = (ImageView) findViewById(R.id.my_horizontal_scrollview_leftarrom_music);
		mRightArrom = (ImageView) findViewById(R.id.my_horizontal_scrollview_rightarrom_music);

		((CheckedTextView) mLibHeaderSigle.getChildAt(0))
				.setText(R.string.lib_music_header_sigle);
		((CheckedTextView) mLibHeaderSinger.getChildAt(0))
				.setText(R.string.lib_music_header_singer);
		((CheckedTextView) mLibHeaderAlbum.getChildAt(0))
				.setText(R.string.lib_music_header_album);
		((CheckedTextView) mLibHeaderFolder.getChildAt(0))
				.setText(R.string.lib_music_header_folder);
		((CheckedTextView) mLibHeaderLable.getChildAt(0))
				.setText(R.string.lib_music_header_lable);

		// All five tabs route their clicks to onClick, which tells them apart by view id.
		mLibHeaderSigle.setOnClickListener(this);
		mLibHeaderSinger.setOnClickListener(this);
		mLibHeaderAlbum.setOnClickListener(this);
		mLibHeaderFolder.setOnClickListener(this);
		mLibHeaderLable.setOnClickListener(this);
		// The strip starts unscrolled, so only the right arrow is visible at first.
		mLeftArrom.setVisibility(View.INVISIBLE);
		mRightArrom.setVisibility(View.VISIBLE);

		// testList is still null during construction, so this stores 0.
		ListLen = size();
		/* 摆动监听 */
		scrollview.setOnComputeScrollListener(new MyHorizontalScrollView.OnComputeScrollListener() {
			public void computeScroll(View scrollView) {

			}
		});
		scrollview.setChildTab(1); /* 显示多少个 */
		// The border callbacks set the arrows: onRight leaves only the right arrow visible, onLeft
		// only the left one, and onOther shows both.
		scrollview.setOnBorderListener(new MyHorizontalScrollView.OnBorderListener() {

			@Override
			public void onRight() {
				PluginScrollViewMusic.this.mLeftArrom.setVisibility(View.INVISIBLE);
				PluginScrollViewMusic.this.mRightArrom.setVisibility(View.VISIBLE);
				Log.e(tag, "Right");
			}

			@Override
			public void onLeft() {
				PluginScrollViewMusic.this.mLeftArrom.setVisibility(View.VISIBLE);
				PluginScrollViewMusic.this.mRightArrom.setVisibility(View.INVISIBLE);
			}

			@Override
			public void onOther() {
				PluginScrollViewMusic.this.mLeftArrom.setVisibility(View.VISIBLE);
				PluginScrollViewMusic.this.mRightArrom.setVisibility(View.VISIBLE);
			}
		});
		
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		if (layout != null) {
			// getChildAt returns null when the layout has no children, which the null check
			// covers. Before layout the width read here is 0.
			RelativeLayout mView = (RelativeLayout) layout.getChildAt(0);
			if (mView != null) {
				singleViewWidth = mView.getWidth();
			}
		}
	}

	/**
	 * 设置ViewPager
	 */
	public void setViewPager(ViewPager viewpager) {
		this.viewpager = viewpager;
	}

	/**
	 * 将要显示的viewList传入
	 */
	public void setTestList(List<View> testList) {
		this.testList = testList;
		// A null list throws here, because its size is read without a check. A non-empty list
		// selects tab 0, which also fires the listener, since nothing was selected before.
		if (testList.size() > 0) {
			buttonSelected(0);
		}
	}

	/**
	 * 监听被选中的方块
	 */
	public void setOnSelectedCountListener(OnSelectCountListener onSelectCountListener) {
		this.mOnSelectCountListener = onSelectCountListener;
	}

	/**
	 * 获取传入的viewList
	 */
	public List<View> getTestList() {
		return testList;
	}

	public int size() {
		return testList == null ? 0 : testList.size();
	}

	/**
	 * Moves the selection to tab i. i must be a valid child index whose RelativeLayout has a
	 * CheckedTextView as child 0 and a second child to show, because the looked-up layout is used
	 * without a null check. Reselecting the current tab does nothing and makes no listener call.
	 */
	public void buttonSelected(int i) {
		if (i != currentSelectedButton) {
			// Called with zeros before the old tab is cleared, and only when the selection
			// actually changes.
			if (mOnSelectCountListener != null) {
				mOnSelectCountListener.onSelectCount(0, 0, 0);
			}

			if (currentSelectedButton != -1) {
				((CheckedTextView) getRelativeLayoutInLayout(currentSelectedButton)
						.getChildAt(0)).setChecked(false);
				getRelativeLayoutInLayout(currentSelectedButton).getChildAt(1)
						.setVisibility(View.INVISIBLE);
			}
			getRelativeLayoutInLayout(i).getChildAt(1).setVisibility(View.VISIBLE);
			((CheckedTextView) getRelativeLayoutInLayout(i).getChildAt(0)).setChecked(true);
			currentSelectedButton = i;
			autoScrollView(i);
		}
	}

	/**
	 * 下列选中时自动实现滚动
	 * 
	 * @param location
	 */

	private void autoScrollView(int location) {

		// The visible window is [scrollX, scrollX + width], and the tab spans from the summed
		// widths of the earlier tabs to that sum plus its own width. For example, with scrollX
		// 200, width 300 and 100 px tabs, tab 1 spans 100–200 and starts left of 200, so it
		// scrolls by 100 − 200 = −100.
		int displayX = scrollview.getScrollX();// 控件滚动的距离
		int displayMaxX = scrollview.getWidth() + displayX;// 可见区域的右边界

		int icoScrollX = 0;
		for (int i = 0; i < location; i++)
			icoScrollX += layout.getChildAt(i).getWidth();

		int icoScrollMaxX = layout.getChildAt(location).getWidth() + icoScrollX;

		Log.e(tag, "displayX=" + displayX + "     displayMaxX=" + displayMaxX + "     icoScrollX="
				+ icoScrollX + "     icoScrollMaxX=" + icoScrollMaxX);

		if (icoScrollX < displayX) {

			// Scrolling back to tab 0 lands at position 0, so the left arrow is hidden.
			scrollview.smoothScrollBy(icoScrollX - displayX, 0);
			this.mRightArrom.setVisibility(View.VISIBLE);
			if (location == 0) {
				this.mLeftArrom.setVisibility(View.INVISIBLE);
			}
		} else if (icoScrollMaxX > displayMaxX) {
			// Scrolls forward until the tab's right edge meets the window's edge. Index 4 is the
			// last of the five tabs, so the right arrow is hidden there. A tab already inside the
			// window causes no scroll and no arrow change.
			scrollview.smoothScrollBy(icoScrollMaxX - displayMaxX, 0);
			this.mLeftArrom.setVisibility(View.VISIBLE);

			if (location == 4) {

				this.mRightArrom.setVisibility(View.INVISIBLE);
			}
		}

	}

	/**
	 * 根据按钮的位置，获取RelativeLayout
	 * */

	private RelativeLayout getRelativeLayoutInLayout(int i) {
		// Returns null for a child that is not a RelativeLayout, or for an index past the last
		// child.
		View v = layout.getChildAt(i);
		if (v instanceof RelativeLayout) {
			return (RelativeLayout) v;
		}
		return (RelativeLayout) null;
	}

	@Override
	public void onClick(View arg0) {
		// setViewPager must be called before the first click. Case i selects tab i and then shows
		// page i.
		switch (arg0.getId()) {
		case R.id.lib_music_sigle:
			buttonSelected(0);
			viewpager.setCurrentItem(0);

			break;
		case R.id.lib_music_singer:
			buttonSelected(1);
			viewpager.setCurrentItem(1);

			break;
		case R.id.lib_music_album:
			buttonSelected(2);
			viewpager.setCurrentItem(2);

			break;
		case R.id.lib_music_folder:
			buttonSelected(3);
			viewpager.setCurrentItem(3);

			break;
		case R.id.lib_music_lable:
			buttonSelected(4);
			viewpager.setCurrentItem(4);

			break;
		}

	}

}
