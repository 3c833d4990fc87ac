/*
 * Shows one time group of images as a four-column grid and binds it either to cloud images through
 * setList and the inner GridViewAapter, or to local images through setListUploadTimeAxis and
 * MyAdapter. In both modes the cell at position 7 can stand for a load-more cell when the group is
 * in its seven-item mode, and tapping it passes mPosition to the load-more callback. Other taps
 * open ImagePlayerActivity in cloud mode or toggle selection in local mode. Selection changes send
 * the group position, selected count and total count to the select callback. The grid measures
 * itself to its full content height, passes small vertical moves on unconsumed, and lets a parent
 * ask through canScrolledUp and canScrolledDown whether rows lie beyond its edges.
 */
package com.n2.familycloud.ui.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.n2.familycloud.R;
import com.n2.familycloud.data.CloudFileData;
import com.n2.familycloud.data.CloudImageData;
import com.n2.familycloud.data.CloudObjectData;
import com.n2.familycloud.data.ImageGroupData;
import com.n2.familycloud.data.LocalFileData;
import com.n2.familycloud.data.LocalImageTimeData;
import com.n2.familycloud.db.DataType;
import com.n2.familycloud.db.FileDataManager;
import com.n2.familycloud.ui.ImagePlayerActivity;
import com.n2.familycloud.ui.adapter.LibImageTimeAxisAdapter;
import com.n2.familycloud.ui.adapter.MyAdapter;
import com.n2.familycloud.ui.util.CloudIconLoader;
import com.n2.familycloud.ui.util.ThumbnailLoader;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("NewApi")
public class ImageTimeAxisGridView extends GridView {

    /**
     * Column count that setAttribute applies when the view is built.
     */
    private int mNumberColum = 4;
    private int mMaxHeight = 0;
    private Context mContext;
    private ImageGroupData mImageGroupData;
    private ImageGroupData.LoadMoreCallBack mLoadMoreCallBack;
    private CloudIconLoader mCloudIconLoader;
    private GridViewAapter mAdapter;
    /**
     * Index of this grid's group within the outer list; it is handed back to the load-more and
     * select callbacks so they know which group changed.
     */
    private int mPosition;
    private LibImageTimeAxisAdapter.OnSelectCallBack mOnSelectCallBack;
    /**
     * Only set in local mode; it is the data the local click listener reads and changes.
     */
    private LocalImageTimeData mImageTimeData;
    /**
     * Only set in local mode; getMaxCount and getSelectCount use it only when mImageGroupData is
     * null.
     */
    private MyAdapter mMyAdapter;
    private static final String TAG = "ImageTimeAxisGridView";
    /**
     * Platform touch slop in pixels; onTouchEvent uses it to ignore small vertical moves.
     */
    private int mTouchSlop = 0;
    /**
     * Raw screen Y of the last ACTION_DOWN, the base for measuring move distance.
     */
    private float mLastY = 0;

    public ImageTimeAxisGridView(Context context) {
        super(context);
        mContext = context;
        setAttribute();
    }

    public ImageTimeAxisGridView(Context context, AttributeSet attr) {
        super(context, attr);
        mContext = context;
        setAttribute();
    }

    public ImageTimeAxisGridView(Context context, AttributeSet attr, int def) {
        super(context, attr, def);
        mContext = context;
        setAttribute();
    }

    /**
     * Called from every constructor after mContext is assigned, since ViewConfiguration.get needs
     * it.
     */
    public final void setAttribute() {
        final ViewConfiguration configuration = ViewConfiguration
                .get(mContext);
        mTouchSlop = configuration.getScaledTouchSlop();
        setNumColumns(mNumberColum);
        setCacheColorHint(Color.TRANSPARENT);
        mMaxHeight = getContext().getResources().getDimensionPixelOffset(
                R.dimen.listview_gridview_max_height);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Measure with a huge AT_MOST height so every row is laid out (no inner scrolling)
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,
                MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
        int height = getMeasuredHeight();
        int width = getMeasuredWidth();
        setMeasuredDimension(width, height);
    }
    /**
     * Refreshes the cloud adapter if one exists; otherwise it builds one once cloud data with a
     * list is present. The local MyAdapter is not refreshed here.
     */
    public void notifyDataSetChanged(){
        if(mAdapter != null){
            mAdapter.notifyDataSetChanged();
        }else{
            if(mImageGroupData != null
                    && mImageGroupData.getList() != null){
                createAdapter();
            }
        }
    }
    /**
     * Final because setAttribute calls it while a constructor is still running, so a subclass
     * cannot change its behaviour at that point.
     */
    @Override
    public final void setNumColumns(int numColumns) {
        super.setNumColumns(numColumns);
    }

