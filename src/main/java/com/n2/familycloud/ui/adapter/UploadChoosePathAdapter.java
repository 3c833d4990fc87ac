/*
 * Lists cloud storage entries (discs, folders and files) as rows for picking an upload
 * destination, using one row layout whose sections are shown or hidden per entry type. getView
 * branches on the runtime type. Disc rows get a usage bar, used and total text, and an icon and
 * name chosen from the disc name and ready state. Folder rows look up their child count in the
 * database on each bind, and file rows show size, time and a type icon. The list is replaced
 * through changeData or setList, and a private shared-preferences file is opened in the
 * constructor.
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

/**
 * 上传时选择的云存储列表
 *
 */
public class UploadChoosePathAdapter extends BaseAdapter {
	private static final String TAG = "UploadChoosePathAdapter";
	private List<CloudObjectData> mList;
	private Context mContext;
	private String mUsbParentPath = null;
	private boolean mIsUsbDisc = false;
	private HybroadApplication mApplication;
	private SharedPreferences mRebuildSp;

	public UploadChoosePathAdapter(Context context, List<CloudObjectData> list,HybroadApplication application) {
		mContext = context;
		mApplication = application;
		// changeData runs last so that mList is set, and never null, before the adapter is first
		// asked for its count.
		mRebuildSp = mContext.getSharedPreferences("n2_rebuild", Context.MODE_PRIVATE);
		changeData(list);
	}

	/**
	 * The USB flag is only stored here and read back through getIsUsbDisc; the binding code in
	 * this adapter does not read it.
	 */
	public void setIsUsbDisc(boolean b){
		mIsUsbDisc = b;
	}

	public boolean getIsUsbDisc(){
		return mIsUsbDisc;
	}

	public void setList(List<CloudObjectData> list){
		// A null list is ignored and the current one is kept; otherwise the adapter redraws at
		// once, unlike changeData, which leaves notifying to the caller.
		if(list!=null){
			mList = list;
			notifyDataSetChanged();
		}
	}

