/*
 * Lets the user browse local storage, starting from a list of storage roots, and pick files; mType
 * 0, 1 or 2 decides whether picks go to mUploadPathView, to mAddToSafeBox, or a single torrent is
 * chosen. initData lists the roots and refreshData lists one directory, both rebuilding mList
 * sorted folders-first by the pinyin of the first character. File taps and adapter callbacks
 * (onSelectCount) mirror selection into the active widget. gotoBack climbs one directory, returns
 * to the roots from a root directory, or leaves the fragment from the root list.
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
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.n2.familycloud.R;
import com.n2.familycloud.data.LocalFileData;
import com.n2.familycloud.data.LocalFolderData;
import com.n2.familycloud.data.LocalObjectData;
import com.n2.familycloud.db.N2Database;
import com.n2.familycloud.inface.OnSelectCountListener;
import com.n2.familycloud.thread.DocumentScanThread;
import com.n2.familycloud.ui.adapter.UploadListAdapter;
import com.n2.familycloud.ui.toast.ReminderToast;
import com.n2.familycloud.ui.util.FileIconManager;
import com.n2.familycloud.ui.util.HanziToPinyin;
import com.n2.familycloud.ui.view.AddToSafetyBoxBtn;
import com.n2.familycloud.ui.view.UploadPathView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 本地全部文件选择
 */
public class UploadAllFragment extends UploadBaseFragment implements OnSelectCountListener,View.OnClickListener,AddToSafetyBoxBtn.OnAddToSafetyBoxOrDownloadBt {
	private static final String TAG = "UploadAllFragment";
	private static final boolean BUG = true;
	private Context mContext;
	/**
	 * Directory being listed; null means the storage-root list is shown.
	 */
	private File mCurrentDirectory;
	/**
	 * Set after every listing; with a null directory it tells gotoBack to leave the fragment.
	 */
	private boolean mRootFlag = false;
	/**
	 * Replaced, not cleared, on every navigation; list positions from the adapter index into it.
	 */
	private List<LocalObjectData> mList;
	/**
	 * Storage root paths from DocumentScanThread; isRoot matches against them by exact string
	 * equality.
	 */
	private List<String> mRoots;
	private Button mBackView;
	private TextView mTitleView;
	private ListView mListView;
	private TextView mEmptyTv;
	
	private UploadListAdapter mAdapter;
	private UploadPathView mUploadPathView;
	private AddToSafetyBoxBtn mAddToSafeBox;
	
