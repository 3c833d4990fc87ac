/*
 * Adapts a list of strings to recycled one-line rows. Each row's TextView is stored as the row's
 * tag, so it is found only once. The list is held by reference, and the item id is the position.
 */
package com.n2.familycloud.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.n2.familycloud.R;

import java.util.List;

/**
 * Rows of the Xunlei remote-download devices: one name per row.
 */
public class ThunderRemoteDevceAdapter extends BaseAdapter {
	private Context mContext;
	private List<String> mList;

	public ThunderRemoteDevceAdapter(Context context, List<String> list) {
		mContext = context;
		mList = list;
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
		TextView name;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.thunder_item_listview_remote_device, parent, false);
			name = (TextView) convertView.findViewById(R.id.thunder_remote_device_item);
			// The tag is the TextView itself rather than a holder, so the else branch casts
			// straight back to it.
			convertView.setTag(name);
		} else {
			name = (TextView) convertView.getTag();
		}
		name.setText(mList.get(position));
		return convertView;
	}
}
