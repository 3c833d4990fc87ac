/*
 * Bottom action bar for a selection of cloud items: it inflates two rows of buttons, routes every
 * tap through one click handler, and turns each tap into a share, label, download, delete, rename,
 * move or safety-box request. Taps first check that the network is up and the messaging login
 * state is 2, then open popups or a confirm dialog. The confirm dialog reports back through one
 * result callback, which starts the rename, runs the move size check or opens the delete step. The
 * host must call setObtainSelectDataListener before the delete, download, move or safety-box
 * buttons are used, because that call builds the name-check dialog they rely on. The host also
 * keeps the button states current through setCount, setContainsFolder and setEmptyFolder, and is
 * told to redraw through OnRefreshUIListener.
 */
package com.n2.familycloud.ui.view;

import a_vcard.android.util.Log;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.n2.familycloud.R;
import com.n2.familycloud.appliation.HybroadApplication;
import com.n2.familycloud.data.CloudAudioData;
import com.n2.familycloud.data.CloudDiscData;
import com.n2.familycloud.data.CloudFileData;
import com.n2.familycloud.data.CloudFolderData;
import com.n2.familycloud.data.CloudFolderFileData;
import com.n2.familycloud.data.CloudImageData;
import com.n2.familycloud.data.CloudObjectData;
import com.n2.familycloud.data.CloudVideoData;
import com.n2.familycloud.data.NetworkStatus;
import com.n2.familycloud.db.N2Database;
import com.n2.familycloud.ui.fragment.LabelsPopUpwindow;
import com.n2.familycloud.ui.toast.ReminderToast;
import com.n2.familycloud.ui.util.DownloadUtil;
import com.n2.familycloud.ui.util.ExternalDiskManager;
import com.n2.familycloud.utils.CurrentNetworkIsWifiUtils;
import com.n2.familycloud.xmpp.ParseJson;
import com.n2.familycloud.xmpp.XmppDatabaseTask;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class BottomView extends RelativeLayout implements View.OnClickListener {
	/** [ Define ] (H) ~_~ */
	private static final boolean BUG = true;
	private static final String TAG = "BottomView";

	/** [ Layout ] (H) ~_~ */
	private LinearLayout mLayoutOne;
	/**
	 * Only one of the two button rows is visible at a time; "more" and "back" swap them.
	 */
	private LinearLayout mLayoutTwo;

	/** [ Other ] (H) ~_~ */
	private CheckedTextView mShareView;
	private CheckedTextView mDownloadView;
	private CheckedTextView mDeleteView;
	private CheckedTextView mTipView;
	private CheckedTextView mMoreView;
	private CheckedTextView mRenameView;
	private CheckedTextView mMoveView;
	private CheckedTextView mSafetyView;
	private CheckedTextView mPrivateView;
	private CheckedTextView mBackView;

	private Context mContext;
	private HybroadApplication mAppliation;

	private HybroadDialog mHybroadDialog;
	private LabelsPopUpwindow mLabelsPopwindow;
	private SharePopWindow mSharePopWindow;
	private ShareWithHomePopWindow mShareFamilyPopWindow;

	/**
	 * True when the application holds a non-empty safety-box password; set at construction, by a
	 * type 318 message, and re-checked when the safety-box button is tapped.
	 */
	private boolean mSafetyBoxState = false;
	
	/**
	 * Set by the host, not computed here; when true, updateBottomView disables share, label and
	 * safety box.
	 */
	private boolean mContainsFolder = false;
	/**
	 * When true, updateBottomView disables download.
	 */
	private boolean mEmptyFolder = false;

	/**
	 * Last selection fetched from the select-data listener; the rename result callback passes it
	 * to exceRename, so it must still hold the renamed item when the dialog returns.
	 */
	private List<CloudObjectData> mList;
	/**
	 * Number of selected items, used in the delete prompt text; a value above 1 disables rename.
	 */
	private int mCount = 1;
	/**
	 * Host callback that supplies the current selection; it is also handed to every popup and the
	 * name-check dialog built here.
	 */
	private ObtainSelectDataListener mObtainSelectDataListener = null;
	private OnRefreshUIListener mOnRefreshUIListener = null;
	private CheckfileNameDialog mCheckfileNameDialog = null;
	private LabelsPopwindow.DismissResultListener mDismissResultListener = null;

	public interface ObtainSelectDataListener {
		public List<CloudObjectData> getSelectData();
	}

	/**
	 * A null list passed to onRefresh asks for a plain redraw; a non-null list carries the items
	 * the action affected.
	 */
	public interface OnRefreshUIListener {
		public void onRefresh(List<CloudObjectData> delList);
	}

	public interface HideHeaderViewListener {
		public void setCount(int count);
	}

	public interface ImageTimeSelectCountListener {
		public void setCount(int count);
	}

	public BottomView(Context context) {
		super(context);
		initView(context);
	}

	public BottomView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public BottomView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}

	/**
	 * All three constructors run this, so the views, listeners and initial safety-box and disk
	 * states are ready before any setter is called.
	 */
	private void initView(Context context) {
		mContext = context;
		mAppliation = (HybroadApplication) mContext.getApplicationContext();
		// Passing this view as the root attaches the layout to it, so later lookups search inside
		// this bar.
		View view = RelativeLayout.inflate(context, R.layout.view_home_bottom,
				BottomView.this);

		mLayoutOne = (LinearLayout) view
				.findViewById(R.id.view_home_bottom_one);
		mLayoutTwo = (LinearLayout) view
				.findViewById(R.id.view_home_bottom_two);

		mShareView = (CheckedTextView) view
				.findViewById(R.id.view_home_bottom_share);
		mDownloadView = (CheckedTextView) view
				.findViewById(R.id.view_home_bottom_download);
		mDeleteView = (CheckedTextView) view
				.findViewById(R.id.view_home_bottom_delete);
		mTipView = (CheckedTextView) view.findViewById(R.id.view_home_bottom_tip);
		mMoreView = (CheckedTextView) view
				.findViewById(R.id.view_home_bottom_more);
		mRenameView = (CheckedTextView) view
				.findViewById(R.id.view_home_bottom_rename);
		mMoveView = (CheckedTextView) view
				.findViewById(R.id.view_home_bottom_move);
		mSafetyView = (CheckedTextView) view
				.findViewById(R.id.view_home_bottom_safetybox);
		mPrivateView=(CheckedTextView) view
				.findViewById(R.id.view_home_bottom_private);

		mBackView = (CheckedTextView) view
				.findViewById(R.id.view_home_bottom_back);

		mShareView.setOnClickListener(this);
		mDownloadView.setOnClickListener(this);
		mDeleteView.setOnClickListener(this);
		mTipView.setOnClickListener(this);
		mMoreView.setOnClickListener(this);
		mRenameView.setOnClickListener(this);
		mMoveView.setOnClickListener(this);
		mSafetyView.setOnClickListener(this);
		mPrivateView.setOnClickListener(this);
		mBackView.setOnClickListener(this);

		initSaftyBoxState();
		
		 initExternalDiskState();
	}

	/**
	 * A stored password of length zero counts as no safety box.
	 */
	private void initSaftyBoxState(){
		String safeKey = mAppliation.getSafetyBoxpassword();
		if (safeKey.length() <= 0) {
			mSafetyBoxState = false;
		} else {

			mSafetyBoxState = true;
		}
	}

	/**
	 * Built again on each call, so a new listener replaces the dialog and its data source; the
	 * dialog's check result is passed straight to the refresh listener.
	 */
	private void initCheckDialog() {
		mCheckfileNameDialog = new CheckfileNameDialog(mContext,
				mObtainSelectDataListener);
		mCheckfileNameDialog.setOnCheckCallBack(new CheckfileNameDialog.OnCheckCallBack() {
			@Override
			public void check(List<CloudObjectData> list) {
				if (mOnRefreshUIListener != null) {
					mOnRefreshUIListener.onRefresh(list);
				}
			}
		});
	}
	
	/**
	 * Applies three separate rules, each of which sets its buttons both ways. For example, mCount
	 * 3 with mContainsFolder true leaves download to mEmptyFolder, disables share, label and
	 * safety box, and disables rename.
	 */
	private void updateBottomView(){
		if (mEmptyFolder) {
			mDownloadView.setEnabled(false);
		}else {
			mDownloadView.setEnabled(true);
		}
		
		if (mContainsFolder) {
			mShareView.setEnabled(false);
			mTipView.setEnabled(false);
			mSafetyView.setEnabled(false);
		}else {
			mShareView.setEnabled(true);
			mTipView.setEnabled(true);
			mSafetyView.setEnabled(true);
		}
		
		if (mCount>1) {
			mRenameView.setEnabled(false);
		}else {
			mRenameView.setEnabled(true);
		}
	}

	/**
	 * Built once and reused; closing the labels popup always unchecks the label button and asks
	 * for a plain redraw only when the popup says refresh.
	 */
	private void initLabelsPopwindowDismissResultListener() {
		if (mDismissResultListener == null) {
			mDismissResultListener = new LabelsPopwindow.DismissResultListener() {
				@Override
				public void onResult(boolean refresh) {
					mTipView.setChecked(false);
					if (refresh) {
						if (mOnRefreshUIListener != null) {
							mOnRefreshUIListener.onRefresh(null);
						}
					}
				}
			};
		}
	}

	/**
	 * Created lazily and kept for later taps. Result type 0 unchecks share and may redraw. Type 1
	 * opens the share-with-family popup over this bar. controlBut mirrors the popup's state onto
	 * the share button.
	 */
	private void initSharePopWindow() {
		if (mSharePopWindow == null) {
			mSharePopWindow = new SharePopWindow(mContext, mAppliation,
					new SharePopWindow.OnDismissResult() {

						@Override
						public void onResult(int type, boolean refresh) {
							Log.i(TAG, "type:" + type + " refresh:" + refresh);

							if (type == 0) {
								mShareView.setChecked(false);
								if (mOnRefreshUIListener != null && refresh) {
									mOnRefreshUIListener.onRefresh(null);
								}
							} else if (type == 1) {
								initShareWithHomePopWindow();
								mShareFamilyPopWindow.showAtLocation(
										BottomView.this, Gravity.BOTTOM, 0, 0);
							}
						}

						@Override
						public void controlBut(boolean result) {

							if (result) {
								mShareView.setChecked(true);
							} else {
								mShareView.setChecked(false);
							}
						}
					}, mObtainSelectDataListener);
		}
	}

	/**
	 * Also created lazily; it must exist before type 315 data can reach it through receiveData.
	 */
	private void initShareWithHomePopWindow() {
		if (mShareFamilyPopWindow == null) {
			mShareFamilyPopWindow = new ShareWithHomePopWindow(mContext,
					new ShareWithHomePopWindow.DismissResultListener() {

						@Override
						public void onResult(boolean refresh) {
							mShareView.setChecked(false);
							if (mOnRefreshUIListener != null && refresh) {
								mOnRefreshUIListener.onRefresh(null);
							}
						}

					}, mObtainSelectDataListener);
		}
	}

	/**
	 * Starts a rename for a single item, using the new name held as the dialog tip. A grouped
	 * entry with one member is unwrapped through the database and handled again. A USB item's old
	 * path is its parent path plus its name; any other item is resolved through the database by
	 * mount directory and id.
	 */
	private void exceRename(List<CloudObjectData> list) {
		if (list != null && list.size() == 1) {
			String oldPath = "";
			XmppDatabaseTask xmppDatabaseTask = new XmppDatabaseTask();
			CloudObjectData data = list.get(0);
			// 修改文件名
			if (!mHybroadDialog.getTip().contains("/")) {
				if (list.get(0) instanceof CloudFolderFileData) {
					if (((CloudFolderFileData) list.get(0)).getCount() == 1) {
						exceRename(N2Database
								.getData((CloudFolderFileData) list.get(0)));
						return;
					}
				} else if (list.get(0) instanceof CloudFolderData) {

					if ("USB".equals(data.getCloudDiscType())) {
						oldPath = data.getPath() + "/" + data.getName();
					} else {
						oldPath = N2Database.getFolderAbsolutePath(
								data.getMntDir(), data.getId());
					}

				} else {

					if ("USB".equals(data.getCloudDiscType())) {
						oldPath = data.getPath() + "/" + data.getName();
					} else {
						oldPath = N2Database.getFileAbsolutePath(
								data.getMntDir(), data.getId());
					}

				}
				// Only the last path segment is replaced. For example, "/mnt/a/b/old.txt" with tip
				// "new.txt" becomes "/mnt/a/b/new.txt"; a path with no slash becomes the tip
				// alone, because lastIndexOf returns -1.
				String newPath = oldPath;
				if (oldPath != null && newPath != null) {
					newPath = newPath.substring(0, newPath.lastIndexOf("/") + 1)
							+ mHybroadDialog.getTip();

					// Only non-USB items are checked against the database; USB renames go straight
					// to the request.
					if (!"USB".equals(data.getCloudDiscType())) {

						// On a free name, the database row's visible flag is set to 1 and the
						// refresh listener receives mList. On a taken name, a toast is shown, a
						// plain redraw is requested, and no request is sent.
						if (check(data, newPath)) {
							if (data instanceof CloudFolderData) {
								N2Database.updateFolderVisible(data.getMntDir(),
										data.getId(), 1);
							} else {
								N2Database.updateFileVisible(data.getMntDir(),
										data.getId(), 1);
							}

							if (mOnRefreshUIListener != null) {
								if (BUG) {
									Log.i(TAG, "remove1");
								}
								mOnRefreshUIListener.onRefresh(mList);
							}
						} else {
							ReminderToast.show(mContext,
									R.string.rename_exists_tip);

							if (mOnRefreshUIListener != null) {

								mOnRefreshUIListener.onRefresh(null);
							}

							return;
						}

					}

					// The rename travels as a type 399 command whose body is built by ParseJson
					// type 302 from the old and new paths, then goes out through the messaging
					// manager.
					xmppDatabaseTask.addNewCmd(
							399,
							new ParseJson(mContext, mAppliation).parse(302,
									oldPath, newPath));
					mAppliation.getXmppInteractiveManager().sendMessageXmpp(
							xmppDatabaseTask);

					ReminderToast.show(mContext, R.string.renaming);

				} else {
					ReminderToast.show(mContext, R.string.error_100002);
				}
			}
		} else {
			Log.i(TAG, "List = NULL or list.size != 1");
		}
	}

	/**
	 * Returns true only when no folder or file row already has this path, since an id of 0 or more
	 * means a row exists. A data object that is neither folder nor file data always returns false.
	 */
	private boolean check(CloudObjectData data, String path) {
		if (data instanceof CloudFolderData) {
			if (N2Database.getFolderID(path) >= 0) {
				return false;
			} else {
				return true;
			}
		} else if (data instanceof CloudFileData) {
			if (N2Database.getFileID(path) >= 0) {
				return false;
			} else {
				return true;
			}
		}
		return false;
	}

	/**
	 * Delete, safety-box save and download all run through the name-check dialog, chosen by the
	 * type code passed to setData; that dialog is null until setObtainSelectDataListener has run.
	 */
	private void exceDelete() {
		mCheckfileNameDialog.setData(304);
		mCheckfileNameDialog.show();
	}

	private void exceSaveSaftyBox(){
		mCheckfileNameDialog.setData(310);
		mCheckfileNameDialog.show();
	}
	
	@SuppressLint("InlinedApi")
	private boolean exceDownload(){
		int permissionCheck = ContextCompat.checkSelfPermission(mContext, Manifest.permission.WRITE_EXTERNAL_STORAGE);
		boolean sign = false;
		if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
			
			ActivityCompat.requestPermissions((Activity)mContext,new String[]{
					Manifest.permission.READ_EXTERNAL_STORAGE,
					Manifest.permission.WRITE_EXTERNAL_STORAGE}, 100);
			sign = false;
		}else {

			mCheckfileNameDialog.setData(202, mAppliation.getDownLoadURL());
			mCheckfileNameDialog.show();	
			sign = true;
		}
		
		return sign;
		
	}

	/**
	 * Maps an action code to its progress toast; any code not listed shows nothing.
	 */
	private void showToast(int type) {
		int textID;
		switch (type) {
		case 202:
			textID = R.string.toast_start_download;
			break;
		case 301:
			textID = R.string.sharing;
			break;
		case 302:
			textID = R.string.moving;
			break;
		case 304:
			textID = R.string.deleting;
			break;
		case 310:
			textID = R.string.safetyboxing;
			break;
		default:
			return;
		}
		ReminderToast.show(mContext, textID);
	}

	/**
	 * Never returns null: an empty list is created and kept in mList on first use.
	 */
	public List<CloudObjectData> getData() {
		if (mList == null) {
			mList = new ArrayList<CloudObjectData>();
		}
		return mList;
	}

	public void receiveData(int type, String json) {
		// the payload may carry the safety box key, so only the type is logged
		Log.i(TAG, "receiveData type:" + type);

		switch (type) {
		// A missing key or a JSON parse failure leaves key null, which is still stored in the
		// application and turns the safety-box state off.
		case 318:
			String key = null;
			try {
				JSONObject jsonObject = new JSONObject(json);
				if (jsonObject.has("SafeKey")) {
					key = jsonObject.getString("SafeKey");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

			mAppliation.SetSafetyBoxPassword(key);
			if (key != null && key.length() > 0) {
				mSafetyBoxState = true;
			}else{
				mSafetyBoxState = false;
			}
			break;
		// Family-group data is forwarded only if the share-with-family popup has already been
		// created; otherwise it is dropped.
		case 315:// 获取家庭组信息
			if (mShareFamilyPopWindow != null) {
				mShareFamilyPopWindow.receiveData(type, json);
			}
			break;
		default:
			break;
		}

	}

	/**
	 * Runs after the move dialog is confirmed. It sums the selected sizes, finds the disc whose id
	 * matches the first nine characters of the chosen destination, and stops with a toast if the
	 * total in megabytes exceeds that disc's free size. The destination tip must be at least nine
	 * characters long.
	 */
	public void checkFileSize() {
		long allSize = 0;
		List<CloudObjectData> list = new ArrayList<CloudObjectData>();
		list = mObtainSelectDataListener.getSelectData();
		for (int i = 0; i < list.size(); i++) {
			allSize = allSize + list.get(i).getSize();
		}
		List<CloudObjectData> listNew = new ArrayList<CloudObjectData>();
		listNew = N2Database.getDiskData();
		for (int i = 0; i < listNew.size(); i++) {
			if (N2Database.getDiscID(mHybroadDialog.getTip().substring(0, 9)) == listNew
					.get(i).getId()) {
				// Bytes become whole megabytes by integer division: 5,242,880 bytes gives 5, while
				// 1,048,575 bytes gives 0 and always passes.
				long fileSize = Math.abs(allSize);
				fileSize = (fileSize / 1024) / 1024;
				if (fileSize > ((CloudDiscData) listNew.get(i)).getFreeSize()) {
					ReminderToast.show(mContext, R.string.storage_not_enough_move);
					return;
				}
			}
		}
		// Reached when no disc refuses the move, including when no disc id matches; the
		// destination path travels with type 302.
		mCheckfileNameDialog.setData(302, mHybroadDialog.getTip());
		mCheckfileNameDialog.show();

	}

	/**
	 * Has effect only after the confirm dialog exists, which happens on the first delete, rename
	 * or move tap.
	 */
	public void setPath(String path) {
		Log.i(TAG, "setPath-> Path:" + path);

		if (mHybroadDialog != null) {
			mHybroadDialog.setTip(path);
		}
	}

	@Override
	public void onClick(View v) {

		// Every button, including "more" and "back", is blocked while offline or while the login
		// state is anything other than 2.
		if (!mAppliation.getNetWorkState()
				|| mAppliation.getXmppInteractiveManager().getLoginState() != 2) {
			ReminderToast.show(mContext, R.string.error_100000);
			return ;
		}
		
		switch (v.getId()) {
		case R.id.view_home_bottom_share:
			initSharePopWindow();
			// A second tap on a checked share button only unchecks it; it does not close the popup
			// here.
			if (mShareView.isChecked()) {
				mShareView.setChecked(false);
			} else {
				mSharePopWindow.showAtLocation(BottomView.this, Gravity.BOTTOM,
						0, 0);
				mShareView.setChecked(true);
			}
			break;

		case R.id.view_home_bottom_download:

			// 检测手机剩余空间是否不够
			long needSize = 0;// 需要空间 单位 byte
			// If no listener is set, the previous mList is reused.
			if (mObtainSelectDataListener != null) {
				mList = mObtainSelectDataListener.getSelectData();
			}

			for (int i = 0; i < mList.size(); i++) {
				needSize = needSize + mList.get(i).getSize();
			}

			// The total byte size is compared with free external storage before any network
			// choice. For example, 300 MB selected with 200 MB free shows the storage toast.
			if (needSize > DownloadUtil.getAvailableExternalMemorySize()) {
				ReminderToast.show(mContext, R.string.storage_not_enough);
			} else {// 检测手机剩余空间是否不够

				// When the transfer-network state is false, the mobile-data choice dialog opens
				// only if the recorded status is WIFI and checkWifi returns false; every other
				// case shows the error toast.
				if (!mAppliation.getTransferNetWorkState()) {

					NetworkStatus status = mAppliation.getNetworkStatus();

					if (status == NetworkStatus.WIFI) {

						if (!CurrentNetworkIsWifiUtils.checkWifi(mContext)) {

							initDialog();

						} else {
							ReminderToast.show(mContext, R.string.error_100006);
						}
					} else {
						ReminderToast.show(mContext, R.string.error_100006);
					}

				} else {// 文件传输开关是否打开
					if (!exceDownload()) {
						return;
					}

				}// 文件传输开关是否打开

			}// 检测手机剩余空间是否不够

			break;

		case R.id.view_home_bottom_delete:
			if (mHybroadDialog == null) {
				mHybroadDialog = new HybroadDialog(mContext, mAppliation,
						mOnResusltHybroadDialog);
			}
			mHybroadDialog.setType(304);
			mHybroadDialog.setTitle(R.string.hybroaddialog_delete);

			// The folder or file wording is chosen only for a single item; any other count uses
			// the generic item wording.
			if (mCount == 1) {
				if (mContainsFolder) {
					mHybroadDialog
							.setTip(mContext
									.getString(R.string.hybroaddialog_wheter)
									+ mContext
											.getString(R.string.hybroaddialog_delete)
									+ mCount
									+ mContext
											.getString(R.string.selectheaderview_selected_folder));
				} else {

					mHybroadDialog
							.setTip(mContext
									.getString(R.string.hybroaddialog_wheter)
									+ mContext
											.getString(R.string.hybroaddialog_delete)
									+ mCount
									+ mContext
											.getString(R.string.selectheaderview_selected_file));
				}
			} else {
				mHybroadDialog
						.setTip(mContext
								.getString(R.string.hybroaddialog_wheter)
								+ mContext
										.getString(R.string.hybroaddialog_delete)
								+ mCount
								+ mContext
										.getString(R.string.selectheaderview_selected_item));
			}

			mHybroadDialog.show();
			break;

		case R.id.view_home_bottom_tip:
			// A new labels popup is built on every tap, sharing the one dismiss listener created
			// on first use.
			mLabelsPopwindow= null;
			initLabelsPopwindowDismissResultListener();
			mLabelsPopwindow = new LabelsPopUpwindow(mContext,
					mDismissResultListener, mObtainSelectDataListener);

			if (!mLabelsPopwindow.isShowing()) {
				mLabelsPopwindow.showAtLocation(BottomView.this, Gravity.BOTTOM,
						0, 0);
			}else {
				mLabelsPopwindow.dismiss();
				mTipView.setChecked(false);
			}
			break;
			
		case R.id.view_home_bottom_more:
			// Slides the second row in from the right by this view's measured width over 200 ms,
			// then hides the first row.
			TranslateAnimation translateAnimationTwo = new TranslateAnimation(
					getMeasuredWidth(), 0, 0, 0);
			translateAnimationTwo.setDuration(200);
			mLayoutTwo.setVisibility(View.VISIBLE);
			mLayoutTwo.startAnimation(translateAnimationTwo);
			mLayoutOne.setVisibility(View.GONE);
			break;
		case R.id.view_home_bottom_rename:
			if (mObtainSelectDataListener != null) {
				mList = mObtainSelectDataListener.getSelectData();
			}

			// Rename opens only for exactly one selected item. A grouped entry opens only if it
			// holds one member, and its name is shown as the editable tip.
			if (mList.size() == 1) {
				if (mHybroadDialog == null) {
					mHybroadDialog = new HybroadDialog(mContext, mAppliation,
							mOnResusltHybroadDialog);
				}

				mHybroadDialog.showNext(false);
				mHybroadDialog.setType(399);
				mHybroadDialog.setTitle(R.string.view_home_bottom_rename);

				if (mList.get(0) instanceof CloudFolderFileData) {
					if (((CloudFolderFileData) mList.get(0)).getCount() == 1) {
						mHybroadDialog.setTip(mList.get(0).getName());
						mHybroadDialog.show();
						mHybroadDialog.setCanceledOnTouchOutside(true);
					}
				} else {
					mHybroadDialog.setTip(mList.get(0).getName());
					mHybroadDialog.show();
					mHybroadDialog.setCanceledOnTouchOutside(true);

				}
			}

			break;
		case R.id.view_home_bottom_move:
			if (mObtainSelectDataListener != null) {
				mList = mObtainSelectDataListener.getSelectData();
			}
			if (mHybroadDialog == null) {
				mHybroadDialog = new HybroadDialog(mContext, mAppliation,
						mOnResusltHybroadDialog);
			}

			// The selection must be non-empty, since its first item picks the file-type filter for
			// the destination picker.
			if (mList.get(0) instanceof CloudImageData) {
				mHybroadDialog.setFileType("image");
			} else if (mList.get(0) instanceof CloudAudioData) {
				mHybroadDialog.setFileType("music");
			} else if (mList.get(0) instanceof CloudVideoData) {
				mHybroadDialog.setFileType("video");
			} else if (mList.get(0) instanceof CloudFolderData) {
				mHybroadDialog.setFileType("folder");
			}else {
				mHybroadDialog.setFileType("doc");
			}

			mHybroadDialog.setType(302);

			mHybroadDialog.setTitle(R.string.move_floder);
			mHybroadDialog.showNext(true);

			// A stored USB destination is kept only if it contains the mount directory of a known
			// disk. The loop stops at the first match, so any non-matching disk checked earlier
			// had already switched the path to the default user folder before the match restored
			// it. With no disks at all, the path is left unchanged.
			if (mAppliation.getMovePath().startsWith("USB")) {
				List<CloudObjectData> listNew = new ArrayList<CloudObjectData>();
				listNew = N2Database.getDiskData();
				String usb = mAppliation.getMovePath();
				for (int i = 0; i < listNew.size(); i++) {

					if (usb.contains(listNew.get(i).getMntDir())) {
						mAppliation.setMovePath(usb);
						break;
					} else {

						mAppliation.setMovePath(N2Database.getDefaultUserPath()
								+ "/");
					}
				}

			} else {
				// A non-USB destination that no longer exists as a folder falls back to the
				// default user path plus "/".
				if ( N2Database.getFolderID(mAppliation.getMovePath()) == -1) {
					mAppliation.setMovePath(N2Database.getDefaultUserPath()
							+ "/");
				}	
			}
			
			mHybroadDialog.setTip(mAppliation.getMovePath());
			mHybroadDialog.show();
			mHybroadDialog.setCanceledOnTouchOutside(true);
			// Closing the move dialog reports a failed move, which makes the result callback
			// request a plain redraw.
			mHybroadDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialogInterface) {
					if (mOnResusltHybroadDialog != null) {
						mOnResusltHybroadDialog.onResult(302, false);
					}
				}
			});

			break;
		case R.id.view_home_bottom_safetybox:
            // The password is read again here, so a safety box opened after this view was built is
            // picked up without a type 318 message.
            if (!mSafetyBoxState) {
                String safeKey = mAppliation.getSafetyBoxpassword();
                if (safeKey.length() > 0) {
                    mSafetyBoxState = true;
                }
            }
			if (mSafetyBoxState) {
				exceSaveSaftyBox();
			} else {
				ReminderToast.show(mContext, R.string.please_open_safetybox);

			}
		
			break;
		case R.id.view_home_bottom_back:
			// Mirror of "more": the first row slides in from the left and the second row is
			// hidden.
			TranslateAnimation translateAnimationBack = new TranslateAnimation(
					-getMeasuredWidth(), 0, 0, 0);
			translateAnimationBack.setDuration(200);
			mLayoutOne.setVisibility(View.VISIBLE);
			mLayoutOne.startAnimation(translateAnimationBack);
			mLayoutTwo.setVisibility(View.GONE);

			break;
		default:
			break;
		}

	}

	/**
	 * 用于显示选中文件的数量
	 */
	public void setCount(int count) {
		// The count is stored before updateBottomView runs, so the rename rule sees the new value.
		mCount = count;
		updateBottomView();
	}

	/**
	 * 用于设置文件夹是否选中
	 */
	public void setContainsFolder(boolean containsFolder) {
		mContainsFolder = containsFolder;
		updateBottomView();
	}
	
	/**
	 * 空文件夹不能下载
	 * @param emptyFolder
	 */
	public void setEmptyFolder(boolean emptyFolder){
		mEmptyFolder = emptyFolder;
		updateBottomView();
	}

	public void setShareEnbal(boolean isEnbal) {
		mShareView.setEnabled(isEnbal);
	}

	public void setLabelEnbal(boolean isEnbal) {
		mTipView.setEnabled(isEnbal);
	}

	public void setSafetyEnbal(boolean isEnbal) {
		mSafetyView.setEnabled(isEnbal);
	}

	public void setDownloadEnbal(boolean isEnbal) {
		mDownloadView.setEnabled(isEnbal);
	}

	public void setDeleteEnbal(boolean isEnbal) {
		mDeleteView.setEnabled(isEnbal);
	}
	public void setRenameEnbal(boolean isEnbal) {
		mRenameView.setEnabled(isEnbal);
	}
	public void setMoveEnbal(boolean isEnbal) {
		mMoveView.setEnabled(isEnbal);
	}

	/**
	 * This must run before delete, download, move or safety-box actions, because it builds the
	 * name-check dialog they use.
	 */
	public void setObtainSelectDataListener(
			ObtainSelectDataListener obtainSelectDataListener) {
		mObtainSelectDataListener = obtainSelectDataListener;
		initCheckDialog();
	}

	public void setOnRefreshUIListener(
			OnRefreshUIListener onRefreshUIListener) {
		mOnRefreshUIListener = onRefreshUIListener;
	}
	
	/**
	 * 设置添加屏幕的背景透明度
	 * 
	 * @param bgAlpha
	 */
	public void backgroundAlpha(Context context, float bgAlpha) {
		// The context must be an Activity. The window's alpha is set with FLAG_DIM_BEHIND added,
		// and the attributes must be written back with setAttributes to take effect.
		WindowManager.LayoutParams lp = ((Activity) context).getWindow()
				.getAttributes();
		lp.alpha = bgAlpha;
		((Activity) context).getWindow().addFlags(
				WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		((Activity) context).getWindow().setAttributes(lp);
	}
	
	/**
	 * Single result path for the confirm dialog. On confirm, codes 399, 302 and 304 lead to
	 * rename, the move size check and delete. On cancel, only a move (302) requests a plain
	 * redraw.
	 */
	private HybroadDialog.OnResusltHybroadDialog mOnResusltHybroadDialog = new HybroadDialog.OnResusltHybroadDialog(){

		@Override
		public void onResult(int requestType, boolean result) {

			if (result) {
				if (requestType == 399) {
					exceRename(mList);
				} else if (requestType == 302) {
					checkFileSize();
				} else if (requestType == 304) {
					exceDelete();
				}
			} else {
				if(requestType == 302){
					
					if(mOnRefreshUIListener != null){
						
						mOnRefreshUIListener.onRefresh(null);
					}
					
					
				}
			}
			
		}
		
	};
	
	@SuppressLint("InflateParams")
	public void initDialog() {

		// Offers mobile data or Wi-Fi only. The Wi-Fi choice just redraws and closes the dialog;
		// the mobile choice stores LTE and tries the download.
		final Dialog dialog = new Dialog(mContext, R.style.mDialog);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

		final View dialog_view = LayoutInflater.from(mContext).inflate(
				R.layout.upload_dialog_view, null);
		Button btn_ok = (Button) dialog_view.findViewById(R.id.btn_cancel);
		Button btn_cancel = (Button) dialog_view.findViewById(R.id.btn_ok);

		btn_ok.setText(mContext.getString(R.string.upload_mobile));
		btn_cancel.setText(mContext.getString(R.string.upload_only_wifi));

		TextView dialog_text = (TextView) dialog_view
				.findViewById(R.id.dialog_text1);

		dialog_text.setTextColor(Color.parseColor("#838383"));

		dialog_text.setTextSize(18);

		dialog_text.setText(mContext
				.getString(R.string.upload_only_wifi_title));

		btn_cancel.setOnClickListener(new View.OnClickListener() {// WiFi

					@Override
					public void onClick(View v) {

						if(mOnRefreshUIListener != null){
							mOnRefreshUIListener.onRefresh(null);
						}
						dialog.dismiss();
					}
				});

		btn_ok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Choosing mobile data saves LTE as the transfer preference before the download is
				// tried. The dialog stays open if the permission had to be requested. The selection
				// is left to the download, which reads it and clears it when it is done.
				mAppliation.setOlnyWifiDownloadOrUpload(NetworkStatus.LTE);
				
				// The dialog closes only when exceDownload showed the download dialog.
				if (exceDownload()) {
					dialog.dismiss();
				}
				
			}
		});

		dialog.setContentView(dialog_view);
		dialog.show();
	}

	private void initExternalDiskState(){
		// The private button is enabled when at least one USB path is found or a non-empty SD card
		// path exists, and is disabled otherwise.
		List<CloudObjectData> usbList = ExternalDiskManager.getUSBPath(mContext);
		if(usbList!=null&&usbList.size()>0){
			mPrivateView.setEnabled(true);
		}else{
			mPrivateView.setEnabled(false);
			String sdPath = ExternalDiskManager.getSDPath();
			if(sdPath!=null&&sdPath.length()>0){
				mPrivateView.setEnabled(true);
			}else{
				mPrivateView.setEnabled(false);
			}
		}
	}

}
