/*
 * Browses the safety-box view of cloud storage: it starts at a list of safety-box discs taken from
 * N2Database and lets the user tap into a disc and its folders. There the user selects files and
 * sends them to the safety box. The current place is held in shared fields. A null mMntDir means
 * the disc list is shown; otherwise mFolderId, mMinFolderID and mUserFolderID locate the folder.
 * mList and mAdapter are rebuilt on each move. XMPP callbacks (transfer, dataBase, updateData)
 * post codes to mUIHandler, which reloads either the disc list through initData or the open folder
 * through updateCurrentFolderData. The back key walks up parent folder IDs to the disc root, then
 * returns to the disc list, and from there hands control to the host through
 * mMessageFromFagmentInterface.
 */
package com.n2.familycloud.ui.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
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
import com.n2.familycloud.appliation.HybroadApplication;
import com.n2.familycloud.data.CloudDiscData;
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
import com.n2.familycloud.ui.toast.ReminderToast;
import com.n2.familycloud.ui.util.OrderUtils;
import com.n2.familycloud.ui.util.RefreshDatabaseForSambaUtil;
import com.n2.familycloud.ui.util.RefreshUIUtils;
import com.n2.familycloud.ui.view.AddToSafetyBoxBtn;
import com.n2.familycloud.ui.view.AutoListView;
import com.n2.familycloud.ui.view.CataloadMorePopWindow;
import com.n2.familycloud.ui.view.CatalogCreateFilePopWindow;
import com.n2.familycloud.ui.view.HeaderSortView;
import com.n2.familycloud.ui.view.SearchView;
import com.n2.familycloud.ui.view.SelectHeaderView;
import com.n2.familycloud.ui.view.ShareFromMePopWindow;
import com.n2.familycloud.xmpp.ParseAppCommand;
import com.n2.familycloud.xmpp.ParseJson;
import com.n2.familycloud.xmpp.XmppDatabaseTask;

import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * HeaderSortView reports sort choices through OrderInterface.order, and AddToSafetyBoxBtn reports
 * its button press through AddToSafetyBoxOrDownloadBt.
 */
public class SafetyBoxCatalogFragment extends XMPPFragment implements View.OnClickListener, OrderInterface ,AddToSafetyBoxBtn.OnAddToSafetyBoxOrDownloadBt{

	private static final String TAG = "CatalogFragment";
	private static final boolean BUG = true;
	private Context mContext;
	private LinearLayout mCatalogView;
	private RelativeLayout mHeaderView;
	private TextView mFolderNameTV;
	private ImageView mBackIV;
	private ImageView mAddIV;
	private SelectHeaderView mSelectHeaderView;
	private HeaderSortView mHeaderSortView;
	private AutoListView mListView;
	private CatalogAdapter mAdapter;
	private AddToSafetyBoxBtn mAddToSafeBox;

	private List<CloudObjectData> mList;
	/**
	 * What codes for mUIHandler; the handler also reacts to the literal codes 1000 and 317, and
	 * STOP_REFRESH is reused as a message code sent to the host in onSelectCount.
	 */
	private final int START_SEARCH = 201;
	private final int STOP_REFRESH = 100;
	private final int REFRESH_DISK_DATA = 257;
	private final int REFRESH_SAMBA_DATA = 260;

	/**
	 * Picks the search view type in initData and the message sent to the host when back is pressed
	 * at the disc list.
	 */
	public static enum SafetyboxCatalogType {
		SaftyBoxAndClassification,
		SaftyBoxAndMine;
		/**
		 * Maps an ordinal back to a constant, falling back to SaftyBoxAndMine: getType(0) gives
		 * SaftyBoxAndClassification, getType(1) and getType(7) both give SaftyBoxAndMine.
		 */
		public SafetyboxCatalogType getType(int type) {
			if (type == SaftyBoxAndClassification.ordinal()) {
				return SaftyBoxAndClassification;
			}
			if (type == SaftyBoxAndMine.ordinal()) {
				return SaftyBoxAndMine;
			}
			return SaftyBoxAndMine;
		}
	}

