/*
 * Shows a browsable catalog of disks and folders and lets the user pick a file whose name ends in
 * torrent to hand to the host activity. The top level lists disks from N2Database. Opening a disk
 * or folder either reads the next level from the local database, keyed by mMntDir and mFolderId,
 * or, for USB and SD-card discs, sends a path request through XmppSendor whose listing comes back
 * on mUIHandler as message -11. Back navigation, sorting and refresh callbacks rebuild mList and
 * the BtCatalogAdapter from mMntDir, mFolderId, mUserFolderID and mOrder, and the adapter's USB
 * flag decides which source is used. A folder saved in the "n2_search" preferences is opened on
 * every resume.
 */
package com.n2.familycloud.ui.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.n2.familycloud.R;
import com.n2.familycloud.appliation.HybroadApplication;
import com.n2.familycloud.data.CloudDiscData;
import com.n2.familycloud.data.CloudFileData;
import com.n2.familycloud.data.CloudFolderData;
import com.n2.familycloud.data.CloudObjectData;
import com.n2.familycloud.db.FileDataManager;
import com.n2.familycloud.db.N2Database;
import com.n2.familycloud.db.N2Database.Order;
import com.n2.familycloud.inface.InterfaceCollection.RefreshCatalogUSBListener;
import com.n2.familycloud.inface.OnSelectCountListener;
import com.n2.familycloud.inface.OrderInterface;
import com.n2.familycloud.inface.XMPPCallback.CallbackState;
import com.n2.familycloud.ui.ImagePlayerActivity;
import com.n2.familycloud.ui.SearchActivity;
import com.n2.familycloud.ui.adapter.BtCatalogAdapter;
import com.n2.familycloud.ui.toast.ReminderToast;
import com.n2.familycloud.ui.util.ExternalDiskManager;
import com.n2.familycloud.ui.util.OrderUtils;
import com.n2.familycloud.ui.util.RefreshDatabaseForSambaUtil;
import com.n2.familycloud.ui.util.RefreshUIUtils;
import com.n2.familycloud.ui.util.RefreshUIUtils.OnRefreshResult;
import com.n2.familycloud.ui.util.StringUtils;
import com.n2.familycloud.ui.view.AddToSafetyBoxBtn;
import com.n2.familycloud.ui.view.AddToSafetyBoxBtn.BtnType;
import com.n2.familycloud.ui.view.AddToSafetyBoxBtn.OnAddToSafetyBoxOrDownloadBt;
import com.n2.familycloud.ui.view.AutoListView;
import com.n2.familycloud.ui.view.AutoListView.OnRefreshListener;
import com.n2.familycloud.ui.view.CataloadMorePopWindow;
import com.n2.familycloud.ui.view.CataloadMorePopWindow.AddType;
import com.n2.familycloud.ui.view.CataloadMorePopWindow.DismissResultListener;
import com.n2.familycloud.ui.view.CatalogCreateFilePopWindow;
import com.n2.familycloud.ui.view.HeaderSortView;
import com.n2.familycloud.ui.view.SearchView.ListSearchViewType;
import com.n2.familycloud.ui.view.ShareFromMePopWindow;
import com.n2.familycloud.xmpp.ParseAppCommand;
import com.n2.familycloud.xmpp.XmppSendor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class BTCatalogFragment extends XMPPFragment implements OnClickListener,
		OrderInterface, OnAddToSafetyBoxOrDownloadBt,RefreshCatalogUSBListener {
	private static final boolean BUG = true;
	private final static String TAG = "CatalogFragment";
	/**
	 * Message codes handled by mUIHandler; STOP_REFRESH is also passed to the host through
	 * receiveMessage when no files are selected.
	 */
	private final int START_SEARCH = 201;
	private final int STOP_REFRESH = 100; // 结束刷新通知
	private final int REFRESH_CARPAGE_DATA = 256;
	private final int REFRESH_DISK_DATA = 257;
	private final int MERGE_UPDATE_USBCATALOG = 259;
	private final int REFRESH_SAMBA_DATA = 260;
	private int mSelectCount = 0; // 已选文件数+文件夹
	private int searchFileId;
	/**
	 * Mount directory of the disc browsed through the database; null means the disk list is shown,
	 * and updateCurrentFolderData, order and onKeyDown use that to choose between reloading a
	 * folder and calling initData.
	 */
	private String mMntDir = null;
	private Order mOrder = Order.nameAsc;
	private BtCatalogAdapter mAdapter;
	private HeaderSortView mHeaderSortView;
	private AddToSafetyBoxBtn mAddToSafeBox;
	private LinearLayout mCatalogView;
	private AutoListView mListView;
	private RelativeLayout mHeaderView;
	private ImageView mBackIV; 
	private ImageView mAddIV;
	private TextView mFolderNameTV;
	private List<CloudObjectData> mList;
	/**
	 * Id of the shown folder within mMntDir; 1 is a disc root, and 0 keeps
	 * updateDataFromSelectItem from loading a listing.
	 */
	private int mFolderId; // 记录现在查看的目录id
	private Context mContext;
	/**
	 * Name of the USB or SD-card disc last opened, restored as the title when back navigation
	 * reaches that disc's top level.
	 */
	private String mSDcardOrUsb = null;
	/**
	 * Device path last requested for USB or SD-card browsing; back navigation trims its last
	 * segment and re-requests it.
	 */
	private String mUSBRquestPath = null;
	private CatalogCreateFilePopWindow mCatalogCreateFilePopWindow;
	private RelativeLayout mCarpageView;
	private CataloadMorePopWindow mCataloadMorePopWindow;
	private TextView mCarpageInfo;
	private ImageView mCarpageIcon;
	private int mCarpageCount = 0;
	/**
	 * Set to 1 on entering a disc; a parent id below it makes back navigation return to the disk
	 * list.
	 */
	private int mMinFolderID = 0; //最小的folderID

	/**
	 * User folder id from N2Database.getUserFolderID for internal discs, -1 for external ones and
	 * 0 after initData; values above zero become the adapter's boolean flag, and when not -1 the
	 * user folder is treated as the content of root id 1.
	 */
	private int mUserFolderID = 0 ;
	boolean isInformation =true;
	/**
	 * Search target read by showSearchData; -1 with an empty mount dir means the fragment was not
	 * opened from a search, otherwise the first back press resets to the disk list.
	 */
	private int searchId  = -1;
	private String searchMntDir = "";
	private SharedPreferences mSharedPreferences;
	/**
	 * Acts on the more-popup choice: Transfer sends the host message 9, FileSort shows the sort
	 * header, CreateFile opens the create-file popup on the current path.
	 */
	private CataloadMorePopWindow.DismissResultListener mDismissResultListener = new DismissResultListener() {
		@Override
		public void onResult(AddType type) {
			switch (type) {
			case Transfer:				
				mMessageFromFagmentInterface.receiveMessage(9, 0, 0, null);
				break;
			case FileSort:
				mHeaderSortView.setVisibility(View.VISIBLE);
				break;
			case CreateFile:
				if (mCatalogCreateFilePopWindow == null) {
					mCatalogCreateFilePopWindow = new CatalogCreateFilePopWindow(mContext);
				}
				String path;
				// While browsing USB or SD-card the device path is used as is; otherwise the path
				// is resolved from the database folder id.
				if(mAdapter.getIsUsbDisc() && !"".equals(mUSBRquestPath) && mUSBRquestPath != null){
					path = mUSBRquestPath;
				}else{
					path = N2Database.getFolderAbsolutePath(mMntDir, mFolderId);
				}
				if (false == mCatalogCreateFilePopWindow.isShowing() && path != null) {
					// At a disc root with a user folder, new files go under a folder named after
					// the user, so mount dir /d and user u give /d/u.
					if(path.equals(mMntDir) && mUserFolderID !=-1){
						path = path+"/"+mAppliation.getUserName();
					}
					Log.e("CatalogFragment","---->tang ---Create Path--path--------"+path);
					mCatalogCreateFilePopWindow.setPath(path);
					mCatalogCreateFilePopWindow.showAsDropDown(mAddIV, 0, 0);
				} else {
					// Reached when the popup is already showing or no path was found, so a second
					// tap closes it.
					mCatalogCreateFilePopWindow.dismiss();
				}
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * Keeps the add button in step with the selection: with no files selected the host gets
	 * STOP_REFRESH carrying fileSize, otherwise the button shows the BT task label. Only the file
	 * count is stored; the total in sum is not used.
	 */
	private OnSelectCountListener mSelectCountListener = new OnSelectCountListener() {
		@Override
		public void onSelectCount(int sum, int fileSum, int fileSize) {
			mSelectCount = fileSum;
			if (mSelectCount == 0) {
				mMessageFromFagmentInterface.receiveMessage(STOP_REFRESH, 0, fileSize, null);
			} else {
				mAddToSafeBox.setText(R.string.upload_add_bt_task);
				mAddToSafeBox.setVisibility(View.VISIBLE);
			}
			mAddToSafeBox.setSelectCount(fileSum);
		}
	};
	private RefreshUIUtils mRefreshUIUtils;

	@SuppressLint("HandlerLeak")
	private Handler mUIHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case START_SEARCH:
				Intent intent = new Intent(mContext,SearchActivity.class);
				getActivity().startActivity(intent);
				getActivity().overridePendingTransition(R.anim.activity_no_anim, R.anim.activity_no_anim);
				break;
			case STOP_REFRESH:
				mListView.setRefreshFinish();
				break;
			case REFRESH_CARPAGE_DATA:
				// obj must be a Long byte size; arg1 above zero picks the pressed icon, and the
				// text joins mCarpageCount with the formatted size.
				if (msg.obj instanceof Long) {
					long carpageSize = (Long) msg.obj;
					if (msg.arg1 > 0)
						mCarpageIcon
						.setBackgroundResource(R.drawable.pic_del_pre);
					else
						mCarpageIcon
						.setBackgroundResource(R.drawable.pic_del_none);
					mCarpageInfo.setText(mCarpageCount
							+ mContext.getString(R.string.catalog_carpage_size)
							+ StringUtils.fileSizeFormat(carpageSize));
				}
				break;	
			case REFRESH_DISK_DATA:
				initData();
				break;
			// Codes 259, 260, 317 and 1000 all just reload the folder being shown.
			case MERGE_UPDATE_USBCATALOG:	
				updateCurrentFolderData();	
				break;
			case REFRESH_SAMBA_DATA:
				updateCurrentFolderData();		
				break;
			case 317:
				updateCurrentFolderData();  
				break;
			case 1000:	
				updateCurrentFolderData();	
				break;
			// Device listing returned for a visitListCommand request; an existing adapter is
			// reused through setList so its USB flag stays set.
			case -11:
				mList = (ArrayList<CloudObjectData>) msg.obj;			
				if (mAdapter == null) {
					mAdapter = new BtCatalogAdapter(mUserFolderID >0, mContext, mList,
							mSelectCountListener);
					mListView.setAdapter(mAdapter);
				}else{
					mAdapter.setList(mList);
				}		
				mAdapter.notifyDataSetChanged();
				break;
			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mCatalogView = (LinearLayout) inflater.inflate(
				R.layout.fragment_safetybox_catalog, null);
		// Views are found before initData fills them, and listeners are attached last because
		// setListener needs mShareFromMePopWindow from initView.
		mContext = mCatalogView.getContext();
		initView(mCatalogView);
		initData();
		setListener();
		return mCatalogView;
	}

	private void initView(View view) {
		mShareFromMePopWindow = new ShareFromMePopWindow(mContext);
		View mContentView = view.findViewById(R.id.cus_safety_catalog_selectheaderview);
		mContentView.setVisibility(View.GONE);
		mHeaderView = (RelativeLayout) view
				.findViewById(R.id.rl_safety_catalog_header);
		mBackIV = (ImageView) view
				.findViewById(R.id.iv_safety_catalog_header_back);
		mAddIV = (ImageView) view
				.findViewById(R.id.iv_safety_catalog_header_add);
		mFolderNameTV = (TextView) view
				.findViewById(R.id.tv_safety_catalog_header_text);
		mHeaderSortView = (HeaderSortView) view.findViewById(R.id.cus_safety_catalog_sortheaderview);
		mHeaderSortView.setOrderInterface(this);
		mListView = (AutoListView) view
				.findViewById(R.id.cus_lv_safety_catalog_autolistview);
		mListView.setSearchEnable(true);
		mAddToSafeBox = (AddToSafetyBoxBtn) view
				.findViewById(R.id.cus_btn_safety_catalog_AddToSafeBox);
		mAddToSafeBox.seBtnType(BtnType.CatalogSafetyBox);
		mAddToSafeBox.setOnAddToSafetyBoxOrDownloadBt(this);

	}

	/**
	 * Resets to the top level: lists the disks in their natural sort order, titles the view with
	 * the user name and clears mMntDir and mUserFolderID so later refreshes and back presses treat
	 * the view as the disk list.
	 */
	public void initData() {
		mListView.setListSearchViewType(ListSearchViewType.BT);
		mList = N2Database.getDiskData();
		Collections.sort(mList);
		mFolderNameTV.setText(((HybroadApplication)getActivity().getApplication()).getUserName());

		mAdapter = new BtCatalogAdapter(mUserFolderID >0, mContext, mList,
				mSelectCountListener);
		mHeaderView.setVisibility(View.VISIBLE);
		mAddToSafeBox.setText(R.string.upload_add_bt_task);
		mAddToSafeBox.setVisibility(View.VISIBLE);
		mMntDir = null;			
		mUserFolderID = 0 ;	
		mListView.setAdapter(mAdapter);
	}

	private void setListener() {
		mBackIV.setOnClickListener(this);
		mShareFromMePopWindow.setRefreshBackUIListener(new ShareFromMePopWindow.RefreshBackUIListener() {

			@Override
			public void refreshBackUI() {
				mAdapter.notifyDataSetChanged();

			}

		});
		// Pull-to-refresh re-requests the device path while browsing USB, otherwise asks the Samba
		// helper for a database sync; the refresh header is ended at once, not when the result
		// arrives.
		mListView.setOnRefreshListener(new OnRefreshListener() {
			public void onRefresh() {
				if(mAdapter != null && mAdapter.getIsUsbDisc()){
					updateCurrentFolderData();
				}else{
					RefreshDatabaseForSambaUtil refreshDatabaseForSamba = new RefreshDatabaseForSambaUtil(mContext ,mAppliation);
					refreshDatabaseForSamba.requestdifferDabase();
				}
					mUIHandler.sendEmptyMessage(STOP_REFRESH);			
			}
		});
		mListView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Opening an item also closes the sort header if it is showing.
				CloudObjectData data = (CloudObjectData) parent.getAdapter().getItem(position);
				if (mHeaderSortView.getVisibility() == View.VISIBLE) {
					mHeaderView.setVisibility(View.VISIBLE);
					mHeaderSortView.setVisibility(View.GONE);
				}
				String text = data.getName();
				// Entries whose name contains Sdcard show the localized memory card label.
				if(data.getName().contains("Sdcard")){
					text = mContext.getResources().getString(R.string.setting_defualt_memorycard);
				}
				// The title changes only when the item led to a new listing.
				if (updateDataFromSelectItem(data))
					mFolderNameTV.setText(text);
			}

		});
	}

	/**
	 * 通过不同的数据类型跳转界面，分别是文件/文件夹/外部挂载文件/磁盘
	 * 
	 * @param data
	 *            选中的数据子项
	 * @return true->点击了文件夹，选中的数据类型为文件夹/磁盘；false->点击了文件
	 */
	private boolean updateDataFromSelectItem(CloudObjectData data) {
		boolean result = false;
	
		if (data != null) {
			if (data instanceof CloudFileData) {
				selectFile((CloudFileData) data);
			} else {
				if (data instanceof CloudFolderData) {
					// USB folders are not in the database: the path is parent path plus name, and
					// the listing arrives later on mUIHandler as -11.
					if("USB".equals(data.getCloudDiscType())){
						String parentPath =data.getPath();
						String childName = data.getName();
						mUSBRquestPath = parentPath+"/"+childName;
						new XmppSendor().visitListCommand(mAppliation, mUSBRquestPath, mUIHandler,"BTCatalogFragment");
						result = true;
						return result;
					}
					mFolderId = data.getId();
					mMntDir = data.getMntDir(); // 记录下磁盘地址
				} else if (data instanceof CloudDiscData) {
					CloudDiscData disc = (CloudDiscData) data;		
					// USB and SD-card discs switch to device-path browsing and register this
					// fragment for USB refresh callbacks.
					if(ExternalDiskManager.isUSB(disc) ||ExternalDiskManager.isSDcard(disc) ){	
							mSDcardOrUsb = disc.getName();
							mAppliation.getXmppInteractiveManager().setRefreshCatalogUSBListener(
										this,"BTCatalogFragment");
							mUSBRquestPath = disc.getMntDir();		
							new XmppSendor().visitListCommand(mAppliation,mUSBRquestPath, mUIHandler,"BTCatalogFragment");
							mAdapter.setIsUsbDisc(true);
							result = true;
							return result;
					}else{
						// Other discs must report ready before their database listing opens;
						// otherwise a toast is shown and false returned.
						if(!disc.getReadyState()){
							ReminderToast.show(mContext, R.string.longin_disk_error_nodata);
							return result;
						} 
					}
					mMntDir = disc.getMntDir();
					mFolderId = 1 ; // disc的根目录id是1
					mMinFolderID = mFolderId;
					// The user folder id also sets the boolean passed to getDataByFolder: true
					// unless the disc is external.
					if(!ExternalDiskManager.isExternal(disc)){
						mUserFolderID =  N2Database.getUserFolderID(mMntDir) ;
					}else{
						mUserFolderID = -1 ;
					}
					
				}
				// While mFolderId is still 0 nothing is loaded and false is returned.
				if (mFolderId != 0) {
					mList = N2Database.getDataByFolder(mMntDir, mFolderId,mUserFolderID !=-1, mOrder);
					mAdapter = new BtCatalogAdapter(mUserFolderID > 0 ? true: false, mContext, mList, mSelectCountListener);
					mListView.setAdapter(mAdapter);	
					result = true;
				}
			}
		}
		return result;
	}

		/**
		 * Reloads what is shown: resends the device request for USB browsing, rebuilds from the
		 * database inside a disc, or falls back to the disk list. The selection count is then
		 * reset to zero, which sends STOP_REFRESH to the host.
		 */
		public void updateCurrentFolderData(){
			if(mAdapter != null && mAdapter.getIsUsbDisc()){
				new XmppSendor().visitListCommand(mAppliation, mUSBRquestPath, mUIHandler,"BTCatalogFragment");					
			}else{
				if (mMntDir != null) {
					mList = N2Database.getDataByFolder(mMntDir, mFolderId,mUserFolderID !=-1, mOrder);
					mAdapter = new BtCatalogAdapter(mUserFolderID > 0 ? true: false, mContext, mList, mSelectCountListener );
					mListView.setAdapter(mAdapter);
				}else{
					initData();
				}
			}
			if(mSelectCountListener != null){
				mSelectCountListener.onSelectCount(0, 0, 0);
			}
		}
		

	/**
	 * 根据文件的不同类型调用不同的打开方式，没有打开方式的文件调用分享方式
	 * @param data
	 */
	protected void selectFile(CloudFileData data) {
		// Type 3 opens ImagePlayerActivity with the whole current list packed into a
		// FileDataManager along with the chosen file; other types go to the share popup, which
		// dims the window to 0.4 only when it accepts the data.
		switch (data.getType()) {
		case 3:
			Intent intent = new Intent();
			intent.setClass(mContext, ImagePlayerActivity.class);
			Bundle bundle = new Bundle();
			FileDataManager fileDataManager = new FileDataManager();
			fileDataManager.setIntentList(mList, data);
			bundle.putSerializable(FileDataManager.class.getSimpleName(),fileDataManager);
			intent.putExtra(FileDataManager.class.getSimpleName(), bundle);
			mContext.startActivity(intent);
			break;
		default:
			if (!mShareFromMePopWindow.isShowing() && mShareFromMePopWindow.setData(data)) {
				mShareFromMePopWindow.showAtLocation(mCatalogView,
						Gravity.CENTER, 0, 0);
				backgroundAlpha(getActivity(), 0.4f);
			}
			break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_safety_catalog_header_back: // 目录栏返回键
			//判断是否是搜索进来
			if(searchId != -1 && !searchMntDir.toString().equals("")){
				N2Database.setDiscChange();
				initData();	
				mAdapter.setIsUsbDisc(false);
				searchId = -1;
				searchMntDir = "";
			}else{
			onKeyDown(KeyEvent.KEYCODE_BACK, null);
			}
			break;
		
		case R.id.iv_safety_catalog_header_add: // 目录栏添加键
			mHeaderView.setVisibility(View.VISIBLE);
			if (mCataloadMorePopWindow == null) {
				mCataloadMorePopWindow = new CataloadMorePopWindow(
						mContext, mDismissResultListener);
			}
			// Toggle: tapping again while the popup shows dismisses it.
			if (false == mCataloadMorePopWindow.isShowing()) {
				mCataloadMorePopWindow.showAsDropDown(
						mAddIV,
						0,
						-getResources().getDimensionPixelOffset(
								R.dimen.catalog_more_popwindow));
				backgroundAlpha(getActivity(), 0.4f);
			} else {
				mCataloadMorePopWindow.dismiss();
			}
			Animation aInani = AnimationUtils.loadAnimation(mContext, R.anim.catalog_header_in);
			mHeaderSortView.setAnimation(aInani);

			break;
		default:
			break;
		}
	}

	/**
	 * Returns true when the back press was consumed. An open sort header is closed first;
	 * otherwise USB browsing climbs one path segment and database browsing climbs to the parent
	 * folder id.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = false;	
		if (mHeaderSortView.getVisibility() == View.VISIBLE) {
			mHeaderSortView.setVisibility(View.GONE);
			mHeaderView.setVisibility(View.VISIBLE);
			handled = true;
		} else if (keyCode == KeyEvent.KEYCODE_BACK) {
			/*USB-------------------------------*/
			if(mAdapter.getIsUsbDisc()){
				if(mUSBRquestPath != null){
				// Path /mnt/usb1/a gives parent /mnt/usb1, which is 9 characters under /mnt/usb,
				// so the disc name becomes the title; deeper parents show their last segment.
				String backUsbPath = mUSBRquestPath.substring(0, mUSBRquestPath.lastIndexOf("/"));
				String folderNameTV = mUSBRquestPath.substring(0, 8);
					if("/mnt/usb".equals(folderNameTV)&& backUsbPath.length()<=10){
						mFolderNameTV.setText(mSDcardOrUsb);
						if(mSDcardOrUsb.contains("Sdcard")){
							mFolderNameTV.setText(mContext.getResources().getString(R.string.setting_defualt_memorycard));
						}
					}else{
						mFolderNameTV.setText(backUsbPath.substring(backUsbPath.lastIndexOf("/")+1, backUsbPath.length()));
		            }
					
				// Climbing from a disc root gives /mnt, which leaves device browsing and returns
				// to the disk list.
				if(!"/mnt".equals(backUsbPath)){
					mUSBRquestPath = backUsbPath;							
					 new XmppSendor().visitListCommand(mAppliation, mUSBRquestPath, mUIHandler,"BTCatalogFragment");
					 handled = true ;
				}else{				
					N2Database.setDiscChange();
					initData();	
					mAdapter.setIsUsbDisc(false);
					handled = true ;
				}
				}
			}else{
				/*-----------sambe---------------*/
			
			if (mMntDir != null && mMntDir.trim().length() > 0) {
				String folderName = ((HybroadApplication)getActivity().getApplication()).getUserName();
				/**
				* 根据当前目录id查询父目录id
				*/
				mFolderId =N2Database.getFolderParentID(mMntDir, mFolderId); 
				// Going up from the user folder lands on disc root 1 instead of the user folder's
				// own parent.
				if(mFolderId == mUserFolderID && mFolderId > 1 ){
					mFolderId = 1;
				}
				// A parent id below mMinFolderID means the disc root was left, so the disk list is
				// shown instead.
				if (mFolderId >= mMinFolderID) {
					// Message 1000 reloads with the new mFolderId; at the root the title is taken
					// from the disk whose mount dir matches, otherwise from the folder name.
					mUIHandler.sendEmptyMessage(1000);
									if(mFolderId == mMinFolderID){
						List<CloudObjectData> mDisks = N2Database.getDiskData();
							for(int i=0;i<mDisks.size();i++){
								if(mDisks.get(i).getMntDir().equals(mMntDir)){
								folderName = mDisks.get(i).getName();
								break;
								}
							}		
					}else{					
						folderName = N2Database.getFolderName(mMntDir, mFolderId);
					}	
					mFolderNameTV.setText(folderName); // 显示选中的文件夹名称
					handled = true;
				} else {
					initData();
					handled = true;
				}
			}else{
				// 无盘符
					mMessageFromFagmentInterface
					.receiveMessage(
							39, 1,
							9, null);
					handled = true;
			}
			}
		}
		return handled ;	
	}
	public CloudObjectData getSelectData() {
		CloudObjectData data = mAdapter.getSelectData();
		return data;
	}

	/** 排序接口提供的方法 */
	@Override
	public void order(int order) {
		switch (order) {
		case 1:
			mOrder = Order.name;
			break;
		case 2:
			mOrder = Order.nameAsc;
			break;
		case 3:
			mOrder = Order.time;
			break;
		case 4:
			mOrder = Order.timeASC;
			break;
		case 5:
			mOrder = Order.size;
			break;
		case 6:
			mOrder = Order.sizeASC;
			break;
		default:
			break;
		}
		if(mAdapter.getIsUsbDisc()){
			changeUsbSort(mOrder);
		}else{
			if ((mMntDir != null) && (mMntDir.length() > 0)) {
				mUIHandler.sendEmptyMessage(1000);
			}
		}	

	}
	/**
	 * Inserts each item into a new list with OrderUtils.order, then refills mList in place so an
	 * adapter holding the same list sees the new order.
	 */
	private void changeUsbSort(Order order ){
		List<CloudObjectData> listSorted = new ArrayList<CloudObjectData>();
		for(int i=0 ; i< mList.size(); i++){
			OrderUtils.order(listSorted, mList.get(i), order);
		}
		 mList.removeAll(mList);
		 mList.addAll(listSorted);
		 if (mAdapter == null) {
			 mAdapter = new BtCatalogAdapter(mUserFolderID >0, mContext, mList,
						mSelectCountListener);
				mListView.setAdapter(mAdapter);
			}else{
				mAdapter.setList(mList);
			}		
			mAdapter.notifyDataSetChanged();
	}

	@Override
	public void onResume() {
		super.onResume();
		showSearchData();
	};
	@Override
	public void transfer(CallbackState state, String fileName) {
		super.transfer(state, fileName);
		if (state == CallbackState.SUCCESSED) {
			// The adapter is told about each download that finished successfully.
			mAdapter.downloadFinished(fileName);
		}
	}

	@Override
	public void dataBase(CallbackState state, String param) {
		super.dataBase(state, param);
		try {
			JSONObject json = new JSONObject(param);
			int type = ParseAppCommand.getType(json);
			switch (type) {
			case 317:
				int device = ParseAppCommand.getDevice(json);
				if (device != 1102
						&& device != 801) {
					break;
				}
				if (mMntDir != null) {
					boolean flag = false;
					List<CloudObjectData> list = N2Database.getDiskData();
					for (int i = 0; i < list.size(); i++) {
						String mntDir = list.get(i).getMntDir();
						if (mMntDir.equals(mntDir)) {
							flag = true;
							break;
						}
					}
					if (!flag) {
						mUIHandler.sendEmptyMessage(REFRESH_DISK_DATA);
					}
				} else {
					mUIHandler.sendEmptyMessage(REFRESH_DISK_DATA);
				}
				break;
			default:
				break;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void updateData(int type, List<CloudObjectData> list) {
		super.updateData(type, list);
		Log.i("CatalogFragment", "updateData");
		if (type == 801 && mMntDir == null) {
			mUIHandler.sendEmptyMessage(REFRESH_DISK_DATA);
		}else if(type == 324){
			mUIHandler.sendEmptyMessage(REFRESH_SAMBA_DATA);
		}else if(list == null){
			mUIHandler.sendEmptyMessage(1000);
		}else{
			if(mRefreshUIUtils == null){
				mRefreshUIUtils = new RefreshUIUtils(new OnRefreshResult() {
					@Override
					public void onResult(int type, List<CloudObjectData> list) {
						// The result is redrawn only if it is still the list being shown.
						if (mList == list) {
							Log.i("CatalogFragment","RefreshUIUtils.OnRefreshResult - > onResult:true");
							mAdapter.notifyDataSetChanged();
						} else {
							Log.i("CatalogFragment","RefreshUIUtils.OnRefreshResult - > onResult:false");
						}
					}
				});
			}
			// At a disc root with a user folder, the user folder id is the folder on screen, so
			// changes are matched against it.
			int folderid = 0 ;
				if(mUserFolderID != -1){
					if(mFolderId ==1){
						folderid = mUserFolderID;
					}else{
						folderid = mFolderId;
					}
				}else{
					folderid = mFolderId;
				}
		
			mRefreshUIUtils.refresh(type , folderid , mListView, mList, list, mOrder);
		}
	
	}

	@Override
	public void updateData(CloudObjectData data) {
		super.updateData(data);
		// Only items in the folder currently shown are inserted; the insert and redraw are posted
		// because this callback may arrive off the UI thread.
		final CloudObjectData item = data;
		mListView.post(new Runnable() {
			@Override
			public void run() {
				if (mMntDir != null && (mFolderId == item.getFolderID()
						|| (mFolderId == 1 && mUserFolderID != -1 && mUserFolderID == item.getFolderID()))) {
					OrderUtils.order(mList, item, mOrder);
					mAdapter.notifyDataSetChanged();
				}
			}
		});

	}

	/**
	 * Dims the window behind a popup by setting its alpha and FLAG_DIM_BEHIND; both popups here
	 * pass 0.4.
	 */
	public void backgroundAlpha(FragmentActivity context, float bgAlpha) {
		WindowManager.LayoutParams lp = context.getWindow().getAttributes();
		lp.alpha = bgAlpha;
		context.getWindow().addFlags(
				WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		context.getWindow().setAttributes(lp);
	}
	@Override
	public boolean onKeyBack() {
		boolean result = false;
		//判断是否是搜索进来
		if(searchId != -1 && !searchMntDir.toString().equals("")){
			N2Database.setDiscChange();
			initData();	
			mAdapter.setIsUsbDisc(false);
			searchId = -1;
			searchMntDir = "";
		}
		if (onKeyDown(KeyEvent.KEYCODE_BACK, null)) {
			result = true;
		}
		return result;
	}

	@Override
	public void AddToSafetyBoxOrDownloadBt() {
		CloudObjectData item = getSelectData();
		if (null == item) {
			return;
		}
		if(item instanceof CloudFileData &&
				mAddToSafeBox.getText() == R.string.upload_add_bt_task){
			ReminderToast.show(mContext,
					R.string.thunder_bt_checking);
			CloudFileData cloudFile = ((CloudFileData)item);
			if(cloudFile.getName().toLowerCase(Locale.CHINESE).endsWith("torrent")){
				mMessageFromFagmentInterface.receiveMessage(
						56, 1, 0,
						item);
			}else{
				ReminderToast.show(mContext,
						R.string.thunder_select_bt_error);
			}
		}
	}
	/**
	 * Opens the folder a search stored in n2_search and scrolls to the stored file id; nothing
	 * happens unless both a folder id and a mount dir were stored. The stored values are not
	 * changed here.
	 */
	public void showSearchData(){
		mSharedPreferences = getActivity().getSharedPreferences("n2_search", Context.MODE_PRIVATE);
		searchId = mSharedPreferences.getInt("folderid", -1);
		searchMntDir = mSharedPreferences.getString("mntdir", "");
		searchFileId = mSharedPreferences.getInt("fileid", -1);
		if(searchId != -1 && !searchMntDir.toString().equals("")){
			String folderName =N2Database.getFolderName(searchMntDir, searchId);
			int userFolderId = N2Database.getUserFolderID(searchMntDir);
			mUserFolderID = userFolderId;
			mMntDir = searchMntDir;
			mFolderId = searchId;
			mFolderNameTV.setText(folderName);
			mListView.removeFooterView(mCarpageView);
			mBackIV.setVisibility(View.VISIBLE);
			mList = N2Database.getDataByFolder(searchMntDir, searchId, userFolderId !=-1, mOrder);
			mAdapter = new BtCatalogAdapter(mUserFolderID>0? true: false, mContext, mList, mSelectCountListener);
			mListView.setAdapter(mAdapter);
			for(int i = 0; i < mList.size(); i++){
				if(searchFileId == mList.get(i).getId()){
					mListView.setSelection(i);
				}
			}
		}
	}

	@Override
	public Boolean onUSBListRefresh(String path) {	
		// The reload goes through mUIHandler as MERGE_UPDATE_USBCATALOG and the callback always
		// returns false.
		mUIHandler.sendMessage(mUIHandler.obtainMessage(MERGE_UPDATE_USBCATALOG, 0,0));
		return false;
	}
}
