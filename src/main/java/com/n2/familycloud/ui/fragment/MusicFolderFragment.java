/*
 * Shows audio grouped by folder: a list of folder groups, and after a folder is tapped, that
 * folder's contents from the database. initData switches on mFolderFlag and replaces mList and its
 * adapter each time; the back key returns to the folder list. Updates either reload the list whole
 * or pass through a shared UpdateUIUtils, and tapping a track opens a share popup over a dimmed
 * window.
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
import com.n2.familycloud.db.ObtainCountThread;
import com.n2.familycloud.inface.OnSelectCountListener;
import com.n2.familycloud.inface.XMPPCallback;
import com.n2.familycloud.ui.adapter.FolderAdapter;
import com.n2.familycloud.ui.util.RefreshDatabaseForSambaUtil;
import com.n2.familycloud.ui.util.UpdateUIUtils;
import com.n2.familycloud.ui.view.AutoListView;
import com.n2.familycloud.ui.view.ShareFromMePopWindow;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("ValidFragment")
public class MusicFolderFragment extends XMPPFragment{
	private static final String TAG = "MusicFolderFragment";
	private FolderAdapter mAdapter;
	private OnSelectCountListener mOnSelectCountListener;
	private AutoListView mListView;
	private List<CloudObjectData> mList;
	private Context mContext;
	private TextView lib_music_text;
	private ObtainCountThread mObtainCountThread;
	private int mType;
	private UpdateUIUtils mUpdateUIUtils = null;
	private List<CloudObjectData> mUpdateList;
	/**
	 * True while folder groups are listed; false while the contents of mData are listed.
	 */
	private boolean mFolderFlag = true;
	/**
	 * Folder group tapped most recently, whose contents initData loads when mFolderFlag is false.
	 */
	private CloudFolderFileData mData;
	private static final boolean BUG = true;

   @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            mOnSelectCountListener = (OnSelectCountListener) activity;
            mContext = activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnSelectCountListener");
        }
    };
    @SuppressLint("InflateParams")
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
    	View view = inflater.inflate(R.layout.lib_music_folder_layout, null);
    	setUpView(view);
        return view;
    }

    public void setUpView(View view){
		 mShareFromMePopWindow = new ShareFromMePopWindow(mContext);
		 mListView = (AutoListView) view.findViewById(R.id.music_folder_listview);
         lib_music_text = (TextView) view.findViewById(R.id.lib_music_text);
		 mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position,
						long id) {
					// Removes the header row count from the position to get the index into mList.
					// Tapping a folder switches to its contents, and tapping a track opens the
					// share popup.
					int position2 = position - mListView.getHeaderViewsCount();
					if(mList.get(position2) instanceof CloudFolderFileData){
						mData = (CloudFolderFileData) mList.get(position2);
						mFolderFlag = false;
						initData();
					}else if(mList.get(position2) instanceof CloudAudioData){
						
						// The popup is shown only if none is open and setData accepts the track.
						// The background is then dimmed to 0.4.
						if (!mShareFromMePopWindow.isShowing()) {
							
							if(mShareFromMePopWindow.setData((CloudAudioData) mList
											.get(position2))){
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
			RefreshDatabaseForSambaUtil refreshDatabaseForSamba = new RefreshDatabaseForSambaUtil(mContext,mAppliation);
					refreshDatabaseForSamba.requestdifferDabase();
					// The refresh indicator is cleared right after the request is issued, not when
					// it finishes.
					mListView.setRefreshFinish();
				}
			});
		 
    }
    @Override
    public void onResume() {
    	super.onResume();
    }
    
	public void initData() {
		if(mFolderFlag){
		// Folder groups are read synchronously. Any previous count thread is stopped before a new
		// one starts on the new list.
		mList = N2Database.getGroupData(DataType.Audio.ordinal(),CloudFolderFileData.GroupType.Folder);
		mAdapter = new FolderAdapter(mContext,mList,mOnSelectCountListener);
		if (mObtainCountThread != null) {
			mObtainCountThread.setStopState();
			mObtainCountThread = null;
		}
		mObtainCountThread = new ObtainCountThread(mList);
		mObtainCountThread.start();
		mListView.setAdapter(mAdapter);
		// With no folders, the list is hidden and the no-folder message is shown.
		if(mList.size() == 0){
             lib_music_text.setText(mContext.getString(R.string.text_no_music_folder));
             lib_music_text.setVisibility(View.VISIBLE);
             mListView.setVisibility(View.GONE);
         }else{
             lib_music_text.setVisibility(View.GONE);
             mListView.setVisibility(View.VISIBLE);
         }
		}else{
			// The folder's contents are loaded in one synchronous call, without a count thread or
			// an empty-message check.
			mList = N2Database.getData(mData);
			mAdapter = new FolderAdapter(mContext,mList,mOnSelectCountListener);
			mListView.setAdapter(mAdapter);
		}
	}
	
	public List<CloudObjectData> getSelectList() {
		
		// Collects the selected entries into a new list. The result is empty if nothing is loaded.
		List<CloudObjectData> data = new ArrayList<CloudObjectData>();
		if(mList != null){
			for(int i = 0 ;i<mList.size();i++){
				CloudObjectData file = (CloudObjectData) mList.get(i);
				if(file.isSelected()){
					data.add(file);
				}
			}
		}else{
			return data;
		}
		return data;
	}
	
	@Override
	public boolean onKeyBack() {
		// Back from a folder's contents reloads the folder list and consumes the key; otherwise it
		// returns false.
		if(!mFolderFlag){
			mFolderFlag = true;
			initData();
			return true;
		}
		return false;
	}

	public void selectAll(boolean selectAll) {
		mAdapter.setSelectAll(selectAll);
	}
	
	/**
	 * Drops the given entries from mList by equality, then clears the selection. Both mList and
	 * mAdapter must already exist.
	 */
	public void remove(List<CloudObjectData> list){
		if(list != null){
			mList.removeAll(list);
		}
        mAdapter.setSelectAll(false);
	}

   
	@Override
	public void updateData(final int action, final List<CloudObjectData> list) {
		super.updateData(action, list);
		mType = action;
		// Action 324 reloads everything on the UI thread. Other actions go through UpdateUIUtils.
		if(action == 324){
			((Activity)mContext).runOnUiThread(new Runnable() {
				@Override
				public void run(){
					initData();
				}
				
			});
		}else{  
            mUpdateList = list;
            if(mUpdateUIUtils == null){
                // Created once and reused, so the callbacks read mType, mList and mUpdateList as
                // they are when the callback runs.
                mUpdateUIUtils = new UpdateUIUtils(new UpdateUIUtils.UpdateResult() {

                    @Override
                    public void onResult() {
                        // Actions 399 and 302 rebuild through initData. Other actions just redraw,
                        // and the selection is cleared after both.
                        if(mType == 399 || mType == 302){
                            initData();
                        }else{
                            mAdapter.notifyDataSetChanged();
                        }
                        selectAll(false);
                    }

                    @Override
                    public void onResult(Object obj) {
                        if(UpdateUIUtils.ifMeetUpdateCondiction(mUpdateList, DataType.Audio)) {
                            // Ignores results that refer to a list other than the current mList.
                            if (mList == obj) {
                                mAdapter.notifyDataSetChanged();
                                selectAll(false);
                            }
                        }
                    }

                    @Override
                    public void onResult(int flag, Object obj) {
                    }
                });
            }
            // Inside a folder, the changed entries are passed along with the current list.
            if(mFolderFlag){
                mUpdateUIUtils.update(action, mListView, mList);
            }else{
                mUpdateUIUtils.update(action, mListView, mList, list);
            }

		}
		
	}
	
	@Override
	public void transfer(final XMPPCallback.CallbackState callbackState, final String fileid) {
		super.transfer(callbackState,fileid);
		// Only a successful transfer updates the adapter's download state.
		if(callbackState == XMPPCallback.CallbackState.SUCCESSED){
			mAdapter.downloadFinished(fileid);
		}
	}
	
   /**
    * 设置添加屏幕的背景透明度
    * @param bgAlpha
    */
public void backgroundAlpha(Context context, float bgAlpha) {
	WindowManager.LayoutParams lp = ((Activity) context).getWindow().getAttributes();
	lp.alpha = bgAlpha; //0.0-1.0
	((Activity) context).getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
	((Activity) context).getWindow().setAttributes(lp);
}

}
