/*
 * Lists local files and folders for choosing uploads, with size, time, a type icon and a select
 * toggle on file rows and an item count on folder rows. Selection is kept on each LocalFileData.
 * Clicks on a file's toggle go to OnSelectListener, which, depending on mStartFragment and mBT,
 * either keeps one file picked (mSelectData) or toggles many through doClick, counted in
 * mSelectorCount. Each change reports the selected count and the number of file rows to
 * OnSelectCountListener and rebinds the list. The constructors differ in which of the optional
 * views and flags they supply.
 */
package com.n2.familycloud.ui.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.n2.familycloud.R;
import com.n2.familycloud.data.LocalFileData;
import com.n2.familycloud.data.LocalFolderData;
import com.n2.familycloud.data.LocalObjectData;
import com.n2.familycloud.db.DataType;
import com.n2.familycloud.inface.OnSelectCountListener;
import com.n2.familycloud.ui.util.FileIconManager;
import com.n2.familycloud.ui.util.StringUtils;
import com.n2.familycloud.ui.view.UploadPathView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

@SuppressLint("SimpleDateFormat")
public class UploadListAdapter extends BaseAdapter {

	private static final String TAG = "UploadListAdapter";
	private List<LocalObjectData> mList;
	private Context mContext;
	/**
	 * Count of selected files in multi-select mode. doClick adds or subtracts one per toggle
	 * instead of recounting the list.
	 */
	public int mSelectorCount = 0;
	/**
	 * Scratch tally of file rows, rebuilt before each report and set back to 0 afterwards.
	 */
	public int mfileCount = 0;
	/**
	 * With mStartFragment true, switches clicks to single selection.
	 */
	public Boolean mBT = false;
	private SimpleDateFormat mSimpleDateFormat;
	private TextView textView;
	private ImageView mImageView;
	private UploadPathView mUploadPathView;
	public TextView  textView_no_text;
	/**
	 * When false, a click hides mImageView, and doClick may show it again.
	 */
	public Boolean mStartFragment;
	/**
	 * The file picked in single mode, used to clear the old pick when another is chosen.
	 */
	private LocalObjectData mSelectData;
	private int mSelectPositionId = -1;


	/**
	 * Returns the last file picked in single mode. Deselecting that file by click leaves this
	 * field set.
	 */
	public LocalObjectData getSelectBtData() {
		return mSelectData;
	}

	/**
	 * A null list is ignored and the current rows stay.
	 */
	public void setList(List<LocalObjectData> list) {
		if (list != null) {
			this.mList = list;
			this.notifyDataSetChanged();
		}
	}

	private OnSelectCountListener mOnSelectCountListener;

	public UploadListAdapter(Context context, List<LocalObjectData> list) {
		this.mContext = context;
		this.mList = list;
	}

	public UploadListAdapter(Context context, List<LocalObjectData> list, TextView textView,
			OnSelectCountListener onSelectCountListener,Boolean mStartFragment) {

		this.mContext = context;
		// The date pattern comes from a string resource, so it follows the app's locale strings.
		mSimpleDateFormat = new SimpleDateFormat(this.mContext.getString(R.string.format_time));
		this.mList = list;
		this.textView = textView;
		mOnSelectCountListener = onSelectCountListener;
		this.mStartFragment = mStartFragment;

	}
	
	public UploadListAdapter(Context context, List<LocalObjectData> list,UploadPathView upatPahView,
			TextView chooseAll,ImageView photo,TextView textView_no_text,OnSelectCountListener onSelectCountListener ,Boolean mStartFragment) {
		this.mContext = context;
		this.mList = list;
		this.textView_no_text = textView_no_text;
		this.textView = chooseAll;
		this.mImageView = photo;
		mUploadPathView = upatPahView;
		mOnSelectCountListener = onSelectCountListener;
		mSimpleDateFormat = new SimpleDateFormat(mContext.getString(R.string.format_time));
		this.mStartFragment = mStartFragment;
	}
	
