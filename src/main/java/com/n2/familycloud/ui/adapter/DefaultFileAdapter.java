/*
 * An adapter that lists an array of File objects, one row per file, showing each file's name.
 * setFile replaces the array and redraws. setFiles replaces it without redrawing, so update must
 * be called afterwards.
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
import com.n2.familycloud.data.LocalObjectData;

import java.io.File;
import java.util.List;

public class DefaultFileAdapter extends BaseAdapter {
	@SuppressWarnings("unused")
	private static final String TAG = "FileAdapter";
	private List<LocalObjectData> mList;

	private LayoutInflater mLif;
	/**
	 * May be null, in which case getCount reports 0 rows. getItem and getView index it directly,
	 * so positions must be below its length.
	 */
	private File[] mFile;

	public DefaultFileAdapter(Context mContext, File[] mFile) {
		this.mFile = mFile;
		this.mLif = LayoutInflater.from(mContext);
	}
	public void setFile(File[] mFile) {
		this.mFile = mFile;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mFile == null ? 0 : mFile.length;
	}

	@Override
	public File getItem(int position) {
		return mFile[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mLif.inflate(R.layout.default_download_item, null);
			holder.imgView = (ImageView) convertView
					.findViewById(R.id.default_download_thumb_default_dir);
			holder.tvNameView = (TextView) convertView
					.findViewById(R.id.default_download_tv_name);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Only the name is bound, so the image view keeps whatever its layout defines.
		holder.tvNameView.setText(mFile[position].getName());

		return convertView;
	}

	public void update() {
		notifyDataSetChanged();
	}

	class ViewHolder {
		ImageView imgView;
		TextView tvNameView;

	}
    public void setList(List<LocalObjectData> list){
        if(list != null){
            this.mList = list;
            notifyDataSetChanged();
        }
    }

	/**
	 * This does not notify the list, so rows keep the old array's layout until update or setFile
	 * is called.
	 */
	public void setFiles(File[] files){
		this.mFile = files;
	}
	
}
