/*
 * Binds a mixed list of folders, files and storage discs to list rows, picking one of three row
 * layouts by item type and tracking which items the user has ticked. Tick clicks and selectAll
 * update each item's selected flag and mSelectCount, then report the count and the selectable
 * maximum to the OnSelectCountListener. getSelectData and the two folder checks read the same
 * flags back. setArrows decides which built-in folders are fixed and unselectable, and getView,
 * getMaxCount and selectAll all consult it. downloadFinished takes a JSON notice and refreshes the
 * list on the Activity's UI thread when the finished file is on show.
 */
package com.n2.familycloud.ui.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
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
import com.n2.familycloud.appliation.HybroadApplication;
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

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CatalogAdapter extends BaseAdapter {

	private final static String TAG = "CatalogAdapter";

	/**
	 * Number of ticked items as kept by the click listener and selectAll; being public, other
	 * classes can read or change it directly.
	 */
	public int mSelectCount = 0;
	/**
	 * When true, every row shows the more icon and hides the tick box, whatever its type.
	 */
	private boolean mHidestate = false;

	private Context mContext;
	private LayoutInflater mInflater;
	private List<CloudObjectData> mList;
	private CloudIconLoader mCloudThumbnaiLoader;
	private OnSelectCountListener mOnSelectedCountListener;
	private HybroadApplication mApplication;
	/**
	 * Enables section headers above file rows and also turns every folder's tick box into the more
	 * drawable.
	 */
	private boolean mShowItemHeaderEnable = false;
	private boolean mDiscState = false;

	/**
	 * Cache for setArrows: the mount dir last looked up and the user folder ID the database
	 * returned for it, so the lookup only reruns when the mount dir changes.
	 */
	private String mCurrentMntDir = "";
	private int mCurrentUserFoderID = 0;
	/**
	 * When set, any type 202 notice in downloadFinished refreshes the list without matching a
	 * file.
	 */
	private boolean mIsUsbDisc = false;
	private SharedPreferences mRebuildSp;



	/**
	 * Must be called before a disc row is bound, since getView reads the box nick name from it.
	 */
	public void setmApplication(HybroadApplication application){
		this.mApplication = application;
	}

	public CatalogAdapter(Context context, List<CloudObjectData> list,
			OnSelectCountListener onSelectedCountListener, boolean hidestate) {
		this(context, list, onSelectedCountListener, hidestate, false, false);
	}

	public CatalogAdapter(boolean discSatte, Context context, List<CloudObjectData> list,
						  OnSelectCountListener onSelectedCountListener) {
		this(context, list, onSelectedCountListener, false, false, discSatte);
	}

	public CatalogAdapter(Context context, List<CloudObjectData> list, boolean showItemHeaderEnable,
			OnSelectCountListener onSelectedCountListener) {
		this(context, list, onSelectedCountListener, false, showItemHeaderEnable, false);
	}

	public CatalogAdapter(Context context, List<CloudObjectData> list, OnSelectCountListener onSelectedCountListener) {
		this(context, list, onSelectedCountListener, false, false, false);
	}

	/**
	 * Every other constructor delegates here with the unused flags set to false; each adapter gets
	 * its own thumbnail loader and preferences handle.
	 */
	public CatalogAdapter(Context context, List<CloudObjectData> list,
						  OnSelectCountListener onSelectedCountListener, boolean hidestate,
						  boolean showItemHeaderEnable, boolean discState) {
		super();
		this.mContext = context;
		this.mInflater = LayoutInflater.from(mContext);
		this.mList = list;
		this.mOnSelectedCountListener = onSelectedCountListener;
		this.mCloudThumbnaiLoader = new CloudIconLoader(mContext);
		this.mHidestate = hidestate;
		this.mShowItemHeaderEnable = showItemHeaderEnable;
		this.mDiscState = discState;
		this.mRebuildSp = mContext.getSharedPreferences("n2_rebuild",Context.MODE_PRIVATE);
	}

	public void setIsUsbDisc(boolean isUsbDisc) {
		mIsUsbDisc = isUsbDisc;
	}

	public boolean getIsUsbDisc() {
		return mIsUsbDisc;
	}

	public void setHideState(boolean hideState) {
		mHidestate = hideState;
	}

	/**
	 * Reacts only to type 202. For a USB disc it refreshes at once; otherwise it resolves the
	 * notice's ice path to a mount dir and database file ID and refreshes only when a listed item
	 * matches both, stopping at the first match. A null path, null mount dir or ID of -1 ends it
	 * without a refresh, and malformed JSON is only printed. mContext must be an Activity, since
	 * the refresh is posted through runOnUiThread.
	 */
	public void downloadFinished(String content) {
		try {
			JSONObject object = new JSONObject(content);
			int type = ParseAppCommand.getType(object);
			if (type == 202) {

				if (mIsUsbDisc) {
					((Activity) mContext).runOnUiThread(new Runnable() {

						@Override
						public void run() {
							notifyDataSetChanged();
						}
					});
					return;
				}

				String icePath = ParseAppCommand.getIcePath(type, object);
				if (icePath == null)
					return;
				String mntDir = ParseAppCommand.getMntDir(icePath);
				if (mntDir == null)
					return;
				int fileID = N2Database.getFileID(icePath);
				if (fileID == -1)
					return;

				for (int i = 0; i < mList.size(); i++) {
					if (mList.get(i).getId() == fileID && mntDir.equals(mList.get(i).getMntDir())) {

						((Activity) mContext).runOnUiThread(new Runnable() {

							@Override
							public void run() {
								notifyDataSetChanged();
							}
						});
						return;
					}
				}

			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Counts the items a user can tick: every file and disc, plus folders that setArrows does not
	 * mark as fixed. A list holding the Pictures upload folder under the user folder, one other
	 * folder and two files gives 3.
	 */
	public int getMaxCount() {
		int size = 0;
		for (int i = 0; i < mList.size(); i++) {
			if (!(mList.get(i) instanceof CloudFolderData)
					|| !setArrows((CloudFolderData) mList.get(i))) {
				size++;
			}
		}
		return size;
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	/**
	 * Collects items whose selected flag is set, in list order; a null list yields an empty
	 * result.
	 */
	public List<CloudObjectData> getSelectData() {

		List<CloudObjectData> list = new ArrayList<CloudObjectData>();
		if(mList!=null){
			for (int i = 0; i < mList.size(); i++) {
				if (mList.get(i).isSelected()) {
					list.add(mList.get(i));
				}
			}
		}
		Log.i(TAG, "getSelectData -> size:" + list.size());
		Log.e(TAG,"---> buttomView get data from here？？？？？------list-------"+list);
		return list;
	}

	/**
	 * True as soon as one selected item is a folder; false with no selection or a null list.
	 */
	public boolean isContainsFolder() {
		if(mList!=null){
			for (int i = 0; i < mList.size(); i++) {
				CloudObjectData data = mList.get(i);
				if (data.isSelected() && data instanceof CloudFolderData) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Returns true only if each selected item is a folder the database reports as having no
	 * contents. A selected file or a non-empty folder returns false at once; with nothing
	 * selected, or a null list, the result is true.
	 */
	public boolean isNotEmptyFolder() {
		if(mList!=null){
			for (int i = 0; i < mList.size(); i++) {

				CloudObjectData data = mList.get(i);

				if (data.isSelected() && data instanceof CloudFolderData) {

					List<CloudObjectData> data_folder = N2Database.getDataByFolder(data.getMntDir(), data
							.getId(), false, null);
					Log.e(TAG,"--->tang----isNotEmptyFolder-------"+false+"-------");
					if (data_folder.size() != 0) {
						return false;
					}
				} else if(data.isSelected() && data instanceof CloudFileData){
					return false;
				}

			}
		}
		Log.e(TAG,"--->tang----isNotEmptyFolder-------"+true+"-------");
		return true;
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Caches a row's child views so recycled rows skip findViewById; mDefaultProgressDrawable
	 * keeps the bar's layout drawable so it can be restored after a low-space colour.
	 */
	class ViewHolder {
		TextView mNameTV;
		TextView mFileSizeTV;
		TextView mDateTV;
		RelativeLayout mFolderRL;
		RelativeLayout mFileRL;
		TextView mFolderCountTV;
		ImageView mIconIV;
		ImageView mLabelIV;
		ImageView mDownIV;
		ImageView mSecletedIV;
		ProgressBar mProgress;
		Drawable mDefaultProgressDrawable;
		TextView mInformation;
		TextView mItemHeader;
		TextView mSpaceHint;
		ImageView mMoreImageView;
		RelativeLayout mDiscRL;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder vh;
		// A fresh row is inflated and its holder stored as the tag; a recycled row reuses the
		// holder, and its icon view goes to the loader's removerView before being bound again.
		if (convertView == null) {
			vh = new ViewHolder();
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
			vh.mDefaultProgressDrawable = vh.mProgress.getProgressDrawable();
			vh.mInformation = (TextView) convertView.findViewById(R.id.catalog_item_textview_information);
			vh.mItemHeader = (TextView) convertView.findViewById(R.id.textview_listview_item_header);
			vh.mSpaceHint = (TextView) convertView.findViewById(R.id.catalog_item_textview_space_notenough);
			vh.mMoreImageView = (ImageView) convertView.findViewById(R.id.catalog_item_imageview_more);
			vh.mDiscRL = (RelativeLayout) convertView.findViewById(R.id.catalog_item_disc_rl);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
			mCloudThumbnaiLoader.removerView(vh.mIconIV);
		}

		// Reset for every row, since only file rows with headers enabled turn it back on.
		vh.mItemHeader.setVisibility(View.GONE);

		if (mList.get(position) instanceof CloudFolderData) {
			CloudFolderData data = (CloudFolderData) mList.get(position);

			vh.mFileRL.setVisibility(View.GONE);
			vh.mDiscRL.setVisibility(View.GONE);
			vh.mFolderRL.setVisibility(View.VISIBLE);

			vh.mLabelIV.setVisibility(View.GONE);
			vh.mDownIV.setVisibility(View.GONE);
			vh.mMoreImageView.setVisibility(View.GONE);
			vh.mSecletedIV.setVisibility(View.VISIBLE);
			vh.mIconIV.setImageResource(R.drawable.catalog_folder);
			vh.mFolderCountTV.setText(data.getCTime());
			vh.mNameTV.setText(data.getName().replace(".hyencrypt", ""));

			if (data.isSelected()) {
				vh.mSecletedIV.setBackgroundResource(R.drawable.icon_file_select_s);
			} else {
				vh.mSecletedIV.setBackgroundResource(R.drawable.icon_file_select_n);
			}

			// Fixed folders, and all folders while headers are enabled, show the more drawable
			// instead of the tick and take no clicks; this overrides the background set just
			// above.
			if (setArrows(data)) {
				vh.mSecletedIV.setBackgroundResource(R.drawable.catalog_more);
				vh.mSecletedIV.setOnClickListener(null);
			} else if (mShowItemHeaderEnable) {
				vh.mSecletedIV.setBackgroundResource(R.drawable.catalog_more);
				vh.mSecletedIV.setOnClickListener(null);
			} else {
				vh.mSecletedIV.setOnClickListener(new OnCheckBoxlistener(position));
			}
			vh.mNameTV.setText(data.getName());
		} else if (mList.get(position) instanceof CloudFileData) {

			CloudFileData data = (CloudFileData) mList.get(position);

			vh.mFileRL.setVisibility(View.VISIBLE);
			vh.mDiscRL.setVisibility(View.GONE);
			vh.mFolderRL.setVisibility(View.GONE);
			vh.mMoreImageView.setVisibility(View.GONE);
			vh.mSecletedIV.setVisibility(View.VISIBLE);
			// Strips the encryption suffix and the "<id>^" prefix, so an item with ID 42 named
			// "42^a.jpg.hyencrypt" shows as "a.jpg".
			vh.mNameTV.setText(data.getName().replace(".hyencrypt", "").replace(data.getId() + "^", ""));
			vh.mFileSizeTV.setText(StringUtils.fileSizeFormat(data.getSize()));
			vh.mDateTV.setText(data.getCTime());

			if (mShowItemHeaderEnable) {
				if (data.getHeader() != null) {
					vh.mItemHeader.setText(data.getHeader());

					// The header is only shown when it differs from the previous item's header
					int nextItemPosition = position - 1;
					// The first row always shows its header; when the previous item is not a file,
					// visibility stays GONE from the reset above.
					if (nextItemPosition >= 0) {

						CloudObjectData nextItem = mList.get(nextItemPosition);
						if (nextItem instanceof CloudFileData) {

							String nextItemHeader = ((CloudFileData) nextItem).getHeader();
							if (data.getHeader().equals(nextItemHeader)) {
								vh.mItemHeader.setVisibility(View.GONE);
							} else {
								vh.mItemHeader.setVisibility(View.VISIBLE);
							}
						}
					} else {
						vh.mItemHeader.setVisibility(View.VISIBLE);
					}
				} else {
					vh.mItemHeader.setVisibility(View.GONE);
				}
			}

			// File rows are always tickable, with the listener bound to this position.
			vh.mSecletedIV.setOnClickListener(new OnCheckBoxlistener(position));

			if (data.getLabels() != null && data.getLabels().length() > 0) {
				vh.mLabelIV.setImageResource(R.drawable.catalog_labels_s);
				vh.mLabelIV.setVisibility(View.VISIBLE);
			} else {
				vh.mLabelIV.setVisibility(View.GONE);
			}

			if (DownloadUtil.isDownloaded(mContext, data)) {
				vh.mDownIV.setImageResource(R.drawable.catalog_download_s);
				vh.mDownIV.setVisibility(View.VISIBLE);
			} else {
				vh.mDownIV.setVisibility(View.GONE);
			}

			// The type picks the generic icon; only images (type 3) then ask the thumbnail loader
			// to replace it.
			if (data.getType() == 1) {
				vh.mIconIV.setImageResource(FileIconManager.getFileIcon(
						DataType.Audio, data.getName().replace(".hyencrypt", "")));
			} else if (data.getType() == 2) {
				vh.mIconIV.setImageResource(FileIconManager.getFileIcon(
						DataType.Video, data.getName().replace(".hyencrypt", "")));
			} else if (data.getType() == 3 && mCloudThumbnaiLoader != null) {
				vh.mIconIV.setImageResource(FileIconManager.getFileIcon(
						DataType.Image, data.getName().replace(".hyencrypt", "")));
				mCloudThumbnaiLoader.loadThumbnail(mList.get(position), vh.mIconIV);
			} else {
				vh.mIconIV.setImageResource(FileIconManager.getFileIcon(
						DataType.Document, data.getName().replace(".hyencrypt", "")));
			}

			if (data.isSelected()) {
				vh.mSecletedIV.setBackgroundResource(R.drawable.icon_file_select_s);
			} else {
				vh.mSecletedIV.setBackgroundResource(R.drawable.icon_file_select_n);
			}
		} else if(mList.get(position) instanceof CloudDiscData){

			CloudDiscData data = (CloudDiscData) mList.get(position);

			vh.mFileRL.setVisibility(View.GONE);
			vh.mDiscRL.setVisibility(View.VISIBLE);
			vh.mFolderRL.setVisibility(View.GONE);
			vh.mLabelIV.setVisibility(View.GONE);
			vh.mDownIV.setVisibility(View.GONE);
			vh.mMoreImageView.setVisibility(View.VISIBLE);
			vh.mSecletedIV.setVisibility(View.GONE);

			// The bar shows the used share in percent via integer division. For 30 free of 200
			// total, temp is 3000, process 15 and the bar 85; 10 free gives 5 and the yellow hint,
			// 1 free gives 0 and the red one.
			int remainSpace = data.getFreeSize();
			int totalSpace = data.getTotalSize();
			int temp = remainSpace * 100;

			// A total of 0 makes the division throw; the empty catch then leaves the bar, its
			// drawable and the hint as the row last had them.
			try {
				int process = (temp / totalSpace);
				vh.mProgress.setProgress(100 - process);

				// Free share of 2 to 10 percent shows the yellow hint; 1 percent or less shows the
				// red one. Above 10 percent the hint is hidden and the original drawable restored.
				if (process <= 10 && process > 1) {
					vh.mSpaceHint.setVisibility(View.VISIBLE);
					vh.mSpaceHint.setText(R.string.catalog_progress_notenough);
					vh.mSpaceHint.setTextColor(Color.parseColor("#f8d173"));
					vh.mProgress.setProgressDrawable(mContext.getResources().getDrawable(
							R.drawable.progress_mine_capacity_change));
				} else if (process <= 1) {
					vh.mSpaceHint.setVisibility(View.VISIBLE);
					vh.mSpaceHint.setText(R.string.catalog_progress_heavy_notenough);
					vh.mSpaceHint.setTextColor(Color.parseColor("#fb443b"));
					vh.mProgress.setProgressDrawable(mContext.getResources().getDrawable(
							R.drawable.progress_mine_capacity_notenough));
				} else {
					vh.mSpaceHint.setVisibility(View.GONE);
					vh.mProgress.setProgressDrawable(vh.mDefaultProgressDrawable);
				}

			}catch(Exception e){};

			// Shows used over total space, each formatted by discContianer.
			String information = StringUtils.discContianer(totalSpace - remainSpace)+"/"+StringUtils.discContianer(totalSpace);

			vh.mInformation.setText(information);

			// Hard disc icon by default, replaced when the name contains USB or Sdcard.
			vh.mIconIV.setImageResource(R.drawable.pic_hd);

			if (data.getName().contains("USB")) {
				vh.mIconIV.setImageResource(R.drawable.pic_us);
			} else if (data.getName().contains("Sdcard")) {
				vh.mIconIV.setImageResource(R.drawable.pic_sd);
			}


			if (data.getReadyState()) {

				// Backup discs are shown as "Backup", followed by the disc number when there are several
				if (data.IsBackupDisc()) {
					// size counts items whose mount dir contains backup; basicNum is this disc's
					// 1-based place among items named HDD0, counting up to its ID. With two backup
					// discs, the second HDD0 entry shows the backup label followed by (2).
					int size = 0;
					int basicNum = 0;
					for (int i = 0; i < mList.size(); i++) {
						if (mList.get(i).getMntDir().contains("backup"))
							size++;
					}
					for (int i = 0;i < mList.size(); i++){
						if (mList.get(i).getName().contains("HDD0")){
							basicNum++;
							if (data.getId() == mList.get(i).getId()){
								break;
							}
						}
					}
					if (size == 1) {
						vh.mNameTV.setText(mContext.getText(R.string.action_catlog_backup));
					} else {
						vh.mNameTV.setText(mContext.getText(R.string.action_catlog_backup)+"("+basicNum+ ")");
					}

				} else {

					// USB names lose the encryption suffix; any name containing Sdcard is replaced
					// wholesale by the memory card string.
					vh.mNameTV.setText(data.getName());

					if(vh.mNameTV.getText().toString().contains("USB")){
						vh.mNameTV.setText(data.getName().replace(".hyencrypt", ""));
					}

					if(vh.mNameTV.getText().toString().contains("Sdcard")){
						vh.mNameTV.setText(data.getName().replace(data.getName(),mContext.getResources().getString(R.string.setting_defualt_memorycard)));
					}
				}

			} else {

				// A disc that is not ready shows the scanning text instead of its name.
				vh.mNameTV.setText(R.string.catlog_scaning);
			}
			mRebuildSp.getString("Rebuilding"+mApplication.getBoxNickName()+mList.get(position).getMntDir(), "");

		}

		Log.i(TAG, "" + mHidestate);
		// Applied after the type branches so it overrides every row type.
		if (mHidestate) {
			vh.mMoreImageView.setVisibility(View.VISIBLE);
			vh.mSecletedIV.setVisibility(View.GONE);
		}

		return convertView;
	}

	/**
	 * Toggles the item at the position captured when the row was bound, redraws only the clicked
	 * view, moves mSelectCount by one and reports position, count and getMaxCount to the listener.
	 * It calls no notifyDataSetChanged, so other rows are not rebound.
	 */
	class OnCheckBoxlistener implements View.OnClickListener {

		private int mPosition;

		public OnCheckBoxlistener(int position) {
			super();
			this.mPosition = position;
		}

		@Override
		public void onClick(View view) {
			Log.e(TAG, "onClick -> click");
			if (mList.get(mPosition).isSelected()) {
				mList.get(mPosition).setSelected(false);
				view.setBackgroundResource(R.drawable.icon_file_select_n);
				mSelectCount--;
			} else {
				mList.get(mPosition).setSelected(true);
				view.setBackgroundResource(R.drawable.icon_file_select_s);
				mSelectCount++;
			}


			if (mOnSelectedCountListener != null) {
				mOnSelectedCountListener.onSelectCount(mPosition, mSelectCount, getMaxCount());
			}

		}
	}

	/**
	 * Sets the flag on selectable items only, so fixed folders keep their state. mSelectCount
	 * becomes the selectable count when selecting and 0 when clearing; the listener is told
	 * position 0, then all rows are rebound.
	 */
	public void selectAll(boolean isSelect) {

		int size = 0;
		for (int i = 0; i < mList.size(); i++) {
			if (!(mList.get(i) instanceof CloudFolderData)
					|| !setArrows((CloudFolderData) mList.get(i))) {

				mList.get(i).setSelected(isSelect);

				if (isSelect) {
					size++;
				}
			}
		}

		mSelectCount = size;
		if (mOnSelectedCountListener != null) {
			mOnSelectedCountListener.onSelectCount(0, mSelectCount, getMaxCount());
		}

		notifyDataSetChanged();
	}

	/**
	 * Replaces the list reference and rebinds; selection flags travel with the items and
	 * mSelectCount is left as it was.
	 */
	public void setList(List<CloudObjectData> list) {
		this.mList = list;
		notifyDataSetChanged();
	}

	/**
	 * Decides whether a folder is fixed: drawn with the more drawable, not tickable and left out
	 * of getMaxCount and selectAll. Directly under its mount dir's user folder, the Pictures,
	 * Video, Music and Doc upload folders, the public folder and the copy folder are fixed.
	 * Elsewhere only the public folder, the copy folder, TDDOWNLOAD and ARDOWNLOAD are, and only
	 * with folder ID 1. A null mount dir gives false.
	 */
	private boolean setArrows(CloudFolderData data) {

		boolean needDo = false;

		String mntDir = data.getMntDir();

		if(mntDir != null) {

			// The database lookup runs only when the mount dir differs from the cached one.
			if (!mntDir.equals(mCurrentMntDir)) {
				mCurrentUserFoderID = N2Database.getUserFolderID(mntDir);
				mCurrentMntDir = mntDir;
			}

			if (data.getFolderID() == mCurrentUserFoderID) {

				String folderName = data.getName();

				Log.i(TAG, "name:" + folderName + " data.getFolderID():" + data.getFolderID() + " mCurrentUserFoderID:" + mCurrentUserFoderID);

				if (folderName.equals(mContext.getString(R.string.upload_Pictures)))
					needDo = true;
				else if (folderName.equals(mContext.getString(R.string.upload_Video)))
					needDo = true;
				else if (folderName.equals(mContext.getString(R.string.upload_Music)))
					needDo = true;
				else if (folderName.equals(mContext.getString(R.string.upload_Doc)))
					needDo = true;
				else if(folderName.equals(mContext.getString(R.string.public_folder)))
					needDo = true;
				else if(folderName.equals(mContext.getString(R.string.nearlyfile_copy)))
					needDo = true;

			}
			else {
				// Trimmed here, unlike the user-folder branch, so names with surrounding spaces
				// still match.
				String folderName = data.getName().trim();

				Log.i(TAG, "name:" + folderName + " data.getFolderID():" + data.getFolderID()+ " mCurrentUserFoderID:" + mCurrentUserFoderID);

				if(folderName.equals(mContext.getString(R.string.public_folder)))
					needDo = data.getFolderID() != 1 ? false : true;
				else if(folderName.equals(mContext.getString(R.string.nearlyfile_copy)))
					needDo = data.getFolderID() != 1 ? false : true;
				else if(folderName.equals("TDDOWNLOAD"))
					needDo = data.getFolderID() != 1 ? false : true;
				else if(folderName.equals("ARDOWNLOAD"))
					needDo = data.getFolderID() != 1 ? false : true;
			}
		}

		return needDo;
	}

}
