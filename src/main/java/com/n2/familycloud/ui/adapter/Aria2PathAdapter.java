/*
 * Lists storage disks as rows showing a name, used and total space, a usage bar and a type icon.
 * The list is held by reference and can be swapped whole through setNewData, which redraws the
 * rows. getItemId is just the row position. Rows are recycled through a HoldView tag, so each
 * row's child views are looked up only once.
 */
package com.n2.familycloud.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.n2.familycloud.R;
import com.n2.familycloud.data.CloudDiscData;
import com.n2.familycloud.ui.util.StringUtils;

import java.util.List;

/**
 * Rows of the disks an aria2 download may be saved on: the disk's alias, its used/total space and
 * a bar of the used share. Aria2AddDownload picks the disk by row position.
 */
public class Aria2PathAdapter extends BaseAdapter {
	private Context mContext;
	private List<CloudDiscData> mList;

	public Aria2PathAdapter(Context context, List<CloudDiscData> list) {
		mContext = context;
		mList = list;
	}

	/**
	 * Keeps the caller's list itself rather than a copy, so later changes to it show at the next
	 * redraw.
	 */
	public void setNewData(List<CloudDiscData> list) {
		mList = list;
		notifyDataSetChanged();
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
		HoldView holdView;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.popwindow_usb_select, parent, false);
			holdView = new HoldView();
			holdView.name = (TextView) convertView.findViewById(R.id.popwindow_usb_select_text);
			holdView.size = (TextView) convertView.findViewById(R.id.usb_tv_size);
			holdView.icon = (ImageView) convertView.findViewById(R.id.popwindow_usb_select_img);
			holdView.progressBar = (ProgressBar) convertView.findViewById(R.id.usb_progressbar);
			convertView.setTag(holdView);
		} else {
			holdView = (HoldView) convertView.getTag();
		}
		CloudDiscData data = mList.get(position);
		// Used space is total minus free, and both are formatted by StringUtils.discContianer in
		// the same unit.
		int freeSize = data.getFreeSize();
		int totalSize = data.getTotalSize();
		holdView.name.setText(data.getAlias());
		holdView.size.setText(StringUtils.discContianer(totalSize - freeSize) + "/" + StringUtils.discContianer(totalSize));
		// The bar shows the used percentage with integer division: free 30 of total 120 gives
		// 30*100/120 = 25, so the bar is at 75. A total of 0 shows 0 instead of dividing by zero.
		holdView.progressBar.setProgress(totalSize > 0 ? 100 - freeSize * 100 / totalSize : 0);
		// The icon is chosen by a case-sensitive substring of the disk name, checked in order: USB
		// first, then Sdcard. Any other name gets the hard-disk picture.
		if (data.getName().contains("USB")) {
			holdView.icon.setImageResource(R.drawable.pic_us);
		} else if (data.getName().contains("Sdcard")) {
			holdView.icon.setImageResource(R.drawable.pic_sd);
		} else {
			holdView.icon.setImageResource(R.drawable.pic_hd);
		}
		return convertView;
	}

	/**
	 * Cached child views of one row, stored as that row view's tag.
	 */
	static class HoldView {
		TextView name;
		TextView size;
		ImageView icon;
		ProgressBar progressBar;
	}
}
