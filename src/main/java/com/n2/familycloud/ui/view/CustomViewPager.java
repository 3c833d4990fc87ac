/*
 * Gates both touch entry points on mCanScroll. When it is false, the pager neither intercepts a
 * child's gesture nor handles one itself, so touches reach the page's children while programmatic
 * paging keeps working.
 */
package com.n2.familycloud.ui.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * ViewPager whose paging by swipe can be switched off (setCanScroll(false)), e.g. while items of a
 * page are being selected; setCurrentItem still pages.
 */
public class CustomViewPager extends ViewPager {
	private boolean mCanScroll = true;

	public CustomViewPager(Context context) {
		super(context);
	}

	public CustomViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setCanScroll(boolean canScroll) {
		mCanScroll = canScroll;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// The short-circuit means ViewPager's drag tracking receives no events while paging is
		// disabled.
		return mCanScroll && super.onInterceptTouchEvent(ev);
	}

	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		return mCanScroll && super.onTouchEvent(ev);
	}
}
