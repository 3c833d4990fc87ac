/*
 * Shows the details of one cloud-stored file, looked up from the "MNTDIR" and "ID" intent extras,
 * and lets the user open a local copy or ask for a download. onCreate loads the record and, only
 * when one is found, initView binds the views and initData sets the icon, name and size/time text,
 * then shows either Open or Download depending on whether the SQLite helper reports a finished
 * download with a readable file. Pressing Download stores a row in the local database, sends a
 * request through the XMPP manager and starts a REFRESH_UI loop on mUIHandler. That loop polls the
 * stored progress once a second until it reports completion. mFile is the state these share:
 * initData or the download click sets it, and the poll uses its path as the lookup key, while
 * onRestart restarts polling and onStop cancels it.
 */
package com.n2.familycloud.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.n2.familycloud.R;
import com.n2.familycloud.appliation.HybroadApplication;
import com.n2.familycloud.data.CloudAudioData;
import com.n2.familycloud.data.CloudFileData;
import com.n2.familycloud.data.CloudImageData;
import com.n2.familycloud.data.CloudVideoData;
import com.n2.familycloud.db.DataType;
import com.n2.familycloud.db.N2Database;
import com.n2.familycloud.db.N2SQLiteHelper;
import com.n2.familycloud.ui.toast.ReminderToast;
import com.n2.familycloud.ui.util.CallOtherOpenFile;
import com.n2.familycloud.ui.util.FileIconManager;
import com.n2.familycloud.ui.util.StringUtils;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class FileInformationActivity extends Activity implements View.OnClickListener {

	/**
	 * Message code used both for a one-off refresh and for the self-rescheduling progress poll.
	 */
	private static final int REFRESH_UI = 1000;

	private static final String TAG = "FileInformationActivity";

	private ImageView mFileIcon;
	private TextView mFileName;
	private TextView mFileInformation;
	private LinearLayout mDowloadedLayout;
	private Button mBtnOpen;
	private Button mBtnDownload;
	private Button back;
	private CloudFileData mCloudFileData;
	private Context mContext;
	private HybroadApplication mApplication;
	private TextView mDeleteTime;
	/**
	 * Local path of the downloaded copy. It stays null until initData finds a recorded download or
	 * Download is pressed, and the handler skips polling while it is null.
	 */
	private File mFile;

	@SuppressLint("HandlerLeak")
	private Handler mUIHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			Log.i(TAG, "msg.what:" + msg.what);
			switch (msg.what) {
			case REFRESH_UI:
				if (mCloudFileData != null && mFile != null) {
					N2SQLiteHelper hybroadSQLiteHelper = N2SQLiteHelper
							.getIntance(mContext);
					int progress = hybroadSQLiteHelper
							.getdownloadingProgress(mFile.getAbsolutePath());
					// A result of -1 ends the loop without rescheduling and leaves the views as
					// they are.
					if (progress != -1) {
						// 101 marks a finished download
						if (progress == 101) {
							mBtnOpen.setVisibility(View.VISIBLE);
							mDowloadedLayout.setVisibility(View.VISIBLE);
							mBtnDownload.setVisibility(View.GONE);

							mFileInformation.setText(String
									.valueOf(StringUtils.fileSize(mCloudFileData
											.getSize())
											+ "  "
											+ mCloudFileData.getCTime()));
						} else {
							mFileInformation.setText("downloaded: "
									+ progress + "%");
							// Reschedules itself: a progress of 40 shows "downloaded: 40%" and
							// checks again 1000 ms later, until 101 or -1 is read or onStop
							// removes the message.
							mUIHandler.sendEmptyMessageDelayed(REFRESH_UI, 1000);
						}
					}
				}
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_file_information);
		mContext = FileInformationActivity.this;
		mApplication = (HybroadApplication) this.getApplication();
		String mntDir = getIntent().getStringExtra("MNTDIR");
		// Defaults to 0 when the extra is missing.
		int id = getIntent().getIntExtra("ID", 0);

		mCloudFileData = N2Database.getFile(mntDir, id);
		Log.i(TAG, "mCloudFileData:" + mCloudFileData);

		// With no record the views stay unbound and no listeners are set.
		if (mCloudFileData != null) {
			initView();
		}
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		mUIHandler.sendEmptyMessage(REFRESH_UI);
	}

	/**
	 * initView
	 */
	private void initView() {

		mFileIcon = (ImageView) findViewById(R.id.imageview_information_icon);
		mFileName = (TextView) findViewById(R.id.textview_information_name);
		mFileInformation = (TextView) findViewById(R.id.textview_information_time);

		back = (Button) findViewById(R.id.fileinformation_back);
		mDowloadedLayout = (LinearLayout) findViewById(R.id.layout_information_dowloaded);
		mBtnOpen = (Button) findViewById(R.id.button_information_open);
		mBtnDownload = (Button) findViewById(R.id.button_information_down);
		 mDeleteTime=(TextView)findViewById(R.id.textview_information_deletetime);
		
		// Only an extra equal to 1 shows the delete-time row, and getCTime supplies the time it
		// shows.
		int isDeleteTime=getIntent().getIntExtra("DELETE", 0);
		if(isDeleteTime==1){
			mDeleteTime.setVisibility(View.VISIBLE);
			mDeleteTime.setText(getResources().getString(R.string.fileinformation_delete_time)+mCloudFileData.getCTime());
		}
		
		back.setOnClickListener(this);
		mBtnOpen.setOnClickListener(this);
		mBtnDownload.setOnClickListener(this);

		initData();
	}

	/**
	 * initData
	 */
	private void initData() {

		// Type 1 is audio, 2 video, 3 image and 4 document; any other value leaves the icon unset.
		switch (mCloudFileData.getType()) {
		case 1:
			mFileIcon
					.setBackgroundResource(FileIconManager.getFileIcon(
							DataType.Audio, mCloudFileData.getName()));
			break;
		case 2:
			mFileIcon
					.setBackgroundResource(FileIconManager.getFileIcon(
							DataType.Video, mCloudFileData.getName()));
			break;
		case 3:
			mFileIcon
					.setBackgroundResource(FileIconManager.getFileIcon(
							DataType.Image, mCloudFileData.getName()));
			break;
		case 4:
			mFileIcon
					.setBackgroundResource(FileIconManager.getFileIcon(
							DataType.Document, mCloudFileData.getName()));
			break;
		}

		mFileName.setText(mCloudFileData.getName());
		mFileInformation.setText(String.valueOf(StringUtils
				.fileSize(mCloudFileData.getSize())
				+ "  " + mCloudFileData.getCTime()));

		if (mCloudFileData != null) {
			N2SQLiteHelper hybroadSQLiteHelper = N2SQLiteHelper
					.getIntance(mContext);
			// Looks up a completed download by folder ID, name and mount dir; null or empty means
			// none is recorded.
			String appUrl = hybroadSQLiteHelper.getDownloadFinish(
					mCloudFileData.getFolderID(), mCloudFileData.getName(),
					mCloudFileData.getMntDir());

			if (appUrl != null && appUrl.length() > 0) {
				Log.e(TAG, "appUrl:" + appUrl);
				mFile = new File(appUrl);
				// If the recorded file was removed or can't be read, Download is offered again,
				// but mFile still holds the old path.
				if (mFile.exists() && mFile.canRead()) {
					mBtnOpen.setVisibility(View.VISIBLE);
					mDowloadedLayout.setVisibility(View.VISIBLE);
					mBtnDownload.setVisibility(View.GONE);
				} else {
					mBtnOpen.setVisibility(View.GONE);
					mDowloadedLayout.setVisibility(View.GONE);
					mBtnDownload.setVisibility(View.VISIBLE);
				}
			} else {
				mBtnOpen.setVisibility(View.GONE);
				mDowloadedLayout.setVisibility(View.GONE);
				mBtnDownload.setVisibility(View.VISIBLE);
			}
		}

	}

	@Override
	protected void onResume() {
		super.onResume();

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.fileinformation_back:
			finish();
			break;
		case R.id.button_information_open:
			Log.i(TAG, "path:" + mFile.getAbsolutePath());
			if (mFile.exists()) {
				CallOtherOpenFile callOtherOpenFile = new CallOtherOpenFile();
				callOtherOpenFile.openFile(mContext, mFile);
			} else {
				Log.e(TAG, "file not exists");
			}
			break;
		case R.id.button_information_down:
			// The target is built by joining strings, so the name lands inside the folder only
			// when appPath ends with a separator, e.g. "/sdcard/dl/" + "a.mp3".
			String appPath = mApplication.getDownLoadURL();
			File file = new File(appPath);
			if (!file.exists()) {
				file.mkdirs();
			}
			File target = new File((appPath + mCloudFileData.getName()));
			// Rejects a name whose resolved path falls outside the download folder, such as one
			// with "../" segments; an error toast shows and mFile is left unchanged.
			if (!isInsideFolder(file, target)) {
				ReminderToast.show(mContext, R.string.error_100002);
				break;
			}
			mFile = target;
			// Path of the file on the device side; when it is null no row is stored and no message
			// is sent.
			String iceboxPath = N2Database.getFileAbsolutePath(
					mCloudFileData.getMntDir(), mCloudFileData.getId());
			if (iceboxPath == null) {
				ReminderToast.show(mContext, R.string.error_100002);
			} else {
				N2SQLiteHelper mHybroadSQLiteHelper = N2SQLiteHelper
						.getIntance(mContext);

				// 202 is the download request command; the argument after it is the file type
				if (mCloudFileData instanceof CloudAudioData) {

					// The type argument is 1 for audio, 2 for image, 3 for video and 0 otherwise,
					// which is a different order from the type codes switched on in initData.
					mHybroadSQLiteHelper.insertLocalData(
							mFile.getAbsolutePath(), iceboxPath,
							mCloudFileData.getName(),
							mCloudFileData.getFolderID(),
							mCloudFileData.getMntDir(),
							mCloudFileData.getSize(), getCurrentTime(),
							202, 1, 0, 0);

				} else if (mCloudFileData instanceof CloudImageData) {

					mHybroadSQLiteHelper.insertLocalData(
							mFile.getAbsolutePath(), iceboxPath,
							mCloudFileData.getName(),
							mCloudFileData.getFolderID(),
							mCloudFileData.getMntDir(),
							mCloudFileData.getSize(), getCurrentTime(),
							202, 2, 0, 0);

				} else if (mCloudFileData instanceof CloudVideoData) {

					mHybroadSQLiteHelper.insertLocalData(
							mFile.getAbsolutePath(), iceboxPath,
							mCloudFileData.getName(),
							mCloudFileData.getFolderID(),
							mCloudFileData.getMntDir(),
							mCloudFileData.getSize(), getCurrentTime(),
							202, 3, 0, 0);

				} else {

					mHybroadSQLiteHelper.insertLocalData(
							mFile.getAbsolutePath(), iceboxPath,
							mCloudFileData.getName(),
							mCloudFileData.getFolderID(),
							mCloudFileData.getMntDir(),
							mCloudFileData.getSize(), getCurrentTime(),
							202, 0, 0, 0);
				}

				// The local row is written before this request, so the refresh that follows finds
				// an entry keyed by mFile's path.
				mApplication.getXmppInteractiveManager().sendMessageXpp(
						202, mFile.getAbsolutePath(),
						iceboxPath);
				// Runs the first poll at once, and it then reschedules itself.
				mUIHandler.sendEmptyMessage(REFRESH_UI);
			}
			break;
		}
	}

	/**
	 * Canonical paths resolve ".." and symbolic links. A separator is appended so that "/a/dl"
	 * does not count "/a/dl2/x" as inside. An IOException while resolving returns false.
	 */
	private static boolean isInsideFolder(File folder, File child) {
		try {
			String base = folder.getCanonicalPath();
			if (!base.endsWith(File.separator)) {
				base = base + File.separator;
			}
			return child.getCanonicalPath().startsWith(base);
		} catch (IOException e) {
			return false;
		}
	}

	@SuppressLint("SimpleDateFormat")
	private String getCurrentTime() {
		// The pattern comes from a string resource, and a new formatter is built on each call.
		String formatString = getResources().getString(R.string.format_time);

		SimpleDateFormat formatter = new SimpleDateFormat(formatString);
		Date curDate = new Date(System.currentTimeMillis());// 获取当前时间
		String createTime = formatter.format(curDate);
		return createTime;
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Dropping pending refreshes stops the poll while the screen is hidden; onRestart starts
		// it again.
		mUIHandler.removeMessages(REFRESH_UI);
	}

}
