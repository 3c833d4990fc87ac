/*
 * Adds no behaviour of its own; the nested OnPageChangeListener extends ViewPager's interface
 * without new methods, so its implementations fit ViewPager's listener setters.
 */
package com.n2.familycloud.ui.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * ViewPager of the photo library pages; its listener type is the ViewPager one under this name.
 */
public class LazyViewPager extends ViewPager {

	public interface OnPageChangeListener extends ViewPager.OnPageChangeListener {
	}

	public LazyViewPager(Context context) {
		super(context);
	}

	public LazyViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
