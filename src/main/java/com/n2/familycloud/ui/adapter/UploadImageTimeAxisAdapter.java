/*
 * Lists local images grouped by time, one row per LocalImageTimeData, each with a date label, a
 * grid of thumbnails and a toggle that selects the whole group. When a grid asks for more images,
 * mCallBack runs a N2MediaStoryDatabase query on a new thread and passes mHandler, which takes
 * MESSAGE_UPDATE messages carrying a group, drops that group if its list came back empty, and
 * refreshes rows. Selection is kept in the data objects: a group flag for a fully selected group,
 * and per-file flags otherwise. Totals are recounted from mList after each change and sent to
 * OnSelectCountListener, and getSelectData gathers the chosen files.
 */
package com.n2.familycloud.ui.adapter;

import a_vcard.android.util.Log;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.n2.familycloud.R;
import com.n2.familycloud.data.ImageGroupData;
import com.n2.familycloud.data.LocalFileData;
import com.n2.familycloud.data.LocalImageTimeData;
import com.n2.familycloud.db.N2MediaStoryDatabase;
import com.n2.familycloud.inface.OnSelectCountListener;
import com.n2.familycloud.ui.util.HybroadTimeUtil;
import com.n2.familycloud.ui.util.ThumbnailLoader;
import com.n2.familycloud.ui.view.ImageTimeAxisGridView;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("HandlerLeak")
public class UploadImageTimeAxisAdapter extends BaseAdapter{
	private static final String TAG = "UploadImageTimeAxisAdapter";
	/**
	 * Gates the extra Log.i calls below; findSelectView logs whatever its value.
	 */
	private static final boolean IBUG = true;
	
	/**
	 * Only messages with this what value are handled; any other what is ignored.
	 */
	public static final int MESSAGE_UPDATE = 0x12;
	
	/**
	 * Groups shown, one per row, in the list object the caller passed in. Positions from the grids
	 * and click listeners index into it, and the handler removes entries from it.
	 */
	private List<LocalImageTimeData> mList;
	private Context mContext;
	private OnSelectCountListener mOnSelectCountListener;
	private ListView mListView;
	
