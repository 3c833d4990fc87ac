/*
 * Binds each list row to up to four cloud image thumbnails plus an optional date header, reading
 * everything from an IDataManager. getView inflates a row once and caches its child views in an
 * N2ViewInfo tag, then initView redraws the row from getViewData(position) on every call, whether
 * the view is new or recycled. Thumbnails go through one CloudIconLoader owned by the adapter.
 * Taps on a slot's state icon or on the header pass the row position, and the slot index, back to
 * the manager, which holds all selection state; the adapter only mirrors it in icons.
 */
package com.n2.familycloud.ui.image;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.n2.familycloud.R;
import com.n2.familycloud.data.CloudImageData;
import com.n2.familycloud.inface.OnSelectCountListener;
import com.n2.familycloud.ui.util.CloudIconLoader;
import com.n2.familycloud.ui.util.HybroadTimeUtil;

import java.util.List;

public class N2ImageAdapter extends BaseAdapter{
	private final IDataManager mIDataManager;
	private final Context mContext;
	private final CloudIconLoader mCloudIconLoader;								// 图片加载器
	private OnSelectCountListener mOnSelectCountListener;
	
	public N2ImageAdapter(Context context,IDataManager dManager) {
		mContext = context;
		mIDataManager = dManager;
		mCloudIconLoader = new CloudIconLoader(mContext, true);
	}
	
	@Override
	public int getCount() {
		return mIDataManager.getCount();
	}

	@Override
	public Object getItem(int position) {
		return mIDataManager.getItem(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are plain positions, so an item's id changes when items before it are removed or
		// reordered.
		return position;
	}

	/**
	 * Inflating with a null parent drops the root's layout params, which the lint suppression
	 * accepts; the findViewById lookups run only here, so scrolling reuses the cached holder.
	 */
	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		N2ViewInfo viewInfo;
		if (convertView == null) {
			viewInfo = new N2ViewInfo();
			
			convertView = LayoutInflater.from(mContext).
					inflate(R.layout.adapter_item_n2_image, null);
			viewInfo.HeaderLayout 	= (RelativeLayout)convertView.findViewById(R.id.relativelayout_item_header);
			viewInfo.HeaderState 	= (ImageView)convertView.findViewById(R.id.item_header_select_state);
			viewInfo.HeaderText 	= (TextView)convertView.findViewById(R.id.item_header_date);
			
			// All four containers use the same child ids, so each ImageView is looked up inside
			// its own container; a lookup on convertView would return only the first match.
			RelativeLayout imageLayout1 = (RelativeLayout)convertView.findViewById(R.id.realtivelayout_image_1);
			viewInfo.InfoView1 = (ImageView) imageLayout1.findViewById(R.id.item_image_timeaxis_gridview);
			viewInfo.StateView1 = (ImageView) imageLayout1.findViewById(R.id.item_image_timeaxis_state);
			
			RelativeLayout imageLayout2 = (RelativeLayout)convertView.findViewById(R.id.realtivelayout_image_2);
			viewInfo.InfoView2 = (ImageView) imageLayout2.findViewById(R.id.item_image_timeaxis_gridview);
			viewInfo.StateView2 = (ImageView) imageLayout2.findViewById(R.id.item_image_timeaxis_state);
			
			RelativeLayout imageLayout3 = (RelativeLayout)convertView.findViewById(R.id.realtivelayout_image_3);
			viewInfo.InfoView3 = (ImageView) imageLayout3.findViewById(R.id.item_image_timeaxis_gridview);
			viewInfo.StateView3 = (ImageView) imageLayout3.findViewById(R.id.item_image_timeaxis_state);
			
			RelativeLayout imageLayout4 = (RelativeLayout)convertView.findViewById(R.id.realtivelayout_image_4);
			viewInfo.InfoView4 = (ImageView) imageLayout4.findViewById(R.id.item_image_timeaxis_gridview);
			viewInfo.StateView4 = (ImageView) imageLayout4.findViewById(R.id.item_image_timeaxis_state);
			
			convertView.setTag(viewInfo);
		}else {
			viewInfo = (N2ViewInfo)convertView.getTag();
		}
		// Binding runs for new and recycled views alike, so every visibility, icon and listener
		// must be set in initView rather than at inflation.
		initView(viewInfo,position);
		return convertView;
	}

