/*
 * A bottom bar that collects the local files picked for upload, shows the chosen destination
 * folder on the device, and starts the upload checks. Callers add or remove selected files, and
 * updateSelectCount shows the bar while anything is selected and hides it otherwise. setUploadpath
 * and setFileUploadPath decide the destination and its label. A tap on the upload button runs a
 * free-space check, then a network check, then uploadCheckSameFile, which opens a folder-name
 * dialog and then a file-name dialog before refresh resets the bar. State shared across these
 * steps is mList, mUploadPath, the application's ice box path and the "n2_upload_path" flag in the
 * "n2" preferences.
 */
package com.n2.familycloud.ui.view;

import a_vcard.android.util.Log;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.n2.familycloud.R;
import com.n2.familycloud.appliation.HybroadApplication;
import com.n2.familycloud.data.CloudDiscData;
import com.n2.familycloud.data.CloudObjectData;
import com.n2.familycloud.data.LocalFileData;
import com.n2.familycloud.data.LocalFolderData;
import com.n2.familycloud.data.NetworkStatus;
import com.n2.familycloud.db.N2Database;
import com.n2.familycloud.inface.OnUpLoadCheckFolderNameListener;
import com.n2.familycloud.ui.SelectPathActivity;
import com.n2.familycloud.ui.toast.ReminderToast;
import com.n2.familycloud.utils.CurrentNetworkIsWifiUtils;
import com.n2.familycloud.xmpp.ParseAppCommand;

import java.util.ArrayList;
import java.util.List;

public class UploadPathView extends LinearLayout implements View.OnClickListener {
	private static final String TAG = "UploadPathView";

	/**
	 * Category passed to setFileUploadPath to choose the default destination folder; all leaves
	 * the destination unchanged.
	 */
	public static enum UploadType {
		pictures, music, documents, videos, all
	}

	private Context mContext;
	private TextView mUploadTv;
	private TextView mUploadPathTv;
	private Button mUploadViewBtn;
	/**
	 * Current selection. setSelectList stores the caller's list itself, so hiding the bar through
	 * setVisibility(GONE) empties that caller's list as well.
	 */
	private List<LocalFileData> mList;
	/**
	 * Destination folder on the device. An empty value means no destination, and
	 * uploadCheckSameFile refuses empty, blank or "null/"-containing values.
	 */
	private String mUploadPath;
	private HybroadApplication mAppliation;
	private SharedPreferences mSharedPreferences;
	/**
	 * Taken in uploadCheckSameFile and also used later by the folder dialog's callback, so it must
	 * be assigned before that callback runs.
	 */
	private SharedPreferences.Editor editor;
	private TextView mtextView;
	private ImageView mImageView;
	private String fileType;
	/**
	 * Category string set by the caller. The fallback in setUploadpath matches it against "image",
	 * "video", "music", "all" and "doc", and onClick forwards it to the path picker as fileType.
	 */
	private String stype;
	private List<LocalFolderData> mFolderList;

	private OnRefreshListener mOnRefreshListener;

