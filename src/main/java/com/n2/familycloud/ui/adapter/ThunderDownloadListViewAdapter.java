/*
 * Shows finished downloads from a list of maps, one row each: file name, completion day,
 * destination path, a human-readable size and an icon chosen from the file name. Rows are recycled
 * through Holder, and refresh redraws them after the caller changes the shared list.
 */
package com.n2.familycloud.ui.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.n2.familycloud.R;
import com.n2.familycloud.ui.util.ThunderIconManager;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

public class ThunderDownloadListViewAdapter extends BaseAdapter {
	private final static String TAG = "RemoteDeviceListViewAdapter";
	private Context mContext;
	/**
	 * Each map must hold "name" and "path" as String, "completeTime" and "type" as Integer and
	 * "size" as Long; a missing key or another boxed type throws when getView casts and unboxes
	 * it.
	 */
	private List<Map<String, Object>> mList;
	
	public static class Holder {
		public TextView name;
		public TextView date;
		public TextView size;
		public TextView path;
		public ImageView icon;
	}

	public ThunderDownloadListViewAdapter(Context context,
			List<Map<String, Object>> list) {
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
			convertView = LayoutInflater.from(mContext).inflate(R.layout.thunder_item_listview_download, null);
			holder = new Holder();
			holder.name = (TextView) convertView.findViewById(R.id.download_item_filename);
			holder.date = (TextView) convertView.findViewById(R.id.download_item_date);
			holder.path = (TextView) convertView.findViewById(R.id.download_item_path);
			holder.size = (TextView) convertView.findViewById(R.id.download_item_size);
			holder.icon = (ImageView) convertView.findViewById(R.id.download_item_icon);
			
			convertView.setTag(holder);
			
		} else {
			holder = (Holder) convertView.getTag();
		}
		
		String name = (String) mList.get(pos).get("name");
		String path = (String) mList.get(pos).get("path");
		// Completion time is in seconds; toTimeString multiplies it by 1000.
		long completeTime= (Integer) mList.get(pos).get("completeTime");
		long size = (Long) mList.get(pos).get("size");
		int type = (Integer) mList.get(pos).get("type");
		
		holder.name.setText(name);
		holder.date.setText(toTimeString(completeTime));
		
		// The destination path is shown after a fixed prefix label.
		holder.path.setText("已下载到" +"" + path);
		holder.size.setText(toString(size));
		holder.icon.setImageResource(ThunderIconManager.getFileIcon(name));
		
		return convertView;
	}


	/**
	 * Divides by 1024 while the value is at least 1024, counting steps to pick the unit. The
	 * fraction is kept, so 1536 bytes shows as "1.50KB" and exactly 1024 shows
	 * "1.00KB". Five or more steps give "Too Big!!".
	 */
	private String toString(long size) {
		 int i = 0;
		 double temp = size;
		 while(temp>=1024){	  
		  temp = temp/1024;
		  i++;
		 }
		 
	     // Always two decimals, so sizes under 1024 bytes show as e.g. "512.00B".
	     DecimalFormat df = new DecimalFormat("0.00");
		String finalsize = df.format(temp);
		Log.e(TAG,  "------------------>P97 devuser  , i= :"+i+" ; "+size 
				+" ;  " +finalsize);
		 switch(i){
		 case 0:
			 return finalsize + "B";
		 case 1:
			 return finalsize + "KB";
		 case 2:
			 return finalsize + "MB";
		 case 3:
			 return finalsize + "GB";
		 case 4:
			 return finalsize + "TB";
		 }
		return "Too Big!!";
	}

	// Seconds to a month/day label, shifted back by the default zone's raw offset
	private String toTimeString(long date) {
		// SimpleDateFormat also formats in the default zone, so subtracting the raw offset cancels
		// that zone's standard offset.
		SimpleDateFormat formatter = new SimpleDateFormat ("MM月dd日");
		long time = date*1000 - TimeZone.getDefault().getRawOffset();
		String string =  formatter.format(time);
		return string;
	}
	
	/**
	 * Callers change the list they passed in, then call this so the ListView rebinds its rows.
	 */
	public void refresh() {
		notifyDataSetChanged();
	}

}
