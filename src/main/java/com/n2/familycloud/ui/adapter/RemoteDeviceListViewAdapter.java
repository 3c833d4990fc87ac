/*
 * Shows a list of remote devices, one row per map of keyed values, with the device name, pid, path
 * list and an online or offline label. getView inflates a row once, caches its four text views in
 * a Holder stored as the view tag, and then fills them from the map at the given position. refresh
 * asks the list to redraw after the caller changes the shared list.
 */
package com.n2.familycloud.ui.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.n2.familycloud.R;

import java.util.List;
import java.util.Map;

/**
 * Remote Device ListView Adapter Class
 *
 */
public class RemoteDeviceListViewAdapter extends BaseAdapter {

	private static final String TAG = "RemoteDeviceListViewAdapter";
	private Context mContext;
	/**
	 * Each map must hold String values under "name", "pid" and "path_list" and an Integer under
	 * "online"; the caller's list is kept by reference, so its later changes show after refresh.
	 */
	private List<Map<String, Object>> mList;


	/**
	 * 构造函数
	 */
	public RemoteDeviceListViewAdapter(Context context, List<Map<String, Object>> list) {
		this.mContext = context;
		this.mList = list;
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
	public View getView(int pos, View convertView, ViewGroup parent) {

		Holder holder;

		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.thunder_item_listview_device, null);

			holder = new Holder();

			holder.name = (TextView) convertView.findViewById(R.id.device_name);
			holder.pid = (TextView) convertView.findViewById(R.id.device_pid);
			holder.path = (TextView) convertView.findViewById(R.id.path_list);
			holder.online = (TextView) convertView.findViewById(R.id.online_state);

			convertView.setTag(holder);

		} else {

			// A recycled row already carries its Holder, so the four view lookups are not
			// repeated.
			holder = (Holder) convertView.getTag();

		}

		String name = (String) mList.get(pos).get("name");
		String pid = (String) mList.get(pos).get("pid");
		String path = (String) mList.get(pos).get("path_list");
		// Unboxed to int, so a missing or non-Integer "online" value throws instead of producing a
		// row.
		int online = (Integer) mList.get(pos).get("online");

		Log.i(TAG, "name = " + name + ", pid = " + pid + ", path = " + path + ", online = " + online);

		holder.name.setText(name);
		holder.pid.setText(pid);
		holder.path.setText(path);

		// Only 0 counts as offline; any other value, such as 1 or 2, shows online.
		if (0 == online) {

			holder.online.setText("offline");

		} else {

			holder.online.setText("online");

		}

		return convertView;
	}

	public static class Holder {
		public TextView name;
		public TextView pid;
		public TextView path;
		public TextView online;

	}

	public void refresh() {

		notifyDataSetChanged();

	}

}
