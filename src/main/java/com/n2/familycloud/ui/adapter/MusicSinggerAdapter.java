/*
 * Shows a list of music folders and audio files, each row with its own selection toggle, and
 * reports selection totals to an OnSelectCountListener. The adapter reads and writes the caller's
 * list in place: getView binds rows from it, setSelectAll and the per-row click listener change
 * each item's selected flag, and both then report the selected and total counts. When
 * downloadFinished receives a download message that matches a shown file, it rebinds the list on
 * the UI thread so the download marker updates. Folder items count as many files as their getCount
 * reports in those totals.
 */
package com.n2.familycloud.ui.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.n2.familycloud.R;
import com.n2.familycloud.data.CloudFileData;
import com.n2.familycloud.data.CloudFolderFileData;
import com.n2.familycloud.data.CloudObjectData;
import com.n2.familycloud.db.DataType;
import com.n2.familycloud.db.N2Database;
import com.n2.familycloud.inface.OnSelectCountListener;
import com.n2.familycloud.ui.util.CloudIconLoader;
import com.n2.familycloud.ui.util.DownloadUtil;
import com.n2.familycloud.ui.util.FileIconManager;
import com.n2.familycloud.ui.util.ObtainCountUitl;
import com.n2.familycloud.ui.util.StringUtils;
import com.n2.familycloud.xmpp.ParseAppCommand;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MusicSinggerAdapter extends BaseAdapter {

	private static final String TAG = "MusicSinggerAdapter";
	
	private Context mContext;
	
	/**
	 * The list given to the three-argument constructor is kept as is, not copied, so selection
	 * changes made here show up in the caller's list too.
	 */
	private List<CloudObjectData> mList;
	
	/**
	 * May be null; every call to it is guarded.
	 */
	private OnSelectCountListener mOnSelectCountListener;

    private CloudIconLoader mCloudThumbnaiLoader;
	
	public MusicSinggerAdapter(Context context) {
		super();
		mContext = context;
	}
	
	public MusicSinggerAdapter(Context context , List<CloudObjectData> list, OnSelectCountListener mlistener) {
		mContext = context;
		mList = list;
		mOnSelectCountListener = mlistener;
	}
	
	/**
	 * Sets every item's flag, skipping items already in the wanted state. It then reports position
	 * 0, since no single row caused the change, and rebinds all rows so the select icons follow.
	 */
	public void setSelectAll(boolean selected){
	  for(int i = 0; i < mList.size(); i ++){
		  if (mList.get(i).isSelected() != selected) {
			  mList.get(i).setSelected(selected);
		  }
	  }
	  
	  if(mOnSelectCountListener != null)
	     mOnSelectCountListener.onSelectCount(0, getSelectCount(), getDataCount());
	  notifyDataSetChanged();
	}
	
	
	/**
	 * Parses a JSON message and acts only on type 202. It maps the path to a mount dir and a
	 * database file id, then looks for that file among the shown items. Bad JSON is printed and
	 * ignored.
	 */
	public void downloadFinished(String result) {
		try {
			JSONObject obj = new JSONObject(result);
			int type = ParseAppCommand.getType(obj);
			if (type == 202) {
				String path = ParseAppCommand.getIcePath(type, obj);
				if (path != null) {
					String mntDir = ParseAppCommand.getMntDir(path);
					if(mntDir != null){
						int id = N2Database.getFileID(path);
						// -1 means the path has no id in the database, so nothing is refreshed.
						if (id != -1) {
							for (int i = 0; i < mList.size(); i++) {
								// An item must match both the id and the mount dir, and folder
								// items are skipped. The loop stops at the first match, so one
								// message causes at most one refresh. The runOnUiThread call casts
								// mContext to Activity, so this path needs an Activity context.
								if (mList.get(i).getId() == id && 
										mntDir.equals(mList.get(i).getMntDir())
										&& !(mList.get(i) instanceof CloudFolderFileData)) {
									((Activity)mContext).runOnUiThread(new Runnable() {
										
										@Override
										public void run() {
											// Rebinding reruns DownloadUtil.isDownloaded in
											// getView, which is how the download icon appears.
											notifyDataSetChanged();
										}
									});
									break;
								} 
							}
						}
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * A selected folder adds its getCount and a selected file adds 1. For example, a selected
	 * folder with 5 and two selected files give 7.
	 */
	private int getSelectCount() {
		int count = 0;
 		for(int i = 0; i < mList.size(); i++){
 			if(mList.get(i).isSelected()){
 				if (mList.get(i) instanceof CloudFolderFileData) {
 					CloudFolderFileData data = (CloudFolderFileData) mList.get(i);
 					count += data.getCount();
 				} else {
 					count++;
 				}
 			}
 		}
 		Log.i(TAG, "getSelectCount- count:" + count);
 		return count;
 	}
	
	/**
	 * Counts the same way as getSelectCount over every item, selected or not, so the two totals
	 * use the same units.
	 */
	private int getDataCount(){
		int count = 0;
 		for(int i = 0; i < mList.size(); i++){
 			if (mList.get(i) instanceof CloudFolderFileData) {
				CloudFolderFileData data = (CloudFolderFileData) mList.get(i);
				count += data.getCount();
			} else {
				count++;
			}
 		}
 		Log.i(TAG, "getDataCount->count:" + count);
 		return count;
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
		// The id is just the row index, so it is not stable when the list changes.
		return position;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup arg2) {
		Holder mHolder;
		if (convertView == null) {
			mHolder = new Holder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.listview_item_catlog_file_adapter, null);
		    mHolder.mDownIV = (ImageView) convertView.findViewById(R.id.imageview_listview_item_file_download);
		    mHolder.mLabelIV = (ImageView) convertView.findViewById(R.id.imageview_listview_item_file_lock);
		    mHolder.mImage = (ImageView) convertView.findViewById(R.id.imageview_listview_item_file);
		    mHolder.mHeader = (TextView) convertView.findViewById(R.id.textview_listview_item_header);
		    mHolder.mName = (TextView) convertView.findViewById(R.id.textview_listview_item_file_name);
		    mHolder.mDate = (TextView) convertView.findViewById(R.id.textview_listview_item_file_time_year);
		    mHolder.mSize = (TextView) convertView.findViewById(R.id.textview_listview_item_file_size);
		    mHolder.mSelectStatus = (ImageView) convertView.findViewById(R.id.imageview_listview_item_catalog_file_select);
			convertView.setTag(mHolder);
		} else {
			mHolder = (Holder) convertView.getTag();
		}
		// Hidden first so a reused row does not keep an old header. Only the file branch may show
		// it again.
		mHolder.mHeader.setVisibility(View.GONE);
		CloudObjectData data = mList.get(position);
		if (data instanceof CloudFolderFileData) {
			CloudFolderFileData cloudFolderFileData = (CloudFolderFileData) data;
			mHolder.mImage.setBackgroundResource(R.drawable.classification_music);
			mHolder.mName.setText(cloudFolderFileData.getDisplayName());
			// A known count is shown at once. Otherwise the text is cleared and
			// ObtainCountUitl.getCount is given the view and the folder to fill it in.
			if (cloudFolderFileData.getCount() > 0) {
				mHolder.mSize.setText(String.valueOf(cloudFolderFileData.getCount()));
			} else {
				mHolder.mSize.setText("");
				ObtainCountUitl.getCount(mHolder.mSize, cloudFolderFileData);
			}
			mHolder.mSelectStatus.setVisibility(View.VISIBLE);
			mHolder.mDate.setVisibility(View.GONE);
			mHolder.mLabelIV.setVisibility(View.GONE);
			mHolder.mDownIV.setVisibility(View.GONE);
		} else if (data instanceof CloudFileData) {
			CloudFileData mCloudFileData = (CloudFileData) data;
			mHolder.mName.setText(mCloudFileData.getName());
			mHolder.mSize.setText(StringUtils.fileSize(mList.get(position).getSize()));
			mHolder.mDate.setText(mList.get(position).getCTime());
			
			mHolder.mSelectStatus.setVisibility(View.VISIBLE);
			// 1: audio, 2: video, 3: image
			if ((mCloudFileData.getType() == 1)) {
				// The extension suffix is stripped from the name before the icon lookup, so the
				// icon is chosen by the real file type.
				mHolder.mImage.setImageResource(FileIconManager.getFileIcon(DataType.Audio, mCloudFileData.getName().replace(".hyencrpt", "")));
			} else if (mCloudFileData.getType() == 2) {
				mHolder.mImage.setImageResource(FileIconManager.getFileIcon(DataType.Video, mCloudFileData.getName().replace(".hyencrypt", "")));
			} else if (mCloudFileData.getType() == 3 && mCloudThumbnaiLoader != null) {
				mCloudThumbnaiLoader.loadThumbnail(mList.get(position), mHolder.mImage);
			} else {
				mHolder.mImage.setImageResource(FileIconManager.getFileIcon(DataType.Document, mCloudFileData.getName().replace(".hyencrpt", "")));
			}
			// Headers group consecutive files. A header shows at position 0, or when the previous
			// item is a file with a different header. For example, headers A, A, B show at rows 0
			// and 2. If the previous item is a folder, the header stays hidden from the reset
			// above.
			if (mCloudFileData.getHeader() != null) {
				mHolder.mHeader.setText(mCloudFileData.getHeader());
				if (position - 1 >= 0) {
					CloudObjectData objectData = mList.get(position - 1);
					if (objectData instanceof CloudFileData) {
						CloudFileData mCloudFileData1 = (CloudFileData) objectData;
						if (!mCloudFileData.getHeader().equals(mCloudFileData1.getHeader())) {
							mHolder.mHeader.setVisibility(View.VISIBLE);
						} else {
							mHolder.mHeader.setVisibility(View.GONE);
						}
					}
				} else {
					mHolder.mHeader.setVisibility(View.VISIBLE);
				}
			}else {
				mHolder.mHeader.setVisibility(View.GONE);
			}
            
			
			// A null or empty labels string hides the label icon.
			if (mCloudFileData.getLabels() == null || mCloudFileData.getLabels().length() <= 0) {
				mHolder.mLabelIV.setVisibility(View.GONE);
			}else {
				mHolder.mLabelIV.setImageResource(R.drawable.catalog_labels_s);
				mHolder.mLabelIV.setVisibility(View.VISIBLE);
			}
			if (DownloadUtil.isDownloaded(mContext, mCloudFileData)) {
				mHolder.mDownIV.setImageResource(R.drawable.catalog_download_s);
				mHolder.mDownIV.setVisibility(View.VISIBLE);
			}else {
				mHolder.mDownIV.setVisibility(View.GONE);
			}

		}
		if (mList.get(position).isSelected()){
			mHolder.mSelectStatus.setBackgroundResource(R.drawable.icon_file_select_s);
		}else{
			mHolder.mSelectStatus.setBackgroundResource(R.drawable.icon_file_select_n);
		}
		// A new listener is made on each bind, so a reused view always acts on its current
		// position.
		mHolder.mSelectStatus.setOnClickListener(new OnCheckBoxlistener(position));
		return convertView;
	}
	
	public class Holder {
		private ImageView mImage;
		private TextView mName;
		private TextView mDate;
		private TextView mSize;
		private ImageView mDownIV;
		private ImageView mLabelIV;
		private TextView mHeader;
		private ImageView mSelectStatus;
	}
	
	/**
	 * Toggles one item's selected flag from its select icon and reports the new totals.
	 */
	class OnCheckBoxlistener implements View.OnClickListener{

		private int mPosition;
		
		public OnCheckBoxlistener(int position){
			mPosition = position;
		}
		
		@Override
		public void onClick(View v) {
            Log.e(TAG, "onClick -> click");
			// The icon is changed on the clicked view directly, so the row updates without
			// rebinding the whole list.
			if (mList.get(mPosition).isSelected()){
				mList.get(mPosition).setSelected(false);
				v.setBackgroundResource(R.drawable.icon_file_select_n);
			}else {
				mList.get(mPosition).setSelected(true);
				v.setBackgroundResource(R.drawable.icon_file_select_s);
			}
			if(mOnSelectCountListener != null){
				// Both totals are recounted over the whole list on each click, instead of being
				// kept as running counters.
				mOnSelectCountListener.onSelectCount(mPosition, getSelectCount(), getDataCount());
			}
		}
		
		
	}
}
