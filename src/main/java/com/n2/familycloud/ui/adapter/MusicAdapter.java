/*
 * Lists folder and file entries with a select icon per row, reporting the selected count and the
 * list size to an OnSelectCountListener. Rows show a name, size, date, label and downloaded
 * markers, plus a section header taken from CloudAudioData when it differs from the row before.
 * downloadFinished takes a JSON message, looks for the matching file in the list by ID and mount
 * dir, and refreshes on the UI thread. Selection flags live on the CloudObjectData entries
 * themselves, so the listener and getView both read the same state.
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
import com.n2.familycloud.data.CloudAudioData;
import com.n2.familycloud.data.CloudFileData;
import com.n2.familycloud.data.CloudFolderFileData;
import com.n2.familycloud.data.CloudObjectData;
import com.n2.familycloud.db.DataType;
import com.n2.familycloud.db.N2Database;
import com.n2.familycloud.db.N2SQLiteHelper;
import com.n2.familycloud.inface.OnSelectCountListener;
import com.n2.familycloud.ui.util.CloudIconLoader;
import com.n2.familycloud.ui.util.DownloadUtil;
import com.n2.familycloud.ui.util.FileIconManager;
import com.n2.familycloud.ui.util.StringUtils;
import com.n2.familycloud.xmpp.ParseAppCommand;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MusicAdapter extends BaseAdapter {
	private N2SQLiteHelper mHelper = null;
	private Context mContext = null;
	private List<CloudObjectData> mList = null;
	private OnSelectCountListener mOnSelectCountListener = null;
	private CloudIconLoader mCloudThumbnaiLoader = null;

	/**
	 * Leaves the list, listener and helper unset; the list must be non-null before any count or
	 * view is asked for.
	 */
	public MusicAdapter(Context mContext) {
		this.mContext = mContext;
	}

	public MusicAdapter(Context context, List<CloudObjectData> list,
			OnSelectCountListener onSelectCountListener) {
		this.mContext = context;
		this.mList = list;
		this.mOnSelectCountListener = onSelectCountListener;
		this.mHelper = N2SQLiteHelper.getIntance(mContext);
	}

	/* 设置全选 */
	public void setSelectAll(boolean selected) {
		// The total reported is mList.size(), so folder entries count toward the maximum just like
		// files.
		for (int i = 0; i < mList.size(); i++) {
			if (mList.get(i).isSelected() != selected) {
				mList.get(i).setSelected(selected);
			}
		}
		if (mOnSelectCountListener != null) {
			mOnSelectCountListener.onSelectCount(0, getSelectCount(),
					mList.size());
		}
		this.notifyDataSetChanged();
	}

	/**
	 * Only handles messages whose type is 202. The ice path is resolved to a mount dir and a
	 * database file ID, and any step that yields null or -1 ends the handling without a refresh.
	 */
	public void downloadFinished(String content) {
		try {
			JSONObject jsonObject = new JSONObject(content);
			int type = ParseAppCommand.getType(jsonObject);
			switch (type) {
			case 202: {
				String icePath = ParseAppCommand
						.getIcePath(type, jsonObject);
				if (icePath != null) {
					String mntDir = ParseAppCommand.getMntDir(icePath);
					if (mntDir != null) {
						int id = N2Database.getFileID(icePath);
						if (id != -1) {
							boolean is = false;
							for (int i = 0; i < mList.size(); i++) {
								// The entry must match both ID and mount dir, so the same ID under
								// another mount does not count; folder entries are skipped.
								if (mList.get(i).getId() == id
										&& mntDir.equals(mList.get(i)
												.getMntDir())
										&& !(mList.get(i) instanceof CloudFolderFileData)) {
									is = true;
									break;
								}
							}
							if (is) {
								((Activity) mContext).runOnUiThread(new Runnable() {
									@Override
									public void run() {
										MusicAdapter.this.notifyDataSetChanged();
									}
								});
							}
						}
					}
				}
			}
				break;
			default:
				break;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/* 获取选择的文件数量 */
	private int getSelectCount() {
		int i = 0;
		for (int k = 0; k < mList.size(); k++) {
			if (mList.get(k).isSelected()) {
				i++;
			}
		}
		return i;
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
		Holder mHolder = null;
		CloudFileData file = (CloudFileData) mList.get(position);
		if (convertView == null) {
			mHolder = new Holder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.listview_item_music_adapter, null);
			mHolder.mDownIV = (ImageView) convertView
					.findViewById(R.id.imageview_listview_item_file_download);
			mHolder.mLabelIV = (ImageView) convertView
					.findViewById(R.id.imageview_listview_item_file_lock);
			mHolder.mImage = (ImageView) convertView
					.findViewById(R.id.imageview_listview_item_file);
			mHolder.mHeader = (TextView) convertView
					.findViewById(R.id.textview_listview_item_header);
			mHolder.mName = (TextView) convertView
					.findViewById(R.id.textview_listview_item_file_name);
			mHolder.mDate = (TextView) convertView
					.findViewById(R.id.textview_listview_item_file_time_year);
			mHolder.mSize = (TextView) convertView
					.findViewById(R.id.textview_listview_item_file_size);
			mHolder.mSelectStatus = (ImageView) convertView
					.findViewById(R.id.imageview_listview_item_catalog_file_select);
			convertView.setTag(mHolder);
		} else {
			mHolder = (Holder) convertView.getTag();
		}
		// A recycled row may still show a header, so it is hidden first and shown again only by
		// the CloudAudioData checks below.
		mHolder.mHeader.setVisibility(View.GONE);
		if (mList.get(position) instanceof CloudFolderFileData) {
			mHolder.mImage.setBackgroundResource(R.drawable.catalog_folder);
			mHolder.mName
					.setText(((CloudFolderFileData) mList.get(position))
							.getDisplayName());
			mHolder.mSize
					.setText(new StringBuilder(String
							.valueOf(((CloudFolderFileData) mList.get(position))
									.getCount())).toString());
			mHolder.mSelectStatus.setVisibility(View.VISIBLE);
			mHolder.mDate.setVisibility(View.GONE);
			mHolder.mLabelIV.setVisibility(View.GONE);
			mHolder.mDownIV.setVisibility(View.GONE);
		} else {
			String fileName = mList.get(position).getName();
			mHolder.mName.setText(fileName);
			mHolder.mSize
					.setText(StringUtils.fileSize(mList.get(position).getSize()));
			mHolder.mDate.setText(mList.get(position).getCTime());
			mHolder.mSelectStatus.setVisibility(View.VISIBLE);
			// The type code picks the icon. Type 3 loads a thumbnail only when a loader is set and
			// otherwise falls to the document icon. The suffix is removed from the name before the
			// icon lookup, so the lookup sees the remaining name.
			if (file.getType() == 1) {
				mHolder.mImage.setImageResource(FileIconManager.getFileIcon(
						DataType.Audio, file.getName().replace(".hyencrpt", "")));
			} else if (file.getType() == 2) {
				mHolder.mImage.setImageResource(FileIconManager.getFileIcon(
						DataType.Video, file.getName().replace(".hyencrypt", "")));
			} else if (file.getType() == 3
					&& mCloudThumbnaiLoader != null) {
				mCloudThumbnaiLoader.loadThumbnail(mList.get(position),
						mHolder.mImage);
			} else {
				mHolder.mImage.setImageResource(FileIconManager.getFileIcon(
						DataType.Document, file.getName().replace(".hyencrpt", "")));
			}
			if (file instanceof CloudAudioData) {
				CloudAudioData data = (CloudAudioData) file;
				if (data.getHeader() != null) {
					mHolder.mHeader.setText(data.getHeader());
					// A header is shown at position 0, or when the previous entry is a
					// CloudFileData whose header is non-null and differs. For headers "A","A","B",
					// only rows 0 and 2 show it. If the previous entry is not a CloudFileData, the
					// row keeps its earlier visibility.
					if ((position - 1) >= 0) {
						if (mList.get(position - 1) instanceof CloudFileData) {
							CloudFileData tmpFile = (CloudFileData) mList
									.get(position - 1);
							if (tmpFile.getHeader() != null
									&& !tmpFile.getHeader().equals(
											data.getHeader())) {
								mHolder.mHeader.setVisibility(View.VISIBLE);
							} else {
								mHolder.mHeader.setVisibility(View.GONE);
							}
						}
					} else {
						mHolder.mHeader.setVisibility(View.VISIBLE);
					}
				} else {
					mHolder.mHeader.setVisibility(View.GONE);
				}
			}
			if (file.getLabels() != null && file.getLabels().length() > 0) {
				mHolder.mLabelIV.setVisibility(View.VISIBLE);
				mHolder.mLabelIV.setImageResource(R.drawable.catalog_labels_s);
			} else {
				mHolder.mLabelIV.setVisibility(View.GONE);
			}
			/* 判断文件是否已经下载 */
			if (DownloadUtil
					.isDownloaded(mContext, file)) {
				mHolder.mDownIV
						.setImageResource(R.drawable.catalog_download_s);
				mHolder.mDownIV.setVisibility(View.VISIBLE);
			} else {
				mHolder.mDownIV.setVisibility(View.GONE);
			}
		}

		if (mList.get(position).isSelected()) {
			mHolder.mSelectStatus
					.setBackgroundResource(R.drawable.icon_file_select_s);
		} else {
			mHolder.mSelectStatus
					.setBackgroundResource(R.drawable.icon_file_select_n);
		}
		/* 选择文件checkbox 监听 */
		mHolder.mSelectStatus.setOnClickListener(new OnCheckBoxlistener(
				position));
		return convertView;
	}

	/**
	 * Caches the row's views in the row tag so recycled rows skip findViewById.
	 */
	public class Holder {
		private TextView mHeader = null;
		private ImageView mLabelIV = null;
		private ImageView mImage = null;
		private ImageView mDownIV = null;
		private TextView mName = null;
		private TextView mDate = null;
		private TextView mSize = null;
		private ImageView mSelectStatus = null;
	}

	class OnCheckBoxlistener implements View.OnClickListener {
		private int mPosition;

		public OnCheckBoxlistener(int mPosition1) {
			mPosition = mPosition1;
		}

		@Override
		public void onClick(View v) {
			if (mList.get(mPosition).isSelected()) {
				mList.get(mPosition).setSelected(false);
				v.setBackgroundResource(R.drawable.icon_file_select_n);
			} else {
				mList.get(mPosition).setSelected(true);
				v.setBackgroundResource(R.drawable.icon_file_select_s);
			}
			if (mOnSelectCountListener != null) {
				mOnSelectCountListener.onSelectCount(mPosition, getSelectCount(),
						mList.size());
			}
		}
	}
}
