/*
 * Shows album groups as rows with a stacked-folder preview, a name and a photo count, and lets
 * each row be selected. Selection is kept on the items, and every change goes through
 * updateDataSelectChanged, which sums the counts of selected groups and of all groups and reports
 * both to the listener. getSelectData hands the selected items to the caller.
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
import com.n2.familycloud.ui.util.CloudIconLoader;
import com.n2.familycloud.ui.util.ObtainCountUitl;

import java.util.ArrayList;
import java.util.List;

public class GroupImageAlbumAdapter extends BaseAdapter{
	private Context mContext;
	private List<CloudObjectData> mList;
	/**
	 * Holds the photo total of the selected groups from the last updateDataSelectChanged call, not
	 * the number of selected rows.
	 */
	private int mSelectCount = 0;
	private OnSelectCountListener mOnSelectCountListener;
	private CloudIconLoader	mCloudIconLoader;
	
	public GroupImageAlbumAdapter(Context context,
			List<CloudObjectData> data,
			OnSelectCountListener onSelectCountListener,
			CloudIconLoader cloudThumbnaiLoader) {
		mContext = context;
		mList = data;
		
		mOnSelectCountListener = onSelectCountListener;
		mCloudIconLoader = cloudThumbnaiLoader;
	}

	/**
	 * Sets every group to selectState, reports the new totals, then redraws so all check icons
	 * follow.
	 */
	public void setSelectAll(boolean selectState){
		for(int i = 0; i < mList.size(); i++){
			if(mList.get(i).isSelected() != selectState){
				mList.get(i).setSelected(selectState);
			}
		}
		updateDataSelectChanged();
		notifyDataSetChanged();
	}
	
	/**
	 * Returns a new list of the selected items in list order, or an empty list when nothing is
	 * selected.
	 */
	public List<CloudObjectData> getSelectData(){
		List<CloudObjectData> list = new ArrayList<CloudObjectData>();
		for(int i = 0; i < mList.size(); i++){
			if(mList.get(i).isSelected()){
				list.add(mList.get(i));
			}
		}
		return list;
	}
	
	/**
	 * Every item is cast to CloudFolderFileData, so the list may hold only that type; any other
	 * type throws ClassCastException here. Selected groups add their count to the selected total,
	 * and all groups add theirs to the real total. For example, groups of 3 and 4 photos with the
	 * first selected report 3 of 7, always with position 0.
	 */
	public void updateDataSelectChanged(){
		if(mList != null){
			int selectCount = 0, realCount = 0;
			for(int i = 0; i < mList.size(); i++){
				CloudFolderFileData item = (CloudFolderFileData)mList.get(i);
				if(item.isSelected() && (item instanceof CloudFolderFileData)){
					selectCount += item.getCount();
				}
				realCount += item.getCount();
			}
			mSelectCount = selectCount;
			if(mOnSelectCountListener != null){
				mOnSelectCountListener.onSelectCount(0, 
						mSelectCount,
						realCount );
			}
		}
	}
	
	/**
	 * Toggles the item at the bound position and updates the clicked icon directly, then
	 * recomputes the totals without redrawing the list.
	 */
	class OnCheckBoxlistener implements View.OnClickListener{
		private int mPosition;
		public OnCheckBoxlistener(int position) {
			mPosition = position;
		}
		@Override
		public void onClick(View view) {
			if(mList.get(mPosition).isSelected()){
				mList.get(mPosition).setSelected(false);
				view.setBackgroundResource(R.drawable.icon_file_select_n);
			}else{
				mList.get(mPosition).setSelected(true);
				view.setBackgroundResource(R.drawable.icon_file_select_s);
			}

			updateDataSelectChanged();
		}
		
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

	@SuppressLint("NewApi")
	@Override
	public View getView(int index, View view, ViewGroup parent) {
		ViewHolder holder;;
		if (view == null) {
			holder = new ViewHolder();
			view = LayoutInflater.from(mContext).inflate(R.layout.item_group_listview, null);
			holder.mImageView = (ImageView) view.findViewById(R.id.album_foremost);
			holder.mCount = (TextView) view.findViewById(R.id.lable_count);
			holder.mName = (TextView) view.findViewById(R.id.lable_name);
			holder.mSelectStatus =(ImageView) view.findViewById(R.id.imageview_listview_item_catalog_file_select);
			
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		if(mList.get(index) instanceof CloudFolderFileData){
			holder.mSelectStatus.setVisibility(View.VISIBLE);
			CloudFolderFileData item = (CloudFolderFileData) mList.get(index);
			holder.mName.setText(item.getDisplayName());
			holder.mCount.setText(String.valueOf(item.getCount()));
			ObtainCountUitl.removeView(holder.mCount);
			mCloudIconLoader.loadThumbnail(item, holder.mImageView);
			// The background shows one, two or three stacked folders for counts of 1, 2 or more. A
			// count of 0 clears the text and passes the count view, image view and group to
			// ObtainCountUitl.getCount to fill in.
			if (item.getCount() > 0) {
				if (item.getCount() == 1) {
					holder.mImageView.setBackgroundResource(R.drawable.catalog_folder1);
				}else if(item.getCount() == 2){
					holder.mImageView.setBackgroundResource(R.drawable.catalog_folder2);
				}else if(item.getCount() > 2){
					holder.mImageView.setBackgroundResource(R.drawable.catalog_folder3);
				}
			}else{
				holder.mCount.setText("");
				ObtainCountUitl.getCount(holder.mCount, holder.mImageView, item);
			}
			
			holder.mSelectStatus.setOnClickListener(new OnCheckBoxlistener(index));
			if(mList.get(index).isSelected()){
				holder.mSelectStatus.setBackgroundResource(R.drawable.icon_file_select_s);
			}else{
				holder.mSelectStatus.setBackgroundResource(R.drawable.icon_file_select_n);
			}
		}else{
			holder.mName.setText(mList.get(index).getName());	
			holder.mCount.setVisibility(View.GONE);
			
		}
		// Sets the click listener for every row, including rows that are not groups, replacing the
		// one set in the group branch.
		holder.mSelectStatus.setOnClickListener(new OnCheckBoxlistener(index));
		return view;
	}
	
	private class ViewHolder {
		ImageView mImageView, mSelectStatus;
		TextView mName, mCount;

	}

}
