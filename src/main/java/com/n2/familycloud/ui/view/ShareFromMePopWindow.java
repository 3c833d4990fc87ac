/*
 * A popup that shows one cloud file's name, size, time and icon, and either starts downloading it
 * or offers to open the local copy. setData must be called first: it stores the file and checks
 * the network and login state. If no local copy exists, it records a local database row and sends
 * a 202 or 215 message to start the transfer. Progress arrives later as JSON through setJson or
 * setJsonSafe, which fill the progress views or switch to the finished layout. The cancel area
 * drops the row and the transfer task; the open area logs a recent entry and opens the file.
 */
package com.n2.familycloud.ui.view;

import a_vcard.android.util.Log;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.n2.familycloud.R;
import com.n2.familycloud.appliation.HybroadApplication;
import com.n2.familycloud.data.CloudAudioData;
import com.n2.familycloud.data.CloudFileData;
import com.n2.familycloud.data.CloudImageData;
import com.n2.familycloud.data.CloudVideoData;
import com.n2.familycloud.db.DataType;
import com.n2.familycloud.db.HDatabase;
import com.n2.familycloud.db.N2Database;
import com.n2.familycloud.db.N2SQLiteHelper;
import com.n2.familycloud.ui.toast.ReminderToast;
import com.n2.familycloud.ui.util.CallOtherOpenFile;
import com.n2.familycloud.ui.util.CloudIconLoader;
import com.n2.familycloud.ui.util.DownloadUtil;
import com.n2.familycloud.ui.util.FileIconManager;
import com.n2.familycloud.ui.util.StringUtils;
import com.n2.familycloud.xmpp.ParseAppCommand;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 下载并打开popwindow
 */
