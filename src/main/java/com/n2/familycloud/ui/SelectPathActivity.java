/*
 * Lets the user pick a destination folder for an upload or a move, starting from a list of storage
 * disks and drilling down into folders. Disks kept in N2Database are browsed by mount dir plus
 * folder id, read straight from the database. USB and SD card disks are browsed remotely: XMPP
 * list requests are sent and the replies reach the handler. mMntDir and mFolderId hold the
 * database position, mUSBRquestPath holds the remote one, and the adapter's USB flag decides which
 * of them back navigation, new-folder and confirm use. On confirm the chosen path is stored on the
 * application as the upload (ice box) or move path, or returned as the "PATH" result extra.
 */
package com.n2.familycloud.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.n2.familycloud.R;
import com.n2.familycloud.appliation.HybroadApplication;
import com.n2.familycloud.data.CloudDiscData;
import com.n2.familycloud.data.CloudFolderData;
import com.n2.familycloud.data.CloudObjectData;
import com.n2.familycloud.db.N2Database;
import com.n2.familycloud.inface.InterfaceCollection;
import com.n2.familycloud.inface.RefreshDataFromDB;
import com.n2.familycloud.inface.XMPPCallback;
import com.n2.familycloud.ui.adapter.UploadChoosePathAdapter;
import com.n2.familycloud.ui.toast.ReminderToast;
import com.n2.familycloud.ui.util.ExternalDiskManager;
import com.n2.familycloud.ui.view.CatalogCreateFilePopWindow;
import com.n2.familycloud.ui.view.HybroadDialog;
import com.n2.familycloud.xmpp.XmppSendor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * @ClassName: SelectPathActivity
 * @Description:上传文件路径选择界面
 */
