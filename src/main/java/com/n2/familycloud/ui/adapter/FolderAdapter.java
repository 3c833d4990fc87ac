/*
 * Backs a list of cloud folders and files with one row layout, where each row shows an icon, a
 * name and a size, plus a tap target that toggles the item's selected flag. Selection state lives
 * on the CloudObjectData items themselves, so setSelectAll, the row click listener and getView all
 * read and write the same list. After each change the listener gets a selected total and an
 * overall total, and in both a folder counts as its number of children rather than as one row.
 * downloadFinished lets a download message trigger a redraw from any thread.
 */
package com.n2.familycloud.ui.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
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

public class FolderAdapter extends BaseAdapter {

	@SuppressWarnings("unused")
	private static final String TAG = "FolderAdapter";
	/**
	 * Must be an Activity when downloadFinished finds a match, because it is cast to one to post
	 * the redraw onto the UI thread.
	 */
	private Context mContext;
	private List<CloudObjectData> mList;
	private OnSelectCountListener mOnSelectCountListener;
	/**
	 * Read only in getView for type 3 files; while it is null, those files take the document icon
	 * instead of a thumbnail.
	 */
	private CloudIconLoader mCloudThumbnaiLoader;

	public FolderAdapter(Context context) {
		mContext = context;
	}

	/**
	 * The list is kept by reference, so changes the caller makes to it appear after the next
	 * notifyDataSetChanged.
	 */
	public FolderAdapter(Context context, List<CloudObjectData> list, OnSelectCountListener onSelectCountListener){
		super();
		mContext = context;
		mList = list;
		mOnSelectCountListener = onSelectCountListener;
	}
	
	/**
	 * Sets every item to selectState, then reports position 0 with the recomputed totals and
	 * redraws so each check icon matches.
	 */
	public void setSelectAll(boolean selectState){
		for(int i = 0; i < mList.size(); i++){
			if(mList.get(i).isSelected() != selectState){
				mList.get(i).setSelected(selectState);
			}
		}
		
		if(mOnSelectCountListener != null){
			mOnSelectCountListener.onSelectCount(0, getSelectCount(), getDataCount());
		}
		
		notifyDataSetChanged();
	}

