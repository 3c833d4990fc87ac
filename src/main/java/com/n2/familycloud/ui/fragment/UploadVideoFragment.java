/*
 * Shows the device's video files in a selectable list so the user can pick files for upload to a
 * chosen path or into the safety box. onCreateView runs initView, which wires the views and
 * listeners and then calls initData to load the list and build the UploadListAdapter. After that,
 * onCreateView applies the "showUploadPathView" argument. The mStartFragment flag from
 * isStartFromSafeBox decides whether selections from onSelectCount go to mAddToSafeBox or
 * mUploadPathView. Refresh callbacks from either target clear all selections, and the back and
 * transfer clicks are forwarded as numeric messages.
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
 * Passes itself to the adapter so selection changes come back through onSelectCount.
 */
public class UploadVideoFragment extends UploadBaseFragment implements OnSelectCountListener, View.OnClickListener{
	private static final String TAG = "UploadVideoFragment";
	
	/** 上下文对象 */
	private Context mContext;
	/** 上传列表View */
	private ListView mListView;
	/** 无媒体文件 */
	private TextView mEmptyTv;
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
	/** 标志 是否是从保险箱跳转过来 */
	private Boolean mStartFragment = false;
	
	@Override
	public void onAttach(Activity activity) {
		// Stores the activity as the context before initView needs it for the adapter and
		// resources.
		mContext = activity;
		super.onAttach(activity);
	}

