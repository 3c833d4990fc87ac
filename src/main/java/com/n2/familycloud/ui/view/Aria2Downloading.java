/*
 * Shows active aria2 downloads in a panel built like the finished-download one, but with adapter
 * mode 0. Tapping a row lazily creates a single Aria2DownLodingOpt popup, fills it with that row's
 * item and shows it at the bottom of this view. Delete requests from the popup reach the callback
 * given to this constructor. As in the other panel, setList followed by refresh updates the
 * display.
 */
package com.n2.familycloud.ui.view;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.n2.familycloud.R;
import com.n2.familycloud.appliation.HybroadApplication;
import com.n2.familycloud.data.Aria2Data;
import com.n2.familycloud.ui.adapter.ThunderDownloadingListViewAdapter;

import java.util.ArrayList;

public class Aria2Downloading extends LinearLayout{
	private static final String TAG = "ThunderDownloading";
	private Context mContext;
	private ListView nearlyfile_listview;
	private ThunderDownloadingListViewAdapter mDownloadingAdapter;
	private ArrayList<Aria2Data> mDownloadingList = new ArrayList<Aria2Data>();
	private HybroadApplication mApplication;
	private Aria2DownLodingOpt.IAria2DownLodingOpt mIAria2DownLodingOpt;
	/**
	 * Created on the first tap and reused afterward. A tap while it is showing is ignored.
	 */
	private Aria2DownLodingOpt mAria2DownLodingOpt;
	public Aria2Downloading(HybroadApplication app,Context context,Aria2DownLodingOpt.IAria2DownLodingOpt downLodingOpt) {
		super(context);
		mApplication =app;
		mContext = context;
		mIAria2DownLodingOpt = downLodingOpt;
		// Exceptions while building the view are printed instead of escaping the constructor.
		try {
			initView();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	private void initView(){
		LayoutInflater.from(mContext).inflate(R.layout.layout_download, this);
		nearlyfile_listview = (ListView)findViewById(R.id.layout_nearlyfile_listview);
		mDownloadingAdapter = new ThunderDownloadingListViewAdapter(mApplication, mContext, mDownloadingList,0);
		nearlyfile_listview.setAdapter(mDownloadingAdapter);
		nearlyfile_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				if(mAria2DownLodingOpt == null){
					mAria2DownLodingOpt = new Aria2DownLodingOpt(mContext,mIAria2DownLodingOpt);
				}
				if(!mAria2DownLodingOpt.isShowing()){
					// The row position indexes mDownloadingList, so the list given to setList
					// should also have reached the adapter through refresh.
					mAria2DownLodingOpt.setData(mDownloadingList.get(position)).showAtLocation(Aria2Downloading.this, Gravity.BOTTOM, 0, 0);
				}
				
			}
		});
	}
	
	/**
	 * Replaces the reference only; refresh then passes it to the adapter in mode 0.
	 */
	public void setList(ArrayList<Aria2Data> DownloadingList){
		mDownloadingList = DownloadingList;
	}
	public void refresh(){
		mDownloadingAdapter.setList(mDownloadingList,0);
	}
}
