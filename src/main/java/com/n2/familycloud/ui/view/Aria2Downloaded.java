/*
 * Shows finished aria2 downloads in a panel. It inflates the shared download layout and backs its
 * ListView with a ThunderDownloadingListViewAdapter in mode 1. Callers pass a new list with
 * setList and then call refresh, which hands that list to the adapter. Tapping a row only shows a
 * reminder toast.
 */
package com.n2.familycloud.ui.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.n2.familycloud.R;
import com.n2.familycloud.appliation.HybroadApplication;
import com.n2.familycloud.data.Aria2Data;
import com.n2.familycloud.ui.adapter.ThunderDownloadingListViewAdapter;
import com.n2.familycloud.ui.toast.ReminderToast;

import java.util.ArrayList;

public class Aria2Downloaded extends LinearLayout{
	private static final String TAG = "ThunderDownloading";
	private Context mContext;
	private ListView nearlyfile_listview;
	private ThunderDownloadingListViewAdapter mDownloadingAdapter;
	/**
	 * Starts empty so the adapter has a list at construction; setList later replaces this
	 * reference.
	 */
	private ArrayList<Aria2Data> mDownloadedList = new ArrayList<Aria2Data>();
	private HybroadApplication mApplication;
	
	public Aria2Downloaded(HybroadApplication app,Context context) {
		super(context);
		mContext = context;
		mApplication = app;
		initView();
	}
	private void initView(){
		LayoutInflater.from(mContext).inflate(R.layout.layout_download, this);
		nearlyfile_listview = (ListView)findViewById(R.id.layout_nearlyfile_listview);
		mDownloadingAdapter = new ThunderDownloadingListViewAdapter(mApplication, mContext, mDownloadedList,1);
		nearlyfile_listview.setAdapter(mDownloadingAdapter);
		nearlyfile_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				ReminderToast.show(mContext, R.string.aria2_watch_finish);
			}
		});
	}
	
	/**
	 * Only swaps the reference. The adapter keeps showing its previous list until refresh is
	 * called.
	 */
	public void setList(ArrayList<Aria2Data> DownloadedList){
		mDownloadedList = DownloadedList;
	}
	public void refresh(){
		// Mode 1 matches the value given to the adapter at construction.
		mDownloadingAdapter.setList(mDownloadedList,1);
	}
}