	private SafetyboxCatalogType mCatalogType = SafetyboxCatalogType.SaftyBoxAndMine;
	private int mSelectCount = 0;
	/**
	 * Mount directory of the open disc; null while the disc list is shown, and most navigation
	 * code branches on this.
	 */
	private String mMntDir = null;
	private N2Database.Order mOrder = N2Database.Order.nameAsc;
	/**
	 * Root folder ID of the open disc (set to 1 when a disc is opened); going up past it returns
	 * to the disc list.
	 */
	private int mMinFolderID = 0;
	/**
	 * The user's own folder on the open disc, or -1 when there is none; folder 1 is then shown
	 * with this folder's contents.
	 */
	private int mUserFolderID = 0;

	/**
	 * Folder currently listed; 1 is the disc root.
	 */
	private int mFolderId;
	private CataloadMorePopWindow mCataloadMorePopWindow;
	private CatalogCreateFilePopWindow mCatalogCreateFilePopWindow;
	private RefreshUIUtils mRefreshUIUtils;
	boolean isInformation = true;


	/**
	 * initView must run before initData and setListener, because both use the views and the pop-up
	 * window created there.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		mCatalogView = (LinearLayout) inflater.inflate(
				R.layout.fragment_safetybox_catalog, null);
		mContext = mCatalogView.getContext();
		initView(mCatalogView);
		initData();
		setListener();
		return mCatalogView;
	}

	private void initView(View view) {
		// Created here so setListener can attach its refresh callback and selectFile can show it.
		mShareFromMePopWindow = new ShareFromMePopWindow(mContext);
		mSelectHeaderView = (SelectHeaderView) view
				.findViewById(R.id.cus_safety_catalog_selectheaderview);
		mHeaderView = (RelativeLayout) view
				.findViewById(R.id.rl_safety_catalog_header);
		mBackIV = (ImageView) view.findViewById(R.id.iv_safety_catalog_header_back);
		mAddIV = (ImageView) view.findViewById(R.id.iv_safety_catalog_header_add);
		mFolderNameTV = (TextView) view.findViewById(R.id.tv_safety_catalog_header_text);
		mHeaderSortView = (HeaderSortView) view
				.findViewById(R.id.cus_safety_catalog_sortheaderview);
		mHeaderSortView.setOrderInterface(this);

		mListView = (AutoListView) view.findViewById(R.id.cus_lv_safety_catalog_autolistview);
		mListView.setSearchEnable(true);

		mAddToSafeBox = (AddToSafetyBoxBtn)view.findViewById(R.id.cus_btn_safety_catalog_AddToSafeBox);
		mAddToSafeBox.setselectAllView(mSelectHeaderView);
		mAddToSafeBox.seBtnType(AddToSafetyBoxBtn.BtnType.CatalogSafetyBox);
		mAddToSafeBox.setOnAddToSafetyBoxOrDownloadBt(this);
	}

	/**
	 * Resets the fragment to the disc list: it reloads and sorts the safety-box discs, builds a
	 * new adapter, hides the add icon, clears mMntDir and mUserFolderID and shows the user name as
	 * title; mFolderId is left as it was.
	 */
	public void initData() {
		switch (mCatalogType) {
			case SaftyBoxAndClassification:
				mListView
						.setListSearchViewType(SearchView.ListSearchViewType.SaftyBoxAndClassification);
				break;
			default:
				mListView.setListSearchViewType(SearchView.ListSearchViewType.SaftyBoxAndMine);
				break;
		}

		mList = N2Database.getSaftyBoxDisplayDiskData();
		Collections.sort(mList);
		mAdapter = new CatalogAdapter(mContext, mList,true, mSelectCountListener);
		mAdapter.setmApplication(mAppliation);
		mAddToSafeBox.setText(R.string.upload_addsaftbox);
		mAddIV.setVisibility(View.GONE);
		mMntDir = null;
		mUserFolderID = 0;
		mListView.setAdapter(mAdapter);
		mFolderNameTV.setText(((HybroadApplication) getActivity().getApplication()).getUserName());
	}