	private void initView(N2ViewInfo viewInfo, int position) {
		@SuppressWarnings("unchecked")
		List<CloudImageData> list = (List<CloudImageData>) mIDataManager.getViewData(position);
		// getHeaderInfo takes no position, so the header text and state come from whatever the
		// manager reports at this call; null hides the header with GONE so it takes no space.
		String header = mIDataManager.getHeaderInfo();
		if (null == header) {
			viewInfo.HeaderLayout.setVisibility(View.GONE);
		}else{
			viewInfo.HeaderLayout.setVisibility(View.VISIBLE);
			viewInfo.HeaderText.setText(HybroadTimeUtil.getTimeFormat(mContext,header));
			if (mIDataManager.getHeaderState() == true) {
				viewInfo.HeaderState.setBackgroundResource(R.drawable.icon_file_select_s);
			}else{
				viewInfo.HeaderState.setBackgroundResource(R.drawable.icon_file_select_n);
			}
			// A tap on the header icon hands the whole row to setSelectAllData; a fresh listener
			// on each bind keeps the captured position correct after the view is recycled.
			viewInfo.HeaderState.setOnClickListener(new ImageOnItemClickListener(position));
		}
		
		// Slots fill left to right: a row holding 2 items shows slots 1 and 2 and leaves 3 and 4
		// INVISIBLE, which keeps their space so the shown images stay aligned with full rows.
		int count = list.size();
		if (count >= 1) {
			viewInfo.InfoView1.setVisibility(View.VISIBLE);
			viewInfo.StateView1.setVisibility(View.VISIBLE);
			CloudImageData obj = list.get(0); 				// 获取本位置的Image数据
			mCloudIconLoader.removerView(viewInfo.InfoView1);	// 先取消显示
			mCloudIconLoader.loadThumbnail(obj, viewInfo.InfoView1);
			if (obj.isSelected()) {
				viewInfo.StateView1.setBackgroundResource(R.drawable.icon_file_select_s);
			}else{
				viewInfo.StateView1.setBackgroundResource(R.drawable.icon_file_select_n);
			}
			// The listener captures the row position and slot 0, the pair setSelectData uses to
			// find this item.
			viewInfo.StateView1.setOnClickListener(new ImageOnClickListener(position,0));
		}else{
			viewInfo.InfoView1.setVisibility(View.INVISIBLE);
			viewInfo.StateView1.setVisibility(View.INVISIBLE);
		}
		
		if (count >= 2) {
			viewInfo.InfoView2.setVisibility(View.VISIBLE);
			viewInfo.StateView2.setVisibility(View.VISIBLE);
			CloudImageData obj = list.get(1); 				// 获取本位置的Image数据
			mCloudIconLoader.removerView(viewInfo.InfoView2);	// 先取消显示
			mCloudIconLoader.loadThumbnail(obj, viewInfo.InfoView2);
			if (obj.isSelected()) {
				viewInfo.StateView2.setBackgroundResource(R.drawable.icon_file_select_s);
			} else {
				viewInfo.StateView2.setBackgroundResource(R.drawable.icon_file_select_n);
			}
			viewInfo.StateView2.setOnClickListener(new ImageOnClickListener(position,1));
		}else{
			viewInfo.InfoView2.setVisibility(View.INVISIBLE);
			viewInfo.StateView2.setVisibility(View.INVISIBLE);
		}
		
		if (count >= 3) {
			viewInfo.InfoView3.setVisibility(View.VISIBLE);
			viewInfo.StateView3.setVisibility(View.VISIBLE);
			CloudImageData obj = list.get(2); 				// 获取本位置的Image数据
			mCloudIconLoader.removerView(viewInfo.InfoView3);	// 先取消显示
			mCloudIconLoader.loadThumbnail(obj, viewInfo.InfoView3);
			mCloudIconLoader.removerView(viewInfo.InfoView3);	// 先取消显示
			mCloudIconLoader.loadThumbnail(obj, viewInfo.InfoView3);
			if (obj.isSelected()) {
				viewInfo.StateView3.setBackgroundResource(R.drawable.icon_file_select_s);
			}else{
				viewInfo.StateView3.setBackgroundResource(R.drawable.icon_file_select_n);
			}
			viewInfo.StateView3.setOnClickListener(new ImageOnClickListener(position,2));
		}else{
			viewInfo.InfoView3.setVisibility(View.INVISIBLE);
			viewInfo.StateView3.setVisibility(View.INVISIBLE);
		}
		
		if (count >= 4) {
			viewInfo.InfoView4.setVisibility(View.VISIBLE);
			// The loader is told to drop this view before the branch, since the slot may end up
			// showing a placeholder with no thumbnail load.
			mCloudIconLoader.removerView(viewInfo.InfoView4);
			CloudImageData obj = list.get(3);
			// An id of -1 marks a placeholder rather than an image: the slot shows a waiting
			// drawable while getReadState() is true and a more button otherwise, and the selection
			// icon is removed with GONE.
			if (obj.getId() != -1) {
				viewInfo.StateView4.setVisibility(View.VISIBLE);
				mCloudIconLoader.loadThumbnail(obj, viewInfo.InfoView4);
				if (obj.isSelected()) {
					viewInfo.StateView4.setBackgroundResource(R.drawable.icon_file_select_s);
				}else{
					viewInfo.StateView4.setBackgroundResource(R.drawable.icon_file_select_n);
				}
				viewInfo.StateView4.setOnClickListener(new ImageOnClickListener(position,3));
			}else{
				if (mIDataManager.getReadState() == true) {
					viewInfo.InfoView4.setBackgroundResource(R.drawable.image_wating_for_read_data);
				}else{
					viewInfo.InfoView4.setBackgroundResource(R.drawable.btn_more);
				}
				viewInfo.StateView4.setVisibility(View.GONE);
			}
		}else{
			viewInfo.InfoView4.setVisibility(View.INVISIBLE);
			viewInfo.StateView4.setVisibility(View.INVISIBLE);
		}
		
	}
	
