/*
 * Lists a File array in a ListView-style widget, one row per file showing only its name. Rows are
 * recycled through a ViewHolder stored as the view tag. setFile swaps the array and redraws at
 * once, while setFiles only swaps it, so update must be called afterwards for the change to show.
 */
package com.n2.familycloud.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.n2.familycloud.R;
import com.n2.familycloud.data.LocalObjectData;

import java.io.File;
import java.util.List;

public class DefaultDownloadAdapter extends BaseAdapter {
	private static final String TAG = "FileAdapter";
	/**
	 * May be null; getCount then reports 0 rows.
	 */
	private File[] mFile;
	private LayoutInflater mLif;
	private List<LocalObjectData> mList;

	public DefaultDownloadAdapter(Context mContext, File[] mFile) {
		super();
		this.mFile = mFile;
		mLif = LayoutInflater.from(mContext);
	}

	public void setFile(File[] mFile) {
		this.mFile = mFile;
		// 通知UI更新界面
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// A null array gives an empty list instead of a NullPointerException.
		return mFile != null ? mFile.length	: 0;
	}

	@Override
	public File getItem(int position) {
		// position must lie in 0..length-1 of a non-null array, or this throws.
		return mFile[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewholder = null;
		// Inflates and caches the child views only when no recycled row is offered; reused rows
		// take their holder back from the tag.
		if (convertView == null) {
			viewholder = new ViewHolder();
			convertView = (View) mLif.inflate(R.layout.default_download, null);
			viewholder.imgView = (ImageView) convertView.findViewById(R.id.default_download_thumb_default_dir);
			viewholder.tvNameView = (TextView) convertView.findViewById(R.id.default_download_tv_name);
			viewholder.mImageView = (ImageView) convertView.findViewById(R.id.default_download_icon);
			convertView.setTag(viewholder);
		} else {
			viewholder = (ViewHolder) convertView.getTag();
		}
		// Only the file name is set per row; both image views keep what the layout gives them.
		viewholder.tvNameView.setText((mFile[position]).getName());
		return convertView;
	}

	public void update() {
		notifyDataSetChanged();
	}

	class ViewHolder {
		ImageView imgView;
		ImageView mImageView;
		TextView tvNameView;
	}

	/**
	 * A null list is ignored and the previous list stays.
	 */
	public void setList(List<LocalObjectData> list) {
		if (list != null) {
			mList = list;
			notifyDataSetChanged();
		}
	}
	
	/**
	 * Does not notify observers; call update afterwards to redraw.
	 */
	public void setFiles(File[] files){
		this.mFile = files;
		}
}