	private void setListener() {
		mBackIV.setOnClickListener(this);
		mAddIV.setOnClickListener(this);
		mShareFromMePopWindow.setRefreshBackUIListener(new ShareFromMePopWindow.RefreshBackUIListener() {
			@Override
			public void refreshBackUI() {
				mAdapter.notifyDataSetChanged();
			}
		});
		// Type 1 selects every item; any other value clears the selection.
		mSelectHeaderView.setOnClickListener(new SelectHeaderView.OnClickListener() {

			@Override
			public void onClick(int type) {
				if (type == 1) {
					selectAll(true);
				} else {
					selectAll(false);
				}
			}
		});

		// The stop message is queued as soon as the request call returns, so the pull-to-refresh
		// indicator ends without waiting on any later data callback.
		mListView.setOnRefreshListener(new AutoListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				RefreshDatabaseForSambaUtil refreshDatabaseForSamba = new RefreshDatabaseForSambaUtil(
						mContext,mAppliation);
				refreshDatabaseForSamba.requestdifferDabase();
				mUIHandler.sendEmptyMessage(STOP_REFRESH);
			}
		});

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				CloudObjectData data = (CloudObjectData) parent.getAdapter()
						.getItem(position);
				// Any open sort header is closed before the tap is handled, so the normal header
				// is restored.
				if (mHeaderSortView.getVisibility() == View.VISIBLE) {
					mHeaderView.setVisibility(View.VISIBLE);
					mHeaderSortView.setVisibility(View.GONE);
				}
				// The title, back and add icons change only when a folder or a ready disc was
				// opened, not when a file was opened.
				if (updateDataFromSelectItem(data)) {
					mFolderNameTV.setText(data.getName());
					mBackIV.setVisibility(View.VISIBLE);
					mAddIV.setVisibility(View.VISIBLE);

				}
			}
		});
	}

	/**
	 * Runs on the thread that created the fragment; callbacks from elsewhere post codes here so
	 * that views are only changed from this handler.
	 */
	@SuppressLint("HandlerLeak")
	private Handler mUIHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
				case STOP_REFRESH:
					mListView.setRefreshFinish();
					break;
				case START_SEARCH:
					Intent intent = new Intent(mContext, SearchActivity.class);
					getActivity().startActivity(intent);
					getActivity().overridePendingTransition(R.anim.activity_no_anim,R.anim.activity_no_anim);
					break;
				case REFRESH_DISK_DATA:
					initData();
					break;
				case REFRESH_SAMBA_DATA:
				case 1000:
					updateCurrentFolderData();
					break;
				case 317:
					updateCurrentFolderData();
					break;
				default:
					break;
			}
		};
	};

	/**
	 * Returns true only when a new folder listing was loaded. A file clears the selection, opens
	 * the file and returns false. A folder sets the folder ID and mount. A ready disc opens its
	 * root: if getUserFolderID gives 5, folder 1 is listed with the user-folder flag true. A disc
	 * that is not ready shows a toast and returns false.
	 */
	private boolean updateDataFromSelectItem(CloudObjectData data) {
		boolean result = false;
		if (data == null) {
			return result;
		}
		if (data instanceof CloudFileData) {
			mAdapter.selectAll(false);
			selectFile((CloudFileData) data);
			return result;
		} else if (data instanceof CloudFolderData) {
			mFolderId = ((CloudFolderData) data).getId();
			mMntDir = ((CloudFolderData) data).getMntDir();

		} else if (data instanceof CloudDiscData) {
			CloudDiscData disc = ((CloudDiscData) data);
			if (disc.getReadyState()) {
				mMntDir = ((CloudDiscData) data).getMntDir();
				mFolderId = 1;
				mMinFolderID = mFolderId;
				mUserFolderID = N2Database.getUserFolderID(mMntDir);
			} else {
				ReminderToast.show(mContext, R.string.longin_disk_error_nodata);
				return result;
			}

		}

		if (mFolderId != 0) {
			mList = N2Database.getDataByFolder(mMntDir, mFolderId,
					(mUserFolderID != -1), mOrder);
			// Hide state is reset on the old adapter before it is replaced by one holding the new
			// listing.
			mAdapter.setHideState(false);
			mAdapter = new CatalogAdapter(mContext, mList,true,mSelectCountListener);
			mAdapter.setmApplication(mAppliation);
			mListView.setAdapter(mAdapter);
			result = true;
		}
		return result;
	}

	/*
	 * 更新当前目录下的数据
	 */
	public void updateCurrentFolderData() {
		// Inside a disc it relists the open folder with the current order; at the disc list it
		// rebuilds the disc list instead. Either way it reports zero selected, which restores the
		// normal header.
		if (mMntDir != null) {
			mList = N2Database.getDataByFolder(mMntDir, mFolderId, mUserFolderID != -1, mOrder);

			mAdapter = new CatalogAdapter(mContext, mList, true, mSelectCountListener);
			mAdapter.setmApplication(mAppliation);
			mListView.setAdapter(mAdapter);
		} else {
			initData();
		}

		if (mSelectCountListener != null) {
			mSelectCountListener.onSelectCount(0, 0, 0);
		}
	}

	/**
	 * Type 3 opens the image player and hands it the whole current list plus the tapped item in a
	 * FileDataManager, so the player can page through the folder. Other types open the share
	 * pop-up, only if it is not already open and setData accepts the file, and dim the window to
	 * 0.4.
	 */
	protected void selectFile(CloudFileData data) {
		switch (data.getType()) {
			case 3:
				Intent intent = new Intent();
				intent.setClass(mContext, ImagePlayerActivity.class);
				Bundle bundle = new Bundle();
				FileDataManager fileDataManager = new FileDataManager();
				fileDataManager.setIntentList(mList, data);
				bundle.putSerializable(FileDataManager.class.getSimpleName(),
						fileDataManager);
				intent.putExtra(FileDataManager.class.getSimpleName(), bundle);
				mContext.startActivity(intent);
				break;
			default:
				if (!mShareFromMePopWindow.isShowing()) {
					if (mShareFromMePopWindow.setData(data)) {
						mShareFromMePopWindow.showAtLocation(mCatalogView,
								Gravity.CENTER, 0, 0);
						backgroundAlpha(getActivity(), 0.4f);
					}
				}
				break;
		}
	}

	/**
	 * A change of type clears mMntDir, so the next reload falls back to the disc list; the same
	 * type keeps the current place.
	 */
	public void setCatalogType(SafetyboxCatalogType type) {
		if (mCatalogType != type) {
			mMntDir = null;
		}
		mCatalogType = type;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.iv_safety_catalog_header_back:
				// With no search location recorded (ID -1 or empty mount), the back icon acts like
				// the back key; otherwise the disc state is marked changed and the disc list is
				// reloaded.
				if (searchId == -1 || searchMntDir.toString().equals("")) {
					onKeyDown(KeyEvent.KEYCODE_BACK, null);
				} else {
					N2Database.setDiscChange();
					initData();
				}
				break;
			// The add icon toggles the more menu, which is placed just below the icon using a
			// dimension offset, and dims the window while it opens.
			case R.id.iv_safety_catalog_header_add:
				mHeaderView.setVisibility(View.VISIBLE);
				if (mCataloadMorePopWindow == null) {
					mCataloadMorePopWindow = new CataloadMorePopWindow(mContext,mDismissResultListener);
				}
				if (!mCataloadMorePopWindow.isShowing()) {
					mCataloadMorePopWindow.showAsDropDown(mAddIV, 0, -getResources().getDimensionPixelOffset(R.dimen.catalog_more_popwindow));
					backgroundAlpha(getActivity(), 0.4f);
				} else {
					mCataloadMorePopWindow.dismiss();
				}
				Animation headerInAnim = AnimationUtils.loadAnimation(mContext,
						R.anim.catalog_header_in);
				mHeaderSortView.setAnimation(headerInAnim);
				break;

			default:
				break;
		}
	}

	/**
	 * Back handling in priority order: it first clears an active selection, then closes an open
	 * sort header, then goes up one folder. Only at the disc list does it hand back to the host
	 * with code 13. It returns false only when none of these apply, for example a key other than
	 * back with no header open.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		if (mSelectHeaderView.getVisibility() == View.VISIBLE) {
			mAdapter.selectAll(false);
			result = true;
		} else if (mHeaderSortView.getVisibility() == View.VISIBLE) {
			mHeaderSortView.setVisibility(View.GONE);
			mHeaderView.setVisibility(View.VISIBLE);
			result = true;
		} else if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (mMntDir != null && mMntDir.trim().length() > 0) {
				mAddIV.setVisibility(View.GONE);
				String folderName = ((HybroadApplication) getActivity().getApplication())
						.getUserName();
				// When the parent is the user folder, the code jumps to 1, because the user
				// folder's contents are shown as the disc root. For example, with user folder 5,
				// leaving folder 7 whose parent is 5 gives 1. That equals mMinFolderID, so the
				// root is relisted under the disc's name.
				mFolderId = N2Database.getFolderParentID(mMntDir, mFolderId);
				if (mFolderId == mUserFolderID && mFolderId > 1) {
					mFolderId = 1;
				}
				// A parent below the disc root (such as 0 from the root itself) falls to the else
				// branch and returns to the disc list.
				if (mFolderId >= mMinFolderID) {
					mUIHandler.sendEmptyMessage(1000);
					if (mFolderId == mMinFolderID) {
						java.util.List<CloudObjectData> mDisks = N2Database.getDiskData();
						for (int i = 0; i < mDisks.size(); i++) {
							if (mDisks.get(i).getMntDir().equals(mMntDir)) {
								folderName = mDisks.get(i).getName();
								break;
							}
						}
					} else {
						folderName = N2Database.getFolderName(mMntDir, mFolderId);
					}
					mFolderNameTV.setText(folderName);
					result = true;
				}else {
					initData();
					result = true;
				}
			} else {
				// The second argument tells the host which catalog type is closing: 26 for
				// SaftyBoxAndMine, 0 for SaftyBoxAndClassification.
				if(mCatalogType ==SafetyboxCatalogType.SaftyBoxAndMine){
					mMessageFromFagmentInterface.receiveMessage(
							13, 26,
							0, null);
					result = true;
				}else if(mCatalogType ==SafetyboxCatalogType.SaftyBoxAndClassification){
					mMessageFromFagmentInterface.receiveMessage(
							13, 0,
							0, null);
					result = true;
				}
			}
		}

		return result;
	}

	/**
	 * Handles the more menu result: Transfer forwards code 9 to the host and FileSort shows the
	 * sort header. CreateFile opens the create pop-up for the current folder's path, or closes it
	 * when it is open or the path is unknown.
	 */
	private CataloadMorePopWindow.DismissResultListener mDismissResultListener = new CataloadMorePopWindow.DismissResultListener() {
		@Override
		public void onResult(CataloadMorePopWindow.AddType type) {
			switch (type) {
				case Transfer:
					mMessageFromFagmentInterface.receiveMessage(9,
							0, 0, null);
					break;
				case FileSort:
					mHeaderSortView.setVisibility(View.VISIBLE);
					break;
				case CreateFile:
					if (mCatalogCreateFilePopWindow == null) {
						mCatalogCreateFilePopWindow = new CatalogCreateFilePopWindow(
								mContext);
					}
					String path = N2Database.getFolderAbsolutePath(mMntDir,
							mFolderId);
					if (!mCatalogCreateFilePopWindow.isShowing() && path != null) {
						// At the disc root of a disc with a user folder, the path is extended with
						// the user name, so new items go into the user's folder.
						if (path.equals(mMntDir) && mUserFolderID != -1) {
							path = path
									+ "/"
									+ mAppliation.getUserName();
						}
						mCatalogCreateFilePopWindow.setPath(path);
						mCatalogCreateFilePopWindow.showAsDropDown(mAddIV, 0, 0);
					} else {
						mCatalogCreateFilePopWindow.dismiss();
					}
					break;
				default:
					break;
			}
		}
	};

	/**
	 * The three queries below delegate to the current adapter, so they reflect the folder shown at
	 * call time.
	 */
	public List<CloudObjectData> getSelectData() {
		return mAdapter.getSelectData();

	}

	public boolean isContainsFolder() {
		return mAdapter.isContainsFolder();
	}
	
	public boolean isNotEmptyFolder(){
		return mAdapter.isNotEmptyFolder();
	}


	/**
	 * Codes 1 to 6 map to name, time and size orders in two directions each; any other code keeps
	 * the current order. Only inside a disc is the folder relisted at once; at the disc list the
	 * order is kept for the next folder opened.
	 */
	@Override
	public void order(int order) {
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
		if(mMntDir!=null && mMntDir.length()>0){
			mUIHandler.sendEmptyMessage(1000);
		}
	}

	/**
	 * At zero selected it restores the normal header and reports allcount to the host. Otherwise
	 * it shows the select header with the count, ticking select-all only when every item is
	 * selected (for example 4 of 4). The action button always gets the new count.
	 */
	private OnSelectCountListener mSelectCountListener = new OnSelectCountListener() {
		@Override
		public void onSelectCount(int type, int selectcount, int allcount) {
			mSelectCount = selectcount;
			if (mSelectCount == 0) {
				mSelectHeaderView.setVisibility(View.GONE);
				mHeaderView.setVisibility(View.VISIBLE);
				mMessageFromFagmentInterface.receiveMessage(STOP_REFRESH, 0,
						allcount, null);
			} else {
				// 有选择数目
				mAddToSafeBox.setText(R.string.upload_addsaftbox);
				mAddToSafeBox.setVisibility(View.VISIBLE);
				mHeaderView.setVisibility(View.GONE);
				mSelectHeaderView.setVisibility(View.VISIBLE);
				mSelectHeaderView.setSelectCount(mSelectCount);
				if (mSelectCount == allcount) {
					mSelectHeaderView.setSelectAll(true);
				} else {
					mSelectHeaderView.setSelectAll(false);
				}
			}
			mAddToSafeBox.setSelectCount(selectcount);
		}
	};

	public void selectAll(boolean bln) {
		mAdapter.selectAll(bln);
	}

	/**
	 * Drops the given items from the current list and clears the selection; a null list only
	 * clears the selection.
	 */
	public void remove(List<CloudObjectData> list){
		Log.i(TAG, "remove");
		if(list!=null){
			mList.removeAll(list);
		}
		mAdapter.selectAll(false);
	}


	public void clearSearchData() {

	}

	/**
	 * A USB disc event is passed to the UI handler with code -1 and the event text as its object.
	 */
	@Override
	public void transfer(XMPPCallback.CallbackState state, String param) {
		super.transfer(state, param);
		if (state == XMPPCallback.CallbackState.USBDISC) {
			Message msg = new Message();
			msg.what = -1;
			msg.obj = param;
			if (BUG)
				Log.e(TAG, " dorin---->  msg.obj=fileName;      " + msg.obj);
			mUIHandler.sendMessage(msg);
		}
	}

	/**
	 * Search location used by the back icon and onKeyBack; -1 or an empty mount means none.
	 */
	private int searchId = -1;
	private String searchMntDir = "";

	/**
	 * Watches for event 317 from device 1102 or 801. At the disc list it always reloads the list.
	 * Inside a disc it reloads the list only when the open mount no longer appears in getDiskData.
	 * JSON that cannot be parsed is logged and ignored.
	 */
	@Override
	public void dataBase(XMPPCallback.CallbackState state, String param) {
		super.dataBase(state, param);
		try {
			JSONObject json = new JSONObject(param);
			int type = ParseAppCommand.getType(json);
			if (317 == type) {
				int device = ParseAppCommand.getDevice(json);
				if (device == 1102 || device == 801) {
					if (mMntDir != null) {
						java.util.List<CloudObjectData> list = N2Database
								.getDiskData();
						int i = 0;
						for (; i < list.size(); i++) {
							String mntDir = list.get(i).getMntDir();
							if (mMntDir.equals(mntDir)) {
								break;
							}
						}
						if (i < list.size()) {
						} else {
							mUIHandler.sendEmptyMessage(REFRESH_DISK_DATA);
						}
					} else {
						mUIHandler.sendEmptyMessage(REFRESH_DISK_DATA);
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Code 801 at the disc list reloads the discs, and 324 relists the open folder. Otherwise a
	 * null list relists the folder, and a list is merged into mList by a RefreshUIUtils created
	 * once on first use.
	 */
	@Override
	public void updateData(int type, List<CloudObjectData> list) {
		super.updateData(type, list);
		Log.i(TAG, "updateData");
		if (type == 801 && mMntDir == null) {
			mUIHandler.sendEmptyMessage(REFRESH_DISK_DATA);
		} else if (type == 324) {
			mUIHandler.sendEmptyMessage(REFRESH_SAMBA_DATA);
		} else {
            if(list==null){
                mUIHandler.sendEmptyMessage(1000);
                return;
            }
			if (mRefreshUIUtils == null) {
				mRefreshUIUtils = new RefreshUIUtils(
						new RefreshUIUtils.OnRefreshResult() {
							@Override
							public void onResult(int type, List<CloudObjectData> list) {
								// The redraw happens only if the refreshed list is still the one
								// shown, so a result for a folder the user has left is ignored.
								if (mList == list) {
									Log.i(TAG, "RefreshUIUtils.OnRefreshResult - > onResult:true");
									mAdapter.notifyDataSetChanged();
								}else {
									Log.i(TAG, "RefreshUIUtils.OnRefreshResult - > onResult:false");
								}
							}
						});
			}
			int folderid;
			// Folder 1 on a disc with a user folder holds that folder's contents, so its ID is
			// used: with user folder 5, folder 1 gives 5, folder 8 gives 8, and with no user
			// folder mFolderId is used as is.
			if (mUserFolderID != -1) {
				if (mFolderId == 1) {
					folderid = mUserFolderID;
				} else {
					folderid = mFolderId;
				}
			} else {
				folderid = mFolderId;
			}
			mRefreshUIUtils.refresh(type, folderid, mListView, mList, list,mOrder);
		}
	}

	@Override
	public void updateData(CloudObjectData data) {
		super.updateData(data);
		// An item is only inserted when it belongs to the folder shown. The insert and redraw are
		// posted to the list view, so they run on the UI thread even if this callback does not,
		// and only while that folder's list is still shown.
		if (mFolderId == data.getFolderID()
				|| (mFolderId == 1 && mUserFolderID != -1 && mUserFolderID == data.getFolderID())) {
			final CloudObjectData item = data;
			final List<CloudObjectData> target = mList;
			mListView.post(new Runnable() {
				@Override
				public void run() {
					if (target == mList) {
						OrderUtils.order(mList, item, mOrder);
						mAdapter.notifyDataSetChanged();
					}
				}
			});
		}
	}

	/**
	 * Sets the activity window's alpha (0.4 while a pop-up opens) and turns on dimming behind the
	 * window.
	 */
	public void backgroundAlpha(FragmentActivity context, float bgAlpha) {
		WindowManager.LayoutParams lp = context.getWindow().getAttributes();
		lp.alpha = bgAlpha;
		context.getWindow().addFlags(
				WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		context.getWindow().setAttributes(lp);
	}

	/**
	 * Returns true only when onKeyDown consumed the back key; the search branch reloads the disc
	 * list and still returns false.
	 */
	@Override
	public boolean onKeyBack() {
		if (searchId == -1 || searchMntDir.toString().equals("")) {
			if (onKeyDown(KeyEvent.KEYCODE_BACK, null)) {
				return true;
			}
		} else {
			N2Database.setDiscChange();
			initData();
		}
		return false;
	}

	/**
	 * Unless the button shows the upload_add_bt_task label, each selected file with a known
	 * absolute path is marked visible (1) in the database and queued as a 310 command on one task.
	 * Folders and files without a path are skipped. The task is sent, and the selection removed
	 * from the list, only when at least one command was queued. The selection is cleared in every
	 * case.
	 */
	@Override
	public void AddToSafetyBoxOrDownloadBt() {
			List<CloudObjectData> list = getSelectData();
        XmppDatabaseTask xmppDatabaseTask = null;
        if(list!=null &&list.size()>0){
            if (mAddToSafeBox.getText() != R.string.upload_add_bt_task){
                for (int i = 0; i < list.size(); i++) {
                    CloudObjectData f = list.get(i);
                    if(!(f instanceof CloudFolderData)){
                        String filename = N2Database.getFileAbsolutePath(f.getMntDir(), f.getId());
                        if (filename != null) {
                            if (xmppDatabaseTask == null)
                                xmppDatabaseTask = new XmppDatabaseTask();
                            N2Database.updateFileVisible(f.getMntDir(), f.getId(), 1);
                            xmppDatabaseTask.addNewCmd(310, new ParseJson(mContext, mAppliation).parse(310,filename));
                        }
                    }
                }
                if(xmppDatabaseTask!=null){
                    mAppliation.getXmppInteractiveManager().sendMessageXmpp(xmppDatabaseTask);
                    remove(list);
                }
            }
        }
		selectAll(false);
	}


}
