/*
 * Lists cloud album folders with a select toggle on each row and keeps a listener informed of how
 * many items the selected folders hold. setSelectAll and a row click both change the selected
 * flags on the shared list and then call updateDataSelectChanged. That method sums the folder
 * counts, stores the selected sum in mSelectCount and reports it together with the total.
 * getSelectData collects the selected entries for the caller.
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

/**
 * @description: 多媒体信息库相册适配器
 */
public class LibImageAlbumAdapter extends BaseAdapter {

	private Context mContext;
	/**
	 * Written only by updateDataSelectChanged; it holds the selected item count from its last run
	 * and starts at 0.
	 */
	private int mSelectCount = 0;
	private List<CloudObjectData> mList;
	private OnSelectCountListener mOnSelectCountListener;

    public LibImageAlbumAdapter(Context context, List<CloudObjectData> list, OnSelectCountListener listener) {
		super();
		mContext = context;
		mList = list;
		mOnSelectCountListener = listener;
	}

	/**
	 * Only items whose flag differs are changed; the totals are reported before the redraw.
	 */
	public void setSelectAll(boolean isSelectAll) {
		for (int i = 0; i < mList.size(); i++) {
			if (mList.get(i).isSelected() == isSelectAll) {
				continue;
			}
			
			mList.get(i).setSelected(isSelectAll);
		}
		
		updateDataSelectChanged();
		
		notifyDataSetChanged();
	}
	
	/**
	 * Builds a new list in display order holding the same item objects, so their selected flags
	 * stay shared with this adapter.
	 */
	public List<CloudObjectData> getSelectData() {
		List<CloudObjectData> list = new ArrayList<CloudObjectData>();
		for ( int i = 0; i < mList.size(); i++) {
			if (mList.get(i).isSelected()) {
				list.add(mList.get(i));
			}
		}
		
		return list;
	}
	
    /**
     * 选择改变
     */
    public void updateDataSelectChanged(){
    	if (mList != null) {
    		int count = 0;
    		int totalCount = 0;
    		for (int i = 0; i < mList.size(); i++) {
        		// Each item is cast to CloudFolderFileData, so this method expects the list to
        		// hold only folders. Example: folders with counts 3 and 4, the first selected,
        		// give onSelectCount(0, 3, 7).
        		CloudFolderFileData itemData = (CloudFolderFileData)mList.get(i);
        		if (itemData.isSelected()) {
        			count += itemData.getCount();
        		}
        		totalCount += itemData.getCount();
        	}
    		
    		mSelectCount = count;
    		
    		if (mOnSelectCountListener != null) {
    			mOnSelectCountListener.onSelectCount(0, mSelectCount, totalCount);
    		}
    	}
    }

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int index) {
		return mList.get(index);
	}

	@Override
	public long getItemId(int index) {
		return index;
	}

	@SuppressLint("InflateParams") 
	
	@Override
	public View getView(int index, View convertView, ViewGroup arg2) {
		
		// When a view is recycled, this holder is replaced by the one stored in the view's tag.
		ViewHolder holder = new ViewHolder();
		
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_lable_listview, null);
			holder.mImage = (ImageView)convertView.findViewById(R.id.lable_bg);
			holder.mCount = (TextView)convertView.findViewById(R.id.lable_count);
			holder.mName = (TextView)convertView.findViewById(R.id.lable_name);
			holder.mSelectStatus = (ImageView)convertView.findViewById(R.id.imageview_listview_item_catalog_file_select);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder)convertView.getTag();
		}
		
		if (mList.get(index) instanceof CloudFolderFileData) {
			holder.mImage.setBackgroundResource(R.drawable.catalog_name);
			holder.mSelectStatus.setVisibility(View.VISIBLE);
			CloudFolderFileData cffd = (CloudFolderFileData) mList.get(index);
			holder.mName.setText(cffd.getDisplayName());
			// A positive count is shown at once; otherwise the text is blanked and
			// ObtainCountUitl.getCount gets the view and folder to fill it in.
			if (cffd.getCount() > 0) {
				holder.mCount.setText(cffd.getCount() + "");
			} else {
				holder.mCount.setText("");
				
				ObtainCountUitl.getCount(holder.mCount, cffd);
			}
			
			holder.mSelectStatus.setOnClickListener(new OnCheckBoxlistener(index));
			
			if (mList.get(index).isSelected()) {
				holder.mSelectStatus.setBackgroundResource(R.drawable.icon_file_select_s);
			} else {
				holder.mSelectStatus.setBackgroundResource(R.drawable.icon_file_select_n);
			}
		} else {
			// A non-folder row shows only a name and hides the count view.
			holder.mName.setText(mList.get(index).getName());
			holder.mCount.setVisibility(View.GONE);
		}
		
		// Set for every row so that the toggle targets the item at this position, folder or not.
		holder.mSelectStatus.setOnClickListener(new OnCheckBoxlistener(index));
		
		return convertView;
	}
	
	private class ViewHolder {
		ImageView mImage;
		TextView mCount;
		TextView mName;
		ImageView mSelectStatus;
	}
	
	class OnCheckBoxlistener implements View.OnClickListener{
		
		private int mPosition;
		
		public OnCheckBoxlistener(int position) {
			mPosition = position;
		}

		@Override
		public void onClick(View arg0) {
			// Toggles the flag and the icon on the clicked view in place, then
			// updateDataSelectChanged reports the new totals without a redraw.
			if (mList.get(mPosition).isSelected()) {
				mList.get(mPosition).setSelected(false);
				arg0.setBackgroundResource(R.drawable.icon_file_select_n);
			} else {
				mList.get(mPosition).setSelected(true);
				arg0.setBackgroundResource(R.drawable.icon_file_select_s);
			}
			
			updateDataSelectChanged();
		}
		
	}
}
