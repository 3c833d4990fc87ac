/*
 * Lets the user pick documents on the device, either to upload them or, when started from the
 * safety box, to add them there. A background scan thread posts each document it finds to a UI
 * handler, which adds it to the list the adapter shows. The adapter reports each selection change
 * here. The change is copied into the upload path view or the safety box button, and a refresh
 * from either of them clears all selections. isStartFromSafeBox has to be called before the view
 * is created, because initData reads the flag once to choose the adapter and the visible controls.
 */
package com.n2.familycloud.ui.fragment;

import a_vcard.android.util.Log;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import com.n2.familycloud.inface.OnSelectCountListener;
import com.n2.familycloud.thread.DocumentScanThread;
import com.n2.familycloud.ui.adapter.UploadListAdapter;
import com.n2.familycloud.ui.view.AddToSafetyBoxBtn;
import com.n2.familycloud.ui.view.UploadPathView;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("HandlerLeak")
public class UploadDocFragment extends UploadBaseFragment implements OnSelectCountListener,View.OnClickListener{

	private TextView mEmptyTv,mTitleView;
	private ListView mListView;
	private List<LocalObjectData> mList;
	private UploadListAdapter mAdapter;
	private Button mBtnBack;
	private UploadPathView mUploadPathView;
	private AddToSafetyBoxBtn mAddToSafeBox;
	private ImageView transfer;
	/**
	 * Set through isStartFromSafeBox; when true, the screen shows the add-to-safety-box button in
	 * place of the transfer icon and the upload path view.
	 */
	private Boolean mStartFragment = false;
 