	/**
	 * Parses a JSON message and, when its type is 202, resolves its ice path to a mount directory
	 * and a database file id. If a non-folder item has that id on that mount, the whole list is
	 * redrawn once on the UI thread. It returns quietly when the path, mount directory or id
	 * cannot be resolved, and prints the stack trace for malformed JSON.
	 */
	public void downloadFinished(String data) {
		try {
			JSONObject object = new JSONObject(data);
			int request_type = ParseAppCommand.getType(object);
			if (request_type == 202){
				String icepath = ParseAppCommand.getIcePath(request_type, object);
				if(icepath != null){
					String mntDir = ParseAppCommand.getMntDir(icepath);
					if(mntDir == null) return;
					int id = N2Database.getFileID(icepath);
					if(id == -1) return;
					for(int i = 0; i < mList.size(); i++){
						if(mList.get(i).getId() == id && mntDir.equals(mList.get(i).getMntDir())){
							if(!(mList.get(i) instanceof CloudFolderFileData)){
								((Activity)mContext).runOnUiThread(
										new Runnable() {
											@Override
											public void run() {
												notifyDataSetChanged();
											}
										}
										);
								// One redraw covers every row, so the search stops at the first
								// match.
								break;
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
	 * Toggles the selected flag of the item at the bound position and swaps the clicked icon in
	 * place without redrawing the list. It then reports that position with fresh totals.
	 */
	class OnCheckBoxlistener implements View.OnClickListener{
		private int mPosition;
		public OnCheckBoxlistener(int position) {
			mPosition = position;
		}
		@Override
		public void onClick(View view) {
			if(mList.get(mPosition).isSelected()){
				mList.get(mPosition).setSelected(false);
				view.setBackgroundResource(R.drawable.icon_file_select_n);
			}else{
				mList.get(mPosition).setSelected(true);
				view.setBackgroundResource(R.drawable.icon_file_select_s);
			}

			if(mOnSelectCountListener != null){
				mOnSelectCountListener.onSelectCount(mPosition, getSelectCount(), getDataCount());
			}
		}
		
	}
	
	/**
	 * A selected folder adds its child count, and a selected file adds one. For example, a
	 * selected folder with 5 children plus one selected file gives 6, while a folder whose count
	 * is still 0 adds nothing.
	 */
	private int getSelectCount(){
		int selectCount = 0;
		for(int i = 0; i < mList.size(); i++){
			if(mList.get(i).isSelected()){
				if(mList.get(i) instanceof CloudFolderFileData){
					CloudFolderFileData folder = (CloudFolderFileData)mList.get(i);
					selectCount += folder.getCount();
				}else{
					selectCount++;
				}
			}
		}
		return selectCount;
	}
	
	/**
	 * Uses the same weighting over every item regardless of selection, which gives the total sent
	 * alongside getSelectCount. With a folder of 5 children and two files, it returns 7.
	 */
	private int getDataCount(){
		int selectCount = 0;
		for(int i = 0; i < mList.size(); i++){
			if(mList.get(i) instanceof CloudFolderFileData){
				CloudFolderFileData folder = (CloudFolderFileData)mList.get(i);
				selectCount += folder.getCount();
			}else{
				selectCount++;
			}
		}
		return selectCount;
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

	@SuppressLint("InflateParams") 
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder mHolder;
		// The holder is built once per inflated row and stored in the view's tag, so later binds
		// of a recycled view only reset values.
		if(convertView == null){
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
		}else{
			mHolder = (Holder) convertView.getTag();
		}
		
		mHolder.mHeader.setVisibility(View.GONE);
		if (mList.get(position) instanceof CloudFolderFileData) {
			CloudFolderFileData folderfile = (CloudFolderFileData) mList.get(position);
			
			mHolder.mImage.setBackgroundResource(R.drawable.catalog_folder);
			
			mHolder.mName.setText(folderfile.getDisplayName());
			// A positive child count is shown directly. Otherwise the text is cleared first, so a
			// recycled row never shows another folder's count, and ObtainCountUitl.getCount is
			// given the TextView and folder to fill in.
			if(folderfile.getCount() > 0){
				mHolder.mSize.setText(String.valueOf(folderfile.getCount()));
			}else{
				mHolder.mSize.setText("");
				ObtainCountUitl.getCount(mHolder.mSize, folderfile);
			}

			mHolder.mSelectStatus.setVisibility(View.VISIBLE);
			mHolder.mDate.setVisibility(View.GONE);
			mHolder.mLabelIV.setVisibility(View.GONE);
			mHolder.mDownIV.setVisibility(View.GONE);
		}else if(mList.get(position) instanceof CloudFileData){
			CloudFileData cloudFileData = (CloudFileData)mList.get(position);
			mHolder.mName.setText(cloudFileData.getName());
			mHolder.mSize.setText(StringUtils.fileSize(mList.get(position).getSize()));
			mHolder.mDate.setText(mList.get(position).getCTime());
			
			mHolder.mSelectStatus.setVisibility(View.VISIBLE);
			// Type 1 takes the audio icon, 2 takes the video icon, 3 takes a loaded thumbnail when
			// a loader is set, and anything else takes a document icon. The ".hyencrypt" suffix is
			// removed before lookup, so "song.mp3.hyencrypt" is passed to FileIconManager as
			// "song.mp3".
			if (((CloudFileData) mList.get(position)).getType() == 1) {
				mHolder.mImage.setImageResource(FileIconManager.getFileIcon(DataType.Audio, cloudFileData.getName().replace(".hyencrypt", "")));
			} else if (((CloudFileData) mList.get(position)).getType() == 2) {
				mHolder.mImage.setImageResource(FileIconManager.getFileIcon(DataType.Video, cloudFileData.getName().replace(".hyencrypt", "")));
			} else if (((CloudFileData) mList.get(position)).getType() == 3 && mCloudThumbnaiLoader != null) {
				mCloudThumbnaiLoader.loadThumbnail(mList.get(position), mHolder.mImage);
			} else {
				mHolder.mImage.setImageResource(FileIconManager.getFileIcon(DataType.Document, cloudFileData.getName().replace(".hyencrypt", "")));
			}
			
			// 判断文件是否加密
			if(cloudFileData.getLabels() != null && cloudFileData.getLabels().length() > 0){
				mHolder.mLabelIV.setImageResource(R.drawable.catalog_labels_s);
				mHolder.mLabelIV.setVisibility(View.VISIBLE);
			}else{
				mHolder.mLabelIV.setVisibility(View.GONE);
			}
			// 设置是否下载
			if(DownloadUtil.isDownloaded(mContext, cloudFileData)){
				mHolder.mDownIV.setImageResource(R.drawable.catalog_download_s);
				mHolder.mDownIV.setVisibility(View.VISIBLE);
			}else{
				mHolder.mDownIV.setVisibility(View.GONE);
			}
		}
		
		// Both icon states and a fresh listener for the current position are set on every bind,
		// because a recycled view may last have shown another item.
		if(mList.get(position).isSelected()){
			mHolder.mSelectStatus.setBackgroundResource(R.drawable.icon_file_select_s);
		}else{
			mHolder.mSelectStatus.setBackgroundResource(R.drawable.icon_file_select_n);
		}
		mHolder.mSelectStatus.setOnClickListener(new OnCheckBoxlistener(position));
		return convertView;
	}
	
	public class Holder{
		private TextView mHeader, mName, mDate, mSize;
		private ImageView mSelectStatus, mDownIV, mLabelIV, mImage;
		
	}

}