	@SuppressLint("NewApi")
	public UploadPathView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mUploadPath = "";
		initView(context);
	}

	public UploadPathView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mUploadPath = "";
		initView(context);
	}

	public UploadPathView(Context context) {
		super(context);
		mUploadPath = "";
		initView(context);
	}

	public void setText(String string) {
		this.mUploadPathTv.setText(string);
	}

	public void setImageView(ImageView imageView) {
		mImageView = imageView;
	}

	public void setTextView(TextView textView) {
		mtextView = textView;
	}

	public String getStype() {
		return stype;
	}

	public void setStype(String stype) {
		this.stype = stype;
	}

	/**
	 * Inflates the layout into this view and routes clicks from the button and both labels to
	 * onClick.
	 */
	private void initView(Context context) {
		mContext = context;
		mAppliation = (HybroadApplication) mContext
				.getApplicationContext();
		inflate(mContext, R.layout.view_upload_path, this);
		mUploadViewBtn = (Button) findViewById(R.id.view_upload_path_upload);
		mUploadTv = (TextView) findViewById(R.id.view_upload_path);
		mUploadPathTv = (TextView) findViewById(R.id.view_upload_path_path);

		mUploadViewBtn.setText(mContext.getString(R.string.upload));
		mUploadPathTv.setOnClickListener(this);
		mUploadViewBtn.setOnClickListener(this);
		mUploadTv.setOnClickListener(this);
		// The bar starts hidden. This goes through the overridden setVisibility, but mList is
		// still null here, so nothing is cleared.
		this.setVisibility(View.GONE);
	}

	/**
	 * 设置选择列表
	 * 
	 * @param list
	 */
	public void setSelectList(List<LocalFileData> list) {
		// A null list is ignored and the previous selection stays.
		if (list != null) {
			mList = list;
			updateSelectCount();
		}
	}

	/**
	 * 添加数据
	 * 
	 * @param fileData
	 */
	public void addSelectData(LocalFileData fileData) {
		// Created lazily so single files can be added before any list has been set.
		if (mList == null) {
			mList = new ArrayList<LocalFileData>();
		}

		mList.add(fileData);
		updateSelectCount();
	}

	private UploadObtainDataInterface mUploadObtainDataInterface;

	public void setUploadObtainData(UploadObtainDataInterface data) {
		this.mUploadObtainDataInterface = data;
	}

	/**
	 * 移除fileData
	 * 
	 * @param fileData
	 */
	public void removeSelectData(LocalFileData fileData) {
		if (mList != null) {
			// Removal relies on LocalFileData equality. An absent item changes nothing, but
			// visibility is still recomputed.
			mList.remove(fileData);
			updateSelectCount();
		}
	}

	public void removeSelectDataByPath(String filePath) {
		if (mList != null) {
			// Only the first entry with an equal path is removed.
			for (int i = 0; i < mList.size(); i++) {
				if (mList.get(i).getPath().equals(filePath)) {
					mList.remove(i);
					break;
				}
			}
			updateSelectCount();
		}
	}

	/**
	 * 更新显示的是否有选择
	 */
	private void updateSelectCount() {
		int size = 0;
		if (mList != null) {
			size = mList.size();
		}
		// Example: zero files or no list hides the bar, and one or more files show it. Hiding also
		// clears mList through the setVisibility override.
		if (size == 0) {
			this.setVisibility(View.GONE);
		} else {
			this.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 移除所有
	 */
	public void removeSelectAll() {
		// Dropping the reference instead of clearing means setVisibility(GONE) sees null, so a
		// list handed in by setSelectList keeps its contents.
		mList = null;
		updateSelectCount();
	}

	/**
	 * 设置路径
	 * 
	 * @param path
	 */
	public void setUploadpath(String path) {
		// The USB test uses the path exactly as given, before a slash is appended.
		boolean isPath = N2Database.isUSBPath(path);
		mUploadPath = path;
		// Every non-empty stored upload path ends in "/" so file names can be appended directly,
		// as checkSameFile and the dialogs do.
		if (mUploadPath.length() > 0 && !mUploadPath.endsWith("/")) {
			mUploadPath += "/";
		}
		// The mount directory comes from the normalized path. A null result sends the call to the
		// default-folder branch below.
		String mntDir = ParseAppCommand.getMntDir(mUploadPath);
		// The path is accepted when it is a USB path, has a folder id above 0, or is at most 10
		// characters long. Anything else falls back to a category default.
		if (mntDir != null && path != null
				&& !path.contains("null/")
				&& (isPath || N2Database.getFolderID(path) > 0 || path.length() <= 10)) {
			if (isPath) {
				// USB destinations get a USB-specific display name instead of a user-folder name.
				String userPath = N2Database.getUsbDisplayName(path, mContext);
				mUploadPathTv.setText(userPath);
				Log.e(TAG, "------------> tang----N2Database.isUSBPath(pathString)-----" + userPath);
			} else {
				String userPath = N2Database.getUserPath(mntDir);
				// For a folder that is not one of the four defaults, the label shows the folder
				// name only after the "n2_upload_path" flag is set to 1, either by opening the
				// path picker or by a default-folder upload. While the flag is 0 the label is left
				// as it was.
				if (!isDefaultPath(mUploadPath, userPath)) {
					userPath = N2Database.getDisplayName(mUploadPath);
					SharedPreferences sPreferences = mContext
							.getSharedPreferences("n2", Context.MODE_PRIVATE);
					int key = sPreferences.getInt("n2_upload_path", 0);
					if (key == 0) {
						mUploadPathTv.setText(mUploadPathTv.getText());
					} else {
						mUploadPathTv.setText(userPath);
					}
				} else {
					userPath = N2Database.getDisplayName(mUploadPath);
					this.mUploadPathTv.setText(userPath);
				}
			}
		} else {
			// Fallback: builds the default category folder under the default user path from stype,
			// shows its display name with "null/" removed, and stores it as the application's ice
			// box path. mUploadPath keeps the value that was passed in.
			String userPath = N2Database.getDefaultUserPath();
			String tempPathString = null;
			if (stype.equals("image")) {
				tempPathString = userPath + "/"
						+ mContext.getString(R.string.upload_Pictures)
						+ "/";
			} else if (stype.equals("video")) {
				tempPathString = userPath + "/"
						+ mContext.getString(R.string.upload_Video)
						+ "/";
			} else if (stype.equals("music")) {
				tempPathString = userPath + "/"
						+ mContext.getString(R.string.upload_Music)
						+ "/";
			} else if (stype.equals("all") || stype.equals("doc")) {
				tempPathString = userPath + "/"
						+ mContext.getString(R.string.upload_Doc)
						+ "/";
			}
			mUploadPathTv.setText(N2Database.getDisplayName(tempPathString)
					.replace("null/", ""));
			mAppliation.setIceBoxpath(tempPathString);

		}
	}

	/**
	 * True only for an exact match with one of the four category folders, including the trailing
	 * slash. For example, with user path "U" and a pictures folder named "P", "U/P/" matches but
	 * "U/P" does not.
	 */
	public boolean isDefaultPath(String path1, String userPayh) {
		if (path1.equals(userPayh + "/"
				+ mContext.getString(R.string.upload_Pictures)
				+ "/")) {
			return true;
		} else if (path1.equals(userPayh + "/"
				+ mContext.getString(R.string.upload_Music)
				+ "/")) {
			return true;
		} else if (path1.equals(userPayh + "/"
				+ mContext.getString(R.string.upload_Video)
				+ "/")) {
			return true;
		} else if (path1
				.equals(userPayh + "/" + mContext.getString(R.string.upload_Doc)
						+ "/")) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 获取上传路径
	 * 
	 * @return
	 */
	public String getUploadPath() {
		Log.i("getUploadPath", "getUploadPath" + "   " + mUploadPath);
		return mUploadPath;
	}

	/**
	 * Hiding the bar also empties the selection in place, so any caller that hides it discards the
	 * chosen files.
	 */
	@Override
	public void setVisibility(int visibility) {
		super.setVisibility(visibility);
		if (visibility == View.GONE && mList != null) {
			mList.clear();
		}
	}

	@Override
	public void onClick(View v) {
		// Order of the upload path: take a fresh selection from the provider, check free space,
		// check the network, then run the dialog checks.
		if (v.getId() == R.id.view_upload_path_upload) {
			if (mUploadObtainDataInterface != null) {
				mList = mUploadObtainDataInterface.getSelectData();
			}
			long size = 0;
			List<CloudObjectData> mObjectDatas = N2Database.getDiskData();

			for (int i = 0; i < mList.size(); i++) {
				// Sizes are added into a long before the disk check.
				size += mList.get(i).getSize();

			}
			// A disk only blocks the upload when the destination starts with that disk's mount
			// directory. Integer division truncates, so 1,572,864 bytes (1.5 MB) counts as 1.
			for (int i = 0; i < mObjectDatas.size(); i++) {
				// The byte sum is shifted to megabytes before comparing with getFreeSize; e.g.
				// 3,145,728 bytes gives 3. Math.abs keeps a negative sum from passing as zero.
				long diskSize = Math.abs(size) / 1024 / 1024;
				CloudDiscData CloudDiscData = ((CloudDiscData) mObjectDatas
						.get(i));
				if (diskSize > CloudDiscData.getFreeSize()
						&& mUploadPath.startsWith(mObjectDatas.get(i)
								.getMntDir())) {
					ReminderToast.show(mContext,
							R.string.storage_not_enough_upload);
					return;
				}
			}

			// When transfers are not allowed on the current network, the Wi-Fi choice dialog is
			// offered only if the app is in Wi-Fi mode and the device is not on Wi-Fi. Otherwise
			// an error toast is shown.
			if (!mAppliation.getTransferNetWorkState()) {
				NetworkStatus mNetworkStatus = mAppliation.getNetworkStatus();
				if (mNetworkStatus == NetworkStatus.WIFI
						&& !CurrentNetworkIsWifiUtils.checkWifi(mContext)) {
					initWifiDialog();
				} else {
					ReminderToast.show(mContext, R.string.error_100006);
				}
			} else {
				uploadCheckSameFile();
			}
		} else if (v.getId() == R.id.view_upload_path_path) {
			// The flag is set to 1 before the picker opens, so the next setUploadpath call labels
			// a non-default folder with its own name.
			mSharedPreferences = mContext.getSharedPreferences("n2",
					Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = mSharedPreferences.edit();
			editor.putInt("n2_upload_path", 1);
			editor.commit();
			fileType = getStype();
			Intent intent = new Intent();
			intent.setClass(mContext, SelectPathActivity.class);
			intent.putExtra("UPLOADPATH", true);
			intent.putExtra("fileType", fileType);
			mContext.startActivity(intent);
		}

	}

	public void setOnRefreshListener(OnRefreshListener onRefreshListener) {
		this.mOnRefreshListener = onRefreshListener;
	}

	/**
	 * Starts from the application's ice box path. If it equals any of the four default folders
	 * under the current user path, the default for the requested type replaces it. If not, the
	 * path is kept when its folder id is above -1 and replaced by the type default otherwise.
	 */
	public void setFileUploadPath(UploadType uploadType) {
		String path = mAppliation.getIceBoxPath();
		ParseAppCommand.getMntDir(path);
		String userPath = N2Database.getUserPath();
		String mPicturesPath = userPath + "/"
				+ mContext.getString(R.string.upload_Pictures) + "/";
		String mVideoPath = userPath + "/"
				+ mContext.getString(R.string.upload_Video) + "/";
		String mMusicPath = userPath + "/"
				+ mContext.getString(R.string.upload_Music) + "/";
		String mDocPath = userPath + "/"
				+ mContext.getString(R.string.upload_Doc) + "/";
		boolean isContain1 = path.equals(mPicturesPath);
		boolean isContain2 = path.equals(mMusicPath);
		boolean isContain3 = path.equals(mVideoPath);
		boolean isContain4 = path.equals(mDocPath);
		switch (uploadType) {
		case all:
			break;
		case pictures:
			if (isContain1 || isContain2 || isContain3 || isContain4) {
				isHaveDefultPath(mPicturesPath);
			} else {
				int folder_id = N2Database.getFolderID(path);
				if (folder_id > -1) {
					setUploadpath(N2Database.getDisplayName(path));
				} else {
					isHaveDefultPath(mPicturesPath);
				}
			}
			break;
		case documents:
			if (isContain1 || isContain2 || isContain3 || isContain4) {
				isHaveDefultPath(mDocPath);
			} else {
				int folder_id = N2Database.getFolderID(path);
				if (folder_id > -1) {
					setUploadpath(N2Database.getDisplayName(path));
				} else {
					isHaveDefultPath(mDocPath);
				}
			}
			break;
		case videos:
			if (isContain1 || isContain2 || isContain3 || isContain4) {
				isHaveDefultPath(mVideoPath);
			} else {
				int folder_id = N2Database.getFolderID(path);
				if (folder_id > -1) {
					setUploadpath(N2Database.getDisplayName(path));
				} else {
					isHaveDefultPath(mVideoPath);
				}
			}
			break;
		case music:
			if (isContain1 || isContain2 || isContain3 || isContain4) {
				isHaveDefultPath(mMusicPath);
			} else {
				int folder_id = N2Database.getFolderID(path);
				if (folder_id > -1) {
					setUploadpath(N2Database.getDisplayName(path));
				} else {
					isHaveDefultPath(mMusicPath);
				}
			}
			break;
		}
	}

	/**
	 * 检查是否有默认路径
	 * 
	 * @param tempPath1
	 */
	public void isHaveDefultPath(String tempPath1) {
		// A folder id of 0 or more counts as existing here. Otherwise an empty path is passed,
		// leaving the decision to the acceptance rules in setUploadpath.
		int folder_id = N2Database.getFolderID(tempPath1);
		if (folder_id > -1) {
			setUploadpath(tempPath1);
		} else {
			setUploadpath("");
		}
	}

	/**
	 * Returns true as soon as any selected file name already has a file id above 0 inside the
	 * destination folder.
	 */
	private boolean checkSameFile(List<LocalFileData> mList) {
		for (LocalFileData datas : mList) {
			int id = N2Database.getFileID(mUploadPath + datas.getName());
			if (id > 0) {
				return true;
			}
		}

		return false;

	}

	/**
	 * Called by refresh with true once an upload flow has finished or has been limited to Wi-Fi.
	 */
	public interface OnRefreshListener {
		/*
		 * onColseEdit 是否关闭编辑
		 */
		void OnRefresh(boolean onColseEdit);
	}

	/**
	 * Queried on every upload click, and its result replaces mList.
	 */
	public interface UploadObtainDataInterface {
		List<LocalFileData> getSelectData();
	}

	public void uploadCheckSameFile() {
		if (mUploadPath == null
				|| mUploadPath.trim().length() < 1
				 ||mUploadPath.contains("null/")) {
			ReminderToast.show(mContext, R.string.upload_please_select_path);
		} else {
			// An empty or missing selection does nothing, with no toast.
			if (mList != null && mList.size() > 0) {

				mSharedPreferences = mContext.getSharedPreferences("n2",
						Context.MODE_PRIVATE);
				editor = mSharedPreferences.edit();
				UploadCheckFolderNameDialog mFolderDialog = new UploadCheckFolderNameDialog(
						mContext);
				mFolderDialog
						.setUpLoadCheckFolderNameListener(new OnUpLoadCheckFolderNameListener() {
							@Override
							public void checkFinish(List<LocalFileData> data) {
								// Files returned by the folder check are dropped from the
								// selection before the file-name dialog sees it.
								if (data.size() > 0) {
									mList.removeAll(data);
								}
								UploadCheckfileNameDialog mDialog = new UploadCheckfileNameDialog(
										mContext);
								mDialog.setOnCheckCallBack(new UploadCheckfileNameDialog.OnCheckCallBack() {
									@Override
									public void check() {
										refresh();
									}
								});
								// When the label is one of the category labels, the real
								// destination is mUploadPath plus that category folder and a
								// slash. That folder is stored as the ice box path and the flag is
								// set to 1. When the label matches the ice box path's display
								// name, mUploadPath is used as is. Any other label uses
								// mUploadPath without storing anything.
								if (mUploadPathTv
										.getText()
										.equals(getResources()
												.getString(
														R.string.upload_image))) {
									mAppliation.setIceBoxpath(mUploadPath
											+ getResources()
													.getString(
															R.string.upload_Pictures)
											+ "/");
									mDialog.setData(mUploadPath
											+ getResources()
													.getString(
															R.string.upload_Pictures)
											+ "/", mList);
									editor.putInt("n2_upload_path", 1);
									editor.commit();
								} else if (mUploadPathTv
										.getText()
										.equals(getResources()
												.getString(
														R.string.upload_path_video))) {
									mAppliation.setIceBoxpath(mUploadPath
											+ getResources()
													.getString(
															R.string.upload_Video)
											+ "/");
									mDialog.setData(mUploadPath
											+ getResources()
													.getString(
															R.string.upload_Video)
											+ "/", mList);
									editor.putInt("n2_upload_path", 1);
									editor.commit();
								} else if (mUploadPathTv
										.getText()
										.equals(getResources()
												.getString(
														R.string.upload_path_music))) {
									mAppliation.setIceBoxpath(mUploadPath
											+ getResources()
													.getString(
															R.string.upload_Music)
											+ "/");
									mDialog.setData(mUploadPath
											+ getResources()
													.getString(
															R.string.upload_Music)
											+ "/", mList);
									editor.putInt("n2_upload_path", 1);
									editor.commit();
								} else if (mUploadPathTv
										.getText()
										.equals(getResources()
												.getString(
														R.string.upload_path_doc))) {
									mAppliation
											.setIceBoxpath(mUploadPath
													+ getResources()
															.getString(
																	R.string.upload_Doc)
													+ "/");
									mDialog.setData(mUploadPath
											+ getResources()
													.getString(
															R.string.upload_Doc)
											+ "/", mList);
									editor.putInt("n2_upload_path", 1);
									editor.commit();
								} else if (mUploadPathTv.getText().equals(
										N2Database.getDisplayName(mAppliation
												.getIceBoxPath() + ":>"))) {
									mAppliation.setIceBoxpath(mUploadPath);
									mDialog.setData(mUploadPath, mList);
									editor.putInt("n2_upload_path", 1);
									editor.commit();
								} else {
									mDialog.setData(mUploadPath, mList);
								}
								mDialog.show();

							}
						});
				// The same label rules decide the folder dialog's destination before it is shown,
				// so both dialogs get the same destination for the same label.
				if (mUploadPathTv
						.getText()
						.equals(getResources().getString(
								R.string.upload_image))) {
					mAppliation.setIceBoxpath(mUploadPath
							+ getResources().getString(
									R.string.upload_Pictures) + "/");
					mFolderDialog.setData(mUploadPath
							+ getResources().getString(
									R.string.upload_Pictures) + "/", mList);
					editor.putInt("n2_upload_path", 1);
					editor.commit();
				} else if (mUploadPathTv
						.getText()
						.equals(getResources().getString(
								R.string.upload_path_video))) {
					mAppliation.setIceBoxpath(mUploadPath
							+ getResources().getString(R.string.upload_Video)
							+ "/");
					mFolderDialog.setData(mUploadPath
							+ getResources().getString(R.string.upload_Video)
							+ "/", mList);
					editor.putInt("n2_upload_path", 1);
					editor.commit();
				} else if (mUploadPathTv
						.getText()
						.equals(getResources().getString(
								R.string.upload_path_music))) {
					mAppliation.setIceBoxpath(mUploadPath
							+ getResources().getString(R.string.upload_Music)
							+ "/");
					mFolderDialog.setData(mUploadPath
							+ getResources().getString(R.string.upload_Music)
							+ "/", mList);
					editor.putInt("n2_upload_path", 1);
					editor.commit();
				} else if (mUploadPathTv
						.getText()
						.equals(getResources().getString(
								R.string.upload_path_doc))) {
					mAppliation.setIceBoxpath(mUploadPath
							+ getResources().getString(R.string.upload_Doc)
							+ "/");
					mFolderDialog.setData(mUploadPath
							+ getResources().getString(R.string.upload_Doc)
							+ "/", mList);
					editor.putInt("n2_upload_path", 1);
					editor.commit();
				} else if (mUploadPathTv.getText().equals(
						N2Database.getDisplayName(mAppliation.getIceBoxPath()
								+ ":>"))) {
					mAppliation.setIceBoxpath(mUploadPath);
					mFolderDialog.setData(mUploadPath, mList);
					editor.putInt("n2_upload_path", 1);
					editor.commit();
				} else {
					mFolderDialog.setData(mUploadPath, mList);
				}
				mFolderDialog.show();

				}
		}
	}

	/**
	 * Notifies the listener, empties both lists, hides the bar, and swaps the optional label and
	 * image supplied through the setters. Each of these is null-checked, so unset views are
	 * skipped.
	 */
	protected void refresh() {
		if (mOnRefreshListener != null) {
			mOnRefreshListener.OnRefresh(true);
		}
		if (mList != null) {
			mList.clear();
		}
		if (mFolderList != null) {
			mFolderList.clear();
		}
		setVisibility(View.GONE);
		if (mtextView != null) {
			mtextView.setVisibility(View.GONE);
		}
		if (mImageView != null) {
			mImageView.setVisibility(View.VISIBLE);
		}
	}

	@SuppressLint("InflateParams")
	public void initWifiDialog() {
		final Dialog dialog = new Dialog(mContext, R.style.mDialog);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		View dialogView = LayoutInflater.from(mContext).inflate(
				R.layout.upload_dialog_view, null);

		Button mBuControl = (Button) dialogView.findViewById(R.id.btn_cancel);
		Button mBuControl2 = (Button) dialogView.findViewById(R.id.btn_ok);
		mBuControl.setText(mContext.getString(R.string.upload_mobile));
		mBuControl2.setText(mContext.getString(R.string.upload_only_wifi));

		TextView dialog_text = (TextView) dialogView
				.findViewById(R.id.dialog_text1);
		dialog_text.setTextColor(Color.parseColor("#838383"));
		dialog_text.setTextSize(18);
		dialog_text.setText(mContext.getString(R.string.upload_only_wifi_title));
		mBuControl2.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				mAppliation.setOlnyWifiDownloadOrUpload(NetworkStatus.WIFI);
				// Selection flags are cleared before refresh, because refresh empties mList and
				// the loop would then reach no files.
				for (LocalFileData data : mList) {
					data.setIsSelector(false);
				}
				refresh();
				dialog.dismiss();
			}

		});

		mBuControl.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				mAppliation.setOlnyWifiDownloadOrUpload(NetworkStatus.LTE);
				// Goes straight to the dialog checks, because the free-space check already passed
				// in onClick.
				uploadCheckSameFile();
				dialog.dismiss();
			}

		});

		dialog.setContentView(dialogView);
		dialog.show();
	}
}
