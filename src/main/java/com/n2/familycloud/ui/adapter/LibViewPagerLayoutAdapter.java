/*
 * The base pager adapter for the app's view-based pagers. The key ViewPager tracks for each page
 * is the page view itself.
 */
package com.n2.familycloud.ui.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * Pager over ready-made views, one page per view of the list given; the views are added to the
 * pager when shown and taken out again when paged away.
 */
public class LibViewPagerLayoutAdapter extends PagerAdapter {
	private List<? extends View> mViewList;

	public LibViewPagerLayoutAdapter(List<? extends View> viewList) {
		mViewList = viewList;
	}

	@Override
	public int getCount() {
		return mViewList.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// Works because instantiateItem returns the view as the page key, so an identity
		// comparison matches a page to its view.
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View view = mViewList.get(position);
		// The view must have no parent when it is added. destroyItem removing it is what lets the
		// same view be added again when the user pages back.
		container.addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
