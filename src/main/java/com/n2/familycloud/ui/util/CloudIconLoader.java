/*
 * Shows file thumbnails in ImageViews from a shared memory cache, then from an icon folder on
 * disk, and otherwise by an XMPP fetch request. loadThumbnail builds a key that is both the
 * memory-cache key and the local file path. It sets a placeholder, records in mImageViewMap which
 * key the view now wants, and submits a ReadBitmapFromCache task to a five-thread pool. That task
 * decodes the file, or parks the request in mDownloadMap and sends a fetch. mUIHandler gets the
 * reply and either re-runs the read or shows a failure icon.
 */
package com.n2.familycloud.ui.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.ImageView;

import com.n2.familycloud.R;
import com.n2.familycloud.appliation.HybroadApplication;
import com.n2.familycloud.data.CloudFileData;
import com.n2.familycloud.data.CloudObjectData;
import com.n2.familycloud.data.CloudUpAndDownloadData;
import com.n2.familycloud.db.N2Database;
import com.n2.familycloud.xmpp.XmppInteractiveManager;

import java.io.File;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Pattern;

public class CloudIconLoader {
	private static final String TAG = "CloudIconLoader";
	private Context mContext;

	@SuppressLint("SdCardPath")
	private final String CACHE_PATH;
	/**
	 * The key each view was last asked to show; before displaying, tasks check it so a view now
	 * bound to another file gets no stale bitmap. It is synchronized because pool threads and the
	 * UI thread both use it.
	 */
	private Map<ImageView, String> mImageViewMap = Collections.synchronizedMap(new HashMap<ImageView, String>());
	/**
	 * Pending fetches keyed by cache path, filled by ReadBitmapFromCache and emptied by mUIHandler
	 * when the reply for that path arrives.
	 */
	private Map<String, HyThumbnail> mDownloadMap = Collections.synchronizedMap(new HashMap<String, HyThumbnail>());
	private BitmapMemoryCache mMemoryCache;
	private XmppInteractiveManager mXmppInteractiveManager;
	private ExecutorService mExecutorService;
	private static final String NO_ICON_SUFFIX = ".psd";
	private Pattern mPattern = Pattern.compile(NO_ICON_SUFFIX, Pattern.UNICODE_CASE);
	private boolean mBackgroundFlag = false;
	private static final boolean BUG = true;

	public CloudIconLoader(Context context, boolean isSetBackgroundFlag) {
		HybroadApplication app = (HybroadApplication) context.getApplicationContext();
		mContext = context;
		mXmppInteractiveManager = app.getXmppInteractiveManager();
		mExecutorService = Executors.newFixedThreadPool(5);
		mMemoryCache = BitmapMemoryCache.getInstence();
		mBackgroundFlag = isSetBackgroundFlag;
		// Every thumbnail key begins with this folder, so a key is also the file's location on
		// disk.
		CACHE_PATH = context.getCacheDir().getAbsolutePath() + "/icon/";
		File file = new File(CACHE_PATH);
		if (!file.exists())
			file.mkdirs();
	}
	
	public CloudIconLoader(Context contenxt) {
		this(contenxt, false);
	}
	
