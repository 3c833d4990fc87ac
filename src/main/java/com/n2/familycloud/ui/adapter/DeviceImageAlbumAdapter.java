/*
 * An adapter that lists device folders with a per-folder selection checkbox. The selection flag
 * lives on each CloudObjectData, so it survives row recycling. A checkbox click or setSelectAll
 * changes the flags, then updateDataSelectChanged sums the item counts of the selected folders and
 * of all folders. It reports both through OnSelectCountListener before redrawing. Folder rows
 * whose count is still 0 have it filled through ObtainCountUitl.
 */
package com.n2.familycloud.ui.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.n2.familycloud.R;
import com.n2.familycloud.data.CloudFolderFileData;
import com.n2.familycloud.data.CloudObjectData;
import com.n2.familycloud.inface.OnSelectCountListener;
import com.n2.familycloud.ui.util.ObtainCountUitl;

import java.util.ArrayList;
import java.util.List;

public class DeviceImageAlbumAdapter extends BaseAdapter {

	private Context mContext;
	private List<CloudObjectData> mList;
	/**
	 * Holds a sum of folder item counts, not a number of selected folders. With folders of 3 and 5
	 * items and only the first selected, this becomes 3 and the listener receives (0, 3, 8).
	 */
	private int mSelectCount = 0;
	private OnSelectCountListener mOnSelectCountListener;

	public DeviceImageAlbumAdapter(Context context, List<CloudObjectData> list,
			OnSelectCountListener listener) {
		mContext = context;
		mList = list;
		mOnSelectCountListener = listener;
	}

	// 刷新是否选中
	public void setSelectAll(boolean b) {
		for (int i = 0; i < mList.size(); i++) {
			if (mList.get(i).isSelected() != b) {
				mList.get(i).setSelected(b);
			}
		}
		updateDataSelectChanged();
		notifyDataSetChanged();
	}

	// 获取已选中的对象列表
	public List<CloudObjectData> getSelectData() {
		List<CloudObjectData> list = new ArrayList<CloudObjectData>();
		for (int i = 0; i < mList.size(); i++) {
			if (mList.get(i).isSelected()) {
				list.add(mList.get(i));
			}
		}
		return list;
	}

	/**
	 * Every list element is cast to CloudFolderFileData, so this requires a list made only of
	 * folders. The first argument passed to the listener is always 0.
	 */
	public void updateDataSelectChanged() {
		if(mList==null){
			return;
		}
		int selectCount = 0;
		int allCount = 0;
		for (int i = 0; i < mList.size(); i++) {
			CloudFolderFileData data = (CloudFolderFileData) mList.get(i);
			if (data.isSelected()) {
				selectCount += data.getCount();
			}
			allCount += data.getCount();
		}
		mSelectCount = selectCount;
		if (mOnSelectCountListener != null)
			mOnSelectCountListener.onSelectCount(0, mSelectCount, allCount);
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

	
	@SuppressLint("InflateParams")
	@Override
	public View getView(final int position, View convert, ViewGroup parent) {
		// A fresh holder is built on every call but is discarded for recycled rows, where the
		// tagged holder replaces it.
		ViewHolder holder = new ViewHolder();
		if (convert == null) {
			convert = LayoutInflater.from(mContext).inflate(
					R.layout.item_device_listview, null);

			holder.mImage = (ImageView) convert.findViewById(R.id.lable_bg);
			holder.mCount = (TextView) convert.findViewById(R.id.lable_count);
			holder.mName = (TextView) convert.findViewById(R.id.lable_name);
			holder.mSelectStatus = (ImageView) convert
					.findViewById(R.id.imageview_listview_item_catalog_file_select);
			convert.setTag(holder);
		} else {
			holder = (ViewHolder) convert.getTag();
		}

		if (mList.get(position) instanceof CloudFolderFileData) {
			holder.mImage.setBackgroundResource(R.drawable.catalog_name);
			holder.mSelectStatus.setVisibility(View.VISIBLE);
			CloudFolderFileData catalogData = (CloudFolderFileData) mList
					.get(position);

			holder.mName.setText(catalogData.getDisplayName());
			// A positive count is shown directly. Otherwise the text is cleared first, so a
			// recycled row never shows another folder's number, and ObtainCountUitl is handed the
			// view and the folder.
			if(catalogData.getCount()>0)
				holder.mCount.setText(""+catalogData.getCount());
			else{
				holder.mCount.setText("");
				ObtainCountUitl.getCount(holder.mCount,catalogData);
			}
			holder.mSelectStatus.setOnClickListener(new OnCheckBoxlistener(
					position));
			if (mList.get(position).isSelected()) {
				holder.mSelectStatus
						.setBackgroundResource(R.drawable.icon_file_select_s);
			} else {
				holder.mSelectStatus
						.setBackgroundResource(R.drawable.icon_file_select_n);
			}

		} else {
			holder.mName.setText(mList.get(position).getName());
			holder.mCount.setVisibility(View.GONE);
		}
		// The listener captures this row's position and is replaced on every bind, so a tap on a
		// recycled row toggles the item now shown there.
		holder.mSelectStatus.setOnClickListener(new OnCheckBoxlistener(
				position));
		return convert;
	}

	private class ViewHolder {
		ImageView mImage;
		TextView mCount;
		TextView mName;
		ImageView mSelectStatus;
	}

	// listview checkbox的监听
	class OnCheckBoxlistener implements View.OnClickListener {
		private int mPosition;

		public OnCheckBoxlistener(int position) {
			mPosition = position;
		}

		@Override
		public void onClick(View v) {
			if (mList.get(mPosition).isSelected()) {
				mList.get(mPosition).setSelected(false);
				v.setBackgroundResource(R.drawable.icon_file_select_n);
			} else {
				mList.get(mPosition).setSelected(true);
				v.setBackgroundResource(R.drawable.icon_file_select_s);
			}
			updateDataSelectChanged();
			notifyDataSetChanged();
		}
	}
}
