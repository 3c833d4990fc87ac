/*
 * Shows the device's audio files in a selectable list so the user can pick files for upload,
 * either to a chosen upload path or into the safety box. onCreateView inflates the layout,
 * initView wires the views and refresh listeners, and initData loads the list and builds an
 * UploadListAdapter. The adapter is built one of two ways, chosen by the mStartFragment flag that
 * isStartFromSafeBox sets. The adapter reports each selection change to onSelectCount, which
 * mirrors the chosen LocalFileData into mAddToSafeBox or mUploadPathView. Refresh callbacks from
 * either target clear the list's selection, and the back and transfer clicks are forwarded as
 * numeric messages to mMessageFromFagmentInterface.
 */
package com.n2.familycloud.ui.fragment;

import a_vcard.android.util.Log;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.n2.familycloud.R;
import com.n2.familycloud.data.LocalFileData;
import com.n2.familycloud.data.LocalObjectData;
import com.n2.familycloud.db.N2Database;
import com.n2.familycloud.db.N2MediaStoryDatabase;
import com.n2.familycloud.inface.OnSelectCountListener;
import com.n2.familycloud.ui.adapter.UploadListAdapter;
import com.n2.familycloud.ui.view.AddToSafetyBoxBtn;
import com.n2.familycloud.ui.view.UploadPathView;

import java.util.List;

/**
 * Passes itself to the adapter as the OnSelectCountListener, so every item tap comes back through
 * onSelectCount.
 */
public class UploadMusicFragment extends UploadBaseFragment implements OnSelectCountListener, View.OnClickListener{

	/** 上下文对象 */
	private Context mContext;
	/** 上传列表View */
	private ListView mListView;
	/** 无媒体文件 */
	private TextView mEmptyTv;
	/** 顶部 标题View */
	private TextView mTitleView;
	/** 顶部 返回按钮 */
	private Button mBtnBack;
	/** 确认上传按钮 */
	private ImageView transfer;
	/** 上传列表 数据集 */
	private List<LocalObjectData> mList;
	/** 加入保险箱按钮 */ 
	private AddToSafetyBoxBtn mAddToSafeBox;
	/** 上传文件路径选择界面 */
	private UploadPathView mUploadPathView;
	/** 适配器对象 */
	private UploadListAdapter mAdapter;
	
	/** 标志 是否是从保险箱页跳转过来 */
	private Boolean mStartFragment = false;
	
	@Override
	public void onAttach(Activity activity) {
		// Stores the activity as the context before initView and initData need it for strings and
		// the adapter.
		mContext = activity;
		super.onAttach(activity);
	}

