/*
 * Feeds a list of cloud discs into a list view as selectable rows. Each row shows the disc name, a
 * used-space bar and a used/total size label. Only one row can be chosen: setSelectPosition
 * records it, and getView draws the matching check icon and writes the selected flag back onto
 * each item it renders. isSelect and path then read that choice back, so they reflect rows drawn
 * since the last change.
 */
package com.n2.familycloud.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.n2.familycloud.R;
import com.n2.familycloud.data.CloudDiscData;
import com.n2.familycloud.data.CloudObjectData;
import com.n2.familycloud.ui.util.StringUtils;

import java.util.List;

public class UsbSelectPopwindowAdapter extends BaseAdapter {

	private static final String TAG = "UsbSelectPopwindowAdapter";

	private static final boolean BUG = true;

	private Context mContext;

	/**
	 * Every element must be a CloudDiscData, since getView casts each one to read its sizes.
	 */
	private List<CloudObjectData> mList = null;

	/**
	 * The selected row of this adapter's list; a new adapter starts with none.
	 */
	private int mSelectedPosition = -1;

	/**
	 * Set to true by isSelect once any item reports being selected; no code in this class sets it
	 * back to false.
	 */
	private boolean isSelect = false;

	public UsbSelectPopwindowAdapter(Context context, List<CloudObjectData> list) {
		this.mContext = context;
		this.mList = list;
	}

	public boolean isSelect() {

		// A null or empty list counts as nothing selected.
		if (null == mList || mList.size() == 0) {

			return false;
		} else {

			for (int i = 0; i < mList.size(); i++) {

				if (mList.get(i).isSelected()) {

					isSelect = true;
				}
			}

			return isSelect;

		}

	}

	@Override
	public int getCount() {
		// Expects a non-null list, because the constructor stores whatever reference it is given.
		return mList.size();
	}

	public void setSelectPosition(int position) {

		// Acts as a toggle: with no row chosen it picks the given position, otherwise it clears
		// the choice whatever position is passed, so calling with 2 and then 5 leaves nothing
		// selected.
		mSelectedPosition = mSelectedPosition != -1 ? -1 : position;
	}

	@Override
	public Object getItem(int position) {
		return this.mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		HoldView holdView = null;
		if (convertView == null) {

			LayoutInflater layoutInflater = LayoutInflater.from(mContext);

			holdView = new HoldView();

			convertView = layoutInflater.inflate(
					R.layout.popwindow_usb_select, null);

			holdView.name = ((TextView) convertView
					.findViewById(R.id.popwindow_usb_select_text));

			holdView.size = ((TextView) convertView
					.findViewById(R.id.usb_tv_size));

			holdView.mImageView = ((ImageView) convertView
					.findViewById(R.id.popwindow_usb_select_usb1));

			holdView.mViewIcon = ((ImageView) convertView
					.findViewById(R.id.popwindow_usb_select_img));

			holdView.mProgressBar = (ProgressBar) convertView
					.findViewById(R.id.usb_progressbar);

			// Runs only when a row view is first inflated, so a recycled view keeps the id from
			// the position it was first built for.
			holdView.mImageView.setId(position);

			convertView.setTag(holdView);

		} else {

			holdView = (HoldView) convertView.getTag();
		}

		WindowManager wm = (WindowManager) mContext
				.getSystemService(Context.WINDOW_SERVICE);

		// Each row takes a tenth of the screen height
		AbsListView.LayoutParams params = new AbsListView.LayoutParams(
				AbsListView.LayoutParams.MATCH_PARENT, wm.getDefaultDisplay().getHeight()
						/ 10);

		convertView.setLayoutParams(params);

		holdView.name.setText(mList.get(position).getName()
				.replace(".hyencrypt", ""));

		int freeSize = ((CloudDiscData) mList.get(position)).getFreeSize();

		int totalSize = ((CloudDiscData) mList.get(position)).getTotalSize();

		// Integer percentage of free space; with 30 free of 120 this is 25, and the bar below then
		// shows 75, the used share.
		int progress = (freeSize * 100) / totalSize;

		holdView.mProgressBar.setProgress(100 - progress);

		holdView.size.setText(StringUtils.discContianer(totalSize - freeSize)
				+ "/" + StringUtils.discContianer(totalSize));

		if (mSelectedPosition == position) {

			holdView.mImageView.setBackgroundResource(R.drawable.icon_file_select_s);

			// Keeps the item's own selected flag in step with the drawn icon, which is what
			// isSelect reads.
			mList.get(position).setSelected(true);

		} else {

			holdView.mImageView.setBackgroundResource(R.drawable.icon_file_select_n);

			mList.get(position).setSelected(false);
		}

		if (mList.get(position).getName().contains("Sdcard")) {
			holdView.mViewIcon.setImageResource(R.drawable.icon_share_sdcard_f);
		}

		return convertView;

	}

	public String path() {

		// Returns the mount directory of the chosen disc, or null when no row is selected.
		return mSelectedPosition > -1 ? mList.get(mSelectedPosition)
				.getMntDir() : null;
	}

	static class HoldView {
		TextView name;
		TextView size;
		ImageView img;
		ImageView mViewIcon;
		ImageView mImageView;
		ProgressBar mProgressBar;
		View view;
	}
}
