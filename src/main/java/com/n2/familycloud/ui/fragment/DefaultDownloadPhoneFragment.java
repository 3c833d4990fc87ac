/*
 * Lets the user browse device storage folders and pick one as the default download directory.
 * initData lists the storage roots from DocumentScanThread (SD card paths below API 19, download
 * paths from 19 on) as folder rows. Tapping a row makes it mCurrentDirectory, and refreshData
 * lists that folder's visible, readable subfolders. On the first tap, a root other than the
 * primary external storage opens at its Android/data/com.n2.familycloud folder, and keyBack maps
 * that folder back to its root, so count and mCurrentDirectory together track where the user is.
 * Confirm stores the chosen path through HybroadApplication.setDownloadURL, and cancel, or back
 * from the root list, sends message 14 to the host.
 */
package com.n2.familycloud.ui.fragment;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.ListView;
import android.widget.TextView;

import com.n2.familycloud.R;
import com.n2.familycloud.appliation.HybroadApplication;
import com.n2.familycloud.data.LocalFileData;
import com.n2.familycloud.data.LocalFolderData;
import com.n2.familycloud.data.LocalObjectData;
import com.n2.familycloud.thread.DocumentScanThread;
import com.n2.familycloud.ui.adapter.UploadListAdapter;
import com.n2.familycloud.ui.toast.ReminderToast;
import com.n2.familycloud.ui.util.HanziToPinyin;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class DefaultDownloadPhoneFragment extends BaseFragment implements View.OnClickListener {
	private static String TAG = "DefaultDownloadPhoneFragment";
	private TextView textView;
	private Context mContext;
	private List<LocalObjectData> mList;
	private Button mDefaultBack;
	private ListView mListView;
	private UploadListAdapter mAdapter;
	private CheckedTextView mDefaultCancel;
	private CheckedTextView mDefaultConfirm;
	
	/**
	 * Holds the last confirmed path, which always ends with a slash because confirm appends one.
	 */
	private String mCurrentFilePath = "";
	/**
	 * Null while the root list is shown, otherwise the folder whose subfolders are listed; confirm
	 * and keyBack both branch on this.
	 */
	private File mCurrentDirectory;
	
	/**
	 * Storage root paths filled by initData and used by keyBack and isRoot to recognise the top
	 * level.
	 */
	private List<String> mListString = new ArrayList<String>();
	private File[] mFile;
	private TextView mTextView;
	private TextView mTextViewLocation;


	private boolean mRootFlag = false;
	/**
	 * Counts row taps since the root list was last rebuilt by keyBack, and only the first tap gets
	 * the app-folder redirect.
	 */
	private int count = 0;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.default_download_location_item, null);
		mContext = rootView.getContext();
		initView(rootView);
		initData();
		return rootView;
	}

	private void initView(View view) {
		mDefaultBack = (Button) view.findViewById(R.id.default_iv_upload_path_back);
		mListView = (ListView) view.findViewById(R.id.default_lv_upload_path);
		mDefaultCancel = (CheckedTextView) view.findViewById(R.id.default_btn_upload_path_cancel);
		mDefaultConfirm = (CheckedTextView) view.findViewById(R.id.default_btn_upload_path_commit);
		textView = (TextView) view.findViewById(R.id.default_download_tv);
		mTextView = (TextView) view.findViewById(R.id.default_download_path);
		mTextViewLocation = (TextView) view.findViewById(R.id.defalt_download_location);
		textView.setText(getResources().getText(R.string.default_download));

		mDefaultBack.setOnClickListener(this);
		mDefaultCancel.setOnClickListener(this);
		mDefaultConfirm.setOnClickListener(this);
		// The label shows the download URL with the storage prefix swapped for the "default
		// download" text, e.g. storage "/storage/emulated/0" and URL "/storage/emulated/0/N2/"
		// display as that text followed by "/N2/".
		String storagePath = Environment.getExternalStorageDirectory().getAbsolutePath();
		String path = mAppliation.getDownLoadURL().replace(storagePath, textView.getText().toString());
		
		mTextView.setText(path);
		
		
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
				// Incremented before the type check, so every tap counts toward leaving the
				// first-tap branch.
				count++;

				if (mList.get(position) instanceof LocalFolderData) {
					Log.e(TAG, "count=====================" + count);
					Log.e(TAG, "mList.get(position).getName()==========================" + position + "===="
							+ mList.get(position).getName());
					// Row names here are the full root paths set by initData, so this compares a
					// root with the primary external storage path; that root is opened directly
					// instead of at its app folder.
					if (count == 1
							&& !mList.get(position).getName().toString()
									.equals(Environment.getExternalStorageDirectory().getAbsolutePath())) {
						mCurrentDirectory = new File(mList.get(position).getPath() + "/Android/data/com.n2.familycloud");
						textView.setText(mCurrentDirectory.getName().toString());
						mTextViewLocation.setVisibility(View.GONE);
						mTextView.setVisibility(View.GONE);
						refreshData();
					} else {
						// The previous directory is kept so a failing refresh leaves the fragment
						// on the folder it was showing; the title is only changed after
						// refreshData succeeds.
						File previous = mCurrentDirectory;
						try {
							mCurrentDirectory = new File(mList.get(position).getPath());
							refreshData();
							textView.setText(mCurrentDirectory.getName().toString());
							mTextViewLocation.setVisibility(View.GONE);
							mTextView.setVisibility(View.GONE);
						} catch (Exception e) {
							mCurrentDirectory = previous;
							Log.e(TAG, "refreshData failed", e);
						}
					}
				}
			}
		});
	}

	/**
	 * Builds the list from subdirectories only, skipping hidden and unreadable ones, so files
	 * never appear and every row stays navigable.
	 */
	private void refreshData() {
		File[] files = mCurrentDirectory.listFiles();
		if (files == null) {
			files = new File[0];
		}
		List<LocalObjectData> list = new ArrayList<LocalObjectData>();
		// listFiles() returns null for an unreadable or missing directory; that is shown as an
		// empty folder.
		for (int i = 0; i < files.length; i++) {
			if (!files[i].isHidden() && files[i].canRead() && files[i].isDirectory()) {
				LocalFolderData data = new LocalFolderData();
				data.setName(files[i].getName());
				data.setPath(files[i].getAbsolutePath());
				File fileTemp = files[i];
				int num = fileTemp.listFiles().length;
				data.setCount(num);
				list.add(data);
			}
		}
		// Sorts folders by the pinyin initial of their first character, see NameComparator.
		Collections.sort(list, new NameComparator());
		mList = list;
		// A fresh adapter is bound on every refresh, replacing the one created by initData.
		mAdapter = new UploadListAdapter(mContext, mList);
		mListView.setAdapter(mAdapter);
		mAdapter.notifyDataSetChanged();
	}

	private void initData() {

		// The SDK string is parsed to pick how storage roots are found; 19 is the KitKat API
		// level.
		int androidVersion = Integer.valueOf(android.os.Build.VERSION.SDK);

		if (androidVersion < 19) {
			mListString = DocumentScanThread.getSDCardPath();
		} else if (androidVersion >= 19) {

			mListString = DocumentScanThread.getDownloadPath(mContext);

		}

		mList = new ArrayList<LocalObjectData>();

		for (int i = 0; i < mListString.size(); i++) {
			LocalFolderData data = new LocalFolderData();
			File file = new File(mListString.get(i));
			// Paths that are missing or are not directories are dropped, so the root list holds
			// only existing folders.
			if (file != null && file.isDirectory()) {
				data.setName(mListString.get(i));
				data.setPath(file.getAbsolutePath());

				File[] children = file.listFiles();
				// A null child listing counts as zero entries instead of failing.
				int num = children == null ? 0 : children.length;
				data.setCount(num);
				mList.add(data);
			}

		}
		Collections.sort(mList, new NameComparator());
		// The first call creates the adapter; later calls (from keyBack) reuse it with the new
		// list.
		if (mAdapter == null) {
			mAdapter = new UploadListAdapter(mContext, mList);
			mListView.setAdapter(mAdapter);
		} else {
			mAdapter.setList(mList);
			mAdapter.notifyDataSetChanged();

		}
		// Clearing the directory marks the root list as showing, which makes confirm save nothing
		// and back leave the fragment.
		mCurrentDirectory = null;
	}

	public File[] getChildren(File mDirectory) {
		return mDirectory.listFiles();
	}

	public void showToast(String text) {
		ReminderToast.show(mContext, text);
	}

	/**
	 * Steps one level up: an app folder maps back to its root, a root reloads the root list, and
	 * any other folder moves to its parent.
	 */
	private void keyBack() {
		
	        int androidVersion = Integer.valueOf(android.os.Build.VERSION.SDK);
		if (mCurrentDirectory != null) {
			// If the current folder is a root's Android/data/com.n2.familycloud folder, it is
			// turned back into that root so the isRoot check below matches.
			for (int i = 0; i < mListString.size(); i++) {
				if (mCurrentDirectory.getPath().equals(mListString.get(i) + "/Android/data/com.n2.familycloud")) {
					mCurrentDirectory = new File(mListString.get(i));
					textView.setText(getResources().getText(R.string.default_download));
				}

			}
			
                       // At a root, rebuilds the root list, resets the tap count and shows the
                       // current download location again.
                       if(isRoot(mCurrentDirectory.getAbsolutePath())){
				initData();
				count = 0;
				mTextViewLocation.setVisibility(View.VISIBLE);
				mTextView.setVisibility(View.VISIBLE);
				textView.setText(getResources().getText(R.string.default_download));
			}else if (androidVersion < 19) {
				if (!mCurrentDirectory.getParent().equals(DocumentScanThread.getSDCardPath())) {
					mCurrentDirectory = mCurrentDirectory.getParentFile();
					refreshData();
					textView.setText(mCurrentDirectory.getName().toString());
				}
			} else if (androidVersion >= 19) {
			
				if (!mCurrentDirectory.getParent().equals(DocumentScanThread.getDownloadPath(mContext))) {
					mCurrentDirectory = mCurrentDirectory.getParentFile();
					refreshData();
					textView.setText(mCurrentDirectory.getName().toString());
				}
			}
		} else {
			// Back from the root list hands control to the host with message 14.
			mMessageFromFagmentInterface.receiveMessage(14, 0, 0, null);
		}
	}
	/**
	 * Exact string match against the scanned roots, so a path differing only by a trailing slash
	 * is not treated as a root.
	 */
	private boolean isRoot( String abPath ){
        	for(int i = 0; i < mListString.size(); i++){
        		if(mListString.get(i).equals(abPath)){
        			return true;
        		}
        	}
        	return false;
       }
       
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.default_iv_upload_path_back:

			keyBack();

			break;
		case R.id.default_btn_upload_path_cancel:
			// The checked states mark which of the two buttons was pressed last.
			mDefaultCancel.setChecked(true);
			mDefaultConfirm.setChecked(false);
			mMessageFromFagmentInterface.receiveMessage(14, 0, 0, null);
			break;
		case R.id.default_btn_upload_path_commit:

			// With nothing selected (root list shown), confirm saves no path and only closes.
			if (mCurrentDirectory != null) {
				// E.g. "/storage/emulated/0/Download" is stored as
				// "/storage/emulated/0/Download/".
				mCurrentFilePath = mCurrentDirectory.getPath() + "/";
				HybroadApplication hybroadApplication = (HybroadApplication) (getActivity().getApplication());
				hybroadApplication.setDownloadURL(mCurrentFilePath);
				mMessageFromFagmentInterface.receiveMessage(14, 0, 0, null);
				mDefaultConfirm.setChecked(true);
				mDefaultCancel.setChecked(false);
				mTextViewLocation.setVisibility(View.VISIBLE);
				mTextView.setVisibility(View.VISIBLE);
				showToast(mCurrentFilePath);
				mMessageFromFagmentInterface.receiveMessage(14, 0, 0, null);

			} else {
				mMessageFromFagmentInterface.receiveMessage(14, 0, 0, null);
			}

			break;

		default:
			break;

		}

	}
	/**
	 * Orders nulls last and folders before files, otherwise compares only the first pinyin letter
	 * of each name's first character; equal letters return 0, so Collections.sort, being stable,
	 * keeps their listing order.
	 */
	private class NameComparator implements Comparator<LocalObjectData> {
		@Override
		public int compare(LocalObjectData e1, LocalObjectData e2) {
			int flag = 0;
			if (e1 == null && e2 == null) {
				flag = 0;
			} else if (e1 == null) {
				flag = 1;
			} else if (e2 == null) {
				flag = -1;
			} else if (e1 instanceof LocalFolderData && e2 instanceof LocalFileData) {
				flag = -1;
			} else if (e2 instanceof LocalFolderData && e1 instanceof LocalFileData) {
				flag = 1;
			} else {
				String e1Name = e1.getName().substring(0, 1);
				String e2Name = e2.getName().substring(0, 1);
				char e1Pinyin = HanziToPinyin.getPinyin(e1Name).charAt(0);
				char e2Pinyin = HanziToPinyin.getPinyin(e2Name).charAt(0);
				if (e1Pinyin > e2Pinyin) {
					flag = 1;
				} else if (e1Pinyin < e2Pinyin) {
					flag = -1;
				} else {
					flag = 0;
				}
			}
			return flag;
		}
	}

	/**
	 * Returns true so the back key is consumed and handled by keyBack.
	 */
	@Override
	public boolean onKeyBack() {
		keyBack();
		return true;
	}

}
