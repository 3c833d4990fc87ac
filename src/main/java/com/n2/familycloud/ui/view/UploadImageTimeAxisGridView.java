/*
 * Shows local files as a four-column grid that measures itself to its full content height and lets
 * the user toggle each file's selected state by tapping. One of two setters binds the data.
 * setList3 attaches a MyAdapter over a time section and treats index 7 as an expand cell while
 * that section is in SEVEN mode. setList2 attaches an UpLoadMyAdapter with plain toggling. Both
 * store the list, listener and section position in fields that the click listener reads, and
 * report each toggle as +1 or -1 with the list size.
 */
package com.n2.familycloud.ui.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.n2.familycloud.data.LocalFileData;
import com.n2.familycloud.data.LocalImageTimeData;
import com.n2.familycloud.inface.OnSelectCountListener;
import com.n2.familycloud.ui.adapter.MyAdapter;
import com.n2.familycloud.ui.adapter.UpLoadMyAdapter;
import com.n2.familycloud.ui.fragment.UploadBaseFragment;
import com.n2.familycloud.ui.util.ThumbnailLoader;
import com.n2.familycloud.utils.LogUtils;

import java.util.List;

public class UploadImageTimeAxisGridView extends GridView {

    private Context mContext;

    /** 设置宫格个数 */
    private int mNumberColum = 4;

    private List<LocalFileData> mList;

    /**
     * Raised and lowered by both click listeners; binding a new list does not reset it.
     */
    private int mSelectCount = 0;

    private OnSelectCountListener mOnSelectCountListener;

    /**
     * Section index sent back as the first argument of every onSelectCount call.
     */
    private int mPosition;

    private LocalFileData isCheckData = new LocalFileData();

    private MyAdapter mAdapter;
    private UpLoadMyAdapter mAdapter2;
    private ThumbnailLoader mThumbnailLoader;
    private LocalImageTimeData mimageTimeData;

    private List<LocalFileData> mAllList;

    private TextView textView;

    public UploadImageTimeAxisGridView(Context context) {
        super(context);
        this.mContext = context;
        setAttribute();
    }

    public UploadImageTimeAxisGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        setAttribute();
    }

    public UploadImageTimeAxisGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.mContext = context;
        setAttribute();

        setNumColumns(mNumberColum);
        setCacheColorHint(Color.TRANSPARENT);
    }

    /**
     * Shared by all constructors. Being final, subclasses cannot change what runs during
     * construction. Each grid gets its own ThumbnailLoader, which is later handed to whichever
     * adapter is bound.
     */
    public final void setAttribute() {
        setNumColumns(mNumberColum);
        setCacheColorHint(Color.TRANSPARENT);
        mThumbnailLoader = new ThumbnailLoader();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Measuring with AT_MOST and a huge bound makes the grid lay out every row at full height
        // instead of a scrolling window, so a parent can do the scrolling. The shift keeps the
        // size within the 30 bits MeasureSpec leaves after its two mode bits: Integer.MAX_VALUE >>
        // 2 is 536870911.
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
    }

    @Override
    public final void setNumColumns(int numColumns) {
        super.setNumColumns(numColumns);
    }

    /**
     * Each call replaces both the adapter and the click listener. The listener reads the list,
     * section and position from fields, so these must be set before any tap.
     */
    public void setList3(LocalImageTimeData imageTimeData, List<LocalFileData> list,
            OnSelectCountListener onSelectCountListener, final LocalImageTimeData.AddMoreCallBack maddAddMoreCallBack, int mposition, UploadBaseFragment mUploadBaseFragment) {
        this.mList = list;
        this.mOnSelectCountListener = onSelectCountListener;
        this.mimageTimeData = imageTimeData;
        this.mPosition = mposition;

        mAdapter = new MyAdapter(mContext, imageTimeData, this.mList, maddAddMoreCallBack, mThumbnailLoader, mUploadBaseFragment);
        setAdapter(mAdapter);
        mAdapter.notifyDataSetChanged();
        setOnItemClickListener(new OnItemClickListener() {
            private LocalFileData data;
            
            @Override
            public void onItemClick(android.widget.AdapterView<?> parent, View view, int position,
                    long id) {
                // Index 7 acts as the expand cell only while the section is in SEVEN mode: the
                // model switches to ALL and the callback is asked to add the rest. Once in ALL, a
                // tap on index 7 toggles that file like any other.
                if (position == 7
                        && mimageTimeData.getModel() == LocalImageTimeData.Model.SEVEN) {
                    LogUtils.w("UploadImageTimeAxisGridView  if  ");
                    LogUtils.w("UploadImageTimeAxisGridView  if  " + imageTimeData.getModel());
                    imageTimeData.setModel(LocalImageTimeData.Model.ALL);
                    maddAddMoreCallBack.addMore(mimageTimeData);
                } else {
                    LogUtils.w("UploadImageTimeAxisGridView  else  ");
                    // instanceof is false for a null element, so a tap on a null entry does
                    // nothing. Unlike setList2, no notifyDataSetChanged follows the toggle here.
                    if (mList.get(position) instanceof LocalFileData) {
                        data = (LocalFileData) mList.get(position);
                        if (data.isSelector()) {
                            data.setIsSelector(false);
                            mSelectCount--;
                            if (null != mOnSelectCountListener) {
                                // The third argument is the whole list size. For example,
                                // deselecting one of 12 files in section 3 sends (3, -1, 12).
                                mOnSelectCountListener.onSelectCount(mPosition, -1,
                                        mList.size());
                            }
                         
                        } else {
                            data.setIsSelector(true);
                            mSelectCount++;
                            if (null != mOnSelectCountListener) {
                                mOnSelectCountListener.onSelectCount(mPosition, 1,
                                        mList.size());
                            }
                          
                        }
                    }
                }
            }
        });
    }
    
    
    public void setList2(List<LocalFileData> list, OnSelectCountListener onSelectCountListener, int position, TextView textView, UploadBaseFragment mUploadBaseFragment) {
        this.mList = list;
        this.textView = textView;
        this.mOnSelectCountListener = onSelectCountListener;
        this.mPosition = position;
        mAdapter2 = new UpLoadMyAdapter(mContext, this.mList, mThumbnailLoader, mUploadBaseFragment);
        setAdapter(mAdapter2);
        mAdapter2.notifyDataSetChanged();

        setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                if (mList.get(position) instanceof LocalFileData) {
                    LocalFileData data = (LocalFileData) mList.get(position);
                    if (data.isSelector()) {
                        data.setIsSelector(false);
                        // The adapter is refreshed before the count is reported, so the cell
                        // redraws its new state straight after the flag flips.
                        mAdapter2.notifyDataSetChanged();
                        mSelectCount--;
                        if (null != mOnSelectCountListener) {
                            mOnSelectCountListener.onSelectCount(mPosition, -1, mList.size());
                        }

                    } else {
                        data.setIsSelector(true);
                        mAdapter2.notifyDataSetChanged();
                        mSelectCount++;
                        if (null != mOnSelectCountListener) {
                            mOnSelectCountListener.onSelectCount(mPosition, 1,
                                    mList.size());
                        }

                    }
                }

            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Only ACTION_DOWN and ACTION_UP reach the base GridView, which is enough for item clicks.
        // Move and other events return false without being handled, so the grid itself does not
        // follow drags.
        boolean flag = false;
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                flag = super.onTouchEvent(ev);
                break;
            case MotionEvent.ACTION_UP:
                flag = super.onTouchEvent(ev);
                break;
            default:
                break;
        }
        return flag;
    }

    @Override
    public final void setCacheColorHint(int color) {
        super.setCacheColorHint(color);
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

}
