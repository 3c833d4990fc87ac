/*
 * Feeds a whole list of local photos into a single grid row and drives a select-all / cancel-all
 * toggle on that list. getView hands the full list, listener, label and fragment to the row's
 * UploadImageTimeAxisGridView. Tapping the label runs onClick, which sets or clears every photo's
 * selection flag according to the label's current text. It reports each photo's change to the
 * OnSelectCountListener and then redraws the grid.
 */
package com.n2.familycloud.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.n2.familycloud.R;
import com.n2.familycloud.data.LocalFileData;
import com.n2.familycloud.inface.OnSelectCountListener;
import com.n2.familycloud.ui.fragment.UploadBaseFragment;
import com.n2.familycloud.ui.util.ThumbnailLoader;
import com.n2.familycloud.ui.view.UploadImageTimeAxisGridView;

import java.util.List;

public class UploadAlbumPhotoAdapter extends BaseAdapter implements View.OnClickListener {
	private Context mContext;
	private List<LocalFileData> localFileData;
	private OnSelectCountListener onSelectCountListener;
	private LayoutInflater inflater;
	private ThumbnailLoader thumbnailLoader;
	private TextView textView;
	private ImageView imageView;
	private UploadBaseFragment mUploadBaseFragment;
	
	
	/**
	 * Makes this adapter the click listener of textView, so tapping that label runs onClick below;
	 * textView must not be null.
	 */
	public UploadAlbumPhotoAdapter(List<LocalFileData> mLocalImageTimeData ,Context mContext,ThumbnailLoader thumbnailLoader, TextView textView, ImageView imageView,UploadBaseFragment mUploadBaseFragment,OnSelectCountListener onSelectCountListener) {
		this.mContext = mContext;
		this.localFileData = mLocalImageTimeData;
		this.inflater = LayoutInflater.from(mContext);
		this.thumbnailLoader = thumbnailLoader;
		this.textView = textView;
		this.imageView = imageView;
		this.mUploadBaseFragment = mUploadBaseFragment;
		this.onSelectCountListener = onSelectCountListener;
		this.textView.setOnClickListener(this);
	}

	@Override
	public int getCount() {
		// Exactly one row, so position is 0 in getView and the entire list is laid out inside that
		// row's grid.
		return 1;
	}

	@Override
	public Object getItem(int position) {
		return localFileData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if (convertView == null) {
			convertView = this.inflater.inflate(R.layout.item_upload_album_photo, null);
			viewHolder = new ViewHolder(convertView);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		viewHolder.gridview_albumPhoto.setList2(localFileData, onSelectCountListener, position, textView, mUploadBaseFragment);
		return convertView;
	}
	
	class ViewHolder {
		private UploadImageTimeAxisGridView gridview_albumPhoto;

		public ViewHolder(View convertView) {
			gridview_albumPhoto = (UploadImageTimeAxisGridView) convertView
					.findViewById(R.id.upload_albumPhoto_gridview);
		}
	}

	@Override
	public void onClick(View v) {
		// The mode comes from comparing the label with the choose_all and choose_allCancel
		// strings; a label matching neither changes no flag and calls no listener, but the list
		// still redraws.
		String str = textView.getText().toString();
		for (int j = 0; j < localFileData.size(); j++) {
			// Each photo reports its own change: 1 or -1, or 0 when it stays as it was.
			int selectCount = 0;
			if (str.equals(mContext.getString(R.string.choose_all))) {
				// True only for a photo not yet selected.
				if (!localFileData.get(j).isSelector() == true) {
					localFileData.get(j).setIsSelector(true);
					selectCount = 1;
				}
				// Called for every photo, with 0 when unchanged; with photos [selected,
				// unselected, unselected] select-all reports deltas 0, 1, 1, a net gain of 2 out
				// of 3.
				onSelectCountListener.onSelectCount(j, selectCount, localFileData.size());
			}
			if (str.equals(mContext.getString(R.string.choose_allCancel))) {
				if (localFileData.get(j).isSelector() == true) {
					localFileData.get(j).setIsSelector(false);
					selectCount = -1;
				}
				onSelectCountListener.onSelectCount(j, selectCount, localFileData.size());
			}
		}
		// Redraws the grid so it shows the new flags; the label text is not changed here.
		notifyDataSetChanged();
	}
}
