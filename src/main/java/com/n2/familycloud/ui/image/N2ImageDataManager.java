/*
 * Backs a time-axis image list where each group of images is shown as rows of four, and maps an
 * adapter row number to a group and the images in it. Groups are paged in from N2Database around
 * the visible area by tasks on a single-thread executor, and groups far from it are dropped.
 * mRecyleIndex and mRecylePosition count the groups and rows dropped from the front, so indexes
 * stay stable across paging. mStartPosition and mCurrentIndex cache the last located group to make
 * nearby lookups cheap. Selection is kept as single images in mImageList plus whole groups in
 * mGroupList.
 */
package com.n2.familycloud.ui.image;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import com.n2.familycloud.R;
import com.n2.familycloud.data.CloudImageData;
import com.n2.familycloud.data.CloudObjectData;
import com.n2.familycloud.data.ImageGroupData;
import com.n2.familycloud.db.DataType;
import com.n2.familycloud.db.FileDataManager;
import com.n2.familycloud.db.HDatabase;
import com.n2.familycloud.db.N2Database;
import com.n2.familycloud.inface.OnSelectCountListener;
import com.n2.familycloud.ui.ClassificationImageActivity;
import com.n2.familycloud.ui.ImagePlayerActivity;
import com.n2.familycloud.ui.toast.ReminderToast;
import com.n2.familycloud.ui.util.OrderUtils;
import com.n2.familycloud.ui.view.AutoListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class N2ImageDataManager implements IDataManager {
	
	/**
	 * Number of groups fetched per forward or backward page; the initial load fetches three pages.
	 */
	private static final int LOAD_COUNT = 10;
	/**
	 * Recycling starts once more than twice this many groups (60) are loaded.
	 */
	private static final int MAX_DISPLAY_CONUT = 3*LOAD_COUNT;
	private static final String TAG = "N2ImageDataManager";
	
	private final Context mContext;
	private final ExecutorService mExecutorService;
	private N2ImageAdapter mAdapter;
	/**
	 * 1 and 2 group by a 7- or 4-character time prefix, 3 to 5 filter by mDisplayParam, and other
	 * values are passed to N2Database as the group type.
	 */
	private int mDisplayModel = -1;
	private String mDisplayParam = null;
	private int mDisplayFolderID = -1;
	/**
	 * Held by ReadImageDataThread so that loads of group images run one at a time.
	 */
	private Object mChangeLock = new Object();
	/**
	 * Set while a paging or recycle task changes mList; while set, checkNeedReadData and
	 * checkNeedRecyleData submit no new tasks.
	 */
	private volatile boolean mDataChange = false;
	private List<ImageGroupData> mList = new ArrayList<ImageGroupData>();
	/**
	 * Placeholder with id -1 that N2Database puts into a partly loaded group; clicking it loads
	 * the rest of the group.
	 */
	private final CloudImageData mDefaultMore;
	private final OnSelectCountListener mOnSelectCountListener;
	/**
	 * Images selected one by one whose group is not selected as a whole.
	 */
	private List<CloudImageData> mImageList = null;
	/**
	 * Groups selected as a whole; their images are counted through the group, not listed in
	 * mImageList.
	 */
	private List<ImageGroupData> mGroupList = null;
	/**
	 * Index over all groups, counting the recycled ones, so the loaded group is
	 * mList.get(mCurrentIndex - mRecyleIndex).
	 */
	private volatile int mCurrentIndex = 0;			//current index of common data
	/**
	 * First row of the group at mCurrentIndex.
	 */
	private volatile int mStartPosition = 0;		//the position of current index
	private String mCurrentHeaderInfo = null;
	private boolean mCurrentHeaderState = false;
	private boolean mCurrentReadState = false;
	private int mItemCount = 0;
	/**
	 * Rows credited to recycled front groups, so rows of loaded groups keep their numbers after
	 * recycling.
	 */
	private int mRecylePosition = 0;
	/**
	 * Number of groups recycled from the front of mList.
	 */
	private int mRecyleIndex = 0;
	/**
	 * Set when a backward read returns nothing, which stops further backward reads until the tail
	 * is recycled.
	 */
	private boolean mBackwardNoDataFlag = false;
	
	public N2ImageDataManager(Context context,OnSelectCountListener onCount) {
		mContext = context;
		// One worker thread runs the paging and recycle tasks in the order submitted.
		mExecutorService = Executors.newFixedThreadPool(1);
		mDefaultMore = new CloudImageData(); 
		mDefaultMore.setId(-1);
		mOnSelectCountListener = onCount;
		mImageList = new ArrayList<CloudImageData>();
		mGroupList = new ArrayList<ImageGroupData>();
	}
	
	//compute the total count
	private void computeItemCount() {
		int count = mRecylePosition;
		if (mList != null) {
			for(int i = mList.size() - 1;i >= 0 ;i --) {
				count += computeCount(mList.get(i));
			}
		}
		mItemCount = count;
		mStartPosition = mRecylePosition;
		mCurrentIndex = mRecyleIndex;
		Log.i(TAG,"computeItemCount -> count:"+mItemCount+"  mStartPosition:"+mStartPosition+" mCurrentIndex:"+mCurrentIndex);
	}
	
	//compute each item count of the group
	private int computeCount(ImageGroupData gData) {
		int temp = 0;
		if (gData == null) {
			temp = 0;
		} else {
			if(gData.getList() == null) {
				temp ++;
			} else {
				int len = gData.getList().size();
				int d = len / 4;
				if (d * 4 == len) {
					temp += d ;
				} else {
					temp += d + 1;
				}
			}
		}
		return temp;
	}

	//get ImageGroupData by the current common index
	private ImageGroupData getImageGroupData(int cIndex) {
		int index = cIndex - mRecyleIndex;
		if (index < 0) index = 0;
		if (index >= mList.size()) index = mList.size() - 1;
		return mList.get(index);
	}
	
	//obtain the forward location 
	private int [] obtainForwardIndex(int position) {
		int index = mCurrentIndex - mRecyleIndex;
		int [] result;
		if (index >= 0) {
			result = new int[2];
			int sPosition = mStartPosition;
			for (int i = index - 1; i >= 0 ; i --) {
				int cp = computeCount(mList.get(i));
				if (position >= sPosition - cp && position < sPosition) {
					result[0] = sPosition - cp;
					result[1] = mRecyleIndex + i;
					return result;
				} else {
					sPosition -= cp;
				}
			}
		} else {
			result = new int[] { mRecylePosition, mRecyleIndex };
		}
		return result;
	}

	//obtain the backward location
	private int [] obtainBackwardIndex(int position) {
		int index = mCurrentIndex - mRecyleIndex;
		int [] result;
		if (index >= 0) {
			result = new int[2];
			int sPosition = mStartPosition;
			for (int i = index; i < mList.size(); i ++) {
				int cp = computeCount(mList.get(i));
				if (position < sPosition + cp && position >= sPosition) {
					result[0] = sPosition;
					result[1] = mRecyleIndex + i;
					return result;
				} else {
					sPosition += cp;
				}
			}
		} else {
			result = new int[] { mStartPosition, mRecyleIndex };
		}
		return result;
	}
	
	/**
	 * Searches from the cached location in the direction of the requested row, so scrolling by one
	 * row inspects only one or two groups.
	 */
	private int [] ObtainLocation(int position) {
		if (position == mStartPosition) {
			return new int[] { mStartPosition, mCurrentIndex};
		} else if (position > mStartPosition){
			return obtainBackwardIndex(position);
		} else {
			return obtainForwardIndex(position);
		}
	}
	
	private synchronized void updateLocation(int startposition, int currentIndex) {
		mStartPosition = startposition;
		mCurrentIndex = currentIndex;
	}
	
	/**
	 * Returns the up to four images on a row: the offset inside the group is (row - group start) *
	 * 4, so row 7 of a group starting at row 5 yields images 8 to 11. With update set, the call
	 * also triggers paging or recycling, refreshes the header info (only on a group's first row)
	 * and the read state, and caches the found location for the next lookup.
	 */
	private List<CloudImageData> ObtainData(int position, boolean update) {
		List<CloudImageData> list = new ArrayList<CloudImageData>();
		if (mList != null) {
			int [] location = ObtainLocation(position);
			int startIndex = Math.max((position - location[0])*4, 0);
			ImageGroupData data = getImageGroupData(location[1]);
			if (data.getList() != null) {
				int count = Math.min(startIndex + 4, data.getList().size());
				for(int i = startIndex;i < count;i ++) {
					CloudImageData cid = (CloudImageData) data.getList().get(i);
					list.add(cid);
				}
			}
			if (update) {
				//check need read data by index
				if (!checkNeedReadData(location[1])) {
					checkNeedRecyleData(location[1]);
				}
				if (startIndex == 0) {
					mCurrentHeaderInfo = data.getTime();
					mCurrentHeaderState = data.isSelectState();
				} else {
					mCurrentHeaderInfo = null;
				}
				mCurrentReadState = (data.getImageType() == ImageGroupData.ImageGroupType.WAIT_READ_DATA ? true : false);
				updateLocation(location[0], location[1]);
			}
		}
		Log.i(TAG,"ObtainData-> size:"+list.size()+" position:"+position+" mStartPosition:"+mStartPosition+" mCurrentIndex:"+mCurrentIndex);
		return list;
	}

	/**
	 * The first argument is a common group index, not a row.
	 */
	private CloudImageData ObtainData(int position,int index) {
		ImageGroupData data = getImageGroupData(position);
		if (data.getList() != null && data.getList().size() > index) {
			return (CloudImageData) data.getList().get(index);
		} else {
			return null;
		}
	}
	
	//the select data depend to current on ImageGroupData
	private void selectData(ImageGroupData gData,CloudImageData data,boolean gChange) {
		if (gChange) {
			if (gData.isSelectState()) {
				if (gData.getList() != null) {
					mImageList.removeAll(gData.getList());
				}
				mGroupList.add(gData);
			} else {
				mGroupList.remove(gData);
				if (data != null) {
					List<CloudImageData> list = gData.getList();
					for(int i = 0; i < list.size();i ++) {
						if (list.get(i) != data && list.get(i).isSelected()) {
							mImageList.add(list.get(i));
						}
					}
				}
			}
		} else {
			if (data.isSelected()) {
				mImageList.add(data);
			} else {
				mImageList.remove(data);
			}
		}
		if (mOnSelectCountListener != null) {
			mOnSelectCountListener.onSelectCount(0,getSelectCount(), Integer.MAX_VALUE);
		}
	}

	/**
	 * Compares times as integers after removing '-', ':' and spaces, with time cut to the length
	 * of the bounds; both bounds must have the same length. Passing the same value as both bounds
	 * tests whether time belongs to that group key.
	 */
	private boolean checkTime(String time,String minTime,String maxTime) {
		Log.i(TAG,"checkTime -> time:"+time+" minTime:"+minTime+"  maxTime:"+maxTime);
		if (time != null && minTime != null && maxTime != null) {
			int length = minTime.length();
			if (length == maxTime.length() && time.length() >= length) {
				int iTime = Integer.parseInt(time.substring(0, length).replaceAll("-|:| ", ""));
				int iMinTime = Integer.parseInt(minTime.replaceAll("-|:| ", ""));
				int iMaxTime = Integer.parseInt(maxTime.replaceAll("-|:| ", ""));
				return (iTime >= iMinTime && iTime <= iMaxTime) ? true : false;
			} else {
				Log.e(TAG,"checkTime -> minTime.length():"+minTime.length()+"  maxTime.length():"+maxTime.length()+"  time.length():"+time.length());
			}
		} else {
			Log.e(TAG,"checkTime -> time:"+time+" minTime:"+minTime+" maxTime:"+maxTime);
		}
		return false;
	}

	/**
	 * Builds a group for a time that no loaded group matches, keyed by the time prefix of the
	 * display model, and passes it with mList to OrderUtils.order.
	 */
	private void addNewGroupData(String time,List<ImageGroupData> gDatas) {
		int length = 0;
		if (mDisplayModel == 1) {
			length = 7;
		} else if (mDisplayModel == 2) {
			length = 4;
		}
		if (time != null && time.length() >= length) {
			String s = time.substring(0, length);
			ImageGroupData gData = new ImageGroupData(mDisplayModel, s, null, -1, null, null);
			gDatas.add(gData);
			OrderUtils.order(mList, gData);
		}
	}
	
	/**
	 * Whole groups add their getCount(), so their images are not counted twice.
	 */
	private int getSelectCount() {
		int count = mImageList.size();
		for(int i = 0;i < mGroupList.size() ;i ++) {
			count += mGroupList.get(i).getCount();
		}
		return count;
	}
	
	@SuppressLint("SimpleDateFormat")
	private void click(int position, int index) {
		Log.i(TAG,"click -> position:"+position+" index:"+index);
		int [] location = ObtainLocation(position);
		index = index + (position - location[0])*4;
		ImageGroupData gData = getImageGroupData(location[1]);
		if (gData.getList() != null && gData.getList().size() > index) {
			final CloudImageData data = ObtainData(location[1],index);			
			if (data == mDefaultMore) {
				mDataChange = true;
				gData.setImageType(ImageGroupData.ImageGroupType.WAIT_READ_DATA);
				if (mAdapter != null) {
					mAdapter.notifyDataSetChanged();
				}
				List<ImageGroupData> list = new ArrayList<ImageGroupData>();
				list.add(gData);
				new ReadImageDataThread(list, mDataChange).start();
			} else {
				SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				String time = sDateFormat.format(new Date(System.currentTimeMillis()));  
				String alias = N2Database.getAlias(data.getMntDir());
				String nearlyPath = N2Database.getFileAbsolutePath(data.getMntDir(), data.getId());
				HDatabase.getIntance(mContext).NearlyDatabase.insert(data.getType(), data.getId(), data.getName(), alias, nearlyPath.replace("file://", "").replace(data.getMntDir(), ""), String.valueOf(data.getSize()), time);
				Intent intent = new Intent(mContext, ImagePlayerActivity.class);
				Bundle bundle = new Bundle();
				FileDataManager fileDataManager = new FileDataManager(DataType.Image);
				List<CloudObjectData> list= new ArrayList<CloudObjectData>();
				Log.e(TAG, "--->jdoe -----gData.getImageType()------"+gData.getImageType());
				// A COUNT_SEVEN group holds only part of its images, so a full copy is read to
				// give the player every image.
				if(ImageGroupData.ImageGroupType.COUNT_SEVEN.equals(gData.getImageType())) {
					ImageGroupData nData = new ImageGroupData(gData.getType(), gData.getTime(),gData.getMntDir(), gData.getFolderID(), gData.getLabel(), gData.getDeivce());
					N2Database.getImageGroupData(nData.getType(), nData, true, null);
					list.addAll(nData.getList());
				}else {
					list.addAll(gData.getList());
				}
				ClassificationImageActivity.isDelete = false;
				// The placeholder must not be shown by the player.
				list.remove(mDefaultMore);
				fileDataManager.setIntentList(list, data);
				bundle.putSerializable(FileDataManager.class.getSimpleName(),fileDataManager);
				intent.putExtra(FileDataManager.class.getSimpleName(), bundle);
				mContext.startActivity(intent);
			}
		} else {
			Log.e(TAG,"click: index:"+index);
		}
	}
	
	/**
	 * index is a common group index. A forward read is queued near the front boundary only while
	 * rows have been recycled; a backward read is queued near the end unless the last backward
	 * read found nothing. Returns true when a task was queued.
	 */
	private boolean checkNeedReadData(int index) {
		Log.i(TAG,"checkNeedReadData -> index:"+index+"  mRecylePosition:"+mRecylePosition+"  mDataChange:"+mDataChange);
		if (mDataChange == false) {
			if (index <= mRecyleIndex + LOAD_COUNT*2 && mRecylePosition > 0) {
				mExecutorService.submit(new ReadForwardDataThread());
				return true;
			}else if (index >= mItemCount - LOAD_COUNT*4 && mBackwardNoDataFlag == false) {
				mExecutorService.submit(new ReadBackwardDataThread());
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Queued only when more than 60 groups are loaded and no change is running; the task decides
	 * which end to drop.
	 */
	private void checkNeedRecyleData(int index) {
		if (mDataChange == false && mList.size() > MAX_DISPLAY_CONUT*2) {
			mExecutorService.submit(new NeedRecyleDataThread());
		}
	}
	
	/**
	 * First load after a reset: reads 30 groups, shows their rows, then fetches images for a copy
	 * of the list on a separate thread so mList can change meanwhile.
	 */
	private void readData() {
		List<ImageGroupData> gDatas = readData(null,LOAD_COUNT*3,false);
		mList.addAll(gDatas);
		computeItemCount();
		if (mAdapter != null) {
			mAdapter.notifyDataSetChanged();
		}
		new ReadImageDataThread(new ArrayList<ImageGroupData>(mList)).start();
	}
	
	private void readData(List<ImageGroupData> gDatas,boolean flag) {
		if (gDatas != null) {
			for(int i = 0;i < gDatas.size();i ++) {
				readData(gDatas.get(i),flag,this);
			}
		}
	}	
	
	private void readData(List<ImageGroupData> gDatas,boolean flag,IDataManager iDataManager) {
		if (gDatas != null) {
			for(int i = 0;i < gDatas.size();i ++) {
				readData(gDatas.get(i),flag,iDataManager);
			}
		}
	}	
	
	/**
	 * flag and the callback are passed to N2Database.getImageGroupData together with mDefaultMore,
	 * which it uses as the placeholder.
	 */
	private void readData(ImageGroupData gData,boolean flag,IDataManager iDataManager) {
		N2Database.getImageGroupData(mDisplayModel, gData, flag, mDefaultMore,iDataManager);
	}
	
	/**
	 * time is the group time to page from and forward picks the direction; models 3, 4 and 5 put
	 * mDisplayParam in a different filter slot of N2Database.getImageGroup.
	 */
	private List<ImageGroupData> readData(String time,int count,boolean forward) {
		List<ImageGroupData> list = null;
		if (mDisplayModel == 3) {
			list = N2Database.getImageGroup(0, mDisplayParam, mDisplayFolderID,null,null, time,count,forward);
		} else if (mDisplayModel == 4) {
			list = N2Database.getImageGroup(0, null,-1,mDisplayParam,null, time,count,forward);
		} else if (mDisplayModel == 5) {
			list = N2Database.getImageGroup(0, null,-1,null,mDisplayParam, time,count,forward);
		} else {
			list = N2Database.getImageGroup(mDisplayModel, null,-1,null,null, time,count,forward);
		}
		return list;
	}
	
	@Override
	public void setDisplayModel(int model,String param,int folder) {
		if (model > 2) {
			mDisplayParam = param;
			mDisplayFolderID = folder;
		} else {
			mDisplayParam = null;
			mDisplayFolderID = -1;
		}
		mDisplayModel = model;
		recycleAll();
		readData();
	}

	/**
	 * Drops groups at the end far from the current one. With 65 loaded groups, count is min(10, 65
	 * - 60 + 1) = 6. When the current group lies past the middle, front groups go and each credits
	 * at most two rows to the recycled offset; otherwise tail groups go and backward reading is
	 * allowed again.
	 */
	private class NeedRecyleDataThread implements Runnable {

		@Override
		public void run() {
			mDataChange = true;
			int size = mList.size();
			int count = Math.min(LOAD_COUNT, size - MAX_DISPLAY_CONUT*2 + 1);
			if (mCurrentIndex > size / 2) {
				for(int i = 0;i < count;i ++) {
					// always recycle the current first group
					int position = computeCount((ImageGroupData) mList.get(0));
					position = Math.min(position, 2);		//each data as 4 data when override the most as two datas.
					// Each removed front group shifts the current group down by one index in
					// mList, so the cached location is moved to match.
					updateLocation(mStartPosition - position, mCurrentIndex - 1);
					mList.remove(0);
					mRecylePosition += position;
					mRecyleIndex ++;
				}
			} else {
				for(int i = size - 1;i >= size - count;i --) {
					mList.remove(i);
				}
				mBackwardNoDataFlag = false;
			}
			Log.i(TAG,"NeedRecyleDataThread -> count:"+count);
			mDataChange = false;
			updateData();
		}
		
	}
	
	/**
	 * Runs only while the current group is among the first ten. Prepends up to ten newer groups,
	 * walking the result backwards so it keeps its order, and gives back recycled rows and indexes
	 * as each group returns.
	 */
	private class ReadForwardDataThread implements Runnable {

		@Override
		public void run() {
			if (mCurrentIndex > LOAD_COUNT) {
				return;
			}
			
			mDataChange = true;
			String time = (mList.get(0)).getTime();
			List<ImageGroupData> list = readData(time,LOAD_COUNT,true);
			// Nothing newer exists, so the recycled row count is zeroed, which stops further
			// forward reads in checkNeedReadData.
			if (list.size() <= 0) {
				mRecylePosition = 0;
				mDataChange = false;
			} 
			
			readData(list,false,null);
			for(int i = list.size() - 1;i >= 0 ;i --) {
				mList.add(0, list.get(i));
				
				int position = computeCount(list.get(i));
				position = Math.min(position, 2);		//each data as 4 data when override the most as two datas.
				mRecylePosition -= position;
				mRecyleIndex --;

				position = mStartPosition - position;
				int index = mCurrentIndex + 1;
				updateLocation(position, index);
			}
			Log.i(TAG,"ReadForwardDataThread -> count:"+list.size());
			mDataChange = false;
			updateData();
		}
		
	}

	/**
	 * Runs only while the current group is among the last eleven loaded. Appends up to ten groups
	 * older than the last one and loads their images.
	 */
	private class ReadBackwardDataThread implements Runnable {

		@Override
		public void run() {
			if (mCurrentIndex <= mList.size() - (1 + LOAD_COUNT)) {
				return;
			}
			
			mDataChange = true;
			String time = (mList.get(mList.size() - 1)).getTime();
			List<ImageGroupData> list = readData(time,LOAD_COUNT,false);
			if (list.size() == 0) {
				mBackwardNoDataFlag = true;
				mDataChange = false;
				return;
			} 
			
			mBackwardNoDataFlag = false;
			readData(list,false,null);
			mList.addAll(list);
			Log.i(TAG,"ReadBackwardDataThread -> count:"+list.size());
			updateData();
			mDataChange = false;
		}
		
	}

	/**
	 * rReadState is handed to N2Database as the load flag; click passes mDataChange, which it has
	 * just set to true.
	 */
	private class ReadImageDataThread extends Thread {
		
		final List<ImageGroupData> rReadList;
		final boolean rReadState;
		
		public ReadImageDataThread(List<ImageGroupData> list) {
			rReadList = list;
			rReadState = false;
		}

		public ReadImageDataThread(List<ImageGroupData> list,boolean state) {
			rReadList = list;
			rReadState = state;
		}
		
		@Override
		public void run() {
			super.run();
			synchronized (mChangeLock) {
				readData(rReadList,rReadState);
			}
		}
	}
	
	@Override
	public int getCount() {
		return mItemCount;
	}

	@Override
	public Object getItem(int position) {
		// Used without update so that a plain item lookup does not trigger paging or move the
		// cached location.
		List<CloudImageData> list = ObtainData(position,false);
		return list.size() == 0 ? null : list.get(0);
	}

	@Override
	public Object getViewData(int position) {
		// The adapter calls this for each row it draws, which is what drives paging, recycling and
		// the header state.
		return ObtainData(position,true);
	}

	@Override
	public String getHeaderInfo() {
		return mCurrentHeaderInfo;
	}

	@Override
	public boolean getHeaderState() {
		return mCurrentHeaderState;
	}

	@Override
	public boolean getReadState() {
		return mCurrentReadState;
	}
	
	@Override
	public Object getData(int position, int index) {
		return ObtainData(position, false).get(index);
	}

	@Override
	public Object getSelectData() {
		// Single images first, then each whole group; COUNT_ALL and NO_MORE groups already hold
		// every image, others are read again in full.
		List<CloudObjectData> list = new ArrayList<CloudObjectData>();
		list.addAll(mImageList);
		for(int i = mGroupList.size() - 1;i >= 0;i --) {
			ImageGroupData data = mGroupList.get(i);
			if (data.getImageType() == ImageGroupData.ImageGroupType.COUNT_ALL || data.getImageType() == ImageGroupData.ImageGroupType.NO_MORE) {
				list.addAll(data.getList());
			} else {
				ImageGroupData nData = new ImageGroupData(data.getType(),data.getTime(), data.getMntDir(), data.getFolderID(), data.getLabel(), data.getDeivce());
				N2Database.getImageGroupData(nData.getType(), nData, true, null);
				list.addAll(nData.getList());
			}
		}
		return list;
	}
	
	@Override
	public boolean setSelectData(int position,int index) {
		boolean result;
		int [] location = ObtainLocation(position);
		index = index + (position - location[0])*4;
		CloudImageData data = ObtainData(location[1],index);
		result = (data != null && !data.isSelected()) ? true : false;
		data.setSelected(result);
		ImageGroupData gData = getImageGroupData(location[1]);
		if (result) {
			selectData(gData, data, false);
			// Partly loaded groups can't be known to be fully selected, so they stay as single
			// selections.
			if (gData.getImageType() == ImageGroupData.ImageGroupType.COUNT_SEVEN || gData.getImageType() == ImageGroupData.ImageGroupType.WAIT_READ_DATA) {
				return result;
			}
			List<CloudImageData> list = gData.getList();
			boolean state = true;
			for(int i = 0;i < list.size() ;i ++) {
				if (!list.get(i).isSelected()) {
					state = false;
					break;
				}
			}
			if (state) {
				gData.setSelectState(state);
				selectData(gData, data, true);
				if (mAdapter != null) {
					mAdapter.notifyDataSetChanged();
				}
			}
		} else { 
			if (gData.isSelectState() && mAdapter != null) {
				gData.setSelectState(result);
				selectData(gData, data, true);
				mAdapter.notifyDataSetChanged();
			} else {
				selectData(gData, data, false);
			}
		}
		return result;
	}

	@Override
	public void setSelectAllData(int position) {
		int [] location = ObtainLocation(position);
		ImageGroupData data = getImageGroupData(location[1]);
		boolean state = data.isSelectState() ? false : true;
		data.setSelectState(state);
		selectData(data, null, true);
		List<CloudImageData> list = data.getList();
		if (list != null) {
			for(int i = 0;i < list.size();i ++) {
				list.get(i).setSelected(state);
			}
		}
		if (mAdapter != null) {
			mAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public BaseAdapter getAdapter() {
		if (mAdapter == null) {
			mAdapter = new N2ImageAdapter(mContext,this);
		}
		return mAdapter;
	}

	@Override
	public void click(int position, AutoListView listview, View view) {
		int index = 0;
		LinearLayout layout = (LinearLayout) view.findViewById(R.id.linearlayout_image_adapter);
		if (layout != null) {
			Rect frame = new Rect();
			int count = layout.getChildCount();
			int x = listview.getDownX();
			for(int i = count - 1;i >= 0;i --) {
				View child = layout.getChildAt(i);
				if (child.getVisibility() == View.VISIBLE) {
					child.getHitRect(frame);
					if (x <= frame.right && x >= frame.left) {
						index = i;
						break;
					}
				}
			}
		}
		click(position, index);
	}

	@Override
	public void updateData(){
		if (mAdapter != null) {
			Activity activity = (Activity) mContext;
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// A group its images were removed from leaves the axis, as in
					// LibImageTimeAxisAdapter.
					for (int i = mList.size() - 1; i >= 0; i--) {
						if (mList.get(i).isRemoveState()) {
							mList.remove(i);
						}
					}
					computeItemCount();
					mAdapter.notifyDataSetChanged();
				}
			});
		}		
	}
		
	@Override
	public void updateData(final int type, List<CloudObjectData> list) {
		if (mList != null) {
			String minTime = null;
			String maxTime = null;
			if (mList.size() > 0) {
				minTime = mList.get(mList.size() - 1).getTime();
				maxTime = mList.get(0).getTime();
			}
			List<ImageGroupData> gDatas = new ArrayList<ImageGroupData>();
			for(int i = list.size() - 1;i >= 0;i --) {
				if (list.get(i) instanceof CloudImageData) {
					CloudImageData data = (CloudImageData)list.get(i);
					if (minTime != null && maxTime != null) {
						if (checkTime(data.getSTime(),minTime,maxTime)) {
							int j = mList.size() - 1;
							for(;j >= 0;j --) {
								ImageGroupData gData = mList.get(j);
								String gTime = gData.getTime();
								if (checkTime(data.getSTime(), gTime,gTime)) {
									gDatas.add(gData);
									break;
								}
							}
							if (j < 0) {
								addNewGroupData(data.getSTime(), gDatas);
							}
						}
					} else {
						addNewGroupData(data.getSTime(), gDatas);
					}
				}
			}
			clearSelectData();
			readData(gDatas, mDataChange);
			if (mAdapter != null) {
				Activity activity = (Activity) mContext;
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						computeItemCount();
						mAdapter.notifyDataSetChanged();
						showToast(type); 
						if (mOnSelectCountListener != null) {
							mOnSelectCountListener.onSelectCount(0,getSelectCount(), Integer.MAX_VALUE);
						}
					}
				});
			}
		}
	}
	
	@Override
	public void clearSelectData() {
		int i,j;
		for(i = mImageList.size() - 1;i >= 0;i --) {
			mImageList.get(i).setSelected(false);
		}
		mImageList.clear();
		for(i = mGroupList.size() - 1;i >= 0;i --) {
			ImageGroupData data = mGroupList.get(i);
			List<CloudImageData> list = data.getList();
			int size = list == null ? 0 : list.size();
			for(j = size - 1;j >= 0 ;j --) {
				list.get(j).setSelected(false);
			}
			data.setSelectState(false);
		}
		mGroupList.clear();
	}

	private void showToast(int type) {
		// Maps an operation code to its message; codes not listed leave textID at 0.
		int textID = 0;
		switch (type) {
		case 307:
			textID = R.string.add_labeled;
			break;
		case 397:
			textID = R.string.del_labeled;
			break;
		case 399:
			textID = R.string.renamed;
			break;
		case 398:
			textID = R.string.deleted_forever;
			break;
		case 301:
		case 303:
			textID = R.string.shared;
			break;
		case 302:
			textID = R.string.moved;
			break;
		case 304:
			textID = R.string.deleted;
			break;
		case 313:
			textID = R.string.deleted;
			break;
		case 310:
			textID = R.string.safetyboxed;
			break;
		case 312:
			textID = R.string.recoveryed;
			break;
		default:
			break;
		}
		ReminderToast.show(mContext, textID);
	}

	@Override
	public void removeSelectData(boolean isShowAddButton) {
		if (!isShowAddButton) {
			mDataChange = true;
			clearSelectData();
			mDataChange = false;
			if (mAdapter != null) {
				computeItemCount();
				mAdapter.notifyDataSetChanged();
			}
		}
	}
	
	@Override
	public void recycleAll() {
		mList.clear();
		mImageList.clear();
		mGroupList.clear();
		mCurrentHeaderInfo = null;
		mCurrentHeaderState = false;
		mCurrentIndex = 0;
		mCurrentReadState = false;
		mStartPosition = 0;
		mDataChange = false;
		mItemCount = 0;
		mRecylePosition = 0;
		mRecyleIndex = 0;
		mBackwardNoDataFlag = false;
	}

	@Override
	public void removeData(List<CloudObjectData> list) {
		if (list != null){
			String minTime = null;
			String maxTime = null;
			if (mList.size() > 0) {
				minTime = mList.get(mList.size() - 1).getTime();
				maxTime = mList.get(0).getTime();
			}
			List<ImageGroupData> gDatas = new ArrayList<ImageGroupData>();
			for(int i = list.size() - 1;i >= 0;i --) {
				if (list.get(i) instanceof CloudImageData) {
					CloudImageData data = (CloudImageData)list.get(i);
					if (minTime != null && maxTime != null) {
						if (checkTime(data.getSTime(),minTime,maxTime)) {
							int j = mList.size() - 1;
							for(;j >= 0;j --) {
								ImageGroupData gData = mList.get(j);
								String gTime = gData.getTime();
								if (checkTime(data.getSTime(), gTime, gTime)) {
									gDatas.add(gData);
									break;
								}
							}
							if (j < 0) {
								addNewGroupData(data.getSTime(), gDatas);
							}
						}
					} else {
						addNewGroupData(data.getSTime(), gDatas);
					}
				}
			}
			clearSelectData();
			for(int i = 0;i < gDatas.size();i ++) {
				N2Database.getImageGroupData(mDisplayModel, gDatas.get(i),mDataChange,mDefaultMore,this,list);
			}
			return;
		}
		mDataChange = true;
		clearSelectData();
		mDataChange = false;
		if (mAdapter != null) {
			computeItemCount();
			mAdapter.notifyDataSetChanged();
		}
	}
}