	public UploadListAdapter(Context context, List<LocalObjectData> list, UploadPathView upatPahView,
			TextView textView, ImageView photo, OnSelectCountListener onSelectCountListener ,Boolean mStartFragment) {
		this.mContext = context;
		mSimpleDateFormat = new SimpleDateFormat(this.mContext.getString(R.string.format_time));
		this.mList = list;
		this.textView = textView;
		this.mImageView = photo;
		mUploadPathView = upatPahView;
		mOnSelectCountListener = onSelectCountListener;
		this.mStartFragment = mStartFragment;

	}

	public UploadListAdapter(Context context, List<LocalObjectData> list, TextView textView,
			OnSelectCountListener onSelectCountListener,Boolean mStartFragment, boolean mBT) {
		// Takes the same setup as the five-argument form, plus the single-select flag.
		this(context, list, textView, onSelectCountListener,mStartFragment);
		this.mBT = mBT;

	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder mHolder;
		if (convertView == null) {
			mHolder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_upload__list, null);
			mHolder.mObjectThumb = (ImageView) convertView.findViewById(R.id.item_upload_list_thumb);
			mHolder.mObjectTitle = (TextView) convertView.findViewById(R.id.item_upload_filename);
			mHolder.mObjectAddedTime = (TextView) convertView.findViewById(R.id.item_upload_addedtime);
			mHolder.mObjectSize = (TextView) convertView.findViewById(R.id.item_upload_filesize);
			mHolder.mSelectStatus = (ImageView) convertView.findViewById(R.id.item_upload_list_selected);
			convertView.setTag(mHolder);
		} else {
			mHolder = (ViewHolder) convertView.getTag();
		}

		LocalObjectData object = mList.get(position);
		mHolder.mObjectTitle.setText(object.getName());
		// Files and folders bind different fields. A row of any other type only gets its title set
		// and keeps the rest of the reused view.
		if (object instanceof LocalFileData) {
			LocalFileData fileData = (LocalFileData) object;
			mHolder.mObjectSize.setText(StringUtils.fileSize(fileData.getSize()));
			mHolder.mObjectAddedTime.setText(mSimpleDateFormat.format(new Date(fileData.getTime())));

			if (fileData.isSelector()) {
				mHolder.mSelectStatus.setImageResource(R.drawable.icon_file_select_s);
			} else {
				mHolder.mSelectStatus.setImageResource(R.drawable.icon_file_select_n);

			}

			// The ".hyencrypt" suffix is stripped so an encrypted file gets the icon of its real
			// extension. Types not listed fall back to the document icon.
			switch (fileData.getFileType()) {
			case Audio:
				mHolder.mObjectThumb.setImageResource(
						FileIconManager.getFileIcon(DataType.Audio, fileData.getName().replace(".hyencrypt", "")));
				break;
			case Video:
				// Video rows with a null name get an empty name before the suffix is stripped.
				if(fileData.getName() == null){
					fileData.setName("");
				}
				mHolder.mObjectThumb.setImageResource(
						FileIconManager.getFileIcon(DataType.Video, fileData.getName().replace(".hyencrypt", "")));
				break;
			case Image:
				mHolder.mObjectThumb.setImageResource(
						FileIconManager.getFileIcon(DataType.Image, fileData.getName().replace(".hyencrypt", "")));
				break;
			default:
				mHolder.mObjectThumb.setImageResource(FileIconManager.getFileIcon(DataType.Document,
						fileData.getName().replace(".hyencrypt", "")));
				break;
			}
			mHolder.mSelectStatus.setOnClickListener(new OnSelectListener(position));
		} else if (object instanceof LocalFolderData) {
			LocalFolderData lFolderData = (LocalFolderData) object;
			// Folder rows show a more icon and lose the click listener, which a reused file row
			// would otherwise carry over.
			mHolder.mSelectStatus.setImageResource(R.drawable.catalog_more);
			mHolder.mSelectStatus.setOnClickListener(null);
			mHolder.mSelectStatus.setClickable(false);
			mHolder.mObjectThumb.setImageResource(R.drawable.catalog_folder);
			mHolder.mObjectSize.setText("" + lFolderData.getCount());
			mHolder.mObjectAddedTime.setText("");
		}

