/*
 * Shows a horizontally scrolling strip of seven document-category tabs, keeps at most one of them
 * marked as selected, and keeps a ViewPager on the matching page. A tab click goes through
 * onClick, which notifies the optional OnSelectCountListener, calls buttonSelected to move the
 * check mark and the second-child highlight, and then sets the pager page. buttonSelected in turn
 * calls autoScrollView to bring the chosen tab into view. Tab index, pager page and child position
 * in the LinearLayout all use the same 0–6 numbering, so the order of the tabs in the layout must
 * match the order of the pager's pages. The left and right arrow images are switched both by the
 * scroll view's border callbacks and by autoScrollView.
 */
package com.n2.familycloud.ui.view;

import android.annotation.SuppressLint;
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

import java.util.List;

public class PluginScrollView extends RelativeLayout implements View.OnClickListener {

	private MyHorizontalScrollView scrollview;

	private LinearLayout layout;

	private ViewPager viewpager;

	/** 该布局中的图片 */
	private List<View> testList;

	/** 每个图片的宽度 */
	private int singleViewWidth = 90;

	private String tag = "pliginScrollView";

	/**
	 * Stays -1 until the first selection; buttonSelected reads it to find which tab to clear
	 * before it marks the new one.
	 */
	private int currentSelectedButton = -1; //当前按钮

	private int ListLen = 0; //testList中View的个数

	private RelativeLayout mLibHeaderDoc;

	private RelativeLayout mLibHeaderXls;

	private RelativeLayout mLibHeaderPpt;

	private RelativeLayout mLibHeaderPdf;

	private RelativeLayout mLibHeaderEbook;

	private RelativeLayout mLibHeaderLable;

	private RelativeLayout mLibHeaderOther;

	private ImageView mLeftArrom;

	private ImageView mRightArrom;

	private OnSelectCountListener mOnSelectCountListener;

	// 导航的字符串库
	int[] mTitlesIds = new int[] { R.string.lib_document_header_doc,
			R.string.lib_document_header_xls, R.string.lib_document_header_ppt,
			R.string.lib_document_header_pdf, R.string.lib_document_header_ebook,
			R.string.lib_document_header_lable, R.string.lib_document_header_other };
	
	private Context context;

	public PluginScrollView(Context context) {
		super(context);
		this.context = context;
		init();
	}

	public PluginScrollView(Context context, AttributeSet attr) {
		super(context, attr);
		this.context = context;
		init();
	}

