/*
 * Fills in a folder's child count on a TextView, and optionally a stacked-folder background on an
 * ImageView, without blocking the caller. getCount records in a static map which folder each
 * TextView now shows, then queues an ObtainCount job on a single worker thread, so queries run one
 * at a time in submission order. The job queries N2Database, stores the count on the folder, and
 * posts the view update back to the view's thread. There the map decides whether the result still
 * applies.
 */
package com.n2.familycloud.ui.util;

import android.widget.ImageView;
import android.widget.TextView;

import com.n2.familycloud.R;
import com.n2.familycloud.data.CloudFolderData;
import com.n2.familycloud.data.CloudFolderFileData;
import com.n2.familycloud.db.N2Database;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ObtainCountUitl {
	
	/**
	 * Holds the latest folder requested for each TextView. A later getCount for the same view
	 * replaces the entry, and removeView clears it, so pending jobs for that view skip their
	 * update.
	 */
	private static Map<TextView,CloudFolderData> mMap  = new HashMap<TextView, CloudFolderData>();
	private static ExecutorService mExecutorService = Executors.newFixedThreadPool(1);
	
	
	public static void removeView(TextView view) {
		mMap.remove(view);
	}
	
	public static void getCount(TextView textView, CloudFolderData data) {
		getCount(textView, null, data);
	}
	
	public static void getCount(TextView textView, ImageView imageView, CloudFolderData data) {

		mMap.put(textView,data);
		ObtainCount obtainCount = new ObtainCount(textView,imageView,data);
		mExecutorService.submit(obtainCount);
	}
	
	static class ObtainCount implements Runnable {
    	TextView oTextView;
		ImageView oImageView;
    	CloudFolderData oData;
    	
		public ObtainCount(TextView inTextView, ImageView inImageView, CloudFolderData inData) {
			oTextView = inTextView;
			oImageView = inImageView;
			oData = inData;
		}

		@Override
		public void run() {
			int count = 0;
			// CloudFolderFileData groups are counted by their type; plain folders are counted by
			// folder id within their mount directory.
			if (oData instanceof CloudFolderFileData) {
				CloudFolderFileData data = (CloudFolderFileData)oData;
				count = N2Database.getGroupFileCount(data.getType(), data);
			} else {
				count = N2Database.getFolderChildCount(oData.getFolderID(),oData.getMntDir());
			}
			oData.setCount(count);
			
			// Captured here on the worker thread; the UI-side update depends on this being the
			// same reference as oData. After removeView it is null, so nothing is shown.
			final CloudFolderData data = mMap.get(oTextView);
			oTextView.post(new Runnable() {

				@Override
				public void run() {
					// only update if the view still shows the same folder
					if(oData == data){
						int count = oData.getCount();
						if (oImageView != null) {
	
							// A count of 0 leaves the current background as it is; 1, 2 and
							// anything above 2 pick folder1, folder2 and folder3.
							if (count == 1) {
								oImageView
										.setBackgroundResource(R.drawable.catalog_folder1);
							} else if (count == 2) {
								oImageView
										.setBackgroundResource(R.drawable.catalog_folder2);
							} else if (count > 2) {
								oImageView
										.setBackgroundResource(R.drawable.catalog_folder3);
							}
						}
						oTextView.setText(String.valueOf(count));
					
					}
				}});
		}
    }

	
}