	public void loadThumbnail(CloudObjectData cloudObjectData, ImageView imageView) {
		
		// Names matching the pattern get the placeholder at once and are never fetched.
		if(mPattern.matcher(cloudObjectData.getName()).find()) {
			imageView.setImageResource(R.drawable.transfer_list_photo);
			return;
		}
		String url = null;
		if("USB".equals(cloudObjectData.getCloudDiscType())) {
			// USB keys are built from a hash of the folder path plus the name, so files with the
			// same name in different folders get separate cache entries and files.
			url = CACHE_PATH + "^" + Integer.toHexString(String.valueOf(cloudObjectData.getPath()).hashCode())
					+ "^" + cloudObjectData.getName();
		} else {
			// Non-USB keys join the disc ID for the mount dir, the file ID and the name, e.g. disc
			// 3, file 12, "a.jpg" gives the icon folder plus "3^12^a.jpg".
			url = CACHE_PATH + N2Database.getDiscID(cloudObjectData.getMntDir()) 
					+ "^" + cloudObjectData.getId() + "^" + cloudObjectData.getName();
		}
		
		// On a memory hit the view is still recorded, so an earlier task queued for this view with
		// another key gives way.
		Bitmap bitmap = mMemoryCache.getBitmap(url);
		if(bitmap != null) {
			mImageViewMap.put(imageView, url);
			if(mBackgroundFlag) {
				imageView.setBackgroundDrawable(new BitmapDrawable(bitmap));
			} else {
				imageView.setBackgroundResource(R.color.transparent);
				imageView.setImageBitmap(bitmap);
			}
			return;
		}
		if(mBackgroundFlag) {
			imageView.setBackgroundResource(R.drawable.transfer_list_photo);
		} else {
			imageView.setImageResource(R.drawable.transfer_list_photo);
		}
		// The view must be recorded before submit, or the task's reuse check would drop its
		// result.
		mImageViewMap.put(imageView, url);
		ReadBitmapFromCache bitmapDecode;
		if("USB".equals(cloudObjectData.getCloudDiscType())) {
			// For USB files the path on the device is known as folder path plus name, so the task
			// skips the database lookup.
			bitmapDecode = new ReadBitmapFromCache(new HyThumbnail(url, cloudObjectData.getMntDir(), cloudObjectData.getId(),
					imageView, true, cloudObjectData.getPath() + "/" + cloudObjectData.getName()));
		} else {
			bitmapDecode = new ReadBitmapFromCache(new HyThumbnail(url, cloudObjectData.getMntDir(), cloudObjectData.getId(),
					imageView));
		}
		mExecutorService.submit(bitmapDecode);
	}
	
	public void removerView(ImageView imageView) {
		mImageViewMap.remove(imageView);
	}
	
