/*
 * Background thread that sets the child count of each CloudFolderFileData in a list by calling
 * N2Database.getGroupFileCount on it, skipping other entries. setStopState ends the loop before
 * the next item; when the list is non-null, the optional Handler then gets an empty message 0,
 * even after a stop.
 */
package com.n2.familycloud.db;

import android.os.Handler;

import com.n2.familycloud.data.CloudFolderFileData;
import com.n2.familycloud.data.CloudObjectData;

import java.util.List;

/**
 * 获取群文件 文件夹 子内容个数线程
 * 
 */
public class ObtainCountThread extends Thread {
	private final List<CloudObjectData> mList;
	private boolean mStopState = false;
	private Handler mHandler;

	public ObtainCountThread(List<CloudObjectData> list) {
		mList = list;
	}

	public ObtainCountThread(List<CloudObjectData> list, Handler handler) {
		mList = list;
		mHandler = handler;
	}

	public void setStopState() {
		mStopState = true;
	}

	@Override
	public void run() {
		super.run();
		if (mList != null) {
			for (int i = 0; i < mList.size() && !mStopState; i++) {
				if (mList.get(i) instanceof CloudFolderFileData) {
					CloudFolderFileData data = (CloudFolderFileData) mList.get(i);
					int count = N2Database.getGroupFileCount(data.getType(), data);
					data.setCount(count);
				}
			}

			if (mHandler != null) {
				mHandler.sendEmptyMessage(0);
			}
		}
	}
}