public class SelectPathActivity extends BaseActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener, XMPPCallback,
		InterfaceCollection.RefreshCatalogUSBListener {
	private static final String TAG = "SelectPathActivity-----> ";
	private Context mContext;
	private ImageView mChooseBack;// 返回
	private TextView mCancel;// 取消
	private Button mConfirm;// 确定
	private ListView mPathList;// 选择路径路径列表
	private ImageView mNewDirectory;// 新建文件夹操作
	private TextView mFolderNameTV;// 选择路径路径名称
	private UploadChoosePathAdapter mChoosePathAdapter;// 路径适配器
	/**
	 * Entries currently on screen. Navigation replaces this whole list, so the adapter must be
	 * handed the new one through changeData or setList each time.
	 */
	private List<CloudObjectData> mCloudPaths = new ArrayList<CloudObjectData>();// 上传文件路径
	private ImageView mListViewFoot_icon, mListViewFoot_select;
	private TextView mListViewFoot_name;

	/**
	 * Read from the "UPLOADPATH" and "SELECTEPATH" extras. Upload mode writes the result to the
	 * application's ice box path; select mode sets a move path or returns "PATH".
	 */
	private boolean mUploadPathFlag = false;
	private boolean mSelectPathFlag = false;
	/**
	 * Toggled by the footer's select icon. When no folder has been opened, confirm succeeds only
	 * if this is true, and then it falls back to the per-type default path.
	 */
	private boolean mIsChoosePath = false;

	private String fileType;
	/**
	 * Folder id inside mMntDir. 0 means the disk list is shown, and 1 is used for a disk's root
	 * folder.
	 */
	private int mFolderId;
	/**
	 * Mount dir of the database disk being browsed. Null or empty means the disk list is shown.
	 */
	private String mMntDir;
	private RelativeLayout mListViewFoot;
	private HybroadDialog mDialog;

	private RelativeLayout relativeLayout;
	private CatalogCreateFilePopWindow mCatalogCreateFilePopWindow;
	private String folderName;
	private final int MERGE_UPDATE_USBCATALOG = 0x103;
	/**
	 * 311 marks entry from the safe box: safe-box disks are listed, the footer is never added, and
	 * the decrypt-path title is used.
	 */
	private int fromWhere = 0;
	/**
	 * Name of the USB or SD card entry last opened, reused as the title when backing out to that
	 * device's root.
	 */
	private String mSDcardOrUsb = null;
	/**
	 * Absolute path of the remote folder being listed. It is extended on entry and cut at its last
	 * "/" on back.
	 */
	private String mUSBRquestPath =null;
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case -11:
				mCloudPaths = (ArrayList<CloudObjectData>) msg.obj;
				mChoosePathAdapter.setList(mCloudPaths);
				break;
			case MERGE_UPDATE_USBCATALOG:
				Log.e(TAG, "--->mira---------MERGE_UPDATE_USBCATALOG------------");
				// Re-lists only while still in USB mode, so a refresh notice that arrives after
				// leaving the device is ignored.
				if(mChoosePathAdapter != null && mChoosePathAdapter.getIsUsbDisc()){
					new XmppSendor()
					.visitListCommand(mAppliation, mUSBRquestPath, handler,"SelectPathActivity");
				}
				break;
			case 1:
				updataNewDirUI();

				break;

			default:
				break;
			}

		}
	};

	private HybroadDialog.OnResusltHybroadDialog onResusltHybroadDialog = new HybroadDialog.OnResusltHybroadDialog() {
		// true-OK false-Cancel
		@Override
		public void onResult(int type, boolean isTrue) {

			// Builds the new folder's path by appending the dialog's text to the current database
			// folder's absolute path, then sends request 305 with the mount dir.
			String path = N2Database
					.getFolderAbsolutePath(mMntDir, mFolderId);
			path += mDialog.getEidtTextContent();
			mAppliation.getXmppInteractiveManager().sendMessageXpp(305, path, mMntDir);
			Log.d(TAG, "new folder path:" + path);

		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_path);
		mContext = this;
		// The extras are read before initView because initView and setlogo branch on
		// mSelectPathFlag, fromWhere and fileType.
		mUploadPathFlag = this.getIntent().getBooleanExtra("UPLOADPATH", false);
		mSelectPathFlag = this.getIntent().getBooleanExtra("SELECTEPATH",
				false);
		fileType = this.getIntent().getStringExtra("fileType");
		if(getIntent() != null){
			fromWhere  = getIntent().getIntExtra("fromWhere", 0);
			Log.e(TAG, "----->mira -------getIntent().getExtras().getInt---"+fromWhere);
		}
		// initView must run first: initData uses mPathList, mListViewFoot and mNewDirectory.
		initView();
		initData();
		// Registers for XMPP replies. onResume registers again on the application, so the callback
		// points here again after another screen has replaced it.
		mAppliation.getXmppInteractiveManager().setXMPPCallback(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		mAppliation.setXMPPCallback(this);
	}

	private void initData() {
		// 311: 从保险箱进入
		if(fromWhere != 311){
		mCloudPaths.clear();
		mCloudPaths.addAll(N2Database.getDiskData());
		Collections.sort(mCloudPaths);

		// 去除储存介质列表"0"的项
		for (int i = mCloudPaths.size() - 1; i >= 0; i--) {

			if (mCloudPaths.get(i).getName().contains("0")) {
				mCloudPaths.remove(i);
			}

		}
		// 判断磁盘第一列是否是HDD2，如果是，则需要再加判断磁盘第二列是否是USB，是则不处理，不是则互换。
		if (mCloudPaths.size()>1&& mCloudPaths.get(0).getName().equals("HDD2")&& !mCloudPaths.get(1).getName()
		.contains("USB")) {
			Collections.reverse(mCloudPaths);
		}
		}else{
			mCloudPaths = N2Database.getSaftyBoxDisplayDiskData();
			Collections.sort(mCloudPaths);
		}

		Log.i(TAG, "Cloud disk count: "+mCloudPaths.size());
		// The adapter is created once. Later calls, such as backing out of a disk, reuse it with
		// the new list.
		if (mChoosePathAdapter == null) {
			mChoosePathAdapter = new UploadChoosePathAdapter(mContext,
					mCloudPaths, mAppliation);
		} else {
			mChoosePathAdapter.changeData(mCloudPaths);
			mChoosePathAdapter.notifyDataSetChanged();
		}

		// && binds tighter than ||, so the footer shows in upload mode for any fileType, or in
		// select mode when fileType is not "folder". It is added before setAdapter, which older
		// Android versions require.
		if (mUploadPathFlag || mSelectPathFlag&& !fileType.equals("folder")) {
			 if(fromWhere != 311){
			mPathList.addFooterView(mListViewFoot);
			 }
			mNewDirectory.setVisibility(View.GONE);
		}

		mPathList.setAdapter(mChoosePathAdapter);
	}
	/**
	 * Rebuilds the disk list when backing out of a USB or SD card device. It repeats initData's
	 * non-safe-box branch without the sort and the HDD2 reordering.
	 */
	private void initData2() {
		if(fromWhere != 311){
			mCloudPaths.clear();
			mCloudPaths.addAll(N2Database.getDiskData());

			// 去除储存介质列表"0"的项
			for (int i = mCloudPaths.size() - 1; i >= 0; i--) {
				if (mCloudPaths.get(i).getName().contains("0")) {
					mCloudPaths.remove(i);
				}
			}
			for (int i = mCloudPaths.size() - 1; i >= 0; i--) {
				if (mCloudPaths.get(i).getName().contains("0")) {
					mCloudPaths.remove(i);
				}
			}
			}else{
				mCloudPaths = N2Database.getSaftyBoxDisplayDiskData();
			}

			Log.i(TAG, "Cloud disk count: "+mCloudPaths.size());
			if (mChoosePathAdapter == null) {
				mChoosePathAdapter = new UploadChoosePathAdapter(mContext,
						mCloudPaths, mAppliation);
			} else {
				mChoosePathAdapter.changeData(mCloudPaths);
				mChoosePathAdapter.notifyDataSetChanged();
			}

			if (mUploadPathFlag || mSelectPathFlag&& !fileType.equals("folder")) {
				 if(fromWhere != 311){
				mPathList.addFooterView(mListViewFoot);
				 }
				mNewDirectory.setVisibility(View.GONE);
			}

			mPathList.setAdapter(mChoosePathAdapter);
	}
	@SuppressLint("InflateParams")
	private void initView() {
		mChooseBack = (ImageView) findViewById(R.id.iv_upload_choose_path_back);

		relativeLayout = (RelativeLayout) findViewById(R.id.relativeLayout_select_path_activity);

		mNewDirectory = (ImageView) findViewById(R.id.iv_upload_choose_path_new_dir);

		mPathList = (ListView) findViewById(R.id.lv_upload_choose_path_list);

		mCancel = (TextView) findViewById(R.id.tv_upload_choose_path_cancel);

		mConfirm = (Button) findViewById(R.id.btn_upload_choose_path_commit);

		mFolderNameTV = (TextView) findViewById(R.id.tv_upload_choose_path);
		if(fromWhere == 311){
			mFolderNameTV.setText(R.string.choose_decry_path);
		}

		mListViewFoot = (RelativeLayout) LayoutInflater.from(mContext)
				.inflate(R.layout.upload_path_item_listview_foot, null);
		mListViewFoot = (RelativeLayout) View.inflate(mContext,
				R.layout.upload_footview, null);
		mListViewFoot_icon = (ImageView) mListViewFoot
				.findViewById(R.id.upload_item__imageview_icon);
		mListViewFoot_name = (TextView) mListViewFoot
				.findViewById(R.id.upload_item__textview_name);
		mListViewFoot_select = (ImageView) mListViewFoot
				.findViewById(R.id.upload_item__imageview_select);

		// 添加监听
		mChooseBack.setOnClickListener(this);
		mNewDirectory.setOnClickListener(this);
		mCancel.setOnClickListener(this);
		mConfirm.setOnClickListener(this);
		mListViewFoot_select.setOnClickListener(this);
		mPathList.setOnItemClickListener(this);

		// Starts at the disk list with no disk open. The new-folder button stays hidden until a
		// disk is entered.
		mFolderId = 0;
		mMntDir = null;
		mNewDirectory.setVisibility(View.GONE);
		if (mSelectPathFlag) {
			mFolderNameTV.setText(R.string.select_move_path);
		}
		setlogo();
	}

	/**
	 * Sets the footer's icon and label for the file type. "all" hides the footer's contents and
	 * "folder" removes the footer. Any other type keeps the layout's defaults.
	 */
	private void setlogo() {
		if (fileType != null) {
			if (fileType.equals("video")) {
				mListViewFoot_icon
						.setBackgroundResource(R.drawable.pic_icon3_video);
				mListViewFoot_name.setText(mContext
						.getString(R.string.upload_myVideo));
			}
			if (fileType.equals("music")) {
				mListViewFoot_icon
						.setBackgroundResource(R.drawable.pic_icon2_music);
				mListViewFoot_name.setText(mContext
						.getString(R.string.upload_myMusic));
			}
			if (fileType.equals("doc")) {
				mListViewFoot_icon
						.setBackgroundResource(R.drawable.pic_icon4_doc);
				mListViewFoot_name.setText(mContext
						.getString(R.string.upload_myDoc));
			}

			if (fileType.equals("all")) {

				mListViewFoot_icon.setVisibility(View.GONE);
				mListViewFoot_name.setVisibility(View.GONE);
				mListViewFoot_select.setVisibility(View.GONE);
			}

			if (fileType.equals("album")) {
				mListViewFoot_icon
						.setBackgroundResource(R.drawable.pic_icon1_pic);
				mListViewFoot_name.setText(mContext
						.getString(R.string.upload_myphoto));
			}
			if (fileType.equals("folder")) {
				Log.e(TAG, "-------mNewDirectory  VISIBLE------->");
				mPathList.removeFooterView(mListViewFoot);
			}

		}
	}

	/**
	 * Builds the default destination for the file type under the user's folder. With one disk that
	 * disk's user path is used. Otherwise the loop does not break, so the last disk with
	 * getmAtax() == 1 wins. Example: user path "/mnt/d/u/" with "video" in select mode gives
	 * "/mnt/d/u/" + upload_Video + "/".
	 */
	private void setDefultPath(String fileType) {

		String userPath = null;
		HybroadApplication appliation = (HybroadApplication) this
				.getApplication();
		for (int i = 0; i < mCloudPaths.size(); i++) {
			if (mCloudPaths.size() == 1) {
				userPath = N2Database
						.getUserPath(mCloudPaths.get(i).getMntDir())+"/";
			} else {
				CloudDiscData cloudDiscData = (CloudDiscData) mCloudPaths
						.get(i);
				if (cloudDiscData.getmAtax() == 1) {
					userPath = N2Database.getUserPath(mCloudPaths.get(i)
							.getMntDir())+"/"; 
				}
			}

		}
		if (fileType != null) {
			if (fileType.equals("image")) {
				if (mSelectPathFlag) {
					mAppliation.setMovePath(userPath+mContext.getString(R.string.upload_Pictures)+"/");
				}
				if (mUploadPathFlag) {
					appliation.setIceBoxpath(userPath+mContext.getString(R.string.upload_Pictures)+"/");
				}
			}
			if (fileType.equals("video")) {
				if (mSelectPathFlag) {
					mAppliation.setMovePath(userPath+mContext.getString(R.string.upload_Video)+"/");
				}
				if (mUploadPathFlag) {
					appliation.setIceBoxpath(userPath+mContext.getString(R.string.upload_Video)+"/");
				}
			}
			if (fileType.equals("music")) {
				if (mSelectPathFlag) {
					mAppliation.setMovePath(userPath+mContext.getString(R.string.upload_Music)+"/");
				}
				if (mUploadPathFlag) {
					appliation.setIceBoxpath(userPath+mContext.getString(R.string.upload_Music)+"/");
				}
			}
			if (fileType.equals("doc")) {
				if (mSelectPathFlag) {
					mAppliation.setMovePath(userPath+mContext.getString(R.string.upload_Doc)+"/");
				}
				if (mUploadPathFlag) {
					appliation.setIceBoxpath(userPath+mContext.getString(R.string.upload_Doc)+"/");
				}
			}
			// "all" and the album, day, month and year types set the ice box path whatever the
			// mode flags are.
			if (fileType.equals("all")) {
				appliation.setIceBoxpath(userPath);
			}

			if (fileType.equals("album") || fileType.equals("day")
					|| fileType.equals("month") || fileType.equals("year")) {
				appliation.setIceBoxpath(userPath + mContext.getString(R.string.upload_Pictures));
			}
		}
		

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_upload_choose_path_back:
			// 文件夹回退
			keyBack();
			break;

		case R.id.iv_upload_choose_path_new_dir:
			// 新建文件夹
			if (mCatalogCreateFilePopWindow == null) {
				mCatalogCreateFilePopWindow = new CatalogCreateFilePopWindow(
						mContext);
			}
			String path = null;
			// In USB mode a non-empty remote path is used as it is. Otherwise the current database
			// folder is resolved from mMntDir and mFolderId.
			if((mChoosePathAdapter.getIsUsbDisc())&&(!"".equals(mUSBRquestPath))&&(mUSBRquestPath != null)){	// USB路径
				path = mUSBRquestPath;
			}else if ((mMntDir != null) && (mFolderId > 0)) {	// 默认Disk路径
				path = N2Database.getFolderAbsolutePath(mMntDir, mFolderId);
				if(path.isEmpty() || path == null){
					ReminderToast.show(mContext, R.string.longin_disk_error_nodata);
					break;
				}
				// 如果path和mMntDir相等，说明不正确，需要在末尾加上“/”+UserName
				if(path.equals(mMntDir)){
					path = path + "/"+mAppliation.getUserName();
				}
					
			}

			// Acts as a toggle: the popup is shown when it is hidden and a path is known, and it
			// is dismissed in every other case, including a null path.
			if (!mCatalogCreateFilePopWindow.isShowing() && path != null) {
				mCatalogCreateFilePopWindow.setPath(path);
				mCatalogCreateFilePopWindow.showAtLocation(relativeLayout,
						Gravity.CENTER, 0, 0);
			} else {
				mCatalogCreateFilePopWindow.dismiss();
			}

			break;

		case R.id.tv_upload_choose_path_cancel:
			// 取消操作
			this.finish();
			break;
		case R.id.btn_upload_choose_path_commit:
			// 确定
			if (mChoosePathAdapter.getIsUsbDisc()) {// 获取USB路径
				String path_ = mUSBRquestPath +"/";
				if (mUploadPathFlag) {
					HybroadApplication appliation = (HybroadApplication) this
							.getApplication();
					appliation.setIceBoxpath(path_);
				} else {
					HybroadApplication appliation = (HybroadApplication) this
							.getApplication();
					appliation.setMovePath("USB" + path_);
					Intent intent_ = new Intent();
					intent_.putExtra("PATH", "USB" + path_);
					setResult(Activity.RESULT_OK, intent_);
				}
				this.finish();
				break;
			}
			// A database folder is open. Its absolute path plus "/" is the candidate destination.
			if (mFolderId > 0) {
				
				path = N2Database.getFolderAbsolutePath(mMntDir, mFolderId) + "/";
				String alias = N2Database.getAlias(mMntDir);
				// At a disk's root, on a disk whose alias starts with "Local" or "Back", the
				// user's own folder is used instead of the disk root.
				if(alias != null && ((mMntDir+"/").equals(path) ) && (alias.startsWith("Local")||alias.startsWith("Back"))){
					String ss = N2Database.getUserPath(mMntDir);
					if(ss != null){
						path = ss + "/";
					}
				}
				Log.w("TAG", TAG+"getFolderAbsolutePath  :" + path);
				Log.w("TAG", TAG+"mMntDir   :" + mMntDir);
				// Paths containing ".backup" are refused with a toast. The activity still finishes
				// afterwards without storing anything.
				if (path.contains(".backup")) {
					ReminderToast.show(mContext, R.string.action_selectpath_not_backup);
				} else {
					
					Log.w("TAG", TAG+"setIceBoxpath   :" + path);
					if (mUploadPathFlag) {
						Log.w("TAG", TAG+"setIceBoxpath  2 :" + path);
						HybroadApplication appliation = (HybroadApplication) this
								.getApplication();
						// "/mnt/usb/" is exactly 9 characters, so only that bare root is replaced
						// by the default user path.
						if(path.contains("/mnt/usb")&&path.length()==9){// 如果选择的是USB的根目录时，路径取userpath
							appliation.setIceBoxpath(N2Database.getUserPath()+"/");
						}else{
							appliation.setIceBoxpath(path);
						}
						
					} else {
						Intent intent_ = new Intent();
						intent_.putExtra("PATH", path);
						setResult(Activity.RESULT_OK, intent_);
					}
				}

				this.finish();
				break;
			}
			// Nothing has been opened, so confirm only succeeds when the footer's default-folder
			// option is ticked.
			if (mIsChoosePath == true) {
				setDefultPath(fileType);
				Intent intent_ = new Intent();
				if (mSelectPathFlag) {
					intent_.putExtra("PATH",
							mAppliation.getMovePath());
				} else {
					intent_.putExtra("PATH",
							mAppliation.getIceBoxPath());
				}

				setResult(Activity.RESULT_OK, intent_);
				this.finish();

			} else {
				ReminderToast.show(mContext,
						getString(R.string.upload_please_select_path2));
			}
			break;
		case R.id.upload_item__imageview_select:
			// Flips the footer tick and its icon together, keeping mIsChoosePath in step with what
			// is shown.
			if (mIsChoosePath == true) {
				mListViewFoot_select
						.setBackgroundResource(R.drawable.icon_file_select_n);
				mIsChoosePath = false;
			} else {
				mListViewFoot_select
						.setBackgroundResource(R.drawable.icon_file_select_s);
				mIsChoosePath = true;
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		 // Uses the list's wrapped adapter, so footer rows resolve too. A footer added with
		 // addFooterView(View) has a null item, which the null checks below let through.
		 CloudObjectData data = (CloudObjectData) parent.getAdapter().getItem(position);
		 if (data instanceof CloudDiscData) {
            CloudDiscData disc = (CloudDiscData) data;
            // A disk that is not ready is refused before any navigation state changes.
            if (!disc.getReadyState()) {
                ReminderToast.show(mContext, R.string.longin_disk_error_nodata);
                return;
            }
        }
		if(data instanceof CloudDiscData){
		mNewDirectory.setVisibility(View.VISIBLE);
			// A USB or SD card disk switches to remote browsing. The refresh listener is
			// registered, the device root is requested, and the adapter's USB flag is set so later
			// back, confirm and new-folder calls use mUSBRquestPath.
			if(ExternalDiskManager.isUSB((CloudDiscData) data) || ExternalDiskManager.isSDcard((CloudDiscData) data)){
				mPathList.removeFooterView(mListViewFoot);
				mNewDirectory.setVisibility(View.VISIBLE);
				//获取点击item的名称 USB or SDcard
			    mSDcardOrUsb = data.getName();
				// 刷新接口
				mAppliation.getXmppInteractiveManager().setRefreshCatalogUSBListener(this, "SelectPathActivity");
				
				mUSBRquestPath = data.getMntDir();
				new XmppSendor().visitListCommand(mAppliation,mUSBRquestPath, handler,"SelectPathActivity");
				// 表示请求USBlist
				mChoosePathAdapter.setIsUsbDisc(true);
				mFolderNameTV.setText(mSDcardOrUsb);
				if(mSDcardOrUsb.contains("Sdcard")){
					mFolderNameTV.setText(mContext.getResources().getString(R.string.setting_defualt_memorycard));
				}
				return;
	            }
		}
		// An entry inside a remote listing. A folder is entered by appending its name: path
		// "/mnt/usb1" with name "Photos" requests "/mnt/usb1/Photos".
		if (data != null && "USB".equals(data.getCloudDiscType())) {

			mPathList.removeFooterView(mListViewFoot);
			mNewDirectory.setVisibility(View.VISIBLE);
			 if (data instanceof CloudFolderData) {
				 CloudFolderData adata =  (CloudFolderData)data;
				 
				 String path = adata.getPath();
				 String name = adata.getName();
				 mUSBRquestPath =  path + "/"
						 			+ name;
				 new XmppSendor().visitListCommand(mAppliation,mUSBRquestPath, handler,"SelectPathActivity");

			 }
			 mFolderNameTV.setText(data.getName());
			 if(mSDcardOrUsb.contains("Sdcard")){
					mFolderNameTV.setText(mContext.getResources().getString(R.string.setting_defualt_memorycard));
				}

		} else {

			if (data != null) {

				// This test uses the previous level's mMntDir, which is assigned only below. From
				// the disk list the disk's root id 1 is opened; deeper clicks take the clicked
				// folder's own id.
				if ((mMntDir != null) && (mMntDir.trim().length() > 0)) {// 进入第二层文件夹

					mFolderId = data.getId();
				} else {// 进入根目录文件夹
					mFolderId = 1;
				}
				mMntDir = data.getMntDir();
				mFolderNameTV.setText(data.getName());
				mCloudPaths = N2Database.getFolderByID(mMntDir, mFolderId);
				mChoosePathAdapter.changeData(mCloudPaths);
				mChoosePathAdapter.notifyDataSetChanged();
			}
			// Once inside a disk the footer default is dropped and confirm and new-folder are
			// enabled.
			if (mFolderId != 0) {

				mPathList.removeFooterView(mListViewFoot);
				if (mFolderId >= 1) {
					mConfirm.setEnabled(true);
					mNewDirectory.setVisibility(View.VISIBLE);
				} else {
					mConfirm.setEnabled(false);
				}
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back goes up one level through keyBack. Its result tells the system whether the key was
		// used.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return keyBack();
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	/**
	 * Goes up one level and returns true when it moved. At the disk list it finishes the activity
	 * and returns false.
	 */
	private boolean keyBack() {
		boolean flag = false;
		if (mChoosePathAdapter.getIsUsbDisc()) {
			if (mUSBRquestPath != null) {
				// Strips the last segment: "/mnt/usb1/Photos" gives "/mnt/usb1". That is 9
				// characters with the "/mnt/usb" prefix, so the title becomes the device name.
				String backUsbPath = mUSBRquestPath.substring(0,
						mUSBRquestPath.lastIndexOf("/"));
				String folderNameTV = mUSBRquestPath.substring(0, 8);
				if (("/mnt/usb".equals(folderNameTV))&&(backUsbPath.length() <= 10)) {
					mFolderNameTV.setText(mSDcardOrUsb);
					if(mSDcardOrUsb.contains("Sdcard")){
						mFolderNameTV.setText(mContext.getResources().getString(R.string.setting_defualt_memorycard));
					}
				} else {
					mFolderNameTV.setText(backUsbPath.substring(
							backUsbPath.lastIndexOf("/") + 1,
							backUsbPath.length()));
				}
				
				// Leaving a device root gives "/mnt", which returns to the disk list instead of
				// listing "/mnt".
				if (!"/mnt".equals(backUsbPath)) {
					mUSBRquestPath = backUsbPath;
					new XmppSendor().visitListCommand(mAppliation,mUSBRquestPath, handler,"SelectPathActivity");
					flag = true;
				} else {
					initData2();
					mNewDirectory.setVisibility(View.GONE);
					mChoosePathAdapter.setIsUsbDisc(false);
					if(fromWhere==311)
					{
						mFolderNameTV.setText(R.string.choose_decry_path);
					}else{
					if (mSelectPathFlag) {
						mFolderNameTV.setText(R.string.select_move_path);
					} else {
						mFolderNameTV.setText(mContext.getResources()
								.getString(R.string.choose_upload_path));
					}}
					flag = true;

				}
			}

		} else {
			if ((mMntDir != null) && (mMntDir.trim().length() > 0)) {

				// 从根目录文件夹回退
				mFolderId = N2Database.getFolderParentID(mMntDir, mFolderId);
				// When the parent is the user's own folder, id 1 is used instead. Example: with
				// user folder 5, backing out of folder 9 whose parent is 5 opens the disk root 1.
				int userId = N2Database.getUserFolderID(mMntDir);
				if (mFolderId > 0) {
					if (mFolderId == userId) {
						mFolderId = 1;
					}
					mCloudPaths = N2Database.getFolderByID(mMntDir,
							mFolderId);
					mChoosePathAdapter.changeData(mCloudPaths);
					mChoosePathAdapter.notifyDataSetChanged();

					folderName = N2Database.getFolderName(mMntDir,
							mFolderId);

					// A root folder is named by its mount dir, so the disk list is searched for
					// the matching display name.
					if (folderName.equals(mMntDir)) {
						List<CloudObjectData> mDisks = new ArrayList<CloudObjectData>();
						mDisks.clear();
						mDisks.addAll(N2Database.getDiskData());
						for (int i = mDisks.size() - 1; i >= 0; i--) {
							if (mDisks.get(i).getName().contains("0")) {
								mDisks.remove(i);
							}
						}
						for (int i = 0; i < mDisks.size(); i++) {
							if (mDisks.get(i).getMntDir()
									.equals(folderName)) {
								folderName = mDisks.get(i).getName();
								break;
							}
						}
					}
					mFolderNameTV.setText(folderName);
					flag = true;
				} else if (mFolderId == 0) {

					mConfirm.setEnabled(true);
					if(fromWhere==311)
					{
						folderName = mContext.getResources().getString(
								R.string.choose_decry_path);
					}else{
					folderName = mContext.getResources().getString(
							R.string.choose_upload_path);
					}
					initData();
					mNewDirectory.setVisibility(View.GONE);
					mFolderNameTV.setText(folderName);

					if (mSelectPathFlag) {
						mFolderNameTV.setText(R.string.select_move_path);
					}

					mMntDir = "";
					flag = true;
				}
			} else {
				this.finish();
			}
		}

		return flag;
	}

	/**
	 * Of the XMPP callbacks, only updateData with a list reacts here; the others are left empty.
	 */
	@Override
	public void refreshUIData(int type, RefreshDataFromDB.RefreshState state, Object data) {
		
	}

	@Override
	public void authentication(CallbackState state, String data) {
		
	}

	@Override
	public void dataBase(CallbackState state, String data) {
		
	}

	@Override
	public void player(CallbackState state, String data) {
		
	}

	@Override
	public void thunder(CallbackState state, String data) {
		
	}

	@Override
	public void system(CallbackState state, String data) {
		
	}

	@Override
	public void updateData(int type, List<CloudObjectData> cloudObjects) {
		Log.e(TAG, "----->mira------updateData------------------"+cloudObjects.toString()+ 
				(cloudObjects.size() > 1 && cloudObjects.get(1) instanceof CloudFolderData));

			// A reply whose second entry is a folder is taken as a changed folder listing. It is
			// passed to the handler so the reload runs on the UI thread.
			if(cloudObjects.size() >1 && (cloudObjects.get(1) instanceof CloudFolderData)){
				handler.sendEmptyMessage(1);
			}
		
	}

	@Override
	public void updateData(CloudObjectData cloudObject) {
		
	}

	@Override
	public void transfer(CallbackState state, String data) {
		
	}

	@Override
	public void aria2(int state, String data) {
		
	}

	@Override
	public Boolean onUSBListRefresh(String mntDir) {
		// The mntDir argument is not used; the handler re-lists mUSBRquestPath instead.
		handler.sendMessage(handler.obtainMessage(MERGE_UPDATE_USBCATALOG, 0, 0));

		return false;
	}
	/**
	 * Runs only for database folders. It shows the created-folder toast and reloads the current
	 * folder so the new entry appears.
	 */
	private void updataNewDirUI(){
		if ((mMntDir != null) && (mFolderId > 0)) {
			ReminderToast.show(mContext, R.string.mkdired);
			mCloudPaths = N2Database.getFolderByID(mMntDir, mFolderId);
			mChoosePathAdapter.changeData(mCloudPaths);
			mChoosePathAdapter.notifyDataSetChanged();
		}
	}
}