    /**
     * Stores the data and callbacks, then shows the grid when a list exists or makes it INVISIBLE,
     * which keeps its layout space, when it does not. The adapter is built once and reused,
     * because it reads mImageGroupData on every call and picks up new data on the next refresh.
     */
    public void setList(ImageGroupData list, CloudIconLoader cloudIconLoader,
            ImageGroupData.LoadMoreCallBack displayLoadMoreCallBack,
            int position,
            LibImageTimeAxisAdapter.OnSelectCallBack selectCallBack) {
        mImageGroupData = list;
        mLoadMoreCallBack = displayLoadMoreCallBack;
        mCloudIconLoader = cloudIconLoader;
        mPosition = position;
        mOnSelectCallBack = selectCallBack;
        if (list != null && list.getList() != null) {
            setVisibility(View.VISIBLE);
            if (mAdapter == null) {
                createAdapter();
            } else {
                mAdapter.notifyDataSetChanged();
            }
        } else {
            setVisibility(View.INVISIBLE);
            if (mAdapter != null) {
                mAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * The adapter and click listener read the view's fields at call time, so later setList calls
     * change what they show and open without a rebuild.
     */
    private void createAdapter() {
        mAdapter = new GridViewAapter(mContext);
        setAdapter(mAdapter);
        setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                // In COUNT_SEVEN mode the eighth cell is the load-more cell: it asks the callback
                // for more data, then redraws the grid.
                if (position == 7
                        && mImageGroupData.getImageType() == ImageGroupData.ImageGroupType.COUNT_SEVEN) {
                    if (mLoadMoreCallBack != null) {
                        mLoadMoreCallBack.onLoadMore(mPosition);
                    }
                    mAdapter.notifyDataSetChanged();
                } else {
                    // In WAIT_READ_DATA mode the eighth cell is only a placeholder, so a tap on it
                    // does nothing.
                    if (position == 7
                            && mImageGroupData.getImageType() == ImageGroupData.ImageGroupType.WAIT_READ_DATA) {
                        return;
                    }
                    Intent intent = new Intent(mContext,
                            ImagePlayerActivity.class);
                    Bundle bundle = new Bundle();
                    FileDataManager mFileDataManager = null;
                    mFileDataManager = new FileDataManager(DataType.Image);

                    List<CloudObjectData> _list = new ArrayList<CloudObjectData>();
                    // In COUNT_SEVEN mode the list is cut to the first seven items so the
                    // load-more entry is not sent to the player; with 8 items only indexes 0 to 6
                    // are copied.
                    int size = mImageGroupData.getList().size();
                    if (mImageGroupData.getImageType() == ImageGroupData.ImageGroupType.COUNT_SEVEN
                            && size > 7) {
                        size = 7;
                    }
                    for (int i = 0; i < size; i++) {
                        _list.add(mImageGroupData.getList().get(i));
                    }
                    // The tapped item is passed as the current one beside the list the player
                    // receives.
                    mFileDataManager.setIntentList(_list,
                            mImageGroupData.getList().get(position));
                    // The manager goes into a Bundle under its simple class name, and that Bundle
                    // is put into the intent under the same key.
                    bundle.putSerializable(
                            FileDataManager.class.getSimpleName(),
                            mFileDataManager);
                    intent.putExtra(FileDataManager.class.getSimpleName(),
                            bundle);
                    mContext.startActivity(intent);
                }
            }
        });
    }

    public class GridViewAapter extends BaseAdapter {
        private Context mContext;

