/*
 * Wraps one button that either hands its click to a listener or sends each selected phone file to
 * the box's safety folder, and tracks the current selection to tint the button. Callers feed the
 * selection through addSelectData, setSelectList and the remove methods, or supply it at click
 * time through the data interface, and each change passes the new count to controlBtnBackground.
 * On click, exeUploadOrDownLoadBT acts according to mType. It then deselects the folder item,
 * empties the selection, hides the select-all headers, asks the refresh listener to reload and
 * greys the button.
 */
package com.n2.familycloud.ui.view;

import a_vcard.android.util.Log;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.n2.familycloud.R;
import com.n2.familycloud.appliation.HybroadApplication;
import com.n2.familycloud.data.LocalFileData;
import com.n2.familycloud.data.LocalObjectData;
import com.n2.familycloud.db.N2Database;

import java.util.ArrayList;
import java.util.List;

/**
 * Button that adds the selected files to the safety box or triggers the
 * catalog upload/download action.
 */
public class AddToSafetyBoxBtn extends LinearLayout {
	private Context mContext;
	/**
	 * Holds a string resource id, not text, so getText returns the id last passed to setText.
	 */
	private int mBtnText = R.string.upload_addsaftbox;// Text
	/**
	 * Defaults to PhoneSafetyBox, so unless seBtnType is called a click sends the selected files
	 * itself rather than calling the listener.
	 */
	private BtnType mType = BtnType.PhoneSafetyBox; // Button type
	private String mPath;// Cataloging safe folder path
	private TextView mSelectAll;// Select all
	private SelectHeaderView mCatalogSelectAllView;
	private Button mAddToSafeBox;// Button
	private UploadPathView.OnRefreshListener mOnRefreshListener;
	private UploadPathView.UploadObtainDataInterface mDataInterface;
	private OnAddToSafetyBoxOrDownloadBt mOnAddToSafetyBoxOrDownloadBt;
	/**
	 * Null until the first addSelectData or setSelectList call; null and empty both count as
	 * nothing selected.
	 */
	private List<LocalFileData> mSelectedList;// Selected list
	private List<LocalObjectData> mFolderList;// Folder list
	/**
	 * Index into mFolderList whose item is deselected after a click, so it must be a valid index
	 * whenever that list is non-empty.
	 */
	private int mFolderPosition;
	private HybroadApplication mAppliation;

	/**
	 * Button type
	 */
	public enum BtnType {
		CatalogSafetyBox, PhoneSafetyBox
	}

	public AddToSafetyBoxBtn(Context context) {
		super(context);
		initView(context);
	}