		return convertView;
	}
	
	/**
	 * Handles taps on a file's select icon, keeping the row position from bind time.
	 */
	private class OnSelectListener implements View.OnClickListener {
		private int mPosition;

		public OnSelectListener(int position) {
			mPosition = position;
		}

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.item_upload_list_selected: {
				 // Taps on folder rows do nothing.
				 if ((mList.get(mPosition) instanceof LocalFileData)) {
					 if(mStartFragment){
						 if(mBT){//单个选中
							 // Stays 0 when a file is deselected and becomes 1 when one is picked,
							 // so the listener only ever sees 0 or 1 here.
							 int selectCount = 0;
							    
							    if (((LocalFileData) mList.get(mPosition)).isSelector()) {
							    	((LocalFileData) mList.get(mPosition)).setIsSelector(false);
							    } else {
							    	
							    	// Clears the file chosen before, so one file at most stays
							    	// selected. The file is found through mSelectData rather than
							    	// by its stored position, which may be stale after setList.
							    	if (mSelectData != null && mSelectData != mList.get(mPosition)) {
							    		mSelectData.setIsSelector(false);
										
									} 
							    	mSelectPositionId = mPosition;
							    	mSelectData = mList.get(mPosition);
									((LocalFileData) mList.get(mPosition)).setIsSelector(true);
									selectCount = 1;
							    }
								
								 // Counts file rows only, e.g. 3 folders and 5 files give 5.
								 for (int i = 0; i < mList.size(); i++) {
										if (mList.get(i) instanceof LocalFileData) {
											mfileCount++;
										}
									}
								 if (mOnSelectCountListener != null) {
										mOnSelectCountListener.onSelectCount(mPosition, selectCount , mfileCount);
									}
								 notifyDataSetChanged();
								 // Reset so the next tally starts from zero.
								 mfileCount = 0;
								// Returns at once, so doClick is never reached in single mode.
								return;
						 }else{
							 doClick(mPosition);
						 }
					}else{
						mImageView.setVisibility(View.GONE);
						doClick(mPosition);
					}
				}
			}
				break;
			default:
				break;
			}
		}

	}

	/**
	 * Multi-select toggle. It flips the file's flag, moves mSelectorCount by one (2 selected plus
	 * a click on an unselected file gives 3), reports the new count with the file-row total, and
	 * rebinds the list. Outside the start fragment it shows mImageView again only while
	 * mUploadPathView is GONE.
	 */
	private void doClick(int mPosition) {
		if (((LocalFileData) mList.get(mPosition)).isSelector()) {
			((LocalFileData) mList.get(mPosition)).setIsSelector(false);
			mSelectorCount--;
		} else {
			((LocalFileData) mList.get(mPosition)).setIsSelector(true);
			mSelectorCount++;
		}
		for (int i = 0; i < mList.size(); i++) {
			if (mList.get(i) instanceof LocalFileData) {
				mfileCount++;
			}
		}
		if (mOnSelectCountListener != null) {
			mOnSelectCountListener.onSelectCount(mPosition, mSelectorCount, mfileCount);
		}

		notifyDataSetChanged();
		mfileCount = 0;
		if(!mStartFragment){
			if(mUploadPathView.getVisibility() == View.GONE){
				mImageView.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Caches the thumbnail, title, time, size and select views of one row.
	 */
	private class ViewHolder {
		private ImageView mObjectThumb;
		private TextView mObjectTitle;
		private TextView mObjectAddedTime;
		private TextView mObjectSize;
		private ImageView mSelectStatus;
	}
}
