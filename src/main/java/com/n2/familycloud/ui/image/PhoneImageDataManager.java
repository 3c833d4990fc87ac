/*
 * Supplies a list adapter with rows of up to four phone images grouped by time, and keeps only a
 * sliding window of groups in memory. Row positions map to groups through a cursor (a group's
 * start row and its absolute group index) plus offsets that count the rows and groups dropped
 * before the window, so absolute indices stay valid after trimming. Binding a row through
 * getViewData moves the cursor and may queue a read of earlier or later groups, or a trim of the
 * window, on one worker thread. Those tasks end by posting a recount and a refresh to the UI
 * thread. Selection is tracked as single images plus whole groups, and each change reports the
 * total to the count listener. setDisplayModel must run before rows are read, since it resets all
 * state and loads the first groups.
 */
package com.n2.familycloud.ui.image;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.util.Log;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import com.n2.familycloud.R;
import com.n2.familycloud.data.CloudObjectData;
import com.n2.familycloud.data.LocalFileData;
import com.n2.familycloud.data.LocalImageTimeData;
import com.n2.familycloud.db.N2MediaStoryDatabase;
import com.n2.familycloud.inface.OnSelectCountListener;
import com.n2.familycloud.ui.view.AutoListView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class PhoneImageDataManager implements IDataManager {

    private static final String TAG = "N2ImageDataManager";
    
    /**
     * Number of time groups fetched per forward or backward read; twice this is also the distance
     * from either end of the window at which a read is queued.
     */
    private static final int LOAD_COUNT = 10;
    
    /**
     * The first load fetches this many groups (30), and the window is trimmed once it holds more
     * than twice this (over 60 groups).
     */
    private static final int MAX_DISPLAY_CONUT = LOAD_COUNT * 3 ;
    
    private final Context mContext;

    /**
     * Stays -1 until setDisplayModel chooses which images to query; model 3 is queried as model 0
     * filtered by mDisplayParam.
     */
    private int mDisplayModel = -1;
    private String mDisplayParam = null;
    private final ExecutorService mExecutorService;
    /**
     * Held by each ReadImageDataThread for its whole run, so image loads for groups never overlap
     * one another.
     */
    private Object mChangeLock = new Object();
    /**
     * True while a background read, image load or trim runs; while it is set, binding rows queues
     * no further reads or trims.
     */
    private volatile boolean mDataChange = false;
    private BaseAdapter mAdapter = null;
    /**
     * The window of loaded groups; window index i holds the group whose absolute index is
     * mRecyleIndex + i.
     */
    private List<LocalImageTimeData> mList = new ArrayList<LocalImageTimeData>();
    /**
     * Images selected one by one; the images of a fully selected group are tracked through
     * mGroupList instead.
     */
    private List<LocalFileData> mImageList = null;
    private List<LocalImageTimeData> mGroupList = null;
    /**
     * Sentinel file with id -1, handed to the database reader; a tap finds it by identity to
     * request the rest of a group.
     */
    private final LocalFileData mDefaultMore;
    /**
     * Cursor pair: mCurrentIndex is an absolute group index and mStartPosition the row where that
     * group begins; row lookups search outward from here.
     */
    private volatile int mCurrentIndex = 0;
    private volatile int mStartPosition = 0;
    private String mCurrentHeaderInfo = null;
    private boolean mCurrentHeaderState = false;
    private boolean mCurrentReadState = false;
    
    /**
     * Total rows reported to the adapter: rows recycled before the window plus the rows of every
     * group in it.
     */
    private int mItemCount = 0;
    /**
     * Rows and groups dropped from the front, so window index 0 starts at row mRecylePosition and
     * absolute group mRecyleIndex.
     */
    private int mRecylePosition = 0;
    private int mRecyleIndex = 0;
    /**
     * Set when a backward read returns nothing; it stops further backward reads until a tail trim
     * or recycleAll clears it.
     */
    private boolean mBackwardNoDataFlag = false;
    
    private final OnSelectCountListener mOnSelectCountListener;
    
    public PhoneImageDataManager(Context context, OnSelectCountListener countListener) {
        this.mContext = context;
        // One worker thread, so forward reads, backward reads and trims run one at a time in
        // submission order.
        this.mExecutorService = Executors.newFixedThreadPool(1);
        this.mDefaultMore = new LocalFileData();
        this.mDefaultMore.setId(-1);
        this.mOnSelectCountListener = countListener;
        this.mImageList = new ArrayList<LocalFileData>();
        this.mGroupList = new ArrayList<LocalImageTimeData>();
    }

    /**
     * Also resets the cursor to the window's first group, so later lookups restart from the front.
     * Example: mRecylePosition 6 and groups of 5 and 8 images give 6 + 2 + 2 = 10 rows.
     */
    synchronized private void computeItemCount() {
        int count = mRecylePosition;
        if (mList != null) {
            for (int i = mList.size() - 1; i >= 0; i--) {
                count += computeCount(mList.get(i));
            }
        }
        mItemCount = count;
        mStartPosition = mRecylePosition;
        mCurrentIndex = mRecyleIndex;
        Log.i(TAG, "computeItemCount -> count:" + mItemCount + "  mStartPosition:" + mStartPosition + " mCurrentIndex:" + mCurrentIndex);
    }
    
    // Number of rows a group takes, four images per row
    private int computeCount(LocalImageTimeData data) {
        int count = 0;
        // A null group takes no rows, and a group with no image list still takes one row.
        if (data == null) {
            
        } else if (data.getList() == null) {
            count++;
        } else {
            int size = data.getList().size();
            // Rounds up: 9 images give cc = 2, and since 2 * 4 != 9 the group takes 3 rows.
            int cc = size / 4;
            if (cc * 4 == size) {
                count += cc;
            } else {
                count += cc + 1;
            }
        }
        return count;
    }

    /**
     * Converts an absolute group index to a window index and clamps it into the window, so an
     * out-of-range index yields the first or last loaded group; the window must not be empty.
     */
    private LocalImageTimeData getImageGroupData(int cIndex) {
        int index = cIndex - mRecyleIndex;
        if (index < 0) {
            index = 0;
        }
        if (index >= mList.size()) {
            index = mList.size() - 1;
        }
        return (LocalImageTimeData) mList.get(index);
    }

    /**
     * For a row above the cursor, walks back from the group before the cursor and moves the start
     * row up by each group's row count. Example: cursor start 10 and a previous group of 3 rows
     * covering rows 7 to 9, so row 8 gives {7, that group's absolute index}. If the cursor group
     * lies before the window, the window's first group is returned.
     */
    private int[] obtainForwardIndex(int position) {
        int index = mCurrentIndex - mRecyleIndex;
        int[] data;
        if (index >= 0) {
            data = new int[2];
            int sPosition = mStartPosition;
            for (int i = index - 1; i >= 0; i--) {
                int count = computeCount(mList.get(i));
                if (position >= sPosition - count && position < sPosition) {
                    data[0] = sPosition - count;
                    data[1] = mRecyleIndex + i;
                    break;
                }
                sPosition -= count;
            }
        } else {
            data = new int[] { mRecylePosition, mRecyleIndex };
        }
        return data;
    }
    
    /**
     * For a row below the cursor, walks forward from the cursor group and adds row counts.
     * Example: start 10, a cursor group of 2 rows (10 and 11), then a group of 3 rows (12 to 14),
     * so row 13 gives {12, the second group's absolute index}.
     */
    private int[] obtainBackwardIndex(int position) {
        int index = mCurrentIndex - mRecyleIndex;
        int[] data;
        if (index >= 0) {
            data = new int[2];
            int sPosition = mStartPosition;
            for (int i = index; i < mList.size(); i++) {
                int count = computeCount(mList.get(i));
                if (position < sPosition + count && position >= sPosition) {
                    data[0] = sPosition;
                    data[1] = mRecyleIndex + i;
                    break;
                }
                sPosition += count;
            }
        } else {
            data = new int[] { mStartPosition, mRecyleIndex };
        }
        return data;
    }
    
    /**
     * Returns {first row of the group holding this row, absolute index of that group}, choosing
     * the search direction from the cursor.
     */
    private int[] ObtainLocation(int index) {
        int[] data;
        if (index == mStartPosition) {
            data = new int[] {mStartPosition, mCurrentIndex};
        } else if (index > mStartPosition) {
            data = obtainBackwardIndex(index);
        } else {
            data = obtainForwardIndex(index);
        }
        return data;
    }
    
    synchronized private void updateLocation(int startposition, int currentIndex) {
        mStartPosition = startposition;
        mCurrentIndex = currentIndex;
    }
    
    /**
     * Returns up to four images of one row; flag true marks the view-binding path, which also
     * updates header state and the cursor.
     */
    synchronized private List<LocalFileData> ObtainData(int index, boolean flag) {
        List<LocalFileData> list = new ArrayList<LocalFileData>();
        if (mList != null) {
            int[] data = ObtainLocation(index);
            // The image offset of this row inside its group: row 13 in a group starting at row 12
            // gives 4, so images 4 to 7 are returned.
            int startIndex = Math.max((index - data[0]) * 4, 0);
            LocalImageTimeData gData = getImageGroupData(data[1]);
            if (gData.getList() != null) {
                int count = Math.min(startIndex + 4, gData.getList().size());
                for (int i = startIndex; i < count; i++) {
                    list.add(gData.getList().get(i));
                }
            }
            if (flag) {
                
                // A trim is only considered when no read was queued for this group.
                if (!checkNeedReadData((data[1]))) {
                    checkNeedRecyleData((data[1]));
                }
                
                // Header text is set only on a group's first row, so the header appears once per
                // group.
                if (startIndex == 0) {
                    mCurrentHeaderInfo = gData.getTime();
                    mCurrentHeaderState = gData.isSelector();
                } else {
                    mCurrentHeaderInfo = null;
                }
                if (gData.getModel() == LocalImageTimeData.Model.Loadding) {
                    mCurrentReadState = true;
                } else {
                    mCurrentReadState = false;
                }
                // Moves the cursor to the group just bound; getItem and getData pass false and
                // leave the cursor alone.
                updateLocation(data[0], data[1]);
            }
        }
        Log.i(TAG, "ObtainData-> size:" + list.size() + " position:" + index + " mStartPosition:" + mStartPosition + " mCurrentIndex:" + mCurrentIndex);
        return list;
    }
    
    /**
     * Returns the image at that offset within the group, or null when the group has no list or is
     * shorter.
     */
    private LocalFileData ObtainData(int groupIndex, int index) {
        LocalImageTimeData gData = getImageGroupData(groupIndex);
        LocalFileData data = null;
        if (gData.getList() != null && gData.getList().size() > index) {
            data = gData.getList().get(index);
        }
        return data;
    }
    
    /**
     * Keeps both selection lists consistent: a group marked selected replaces its images in
     * mImageList. A group unmarked with data given hands its other still-selected images back to
     * mImageList, leaving out data, which the caller has just unselected.
     */
    private void selectData(LocalImageTimeData gData, LocalFileData data, boolean groupFlag) {
        if (groupFlag) {
            if (gData.isSelector()) {
                if (gData.getList() != null) {
                    mImageList.removeAll(gData.getList());
                }
                mGroupList.add(gData);
            } else {
                mGroupList.remove(gData);
                if (data != null) {
                    List<LocalFileData> list = gData.getList();
                    for (int i = 0; i < list.size(); i++) {
                        if (list.get(i) != data) {
                            if (list.get(i).isSelector()) {
                                mImageList.add(list.get(i));
                            }
                        }
                    }
                }
            }
        } else {
            if (data.isSelector()) {
                mImageList.add(data);
            } else {
                mImageList.remove(data);
            }
        }
        // Reports the combined total after every change.
        if (mOnSelectCountListener != null) {
            mOnSelectCountListener.onSelectCount(0, getSelectCount(), Integer.MAX_VALUE);
        }
    }
    
    /**
     * Cuts time to the bounds' length, strips dashes, colons and spaces from all three and
     * compares them as ints, bounds inclusive. A null argument or bounds of unequal length give
     * false; leftover non-digits or a value too large for int make parseInt throw.
     */
    private boolean checkTime(String time, String minTime, String maxTime) {
        Log.i(TAG, "checkTime -> time:" + time + " minTime:" + minTime + "  maxTime:" + maxTime);
        boolean tFlag = false;
        if (time != null && minTime != null && maxTime != null) {
            if (minTime.length() == maxTime.length() && time.length() >= minTime.length()) {
                int iTime = Integer.parseInt(time.substring(0, minTime.length()).replaceAll("-|:| ", ""));
                int iMinTime = Integer.parseInt(minTime.replaceAll("-|:| ", ""));
                int iMaxTime = Integer.parseInt(maxTime.replaceAll("-|:| ", ""));
                if (iTime >= iMinTime && iTime <= iMaxTime) {
                    tFlag = true;
                }
            } else {
                Log.e(TAG, "checkTime -> minTime.length():" + minTime.length() + "  maxTime.length():" + maxTime.length()
                        + "  time.length():" + time.length());
            }
        } else {
            Log.e(TAG, "checkTime -> time:" + time + " minTime:" + minTime + " maxTime:" + maxTime);
        }
        return tFlag;
    }
    
    /**
     * Each selected group adds its getCount() rather than the size of its loaded list.
     */
    private int getSelectCount() {
        int count = mImageList.size();
        Log.i(TAG, "getSelectCount -> mImageList:" + count);
        for (int i = 0; i < mGroupList.size(); i++) {
            count += mGroupList.get(i).getCount();
        }
        Log.i(TAG, "getSelectCount -> count:" + count);
        return count;
    }
    
    /**
     * index is the tapped row and mIndex the tapped column; the image offset is mIndex + (row -
     * groupStart) * 4, so column 2 on a group's second row is offset 6.
     */
    private void click(int index, int mIndex) {
        Log.i(TAG, "click -> position:" + index + "  index:" + mIndex);
        int[] data = ObtainLocation(index);
        int dataIndex = mIndex + (index - data[0]) * 4;
        LocalImageTimeData gData = getImageGroupData(data[1]);
        if (gData.getList() == null || gData.getList().size() <= dataIndex) {
            Log.e(TAG, "click: index:" + dataIndex);
        } else {
            LocalFileData mData = ObtainData(data[1], dataIndex);
            // Only the sentinel reacts: the group is marked Loadding and redrawn, then its images
            // are read on a new thread, with the group's selection state passed as the read flag.
            if (mData == mDefaultMore) {
                gData.setModel(LocalImageTimeData.Model.Loadding);
                if (mAdapter != null) {
                    mAdapter.notifyDataSetChanged();
                }
                List<LocalImageTimeData> list = new ArrayList<LocalImageTimeData>();
                list.add(gData);
                if (gData.isSelector()) {
                    new ReadImageDataThread(list, true).start();
                } else {
                    new ReadImageDataThread(list, false).start();
                }
            }
        }
    }
    
    /**
     * Queues a forward read when the group is within 20 groups of the window's first group and
     * rows were dropped from the front. Otherwise it queues a backward read when the group is
     * within 20 of the window's end and later data may exist. Returns whether a read was queued.
     */
    private boolean checkNeedReadData(int index) {
        boolean tFlag = false;
        Log.i(TAG, "checkNeedReadData -> index:" + index + "  mRecylePosition:" + mRecylePosition + "  mDataChange:" + mDataChange);
        if (!mDataChange) {
            if (index <= mRecyleIndex + (LOAD_COUNT * 2) && mRecylePosition > 0) {
                tFlag = true;
                mExecutorService.submit(new ReadForwardDataThread());
            } else if (index >= mRecyleIndex + mList.size() - (LOAD_COUNT * 2) && !mBackwardNoDataFlag) {
                tFlag = true;
                mExecutorService.submit(new ReadBackwardDataThread());
            }
        }
        return tFlag;
    }

    /**
     * Queues a trim once the window holds more than 60 groups.
     */
    private void checkNeedRecyleData(int index) {
        if (!mDataChange && mList.size() > MAX_DISPLAY_CONUT * 2) {
            mExecutorService.submit(new NeedRecyleDataThread());
        }
    }

    /**
     * Initial load on the calling thread: 30 groups from the start, then a recount and refresh
     * before images load. The image thread gets a copy of the window, so later changes to mList do
     * not touch its loop.
     */
    private void readData() {
        List<LocalImageTimeData> gDatas = readData(null, (LOAD_COUNT * 3), false);
        mList.addAll(gDatas);
        computeItemCount();
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
        new ReadImageDataThread(new ArrayList<LocalImageTimeData>(mList)).start();
    }
    
    /**
     * Reads images for each group with this manager and the given flag; a null list does nothing.
     */
    private void readData(List<LocalImageTimeData> gDatas, boolean flag) {
        if(gDatas != null){
            for (int i = 0; i< gDatas.size() ; i++) {
                readData(gDatas.get(i), this,flag);
            }
        }
    }
    
    /**
     * Same, but with the caller's manager and flag false; the forward and backward reads pass null
     * here.
     */
    private void readData(List<LocalImageTimeData> gDatas, IDataManager manager) {
        if(gDatas != null){
            for (int i = 0; i< gDatas.size() ; i++) {
                readData(gDatas.get(i), manager,false);
            }
        }
    }
    
    private void readData(LocalImageTimeData gData,IDataManager manager, boolean flag){
        N2MediaStoryDatabase.getImage(mContext, mDisplayModel, gData, mDefaultMore, manager,flag);
    }
    
    /**
     * Fetches up to count groups relative to time, with null starting from the beginning; flag is
     * true only for reads before the window's first group.
     */
    private List<LocalImageTimeData> readData(String time, int count, boolean flag) {
        List<LocalImageTimeData> list = null;
        if (mDisplayModel == 3) {
            list = N2MediaStoryDatabase.getImageTime(mContext, 0, time, count, mDisplayParam, flag);
        } else {
            list = N2MediaStoryDatabase.getImageTime(mContext, mDisplayModel, time, count, null, flag);
        }
        return list;
    }
    
    @Override
    public int getCount() {
        return mItemCount;
    }

    @Override
    public void setDisplayModel(int model, String param, int flag) {
        Log.i(TAG, "setDisplayModel ->model:" + model + " param:" + param);
        // Models above 2 keep param, but only model 3 passes it to the group query.
        if (model > 2) {
            mDisplayParam = param;
        } else {
            mDisplayParam = null;
        }
        mDisplayModel = model;
        // Everything, selections included, is reset before the new model loads.
        recycleAll();
        readData();
    }
    
    
    /**
     * Returns the row's first image without moving the cursor or queuing reads.
     */
    @Override
    public Object getItem(int Index) {
        List<LocalFileData> datas = ObtainData(Index, false);
        return datas.size() == 0 ? null : datas.get(0);
    }

    @Override
    public Object getViewData(int Index) {
        return ObtainData(Index, true);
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

    /**
     * Throws when childPosition is past the row's images, since a row holds at most four.
     */
    @Override
    public Object getData(int groupPosition, int childPosition) {
        return ObtainData(groupPosition, false).get(childPosition);
    }

    /**
     * Groups already read in full (Model ALL) give their list directly. For any other selected
     * group, a fresh copy marked ALL is read from the database with no manager, so the full set is
     * returned without changing the displayed group.
     */
    @Override
    public Object getSelectData() {
        List<LocalFileData> selectList = new ArrayList<LocalFileData>();
        selectList.addAll(mImageList);
        for (int i =  mGroupList.size() -1 ; i >= 0 ; i--) {
            LocalImageTimeData gData = mGroupList.get(i);
            if (gData.getModel() == LocalImageTimeData.Model.ALL) {
                selectList.addAll(gData.getList());
            } else {
                LocalImageTimeData nData = new LocalImageTimeData(gData.getTime(), gData.getType(), gData.getAlbum());
                nData.setModel(LocalImageTimeData.Model.ALL);
                N2MediaStoryDatabase.getImage(mContext, gData.getType(), nData, mDefaultMore, null, false);
                selectList.addAll(nData.getList());
            }
        }
        return selectList;
    }

    /**
     * Toggles one image and returns its new state. Selecting the last unselected image of a group
     * promotes the selection to the whole group. Unselecting an image of a selected group demotes
     * it, and the group's other selected images move back to single selections.
     */
    @Override
    public boolean setSelectData(int groupPosition, int childPosition) {
        int[] data = ObtainLocation(groupPosition);
        int mIndex = childPosition + (groupPosition - data[0]) * 4;
        // Group index here is absolute, like the index used elsewhere.
        LocalFileData fData = ObtainData(data[1], mIndex);
        boolean flag = false;
        if (!fData.isSelector()) {
            flag = true;
        }
        fData.setIsSelector(flag);
        LocalImageTimeData gData = getImageGroupData(data[1]);
        if (flag) {
            selectData(gData, fData, false);
            // Groups in SEVEN or Loadding state are never promoted to a whole-group selection
            // here, and no refresh is made.
            if (gData.getModel() == LocalImageTimeData.Model.SEVEN || gData.getModel() == LocalImageTimeData.Model.Loadding) {
                return true;
            }
            List<LocalFileData> list = gData.getList();
            boolean gFlag = true;
            for (int i = 0; i < list.size(); i++) {
                if (!list.get(i).isSelector()) {
                    gFlag = false;
                    break;
                }
            }
            if (gFlag) {
                gData.setIsSelector(gFlag);
                selectData(gData, fData, true);
                if (mAdapter != null) {
                    mAdapter.notifyDataSetChanged();
                }
            }
        } else {
            // Without an adapter the demotion is skipped and only the single image is removed.
            if (gData.isSelector() && mAdapter != null) {
                gData.setIsSelector(flag);
                selectData(gData, fData, true);
                mAdapter.notifyDataSetChanged();
            } else {
                selectData(gData, fData, false);
            }
        }
        return flag;
    }

    /**
     * Toggles a whole group. selectData runs before the image flags change, so on unselect nothing
     * is handed back to mImageList, and the loop then sets every loaded image to the group's new
     * state.
     */
    @Override
    public void setSelectAllData(int groupPosition) {
        int[] data = ObtainLocation(groupPosition);
        LocalImageTimeData gData = getImageGroupData(data[1]);
        boolean flag = true;
        if (gData.isSelector()) {
            flag = false;
        }
        gData.setIsSelector(flag);
        selectData(gData, null, true);
        List<LocalFileData> list = gData.getList();
        if (list != null) {
            for (int i = 0; i < list.size(); i++) {
                list.get(i).setIsSelector(flag);
            }
        }
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public BaseAdapter getAdapter() {
        // Created once and reused; updateData only refreshes after this has run.
        if (mAdapter == null) {
            mAdapter = new PhoneImageAdapter(mContext, this);
        }
        return mAdapter;
    }

    /**
     * Finds the tapped column from the list view's last touch-down x: the highest-indexed visible
     * child whose hit rect spans x horizontally, or column 0 when none does or the row has no
     * image layout.
     */
    @Override
    public void click(int groupPosition,
            AutoListView listview, View view) {
        LinearLayout layout = (LinearLayout) view.findViewById(R.id.linearlayout_image_adapter);
        int index = 0;
        if (layout != null) {
            Rect frame = new Rect();
            int count = layout.getChildCount();
            int x = listview.getDownX();
            for (int i = count - 1; i >= 0; i--) {
                View v = layout.getChildAt(i);
                if (v.getVisibility() == View.VISIBLE) {
                    v.getHitRect(frame);
                    if (x <= frame.right && x >= frame.left) {
                        index = i;
                        break;
                    }
                }
            }
        }
        click(groupPosition, index);
    }

    @Override
    public void updateData() {
        // Posts to the UI thread because the worker tasks call this; mContext must be an Activity.
        if(mAdapter != null){
            Activity activity = (Activity) mContext;
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Log.i(TAG, "updateData");
                    computeItemCount();
                    mAdapter.notifyDataSetChanged();
                }
            });
        }
    }

    @Override
    public void updateData(int type,List<CloudObjectData> cloudList) {
        
    }
    
    /**
     * Calls setIsSelector(false) on each single image and setAllSelector(false) on each selected
     * group before emptying both lists.
     */
    @Override
    public void clearSelectData() {
        
        for (int i = mImageList.size() -1; i >= 0 ; i--) {
            LocalFileData fData = mImageList.get(i);
            fData.setIsSelector(false);
        }
        mImageList.clear();
        for (int i = mGroupList.size() -1; i >= 0 ; i--) {
            LocalImageTimeData gData = mGroupList.get(i);
            gData.setAllSelector(false);
        }
        mGroupList.clear();
        
    }
    
    @Override
    public void removeData(List<CloudObjectData> cloudList) {
        
    }

    /**
     * The adapter must already exist, since notifyDataSetChanged is called on it directly.
     */
    @Override
    public void removeSelectData(boolean flag) {
        clearSelectData();
        mAdapter.notifyDataSetChanged();
    }
    
    /**
     * Resets the window, cursor, recycle offsets and selection lists; selection flags on the
     * dropped objects are left as they are.
     */
    @Override
    public void recycleAll() {
        
        mItemCount = 0;
        mList.clear();
        mCurrentHeaderInfo = null;
        mCurrentHeaderState = false;
        mCurrentIndex = 0;
        mCurrentReadState = false;
        mStartPosition = 0;
        mDataChange = false;
        mRecylePosition = 0;
        mRecyleIndex = 0;
        mBackwardNoDataFlag = false;
        
        mImageList.clear();
        mGroupList.clear();
    }

    /**
     * Loads images for a list of groups on its own thread, with mDataChange raised throughout so
     * binding queues no reads or trims meanwhile.
     */
    private class ReadImageDataThread extends Thread {
        final List<LocalImageTimeData> rReadList;
        final boolean rReadState;

        public ReadImageDataThread(List<LocalImageTimeData> list) {
            this.rReadList = list;
            this.rReadState = false;
        }

        public ReadImageDataThread(List<LocalImageTimeData> list, boolean flag) {
            this.rReadList = list;
            this.rReadState = flag;
        }

        @Override
        public void run() {
            super.run();
            synchronized (mChangeLock) {
                mDataChange = true;
                readData(rReadList, rReadState);
                mDataChange = false;
            }
        }
    }
    
    /**
     * Trims the window: count = min(size - 59, 10), so 61 groups drop 2 and 75 drop 10.
     */
    private class NeedRecyleDataThread implements Runnable {
        
        @Override
        public void run() {
            mDataChange = true;
            int size = mList.size();
            int count = Math.min(size - MAX_DISPLAY_CONUT * 2 + 1, LOAD_COUNT);
            synchronized (PhoneImageDataManager.this) {
                // When mCurrentIndex exceeds half the window size, groups leave from the front and
                // the recycle offsets grow so that absolute indices still resolve. Otherwise
                // groups leave from the end, and backward reads are enabled again for the dropped
                // tail.
                if (mCurrentIndex > (size / 2)) {
                    for (int i = 0; i< count; i++) {
                        int position = Math.min(computeCount(mList.get(0)), 2);
                        updateLocation(mStartPosition - position,mCurrentIndex - 1);
                        mList.remove(0);
                        mRecylePosition += position;
                        mRecyleIndex += 1;
                    }
                } else {
                    for (int i = size - 1; i >= size - count; i--) {
                        mList.remove(i);
                    }
                    mBackwardNoDataFlag = false;
                }
            }
            Log.i(TAG, "NeedRecyleDataThread -> count:" + count);
            mDataChange = false;
            updateData();
        }

    }

    /**
     * Reads up to 10 groups before the window's first group; it does nothing while the cursor is
     * more than 10 groups into the window.
     */
    private class ReadForwardDataThread implements Runnable {
        
        @Override
        public void run() {
            if(mCurrentIndex - mRecyleIndex > LOAD_COUNT){
                return;
            }
            mDataChange = true;
            String time = mList.get(0).getTime();
            List<LocalImageTimeData> list = readData(time,LOAD_COUNT, true);
            // An empty result zeroes mRecylePosition, which stops checkNeedReadData from queuing
            // more forward reads.
            if (list.size() <= 0) {
                mRecylePosition = 0;
                mDataChange = false;
            }
            readData(list, null);
            synchronized (PhoneImageDataManager.this) {
                // Inserting at 0 from the batch's end keeps the batch in fetched order ahead of
                // the old first group; each insert lowers mRecyleIndex so window index 0 maps to
                // the new group.
                for (int i = list.size() - 1; i >= 0; i--) {
                    mList.add(0, list.get(i));
                    int position = Math.min(computeCount(list.get(i)), 2);
                    mRecylePosition -= position;
                    mRecyleIndex -= 1;
                    position = mStartPosition - position;
                    int index = mCurrentIndex + 1;
                    updateLocation(position,index);
                }
            }
            Log.i(TAG, "ReadForwardDataThread -> count:" + list.size());
            mDataChange = false;
            updateData();
        }

    }

    /**
     * Reads up to 10 groups after the window's last group, but only when mCurrentIndex is greater
     * than the window size minus 11.
     */
    private class ReadBackwardDataThread implements Runnable {
        @Override
        public void run() {
            if (mCurrentIndex <= mList.size() - (LOAD_COUNT+1)) {
                return;
            }
            mDataChange = true;
            String time = mList.get(mList.size() - 1).getTime();
            List<LocalImageTimeData> list = readData(time,LOAD_COUNT, false);
            // No more groups: backward reads stay off until a tail trim or recycleAll clears the
            // flag.
            if (list.size() == 0) {
                mBackwardNoDataFlag = true;
                mDataChange = false;
                return;
            }
            mBackwardNoDataFlag = false;
            readData(list, null);
            synchronized (PhoneImageDataManager.this) {
                mList.addAll(list);
            }
            Log.i(TAG, "ReadBackwardDataThread -> count:" + list.size());
            updateData();
            mDataChange = false;
        }

    }

}