        public GridViewAapter(Context context) {
            mContext = context;
        }

        @Override
        public int getCount() {
            // Reports zero cells when no group or no list has been set, so the grid draws nothing.
            return mImageGroupData == null || mImageGroupData.getList() == null ? 0
                    : mImageGroupData.getList().size();
        }

        @Override
        public Object getItem(int position) {
            // Reads the list live, so a cell's item can change between calls if the group data is
            // replaced.
            return mImageGroupData.getList() == null ? null : (CloudImageData) mImageGroupData
                    .getList().get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @SuppressLint("InflateParams")
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Log.i(TAG, "getView:" + position + " size:"
                    + mImageGroupData.getList().size());
            HoldView holdView = null;
            // A new cell is inflated only when none is recycled; its two ImageViews are kept in a
            // HoldView tag so later binds skip findViewById.
            if (convertView == null) {
                holdView = new HoldView();
                convertView = LayoutInflater.from(mContext).inflate(
                        R.layout.item_lib_image_timeaxis_gridview, null);
                holdView.imageView = (ImageView) convertView
                        .findViewById(R.id.item_image_timeaxis_gridview);
                holdView.imageViewState = (ImageView) convertView
                        .findViewById(R.id.item_image_timeaxis_state);
                convertView.setTag(holdView);
            } else {
                holdView = (HoldView) convertView.getTag();
            }
            List<CloudImageData> list = mImageGroupData.getList();
            // A null entry fails this check, which leaves the recycled cell showing its old image
            // and badge.
            if (list.get(position) instanceof CloudImageData) {
                mCloudIconLoader.removerView(holdView.imageView);
                // Position 7 draws a fixed image instead of a thumbnail and hides the selection
                // badge, matching the load-more and waiting cells that the click listener handles.
                if (position == 7
                        && mImageGroupData.getImageType() == ImageGroupData.ImageGroupType.COUNT_SEVEN) {
                    holdView.imageView.setImageResource(R.drawable.btn_more);
                    holdView.imageViewState.setVisibility(View.GONE);
                } else if (position == 7
                        && mImageGroupData.getImageType() == ImageGroupData.ImageGroupType.WAIT_READ_DATA) {
                    holdView.imageView
                            .setImageResource(R.drawable.image_wating_for_read_data);
                    holdView.imageViewState.setVisibility(View.GONE);
                } else {
                    mCloudIconLoader.loadThumbnail(list.get(position),
                            holdView.imageView);
                    holdView.imageViewState.setVisibility(View.VISIBLE);
                }
                // The badge background follows the item's selected flag even when the badge is
                // hidden, so it is right once the cell is reused for a normal item.
                if (list.get(position).isSelected()) {
                    holdView.imageViewState
                            .setBackgroundResource(R.drawable.icon_file_select_s);
                } else {
                    holdView.imageViewState
                            .setBackgroundResource(R.drawable.gridview_item_selector);
                }
            }
            // A fresh listener is attached on every bind, so a recycled cell always toggles the
            // item at its current position.
            holdView.imageViewState
                    .setOnClickListener(new OnCheckBoxlistener(position));

            return convertView;
        }

        class OnCheckBoxlistener implements View.OnClickListener {
            private int _position;

            public OnCheckBoxlistener(int position) {
                _position = position;
            }

            /**
             * Flips the item's selected flag, then reports counts computed after the flip, and
             * finally redraws the grid so every badge matches the data.
             */
            @Override
            public void onClick(View arg0) {
                List<CloudImageData> list = mImageGroupData.getList();
                boolean isSelected = true;
                if (((CloudFileData) list.get(_position)).isSelected()) {
                    ((CloudFileData) list.get(_position)).setSelected(false);
                    isSelected = false;
                } else {
                    ((CloudFileData) list.get(_position)).setSelected(true);
                    isSelected = true;
                }
                if (mOnSelectCallBack != null) {
                    if (isSelected) {
                        mOnSelectCallBack.onSelectCount(mPosition,
                                getSelectCount(), getMaxCount());
                    } else {
                        mOnSelectCallBack.unSelectCount(mPosition,
                                getSelectCount(), getMaxCount());
                    }
                }
                GridViewAapter.this.notifyDataSetChanged();
            }
        }

