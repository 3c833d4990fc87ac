/*
 * Binds a list of Aria2Data download tasks to list rows in one of two modes chosen by `which`.
 * Mode 0 shows progress, speed and a state button, and mode 1 shows the getmETA text and the file
 * size with the button and progress bar hidden. Rows reuse inflated views through a Holder kept as
 * the view tag. Each button gets an OnMyListener holding the task's gid and state at bind time,
 * and a click builds a ParseJson payload, queues it in an XmppDatabaseTask and sends it through
 * the application's XMPP manager.
 */
package com.n2.familycloud.ui.adapter;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.n2.familycloud.R;
import com.n2.familycloud.appliation.HybroadApplication;
import com.n2.familycloud.data.Aria2Data;
import com.n2.familycloud.ui.util.FileIconManager;
import com.n2.familycloud.ui.util.StringUtils;
import com.n2.familycloud.xmpp.ParseJson;
import com.n2.familycloud.xmpp.XmppDatabaseTask;

import java.util.List;

@TargetApi(16)
public class ThunderDownloadingListViewAdapter extends BaseAdapter {

	private static final String TAG = ThunderDownloadingListViewAdapter.class.getSimpleName();
	private Context mContext;
	private List<Aria2Data> mList;
	// 0 = downloading list, 1 = finished list
	private int which = -1;
	private HybroadApplication mAppliation;
	/**
	 * The list is kept by reference, so a caller that changes it must then call
	 * notifyDataSetChanged or setList.
	 */
	public ThunderDownloadingListViewAdapter(HybroadApplication appliation,Context context,List<Aria2Data> list,int which) {
		super();
		mAppliation = appliation ;
		mContext = context;
		mList = list;
		this.which = which;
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
		// The position serves as the id, so ids shift whenever the list changes.
		return position;
	}

