/*
 * Feeds a fragment pager from a fixed list: page i is fragment i of the list, and the page count
 * is the list's size. The list is kept by reference, so any change to it is read on the next call.
 */
package com.n2.familycloud.ui.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;

/**
 * Pager over the fragments of a library screen (documents, music, videos); one page per fragment
 * of the list given.
 */
public class LibViewPagerAdapter extends FragmentPagerAdapter {
	private ArrayList<Fragment> mFragmentLists;

	public LibViewPagerAdapter(FragmentManager fragmentManager, ArrayList<Fragment> fragmentLists) {
		super(fragmentManager);
		mFragmentLists = fragmentLists;
	}

	@Override
	public Fragment getItem(int position) {
		return mFragmentLists.get(position);
	}

	@Override
	public int getCount() {
		return mFragmentLists.size();
	}
}
