/*
 * Shows the audio label groups stored in the local database in a pull-to-refresh list. Tapping a
 * group loads that group's items into the same list, and tapping an audio item opens a share popup
 * over a dimmed window. mLabelFlag decides which of the two levels initData queries, and onKeyBack
 * uses it to step back from the inner level. Selection state lives on the items of mList:
 * getSelectList reads it, and the adapter clears it. updateData is where outside changes come in:
 * type 324 rebuilds the list on the UI thread, and other types go through one lazily created
 * UpdateUIUtils whose callbacks either notify the adapter or reload.
 */
package com.n2.familycloud.ui.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.TextView;

import com.n2.familycloud.R;
import com.n2.familycloud.data.CloudAudioData;
import com.n2.familycloud.data.CloudFolderFileData;
import com.n2.familycloud.data.CloudObjectData;
import com.n2.familycloud.db.DataType;
import com.n2.familycloud.db.N2Database;
import com.n2.familycloud.inface.OnSelectCountListener;
import com.n2.familycloud.inface.XMPPCallback;
import com.n2.familycloud.ui.adapter.LabaleAdapter;
import com.n2.familycloud.ui.util.RefreshDatabaseForSambaUtil;
import com.n2.familycloud.ui.util.UpdateUIUtils;
import com.n2.familycloud.ui.view.AutoListView;
import com.n2.familycloud.ui.view.ShareFromMePopWindow;

import java.util.ArrayList;
import java.util.List;