	@SuppressLint("HandlerLeak")
	private Handler mUIHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			// The reply carries the cache path in obj; an arg1 of 0 means the fetch worked, so the
			// read task runs again and now finds the file on disk.
			case 203:
				String url = (String) msg.obj;
				if(url != null) {
					HyThumbnail hyThumbnail = mDownloadMap.get(url);
					mDownloadMap.remove(url);
					if(hyThumbnail != null) {
						if(msg.arg1 == 0) {
							ReadBitmapFromCache readBitmapFromCache = new ReadBitmapFromCache(hyThumbnail);
							mExecutorService.submit(readBitmapFromCache);
						} else { //下载失败
							// On failure the error icon is cached under this key, so later loads
							// of the same file show it from memory without fetching again.
							if(hyThumbnail.imageView != null) {
								Bitmap bitmap = BitmapFactory.decodeResource(hyThumbnail.imageView.getResources(),
										R.drawable.erricon_download__fail);
								BitmapDisplay bitmapDisplay = new BitmapDisplay(bitmap, hyThumbnail.path,
										hyThumbnail.imageView, true);
								mMemoryCache.put(hyThumbnail.path, bitmap);
								//如果出现错误，直接显示图片
								Activity activity = (Activity)hyThumbnail.imageView.getContext();
								activity.runOnUiThread(bitmapDisplay);
							}
							
						}
					}
				}
				break;
			default:
				break;
			}

		};
	};
	
	/**
	 * Returns false only when the view is non-null and still mapped to exactly this key; true
	 * tells callers to drop their result.
	 */
	private boolean imageViewReused(ImageView imageView, String url) {
		if(imageView != null) {
			String str = mImageViewMap.get(imageView);
			if(str != null && str.equals(url)) {
				return false;
			} 
		} 
		return true;
	}
	public void loadThumbnail(CloudUpAndDownloadData cloudUpAndDownloadData, ImageView view) {
		CloudFileData cloudFileData = N2Database.getFile(cloudUpAndDownloadData.getStbPath());
		if(cloudFileData != null) {
			this.loadThumbnail(cloudFileData, view);
		}
	}
	
	class BitmapDisplay implements Runnable {
		private Bitmap mBitmap;
		private String mUrl;
		private ImageView mImageView;
		private boolean mClearBackground = false;
		
		public BitmapDisplay(Bitmap bitmap, String url, ImageView imageView) {
			mBitmap = bitmap;
			mUrl = url;
			mImageView = imageView;
		}
		
		public BitmapDisplay(Bitmap bitmap, String url, ImageView imageView, boolean flag) {
			mBitmap = bitmap;
			mUrl = url;
			mImageView = imageView;
			mClearBackground = flag;
		}
		
		@Override
		public void run() {
			if(imageViewReused(mImageView, mUrl))
				return;
			if(mBitmap != null) {
				// The entry is removed once shown, so a later task for the same view and key skips
				// until loadThumbnail records it again.
				mImageViewMap.remove(mImageView);
				Log.i(TAG, "trace:" + mImageViewMap.size());
				if(mBackgroundFlag) {
					mImageView.setImageResource(R.color.transparent);
					mImageView.setBackgroundDrawable(new BitmapDrawable(mBitmap));
				} else {
					Log.i(TAG, "setImageBitmap");
					mImageView.setImageBitmap(mBitmap);
					if(mClearBackground)
						mImageView.setBackgroundResource(R.color.transparent);
				}
			}
		}
	}
	
	class ReadBitmapFromCache implements Runnable {
		private HyThumbnail mHyThumbnail;
		
		public ReadBitmapFromCache(HyThumbnail hyThumbnail) {
			mHyThumbnail = hyThumbnail;
		}
		
		@Override
		public void run() {
			// Non-USB thumbnails look up the path from mount dir and file ID; with no path nothing
			// is fetched and the placeholder stays.
			if(mHyThumbnail.iceboxPath == null) {
				mHyThumbnail.iceboxPath = N2Database.getFileAbsolutePath(mHyThumbnail.mntDir, mHyThumbnail.id);
			}
			if(mHyThumbnail.iceboxPath == null || mHyThumbnail.iceboxPath.length() < 1) {
				if(BUG) Log.e(TAG, "mountPoint:" + mHyThumbnail.mntDir + "  ID:" + mHyThumbnail.id);
				return;
			}
			if(imageViewReused(mHyThumbnail.imageView, mHyThumbnail.path)) {
				return;
			}
			File file = new File(mHyThumbnail.path);
			if(file.exists()) {
				Bitmap bitmap = BitmapFactory.decodeFile(mHyThumbnail.path);
				// The bitmap is cached even if display is skipped later, so the next request for
				// this key is served from memory.
				mMemoryCache.put(mHyThumbnail.path, bitmap);
				BitmapDisplay bitmapDisplay = new BitmapDisplay(bitmap, mHyThumbnail.path,
						mHyThumbnail.imageView);
				try {
					// The cast works only when the view's context is an Activity; an exception is
					// printed and the bitmap stays cached.
					Activity activity = (Activity)mHyThumbnail.imageView.getContext();
					activity.runOnUiThread(bitmapDisplay);
				} catch(Exception e) {
					e.printStackTrace();
				}
			} else {
				String iceboxPath = mHyThumbnail.iceboxPath; // 加密硬盘下的绝对路径
				// Registered before sending so the handler finds it when the reply comes; a second
				// request for the same path replaces the first.
				mDownloadMap.put(mHyThumbnail.path, mHyThumbnail);
				mXmppInteractiveManager.sendMessageXpp(203, mUIHandler, mHyThumbnail.path, iceboxPath);
			}
		}
	}
	
	class HyThumbnail {
		public String path;
		public String mntDir;
		public int id;
		public ImageView imageView;
		public boolean isUsbFile;
		public String iceboxPath = null;
		
		public HyThumbnail(String tPath, String tMountPoint, int tID, ImageView iView) {
			path = tPath;
			mntDir = tMountPoint;
			id = tID;
			imageView = iView;
			iceboxPath = null;
		}
		public HyThumbnail(String tPath, String tMountPoint, int tID, ImageView iView, boolean isUsb, String icebox) {
			this(tPath, tMountPoint, tID, iView);
			isUsbFile = isUsb;
			iceboxPath = icebox;
		}
	}

}