	@SuppressLint("NewApi")
	@TargetApi(16)
	@Override
	public View getView(int pos, View convertView, ViewGroup parent) {

		Holder holder ;
		// A null convertView means a new row is inflated and its child views are cached once.
		// Otherwise the Holder from the recycled row's tag is reused.
		if (convertView == null) {

			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.thunder_item_listview_downloading, null);
			holder = new Holder();
			holder.item_icon = (ImageView) convertView
					.findViewById(R.id.downloading_item_icon);
			holder.name = (TextView) convertView
					.findViewById(R.id.downloading_item_filename);
			holder.timeAsize = (TextView) convertView
					.findViewById(R.id.downloading_item_time_size);
			holder.threaadAsize = (TextView) convertView
					.findViewById(R.id.downloading_item_thread_size);
			holder.speedAlocal = (TextView) convertView
					.findViewById(R.id.downloading_item_speed_local);
			holder.error = (TextView) convertView
					.findViewById(R.id.downloading_item_error);
			holder.progress = (ProgressBar) convertView
					.findViewById(R.id.downloading_item_progressbar);
			holder.item_button = (ImageView) convertView
					.findViewById(R.id.downloading_item_button);
			convertView.setTag(holder);

		} else {
			holder = (Holder) convertView.getTag();
		}
		Aria2Data item = mList.get(pos);
		holder.item_icon.setBackground(mContext.getResources().getDrawable(
				FileIconManager.getFileIcon(item.getmName())));
		holder.name.setText(item.getmName());
		// For any `which` other than 0 or 1, only the icon and name are rebound, and the other
		// fields keep what the recycled row last showed.
		if (which == 0) {
			// The error text is hidden first so that only states 2 and 3 show it on a recycled
			// row.
			holder.error.setVisibility(View.GONE);
			holder.item_button.setVisibility(View.VISIBLE);
			holder.progress.setVisibility(View.VISIBLE);
			String size = StringUtils.fileSizeFormat(item.getmDownLoadSize())+"/"
					+StringUtils.fileSizeFormat(item.getmFileSize()) ;
			holder.timeAsize.setText(size);
			holder.threaadAsize.setVisibility(View.INVISIBLE);
			holder.speedAlocal.setText(item.getmSpeed());
			Log.e(null,"------------>dev  item.getmFileSize() ="+item.getmFileSize()+"  ;item.getmDownLoadSize() ="+item.getmDownLoadSize());
			// A zero file size would divide by zero, so the progress is forced to 0 instead.
			if(item.getmFileSize() == 0L){
				holder.progress.setProgress(0);
			}else{
				Log.e(null,"------------>dev  item.getmFileSize() ="+(int)((item.getmDownLoadSize()*100L)/item.getmFileSize()));
				// Percent is computed in long arithmetic before the cast, e.g. 256 bytes of 1024
				// gives 25600 / 1024 = 25.
				holder.progress.setProgress((int)((item.getmDownLoadSize()*100L)/item.getmFileSize()));
			}
			// States 0, 1, 3 and 2 each pick a button image. Any other state keeps the recycled
			// row's background.
			if (item.getmDownloadState() == 0) {
				setBackGround(holder.item_button,
						R.drawable.aria2_downing_btn);
			} else if (item.getmDownloadState() == 1) {
				setBackGround(holder.item_button,R.drawable.transfer_list_down_start);
			} else if (item.getmDownloadState() == 3) {
				holder.error.setVisibility(View.VISIBLE);
				holder.error.setText(R.string.error_20203);
				setBackGround(holder.item_button,
						R.drawable.aria2_retry_btn);

			} else if (item.getmDownloadState() == 2) {
				holder.error.setVisibility(View.VISIBLE);
				holder.error.setText(R.string.Aria2_start_fail);
				setBackGround(holder.item_button,R.drawable.aira2_failure_btn);
			}
			// A new listener is set on every bind, so the click acts on the state shown now and
			// not the state from when the view was created.
			holder.item_button.setOnClickListener(new OnMyListener(item.getmGid(),item.getmDownloadState()));
		} else if (which == 1) {

			holder.error.setVisibility(View.GONE);
			holder.item_button.setVisibility(View.GONE);
			holder.progress.setVisibility(View.GONE);

			// In finished mode the time/size field shows getmETA, and the file size moves into the
			// thread field.
			holder.timeAsize.setText(item.getmETA());
			holder.threaadAsize.setVisibility(View.VISIBLE);
			holder.threaadAsize.setText(StringUtils.fileSizeFormat(item
					.getmFileSize()));
			holder.speedAlocal.setText("ARDownLoad");
		}
		return convertView;
	}
	public class OnMyListener implements View.OnClickListener{
		/**
		 * This is a snapshot of the state at bind time, and a later change needs a rebind to take
		 * effect.
		 */
		private int mState = 0 ;
		private String mGid;
		private XmppDatabaseTask xmppDatabaseTask ;
		public OnMyListener(String gid , int state){
			mState = state;
			mGid = gid;
			// Each listener owns its own task object, which is filled on click.
			xmppDatabaseTask = new XmppDatabaseTask();
		}
		@Override
		public void onClick(View v) {
			// Sends the command matching the task's current download state
			switch (mState) {
			case 0:
				xmppDatabaseTask.addNewCmd(705, new ParseJson(mContext, mAppliation)	.parse(705, mGid));
				break;
			case 1:
				xmppDatabaseTask.addNewCmd(706, new ParseJson(mContext, mAppliation)	.parse(706, mGid));
				break;
			case 3:
				// State 3 builds its payload with code 715 but queues it under command 706.
				xmppDatabaseTask.addNewCmd(706, new ParseJson(mContext, mAppliation)	.parse(715, mGid));
				break;
			// State 2 and unknown states add no command, but the task is still sent below.
			default:
				break;
			}
			mAppliation.getXmppInteractiveManager().sendMessageXmpp(xmppDatabaseTask);
		}
	}
	public class Holder {
		public ImageView item_icon;
		public TextView name;
		public TextView timeAsize;
		public TextView threaadAsize;
		public TextView speedAlocal;
		public TextView error;
		public ProgressBar progress;
		public ImageView item_button;
	}

	private void setBackGround(View v , int ID){
		v.setBackground(mContext.getResources().getDrawable(ID));
	}
	/**
	 * Mode and list are replaced together before the refresh, so getView never pairs a new list
	 * with the old mode.
	 */
	public void setList(List<Aria2Data> list , int which){
		this.which = which;
		mList = list;
		notifyDataSetChanged();
	}
}
