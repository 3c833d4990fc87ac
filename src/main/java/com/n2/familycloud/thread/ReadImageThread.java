/*
 * Loads image group data from N2Database for each list entry, on a thread that starts itself in
 * its constructor. The Handler is passed through to N2Database. setStopState() ends the loop
 * before the next entry, but the entry already being loaded still finishes.
 */
package com.n2.familycloud.thread;

import android.os.Handler;

import com.n2.familycloud.data.ImageGroupData;
import com.n2.familycloud.db.N2Database;

import java.util.List;

public class ReadImageThread extends Thread{
	private final List<ImageGroupData> mList;
	private final Handler mHandler;
	private boolean mStopState;
	public ReadImageThread(List<ImageGroupData> dataList,Handler handler) {
	      mList = dataList;
	      mHandler = handler;
	      start();
	}
	
	public void setStopState() {
		mStopState = true;
	}
	
	@Override
	public void run() {
		super.run();
		if(mList != null) {
			for(int i =0;i < mList.size() && !mStopState;i++) {
			 	N2Database.getImageGroupData(0, mList.get(i),false,mHandler);
			}
		}
	}
}
