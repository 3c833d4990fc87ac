/*
 * Fills a grid of local image thumbnails for one LocalImageTimeData group, with a select-state
 * icon on each cell. In the SEVEN model the cell at index 7 shows a "more" button instead of a
 * thumbnail. Thumbnails are drawn by the ThumbnailLoader passed in.
 */
package com.n2.familycloud.ui.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.n2.familycloud.R;
import com.n2.familycloud.data.LocalFileData;
import com.n2.familycloud.data.LocalImageTimeData;
import com.n2.familycloud.ui.util.ThumbnailLoader;

public class MyAdapter extends BaseAdapter{
	private static final String TAG = "MyAdapter";
	private LocalImageTimeData mImageTimeData;
	private Context mContext;
	private ThumbnailLoader mThumbnailLoader;

	public MyAdapter(Context context,LocalImageTimeData imageTimeData, ThumbnailLoader thumbnailLoader) {
		super();
		mContext = context;
		mImageTimeData = imageTimeData;
		mThumbnailLoader = thumbnailLoader;
	}

	public LocalImageTimeData getImageTimeData() {
		return mImageTimeData;
	}

	@Override
	public int getCount() {
		// A null list counts as empty. getItem and getView do not check for null, but they are not
		// called for an empty grid.
		return mImageTimeData.getList()==null ? 0: mImageTimeData.getList().size() ;
	}

	@Override
	public Object getItem(int position) {
		return mImageTimeData.getList().get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@SuppressLint("InflateParams")
	@Override
	public View getView(final int index, View convertView, ViewGroup parent) {
		// No holder is used, so both image views are looked up again on every bind.
		if(convertView == null){
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_lib_image_timeaxis_gridview, null);
		}
		ImageView mImageView = (ImageView) convertView.findViewById(R.id.item_image_timeaxis_gridview);
		ImageView mImageViewState = (ImageView) convertView.findViewById(R.id.item_image_timeaxis_state);
		final LocalFileData mFileData = (LocalFileData) mImageTimeData.getList().get(index);
		
		
		/*
		 * 加载图片的操作
		 * */
		if(index == 7 && mImageTimeData.getModel()==LocalImageTimeData.Model.SEVEN){
			// Under Model.SEVEN, the eighth cell (index 7) shows the more button and hides the
			// state icon. Its item is still read and its select background is still set below,
			// though hidden.
			mImageView.setImageResource(R.drawable.btn_more);
			mImageViewState.setVisibility(View.GONE);
			
		}else{
			mThumbnailLoader.disPlayImage(mFileData, mImageView);
			mImageViewState.setVisibility(View.VISIBLE);
			
		}
		// Reads isSelector on each bind, so selection shows after the grid is rebound.
		if(mFileData.isSelector()){
			mImageViewState.setBackgroundResource(R.drawable.icon_file_select_s);
		}else {
			mImageViewState.setBackgroundResource(R.drawable.icon_file_select_n);
		}
		
		

		return convertView;
	}
}