public class ShareFromMePopWindow extends PopupWindow implements
		View.OnClickListener {
	private static final String TAG = "ShareFromMePopWindow";
	private Context mContext = null;
	private HybroadApplication mAppliation = null;
	private ImageView mIconView = null;
	private TextView mNameView = null;
	private TextView mSizeView = null;
	private TextView mTimeView = null;
	private RelativeLayout mRelativeLayoutCancel = null;
	private RelativeLayout mRelativeLayoutOpen = null;
	private RelativeLayout mRelativeLayoutDownlaodProgress = null;
	private RelativeLayout mLinearLayoutDownlaoded = null;
	private TextView mDownloadedView = null;
	private ProgressBar mProgressBar = null;
	private TextView mSpeedView = null;
	private CloudIconLoader mCloudIconLoader = null;
	/**
	 * The file shown by the popup, stored by setData once online and logged in; the cancel click
	 * and both JSON handlers skip their work while it is null.
	 */
	private CloudFileData mCloudFileData = null;
	private N2SQLiteHelper mHelper = null;// 数据库操作

	/**
	 * Notified on every dismiss, before the window alpha is restored.
	 */
	RefreshBackUIListener refresh = null;

	public void setRefreshBackUIListener(RefreshBackUIListener refresh) {
		this.refresh = refresh;
	}

	public interface RefreshBackUIListener {

		public void refreshBackUI();

	}

	@SuppressLint("InflateParams")
	public ShareFromMePopWindow(Context context) {
		super(context);
		this.mContext = context;
		this.mAppliation = (HybroadApplication) mContext
				.getApplicationContext();
		mHelper = N2SQLiteHelper.getIntance(mContext);

		LayoutInflater inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View contentView = inflater.inflate(R.layout.activity_share_download,
				null);

		this.setContentView(contentView);
		this.setWidth(WindowManager.LayoutParams.WRAP_CONTENT);
		this.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
		// Focusable and outside-touchable, so the popup takes key input and a touch outside it
		// closes it.
		this.setFocusable(true);
		this.setOutsideTouchable(true);

		// 缩略图加载工具
		mCloudIconLoader = new CloudIconLoader(context);

		this.setBackgroundDrawable(mContext.getResources().getDrawable(
				R.color.transparent));

		// Every dismissal, whether from a button, a Failed response or an outside touch, first
		// tells the listener and then resets the host window alpha to fully opaque, undoing any
		// dimming set through backgroundAlpha.
		this.setOnDismissListener(new OnDismissListener() {

			@Override
			public void onDismiss() {
				if (refresh != null) {
					refresh.refreshBackUI();
				}
				backgroundAlpha(mContext, 1f);

			}
		});

		initView(contentView);

	}

	private void initView(View contentView) {

		mRelativeLayoutCancel = (RelativeLayout) contentView
				.findViewById(R.id.download_od_body);
		mRelativeLayoutOpen = (RelativeLayout) contentView
				.findViewById(R.id.download_finish_open);
		mRelativeLayoutDownlaodProgress = (RelativeLayout) contentView
				.findViewById(R.id.download_body);
		mLinearLayoutDownlaoded = (RelativeLayout) contentView
				.findViewById(R.id.download_body_ok);
		mIconView = (ImageView) contentView
				.findViewById(R.id.share_and_open_popwindow_icon);
		mNameView = (TextView) contentView
				.findViewById(R.id.share_and_open_popwindow_name);
		mSizeView = (TextView) contentView
				.findViewById(R.id.share_and_open_popwindow_size);
		mTimeView = (TextView) contentView
				.findViewById(R.id.share_and_open_popwindow_time);
		mSpeedView = (TextView) contentView
				.findViewById(R.id.share_and_open_popwindow_speed);
		mDownloadedView = (TextView) contentView
				.findViewById(R.id.share_and_open_popwindow_downloaded);
		mProgressBar = (ProgressBar) contentView
				.findViewById(R.id.share_popwindow_progressbar);
		// Only the cancel and open areas are clickable; the progress and finished sections are
		// just shown or hidden.
		mRelativeLayoutCancel.setOnClickListener(this);
		mRelativeLayoutOpen.setOnClickListener(this);

	}

	@SuppressLint("SimpleDateFormat")
	@Override
	public void onClick(View v) {
		CallOtherOpenFile openFile = null;
		switch (v.getId()) {
		case R.id.download_od_body:
			// Cancel removes the database row keyed by mount dir, folder id and name, then removes
			// the transfer task keyed by the file path, and closes the popup.
			if (mCloudFileData != null) {

				N2SQLiteHelper.getIntance(mContext).delete(
						mCloudFileData.getMntDir(),
						mCloudFileData.getFolderID(), mCloudFileData.getName());
				mAppliation.getTransmitManager().removeTask(
						mCloudFileData.getPath());
				dismiss();
			}
			break;
		case R.id.download_finish_open:
			String path = null;
			if ("USB".equals(mCloudFileData.getCloudDiscType())) {
				path = DownloadUtil.getDownloadPath(mContext, mCloudFileData);
				Log.e(TAG, "----->zhou  -------download_finish_open------path--"
						+ path);
			} else {
				path = DownloadUtil.getDownloadPath(mContext, mCloudFileData);
			}
			// With no local path there is nothing to open, so no recent row is written and the
			// popup stays up.
			if (path == null) {
				Log.i(TAG, "onclick -> path = null");
				break;
			}
			File file = new File(path);
			// 插入新的数据
			SimpleDateFormat sDateFormat = new SimpleDateFormat(
					"yyyy-MM-dd HH:mm:ss");
			// Timestamp for the recent row, in year-month-day hour:minute:second form.
			String mCurDate = sDateFormat.format(new Date(System
					.currentTimeMillis()));
			// Stays empty for types other than audio, video and image, so their recent row is
			// inserted with an empty path.
			String nearlyPath = "";
			String mDevName = N2Database.getAlias(mCloudFileData.getMntDir());

			// Audio, video and images take their path from N2Database by mount dir and id; for USB
			// discs it is the file's path joined to its name with "/".
			if (mCloudFileData instanceof CloudAudioData
					|| mCloudFileData instanceof CloudVideoData) {
				nearlyPath = N2Database.getFileAbsolutePath(
						mCloudFileData.getMntDir(), mCloudFileData.getId());
				if ("USB".equals(mCloudFileData.getCloudDiscType())) {
					nearlyPath = mCloudFileData.getPath() + "/"
							+ mCloudFileData.getName();
				}
			} else if (mCloudFileData instanceof CloudImageData) {
				nearlyPath = N2Database.getFileAbsolutePath(
						mCloudFileData.getMntDir(), mCloudFileData.getId());
				if ("USB".equals(mCloudFileData.getCloudDiscType())) {
					nearlyPath = mCloudFileData.getPath() + "/"
							+ mCloudFileData.getName();
				}
			}
			Log.e(TAG, "=====zhou========NearlyDatabase.insert====nearlyPath  ==="
					+ nearlyPath);
			// Every occurrence of the mount dir is cut out of the stored path; with mount /mnt/a
			// and path /mnt/a/x.jpg the row stores /x.jpg.
			if (nearlyPath != null) {
				HDatabase.getIntance(mContext).NearlyDatabase.insert(
						mCloudFileData.getType(), mCloudFileData.getId(),
						mCloudFileData.getName(), mDevName,
						nearlyPath.replace(mCloudFileData.getMntDir(), ""),
						String.valueOf(mCloudFileData.getSize()), mCurDate);
			}

			// The recent row is written even when the file is missing; only an existing file is
			// opened, and only then does the popup close.
			if (file.exists()) {
				openFile = new CallOtherOpenFile();
				openFile.openFile(mContext, file);
				dismiss();
			}
			break;
		}
	}

	@SuppressLint("SimpleDateFormat")
	private String getCurrentTime() {
		String formatTime = mContext.getResources().getString(
				R.string.format_time_ss);
		SimpleDateFormat formatter = new SimpleDateFormat(formatTime);
		Date curDate = new Date(System.currentTimeMillis());
		return formatter.format(curDate);
	}

	public boolean setData(CloudFileData cloudFileData) {
		// A plain download: the same as calling setData with encrypt false.
		return setData(cloudFileData, false);
	}

	/**
	 * 设置popwindow显示的数据信息
	 * 
	 * @param cloudFileData
	 * @param encrypt
	 *            是否需要下载加密文件
	 */
	@SuppressLint({ "InlinedApi", "SimpleDateFormat" })
	public boolean setData(CloudFileData cloudFileData, boolean encrypt) {
		// Returns true when the popup is ready to show. Returns false when the file is null, when
		// write permission is missing, or when the device is offline or not logged in.
		if (cloudFileData == null)
			return false;

		// Only login state 2 with the network up lets the file be shown; otherwise a toast is
		// shown, the popup is dismissed and false is returned.
		if (mAppliation.getNetWorkState()
				&& mAppliation.getXmppInteractiveManager().getLoginState() == 2) {
			mCloudFileData = cloudFileData;
			// The display name drops ".hyencrypt" and the "id^" prefix; id 42 with name
			// 42^a.jpg.hyencrypt shows a.jpg.
			mNameView.setText(cloudFileData.getName().replace(".hyencrypt", "")
					.replace(cloudFileData.getId() + "^", ""));
			mSizeView.setText(StringUtils.fileSize(cloudFileData.getSize()));
			mTimeView.setText(cloudFileData.getCTime());
			// Types 1 and 2 get audio and video icons and type 3 loads a thumbnail; any other type
			// gets a document icon chosen from the name.
			if (cloudFileData.getType() == 1) {
				mIconView.setImageResource(FileIconManager.getFileIcon(
						DataType.Audio, cloudFileData.getName().replace(
								".hyencrypt", "")));
			} else if (cloudFileData.getType() == 2) {
				mIconView.setImageResource(FileIconManager.getFileIcon(
						DataType.Video, cloudFileData.getName().replace(
								".hyencrypt", "")));
			} else if (cloudFileData.getType() == 3) {
				mCloudIconLoader.loadThumbnail(cloudFileData, mIconView);
			} else {
				mIconView.setImageResource(FileIconManager.getFileIcon(
						DataType.Document, cloudFileData.getName().replace(
								".hyencrypt", "")));
			}
			// 文件已经下载显示下载完成，未下载显示进度条
			String path = DownloadUtil.getDownloadPath(mContext, cloudFileData);
			Log.e(TAG, "----->zhouuu -----(path != null && new File(path).exists())-----" + (path != null && new File(path).exists()));
			// An existing local copy shows the finished section and the open button, and starts no
			// download.
			if (path != null && (new File(path)).exists()) {

				mRelativeLayoutDownlaodProgress.setVisibility(View.GONE);
				mLinearLayoutDownlaoded.setVisibility(View.VISIBLE);
				mRelativeLayoutCancel.setVisibility(View.GONE);
				mRelativeLayoutOpen.setVisibility(View.VISIBLE);
			} else {
				int permission = ContextCompat.checkSelfPermission(
						mContext,
						"android.permission.WRITE_EXTERNAL_STORAGE");
				// Without write permission, a request with code 100 is raised on the host Activity
				// and false is returned; mCloudFileData is already set, but no row is recorded and
				// no message is sent.
				if (permission != PackageManager.PERMISSION_GRANTED) {
					// 没有写文件的权限,去申请读写文件的权限，系统会弹出权限许可对话框
					ActivityCompat.requestPermissions(((Activity) mContext),
							new String[] { "android.permission.READ_EXTERNAL_STORAGE",
									"android.permission.WRITE_EXTERNAL_STORAGE" }, 100);

					return false;
				}
				String localPath = null;// 本地路劲
				if (mCloudFileData != null) {
					// The remote path is the download URL plus the stripped name; the JSON
					// handlers match responses against this string through the Destination field.
					String remotePath = mAppliation.getDownLoadURL()
							+ mCloudFileData.getName()
									.replace(mCloudFileData.getId() + "^", "")
									.replace(".hyencrypt", "");// 服务器上的路劲
					// USB files use path/name as the local path; others use the stored path,
					// falling back to the absolute path from N2Database, which is then written
					// back into the file data.
					if ("USB".equals(cloudFileData.getCloudDiscType())) {
						localPath = mCloudFileData.getPath() + "/"
								+ mCloudFileData.getName();
					} else {
						localPath = mCloudFileData.getPath();
					}
					if (localPath == null) {
						localPath = N2Database.getFileAbsolutePath(
								mCloudFileData.getMntDir(),
								mCloudFileData.getId());
						mCloudFileData.setPath(localPath);
					}
					// The four branches write the same row except for the DataType ordinal; the
					// last value is 1 for an encrypted request and 0 otherwise.
					if (mCloudFileData instanceof CloudAudioData) {
						mHelper.insertLocalData(remotePath, localPath,
								mCloudFileData.getName(),
								mCloudFileData.getFolderID(),
								mCloudFileData.getMntDir(),
								mCloudFileData.getSize(), getCurrentTime(),
								202, DataType.Audio.ordinal(), 
								0, 0, encrypt ? 1 : 0);
					} else if (mCloudFileData instanceof CloudImageData) {
						mHelper.insertLocalData(remotePath, localPath,
								mCloudFileData.getName(),
								mCloudFileData.getFolderID(),
								mCloudFileData.getMntDir(),
								mCloudFileData.getSize(), getCurrentTime(),
								202, DataType.Image.ordinal(), 
								0, 0, encrypt ? 1 : 0);
					} else if (mCloudFileData instanceof CloudVideoData) {
						mHelper.insertLocalData(remotePath, localPath,
								mCloudFileData.getName(),
								mCloudFileData.getFolderID(),
								mCloudFileData.getMntDir(),
								mCloudFileData.getSize(), getCurrentTime(),
								202, DataType.Video.ordinal(), 
								0, 0, encrypt ? 1 : 0);
					} else {
						mHelper.insertLocalData(remotePath, localPath,
								mCloudFileData.getName(),
								mCloudFileData.getFolderID(),
								mCloudFileData.getMntDir(),
								mCloudFileData.getSize(), getCurrentTime(),
								202, DataType.Document.ordinal(), 
								0, 0, encrypt ? 1 : 0);
					}
					// Message code 202 asks for a plain download and 215 for an encrypted one;
					// setJson and setJsonSafe accept both codes.
					if (!encrypt) {//下载普通文件
						mAppliation.getXmppInteractiveManager()
								.sendMessageXpp(
										202,
										remotePath, localPath);
					} else {//下载加密文件
						mAppliation.getXmppInteractiveManager()
								.sendMessageXpp(
										215,
										remotePath, localPath);
					}
				}
				// The progress views start at zero until the first Loading response arrives.
				mDownloadedView.setText(0 + "/"
						+ StringUtils.fileSize(cloudFileData.getSize()));// 已下载大小
				mSpeedView.setText(StringUtils.parseKB(0) + "/s");// 当前下载的速度
				mProgressBar.setProgress(0);
				mRelativeLayoutDownlaodProgress.setVisibility(View.VISIBLE);
				mLinearLayoutDownlaoded.setVisibility(View.GONE);
				mRelativeLayoutCancel.setVisibility(View.VISIBLE);
				mRelativeLayoutOpen.setVisibility(View.GONE);
			}
			return true;
		} else {
			ReminderToast.show(mContext, R.string.error_100000);
			dismiss();
		}
		return false;
	}

	/**
	 * Runs on the UI thread through the Activity; updates are applied only if the Destination
	 * equals download URL + full stored name, or download URL + the stripped name sent in the
	 * request.
	 */
	public void setJson(String json) {
		Log.i("liqiang", "setJson ->json:" + json);
		// Ignored until setData has stored a file; the work is posted to the UI thread through the
		// context, which must therefore be an Activity.
		if (mCloudFileData != null) {
			((Activity) mContext).runOnUiThread(new Runnable() {

				@Override
				public void run() {
					try {
						JSONObject jsonObject = new JSONObject(json);
						int type = ParseAppCommand.getType(jsonObject);
						// Only download responses of type 202 or 215 are handled; all others are
						// dropped silently.
						if (type != 202
								&& type != 215)
							return;
						String state = jsonObject.getString("Response");
						String dst = jsonObject.getString("Destination");
						String path = jsonObject.getString("Path");
						if (dst.equals(mAppliation.getDownLoadURL()
								+ mCloudFileData.getName()) || dst.equals(mAppliation.getDownLoadURL()
								+ mCloudFileData.getName().replace(mCloudFileData.getId() + "^", "").replace(".hyencrypt", ""))) {
							// Loading updates the bar and shows the downloaded size as a percent
							// of the total, so 50 percent of 2048 bytes shows 1024 bytes. Failed
							// closes the popup, and any other state shows the finished section.
							if ("Loading".equals(state)) {
								int percent = jsonObject
										.getInt("Percent");
								mProgressBar.setProgress(percent);
								mDownloadedView
										.setText(StringUtils
												.fileSize(percent
														* mCloudFileData
																.getSize() / 100)
												+ "/"
												+ StringUtils
														.fileSize(mCloudFileData
																.getSize()));// 已下载大小
								// The speed is looked up by the response's Path field.
								int speed = mAppliation
										.getXmppInteractiveManager().getSpeed(
												path);
								mSpeedView.setText(StringUtils.parseKB(speed)
										+ "/s");// 当前下载的速度
							} else if ("Failed".equals(state)) {
								dismiss();
							} else {
								mRelativeLayoutDownlaodProgress
										.setVisibility(View.GONE);
								mLinearLayoutDownlaoded
										.setVisibility(View.VISIBLE);
								mRelativeLayoutCancel.setVisibility(View.GONE);
								mRelativeLayoutOpen.setVisibility(View.VISIBLE);
							}
						}
					} catch (JSONException e) {
						// A malformed response is only logged; the views keep their last values.
						e.printStackTrace();
					}
				}
			});

		}
	}

	/**
	 * Same as setJson but posted through a view and also matching the name after the last "^" (or
	 * the whole name without one) up to ".hyencrypt", or up to its end when ".hyencrypt" is
	 * missing.
	 */
	public void setJsonSafe(final String json) {
		Log.i("liqiang", "setJson ->json:" + json);
		if (mCloudFileData != null) {
			// Posted through a child view's message queue, so no Activity cast is needed.
			mSpeedView.post(new Runnable() {

				@Override
				public void run() {
					try {
						JSONObject jsonObject = new JSONObject(json);
						int type = ParseAppCommand.getType(jsonObject);
						if (type != 202
								&& type != 215)
							return;
						String state = jsonObject.getString("Response");
						String dst = jsonObject.getString("Destination");
						String path = jsonObject.getString("Path");
						// The name 42^a.mp3.hyencrypt gives a.mp3; a name with no "^" starts at
						// index 0, because lastIndexOf returns -1.
						if (dst.equals(mAppliation.getDownLoadURL()
								+ mCloudFileData.getName()) || dst.equals(mAppliation.getDownLoadURL()
										+ mCloudFileData.getName()
										.substring(mCloudFileData.getName().lastIndexOf("^", mCloudFileData.getName().length()) + 1,
												mCloudFileData.getName().lastIndexOf(".hyencrypt") < 0 ? mCloudFileData.getName().length()
														: mCloudFileData.getName().lastIndexOf(".hyencrypt")))) {
							if ("Loading".equals(state)) {
								int percent = jsonObject
										.getInt("Percent");
								mProgressBar.setProgress(percent);
								mDownloadedView.setText(StringUtils
												.fileSize(percent
														* mCloudFileData
																.getSize() / 100)
												+ "/"
												+ StringUtils
														.fileSize(mCloudFileData
																.getSize()));// 已下载大小
								// Unlike setJson, the speed here is looked up by Destination, not
								// by Path.
								int speed = mAppliation
										.getXmppInteractiveManager().getSpeed(
												dst);
								mSpeedView.setText(StringUtils.parseKB(speed)
										+ "/s");// 当前下载的速度
							} else if ("Failed".equals(state)) {
								dismiss();
							} else {
								mRelativeLayoutDownlaodProgress
										.setVisibility(View.GONE);
								mLinearLayoutDownlaoded
										.setVisibility(View.VISIBLE);
								mRelativeLayoutCancel.setVisibility(View.GONE);
								mRelativeLayoutOpen.setVisibility(View.VISIBLE);
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			});

		}
	}

	/**
	 * 设置添加屏幕的背景透明度
	 * 
	 * @param bgAlpha
	 *            透明度
	 */
	public void backgroundAlpha(Context context, float bgAlpha) {
		// The context must be an Activity, since the alpha is applied to the host window. Values
		// run from 0, transparent, to 1, opaque, and the dismiss listener calls this with 1.
		WindowManager.LayoutParams lp = ((Activity) context).getWindow()
				.getAttributes();
		lp.alpha = bgAlpha; // 0.0-1.0
		((Activity) context).getWindow().addFlags(
				WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		((Activity) context).getWindow().setAttributes(lp);

	}
}
