/*
 * Lets the user browse the external storage folder tree in a list and create subfolders. onCreate
 * inflates the layout, initView binds the buttons and the item-click handler, and initData points
 * mCurrentDirectory at the storage root and fills the adapter with its listing. Tapping an item
 * moves down one level by replacing mFile and handing the new array to the adapter. keyBack moves
 * up to the parent and rebuilds the adapter, or finishes the activity at the root.
 * mCurrentDirectory and mFile are shared by all of these and must stay in step, because list
 * positions index into mFile.
 */
package com.n2.familycloud.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.n2.familycloud.R;
import com.n2.familycloud.data.LocalObjectData;
import com.n2.familycloud.ui.adapter.DefaultFileAdapter;
import com.n2.familycloud.ui.toast.ReminderToast;

import java.io.File;
import java.util.List;

public class DefaultDownloadActivity extends Activity implements
		View.OnClickListener {

	private static final String TAG = "DefaultDownloadActivity";
	private static final boolean BUG = true;

	private Button mDefaultBack;// 返回按钮
	private Button mDefaultCancel;// 取消按钮
	private Button mDefaultConfirm;// 确定按钮
	private Button mDeafultInsert;// 创建文件夹
	private ListView mListView;// listview
	/**
	 * Folder whose listing is on screen. It starts at the storage root and is moved by item taps,
	 * keyBack and folder creation.
	 */
	private File mCurrentDirectory;// 当前文件夹
	private List<String> mRoots;
	private List<LocalObjectData> mList;// 数据源
	private String mNewFolderName = "";// 创建文件夹的名称
	private String mCurrentFilePath = "";
	private Context mContext;

	/**
	 * Listing currently handed to the adapter; a list position is an index into this array.
	 */
	private File[] mFile;
	private LinearLayout mLl;
	private DefaultFileAdapter mFileAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_default_download);
		mContext = this;
		initView();// 初始化view
		initData();// 初始化数据

	}

	private void initView() {

		mDefaultBack = (Button) findViewById(R.id.default_iv_upload_path_back);
		mDefaultCancel = (Button) findViewById(R.id.default_btn_upload_path_cancel);
		mDefaultConfirm = (Button) findViewById(R.id.default_btn_upload_path_commit);
		mListView = (ListView) findViewById(R.id.default_lv_upload_path);
		mDefaultBack.setOnClickListener(this);
		mDefaultCancel.setOnClickListener(this);
		mDefaultConfirm.setOnClickListener(this);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// 判断当前文件夹是否是目录
				if (mCurrentDirectory.isDirectory()) {
					// isDirectory is tested on the folder being shown. The tapped entry then
					// becomes the current folder, and its own listFiles result, which is null for
					// a plain file, becomes the new listing.
					mCurrentDirectory = mFile[position];
					mFile = mFile[position].listFiles();
					mFileAdapter.setFile(mFile);
					Log.i("MainActivity", "======" + mCurrentDirectory
							+ "=====");
				}

			}
		});

	}

	private void initData() {
		// 判断SDcard状态
		if (Environment.MEDIA_MOUNTED.equals(Environment
				.getExternalStorageState())) {

			// Runs only while external storage is mounted. Each call restarts browsing at the
			// storage root and replaces the adapter, which is how a newly created folder appears
			// in the list.
			mCurrentDirectory = Environment.getExternalStorageDirectory();

			mFile = mCurrentDirectory.listFiles();

			mFileAdapter = new DefaultFileAdapter(mContext, mFile);

			mListView.setAdapter(mFileAdapter);
			mCurrentFilePath = mCurrentDirectory.getPath();

		} else {
			// Without mounted storage no adapter is set, so the list stays empty and only the
			// toast tells the user why.
			showToast(mContext.getResources().getString(
					R.string.default_download_file));
		}

	}

	/** 有子目录返回file，没有返回null */
	public File[] getChildren(File f) {

		// listFiles also returns null when f cannot be read as a directory, so callers must handle
		// a null array.
		return f.listFiles();
	}

	public void showToast(String toast) {
		ReminderToast.show(mContext, toast);
	}

	private void keyBack() {
		// At the storage root the back button closes the screen; below it, the view moves up one
		// level.
		if (isRoot(mCurrentDirectory) == true) {
			finish();
		} else {
			if (!mCurrentDirectory.getParent().equals(mRoots)) {
				// A fresh adapter is built here, while the item-tap path reuses the existing one
				// through setFile.
				mCurrentDirectory = mCurrentDirectory.getParentFile();
				mFile = mCurrentDirectory.listFiles();

				mFileAdapter = new DefaultFileAdapter(mContext, mFile);

				mListView.setAdapter(mFileAdapter);
			}

		}
	}

	/** 返回file是否为SDCARD路径 */
	private boolean isRoot(File file) {
		// Compares path strings only. A folder reached through a differently spelled path does not
		// count as the root.
		if (file.getPath().equals(Environment.getExternalStorageDirectory().getPath())) {
			return true;
		}
		return false;
	}

	/** 更新数据源并刷新listview */
	public void setList(List<LocalObjectData> list){
		// A null list is ignored and the previous mList is kept.
		if(list!=null){
			mList = list;
			mFileAdapter.update();
		}		
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.default_iv_upload_path_back:
			keyBack();
			return;

		default:
			break;
		}

	}

	private void createFolder() {

		// 从布局创建一个弹出框，用于输入文件夹的名称
		LayoutInflater factory = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mLl = (LinearLayout) factory.inflate(R.layout.dialog_create, null);
		// The neutral button has no listener, so it only dismisses the dialog.
		AlertDialog.Builder mBuilder = new AlertDialog.Builder(mContext)
				.setTitle(mContext.getResources()
						.getString(R.string.create_floder))
				.setView(mLl)
				.setPositiveButton(
						mContext.getResources().getString(
								R.string.default_create),
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {

								// 获取传入的文件夹的名称
								mNewFolderName = ((EditText) mLl
										.findViewById(R.id.new_filename))
										.getText().toString();

								// mCurrentDirectory is switched to the new folder's File before
								// any check. It keeps that value when the name is rejected or
								// creation fails, until initData runs again.
								mCurrentFilePath = mCurrentDirectory.getPath();
								// 新建files对象
								mCurrentDirectory = new File(mCurrentFilePath
										+ File.separator + mNewFolderName);
								// Rejects a path that already exists and also an empty name. For
								// example, an empty name under /sdcard gives "/sdcard/", which is
								// the current folder itself, so the error toast is shown.
								if (mCurrentDirectory.exists()
										|| mCurrentDirectory.isDirectory()
										|| (mNewFolderName.length() == 0)) {
									showToast(mContext
											.getResources()
											.getString(R.string.default_error));
								} else {
									// 创建文件夹
									if (mCurrentDirectory.mkdirs()) {
										// 文件创建成功刷新listview
										initData();
									} else {
										// mkdirs returned false, and the user sees the same error
										// toast as for a rejected name.
										showToast(mContext
												.getResources()
												.getString(R.string.default_error));
									}
								}
							}
						}).setNeutralButton(
						mContext.getResources()
								.getString(R.string.default_cancel), null);
		mBuilder.show();

	}

}