	/**
	 * 0, 1 or 2; picks the selection target, the adapter constructor and the exit message in
	 * gotoBack.
	 */
	private int mType = 0;
	/**
	 * Last itemCount reported by the adapter, reset to 0 when the selected count is a whole
	 * multiple of it.
	 */
	private int mfileCount = 0;
	private ImageView transfer;
	@Override
	public void onAttach(Activity activity) {
		mContext = activity;
		super.onAttach(activity);
	}
	/**
	 * Must be called before onCreateView, because initView runs initData, which reads mType to set
	 * visibility and build the adapter.
	 */
	public void setType(int type){
		mType = type;
	}
	@SuppressLint("InflateParams")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_upload_video, null);
		initView(v);
		return v;
	}
	@Override
	public void onResume() {
		super.onResume();
		String path = mAppliation.getIceBoxPath();
		// For a non-USB path, mAddToSafeBox takes the path view's current upload path before the
		// path view is switched to the new one; for a USB path only the path view is updated.
		if (!N2Database.isUSBPath(path)) {
			if (BUG) {
				Log.e("","------------> alex----UPloadDocFragment: onResume()-----");
			}
			mAddToSafeBox.setPath(mUploadPathView.getUploadPath());
			mUploadPathView.setUploadpath(path);
		}else {
			mUploadPathView.setUploadpath(path);
		}
		
	}
	private void initView(View v) {
		mEmptyTv = (TextView) v.findViewById(R.id.uploadFragment_no_video);
		mBackView = (Button) v.findViewById(R.id.fragment_uploadvideo_back);
		mTitleView = (TextView) v.findViewById(R.id.fragment_uploadvideo_title);
		transfer = (ImageView) v.findViewById(R.id.fragment_upload_transfer);
		mTitleView.setText(mContext.getString(R.string.choose_file));

		mListView = (ListView) v.findViewById(R.id.fragment_upload_video_content);
		mUploadPathView = (UploadPathView) v.findViewById(R.id.uploadpathview_video);
		mAddToSafeBox = (AddToSafetyBoxBtn) v.findViewById(R.id.addToSafeBox);
		mAddToSafeBox.setOnAddToSafetyBoxOrDownloadBt(this);
		mUploadPathView.setImageView(transfer);
		mUploadPathView.setStype("all");
		mUploadPathView.setText(N2Database.getDisplayName(mAppliation.getIceBoxPath() + ":>"));
		mListView.setEmptyView(mEmptyTv);
		// The adapter is built here, before the item listener that later notifies it is attached.
		initData();
		transfer.setOnClickListener(this);
		mBackView.setOnClickListener(this);
		uploadPathViewListener();
		onItemClickListener();
	}

	private void onItemClickListener() {
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// A folder tap always descends into it; in mType 2 a file tap changes nothing
				// here.
				if (mList.get(position) instanceof LocalFolderData) {
					try {
						mCurrentDirectory = new File(mList.get(position).getPath());
						refreshData();
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else if(mType != 2){
					transfer.setVisibility(View.GONE);
					LocalFileData localFileData = (LocalFileData)mList.get(position);
					
					// The old flag picks the direction: a selected file is removed from the target
					// widget, an unselected one is added.
					boolean select = localFileData.isSelector();
					localFileData.setIsSelector(!select);
					if (select) {
						if (mType == 1) {
							mAddToSafeBox.removeSelectData((LocalFileData)mList.get(position));
						}else {
							mUploadPathView.removeSelectData((LocalFileData)mList.get(position));
						}
							
					} else {
						if (mType == 1) {
							mAddToSafeBox.addSelectData((LocalFileData)mList.get(position));
						}else {
							mUploadPathView.addSelectData((LocalFileData)mList.get(position));
						}
						
					}
					mAdapter.notifyDataSetChanged();
					
					// The transfer icon reappears only in mType 0 and only while the path view is
					// hidden.
					if (mType != 1 ) {
						if (mType == 0) {
							if (mUploadPathView.getVisibility() == View.GONE) {
								transfer.setVisibility(View.VISIBLE);
							}
						}
					}
					
				}
			}
		});
	}

	/**
	 * 监听路径下拉选，刷新时取消所有项选中
	 */
	private void uploadPathViewListener() {
		// A refresh reported by either widget clears the file selections in the current listing.
		mUploadPathView.setOnRefreshListener(new UploadPathView.OnRefreshListener() {
			
			@Override
			public void OnRefresh(boolean isRefresh) {
				if(isRefresh)
					setSelectAll(false);
			}
		});
		
		mAddToSafeBox.setOnRefreshListener(new UploadPathView.OnRefreshListener() {
			
			@Override
			public void OnRefresh(boolean isRefresh) {
				if(isRefresh)
					setSelectAll(false);
			}
		});
	}

	private void initData(){
		// Types 1 and 2 show mAddToSafeBox in place of the path view; type 2 also relabels it and
		// sets its BT button type.
		if(mType == 1){
			mAddToSafeBox.setVisibility(View.VISIBLE);
			mUploadPathView.setVisibility(View.GONE);
		}else if( mType == 2){
			mAddToSafeBox.setText(R.string.upload_add_bt_task);
			mAddToSafeBox.seBtnType(AddToSafetyBoxBtn.BtnType.CatalogSafetyBox);
			mAddToSafeBox.setVisibility(View.VISIBLE);
			mUploadPathView.setVisibility(View.GONE);
		}
		mList = new ArrayList<LocalObjectData>();
		mRoots = DocumentScanThread.getSDCardPath();
		/** 给所有外部sd卡建立文件夹 */
		for (int i = 0; i < mRoots.size(); i++) {
			LocalFolderData fileBean = new LocalFolderData();
			File f = new File(mRoots.get(i));
			// new File never returns null, so only the directory test filters; missing or
			// non-directory roots are skipped.
			if (f == null || !f.isDirectory()) {
				continue;
			}
			// Roots show their full path as the name.
			fileBean.setName(mRoots.get(i));
			fileBean.setPath(f.getAbsolutePath());
			File[] children = f.listFiles();
			// A null listFiles result counts as zero children.
			fileBean.setCount(children == null ? 0 : children.length);
			mList.add(fileBean);
		}
		Collections.sort(mList, new NameComparator());
		// The adapter is created once; later returns to the root list reuse it through setList,
		// while refreshData always builds a new one.
		if(mAdapter == null ){
			if (mType == 1 || mType == 2) {// 添加到巧存，无上传按钮
				if (mType == 1) {
					mAdapter = new UploadListAdapter(mContext, mList, null, this
							,true, false);
				}else {
					mAdapter = new UploadListAdapter(mContext, mList, null, this
							,true, true);
				}
					
				mAddToSafeBox.setVisibility(View.VISIBLE);
				transfer.setVisibility(View.GONE);
				mUploadPathView.setVisibility(View.GONE);
			} else {
				mAdapter = new UploadListAdapter(mContext, mList, mUploadPathView,
					 null,transfer, this,mType == 1);
			}
			mListView.setAdapter(mAdapter);
		}else{
			mAdapter.setList(mList);
			mAdapter.notifyDataSetChanged();
		}
		
		// A null directory with mRootFlag set marks the root list, which gotoBack treats as the
		// exit point.
		mCurrentDirectory = null;
		mRootFlag = true;
	}
	/**
	 * 点击返回按钮时
	 */
	public boolean gotoBack() {
		Log.e("UploadAllFragment", "----->alex -------mCurrentDirectory---------"+mCurrentDirectory);
		// Example: from /storage/sdcard0/DCIM it goes to /storage/sdcard0; from there, if that
		// path is in mRoots, it rebuilds the root list; from the root list it asks the host to
		// leave, with codes depending on mType.
		if (mCurrentDirectory != null) {
				if (isRoot(mCurrentDirectory.getAbsolutePath())) {
					initData();
				}else {
					mCurrentDirectory = mCurrentDirectory.getParentFile();
					refreshData();
				}
		} else if (mRootFlag) {
			if(mType == 1){
				mMessageFromFagmentInterface.receiveMessage(25,1,9, null);
			}else if(mType == 2){//Bt选择界面的文件夹跳转
				mMessageFromFagmentInterface.receiveMessage(39,1,9, null);
			}else{
				mMessageFromFagmentInterface.receiveMessage(25,1,0, null);
			}
		}else {
			initData();
		}
		return true;
	}

	private void refreshData() {
		
		// A null result, for an unreadable directory or a non-directory, is treated as an empty
		// listing.
		File[] fileLits = mCurrentDirectory.listFiles();
		if (fileLits == null) {
			fileLits = new File[0];
		}
		mList = new ArrayList<LocalObjectData>();
		for (int i = 0; i < fileLits.length; i++) {
			// Hidden and unreadable entries are never listed.
			if (fileLits[i].isHidden()) {
				continue;
			}
			if (!fileLits[i].canRead()) {
				continue;
			}
			if (fileLits[i].isDirectory()) {
				LocalFolderData fileBean = new LocalFolderData();
				fileBean.setName(fileLits[i].getName());
				fileBean.setPath(fileLits[i].getAbsolutePath());
				// The count covers all direct children, hidden ones included.
				fileBean.setCount(fileLits[i].listFiles().length);
				mList.add(fileBean);
			} else if (fileLits[i].isFile()) {
				LocalFileData fileBean = new LocalFileData();
				fileBean.setName(fileLits[i].getName());
				fileBean.setPath(fileLits[i].getAbsolutePath());
				fileBean.setSize(fileLits[i].length());
				fileBean.setTime(fileLits[i].lastModified());
				FileIconManager fileIconManager = new FileIconManager();
				fileBean.setFileType(fileIconManager.getFileDataType(fileLits[i].getName()));
				mList.add(fileBean);
			}
		}
		Collections.sort(mList, new NameComparator());
		if (mType == 1 || mType == 2) {// 添加到巧存，无上传路径选择按钮
			if (mType == 1) {
				mAdapter = new UploadListAdapter(mContext, mList, null, this
						,true, false);
			}else {
				mAdapter = new UploadListAdapter(mContext, mList, null, this
						,true, true);
			}
			mAddToSafeBox.setVisibility(View.VISIBLE);
			transfer.setVisibility(View.GONE);
			mUploadPathView.setVisibility(View.GONE);
		} else {
			mAdapter = new UploadListAdapter(mContext, mList, mUploadPathView,
					 null,transfer, this,mType == 1);
		}
		// Each listing gets a fresh adapter over fresh data objects, so selection flags do not
		// carry over between directories.
		mListView.setAdapter(mAdapter);
		mAdapter.notifyDataSetChanged();
		mRootFlag = true;
	}

	private boolean isRoot(String path){
		for(int i = 0 ;i< mRoots.size();i++){
			if(mRoots.get(i).equals(path)){
				return true;
			}
		}
		return false;
	}
	@Override
	public void onSelectCount(int position,int count, int itemCount) {
		if (BUG) {
			Log.e(TAG, "----------->alexmorgan onSelectCount: count  :"+count+";;itemCount =="+itemCount);
		}

			// With nothing selected, type 0 hides mAddToSafeBox while types 1 and 2 show a zero
			// count on it.
			if (count == 0) {
				if (mType != 1 && mType != 2) {
					mAddToSafeBox.setVisibility(View.GONE);
				}else {
					mAddToSafeBox.setSelectCount(count);
				}
			}

		mfileCount = itemCount; 
		// The adapter has already flipped the item's flag, so its new value decides between adding
		// to the mType's target and removing from both widgets.
		if (((LocalFileData)mList.get(position)).isSelector()) {
			if (mType == 1) {
				mAddToSafeBox.addSelectData((LocalFileData)mList.get(position));
			} else if(mType == 0){
				mUploadPathView.addSelectData((LocalFileData)mList.get(position));
			}else if(mType == 2){
				mAddToSafeBox.setSelectCount(count);
			}
		}else {
			mUploadPathView.removeSelectData((LocalFileData) mList.get(position));
			mAddToSafeBox.removeSelectData((LocalFileData) mList.get(position));
		}
		// When the adapter's selected total is a multiple of itemCount, e.g. 0 or 5 with itemCount
		// 5, the file count resets; in type 1 an empty button selection is then fully cleared.
		if (mAdapter.mSelectorCount%itemCount == 0) {
			mfileCount = 0;
			if (mType == 1) {
				if (mAddToSafeBox.getSelectCount() == 0) {
					mAddToSafeBox.removeSelectAll();
				}
			}
		}
		
	}
	/**
	 * 全选或取消全选
	 */
	public void setSelectAll(boolean selectAll) {
		// Only file entries are touched: a flag that differs is set to selectAll; when a file
		// already matches and selectAll is true, every entry's path is removed from the mType's
		// widget.
		for (int i = 0; i < mList.size(); i++) {
			if (mList.get(i) instanceof LocalFileData) {
				if (mList.get(i).isSelector() != selectAll) {
					mList.get(i).setIsSelector(selectAll);
				}else {
					if (selectAll) {
						for (int j = 0; j < mList.size(); j++) {
							if (mType == 1||mType == 2) {
								mAddToSafeBox.removeSelectDataByPath(mList.get(j).getPath());
							}else {
				
								mUploadPathView.removeSelectDataByPath(mList.get(j).getPath());
							}
						}
						
					}
					
				}

			}
		}
		mAdapter.notifyDataSetChanged();
	}
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.fragment_uploadvideo_back:
			gotoBack();
			break;
		case R.id.fragment_upload_transfer:
			mMessageFromFagmentInterface.receiveMessage(9,-100,0, null);
			break;
		default:
			break;
		}
	}
	@Override
	public boolean onKeyBack() {
		gotoBack();
		return true;
	}
		
	/**
	 * Nulls sort last and folders before files; otherwise only the pinyin of each name's first
	 * character is compared, and equal characters return 0, so those entries keep their order
	 * because Collections.sort is stable.
	 */
	private class NameComparator implements Comparator<LocalObjectData> {
		public int compare(LocalObjectData file0, LocalObjectData file1) {
			int flag = 0;
			if (file0 == null && file1 == null) {
				flag = 0;
			} else if (file0 == null) {
				flag = 1;
			} else if (file1 == null) {
				flag = -1;
			} else if ((file0 instanceof LocalFolderData) && (file1 instanceof LocalFileData)) {
				flag = -1;
			} else if ((file1 instanceof LocalFolderData) && (file0 instanceof LocalFileData)) {
				flag = 1;
			} else {

				String str1 = file0.getName().substring(0, 1);
				str1 = HanziToPinyin.getPinyin(str1);
				char str1array = str1.charAt(0);

				String str2 = file1.getName().substring(0, 1);
				str2 = HanziToPinyin.getPinyin(str2);
				char str2array = str2.charAt(0);

				if (str1array > str2array) {
					flag = 1;
				} else if (str1array < str2array) {
					flag = -1;
				}
			}
			return flag;
		}
	}
	@Override
	public void AddToSafetyBoxOrDownloadBt() {
		// The adapter's chosen BT item is forwarded to the host only if its path ends in .torrent;
		// otherwise an error toast is shown.
		LocalObjectData objectData = mAdapter.getSelectBtData();
		String path = objectData.getPath();
		if (path != null && path.endsWith(".torrent")) {
			ReminderToast.show(mContext, R.string.thunder_bt_checking);
			mMessageFromFagmentInterface.receiveMessage(56,8,8, objectData);
		} else {
			ReminderToast.show(mContext, R.string.thunder_select_bt_error);
		}
	}
}