        /**
         * Holds a cell's image and badge views so they are looked up only once per inflated cell.
         */
        class HoldView {
            ImageView imageView;
            ImageView imageViewState;
        }
    }

    /**
     * Total for the select callback: the group's own count in cloud mode, the MyAdapter count in
     * local mode, or 0 when neither is set.
     */
    private int getMaxCount() {
        int count = 0;
        if (mImageGroupData != null) {
            count = mImageGroupData.getCount();
        } else {
            if (mMyAdapter != null) {
                count = mMyAdapter.getCount();
            }
        }
        return count;
    }

    /**
     * Counts selected items in whichever mode is bound. When the seven-item mode is on and exactly
     * 8 are selected, the load-more entry is among them, so the count is lowered to 7; for
     * example, 8 items all selected gives 8, which becomes 7.
     */
    private int getSelectCount() {
        int count = 0;
        if (mImageGroupData != null) {
            for (int i = 0; i < mImageGroupData.getList().size(); i++) {
                if (((CloudImageData) mImageGroupData.getList().get(i))
                        .isSelected()) {
                    count++;
                }
            }
            if (count == 8
                    && mImageGroupData.getImageType() == ImageGroupData.ImageGroupType.COUNT_SEVEN) {
                count = 7;
            }
        } else {
            if (mMyAdapter != null) {
                List<LocalFileData> list = mMyAdapter.getImageTimeData()
                        .getList();
                for (int i = 0; i < list.size(); i++) {
                    if (((LocalFileData) list.get(i)).isSelector()) {
                        count++;
                    }
                }
                if (count == 8
                        && mMyAdapter.getImageTimeData().getModel() == LocalImageTimeData.Model.SEVEN) {
                    count = 7;
                }
            }
        }
        return count;
    }