	/**
	 * One loader shared by the grids of all rows.
	 */
	private ThumbnailLoader mThumbnailLoader;
	
	
	/**
	 * The no-argument Handler binds to the looper of the thread that builds the adapter, so the
	 * list removal and refresh below run on that thread and not on the loader thread.
	 */
	private Handler mHandler =new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if(msg.what == MESSAGE_UPDATE){
				if(msg.obj instanceof LocalImageTimeData){
					LocalImageTimeData data = (LocalImageTimeData) msg.obj;
					if(data.getList() != null){
						// A group whose list came back empty is removed from the rows; a group
						// with a null list is kept.
						if(data.getList().size() < 1){
							mList.remove(data);
						}
					}
					updateNewData(data);
				}
			}
		}
		
	};
	
	/**
	 * Grids call this with their row position when they need more images for that group.
	 */
	private ImageGroupData.LoadMoreCallBack mCallBack = new ImageGroupData.LoadMoreCallBack() {
		
		@Override
		public void onLoadMore(int persition) {
			// The group is read before the thread starts, so the query fills the group at
			// persition at the time of the request.
			final LocalImageTimeData data = mList.get(persition);
			new Thread(){
				public void run() {
					N2MediaStoryDatabase.getImage(mContext, data.getType(), data, mHandler);
				};
			}.start();
		}
	};
	
	/**
	 * Grids report how many of their images are selected (count) out of all of them (maxCount).
	 */
	private LibImageTimeAxisAdapter.OnSelectCallBack mOnSelectCallBack = new LibImageTimeAxisAdapter.OnSelectCallBack() {
		
		@Override
		public void onSelectCount(int position,int count, int maxCount) {
			LocalImageTimeData data = mList.get(position);
			// A group becomes fully selected once every image is picked, e.g. count 5 of maxCount
			// 5. The icon of a visible row is changed in place; otherwise the whole list is
			// rebound.
			if(count == maxCount && ! data.isSelector()){
				data.setIsSelector(true);
				ImageView findSelectView = findSelectView(position);
				if(findSelectView != null){
					findSelectView.setBackgroundResource(R.drawable.icon_file_select_s);
				}else{
					notifyDataSetChanged();
				}
			}
			// The listener gets totals across all groups, not this group's count.
			if(mOnSelectCountListener!=null){
				mOnSelectCountListener.onSelectCount(position,getSelectCount(), getDataCount());
			}
		}
		
		@Override
		public void unSelectCount(int position, int count, int maxCount) {
			LocalImageTimeData data = mList.get(position);
			// Any count below maxCount clears the group flag, e.g. 4 of 5.
			if(count != maxCount && data.isSelector()){
				data.setIsSelector(false);
				ImageView findSelectView = findSelectView(position);
				if(findSelectView != null){
					findSelectView.setBackgroundResource(R.drawable.icon_file_select_n);
				}else{
					notifyDataSetChanged();
				}
			}
			if(mOnSelectCountListener!=null){
				mOnSelectCountListener.onSelectCount(position, getSelectCount(), getDataCount());
			}
		}
	};

	
	@SuppressLint("SimpleDateFormat")
	public UploadImageTimeAxisAdapter(Context context,List<LocalImageTimeData> list, OnSelectCountListener onSelectCountListener){
		this.mContext = context;
		this.mList = list;
		mOnSelectCountListener = onSelectCountListener;
		mThumbnailLoader = new ThumbnailLoader();
	}
	
	
	/**
	 * Turns an adapter position into a child index: position minus first visible plus header
	 * count. For example, position 7, first 5 and 1 header give child 3. Returns null when that
	 * row is off screen or mListView is null.
	 */
	private ImageView findSelectView(int position){
		Log.i(TAG, "findSelectView -> position:"+position);
		if(mListView != null){
			int first = mListView.getFirstVisiblePosition();
			int count = mListView.getChildCount();
			int index = position -first +mListView.getHeaderViewsCount();
			if(IBUG){
				Log.i(TAG, "position:"+position+" first:"+first);
			}
			if(index >= 0 && index <count ){
				View childAt = mListView.getChildAt(index);
				return (ImageView) childAt.findViewById(R.id.imageview_item_lib_select_state);
			}
		}
		Log.i(TAG, "findSelectView == null");
		return null;
	}
	
	
	/**
	 * Rebinds only when the updated group is among the visible rows, matched by identity. With
	 * first 3, 6 children and 8 groups, 3+6 exceeds 8, so indices 3 to 7 are scanned. With no
	 * mListView it always rebinds.
	 */
	private void updateNewData(LocalImageTimeData data){
		if(mListView != null){
			int first = mListView.getFirstVisiblePosition();
			int count = mListView.getChildCount();
			if(IBUG)Log.i(TAG, "first :"+first+" count:"+count);
			if((first +count) > mList.size()){
				count = mList.size();
			}else{
				count +=first;
			}
			
			for (int i = first; i < count; i++) {
				LocalImageTimeData iData = mList.get(i);
				if(IBUG)Log.i(TAG,"iData:"+iData+" data"+data+" index:"+i);
				if(iData == data){
					this.notifyDataSetChanged();
					break;
				}
			}
		}else{
			this.notifyDataSetChanged();
		}
	}
	
	/**
	 * A fully selected group adds its getCount(), which may exceed its loaded files. Other groups
	 * add their loaded files that are flagged. Example: group A selected with count 12, plus group
	 * B with 2 flagged files, gives 14.
	 */
	private int getSelectCount(){
		int selectCount = 0;
		for (int i = 0; i < mList.size(); i++) {
			if(mList.get(i).isSelector()){
				selectCount +=mList.get(i).getCount();
			}else{
				//no select all
				List<LocalFileData> list = mList.get(i).getList();
				if(list != null){
					for (LocalFileData localFileData : list) {
						if(localFileData.isSelector()){
							selectCount++;
						}
					}
				}
			}
		}
		return selectCount;
	}
	/**
	 * Total images over all groups, summed from getCount(), which is the denominator sent to the
	 * listener.
	 */
	private int getDataCount(){
		int count = 0 ;
		for (int i = 0; i < mList.size(); i++) {
			count += mList.get(i).getCount();
		}
		return count;
			
	}
	public Handler getHandler(){
		return mHandler;
	}
	
	
	/**
	 * Builds a new list of the chosen files. A selected group adds its whole loaded list, and an
	 * unselected group adds only its flagged files.
	 */
	public List<LocalFileData> getSelectData(){
		List<LocalFileData> datas = new ArrayList<LocalFileData>();
		for (int i = 0; i < mList.size(); i++) {
			LocalImageTimeData data = mList.get(i);
			if(data.isSelector()){
				// For a selected SEVEN group, a copy with model ALL is queried on the calling
				// thread with no handler, and its list is read as soon as the call returns. The
				// original group and its list are left as they were.
				if(data.getModel() == LocalImageTimeData.Model.SEVEN){
					LocalImageTimeData lData = new LocalImageTimeData(data.getTime(),data.getType());
					List<LocalFileData> uList = new ArrayList<LocalFileData>();
					uList.addAll(data.getList());
					lData.setList(uList);
					lData.setModel(LocalImageTimeData.Model.ALL);
					N2MediaStoryDatabase.getImage(mContext, lData.getType(), lData, null);
					datas.addAll(lData.getList());
				}else{
					if(data.getList() != null){
						datas.addAll(data.getList());
					}
				} 
			}else{
				//no select all
				if(data.getList() != null){
					for (int j = 0; j < data.getList().size(); j++) {
						LocalFileData lData = data.getList().get(j);
						if(lData.isSelector()){
							datas.add(lData);
						}
					}
				}
			}
		}
		return datas;
	}
	
	
	/**
	 * Sets every group and loaded file to state, reports totals with position 0, then rebinds all
	 * rows.
	 */
	public void setSelectAll(boolean state){
		if(IBUG)Log.i(TAG, "setSelectAll -> state:"+state);
		for (int i = 0; i < mList.size(); i++) {
			// Groups whose flag differs are switched through setAllSelector. Groups already in
			// that state still get each loaded file aligned one by one.
			if(mList.get(i).isSelector() != state ){
				mList.get(i).setAllSelector(state);
			}else{
				if(mList.get(i).getList() != null){
					List<LocalFileData> list = mList.get(i).getList();
					for (int j = 0; j < list.size(); j++) {
						if(list.get(j).isSelector() != state ){
							list.get(j).setIsSelector(state);
						}
					}
				}
			}
		}
		
		if(mOnSelectCountListener != null){
			mOnSelectCountListener.onSelectCount(0, getSelectCount(), getDataCount());
		}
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

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if(convertView == null){
			// Rows are inflated once and reused, and the ViewHolder on the tag keeps the view
			// lookups.
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_lib_image, null);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		}else{
			holder= (ViewHolder) convertView.getTag();
		}
		LocalImageTimeData data = mList.get(position);
		//片时间为view填入;
		
		holder.date.setText(HybroadTimeUtil.getTimeFormat(mContext, data.getTime()));
		//为griditem填充图片;
		holder.gridView.setListUploadTimeAxis(data, mThumbnailLoader, mCallBack, mOnSelectCallBack,position);
		if(data.isSelector()){
			holder.selectState.setBackgroundResource(R.drawable.icon_file_select_s);
		}else{
			holder.selectState.setBackgroundResource(R.drawable.icon_file_select_n);
		}
		// A new listener on each bind keeps reused rows tied to their current position.
		holder.selectState.setOnClickListener(new onSelectLisenter(position));
		
		return convertView;
	}

	/**
	 * Group toggle: flips the whole group through setAllSelector, reports totals with position 0
	 * and rebinds every row.
	 */
	class onSelectLisenter implements View.OnClickListener{
		private int mPosition = 0;
		
		public onSelectLisenter(int position){
			mPosition = position;
		}
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.imageview_item_lib_select_state:
				LocalImageTimeData data = mList.get(mPosition);
				data.setAllSelector(!data.isSelector());
				if(mOnSelectCountListener!=null){
					mOnSelectCountListener.onSelectCount(0,getSelectCount(), getDataCount());
				}
				notifyDataSetChanged();
				break;
			default:
				break;
			}
		}
	}
	
	
	/**
	 * Caches the date label, group toggle and grid of one row.
	 */
	public class ViewHolder{
		TextView date;
		ImageView selectState;
		ImageTimeAxisGridView gridView;
		public ViewHolder(View convertView){
			this.date = (TextView)convertView.findViewById(R.id.tv_date);
			this.selectState = (ImageView)convertView.findViewById(R.id.imageview_item_lib_select_state);
			this.gridView =(ImageTimeAxisGridView)convertView.findViewById(R.id.lib_image_timeaxis_gridview);
		}
	}
	
		
}
