/*
 * A one-key copy screen that lets the user browse a two-level catalog: first a list of devices,
 * then the folders and files inside a mounted disk. initData shows the device list with mMntDir
 * set to null. Tapping a folder calls updateDataFromSelectItem, which sets mMntDir, mFolderId and
 * the floor mMinFolderID, then swaps in a new CatalogAdapter. Back moves up through
 * getFolderParentID until it goes below that floor, which returns to the device list. Server
 * callbacks (dataBase, updateData, transfer) are turned into mUIHandler messages, list posts or
 * adapter calls. Selection counts go to the host as codes 100 and 101, and onResume can jump
 * straight to a folder saved by the search screen.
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
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.n2.familycloud.R;
import com.n2.familycloud.data.CloudFileData;
import com.n2.familycloud.data.CloudFolderData;
import com.n2.familycloud.data.CloudObjectData;
import com.n2.familycloud.db.FileDataManager;
import com.n2.familycloud.db.N2Database;
import com.n2.familycloud.inface.OnSelectCountListener;
import com.n2.familycloud.inface.OrderInterface;
import com.n2.familycloud.inface.XMPPCallback;
import com.n2.familycloud.ui.ImagePlayerActivity;
import com.n2.familycloud.ui.SearchActivity;
import com.n2.familycloud.ui.adapter.CatalogAdapter;
import com.n2.familycloud.ui.util.OrderUtils;
import com.n2.familycloud.ui.util.RefreshDatabaseForSambaUtil;
import com.n2.familycloud.ui.util.RefreshUIUtils;
import com.n2.familycloud.ui.view.AutoListView;
import com.n2.familycloud.ui.view.CataloadMorePopWindow;
import com.n2.familycloud.ui.view.CatalogCreateFilePopWindow;
import com.n2.familycloud.ui.view.HeaderSortView;
import com.n2.familycloud.ui.view.SearchView;
import com.n2.familycloud.ui.view.SelectHeaderView;
import com.n2.familycloud.ui.view.ShareFromMePopWindow;
import com.n2.familycloud.xmpp.ParseAppCommand;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements OrderInterface so that mHeaderSortView can call order() back, and
 * View.OnClickListener for the two header icons.
 */
public class OneKeyCopyCatalogFragment extends XMPPFragment  implements View.OnClickListener,OrderInterface {
	
	private static final String TAG = "OneKeyCopyCatalogFragment";
	/**
	 * Constant switch for the debug logs below; because it is true, they always run.
	 */
	private static final boolean BUG = true;
	private Context mContext;
	private LinearLayout mCatalogView;
	private SelectHeaderView mSelectHeaderView;
	private HeaderSortView mHeaderSortView;
	private RelativeLayout mHeaderView;
	private ImageView mBackIV;
	private ImageView mAddIV;
	private TextView mFolderNameTV;
	private AutoListView mListView;
	private CatalogAdapter mAdapter;
	private List<CloudObjectData> mList;
	private CataloadMorePopWindow mCataloadMorePopWindow;
	private CatalogCreateFilePopWindow mCatalogCreateFilePopWindow;
	/**
	 * Id of the folder being shown; updateDataFromSelectItem reloads nothing while it is 0.
	 */
	private int mFolderId;
	/**
	 * Message codes handled by mUIHandler; the literal codes 1000 and 317 are handled there as
	 * well.
	 */
	private final int START_SEARCH = 201;
	private final int STOP_REFRESH = 100;
	private final int REFRESH_DISK_DATA = 257;
	private final int REFRESH_SAMBA_DATA = 260;
	
	private RefreshUIUtils mRefreshUIUtils;
	private SharedPreferences mSharedPreferences;
	private int mSelectCount = 0;
	/**
	 * Null means the device list is shown. It is set when the first folder on a disk is opened,
	 * and initData clears it.
	 */
	private String mMntDir = null;
	private N2Database.Order mOrder = N2Database.Order.nameAsc;
	/**
	 * Id of the first folder opened on the current disk (or of the search folder). onKeyDown
	 * returns to the device list once a parent id falls below it.
	 */
	private int mMinFolderID = 0;
	/**
	 * Result of N2Database.getUserFolderID for the open disk. Queries receive mUserFolderID != -1
	 * and adapters receive mUserFolderID > 0.
	 */
	private int mUserFolderID = 0;
	