	private void init() {
		// Inflating with this view as root attaches the layout directly to it, so the later
		// findViewById calls on this view can reach the arrow images.
		View layout = View.inflate(context, R.layout.lib_header_scrollview_plugin, this);
		MyHorizontalScrollView scrollview = (MyHorizontalScrollView) layout
				.findViewById(R.id.my_horizontal_scrollview);
		this.scrollview = scrollview;
		scrollview.setHorizontalScrollBarEnabled(false); // 去掉底部的线
		LinearLayout layout_plugin = (LinearLayout) layout.findViewById(R.id.layout);
		this.layout = layout_plugin;

		mLibHeaderDoc = (RelativeLayout) layout_plugin.findViewById(R.id.lib_document_doc);
		mLibHeaderXls = (RelativeLayout) layout_plugin.findViewById(R.id.lib_document_xls);
		mLibHeaderPpt = (RelativeLayout) layout_plugin.findViewById(R.id.lib_document_ppt);
		mLibHeaderPdf = (RelativeLayout) layout_plugin.findViewById(R.id.lib_document_pdf);
		mLibHeaderEbook = (RelativeLayout) layout_plugin.findViewById(R.id.lib_document_ebook);
		mLibHeaderLable = (RelativeLayout) layout_plugin.findViewById(R.id.lib_document_lable);
		mLibHeaderOther = (RelativeLayout) layout_plugin.findViewById(R.id.lib_document_other);
		mLeftArrom = (ImageView) findViewById(R.id.my_horizontal_scrollview_leftarrom);
		mRightArrom = (ImageView) findViewById(R.id.my_horizontal_scrollview_rightarrom);

		((CheckedTextView) mLibHeaderDoc.getChildAt(0))
				.setText(R.string.lib_document_header_doc);
		((CheckedTextView) mLibHeaderXls.getChildAt(0))
				.setText(R.string.lib_document_header_xls);
		((CheckedTextView) mLibHeaderPpt.getChildAt(0))
				.setText(R.string.lib_document_header_ppt);
		((CheckedTextView) mLibHeaderPdf.getChildAt(0))
				.setText(R.string.lib_document_header_pdf);
		((CheckedTextView) mLibHeaderEbook.getChildAt(0))
				.setText(R.string.lib_document_header_ebook);
		((CheckedTextView) mLibHeaderLable.getChildAt(0))
				.setText(R.string.lib_document_header_lable);
		((CheckedTextView) mLibHeaderOther.getChildAt(0))
				.setText(R.string.lib_document_header_other);

		// All seven tabs share this view as their click handler, and onClick tells them apart by
		// view id.
		mLibHeaderDoc.setOnClickListener(this);
		mLibHeaderXls.setOnClickListener(this);
		mLibHeaderPpt.setOnClickListener(this);
		mLibHeaderPdf.setOnClickListener(this);
		mLibHeaderEbook.setOnClickListener(this);
		mLibHeaderLable.setOnClickListener(this);
		mLibHeaderOther.setOnClickListener(this);

		// The strip starts unscrolled, so only the right arrow is shown at first.
		mLeftArrom.setVisibility(View.INVISIBLE);
		mRightArrom.setVisibility(View.VISIBLE);

		// testList has not been set yet during construction, so size() stores 0 here.
		ListLen = size();
		/* 摆动监听 */
		scrollview.setOnComputeScrollListener(new MyHorizontalScrollView.OnComputeScrollListener() {
			public void computeScroll(View scrollView) {

			}
		});
		scrollview.setChildTab(3); /* 显示多少个 */
		// The border callbacks set the arrows: onRight leaves only the right arrow visible, onLeft
		// leaves only the left one, and onOther shows both.
		scrollview.setOnBorderListener(new MyHorizontalScrollView.OnBorderListener() {

			@Override
			public void onRight() {
				PluginScrollView.this.mLeftArrom.setVisibility(View.INVISIBLE);
				PluginScrollView.this.mRightArrom.setVisibility(View.VISIBLE);
				Log.e(tag, "Right");
			}

			@Override
			public void onLeft() {
				PluginScrollView.this.mLeftArrom.setVisibility(View.VISIBLE);
				PluginScrollView.this.mRightArrom.setVisibility(View.INVISIBLE);
				Log.e(tag, "left");
			}

			@Override
			public void onOther() {
				PluginScrollView.this.mLeftArrom.setVisibility(View.VISIBLE);
				PluginScrollView.this.mRightArrom.setVisibility(View.VISIBLE);
				Log.e(tag, "other");
			}
		});
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// Records the laid-out width of the first tab. Before the first layout pass all widths
		// read as 0.
		super.onLayout(changed, l, t, r, b);
		if (layout != null) {
			if (layout.getChildCount() > 0) {
				RelativeLayout mView = (RelativeLayout) layout.getChildAt(0);
				if (mView != null) {
					singleViewWidth = mView.getWidth();
				}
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
		// The list must not be null, because its size is read without a check. A non-empty list
		// selects tab 0, and since no tab is selected yet, nothing has to be cleared first.
		if (testList.size() > 0) {
			buttonSelected(0);
	
		}
	}

	/**
	 * 获取传入的viewList
	 */
	public List<View> getTestList() {
		return testList;
	}

	/**
	 * 监听被选中的方块
	 */
	public void setOnSelectCountListener(OnSelectCountListener onSelectCountListener) {
		this.mOnSelectCountListener = onSelectCountListener;
	}

	public int size() {
		return testList == null ? 0 : testList.size();
	}

	/**
	 * Moves the selection to tab i. It unchecks the previous tab's CheckedTextView (child 0) and
	 * hides its child 1, then checks and shows the same children on tab i and scrolls that tab
	 * into view. Nothing happens if the view is disabled or if i is already selected. i must be a
	 * valid child index holding a RelativeLayout, because the looked-up layout is used without a
	 * null check.
	 */
	public void buttonSelected(int i) {
		if (this.isEnabled() && i != currentSelectedButton) {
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

		// Compares the visible window [scrollX, scrollX + width] with the tab's span, whose left
		// edge is the sum of the widths of the tabs before it. For example, with scrollX 0, a 300
		// px wide view and 100 px tabs, tab 3 spans 300–400, so it scrolls right by 400 − 300 =
		// 100. Before layout all widths are 0, so neither branch scrolls.
		int displayX = scrollview.getScrollX();// 控件滚动的距离
		int displayMaxX = scrollview.getWidth() + displayX;// 可见区域的右边界

		int icoScrollX = 0;
		for (int i = 0; i < location; i++)
			icoScrollX += layout.getChildAt(i).getWidth();

		int icoScrollMaxX = layout.getChildAt(location).getWidth() + icoScrollX;

		Log.e(tag, "displayX=" + displayX + "     displayMaxX=" + displayMaxX + "     icoScrollX="
				+ icoScrollX + "     icoScrollMaxX=" + icoScrollMaxX);

		// The tab starts left of the window, so it scrolls back by the negative difference until
		// the tab's left edge lines up. For tab 0 that lands at scroll position 0, so the left
		// arrow is hidden.
		if (icoScrollX < displayX) {

			scrollview.smoothScrollBy(icoScrollX - displayX, 0);
			this.mRightArrom.setVisibility(View.VISIBLE);
			if (location == 0) {
				this.mLeftArrom.setVisibility(View.INVISIBLE);
			}
		} else if (icoScrollMaxX > displayMaxX) {
			// The tab ends right of the window, so it scrolls forward until the tab's right edge
			// meets the window's edge. Index 6 is the last of the seven tabs, so the right arrow
			// is hidden there. A tab already inside the window triggers no scroll and no arrow
			// change.
			scrollview.smoothScrollBy(icoScrollMaxX - displayMaxX, 0);
			this.mLeftArrom.setVisibility(View.VISIBLE);

			if (location == 6) {

				this.mRightArrom.setVisibility(View.INVISIBLE);
			}
		}

	}

	/**
	 * 根据按钮的位置，获取RelativeLayout
	 * */

	private RelativeLayout getRelativeLayoutInLayout(int i) {
		// Returns null when position i does not hold a RelativeLayout, including an index past the
		// last child, for which getChildAt returns null.
		View v = layout.getChildAt(i);
		if (v instanceof RelativeLayout) {
			return (RelativeLayout) v;
		}
		return (RelativeLayout) null;
	}

	@SuppressLint("NewApi")
	@Override
	public void onClick(View arg0) {
		// The listener is called with zeros before the selection changes, on every click, even
		// when the clicked tab is already selected.
		if (mOnSelectCountListener != null) {
			mOnSelectCountListener.onSelectCount(0, 0, 0);
		}
		// setViewPager must be called before any tab is clicked, because the pager is used without
		// a null check. Case i selects tab i and then shows page i.
		switch (arg0.getId()) {
		case R.id.lib_document_doc:
			buttonSelected(0);
			viewpager.setCurrentItem(0);

			break;
		case R.id.lib_document_xls:
			buttonSelected(1);
			viewpager.setCurrentItem(1);

			break;
		case R.id.lib_document_ppt:
			buttonSelected(2);
			viewpager.setCurrentItem(2);

			break;
		case R.id.lib_document_pdf:
			buttonSelected(3);
			viewpager.setCurrentItem(3);

			break;
		case R.id.lib_document_ebook:
			buttonSelected(4);
			viewpager.setCurrentItem(4);

			break;
		case R.id.lib_document_lable:
			buttonSelected(5);
			viewpager.setCurrentItem(5);

			break;
		case R.id.lib_document_other:
			buttonSelected(6);
			viewpager.setCurrentItem(6);

			break;
		}

	}
}