	@SuppressLint("InflateParams")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View contentView = null;
		contentView = inflater.inflate(R.layout.fragment_upload_video, null);
		initView(contentView);
		// The argument bundle must hold a showUploadPathView string, or this line throws. Any
		// value containing 101 shows the path view and hides the transfer icon, which overrides
		// the visibility initData has just set.
		if(getArguments().getString("showUploadPathView").toString().contains("101")){
			mUploadPathView.setVisibility(View.VISIBLE);
			transfer.setVisibility(View.GONE);
		}
		return contentView;
	}

	private void initView(View contentView){
		mEmptyTv = (TextView) contentView.findViewById(R.id.uploadFragment_no_video);
		mTitleView = (TextView) contentView.findViewById(R.id.fragment_uploadvideo_title);
		transfer = (ImageView) contentView.findViewById(R.id.fragment_upload_transfer);
		mTitleView.setText(mContext.getString(R.string.choose_doc));
		mListView = (ListView) contentView.findViewById(R.id.fragment_upload_video_content);
		mBtnBack = (Button) contentView.findViewById(R.id.fragment_uploadvideo_back);
		mAddToSafeBox = (AddToSafetyBoxBtn) contentView.findViewById(R.id.addToSafeBox);
		mUploadPathView = (UploadPathView) contentView.findViewById(R.id.uploadpathview_video);
		mUploadPathView.setImageView(transfer);
		mUploadPathView.setStype("doc");
		mUploadPathView.setText(getResources().getString(R.string.upload_path_doc));
		initData();
		uploadPathViewListener();
		mBtnBack.setOnClickListener(this);
		transfer.setOnClickListener(this);
	}

	private void uploadPathViewListener(){
		mUploadPathView.setOnRefreshListener(new UploadPathView.OnRefreshListener() {
			@Override
			public void OnRefresh(boolean fresh) {
				// A true refresh clears the selected flag on every listed document and redraws the
				// list.
				if(fresh){
					setSelectAll(false);
				}
			}
		});

		mAddToSafeBox.setOnRefreshListener(new UploadPathView.OnRefreshListener() {
			@Override
			public void OnRefresh(boolean fresh) {
				if(fresh){
					setSelectAll(false);
				}
			}
		});

	}
	private void initData(){
		mList = new ArrayList<LocalObjectData>();
		// The adapter is built differently for each mode: safety-box mode gives it no path view,
		// while upload mode gives it the path view and the transfer icon.
		if(mStartFragment){
			mAdapter =  new UploadListAdapter(mContext, mList, null, this, mStartFragment);
			mAddToSafeBox.setVisibility(View.VISIBLE);
			transfer.setVisibility(View.GONE);
			mUploadPathView.setVisibility(View.GONE);
		}else{
			mAdapter =  new UploadListAdapter(mContext, mList, mUploadPathView, null,transfer, this, mStartFragment);
		}
		mListView.setAdapter(mAdapter);
		// scan results arrive through mUIHandler
		DocumentScanThread mDocumentScanThread = new DocumentScanThread(mContext, mUIHandler);
		mDocumentScanThread.start();
	}

	@Override
	public void onResume() {
		super.onResume();
		String path = mAppliation.getIceBoxPath();
		// For a non-USB path, the safety box button first gets the path view's current upload
		// path, and only then is the path view set to the application's path. The button therefore
		// gets the previous value.
		if(!N2Database.isUSBPath(path)){
			Log.e("", "------------> dev----UPloadDocFragment: onResume()-----");
			mAddToSafeBox.setPath(mUploadPathView.getUploadPath());
			mUploadPathView.setUploadpath(path);
		}
		else
		{
			mUploadPathView.setUploadpath(path);
		}
	}

	private Handler mUIHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Message 1000 carries one scanned LocalObjectData in obj. The empty text and empty
			// view are set on each result, not before the scan.
			case 1000:
				// one scanned document found
				mList.add((LocalObjectData) msg.obj);
				mEmptyTv.setText(R.string.text_noUpload_doc);
				mListView.setEmptyView(mEmptyTv);
				mAdapter.notifyDataSetChanged();
				break;
			}
		};
	};
	@Override
	public void onSelectCount(int position, int count,int itemCount) {
		if(((LocalFileData) mList.get(position)).isSelector() ){
			if(mStartFragment){
				mAddToSafeBox.addSelectData((LocalFileData) mList.get(position));
			}else{
				mUploadPathView.addSelectData((LocalFileData) mList.get(position));
			}
		}else{
			mAddToSafeBox.removeSelectData(((LocalFileData) mList.get(position)));
			mUploadPathView.removeSelectData(((LocalFileData) mList.get(position)));
		}
		// mList.size() is nonzero here because position indexed into it above. In safety-box mode,
		// a selected count that is a multiple of the size clears the button when it holds nothing;
		// with 3 items, a count of 0 or 3 gives remainder 0.
		if(mAdapter.mSelectorCount % mList.size() == 0 && mStartFragment && mAddToSafeBox.getSelectCount() == 0){
			mAddToSafeBox.removeSelectAll();
		}

	}

	@Override
	public boolean onKeyBack() {
		gotoBack();
		return true;
	}

	/**
	 * The host message carries 9 in safety-box mode and 0 otherwise; true is returned either way,
	 * so the back press counts as handled.
	 */
	public boolean gotoBack(){
		if(mStartFragment){
			mMessageFromFagmentInterface.receiveMessage(25 , 1, 9,null);
		}else{
			mMessageFromFagmentInterface.receiveMessage(25 , 1, 0,null);
		}
		return true;
	}

	/**
	 * Each item whose flag differs from state is flipped. If state is true and an item is already
	 * selected, every listed path is removed from the active target. For example, with two items,
	 * only the first selected, and state true: at i=0 both paths are removed, and at i=1 the
	 * second item is flipped to selected.
	 */
	public void setSelectAll(boolean state){
		for(int i=0 ; i<mList.size() ;i++  ){
			if(mList.get(i).isSelector() !=  state){
				mList.get(i).setIsSelector(state);
			}else{
				if(state){
					for(int j=0 ; j<mList.size() ; j++){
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


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.fragment_uploadvideo_back:
			gotoBack();
			break;
		case R.id.fragment_upload_transfer:
			// The transfer icon sends the host message 9 with -100.
			mMessageFromFagmentInterface.receiveMessage(9 , -100, 0,null);
			break;
		default:
			break;
		}
	}
	/**
	 * Takes effect only if called before onCreateView, since the flag is read while the views are
	 * built.
	 */
	public void isStartFromSafeBox(Boolean flag) {
		if(flag != mStartFragment){
			mStartFragment = flag;
		}
	}
}