	private class N2ViewInfo{
		private ImageView HeaderState;
		private TextView HeaderText;
		private ImageView InfoView1;
		private ImageView InfoView2;
		private ImageView InfoView3;
		private ImageView InfoView4;
		
		private ImageView StateView1;
		private ImageView StateView2;
		private ImageView StateView3;
		private ImageView StateView4;
		
		private RelativeLayout HeaderLayout;
	}
	
	/**
	 * Stores only the row position; what a whole-row tap selects or clears is decided by the
	 * manager.
	 */
	private class ImageOnItemClickListener implements View.OnClickListener{

		private int mPosition = 0;
		@Override
		public void onClick(View v) {
			mIDataManager.setSelectAllData(mPosition);
		}
		
		public ImageOnItemClickListener(int pos){
			mPosition = pos;
		}
	}
	
	private class ImageOnClickListener implements View.OnClickListener{
		
		private int mPosition = 0;
		private int mCurrentIndex = 0;
		
		public ImageOnClickListener(int pos,int location){
			mPosition = pos;
			mCurrentIndex = location;
		}

		@Override
		public void onClick(View v) {
			// setSelectData returns the slot's new state, and only the tapped view's icon is
			// changed here instead of redrawing the list, so the header icon is not refreshed by
			// this path.
			boolean bFlag = mIDataManager.setSelectData(mPosition,mCurrentIndex);
			if (bFlag == true) {
				v.setBackgroundResource(R.drawable.icon_file_select_s);
			}else{
				v.setBackgroundResource(R.drawable.icon_file_select_n);
			}
		}
	}
}