public class MusicLableFragment extends XMPPFragment {
    private static final boolean BUG = false;
    private static final String TAG = "MusicLableFragment";
    private Context mContext;
    private AutoListView mListView;
    private LabaleAdapter mAdapter;
    /**
     * 是否进入了标签
     */
    private boolean mLabelFlag = true;
    /**
     * Backing list of the adapter. initData replaces it with a fresh query result each time, so
     * the update callbacks compare against it by identity to tell whether a result still belongs
     * to the list on screen.
     */
    private List<CloudObjectData> mList;
    private OnSelectCountListener mOnSelectCountListener;
    private TextView lib_music_text;
    private UpdateUIUtils mUpdateUIUtils;
    /** 进入后的类 */
    private CloudFolderFileData mData;
    /**
     * mType and mChangedList hold the values of the latest updateData call. The UpdateUIUtils
     * callbacks are created only once, so they read these fields to see the current call rather
     * than the first one.
     */
    private int mType;
    private List<CloudObjectData> mChangedList;
    
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // The cast throws if the activity lacks the interface; the rethrow only adds a clearer
            // message, and mContext is set only when the cast succeeds.
            mOnSelectCountListener = (OnSelectCountListener) activity;
            mContext = activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnSelectCountListener");
        }
        
    }
    
    @SuppressLint("InflateParams")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Inflated without a parent, so no layout params from the container are applied.
        View view = inflater.inflate(R.layout.lib_music_lable_layout, null);
        setUpView(view);
        return view;
    }
    
    public void setUpView(View view) {
        // Kept in the field inherited from XMPPFragment.
        mShareFromMePopWindow = new ShareFromMePopWindow(mContext);
        mListView = (AutoListView)view.findViewById(R.id.lib_lable_music_gridview);
        lib_music_text = (TextView)view.findViewById(R.id.lib_music_text);
        lib_music_text.setText(mContext.getString(R.string.text_no_music_label));
        mListView.setEmptyView(lib_music_text);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                // The position counts the list's header views, so they are subtracted to index
                // mList; for example, with one header view, position 3 is mList index 2.
                int i = position - mListView.getHeaderViewsCount();
                if (mList.get(i) instanceof CloudFolderFileData) {
                    // Resets the host's selection count to zero before the list is swapped for the
                    // group's contents.
                    mOnSelectCountListener.onSelectCount(0, 0, 0);
                    mData = (CloudFolderFileData)mList.get(i);
                    mLabelFlag = false;
                    initData();
                } else if(mList.get(i) instanceof CloudAudioData){
                    if(!mShareFromMePopWindow.isShowing()){
                        // The popup opens only when it is not already showing and setData accepts
                        // the item; the window is then dimmed to alpha 0.4.
                        if(mShareFromMePopWindow.setData((CloudAudioData)mList.get(i))){
                            mShareFromMePopWindow.showAtLocation(mListView,
                                    Gravity.CENTER, 0, 0);
                            backgroundAlpha(mContext, 0.4f);
                        }
                    }
                } 
            }
        });
        mListView.setOnRefreshListener(new AutoListView.OnRefreshListener() {
            
            @Override
            public void onRefresh() {
                // Starts the database sync request and ends the refresh animation at once, without
                // waiting for the sync.
                RefreshDatabaseForSambaUtil refreshDatabaseForSamba = new RefreshDatabaseForSambaUtil(mContext, mAppliation);
                refreshDatabaseForSamba.requestdifferDabase();
                mListView.setRefreshFinish();
            }
        });
    }
    
    /**
     * Queries the label groups at the top level, or the contents of mData inside a group. It then
     * builds a new adapter, so selection flags set through the old adapter are no longer shown.
     */
    public void initData() {
        if (mLabelFlag) {
            mList = N2Database.getGroupData(DataType.Audio.ordinal(), CloudFolderFileData.GroupType.Label);
            // Visibility is toggled explicitly only at the top level; inside a group the empty
            // view set in setUpView is relied on.
            if (mList.size() == 0) {
                lib_music_text.setText(mContext.getString(R.string.text_no_music_label));
                lib_music_text.setVisibility(View.VISIBLE);
                mListView.setVisibility(View.GONE);
            } else {
                lib_music_text.setVisibility(View.GONE);
                mListView.setVisibility(View.VISIBLE);
            }
            
        } else {
            mList = N2Database.getData(mData);
        }
        mAdapter = new LabaleAdapter(mContext, mList, mOnSelectCountListener);
        mListView.setAdapter(mAdapter);
        
    }
    
    /**
     * Returns a new list of the items flagged selected, in list order. It is empty when mList is
     * still null before the first initData.
     */
    public List<CloudObjectData> getSelectList() {
        List<CloudObjectData> list = new ArrayList<CloudObjectData>();
        if(mList!= null){
            for(int i=0; i<mList.size(); i++){
                 CloudObjectData data = mList.get(i);
                 if(data.isSelected()){
                     list.add(data);
                 }
                 
             }
             return list;
        }
        return list;
     
    }
    
    /**
     * Returns true when the back press was consumed by returning from a group to the label list,
     * and false at the top level so the caller handles it.
     */
    @Override
    public boolean onKeyBack() {
        boolean b = true;
        if (!mLabelFlag) {
            mLabelFlag = true;
            initData();
        } else {
           b = false;
        }
        return b;
    }
    
    public void selectAll(boolean select) {
        mAdapter.setSelectAll(select);
    }

    /**
     * Removes by equality from the in-memory list only, then clears all selection through the
     * adapter.
     */
    public void remove(List<CloudObjectData> selectList) {
        if (selectList != null) {
            mList.removeAll(selectList);
        }
        selectAll(false);
    }

    /**
     * True only while a group's contents are shown.
     */
    public boolean getLabelEnable() {
        return !mLabelFlag;
    }

    @Override
    public void updateData(int type, final List<CloudObjectData> list) {
        super.updateData(type, list);
        mType = type;
        mChangedList = list;
        // Type 324 reloads the whole list; runOnUiThread runs it at once on the UI thread or posts
        // it from any other thread.
        if (type == 324) {
            ((Activity) mContext).runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    initData();
                }
            });
        } else {
            if (mUpdateUIUtils == null) {
                // Created on the first non-324 update and reused afterwards.
                mUpdateUIUtils = new UpdateUIUtils(new UpdateUIUtils.UpdateResult() {

                    @Override
                    public void onResult(int type, Object list) {

                    }

                    @Override
                    public void onResult(Object llist) {
                        if (UpdateUIUtils.ifMeetUpdateCondiction(mChangedList, DataType.Audio)) {
                            // A result for a list that initData has since replaced is ignored.
                            if (mList == llist) {
                                mAdapter.notifyDataSetChanged();
                                selectAll(false);
                            }

                        }
                    }

                    @Override
                    public void onResult() {
                        // Types 399 and 307 reload from the database; any other type only
                        // refreshes the rows.
                        if (mType == 399
                                || mType == 307) {
                            initData();
                        } else {
                            mAdapter.notifyDataSetChanged();
                        }
                        selectAll(false);

                    }
                });
            }
            // At the top level only the current list is passed; inside a group the changed items
            // are passed as well.
            if (mLabelFlag) {
                mUpdateUIUtils.update(type, mListView, mList);
            } else {
                mUpdateUIUtils.update(type, mListView, mList, list);
            }
        }
    }
    @Override
    public void transfer(XMPPCallback.CallbackState callbackState, String localPath) {
        super.transfer(callbackState, localPath);
        if (callbackState == XMPPCallback.CallbackState.SUCCESSED) {
            mAdapter.downloadFinished(localPath);
        }
    }
    /**
     * Sets the activity window's alpha and turns on dim-behind; the window stays dimmed until some
     * other code resets the alpha.
     */
    public void backgroundAlpha(Context context,float bgAlpha) {
        WindowManager.LayoutParams lp = ((Activity)context).getWindow().getAttributes();
        lp.alpha = bgAlpha; //0.0-1.0
        ((Activity)context).getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        ((Activity)context).getWindow().setAttributes(lp);
    }
}
