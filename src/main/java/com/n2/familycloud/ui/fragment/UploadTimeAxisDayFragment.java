/*
 * Shows local photos grouped by day in a ListView and lets the user pick photos for upload. Day
 * groups come from HybroadMediaStoryDatabase.getImageTime; each group's images are filled in on a
 * background AsyncTask that posts results to the adapter's Handler, and the adapter's add-more
 * callback loads further images the same way. Selection changes come back through
 * mOnSelectCountListener, which gathers every selected photo across all days and either passes
 * that list to UploadPathView or, in safe-box mode, toggles the add-to-safe-box bar whose button
 * sends the selected photos through the XMPP manager. The upload target folder is recomputed on
 * each resume.
 */
package com.n2.familycloud.ui.fragment;

import a_vcard.android.util.Log;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.n2.familycloud.R;
import com.n2.familycloud.data.LocalFileData;
import com.n2.familycloud.data.LocalImageTimeData;
import com.n2.familycloud.data.LocalObjectData;
import com.n2.familycloud.db.HybroadDataBase;
import com.n2.familycloud.db.HybroadMediaStoryDatabase;
import com.n2.familycloud.inface.OnSelectCountListener;
import com.n2.familycloud.ui.adapter.UploadImageTimeAxisDayAdapter;
import com.n2.familycloud.ui.toast.ReminderToast;
import com.n2.familycloud.ui.view.UploadPathView;
import com.n2.familycloud.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 图片按天显示
 */
@SuppressLint("ValidFragment")
public class UploadTimeAxisDayFragment extends UploadBaseFragment implements View.OnClickListener {
	//显示的图片顺序（时间排列）
	private List<LocalImageTimeData> imageTime;
	private ListView mListView;
	private UploadPathView mUploadPathView;
	private LinearLayout mLlAddToSafeBox;
	private UploadImageTimeAxisDayAdapter mImageAdapter;
	/**
	 * Set in onAttach before super is called, and used by initView and the background loaders.
	 */
	private Context mContext;
	private TextView uploadFragment_no_photo;
	/**
	 * Static, so shared by every instance; read each time a selection change arrives.
	 */
	private static Boolean mStartFragment = false; // 是否从保险箱开启
	private Button mAddToSafeBox; // 添加到保险箱
	
	
	@Override
	public void onAttach(Activity activity) {
		mContext=activity;
		super.onAttach(activity);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View contentView = inflater.inflate(R.layout.fragment_pic_time, null);
		initView(contentView);
		return contentView;
	}

	private void initView(View view) {
		mLlAddToSafeBox = (LinearLayout) view.findViewById(R.id.UploadDocFragment_addToSafeBox_ll);
		mAddToSafeBox=(Button)view.findViewById(R.id.safeBox_addToSafeBox);
		uploadFragment_no_photo=(TextView) view.findViewById(R.id.uploadFragment_no_photo);
		mAddToSafeBox.setOnClickListener(this);
		mListView=(ListView) view.findViewById(R.id.listView_uploadpathview_image);
		mUploadPathView=(UploadPathView) view.findViewById(R.id.uploadpathview_image2);
		mUploadPathView.setTextString(getResources().getString(R.string.upload_path));
		mUploadPathView.setApplication(mAppliation);
		mUploadPathView.setStype("day");
		mUploadPathView.setmMessageFromFagmentInterface(mMessageFromFagmentInterface);
		mUploadPathView.setStype("day");
		Log.i("sda",MediaStore.Images.Media.EXTERNAL_CONTENT_URI.toString());
		// A null or empty result shows the empty-state text instead of the list.
		imageTime=HybroadMediaStoryDatabase.getImageTime(mContext,0);
		if(imageTime==null||imageTime.size()<=0){
			uploadFragment_no_photo.setText(getActivity().getString(R.string.text_noUpload_photo));
			uploadFragment_no_photo.setVisibility(View.VISIBLE);
			mListView.setVisibility(View.GONE);
		}else{
			getImageDatas();
			mListView.setVisibility(View.VISIBLE);
			uploadFragment_no_photo.setVisibility(View.GONE);
		}
		
		UploadPathListener();
	}
	
