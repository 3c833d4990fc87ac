/*
 * Shows a list of cloud folders and files with a select toggle on each row, and reports selection
 * totals to an OnSelectCountListener. Rows are recycled through a Holder tag. Folders show a label
 * icon and an item count, while files show name, size, creation time, a type-based icon, a label
 * marker and a downloaded marker. setSelectAll and the per-row toggle both change the selected
 * flag on the shared list items and then report the selected and total counts, where a folder
 * weighs as many items as its count. downloadFinished takes a JSON message and redraws the list on
 * the UI thread when the message names a file in the list.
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

public class LabaleAdapter extends BaseAdapter {
	
	private static final String TAG = "FolderAdapter";
	
	private Context mContext;
	private List<CloudObjectData> mList;
	private CloudIconLoader mCloudThumbnaiLoader;
	private OnSelectCountListener mOnSelectCountListener;
	
	/**
	 * Leaves the list null, so getCount and every other list reader depend on the three-argument
	 * constructor.
	 */
	public LabaleAdapter(Context context) {
		mContext = context;
	}
	
	public LabaleAdapter(Context context,List<CloudObjectData> list,
			OnSelectCountListener listener) {
		mContext = context;
		mList = list;
		mOnSelectCountListener = listener;;
	}
	
	/**
	 * Only items whose flag differs are changed; the listener then gets position 0 with the
	 * recomputed totals, and notifyDataSetChanged redraws every row's select icon.
	 */
	public void setSelectAll(boolean isSelectAll) {
		for (int i = 0; i < mList.size(); i++) {
			if (mList.get(i).isSelected() == isSelectAll) {
				continue;
			}
			
			mList.get(i).setSelected(isSelectAll);
		}
		
		if (mOnSelectCountListener != null) {
			mOnSelectCountListener.onSelectCount(0, getSelectCount(), getDataCount());
		}
		
		notifyDataSetChanged();
	}
	
	/**
	 * Acts only on messages whose type is 202. The path from the message must resolve to a mount
	 * dir and to a database file id, where -1 means not found. The first non-folder item matching
	 * both id and mount dir triggers a redraw, so getView checks DownloadUtil.isDownloaded again
	 * for the rows.
	 */
	public void downloadFinished(String json) {
		try {
			JSONObject jo = new JSONObject(json);
			int result = ParseAppCommand.getType(jo);
			if (result == 202) {
				String path = ParseAppCommand.getIcePath(result, jo);
				if (path == null) {
					return;
				}
				
				String mntdir = ParseAppCommand.getMntDir(path);
				if (mntdir == null) {
					return;
				}
				
				int id = N2Database.getFileID(path);
				if (id == -1) {
					return;
				}
				
				for (int i = 0; i < mList.size(); i++) {
					if (mList.get(i).getId() == id) {
						if (mntdir.equals(mList.get(i).getMntDir())) {
							// A folder with the same id and mount dir is skipped and the search
							// goes on.
							if (mList.get(i) instanceof CloudFolderFileData) {
								continue;
							}
							((Activity) mContext).runOnUiThread(new Runnable() {
								@Override
								public void run() {
									notifyDataSetChanged();
								}
							});
							// Stops after the first match, so at most one redraw is posted per
							// message.
							return;
						}
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Example: a selected folder with count 5 plus two selected files gives 7; unselected items
	 * add nothing.
	 */
	private int getSelectCount() {
		int count = 0;
		for (int i = 0; i < mList.size(); i++) {
			if (mList.get(i).isSelected()) {
				if (mList.get(i) instanceof CloudFolderFileData) {
					CloudFolderFileData cffd = (CloudFolderFileData) mList.get(i);
					count += cffd.getCount();
				} else {
					count++;
				}
			}
		}
		
		return count;
	}
	
	/**
	 * Uses the same weighting as getSelectCount but counts every item regardless of selection, so
	 * the listener gets selected and total counts on one scale.
	 */
	private int getDataCount() {
		int count = 0;
		for (int i = 0; i < mList.size(); i++) {
			if (mList.get(i) instanceof CloudFolderFileData) {
				CloudFolderFileData cffd = (CloudFolderFileData) mList.get(i);
				count += cffd.getCount();
			} else {
				count++;
			}
		}
		return count;
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int arg0) {
		return mList.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}

	public class Holder {
		private ImageView mImage;
		private ImageView mDownIV;
		private ImageView mLabelIV;
		private TextView mHeader;
		private TextView mName;
		private TextView mDate;
		private TextView mSize;
		private ImageView mSelectStatus;
	}
	
	@SuppressLint("InflateParams") @Override
	public View getView(int position, View convertView, ViewGroup arg2) {
		final Holder mHolder;
		if (convertView == null) {
			mHolder = new Holder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.listview_item_catlog_file_adapter, null);
			mHolder.mDownIV = (ImageView)convertView.findViewById(R.id.imageview_listview_item_file_download);
			mHolder.mLabelIV = (ImageView)convertView.findViewById(R.id.imageview_listview_item_file_lock);
			mHolder.mImage = (ImageView)convertView.findViewById(R.id.imageview_listview_item_file);
			mHolder.mHeader = (TextView)convertView.findViewById(R.id.textview_listview_item_header);
			mHolder.mName = (TextView)convertView.findViewById(R.id.textview_listview_item_file_name);
			mHolder.mDate = (TextView)convertView.findViewById(R.id.textview_listview_item_file_time_year);
			mHolder.mSize = (TextView)convertView.findViewById(R.id.textview_listview_item_file_size);
			mHolder.mSelectStatus = (ImageView)convertView.findViewById(R.id.imageview_listview_item_catalog_file_select);
			convertView.setTag(mHolder);
		} else {
			mHolder = (Holder)convertView.getTag();
		}
		
		// The header view is hidden for every row this adapter binds.
		mHolder.mHeader.setVisibility(View.GONE);
		if (mList.get(position) instanceof CloudFolderFileData) {
			CloudFolderFileData cffd = (CloudFolderFileData) mList.get(position);
			
			mHolder.mImage.setBackgroundResource(R.drawable.icon_add_labels_s);
			mHolder.mName.setText(cffd.getDisplayName());
			// The stored count is shown first; a count of 0 blanks the text and passes the view
			// and folder to ObtainCountUitl.getCount to fill it in.
			ObtainCountUitl.removeView(mHolder.mSize);
			mHolder.mSize.setText(String.valueOf(cffd.getCount()));
			if (cffd.getCount() == 0) {
				mHolder.mSize.setText("");
				ObtainCountUitl.getCount(mHolder.mSize, cffd);
			}
			
			mHolder.mSelectStatus.setVisibility(View.VISIBLE);
			mHolder.mDate.setVisibility(View.GONE);
			mHolder.mLabelIV.setVisibility(View.GONE);
			mHolder.mDownIV.setVisibility(View.GONE);
			
		} else if (mList.get(position) instanceof CloudFileData) {
			
			CloudFileData cfd = (CloudFileData) mList.get(position);
			
			mHolder.mName.setText(cfd.getName());
			mHolder.mSize.setText(StringUtils.fileSize(cfd.getSize()));
			mHolder.mDate.setText(mList.get(position).getCTime());
			mHolder.mSelectStatus.setVisibility(View.VISIBLE);
			
			// The file type code picks the icon: 1 gives audio, 2 gives video, 3 gives a thumbnail
			// from the cloud loader when one is set, and anything else, including 3 with no
			// loader, gives a document icon. The encryption suffix is removed from the name before
			// it is passed in.
			if (cfd.getType() == 1) {
				mHolder.mImage.setImageResource(FileIconManager.getFileIcon(
						DataType.Audio, cfd.getName().replace(".hyencrpt", "")));
			} else if (cfd.getType() == 2) {
				mHolder.mImage.setImageResource(FileIconManager.getFileIcon(
						DataType.Video, cfd.getName().replace(".hyencrypt", "")));	
			} else if (cfd.getType() == 3 && mCloudThumbnaiLoader != null) {
				mCloudThumbnaiLoader.loadThumbnail(mList.get(position), mHolder.mImage);
			} else {
				mHolder.mImage.setImageResource(FileIconManager.getFileIcon(
						DataType.Document, cfd.getName().replace(".hyencrpt", "")));
			}
			
			// The marker shows only for a non-null, non-empty label string; otherwise it is
			// hidden, so a recycled row drops a previous file's marker.
			if (cfd.getLabels() != null && cfd.getLabels().length() > 0) {
				mHolder.mLabelIV.setImageResource(R.drawable.catalog_labels_s);
				mHolder.mLabelIV.setVisibility(View.VISIBLE);
			} else {
				mHolder.mLabelIV.setVisibility(View.GONE);
			}
			
			if (DownloadUtil.isDownloaded(mContext, cfd)) {
				mHolder.mDownIV.setImageResource(R.drawable.catalog_download_s);
				mHolder.mDownIV.setVisibility(View.VISIBLE);
			} else {
				mHolder.mDownIV.setVisibility(View.GONE);
			}
			
		}
		
		// Applies to folder and file rows alike.
		if (mList.get(position).isSelected()) {
			mHolder.mSelectStatus.setBackgroundResource(R.drawable.icon_file_select_s);
		} else {
			mHolder.mSelectStatus.setBackgroundResource(R.drawable.icon_file_select_n);
		}
		
		// A fresh listener on each bind captures this row's current position, since a recycled
		// view may have served another position before.
		mHolder.mSelectStatus.setOnClickListener(new OnCheckBoxlistener(position));
		
		return convertView;
	}
	
	class OnCheckBoxlistener implements View.OnClickListener {
		
		private int mPosition;
		
		public OnCheckBoxlistener(int position) {
			mPosition = position;
		}

		@Override
		public void onClick(View arg0) {
			Log.e(TAG, "onClick -> click");
			// Toggles the flag and swaps the icon on the clicked view directly, with no
			// notifyDataSetChanged, then reports the clicked position with recomputed totals.
			if (mList.get(mPosition).isSelected()) {
				mList.get(mPosition).setSelected(false);
				arg0.setBackgroundResource(R.drawable.icon_file_select_n);
			} else {
				mList.get(mPosition).setSelected(true);
				arg0.setBackgroundResource(R.drawable.icon_file_select_s);
			}
			
			if (mOnSelectCountListener != null) {
				mOnSelectCountListener.onSelectCount(mPosition, getSelectCount(), getDataCount());
			}
		}
		
	}
}
