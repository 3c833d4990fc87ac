/*
 * Binds a list of local files to a grid in which each cell shows the file's image, loaded from its
 * path through Glide, with a selection badge that follows the item's selector flag. Items come
 * straight from the list passed to the constructor, and each position doubles as the item id.
 */
package com.n2.familycloud.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.n2.familycloud.R;
import com.n2.familycloud.data.LocalFileData;
import com.n2.familycloud.ui.fragment.UploadBaseFragment;
import com.n2.familycloud.ui.util.ThumbnailLoader;

import java.util.List;

public class UpLoadMyAdapter extends BaseAdapter {
	private List<LocalFileData> mList;
	private Context mContext;
	private UploadBaseFragment mUploadBaseFragment;

	public UpLoadMyAdapter(Context context) {
		this.mContext = context;
	}

	/**
	 * Only the context, list and fragment are kept, and the fragment scopes every Glide request
	 * made in getView.
	 */
	public UpLoadMyAdapter(Context mContext, List<LocalFileData> mList,ThumbnailLoader imageLoader, UploadBaseFragment uploadBaseFragment) {
		this.mContext = mContext;
		this.mList = mList;
		this.mUploadBaseFragment = uploadBaseFragment;
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		if (convertView == null) {
			view = LayoutInflater.from(mContext).inflate(
					R.layout.item_lib_image_timeaxis_gridview, null);
		}
		// No view holder is used, so both image views are looked up on every bind, for new and
		// recycled cells alike.
		ImageView mImageView = (ImageView) view
				.findViewById(R.id.item_image_timeaxis_gridview);// 图片显示
		ImageView mImageViewState = (ImageView) view
				.findViewById(R.id.item_image_timeaxis_state);

		// Glide bound to the fragment ties each load to that fragment's lifecycle, and centerCrop
		// fills the square cell from the decoded bitmap.
		Glide.with(mUploadBaseFragment).
		load(mList.get(position).getPath())
		.asBitmap()
		.centerCrop().into(mImageView);
		// Both branches set a badge, so a recycled cell never keeps the previous item's selection
		// state.
		if (mList.get(position).isSelector()) {
			mImageViewState.setBackgroundResource(R.drawable.icon_file_select_s);
		} else {
			mImageViewState.setBackgroundResource(R.drawable.icon_file_select_n);
		}
		return view;
	}

}
