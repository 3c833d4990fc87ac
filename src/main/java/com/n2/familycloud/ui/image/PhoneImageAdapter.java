/*
 * Binds each list row to up to four local image files plus an optional date header, all read from
 * an IDataManager. A row is inflated once and its child views cached in an N2ViewInfo tag, and
 * initView redraws every slot from getViewData(position) on each getView call. Thumbnails are
 * requested from a ThumbnailLoader owned by the adapter. A map records each inflated row view
 * under the position it was first created for, until setMap clears it. Taps on a slot's or the
 * header's state icon pass the position and slot back to the manager, which holds the selection.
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
import com.n2.familycloud.data.LocalFileData;
import com.n2.familycloud.ui.util.HybroadTimeUtil;
import com.n2.familycloud.ui.util.ThumbnailLoader;

import java.util.HashMap;
import java.util.List;

/**
 * Same row layout and slot rules as the cloud adapter, but for local files. It uses
 * ThumbnailLoader and recycles row views through convertView.
 */
public class PhoneImageAdapter extends BaseAdapter{
	
	private static final String TAG 					= "PhoneImageAdapter";
	private final IDataManager mIDataManager;
	private final Context mContext;
	private final ThumbnailLoader mThumbnailLoader;								// 图片加载器
	/**
	 * Keyed by the position a row view was first inflated for; entries are added only on inflation
	 * and removed only by setMap.
	 */
	private HashMap<Integer, View> map = null;
	
	public PhoneImageAdapter(Context context,IDataManager dManager) {
		mContext = context;
		mIDataManager = dManager;
		mThumbnailLoader = new ThumbnailLoader();
		map = new HashMap<Integer, View>();
	}
	
	/**
	 * Drops all cached rows. Call it when positions change meaning.
	 */
	public void setMap() {
		if (map != null) {
			map.clear();
		}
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
		// Ids are plain positions, so an item's id shifts whenever earlier items are removed or
		// reordered.
		return position;
	}

	/**
	 * Inflating with a null parent drops the root's layout params, which the lint suppression
	 * accepts.
	 */
	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		N2ViewInfo viewInfo;
		// 复用 convertView，仅在没有可复用视图时创建条目视图
		if (convertView == null) {
			viewInfo = new N2ViewInfo();
			convertView = LayoutInflater.from(mContext).
					inflate(R.layout.adapter_item_n2_image, null);
			viewInfo.HeaderLayout 	= (RelativeLayout)convertView.findViewById(R.id.relativelayout_item_header);
			viewInfo.HeaderState 	= (ImageView)convertView.findViewById(R.id.item_header_select_state);
			viewInfo.HeaderText 	= (TextView)convertView.findViewById(R.id.item_header_date);
			
			// The four containers share child ids, so each ImageView must be found inside its own
			// container; searching convertView would return only the first match.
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
			
			// Only views created here are recorded, and a recycled view is never re-keyed, so a
			// key can point at a view that now shows another row.
			map.put(position, convertView);
			
			convertView.setTag(viewInfo);
		}else {
			// The recycled convertView is reused and bound again.
			viewInfo = (N2ViewInfo)convertView.getTag();
		}
		// Binding runs for both new and recycled views, so every visibility, icon and listener has
		// to be set in initView.
		initView(viewInfo,position);
		return convertView;
	}

	private void initView(N2ViewInfo viewInfo, int position) {
		@SuppressWarnings("unchecked")
		List<LocalFileData> list = (List<LocalFileData>) mIDataManager.getViewData(position);
		// The header has no position argument, so its text and state reflect what the manager
		// reports at this call; null hides it with GONE so it takes no space.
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
			// A tap on the header icon hands the whole row to setSelectAllData; the listener is
			// created on each bind so the captured position matches the row being shown.
			viewInfo.HeaderState.setOnClickListener(new ImageOnItemClickListener(position));
		}
		
		// Slots fill left to right: a row with 3 items shows slots 1 to 3 and leaves slot 4
		// INVISIBLE, keeping its space so the row stays aligned with full rows.
		int count = list.size();
		if (count >= 1) {
			viewInfo.InfoView1.setVisibility(View.VISIBLE);
			viewInfo.StateView1.setVisibility(View.VISIBLE);
			LocalFileData obj = list.get(0); 				// 获取本位置的Image数据
			// Clearing the bitmap first stops a recycled view from showing the previous row's
			// picture until disPlayImage fills it.
			viewInfo.InfoView1.setImageBitmap(null);
			mThumbnailLoader.disPlayImage(obj, viewInfo.InfoView1);
			// isSelector carries the selection flag for local files and picks the selected or
			// normal icon.
			if (obj.isSelector()) {
				viewInfo.StateView1.setBackgroundResource(R.drawable.icon_file_select_s);
			}else{
				viewInfo.StateView1.setBackgroundResource(R.drawable.icon_file_select_n);
			}
			// The captured pair of row position and slot 0 is what setSelectData uses to find this
			// file.
			viewInfo.StateView1.setOnClickListener(new ImageOnClickListener(position,0));
		}else{
			viewInfo.InfoView1.setVisibility(View.INVISIBLE);
			viewInfo.StateView1.setVisibility(View.INVISIBLE);
		}
		
		if (count >= 2) {
			viewInfo.InfoView2.setVisibility(View.VISIBLE);
			viewInfo.StateView2.setVisibility(View.VISIBLE);
			LocalFileData obj = list.get(1); 				// 获取本位置的Image数据
			viewInfo.InfoView2.setImageBitmap(null);
			mThumbnailLoader.disPlayImage(obj, viewInfo.InfoView2);
			if (obj.isSelector()) {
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
			LocalFileData obj = list.get(2); 				// 获取本位置的Image数据
			viewInfo.InfoView3.setImageBitmap(null);
			mThumbnailLoader.disPlayImage(obj, viewInfo.InfoView3);
			if (obj.isSelector()) {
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
			// Cancels and clears any thumbnail bound to this slot before deciding whether it shows
			// an image or a placeholder.
			mThumbnailLoader.removerView(viewInfo.InfoView4);
			viewInfo.InfoView4.setImageBitmap(null);
			LocalFileData obj = list.get(3);
			// An id of -1 marks a placeholder rather than a file: the slot shows a waiting
			// drawable while getReadState() is true and a more button otherwise, with the
			// selection icon removed by GONE.
			if (obj.getId() != -1) {
				// Setting this background replaces any waiting or more background a placeholder
				// left on this recycled view.
				viewInfo.InfoView4.setBackgroundResource(R.drawable.transfer_list_photo);
				
				viewInfo.StateView4.setVisibility(View.VISIBLE);
				mThumbnailLoader.disPlayImage(obj, viewInfo.InfoView4);
				if (obj.isSelector()) {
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
	 * Stores only the row position; what a whole-row tap selects or clears is left to the manager.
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
			// setSelectData returns the slot's new state, and only the tapped icon is updated,
			// without redrawing the list, so the header icon stays as it was.
			boolean bFlag = mIDataManager.setSelectData(mPosition,mCurrentIndex);
			if (bFlag == true) {
				v.setBackgroundResource(R.drawable.icon_file_select_s);
			}else{
				v.setBackgroundResource(R.drawable.icon_file_select_n);
			}
		}
	}
}
