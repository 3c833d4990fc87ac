/*
 * An adapter for a list of CloudFileData rows that inflates the catalog file layout and caches its
 * child views in a Holder stored as the row tag. Selection is tracked twice: as a flag on each
 * item and as the running counter mSelectCount. OnCheckBoxlistener moves the counter up or down by
 * one, while setSelectCount replaces it outright. Both paths report the position, selected count
 * and total rows to OnSelectCountListener.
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
import com.n2.familycloud.data.CloudFileData;
import com.n2.familycloud.inface.OnSelectCountListener;

import java.util.List;

public class DocumnetListViewAdapter extends BaseAdapter {

	private static final String TAG = "DocumnetListViewAdapter";

	private Context mContext;
	private List<CloudFileData> mList;
	/**
	 * A running count, not recomputed from the flags. It stays accurate only if every flag change
	 * goes through OnCheckBoxlistener, or is followed by setSelectCount with the true number.
	 */
	private int mSelectCount = 0;
	private OnSelectCountListener mOnSelectCountListener;

	public DocumnetListViewAdapter(Context cxt) {
		mContext = cxt;
	}

	public DocumnetListViewAdapter(Context context, List<CloudFileData> list,
			OnSelectCountListener listener) {
		mContext = context;
		mList = list;
		mOnSelectCountListener = listener;
	}

	// 当当前页面的选择发生改变
	public void setSelectCount(int selectCount) {
		mSelectCount = selectCount;
		if (mOnSelectCountListener != null)
			mOnSelectCountListener.onSelectCount(0, mSelectCount, getCount());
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
	public View getView(final int position, View convertView, ViewGroup arg2) {
		// Views are found only when a row is first inflated. Recycled rows reuse the Holder
		// already attached as their tag.
		if (convertView == null) {
			Holder mHolder = new Holder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.listview_item_catalog_file, null);

			mHolder.mFileImage = (ImageView) convertView
					.findViewById(R.id.imageview_listview_item_file);
			mHolder.mFileName = (TextView) convertView
					.findViewById(R.id.textview_listview_item_file_name);
			mHolder.mFileDate = (TextView) convertView
					.findViewById(R.id.textview_listview_item_file_time_year);
			mHolder.mFileSize = (TextView) convertView
					.findViewById(R.id.textview_listview_item_file_size);
			mHolder.mFileSelectStatus = (ImageView) convertView
					.findViewById(R.id.imageview_listview_item_catalog_file_select);
			convertView.setTag(mHolder);
		} else {
			Holder mHolder = (Holder) convertView.getTag();
		}

		return convertView;
	}

	public static class Holder {
		private ImageView mFileImage;
		private TextView mFileName;
		private TextView mFileDate;
		private TextView mFileSize;
		private ImageView mFileSelectStatus;
	}

	// listview checkbox的监听
	class OnCheckBoxlistener implements View.OnClickListener {
		private int mPosition;

		public OnCheckBoxlistener(int position) {
			mPosition = position;
		}

		@Override
		public void onClick(View v) {
			Log.e(TAG, "onClick -> click");
			Log.e(TAG, "onClick-> isSelected =" + mList.get(mPosition).isSelected());
			// Toggling keeps the counter in step with the flag. An unselected item with the count
			// at 1 becomes selected, the count becomes 2, and the listener receives (position, 2,
			// total rows).
			if (mList.get(mPosition).isSelected()) {
				mList.get(mPosition).setSelected(false);
				mSelectCount--;
			} else {
				mList.get(mPosition).setSelected(true);
				mSelectCount++;
			}
			if (mOnSelectCountListener != null)
				mOnSelectCountListener.onSelectCount(mPosition, mSelectCount,
						getCount());
			notifyDataSetChanged();

		}
	}

}
