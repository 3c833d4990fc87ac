/*
 * Shows a mixed list of folders, files and storage discs as rows of one list screen, and keeps at
 * most one file selected at a time. getView inflates a single row layout and, for each item, shows
 * the folder, file or disc sub-layout and hides the others. Tapping a file's check mark runs
 * OnCheckBoxlistener, which updates mSelectData and reports the change to the
 * OnSelectCountListener. downloadFinished takes JSON command text from outside and, for command
 * type 202, redraws the list on the UI thread.
 */
package com.n2.familycloud.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.n2.familycloud.R;
import com.n2.familycloud.data.CloudDiscData;
import com.n2.familycloud.data.CloudFileData;
import com.n2.familycloud.data.CloudFolderData;
import com.n2.familycloud.data.CloudObjectData;
import com.n2.familycloud.db.DataType;
import com.n2.familycloud.db.N2Database;
import com.n2.familycloud.inface.OnSelectCountListener;
import com.n2.familycloud.ui.util.CloudIconLoader;
import com.n2.familycloud.ui.util.DownloadUtil;
import com.n2.familycloud.ui.util.FileIconManager;
import com.n2.familycloud.ui.util.StringUtils;
import com.n2.familycloud.xmpp.ParseAppCommand;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class BtCatalogAdapter extends BaseAdapter {

	/**
	 * Must be an Activity: downloadFinished casts it so it can post redraws to the UI thread.
	 */
	private Context mContext;
	private LayoutInflater mInflater = null;
	private List<CloudObjectData> mList;

	/**
	 * Chooses how downloadFinished reacts. When true, every 202 notice redraws the list. When
	 * false, the list is redrawn only if a shown item matches the finished file.
	 */
	private boolean mIsUsbDisc = false;

	/**
	 * Only the context, list and listener are kept. isView2p and discState are not stored, and the
	 * thumbnail loader is created here, once per adapter.
	 */
	public BtCatalogAdapter(Context context, List<CloudObjectData> list,
			OnSelectCountListener onselectedcountlistener, boolean isView2p,
			boolean discState) {
		mContext = context;
		mInflater = LayoutInflater.from(mContext);
		this.mList = list;
		this.mOnSelectedCountListener = onselectedcountlistener;

		mCloudThumbnaiLoader = new CloudIconLoader(mContext);
	}

	/**
	 * Same as the main constructor with isView2p false. The boolean comes first here, so the two
	 * signatures differ.
	 */
	public BtCatalogAdapter(boolean discSatte,Context context,
			List<CloudObjectData> list, OnSelectCountListener onselectedcountlistener) {
		this(context, list, onselectedcountlistener,false,discSatte);
	}

	public void setIsUsbDisc(boolean flag) {
		mIsUsbDisc = flag;
	}

	public boolean getIsUsbDisc() {
		return mIsUsbDisc;
	}

	/**
	 * May be called off the UI thread, so each redraw is posted through runOnUiThread. Text that
	 * is not valid JSON is caught and only logged. Command types other than 202 are ignored.
	 */
	public void downloadFinished(String rev) {
		try {
			JSONObject jObj = new JSONObject(rev);
			int cmdType = ParseAppCommand.getType(jObj);
			switch (cmdType) {
			// download finished notification
			case 202:

				if (mIsUsbDisc) {
					((Activity) mContext).runOnUiThread(new Runnable() {

						@Override
						public void run() {
							BtCatalogAdapter.this.notifyDataSetChanged();
						}
					});
				
				} else {
					// Resolves the reported cloud path to a mount directory and then a database
					// file id. A null at either step, or an id of -1, leaves the switch through
					// break with no redraw.
					String cloudPath;
					cloudPath = ParseAppCommand.getIcePath(cmdType, jObj);
					String discPath = null;
					int fileId = -1;
					if (cloudPath != null) {
						discPath = ParseAppCommand.getMntDir(cloudPath);
						if (discPath != null) {
							fileId = N2Database.getFileID(cloudPath);
							if (fileId == -1) {
								break;
							}
						
						}
						else {
							break;
						}
					}
					else {
						break;
					}
					// Redraws only when a row matches both the id and the mount directory. The id
					// alone is not enough, because different discs may hold items with the same
					// id. The break after posting exits the loop, so at most one redraw is posted.
					for (int i = 0; i < mList.size(); i++) {
						if (mList.get(i).getId() == fileId&&discPath.equals(mList.get(i).getMntDir())) {
							((Activity) mContext).runOnUiThread(new Runnable() {

								@Override
								public void run() {
									BtCatalogAdapter.this.notifyDataSetChanged();
								}
							});
							break;
						}
					}
				}

			break;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Written on each selection but only read by the log line in onClick.
	 */
	private int mSelectPositionId = -1;
	private OnSelectCountListener mOnSelectedCountListener;

	@Override
	public int getCount() {
		return mList.size();
	}

	/**
	 * The one selected item, held by reference. Selecting another item clears this one's flag even
	 * if the list has been re-sorted or replaced since.
	 */
	private CloudObjectData mSelectData = null;

	public CloudObjectData getSelectData() {
		return mSelectData;
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	/**
	 * Row ids are just positions, so they are not stable across setList or reordering.
	 */
	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Caches the row's child views in the row's tag, so recycled rows skip findViewById. One
	 * holder serves all three kinds of item.
	 */
	class ViewHolder {
		RelativeLayout mFolderRL;
		TextView mFolderCountTV;

		RelativeLayout mFileRL;
		TextView mNameTV;
		ImageView mIconIV;
		ImageView mLabelIV;
		ImageView mSecletedIV;
		ImageView mDownIV;// down
		TextView mDateTV;
		TextView mFileSizeTV;
		TextView mItemHeader;
		ImageView mMoreImageView;

		RelativeLayout mDiscRL;
		ProgressBar mProgress;
		TextView mInformation;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder vh;
		if (convertView == null) {
			vh = new ViewHolder();
			// Inflated with a null parent. The layout's own root parameters are therefore not
			// applied against the list.
			convertView = mInflater.inflate(R.layout.catalog_item_listview_layout, null);

			vh.mDateTV = (TextView) convertView.findViewById(R.id.catalog_item_file_tv_date);
			vh.mDownIV = (ImageView) convertView.findViewById(R.id.catalog_item_iv_dowload_y);
			vh.mFolderCountTV = (TextView) convertView.findViewById(R.id.catalog_item_folder_tv_count);
			vh.mFolderRL = (RelativeLayout) convertView.findViewById(R.id.catalog_item_folder_rl);
			vh.mFileSizeTV = (TextView) convertView.findViewById(R.id.catalog_item_file_tv_size);
			vh.mIconIV = (ImageView) convertView.findViewById(R.id.catalog_item_iv_icon);
			vh.mLabelIV = (ImageView) convertView.findViewById(R.id.catalog_item_iv_lock);
			vh.mNameTV = (TextView) convertView.findViewById(R.id.catalog_item_tv_name);
			vh.mSecletedIV = (ImageView) convertView.findViewById(R.id.catalog_item_iv_selected);
			vh.mFileRL = (RelativeLayout) convertView.findViewById(R.id.catalog_item_file_rl);
			vh.mProgress = (ProgressBar) convertView.findViewById(R.id.catalog_item_progressbar);
			vh.mInformation = (TextView) convertView.findViewById(R.id.catalog_item_textview_information);
			vh.mItemHeader = (TextView)convertView.findViewById(R.id.textview_listview_item_header);
			// The header is hidden once, at inflation, and no branch below shows it again.
			vh.mItemHeader.setVisibility(View.GONE);
			vh.mMoreImageView = (ImageView) convertView.findViewById(R.id.catalog_item_imageview_more);
			vh.mDiscRL = (RelativeLayout) convertView.findViewById(R.id.catalog_item_disc_rl);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
			// A recycled icon view may still have a thumbnail request from the row it showed
			// before. It is handed to the loader's removerView before it is bound to this item.
			mCloudThumbnaiLoader.removerView(vh.mIconIV);

		}

		// Each branch sets the visibility of every shared view it uses, because a recycled row
		// keeps whatever the previous item left.
		if (mList.get(position) instanceof CloudFolderData) {
			CloudFolderData folder = (CloudFolderData) mList.get(position);
			vh.mFileRL.setVisibility(View.GONE);
			vh.mDiscRL.setVisibility(View.GONE);
			vh.mFolderRL.setVisibility(View.VISIBLE);
			vh.mLabelIV.setVisibility(View.GONE);
			vh.mDownIV.setVisibility(View.GONE);
			vh.mMoreImageView.setVisibility(View.VISIBLE);
			vh.mSecletedIV.setVisibility(View.GONE);
			vh.mIconIV.setImageResource(R.drawable.catalog_folder);

			vh.mFolderCountTV.setText(folder.getCTime());
			vh.mNameTV.setText(folder.getName().replace(".hyencrypt", ""));
			vh.mNameTV.setText(folder.getName());
		} else if (mList.get(position) instanceof CloudFileData) {
			CloudFileData cfFileData = (CloudFileData) mList.get(position);
			vh.mFileRL.setVisibility(View.VISIBLE);
			vh.mDiscRL.setVisibility(View.GONE);
			vh.mFolderRL.setVisibility(View.GONE);

			vh.mMoreImageView.setVisibility(View.GONE);
			vh.mSecletedIV.setVisibility(View.VISIBLE);

			// Strips the ".hyencrypt" suffix and the "<id>^" prefix for display. For example, id
			// 42 with name "42^photo.jpg.hyencrypt" shows as "photo.jpg".
			vh.mNameTV.setText(cfFileData.getName().replace(".hyencrypt", "").replace(cfFileData.getId() + "^", ""));

			vh.mFileSizeTV.setText(StringUtils.fileSizeFormat(cfFileData.getSize()));
			vh.mDateTV.setText(cfFileData.getCTime());

			// A new listener fixes this row's position each time the row is bound, so recycled
			// check marks act on the current item.
			vh.mSecletedIV.setOnClickListener(new OnCheckBoxlistener(position));

			if (cfFileData.getLabels() != null && cfFileData.getLabels().length() > 0) {
				vh.mLabelIV.setImageResource(R.drawable.catalog_labels_s);
				vh.mLabelIV.setVisibility(View.VISIBLE);
			} else {
				vh.mLabelIV.setVisibility(View.GONE);
			}

			if (DownloadUtil.isDownloaded(mContext, cfFileData)) {
				vh.mDownIV.setImageResource(R.drawable.catalog_download_s);
				vh.mDownIV.setVisibility(View.VISIBLE);
			} else
				vh.mDownIV.setVisibility(View.GONE);

			// Type 1 gets an audio icon, 2 video, 3 image, and anything else a document icon. The
			// icon is chosen from the name without its encryption suffix.
			if(cfFileData.getType()==1){
				vh.mIconIV.setImageResource(FileIconManager.getFileIcon(DataType.Audio,cfFileData.getName().replace(".hyencrypt", "")));
			}else if(cfFileData.getType() == 2){
				vh.mIconIV.setImageResource(FileIconManager.getFileIcon(DataType.Video,cfFileData.getName().replace(".hyencrypt", "")));
			}else if(cfFileData.getType()==3&& null != mCloudThumbnaiLoader){
				// The static image icon is a placeholder until the loader puts the real thumbnail
				// into the same view.
				vh.mIconIV.setImageResource(FileIconManager.getFileIcon(DataType.Image,cfFileData.getName().replace(".hyencrypt", "")));
				mCloudThumbnaiLoader.loadThumbnail(mList.get(position), vh.mIconIV);
			}else{
				vh.mIconIV.setImageResource(FileIconManager.getFileIcon(DataType.Document,cfFileData.getName().replace(".hyencrypt", "")));
			}

			// The check mark is drawn from the item's own selected flag. Rows redrawn after a
			// selection change therefore show the current state.
			if (((CloudFileData) mList.get(position)).isSelected()) {
				vh.mSecletedIV.setBackgroundResource(R.drawable.icon_file_select_s);
			} else {
				vh.mSecletedIV.setBackgroundResource(R.drawable.icon_file_select_n);
			}
		} else if (mList.get(position) instanceof CloudDiscData) {
			CloudDiscData discData = (CloudDiscData) mList.get(position);
			vh.mFileRL.setVisibility(View.GONE);
			vh.mDiscRL.setVisibility(View.VISIBLE);
			vh.mFolderRL.setVisibility(View.GONE);
			vh.mLabelIV.setVisibility(View.GONE);
			vh.mDownIV.setVisibility(View.GONE);
			vh.mMoreImageView.setVisibility(View.VISIBLE);
			vh.mSecletedIV.setVisibility(View.GONE);
			
			int free = discData.getFreeSize();
			int total = discData.getTotalSize();
			int usedSpace;
			try {
				// Integer percent used. For free 30 and total 120: 100 - 3000/120 = 75. A total of
				// 0 throws ArithmeticException, which is caught, and the progress is left
				// unchanged.
				usedSpace =100-free*100/total;
				vh.mProgress.setProgress(usedSpace);
			} catch (Exception e) {
			}

			
			vh.mInformation.setText(StringUtils.discContianer(total-free)+"/"+StringUtils.discContianer(total));
			
			// The hard-disk picture is the default. It is replaced when the disc name contains
			// "USB" or "Sdcard".
			vh.mIconIV.setImageResource(R.drawable.pic_hd);
			
			if (discData.getName().contains("USB")) {
				vh.mIconIV.setImageResource(R.drawable.pic_us);
			} else if (discData.getName().contains("Sdcard")) {
				vh.mIconIV.setImageResource(R.drawable.pic_sd);
			}

			if (discData.getReadyState()) {
				// Counts list entries whose mount directory contains "backup". It also finds this
				// disc's 1-based rank among entries named with "HDD0". For example, if this disc
				// is the second "HDD0" entry and two backups exist, the row reads "<backup
				// label>(2)". With one backup the number is left off.
				if (discData.IsBackupDisc()) {
					int backupdisc=0;
					int order = 0;
					for (int i = 0; i < mList.size(); i++) {
						if (mList.get(i).getMntDir().contains("backup"))
							backupdisc++;
					}

					for (int i = 0; i < mList.size(); i++) {
						if (mList.get(i).getName().contains("HDD0")) {
							order ++;
							if (discData.getId() == mList.get(i).getId())
								break;
						}
					}
					if(backupdisc==1){
						vh.mNameTV.setText(mContext.getText(R.string.action_catlog_backup));
					}else{
						vh.mNameTV.setText(mContext.getText(R.string.action_catlog_backup) + "(" + order + ")");
					}
					
				} else {
					vh.mNameTV.setText(discData.getName());
					if (vh.mNameTV.getText().toString().contains("USB"))
						vh.mNameTV.setText(discData.getName().replace(".hyencrypt", ""));
					// A name containing "Sdcard" is replaced entirely by the localized memory-card
					// string.
					if (vh.mNameTV.getText().toString().contains("Sdcard"))
						vh.mNameTV.setText(discData.getName().replace(discData.getName(),
								mContext.getResources().getString(R.string.setting_defualt_memorycard)));
				}
			} else {
				// Discs that are not ready show a scanning label in place of their name.
				vh.mNameTV.setText(R.string.catlog_scaning);
			}
		}

		return convertView;
	}

	/**
	 * Replaces the backing list by reference and redraws; the next selection clears the previous
	 * one through the stored item, not its position.
	 */
	public void setList(List<CloudObjectData> list) {
		this.mList = list;
		notifyDataSetChanged();
	}

	private static final String TAG = "CatalogAdapter";

	/**
	 * Gives a tap single-select toggle behavior.
	 */
	class OnCheckBoxlistener implements View.OnClickListener {

		private int position;

		public OnCheckBoxlistener(int position) {
			this.position = position;
		}

		/**
		 * A tap on a selected item clears only its own flag and redraws just this view, with no
		 * list refresh. A tap on an unselected item first clears the previously stored item unless
		 * it is the same object. It then stores and flags the new item and refreshes the list, so
		 * the old row's check mark redraws. The listener then gets the position, 1 for selected or
		 * 0 for cleared, and 0.
		 */
		@Override
		public void onClick(View v) {
			int FLAG;
			Log.e(TAG, "onClick -> click   Select Position ID = " + mSelectPositionId);
			if (mList.get(position).isSelected()) {
				mList.get(position).setSelected(false);
				v.setBackgroundResource(R.drawable.icon_file_select_n);
				FLAG = 0;
			} else {
				if (mSelectData != null && mSelectData != mList.get(position)) {
					mSelectData.setSelected(false);
				}
				mSelectPositionId = position;
				mSelectData = mList.get(position);
				mSelectData.setSelected(true);
				v.setBackgroundResource(R.drawable.icon_file_select_s);

				notifyDataSetChanged();
				FLAG = 1;
			}

			if (mOnSelectedCountListener != null) {
				mOnSelectedCountListener.onSelectCount(position, FLAG, 0);
			}

		}
	}

	/**
	 * Created in the constructor and used by getView to detach recycled icon views and to load
	 * image thumbnails.
	 */
	private CloudIconLoader mCloudThumbnaiLoader;

}
