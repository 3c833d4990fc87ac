/*
 * Binds a mixed list of disks, folders and files to one path-picker row layout, choosing which
 * parts of the row to fill by each item's runtime type. Disk rows show a usage bar and used/total
 * text, folder rows show a child count and size read from the local database, and file rows show
 * size, date and a type icon. The list is replaced through setList or changeData, and only setList
 * redraws.
 */
package com.n2.familycloud.ui.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.n2.familycloud.R;
import com.n2.familycloud.appliation.HybroadApplication;
import com.n2.familycloud.data.CloudDiscData;
import com.n2.familycloud.data.CloudFileData;
import com.n2.familycloud.data.CloudFolderData;
import com.n2.familycloud.data.CloudObjectData;
import com.n2.familycloud.db.N2Database;
import com.n2.familycloud.ui.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class FormatPartitionAdapter extends BaseAdapter {
	private List<CloudObjectData> mList;
	private Context mContext;
	private HybroadApplication mApplication;
	private SharedPreferences mRebuildSp;
	
	public FormatPartitionAdapter(Context context, List<CloudObjectData> list, 
			HybroadApplication app) {
		this.mContext = context;
		this.mApplication = app;
		this.mRebuildSp = mContext.getSharedPreferences("n2_rebuild", Context.MODE_PRIVATE);
		changeData(list);
	}
	
	/**
	 * A null list is ignored and the current rows stay shown; any other list is shown at once.
	 */
	public void setList(List<CloudObjectData> list){
		if(list != null){
			this.mList = list;
			notifyDataSetChanged();
		}
	}
	
	/**
	 * Swaps in the list without redrawing, which suits the constructor. A null list becomes an
	 * empty one, so getCount returns 0 instead of throwing.
	 */
	public void changeData(List<CloudObjectData> list){
		if(list == null){
			mList = new ArrayList<CloudObjectData>();
		}else{
			this.mList = list;
		}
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
		ViewHolder viewHolder;
		// The holder finds the row's views once per inflated row and is kept in the tag for reuse.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_upload_choose_path, null);
			viewHolder = new ViewHolder(convertView);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		
		if (mList.get(position) instanceof CloudDiscData) {
				viewHolder.mIconIV.setImageResource(R.drawable.pic_hd);
				
				int mFreeSize = ((CloudDiscData) mList.get(position)).getFreeSize();
				int mTotalSize = ((CloudDiscData) mList.get(position)).getTotalSize();

				// Integer percentage of free space, so used space is 100 minus it. For example, 30
				// free of 120 gives 25, so the bar shows 75. A total size of 0 shows an empty
				// bar.
				int physiceprogress = mTotalSize > 0 ? mFreeSize * 100 / mTotalSize : 100;
				int progressValue = 100 - physiceprogress;
				viewHolder.mProgress.setProgress(progressValue);

				viewHolder.mFolderCountTV.setVisibility(View.GONE);
				viewHolder.mDiscRL.setVisibility(View.VISIBLE);
				viewHolder.mProgress.setVisibility(View.VISIBLE);
				// The used size is total minus free, each formatted by StringUtils.discContianer.
				// For example, a disk with 30 free of 120 shows the formatted 90 over the
				// formatted 120.
				viewHolder.mInformation.setText(StringUtils.discContianer(mTotalSize - mFreeSize) + "/" + StringUtils.discContianer(mTotalSize));
				// 名称
				if (((CloudDiscData) mList.get(position)).IsBackupDisc()) {
					viewHolder.mNameTV.setText(mContext.getString(R.string.action_catlog_backup));
				} else {
					viewHolder.mNameTV.setText(((CloudDiscData) mList.get(position)).getName());
				}
				// The hard disk picture set above stays unless the name contains "USB", which
				// picks the USB picture. Failing that, a name containing "Sdcard" picks the SD
				// picture, so a name containing both gets the USB one.
				if (mList.get(position).getName().contains("USB")){
					viewHolder.mIconIV.setImageResource(R.drawable.pic_us);
				}else if(mList.get(position).getName().contains("Sdcard")){
					viewHolder.mIconIV.setImageResource(R.drawable.pic_sd);
				}
				// This text is set after the name chosen above, so the disk row ends with the item
				// name with any ".hyencrypt" removed.
				viewHolder.mNameTV.setText(mList.get(position).getName().replace(".hyencrypt", ""));
		}else if (mList.get(position) instanceof CloudFolderData) {
				CloudFolderData cloudFolderData = (CloudFolderData) mList.get(position);
				viewHolder.mIconIV.setImageResource(R.drawable.thumb_default_dir);

				// 设置文件名
				viewHolder.mNameTV.setText(mList.get(position).getName());
				viewHolder.mFileRL.setVisibility(View.GONE);
				viewHolder.mDiscRL.setVisibility(View.GONE);
				viewHolder.mFolderRL.setVisibility(View.VISIBLE);
				viewHolder.mLabelIV.setVisibility(View.GONE);
				viewHolder.mDownIV.setVisibility(View.GONE);
				viewHolder.mFolderCountTV.setVisibility(View.VISIBLE);
				viewHolder.mMoreImageView.setVisibility(View.VISIBLE);
				viewHolder.mIconIV.setImageResource(R.drawable.catalog_folder);
				
				// 显示子文件数目和文件夹大小
				int count = N2Database.getFolderChildCount(cloudFolderData.getId(), cloudFolderData.getMntDir());
				cloudFolderData.setCount(count);
				viewHolder.mFolderCountTV.setText(cloudFolderData.getCount()
						+ mContext.getString(R.string.catalog_carpage_size)
						+ StringUtils.fileSize(cloudFolderData.getSize()));
			}else if(mList.get(position) instanceof CloudFileData){
				CloudFileData cloudFileData = (CloudFileData) mList.get(position);
				
				viewHolder.mNameTV.setText(mList.get(position).getName().replace(".hyencrypt", ""));
				viewHolder.mFileSizeTV.setText(StringUtils.fileSize(cloudFileData.getSize()));
				viewHolder.mDateTV.setText(cloudFileData.getCTime());
				// Type 1 shows the music thumbnail, 2 the video thumbnail, 3 the photo thumbnail,
				// and any other value the default upload thumbnail.
				switch (((CloudFileData) mList.get(position)).getType()) {
				case 1:
					viewHolder.mIconIV.setImageResource(R.drawable.thumb_default_music);
					break;
				case 2:
					viewHolder.mIconIV.setImageResource(R.drawable.thumb_default_video);
					break;
				case 3:
					viewHolder.mIconIV.setImageResource(R.drawable.transfer_list_photo);
					break;
				default:
					viewHolder.mIconIV.setImageResource(R.drawable.upload_default_thumb);
					break;
				}
				
				// This last setText leaves the raw name, ".hyencrypt" included, in place of the
				// stripped name set at the start of the branch.
				viewHolder.mNameTV.setText(mList.get(position).getName());
			}
			
			return convertView;
		
	}
	

	/**
	 * Holds the row's views, looked up once in the constructor. The disk, folder and file sections
	 * of the shared layout are shown or hidden through mDiscRL, mFolderRL and mFileRL.
	 */
	class ViewHolder {
		ImageView mIconIV, mDownIV, mLabelIV;
		TextView mNameTV, mFileSizeTV, mDateTV;
		ImageView mSecletedIV;
		
		RelativeLayout mDiscRL, mFolderRL, mFileRL;
		ProgressBar mProgress;
		TextView mInformation;
		ImageView mMoreImageView;
		TextView mFolderCountTV;		
		public ViewHolder(View convertView) {
			mDateTV = (TextView) convertView.findViewById(R.id.catalog_item_file_tv_date);
			mDownIV = (ImageView) convertView.findViewById(R.id.catalog_item_iv_dowload_y);
			mFolderCountTV = (TextView) convertView.findViewById(R.id.catalog_item_folder_tv_count);
			mFolderRL = (RelativeLayout) convertView.findViewById(R.id.catalog_item_folder_rl);
			mFileSizeTV = (TextView) convertView.findViewById(R.id.catalog_item_file_tv_size);
			mIconIV = (ImageView) convertView.findViewById(R.id.iv_item_upload_choose_path_thumb);
			mLabelIV = (ImageView) convertView.findViewById(R.id.catalog_item_iv_lock);
			mNameTV = (TextView) convertView.findViewById(R.id.tv_item_upload_choose_path_path);
			mSecletedIV = (ImageView) convertView.findViewById(R.id.catalog_item_iv_selected);
			mFileRL = (RelativeLayout) convertView.findViewById(R.id.catalog_item_file_rl);
			mProgress = (ProgressBar) convertView.findViewById(R.id.catalog_item_progressbar);
			mInformation = (TextView) convertView.findViewById(R.id.catalog_item_textview_information);
			mMoreImageView = (ImageView) convertView.findViewById(R.id.catalog_item_imageview_more);
			mDiscRL = (RelativeLayout) convertView.findViewById(R.id.catalog_item_disc_rl);
		}
	}

}