	public AddToSafetyBoxBtn(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public AddToSafetyBoxBtn(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}

	private void initView(Context context) {
		mContext = context;
		mAppliation = (HybroadApplication) mContext.getApplicationContext();
		inflate(mContext, R.layout.view_add_safetybox_btn, this);
		mAddToSafeBox = (Button) findViewById(R.id.addToSafeBoxView);
		mAddToSafeBox.setText(mBtnText);
		// Add security box upload / download button
		mAddToSafeBox.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				exeUploadOrDownLoadBT();

			}
		});
	}

	/**
	 * Incoming Select All
	 * 
	 * @param selectAll
	 */
	public void setselectAllView(TextView selectAll) {
		mSelectAll = selectAll;
	}

	/**
	 * Catalog Select All
	 * 
	 * @param selectAll
	 */
	public void setselectAllView(SelectHeaderView selectAll) {
		mCatalogSelectAllView = selectAll;
	}

	public void setText(int text) {
		mBtnText = text;
		mAddToSafeBox.setText(text);
	}

	public int getText() {
		return mBtnText;
	}

	/**
	 * set button type
	 * 
	 * @param type
	 */
	public void seBtnType(BtnType type) {
		mType = type;
	}

	/** set Path */
	public void setPath(String filePath) {
		mPath = filePath;
	}

	public int getSelectCount() {
		return mSelectedList == null ? 0 : mSelectedList.size();
	}

	public void addSelectData(LocalFileData seleData) {
		if (mSelectedList == null) {
			mSelectedList = new ArrayList<LocalFileData>();
		}
		mSelectedList.add(seleData);
		Log.e(null, "--->rowe-----------addSelectData---"
				+ mSelectedList.toString());
		int count = mSelectedList.size();
		controlBtnBackground(count);
	}

	public void setFolderList(List<LocalObjectData> folderList, int position) {
		mFolderList = folderList;
		mFolderPosition = position;
	}

	public void setSelectList(List<LocalFileData> list) {
		if (mSelectedList == null) {
			mSelectedList = new ArrayList<LocalFileData>();
		}
		// The caller's list is kept by reference, so later adds, removes and the clear after a
		// click all change that same list.
		mSelectedList = list;
		controlBtnBackground(mSelectedList.size());
	}

	/** remove SelectDataByPath */
	public void removeSelectDataByPath(String path) {
		if (mSelectedList != null) {
			// Removes only the first entry whose path matches; with no match the list is
			// unchanged, but the background is still refreshed.
			for (int i = 0; i < mSelectedList.size(); i++) {
				if (mSelectedList.get(i).getPath().equals(path)) {
					mSelectedList.remove(i);
					break;
				}
			}
			int count = mSelectedList.size();
			controlBtnBackground(count);
		}
	}

	public void removeSelectData(LocalFileData seleData) {
		if (mSelectedList != null) {
			mSelectedList.remove(seleData);
			int count = mSelectedList.size();
			controlBtnBackground(count);
		}
	}

	public void removeSelectAll() {
		// Drops the reference instead of clearing it, so a list passed to setSelectList keeps its
		// contents.
		mSelectedList = null;
		controlBtnBackground(0);
	}

	/** control Button Background */
	@SuppressLint("NewApi")
	private void controlBtnBackground(int mSelsctCount) {
		Log.e("rowe  ", "----->rowe mSelsctCount:" + mSelsctCount);
		// Only the drawable is swapped and the button stays clickable, so a click with nothing
		// selected still runs the reset steps in exeUploadOrDownLoadBT.
		if (mSelsctCount <= 0) {
			mAddToSafeBox.setBackground(getResources().getDrawable(R.drawable.homeavtivity_button_false));
		} else {
			mAddToSafeBox.setBackground(getResources().getDrawable(R.drawable.homeactivity_button));
		}
	}

	/**
	 * Perform upload or download operation
	 */
	public void exeUploadOrDownLoadBT() {
		// Get Selected Data
		if (mDataInterface != null) {
			// When a data source is set, its selection replaces whatever was collected through
			// addSelectData or setSelectList.
			mSelectedList = mDataInterface.getSelectData();
		}
		// According to the switching type of different interfaces.
		if (mType == BtnType.CatalogSafetyBox) {
			// Upload buttons, click call
			if (mOnAddToSafetyBoxOrDownloadBt != null) {
				mOnAddToSafetyBoxOrDownloadBt.AddToSafetyBoxOrDownloadBt();
			}
		} else if (mType == BtnType.PhoneSafetyBox) {
			// Download button
			Log.e(null, "--->rowe------~~~-----mSelectedList---"
					+ (mSelectedList != null));
			if (mSelectedList != null && mSelectedList.size() > 0) {
				String safeBoxPath = N2Database.getSafetyFolderPath();
				// Without a safety folder path the method returns here, so the deselection,
				// clearing, refresh and greying below are all skipped.
				if (safeBoxPath == null)
					return;
				for (int i = 0; i < mSelectedList.size(); i++) {
					String temp = mSelectedList.get(i).getName();
					// test^1.mp4
					temp = temp.substring(temp.lastIndexOf("^")+ 1, temp.length());
					mAppliation.getXmppInteractiveManager().sendMessageXpp(
							safeBoxPath + "/" + temp, mSelectedList.get(i),
							true);
					// Each sent file is unmarked so that list views stop showing it as selected.
					mSelectedList.get(i).setIsSelector(false);
				}
			}
		}
		if (mFolderList != null && mFolderList.size() > 0) {
			mFolderList.get(mFolderPosition).setIsSelector(false);
		}
		if (mSelectedList != null) {
			// Clears in place before removeSelectAll nulls the field, so a list shared with a
			// caller through setSelectList is emptied too.
			mSelectedList.clear();
		}
		if (mSelectAll != null) {
			mSelectAll.setVisibility(GONE);
			removeSelectAll();
		}
		if (mCatalogSelectAllView != null) {
			mCatalogSelectAllView.setVisibility(GONE);
			removeSelectAll();
		}
		if (mOnRefreshListener != null) {
			mOnRefreshListener.OnRefresh(true);
		}
		// Runs even when neither select-all view is set, so the button always ends up greyed after
		// a click that gets this far.
		controlBtnBackground(0);
	}

	/**
	 * Set the refresh listener
	 * 
	 * @param listener
	 */
	public void setOnRefreshListener(UploadPathView.OnRefreshListener listener) {
		mOnRefreshListener = listener;
	}

	/**
	 * set Upload Obtain Data
	 * 
	 * @param dataInterface
	 */
	public void setUploadObtainData(UploadPathView.UploadObtainDataInterface dataInterface) {
		this.mDataInterface = dataInterface;

	}

	/**
	 * Upload button listener
	 * 
	 */
	public interface OnAddToSafetyBoxOrDownloadBt {
		public void AddToSafetyBoxOrDownloadBt();
	}

	/**
	 * set On AddToSafetyBox Or Download Bt
	 * 
	 * @param btnListener
	 */
	public void setOnAddToSafetyBoxOrDownloadBt(OnAddToSafetyBoxOrDownloadBt btnListener) {
		this.mOnAddToSafetyBoxOrDownloadBt = btnListener;
	}

	/**
	 * set Select Count
	 * 
	 * @param count
	 */
	public void setSelectCount(int count) {
		// Changes only the background; the stored selection and getSelectCount stay as they were.
		controlBtnBackground(count);
		
	}

}