	@SuppressLint("InflateParams")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Reuses the video upload layout; the music title and empty text set later are what make
		// it an audio list.
		View contentView = inflater.inflate(R.layout.fragment_upload_video, null);
		//初始化 View
		this.initView(contentView);
	    // Arguments must already be set, since getArguments() is used directly; a missing
	    // "showUploadPathView" value leaves the default visibility.
	    String name = this.getArguments().getString("showUploadPathView");
	    if(name != null){
	    // Any value containing "101" shows the path view and hides the transfer icon.
	    if (name.contains("101")) {
	    	//返回101时显示修改路径菜单项
	    	mUploadPathView.setVisibility(View.VISIBLE);
	    	transfer.setVisibility(View.GONE);
		   }
	    }
		//初始化数据
	    this.initData();
		return contentView;
	}

	private void initView(View contentView) {
		mEmptyTv = (TextView) contentView.findViewById(R.id.uploadFragment_no_video);
		mTitleView = (TextView) contentView.findViewById(R.id.fragment_uploadvideo_title);
		mTitleView.setText(mContext.getString(R.string.choose_music));
		mBtnBack = (Button) contentView.findViewById(R.id.fragment_uploadvideo_back);
		mListView = (ListView) contentView.findViewById(R.id.fragment_upload_video_content);
		transfer = (ImageView) contentView.findViewById(R.id.fragment_upload_transfer);
		mAddToSafeBox = (AddToSafetyBoxBtn) contentView.findViewById(R.id.addToSafeBox);
		//得到 上传文件路径选择界面
		mUploadPathView = (UploadPathView) contentView.findViewById(R.id.uploadpathview_video);
		mUploadPathView.setImageView(transfer);
		//设置上传文件路径选择界面的显示类型
		mUploadPathView.setStype("music");
		//设置上传路径界面的文字
		mUploadPathView.setText(getResources().getString(R.string.upload_path_music));
		mBtnBack.setOnClickListener(this);
		transfer.setOnClickListener(this);
		//上传文件路径选择界面 监听事件
		this.uploadPathViewListener();
	}
	
	//上传文件路径选择界面 监听事件
	private void uploadPathViewListener(){
			//上传路径(list) 刷新 监听事件
			mUploadPathView.setOnRefreshListener(new UploadPathView.OnRefreshListener() {
				@Override
				public void OnRefresh(boolean fresh) {
					if (fresh) {
						// A refresh reporting true clears every item's selection; false is
						// ignored.
						setSelectAll(false);
					}
				}
			});
			//保险箱 刷新 监听事件
			mAddToSafeBox.setOnRefreshListener(new UploadPathView.OnRefreshListener() {
			@Override
			public void OnRefresh(boolean fresh) {
				if (fresh) {
					// Same handling as the path view's refresh, so either target can reset the
					// list.
					setSelectAll(false);
				}
			}
		});
	}

	//数据加载
	private void initData() {
		// Loaded on the UI thread; the adapter shares this list, so later changes to an item's
		// selector flag show after notifyDataSetChanged.
		mList = N2MediaStoryDatabase.getAudioData(mContext);
		mEmptyTv.setText(R.string.text_noUpload_music);
		mListView.setEmptyView(mEmptyTv);
		
		//如果从保险箱跳转过来
		if(mStartFragment){
			// Safety-box mode builds the adapter without the path view or transfer icon and leaves
			// only the safety-box button visible.
			mAdapter = new UploadListAdapter(mContext,mList,null, this,mStartFragment);
			mAddToSafeBox.setVisibility(View.VISIBLE);
			transfer.setVisibility(View.GONE);
			mUploadPathView.setVisibility(View.GONE);
		}else{
			// Normal mode gives the adapter the path view and transfer icon instead.
			mAdapter = new UploadListAdapter(mContext,mList,mUploadPathView, null,transfer, this,mStartFragment);
		}
		mListView.setAdapter(mAdapter);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Only a non-USB IceBox path gives the safety box a base path. The safety box is given the
		// path view's previous upload path before setUploadpath overwrites it, so swapping the two
		// calls would hand it the IceBox path instead.
		String  path = mAppliation.getIceBoxPath();
		//判断上传路径是否是USB 文件
		if(!N2Database.isUSBPath(path)){
			Log.e("","------------> dev----UPloadMusicFragment: onResume()-----");
			//保险箱 上传 设置base path
			mAddToSafeBox.setPath(mUploadPathView.getUploadPath());
			mUploadPathView.setUploadpath(path);
		}else{
			mUploadPathView.setUploadpath(path);
		}
	}
	
	// 媒体文件 选中监听事件
	@Override
	public void onSelectCount(int position, int count, int itemCount) {
		Log.e(null, "---------->dev :count   itemCount "+count+"  ; "+itemCount);
		// A set flag adds the item to the target for the current mode. A cleared flag removes it
		// from both targets whatever the mode.
		if(((LocalFileData)mList.get(position)).isSelector()){
			if(mStartFragment){
				mAddToSafeBox.addSelectData((LocalFileData)mList.get(position));
			}else{
				mUploadPathView.addSelectData((LocalFileData)mList.get(position));
			}
		}else{
			mAddToSafeBox.removeSelectData((LocalFileData)mList.get(position));
			mUploadPathView.removeSelectData((LocalFileData)mList.get(position));
		}
		// The remainder is 0 when no item or every item is counted; with 5 items, a count of 0 or
		// 5 qualifies. In safety-box mode with an empty safety-box selection, the safety box then
		// drops its whole selection.
		if(mAdapter.mSelectorCount % mList.size() == 0 && mStartFragment 
				&& mAddToSafeBox.getSelectCount() == 0){
			mAddToSafeBox.removeSelectAll();
		}
	}
	
	/**
	 * Sends message 25 with a third argument of 9 in safety-box mode and 0 otherwise, and always
	 * reports the back press as handled.
	 */
	public boolean gotoBack() {
		if(mStartFragment){
			mMessageFromFagmentInterface.receiveMessage(25, 1, 9, null);
		}else{
			mMessageFromFagmentInterface.receiveMessage(25, 1, 0, null);
		}
		return true;
	}

	
	//设置 全选与全不选
	public void setSelectAll(boolean state) {
		// An item whose flag differs from state is switched. An item already matching a true state
		// removes every item's path from the active target. With state false and items [selected,
		// unselected], only the first is cleared.
		for (int i = 0; i < mList.size(); i++) {
			if (mList.get(i).isSelector() != state) {
				// 改变选中状态
				mList.get(i).setIsSelector(state);
			}else{
				if (state) {
					for (int j = 0; j < mList.size(); j++) {
						if(mStartFragment){
							mAddToSafeBox.removeSelectDataByPath(mList.get(j).getPath());
						}else{
							mUploadPathView.removeSelectDataByPath(mList.get(j).getPath());
						}
					}
				}
			}
		}
		// Redraws the list after the flags change in place.
		mAdapter.notifyDataSetChanged();
	}
	
	/**
	 * initData reads the flag once, when the view is created, so it must be set before then to
	 * pick the adapter and controls. onSelectCount, setSelectAll and gotoBack read it each time
	 * they run.
	 */
	public void isStartFromSafeBox(Boolean flag){
		//判断 标志 是否一致
			if(flag != mStartFragment){
				mStartFragment = flag;
			}
	 }
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.fragment_uploadvideo_back:
			this.gotoBack();
			break;
		case R.id.fragment_upload_transfer:
			// The transfer icon sends message 9 with -100 and 0.
			mMessageFromFagmentInterface.receiveMessage(9, -100, 0, null);
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onKeyBack() {
		// The back key is always consumed here, so the host never handles it itself.
		this.gotoBack();
		return true;
	} 
}
