/*
 * A LibViewPagerLayoutAdapter limited to ImageView pages, one page per picture in the list, in
 * list order.
 */
package com.n2.familycloud.ui.adapter;

import android.widget.ImageView;

import java.util.List;

/**
 * Pager over the advert pictures of the classification screen.
 */
public class AdvAdapter extends LibViewPagerLayoutAdapter {

	public AdvAdapter(List<ImageView> advPics) {
		super(advPics);
	}
}
