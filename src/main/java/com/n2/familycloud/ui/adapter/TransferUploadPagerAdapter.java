/*
 * A LibViewPagerLayoutAdapter over plain views: each view in the list given becomes one page, in
 * list order.
 */
package com.n2.familycloud.ui.adapter;

import android.view.View;

import java.util.List;

/**
 * Pager over the upload and download lists of the transfer screen.
 */
public class TransferUploadPagerAdapter extends LibViewPagerLayoutAdapter {

	public TransferUploadPagerAdapter(List<View> viewList) {
		super(viewList);
	}
}