	@SuppressLint("InflateParams")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View contentView = inflater.inflate(R.layout.fragment_upload_video, null);
		//初始化 View 与数据
		this.initView(contentView);
	    // Calls toString on the result directly, so the "showUploadPathView" argument must be
	    // present.
	    String name = this.getArguments().getString("showUploadPathView").toString();
	    // Because initData has already run inside initView, a value containing "101" shows the
	    // path view even in safety-box mode.
	    if (name.contains("101")) {
	    	//返回101时显示修改路径菜单项
	    	mUploadPathView.setVisibility(View.VISIBLE);
	    	transfer.setVisibility(View.GONE);
		}
		return contentView;
	}

	// 初始化View
	private void initView(View contentView) {
		mEmptyTv = (TextView) contentView.findViewById(R.id.uploadFragment_no_video);
		mListView = (ListView) contentView.findViewById(R.id.fragment_upload_video_content);
		transfer = (ImageView) contentView.findViewById(R.id.fragment_upload_transfer);
		mBtnBack = (Button) contentView.findViewById(R.id.fragment_uploadvideo_back);
		//保险箱按钮
		mAddToSafeBox = (AddToSafetyBoxBtn) contentView.findViewById(R.id.addToSafeBox);
		//上传文件路径选择界面
		mUploadPathView = (UploadPathView) contentView.findViewById(R.id.uploadpathview_video);
		// Gives the path view the transfer icon, and passes the same icon to the adapter in normal
		// mode.
		mUploadPathView.setImageView(transfer);
		//设置上传路径界面的文字
		mUploadPathView.setText(getResources().getString(R.string.upload_path_video));
		//设置上传文件路径选择界面的显示类型
		mUploadPathView.setStype("video");
		//上传文件路径选择界面 监听事件
		this.uploadPathViewListener();
		mBtnBack.setOnClickListener(this);
		transfer.setOnClickListener(this);
		// Data is loaded here, before onCreateView checks its arguments, which is the reverse of
		// the music screen's order.
		this.initData();
	}
	
	//上传文件路径选择界面 监听事件
	private void uploadPathViewListener(){
		//上传路径(list) 刷新 监听事件
		mUploadPathView.setOnRefreshListener(new UploadPathView.OnRefreshListener() {
			@Override
			public void OnRefresh(boolean fresh) {
				if (fresh) {
					// A true refresh clears every item's selection; false does nothing.
					setSelectAll(false);
				}
			}
		});
		//保险箱 刷新 监听事件
		mAddToSafeBox.setOnRefreshListener(new UploadPathView.OnRefreshListener() {
			@Override
			public void OnRefresh(boolean fresh) {
				if (fresh) {
					setSelectAll(false);
				}
			}
		});
	}
	
	//数据加载
	private void initData() {
		// Read on the UI thread and shared with the adapter, which shows flag changes made to
		// these items.
		mList = N2MediaStoryDatabase.getVideoData(mContext);
		mEmptyTv.setText(R.string.text_noUpload_video);
		mListView.setEmptyView(mEmptyTv);
		
		//如果从保险箱跳转过来
		if(mStartFragment){
			// Safety-box mode: the adapter has no path view or transfer icon, and only the
			// safety-box button is shown.
			mAdapter = new UploadListAdapter(mContext,mList,null, this,mStartFragment);
			mAddToSafeBox.setVisibility(View.VISIBLE);
			transfer.setVisibility(View.GONE);
			mUploadPathView.setVisibility(View.GONE);
		}else{
			// Normal mode hands the path view and transfer icon to the adapter.
			mAdapter = new UploadListAdapter(mContext,mList,mUploadPathView, null,transfer, this,mStartFragment);
		}
		
		mListView.setAdapter(mAdapter);
	}

	@Override
	public void onResume() {
		super.onResume();
		String  path = mAppliation.getIceBoxPath();
		//判断上传路径是否是USB 文件
		if(!N2Database.isUSBPath(path)){
			Log.e("","------------> dev----UPloadVideoFragment: onResume()-----");
			//保险箱 上传 设置base path
			mAddToSafeBox.setPath(mUploadPathView.getUploadPath());
			mUploadPathView.setUploadpath(path);
		}else{
			mUploadPathView.setUploadpath(path);
		}
	}
	
	// 视频文件 选中监听事件
	@Override
	public void onSelectCount(int position, int count, int itemCount) {
		// A set flag adds the item to the target for the current mode. A cleared flag removes it
		// from both lists.
		if(((LocalFileData)mList.get(position)).isSelector()){
			//判断是否从保险箱过来的
			if(mStartFragment){
				mAddToSafeBox.addSelectData((LocalFileData)mList.get(position));
			}else{
				//添加选中的上传文件到list中
				mUploadPathView.addSelectData((LocalFileData)mList.get(position));
			}
		}else{
			//从保险箱的list中删除对应的文件
			mAddToSafeBox.removeSelectData((LocalFileData)mList.get(position));
			//从上传的list中删除对应的文件
			mUploadPathView.removeSelectData((LocalFileData)mList.get(position));
		}
		// The remainder is 0 when none or all items are counted; with 4 items, a count of 0 or 4
		// qualifies. In safety-box mode, if the safety box holds nothing, its selection is also
		// cleared.
		if(mAdapter.mSelectorCount % mList.size() == 0 && mStartFragment 
				&& mAddToSafeBox.getSelectCount() == 0){
			mAddToSafeBox.removeSelectAll();
		}
	}

	//返回按钮 返回上级菜单
	public boolean gotoBack() {
		if(mStartFragment){
			// Message 25 carries 9 as its third argument in safety-box mode and 0 otherwise; the
			// return is always true.
			mMessageFromFagmentInterface.receiveMessage(25, 1, 9, null);
		}else{
			mMessageFromFagmentInterface.receiveMessage(25, 1, 0, null);
		}
		return true;
	}

	//返回与上传按钮监听事件
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.fragment_uploadvideo_back:
			this.gotoBack();
			break;
		case R.id.fragment_upload_transfer:
			// The transfer icon forwards message 9 with -100.
			mMessageFromFagmentInterface.receiveMessage(9, -100, 0, null);
			break;
		default:
			break;
		}
	}
	
	//设置 全选与全不选
	public void setSelectAll(boolean state) {
		for (int i = 0; i < mList.size(); i++) {
			// Items whose flag differs from state are switched. An already matching item, when
			// state is true, removes every item's path from the active target. The list is then
			// redrawn.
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
		mAdapter.notifyDataSetChanged();
	}
	
	public void isStartFromSafeBox(Boolean flag){
		// Always overwritten; initData reads the flag only at view creation, so set it before that
		// to pick the adapter.
		mStartFragment = flag;
	 }

	@Override
	public boolean onKeyBack() {
		// Always consumes the back key after sending the back message.
		this.gotoBack();
		return true;
	} 
}