	/**
	 * A null argument becomes an empty list, so getCount returns 0 instead of failing.
	 */
	public void changeData(List<CloudObjectData> list){
		if(list==null){
			mList = new ArrayList<CloudObjectData>();
		}else{
			mList = list;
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
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_upload_choose_path, null);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder)convertView.getTag();
		}

		if(mList.get(position) instanceof CloudDiscData){
			CloudDiscData disc=(CloudDiscData)(mList.get(position));

			holder.mIconIV.setImageResource(R.drawable.pic_hd);

			// The bar shows the used percentage: with 30 free of 120, size_U is 3000, size_P is 25
			// and progress is 75. Integer division truncates, so 1 free of 3 gives 33 and progress
			// 67.
			int size_F=((CloudDiscData) mList.get(position)).getFreeSize();
			int size_T=((CloudDiscData) mList.get(position)).getTotalSize();
			int size_U=size_F*100;
			int size_P;
			// A total of 0 makes the division throw ArithmeticException, which is caught, leaving
			// the bar at whatever value the recycled view already held.
			try {
				size_P=size_U/size_T;
				holder.mProgress.setProgress(100-size_P);
			} catch (Exception e) {
			}

			holder.mFolderCountTV.setVisibility(View.GONE);
			holder.mDiscRL.setVisibility(View.VISIBLE);
			holder.mProgress.setVisibility(View.VISIBLE);
			// Used space is derived as total minus free, and both values are formatted by
			// StringUtils.discContianer.
			holder.mInformation.setText(StringUtils.discContianer(size_T-size_F)+"/"+StringUtils.discContianer(size_T));


			if (((CloudDiscData) mList.get(position)).IsBackupDisc()) {
				holder.mNameTV.setText(mContext.getString(R.string.action_catlog_backup));
			} else {

				holder.mNameTV.setText(((CloudDiscData) mList.get(position)).getName());
			}

			// The icon is chosen by substring of the raw name: USB is checked before Sdcard, and
			// any other name keeps the hard disc icon set above.
			if (mList.get(position).getName().contains("USB")) {
				holder.mIconIV.setImageResource(R.drawable.pic_us);
			} else if (mList.get(position).getName().contains("Sdcard")) {
				holder.mIconIV.setImageResource(R.drawable.pic_sd);
			}

			// A disc that is not ready shows the rebuilding text in place of any name set above. A
			// ready USB disc shows its name without the .hyencrypt suffix, and a ready Sdcard disc
			// ends up with the default memory-card string.
			if(!disc.getReadyState()){
				holder.mNameTV.setText(mContext.getText(R.string.rebuilding));
			}else{
				if (mList.get(position).getName().contains("USB")) {
					holder.mNameTV.setText(mList.get(position).getName().replace(".hyencrypt",""));
				}
				if (mList.get(position).getName().contains("Sdcard")) {
					holder.mNameTV.setText(mList.get(position).getName().replace(".hyencrypt",""));
					holder.mNameTV.setText(mContext.getResources().getString(R.string.setting_defualt_memorycard));
				}
			}

			String boxN =mApplication.getBoxNickName();
			String key = "Rebuilding"+boxN+mList.get(position).getMntDir() ;
			String value = mRebuildSp.getString(key, "");
		}else if(mList.get(position) instanceof CloudFolderData){
			CloudFolderData folder = (CloudFolderData) mList.get(position);
			holder.mIconIV.setImageResource(R.drawable.thumb_default_dir);
			holder.mNameTV.setText(mList.get(position).getName());
			// Folder rows hide the file and disc sections and show the folder section, the count
			// and the more icon.
			holder.mFileRL.setVisibility(View.GONE);
			holder.mDiscRL.setVisibility(View.GONE);
			holder.mFolderRL.setVisibility(View.VISIBLE);
			holder.mLabelIV.setVisibility(View.GONE);
			holder.mDownIV.setVisibility(View.GONE);
			holder.mFolderCountTV.setVisibility(View.VISIBLE);
			holder.mMoreImageView.setVisibility(View.VISIBLE);
			holder.mIconIV.setImageResource(R.drawable.catalog_folder);

			// The child count is read from the database on every bind, keyed by folder id and
			// mount dir. It is cached on the folder object and then shown with a suffix string.
			int count = N2Database.getFolderChildCount(folder.getId(),folder.getMntDir());
			folder.setCount(count);
			holder.mFolderCountTV.setText(folder.getCount() + mContext.getString(R.string.lib_video_header_checked_num));
		}else if(mList.get(position) instanceof CloudFileData){
			CloudFileData file = (CloudFileData) mList.get(position);
			// File rows show the file section and hide the folder count, so a recycled folder
			// view does not keep its layout.
			holder.mFileRL.setVisibility(View.VISIBLE);
			holder.mFolderCountTV.setVisibility(View.GONE);
			holder.mNameTV.setText(mList.get(position).getName().replace(".hyencrypt",""));
			holder.mFileSizeTV.setText(StringUtils.fileSize(file.getSize()));
			holder.mDateTV.setText(file.getCTime());
			// Type codes 1, 2 and 3 map to the music, video and photo icons; any other code gets
			// the default upload icon.
			switch (((CloudFileData) mList.get(position)).getType()) {
			case 1:
				holder.mIconIV.setImageResource(R.drawable.thumb_default_music);
				break;
			case 2:
				holder.mIconIV.setImageResource(R.drawable.thumb_default_video);
				break;
			case 3:
				holder.mIconIV.setImageResource(R.drawable.transfer_list_photo);
				break;
			default:
				holder.mIconIV.setImageResource(R.drawable.upload_default_thumb);
				break;
			}

			holder.mNameTV.setText(mList.get(position).getName());

		}



		return convertView;
	}

	class ViewHolder {
		TextView mDateTV;
		ImageView mDownIV;
		TextView mFolderCountTV;
		RelativeLayout mFolderRL;
		TextView mFileSizeTV;
		ImageView mIconIV;
		ImageView mLabelIV;
		TextView mNameTV;
		ImageView mSecletedIV;
		RelativeLayout mFileRL;
		ProgressBar mProgress;
		TextView mInformation;
		ImageView mMoreImageView;
		RelativeLayout mDiscRL;

		/**
		 * All views are looked up once per inflated row; the holder is stored as the view's tag
		 * and reused when the row is recycled.
		 */
		public ViewHolder(View v){
			mDateTV = (TextView) v.findViewById(R.id.catalog_item_file_tv_date);
			mDownIV = (ImageView) v.findViewById(R.id.catalog_item_iv_dowload_y);
			mFolderCountTV = (TextView) v.findViewById(R.id.catalog_item_folder_tv_count);
			mFolderRL = (RelativeLayout) v.findViewById(R.id.catalog_item_folder_rl);
			mFileSizeTV = (TextView) v.findViewById(R.id.catalog_item_file_tv_size);
			mIconIV = (ImageView) v.findViewById(R.id.iv_item_upload_choose_path_thumb);
			mLabelIV = (ImageView) v.findViewById(R.id.catalog_item_iv_lock);
			mNameTV = (TextView) v.findViewById(R.id.tv_item_upload_choose_path_path);
			mSecletedIV = (ImageView) v.findViewById(R.id.catalog_item_iv_selected);
			mFileRL = (RelativeLayout) v.findViewById(R.id.catalog_item_file_rl);
			mProgress = (ProgressBar) v.findViewById(R.id.catalog_item_progressbar);
			mInformation = (TextView) v.findViewById(R.id.catalog_item_textview_information);
			mMoreImageView = (ImageView) v.findViewById(R.id.catalog_item_imageview_more);
			mDiscRL = (RelativeLayout) v.findViewById(R.id.catalog_item_disc_rl);
		}
	}

}