    /**
     * Stores the callbacks even when the list is null, but installs a new MyAdapter and click
     * listener only when a list exists, so a null list leaves any earlier adapter in place.
     * mAdapter stays null in this mode.
     */
    public void setListUploadTimeAxis(LocalImageTimeData displayData,
            ThumbnailLoader thumbnailLoader,
            ImageGroupData.LoadMoreCallBack displayLoadMoreCallBack,
            LibImageTimeAxisAdapter.OnSelectCallBack selectCallBack,
            int position) {
        mOnSelectCallBack = selectCallBack;
        mPosition = position;
        mLoadMoreCallBack = displayLoadMoreCallBack;
        if (displayData.getList() != null) {
            mImageTimeData = displayData;
            mMyAdapter = new MyAdapter(mContext, displayData, thumbnailLoader);
            setAdapter(mMyAdapter);
            setOnItemClickListener(new OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                        int position, long id) {
                    // The item is read before the branches, so every tapped position must exist in
                    // the local list.
                    LocalFileData timeAxisData = (LocalFileData) mImageTimeData
                            .getList().get(position);
                    Log.i(TAG, "position:" + position + " model:"
                            + mImageTimeData.getModel());
                    // The model changes to Loadding before load-more is requested; while it stays
                    // Loadding, every tap falls into the empty branch and does nothing, which
                    // blocks repeated load requests.
                    if (position == 7
                            && mImageTimeData.getModel() == LocalImageTimeData.Model.SEVEN) {
                        mImageTimeData.setModel(LocalImageTimeData.Model.Loadding);
                        if (mLoadMoreCallBack != null) {
                            mLoadMoreCallBack.onLoadMore(mPosition);
                        }
                    } else if (mImageTimeData.getModel() == LocalImageTimeData.Model.Loadding) {
                    } else {
                        // The badge on the tapped cell is changed directly, without notifying the
                        // adapter, and the callback then gets the counts after the change.
                        ImageView imageViewState = ((ImageView) view
                                .findViewById(R.id.item_image_timeaxis_state));
                        if (timeAxisData.isSelector()) {
                            timeAxisData.setIsSelector(false);
                            imageViewState
                                    .setBackgroundResource(R.drawable.icon_file_select_n);
                            if (mOnSelectCallBack != null) {
                                mOnSelectCallBack.unSelectCount(mPosition,
                                        getSelectCount(), getMaxCount());
                            }
                        } else {
                            timeAxisData.setIsSelector(true);
                            imageViewState
                                    .setBackgroundResource(R.drawable.icon_file_select_s);
                            if (mOnSelectCallBack != null) {
                                mOnSelectCallBack.onSelectCount(mPosition,
                                        getSelectCount(), getMaxCount());
                            }
                        }
                    }
                }
            });
        }
    }

    @Override
    public void setSelector(Drawable sel) {
        super.setSelector(sel);
    }

    @Override
    public void setVerticalSpacing(int verticalSpacing) {
        super.setVerticalSpacing(verticalSpacing);
    }

    @Override
    public void setHorizontalSpacing(int horizontalSpacing) {
        super.setHorizontalSpacing(horizontalSpacing);
    }

    @Override
    public final void setCacheColorHint(int color) {
        super.setCacheColorHint(color);
    }

    /**
     * ACTION_MOVE is never intercepted, so a move that starts on a child keeps going to that
     * child; every other action uses GridView's own decision.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        boolean isIntercept = false;
        if (ev.getAction() == MotionEvent.ACTION_MOVE) {
            isIntercept = false;
        } else {
            isIntercept = super.onInterceptTouchEvent(ev);
        }
        Log.i(TAG, "onInterceptTouchEvent:" + isIntercept);
        return isIntercept;
    }

    /**
     * Moves shorter than the touch slop return false without reaching GridView, so they are
     * reported as unconsumed; with a slop of 24 px, a 10 px move is dropped while a 30 px move is
     * handled normally.
     */
    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        Log.i(TAG, "onTouchEvent");
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            mLastY = ev.getRawY();
        } else if (ev.getAction() == MotionEvent.ACTION_MOVE) {
            final float deltaY = Math.abs(ev.getRawY() - mLastY);
            if (deltaY < mTouchSlop) {
                return false;
            }
        }
        return super.onTouchEvent(ev);
    }

    /**
     * True when content lies above the top edge: either an item before the first visible one
     * exists, or the first row starts above the grid, for example a top of -30. An empty grid with
     * no children returns false.
     */
    public boolean canScrolledDown() {
        boolean bCan = false;
        int count = getChildCount();
        if (count > 0) {
            int firstVisibility = getFirstVisiblePosition();
            if (firstVisibility == 0) {
                View firstVisibleView = getChildAt(0);
                int top = firstVisibleView.getTop();
                if (top < 0) {
                    bCan = true;
                }
            } else if (firstVisibility > 0) {
                bCan = true;
            }
        }
        Log.i(TAG, "canScrolledDown:" + bCan);
        return bCan;
    }

    /**
     * posiation is one past the last visible index. If more items follow it, the grid can scroll;
     * if it equals the total, the grid can scroll only when the last child's bottom is below the
     * grid's height. For example, with 20 items, first visible 12 and 8 children, posiation is 20,
     * so the bottom check decides.
     */
    public boolean canScrolledUp() {
        boolean bCan = false;
        int count = getChildCount();
        if (count > 0) {
            Adapter adapter = getAdapter();
            if (adapter != null) {
                int totalCount = adapter.getCount();
                int posiation = getFirstVisiblePosition() + count;
                if (totalCount == posiation) {
                    View lastVisibleView = getChildAt(count - 1);
                    int bottom = lastVisibleView.getBottom();
                    Log.i(TAG, "canScrolledDown->bottom:" + bottom
                            + " getBottom():" + getBottom() + " " + getHeight());
                    if (bottom > getHeight()) {
                        bCan = true;
                    }
                } else if (totalCount > posiation) {
                    Log.i(TAG, "totalCount:" + totalCount + " posiation:"
                            + posiation);
                    bCan = true;
                }
            }
        }
        Log.i(TAG, "canScrolledUp:" + bCan);
        return bCan;
    }

}