	/**
	 * Search target read from the "n2_search" preferences; -1 means there is none, and opening a
	 * folder resets it to -1.
	 */
	private int searchId = -1;
	private String searchMntDir = "";
	private int searchFileId;
	boolean isInformation = true;
	
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	// The view is inflated without a parent, and mContext is taken from it, so everything that
    	// follows uses the inflated view's context.
    	mCatalogView = (LinearLayout)inflater.inflate(R.layout.fragment_onekeycopy_catalog, null);
    	mContext = mCatalogView.getContext();
    	// initView must run first, because initData and setListener use the views and the share
    	// popup it creates.
    	initView(mCatalogView);
		initData();
		setListener();
		
		return mCatalogView;
    }

	/*
	 *  init view
	 */
	private void initView(View view) {
		mShareFromMePopWindow = new ShareFromMePopWindow(mContext);
		
		mSelectHeaderView = (SelectHeaderView) view.findViewById(R.id.cus_onekeycopy_catalog_selectheaderview);
		
		mHeaderView = (RelativeLayout) view.findViewById(R.id.rl_onekeycopy_catalog_header);
		mBackIV = (ImageView) view.findViewById(R.id.iv_onekeycopy_catalog_header_back);
		mAddIV = (ImageView) view.findViewById(R.id.iv_onekeycopy_catalog_header_add);
		mFolderNameTV = (TextView) view.findViewById(R.id.tv_onekeycopy_catalog_header_text);
		mHeaderSortView = (HeaderSortView) view.findViewById(R.id.cus_onekeycopy_catalog_header_sortheaderview);
		mHeaderSortView.setOrderInterface(this);
		mListView = (AutoListView) view.findViewById(R.id.cus_onekeycopy_catalog_listview);
		// Enables the search entry of the list, which initData sets to the Catalog type.
		mListView.setSearchEnable(true);
	}

	/**
	 *  init data
	 */ 
	public void initData() {
		mFolderNameTV.setText(getString(R.string.nearlyfile_copy));
		mListView.setListSearchViewType(SearchView.ListSearchViewType.Catalog);
		// Device list in the current sort order. mList is the list the adapter shows, so remove()
		// and OrderUtils change what is displayed.
		mList = N2Database.getDevicesData(mOrder);
		// Only the device list uses this four-argument constructor with true; folder lists use the
		// boolean-first constructor.
		mAdapter = new CatalogAdapter(mContext, mList, mSelectCountListener, true);
		mAdapter.setmApplication(mAppliation);
		mAdapter.setHideState(false);
		mAddIV.setVisibility(View.GONE);
		// Clearing mMntDir puts back, order and dataBase into device-list mode. mMinFolderID is
		// left as it was, because the next folder opened sets it again.
		mMntDir = null;
		mUserFolderID = 0;
		mListView.setAdapter(mAdapter);
	}

	/**
	 *  set Listener
	 */
	private void setListener() {
		mBackIV.setOnClickListener(this);
		mAddIV.setOnClickListener(this);
		
		mSelectHeaderView.setOnClickListener(new SelectHeaderView.OnClickListener() {
			public void onClick(int type) {
				// Type 1 selects every row; any other type clears the selection.
				if(type == 1) {
					selectAll(true);
				}else {
					selectAll(false);
				}
			}
		});
		
		mShareFromMePopWindow.setRefreshBackUIListener(new ShareFromMePopWindow.RefreshBackUIListener() {
			public void refreshBackUI() {
				mAdapter.notifyDataSetChanged();
			}
		});
		
		mListView.setOnRefreshListener(new AutoListView.OnRefreshListener() {
			public void onRefresh() {
				// USB discs are re-read from the local database; anything else asks
				// RefreshDatabaseForSambaUtil to request changes.
				if (mAdapter != null && mAdapter.getIsUsbDisc()) {
					updateCurrentFolderData();
				} else {
					RefreshDatabaseForSambaUtil dataBaseUtil = new RefreshDatabaseForSambaUtil(mContext, mAppliation);
					dataBaseUtil.requestdifferDabase();
				}

				// The stop message is sent straight after the request, so the pull indicator ends
				// at once. New data arrives later through updateData or dataBase.
				mUIHandler.sendEmptyMessage(STOP_REFRESH);
			}
		});
		
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@SuppressWarnings("rawtypes")
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The item is read through the parent's adapter, which keeps the position
				// consistent with any rows the list adds itself.
				CloudObjectData data = (CloudObjectData) parent.getAdapter().getItem(position);
				// Opening an item closes the sort header and shows the normal header again.
				if(mHeaderSortView.getVisibility() == View.VISIBLE) {
					mHeaderView.setVisibility(View.VISIBLE);
					mHeaderSortView.setVisibility(View.GONE);
				}
				// The title and header icons change only when a folder list was loaded; tapping a
				// file leaves them as they are.
				boolean updateState = updateDataFromSelectItem(data);
				if(updateState) {
					mFolderNameTV.setText(data.getName());
					mBackIV.setVisibility(View.VISIBLE);
					mAddIV.setVisibility(View.VISIBLE);
				}
			}
		});
	}

	private OnSelectCountListener mSelectCountListener = new OnSelectCountListener() {
		public void onSelectCount(int position, int selectItemCount, int listItemCount) {
			// A count of 0 hides the select header and sends code 100. Otherwise code 101 is sent,
			// tagged "COPY" when the row at position is a folder and "NOTUSB" when it is not.
			mSelectCount = selectItemCount;
			if(mSelectCount == 0) {
				mSelectHeaderView.setVisibility(View.GONE);
				mHeaderView.setVisibility(View.VISIBLE);
				
				mMessageFromFagmentInterface.receiveMessage(100, 0, listItemCount, null);
			}else {
				if(mList.get(position) instanceof CloudFolderData) {
					mMessageFromFagmentInterface.receiveMessage(101, selectItemCount, listItemCount, "COPY");
				}else {
					mMessageFromFagmentInterface.receiveMessage(101, selectItemCount, listItemCount, "NOTUSB");
				}
				
				mHeaderView.setVisibility(View.GONE);
				mSelectHeaderView.setVisibility(View.VISIBLE);
				mSelectHeaderView.setSelectCount(selectItemCount);
				// The select-all box is checked only when every row is selected; for example, 3
				// selected of 3 checks it and 2 of 3 clears it.
				if(selectItemCount == listItemCount) {
					mSelectHeaderView.setSelectAll(true);
				}else {
					mSelectHeaderView.setSelectAll(false);
				}
				if(BUG) Log.e(TAG,"---------->alexdoe  mSelectCountListener  count  "+selectItemCount);
			}
		}
	};

	/*
	 *  update data when select data is folder type
	 */
	private boolean updateDataFromSelectItem(CloudObjectData data) {
		// Returns true only when a folder list was loaded into a new adapter.
		boolean updateState = false;
		if(data != null) {
			if(data instanceof CloudFileData) {
				// Any selection is cleared before a file is opened or shared.
				mAdapter.selectAll(false);
				selectFile((CloudFileData)data);
			}else {
				if(data instanceof CloudFolderData) {
					mFolderId = data.getId();
					searchId = -1;
					// Still at the device list, so this entry is a disk root: its id becomes the
					// back-navigation floor and the disk's user folder id is looked up.
					if(mMntDir == null) {
						mMinFolderID = mFolderId;
						mUserFolderID = N2Database.getUserFolderID(data.getMntDir());
					}
					mMntDir = data.getMntDir();
				}
				// An object that is neither a file nor a folder keeps the previous mFolderId, so
				// it reloads the current folder unless that id is 0.
				if(mFolderId != 0) {
					mList = N2Database.getDataByFolder(mMntDir, mFolderId, mUserFolderID != -1, mOrder);
					// The hide state is set on the outgoing adapter just before it is replaced.
					mAdapter.setHideState(false);
					mAdapter = new CatalogAdapter(mUserFolderID > 0, mContext, mList, mSelectCountListener);
					mAdapter.setmApplication(mAppliation);
					mListView.setAdapter(mAdapter);
					updateState = true;
				}
			}
		}
		return updateState;
	}
	
	public void updateCurrentFolderData() {
		if(mMntDir != null) {
			// Reloads the open folder with the current mOrder; this is used by refresh messages
			// and by sort changes.
			mList = N2Database.getDataByFolder(mMntDir, mFolderId, mUserFolderID != -1, mOrder);
			mAdapter = new CatalogAdapter(mUserFolderID > 0, mContext, mList, mSelectCountListener);
			mAdapter.setmApplication(mAppliation);
			mListView.setAdapter(mAdapter);
		}else {
			initData();
		}
		if(mSelectCountListener != null) {
			// Reports zero selected items, which hides the select header and sends code 100 to the
			// host.
			mSelectCountListener.onSelectCount(0, 0, 0);
		}
	}

	/*
	 * 
	 *  parse select file to open OR share
	 */
	protected void selectFile(CloudFileData data) {
		// Type 3 opens ImagePlayerActivity with the whole mList so the player can page through it;
		// every other type goes to the share popup.
		switch (data.getType()) {
		case 3:
			Intent intent = new Intent();
			intent.setClass(mContext, ImagePlayerActivity.class);
			Bundle bundle = new Bundle();
			FileDataManager fileDataManager=new FileDataManager();
			fileDataManager.setIntentList(mList, data);
			// The FileDataManager is stored under its simple class name, both in the Bundle and as
			// the intent extra key.
			bundle.putSerializable(FileDataManager.class.getSimpleName(), fileDataManager);
			
			intent.putExtra(FileDataManager.class.getSimpleName(), bundle);
			mContext.startActivity(intent);
			break;
			
		default:
			// Does nothing while the popup is already open. It is shown only when setData accepts
			// the file, and the window is then dimmed to 0.4.
			if(!mShareFromMePopWindow.isShowing()) {
				boolean isCan = mShareFromMePopWindow.setData(data);
				if(isCan) {
					mShareFromMePopWindow.showAtLocation(mCatalogView, Gravity.CENTER, 0, 0);
					backgroundAlpha(getActivity(), 0.4f);//半透明
				}
			}
			break;
		}
	}
	
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.iv_onekeycopy_catalog_header_back:
			// When a search result is open, back returns to the device list after
			// N2Database.setDiscChange; otherwise it behaves like the hardware back key.
			if(searchId != -1 && !searchMntDir.toString().equals("")) {
				N2Database.setDiscChange();
				initData();
			} else {
				onKeyDown(KeyEvent.KEYCODE_BACK, null);
			}
			break;
			
		case R.id.iv_onekeycopy_catalog_header_add:
			mHeaderView.setVisibility(View.VISIBLE);
			if (mCataloadMorePopWindow == null) {
				mCataloadMorePopWindow = new CataloadMorePopWindow(mContext, mDismissResultListener );
			}
			if (!mCataloadMorePopWindow.isShowing()) {
				// The negative offset raises the drop-down by the catalog_more_popwindow dimension
				// so it sits over the add icon.
				mCataloadMorePopWindow.showAsDropDown(mAddIV, 0, -getResources().getDimensionPixelOffset(R.dimen.catalog_more_popwindow));
				backgroundAlpha(getActivity(), 0.4f);//半透明
			} else {
				// A second tap on the add icon closes the open popup.
				mCataloadMorePopWindow.dismiss();
			}
			// 用于进入排序界面的动画效果
			Animation aInani = AnimationUtils.loadAnimation(mContext, R.anim.catalog_header_in);
			// Only the animation is attached here; the sort view stays hidden until the FileSort
			// choice makes it visible.
			mHeaderSortView.setAnimation(aInani);
			break;
			default:
				break;
		}
	}

	/**
	 * Deal with the popwindow selection.
	 */
	private CataloadMorePopWindow.DismissResultListener mDismissResultListener = new CataloadMorePopWindow.DismissResultListener() {

		@Override
		public void onResult(CataloadMorePopWindow.AddType type) {
			switch (type) {
			case CreateFile:
				// create the new-folder popwindow on first use.
				if ( null== mCatalogCreateFilePopWindow) {
					mCatalogCreateFilePopWindow = new CatalogCreateFilePopWindow(mContext);
				}
				//getFolderPath
				String path = N2Database.getFolderAbsolutePath(mMntDir, mFolderId);
				// A null path closes the popup instead of offering a location.
				if (mCatalogCreateFilePopWindow.isShowing() || path == null) {
					mCatalogCreateFilePopWindow.dismiss();
				} else {
					// At the disk root of a disk with a user folder, new folders go under the
					// mount dir plus "/" plus the user name.
					if(path.equals(mMntDir) && mUserFolderID != -1) {
						path = path+"/"+mAppliation.getUserName();
					}
					Log.e(TAG, "---->alex ---Create Path--path--------"+path);
					mCatalogCreateFilePopWindow.setPath(path);
					mCatalogCreateFilePopWindow.showAsDropDown(mAddIV, 0, 0);
				}
				break;

				
			case Transfer:
				// Code 9 asks the host to show transfers.
				mMessageFromFagmentInterface.receiveMessage(9, 0, 0, null);
				break;
				
			case FileSort:
				mHeaderSortView.setVisibility(View.VISIBLE);
				break;
			default:
				break;
			}
		}

	};

	@SuppressLint("HandlerLeak")
	private Handler mUIHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case REFRESH_DISK_DATA:
				initData();
				break;

			case REFRESH_SAMBA_DATA:
			// REFRESH_SAMBA_DATA, 1000 and 317 all reload the open folder, or the device list when
			// no disk is open.
			case 1000:
				updateCurrentFolderData();
				break;
				
			case 317:
				updateCurrentFolderData();
				break;
				
			case START_SEARCH:
				Intent intent = new Intent(mContext, SearchActivity.class);
				getActivity().startActivity(intent);
				getActivity().overridePendingTransition(R.anim.activity_no_anim, R.anim.activity_no_anim);
				break;
			case STOP_REFRESH:
				// Ends the pull-to-refresh started in onRefresh.
				mListView.setRefreshFinish();
				break;
			default:
				break;
			}
		}
    };

	public List<CloudObjectData> getSelectData() {
		// The selection lives in the current adapter, so it is empty after each folder change
		// creates a new one.
		return mAdapter.getSelectData();
	}

	@Override
	public void order(int order) {
		// Codes 1 to 6 choose name, nameAsc, time, timeASC, size and sizeASC; any other code keeps
		// the current order.
		switch (order) {
		case 1:
			mOrder = N2Database.Order.name;
			break;
		case 2:
			mOrder = N2Database.Order.nameAsc;
			break;
		case 3:
			mOrder = N2Database.Order.time;
			break;
		case 4:
			mOrder = N2Database.Order.timeASC;
			break;
		case 5:
			mOrder = N2Database.Order.size;
			break;
		case 6:
			mOrder = N2Database.Order.sizeASC;
			break;

		default:
			break;
		}
		// Only a folder list is reloaded; the device list picks up the new order the next time
		// initData runs.
		if(mMntDir != null && mMntDir.length()>0) {
			mUIHandler.sendEmptyMessage(1000);
		}
	}
	
	public void selectAll(boolean bln) {
		mAdapter.selectAll(bln);
	}

	public void remove(List<CloudObjectData> list) {
		if(BUG) Log.i(TAG,"remove");
		if(list != null) {
			// Rows are removed from mList itself, the list the adapter shows, and then the
			// selection is cleared.
			mList.removeAll(list);
		}
		mAdapter.selectAll(false);
	}


	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returns true when the key was handled and false to let the caller handle it.
		boolean isStop = true;
		// Priority: clear a selection first, then close the sort header, then navigate up.
		if(mSelectHeaderView.getVisibility() == View.VISIBLE) {
			mAdapter.selectAll(false);
		}else if(mHeaderSortView.getVisibility() == View.VISIBLE) {
			mHeaderSortView.setVisibility(View.GONE);
			mHeaderView.setVisibility(View.VISIBLE);
		}else if(keyCode == KeyEvent.KEYCODE_BACK) {
			if(mMntDir != null && mMntDir.trim().length()>0){
				
				mContext.getString(R.string.nearlyfile_copy);
				// Moves to the parent folder. For example, with floor 5 a parent of 7 reloads
				// through message 1000, while a parent of 3 returns to the device list.
				mFolderId = N2Database.getFolderParentID(mMntDir, mFolderId);
				if(mFolderId >= mMinFolderID) {
					// The reload is queued, but the title is set right away from the new
					// mFolderId.
					mUIHandler.sendEmptyMessage(1000);
					
					String folderName = N2Database.getFolderName(mMntDir, mFolderId);
					mFolderNameTV.setText(folderName);
				} else {
					initData();
				}
			}else {
				// At the device list, code 0 asks the host to leave this screen.
				mMessageFromFagmentInterface.receiveMessage(0, 1, 0, null);
			}
		}else {
			// Keys other than back are not consumed.
			isStop = false;
		}
		return isStop;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Each resume checks for a search result and opens its folder when one is present.
		showSearchData();
	}
	
	@Override
	public void transfer(XMPPCallback.CallbackState state, String serverResponse) {
		super.transfer(state, serverResponse);
		if(state == XMPPCallback.CallbackState.SUCCESSED) {
			// Successful transfer responses are passed to the adapter.
			mAdapter.downloadFinished(serverResponse);
		}
	}
	
	@Override
	public void dataBase(XMPPCallback.CallbackState state, String serverResponse) {
		super.dataBase(state, serverResponse);
		try {
			// A response that is not valid JSON is printed and otherwise ignored.
			JSONObject jsonCommand = new JSONObject(serverResponse);
			int type = ParseAppCommand.getType(jsonCommand);
			// A type 317 with device 1102 or 801 is treated as a change to the disk list.
			if (317 == type) {
				int refreshtype = ParseAppCommand.getDevice(jsonCommand);
				if (refreshtype == 1102 || refreshtype == 801) {
					if(mMntDir != null) {
						List<CloudObjectData> disk_list = N2Database.getDiskData();
						 
						 int i = 0;
						 // Linear search by mount dir; i ends up equal to the list size when the
						 // open disk is missing.
						 for (; i < disk_list.size(); i++) {
							String mntdir = disk_list.get(i).getMntDir();
							 if (mMntDir.equals(mntdir)) {
								break;
							}
						 }
						 if (i >= disk_list.size()) {
							// the opened disk is gone, go back to the device list
							 mUIHandler.sendEmptyMessage(REFRESH_DISK_DATA);
						 }
					}else {
						// At the device list, the list is always reloaded.
						mUIHandler.sendEmptyMessage(REFRESH_DISK_DATA);
					}
				}
            }
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void updateData(int device, final List<CloudObjectData> serverResponse) {
		super.updateData(device, serverResponse);
		if(BUG) Log.i(TAG,"updateData");
		// Device 801 at the device list reloads the devices, 324 or a null list reloads the open
		// folder, and anything else is merged in by RefreshUIUtils.
		if(device == 801 && mMntDir == null){
			mUIHandler.sendEmptyMessage(REFRESH_DISK_DATA);
		}else if (device == 324) {
			mUIHandler.sendEmptyMessage(REFRESH_SAMBA_DATA);
		}else if(serverResponse == null) {
			mUIHandler.sendEmptyMessage(1000);
		}else {
			if(mRefreshUIUtils == null) {
				// Created once. The callback notifies the adapter only when the refreshed list is
				// still mList, so results for a folder that was left are ignored.
				mRefreshUIUtils = new RefreshUIUtils(new RefreshUIUtils.OnRefreshResult() {
					public void onResult(int position, List<CloudObjectData> list) {
						if(mList == list) {
							if(BUG) Log.i(TAG,"RefreshUIUtils.OnRefreshResult - > onResult:true");
							mAdapter.notifyDataSetChanged();
						}else {
							if(BUG) Log.i(TAG,"RefreshUIUtils.OnRefreshResult - > onResult:false");
						}
					}
				});
			}
			int folderid;
			// On a disk with a user folder, folder 1 is refreshed as mUserFolderID; for example,
			// mFolderId 1 with mUserFolderID 7 gives 7.
			if(mUserFolderID != -1) {
				if(mFolderId == 1) {
					folderid = mUserFolderID;
				}else {
					folderid = mFolderId;
				}
			}else {
				folderid = mFolderId;
			}
			mRefreshUIUtils.refresh(device, folderid, mListView, mList, serverResponse, mOrder);
		}
	}
	@Override
	public void updateData(final CloudObjectData cloudObjectData) {
		super.updateData(cloudObjectData);
		// Single-item updates are applied only when the item belongs to the folder being shown; it
		// is inserted in the current sort order and the adapter is notified, both through post so
		// they run on the UI thread, and only while that folder's list is still shown.
		if(mFolderId == cloudObjectData.getFolderID()
				|| (mFolderId == 1 && mUserFolderID != -1 && mUserFolderID == cloudObjectData.getFolderID())) {
			final List<CloudObjectData> target = mList;
			mListView.post(new Runnable() {
				public void run() {
					if(target == mList) {
						OrderUtils.order(mList, cloudObjectData, mOrder);
						mAdapter.notifyDataSetChanged();
					}
				}
			});
		}
	}
	
	/**
	 * Dims the whole activity window by setting the window alpha together with FLAG_DIM_BEHIND.
	 */
	public void backgroundAlpha(FragmentActivity context, float bgAlpha)
    {
        WindowManager.LayoutParams lp = context.getWindow().getAttributes();
        lp.alpha = bgAlpha; 
        context.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        context.getWindow().setAttributes(lp);
    }
	
	@Override
	public boolean onKeyBack() {
		// With a search result open, the device list is loaded first, so the back step that
		// follows sends code 0 and leaves, unless a select or sort header is showing.
		if(searchId != -1 && !searchMntDir.toString().equals("")){
			N2Database.setDiscChange();
			initData();
		}
		return onKeyDown(KeyEvent.KEYCODE_BACK, null);
	}
	
	public void showSearchData() {
		// Mode 0 is private mode. The keys folderid, mntdir and fileid come from the search
		// screen.
		mSharedPreferences = getActivity().getSharedPreferences("n2_search", 0);
		searchId = mSharedPreferences.getInt("folderid", -1);
		searchMntDir = mSharedPreferences.getString("mntdir", "");
		searchFileId = mSharedPreferences.getInt("fileid", -1);
		// A folder is opened only when both the folder id and the mount dir were saved.
		if(searchId != -1 && !searchMntDir.toString().equals("")) {
			String folderName = N2Database.getFolderName(searchMntDir, searchId);
			int data = N2Database.getUserFolderID(searchMntDir);
			mFolderNameTV.setText(folderName);
			mBackIV.setVisibility(View.VISIBLE);
			mAddIV.setVisibility(View.VISIBLE);
			mList = N2Database.getDataByFolder(searchMntDir, searchId, data != -1, mOrder);
			mMntDir = searchMntDir;
			mFolderId = searchId;
			// The search folder becomes the floor, so going back above it returns to the device
			// list.
			mMinFolderID = searchId;
			mUserFolderID = data;
			// The hide state is set on the outgoing adapter before the new one replaces it.
			mAdapter.setHideState(false);
			// mUserFolderID is taken from the search disk, so the adapter flag and the query use
			// the same user folder id.
			mAdapter = new CatalogAdapter(mUserFolderID > 0, mContext, mList, mSelectCountListener);
			mListView.setAdapter(mAdapter);
			// Scrolls to the row whose id matches fileid. If several rows match, the last one
			// wins; if none match, the list stays at the top.
			for(int i=0;i<mList.size();i++){
				if( searchFileId == mList.get(i).getId()){
					mListView.setSelection(i);
				}
			
			}
			
		}
	}

}
