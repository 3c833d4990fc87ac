/*
 * Feeds a grid with icon and label pairs taken from two parallel arrays of resource IDs, matched
 * by index.
 */
package com.n2.familycloud.ui.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.n2.familycloud.R;

public class ClassifyGridAdapter extends BaseAdapter {

	private final static String TAG = ClassifyGridAdapter.class.getSimpleName();

	private Context mContext;
	private int[] mDrawableResources;
	private int[] mDescriptionResources;
	private LayoutInflater mInflater;
	
	public ClassifyGridAdapter(Context context, int[] drawables, int[] descriptions) {
		this.mContext = context;
		this.mDrawableResources = drawables;
		this.mDescriptionResources = descriptions;
		this.mInflater = LayoutInflater.from(mContext);
	}

	/**
	 * Uses the shorter array's length so getView never indexes past either; 4 drawables and 3
	 * descriptions give 3 cells.
	 */
	@Override
	public int getCount() {
		int result = 0;
		if (mDescriptionResources.length == mDrawableResources.length) {
			result = mDescriptionResources.length;
		} else if (mDescriptionResources.length < mDrawableResources.length) {
			result = mDescriptionResources.length;
		} else {
			result = mDrawableResources.length;
		}
		return result;
	}

	/**
	 * Returns the description's string resource ID, not a view or text.
	 */
	@Override
	public Object getItem(int position) {
		return mDescriptionResources[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Inflates a new cell on every call and ignores convertView, so no view is recycled.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		Log.d(TAG, "current pos: " + position);
		convertView = mInflater.inflate(R.layout.item_classify, null);
		
		ImageView image = (ImageView) convertView.findViewById(R.id.iv_item_classify);
		TextView text = (TextView) convertView.findViewById(R.id.tv_item_classify);
		
		image.setImageResource(mDrawableResources[position]);
		text.setText(mDescriptionResources[position]);
		return convertView;
	}

}