	public void getImageDatas(){
		// Adapter is attached before loading starts so its Handler exists for the background task;
		// all days are loaded one after another on a single task.
		mImageAdapter = new UploadImageTimeAxisDayAdapter(mContext, imageTime, mAddMoreCallBack,mOnSelectCountListener,this);
		mListView.setAdapter(mImageAdapter);
		new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... params) {
				if (imageTime != null) {
					for (LocalImageTimeData imageTimeData : imageTime) {
						HybroadMediaStoryDatabase.getImage(mContext,0, imageTimeData,mImageAdapter.getHandler());
					}
				}
				return null;
			}
			
		}.execute();
	}
	
	/**
	 * 全选或全不选
	 * @param state true 全选，false全不选
	 */
	public void setSelectAll(boolean state) {
		// Only photos that are selected and differ from state are changed, so false clears every
		// selected photo across all days.
		int count = 0;
		for (int i = 0; i < imageTime.size(); i++) {
			List<LocalFileData> list2 = imageTime.get(i).getList();
			for (int j = 0; j < list2.size(); j++) {
				if (list2.get(j).isSelector() && list2.get(j).isSelector() != state) {
					list2.get(j).setIsSelector(state);
				} 
			}
		}
		if (!state) {
			// -2 is the value mOnSelectCountListener treats as a request to remove selected
			// photos; with true, 0 is passed.
			count = -2;
		}
		if (mOnSelectCountListener != null) {
			mLlAddToSafeBox.setVisibility(View.GONE);
			mOnSelectCountListener.onSelectCount(0, count, 0);
		}
		mImageAdapter.notifyDataSetChanged();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Same rule as the album fragment: "<user>/" gets "Pictures/" appended, a path known to
		// HybroadDataBase is kept, anything else falls back to the user path plus "/Pictures/".
		String path = mAppliation.getIceBoxPath();
		if (path != null) {
			if (path.endsWith(mAppliation.getUserName() + "/")) {
				mUploadPathView.setUploadpath(path + "Pictures/");
			} else {
				if (HybroadDataBase.getFolderID(path) > -1) {
					mUploadPathView.setUploadpath(path);
				} else {
					mUploadPathView.setUploadpath(HybroadDataBase.getUserPath() + "/" + "Pictures/");
				}
			}
		} else {
			mUploadPathView.setUploadpath(HybroadDataBase.getUserPath() + "/" + "Pictures/");
		}
	}
	
	/**
	 * Loads further images for one day group on a background thread when the adapter asks for
	 * more.
	 */
	private LocalImageTimeData.AddMoreCallBack mAddMoreCallBack = new LocalImageTimeData.AddMoreCallBack() {

		@Override
		public void addMore(final LocalImageTimeData imageTimeData) {
			new AsyncTask<Void, Void, Void>() {

				@Override
				protected Void doInBackground(Void... params) {
					HybroadMediaStoryDatabase.getImage(mContext,0,imageTimeData,mImageAdapter.getHandler());
					return null;
				}

			}.execute();
		}
	};
	
	// 显示上传路径视图
	public void showUploadPathView() {
		mUploadPathView.setVisibility(View.VISIBLE);
	}

	private void UploadPathListener() {
		mUploadPathView.setOnRefreshListener(new UploadPathView.OnRefreshListener() {

			@Override
			public void OnRefresh(boolean fresh) {
				if (fresh && mImageAdapter != null) {
					mImageAdapter.notifyDataSetChanged();
				} 
			}
		});

	}
	
	

	// 设置是否从保险箱开启
	public static void isStartFromSafeBox(Boolean flag) {
		if (flag != mStartFragment) {
			mStartFragment = flag;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.safeBox_addToSafeBox:
					// Walks every day group and queues each selected file to the upload path plus
					// its name, then clears the selection.
					for (int i = 0; i < imageTime.size(); i++) {
						List<LocalFileData> list2 = imageTime.get(i).getList();
						for (int j = 0; j < list2.size(); j++) {
							if (((LocalObjectData) list2.get(j)).isSelector() && list2.get(j) instanceof LocalFileData) {
								mAppliation.getXmppInteractiveManager().sendMessageXpp(mUploadPathView.getUploadPath()+list2.get(j).getName(), (LocalFileData)list2.get(j),true);
							}
						}
					}
					ReminderToast.show(mContext, R.string.XMPP_uploadstart);
					setSelectAll(false);
				break;

			default:
				break;
		}
		
	}
	
    private OnSelectCountListener mOnSelectCountListener=new OnSelectCountListener(){

		@Override
		public void onSelectCount(int position, int count, int maxCount) {
			// Rows are redrawn first, then every selected photo across all day groups is
			// collected, skipping groups whose list is null.
			mImageAdapter.notifyDataSetChanged();
			List<LocalFileData> list=new ArrayList<LocalFileData>();
			for(int i=0;i<imageTime.size();i++){
				List<LocalFileData> list2=imageTime.get(i).getList();
				if(list2!=null){
					for(int j=0;j<list2.size();j++){
						if(list2.get(j).isSelector()){
							// For a clear request, each photo still selected is removed from the
							// path view instead of being collected.
							if(count==-2){
								mUploadPathView.removeSelectData(list2.get(j));
							}else{
								list.add(list2.get(j));
							}
						}
					}
				}else{
					LogUtils.w("集合为空");
				}
			}
			
			// Safe-box mode only shows the bar for a positive count; otherwise the collected list
			// is passed to the path view.
			if(mStartFragment){
				if(count>0){//选中
					mLlAddToSafeBox.setVisibility(View.VISIBLE);
				}else{
					mLlAddToSafeBox.setVisibility(View.GONE);
				}
			}else{
				mUploadPathView.setSelectList(list);
			}
		}
		
	};
}
