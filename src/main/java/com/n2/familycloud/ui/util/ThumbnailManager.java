/*
 * Loads and shows thumbnails of cloud files, each stored on disk under a key path in the app
 * cache's Thumbnail directory. A lookup first tries a shared memory cache; on a miss, a single
 * background worker decodes the cached file, scales it and posts it to the UI thread. When the
 * file is not on disk yet, the worker records the request in a pending map and asks the device
 * over XMPP with code 209. The reply reaches a handler that clears the pending entry and either
 * rereads the file or shows an error icon. A map from ImageView to key drops late results for
 * views now showing another file, and a separate share-pop flow only reports the local path to a
 * listener.
 */
package com.n2.familycloud.ui.util;

import a_vcard.android.util.Log;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.n2.familycloud.R;
import com.n2.familycloud.appliation.HybroadApplication;
import com.n2.familycloud.data.CloudObjectData;
import com.n2.familycloud.data.MessageEvent;
import com.n2.familycloud.db.N2Database;
import com.n2.familycloud.xmpp.XmppInteractiveManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Pattern;

import org.greenrobot.eventbus.EventBus;

@SuppressLint("ResourceAsColor")
public class ThumbnailManager {
	/**
	 * Full path of OriginalImage.txt in the cache directory; read() checks this path and opens the
	 * file by its name.
	 */
	public final String Cache_Original_ImagePath;

	/**
	 * The screen size is passed as 0 by 0; the listener is told the key path on success or null on
	 * failure by both reply handlers.
	 */
	public ThumbnailManager(Context context, setSharePopThumbnailPath sharePopThumbnailPath) {
		this(context, 0, 0);
		Log.e(TAG, "------>kai --------ThumbnailManager---gouzaohanshu ---");
		mSharePopThumbnailPath = sharePopThumbnailPath;
	}
	
	/**
	 * isLicense defaults to false, so images are scaled to fit and the memory cache is used.
	 */
	public ThumbnailManager(Context context, int screenWidth, int screenHeight) {
		this(context, screenWidth, screenHeight, false);
	}

	/**
	 * 
	 * @param context
	 *            Context
	 * @param screenWidth
	 *            int
	 * @param screenHeight
	 *            int
	 * @param isLicense
	 *            boolean
	 */
	public ThumbnailManager(Context context, int screenWidth, int screenHeight, boolean isLicense) {
		// The application context must be a HybroadApplication, or this cast throws.
		HybroadApplication app = (HybroadApplication) context.getApplicationContext();
		mXmppInteractiveManager = app.getXmppInteractiveManager();

		mScreenWidth = screenWidth;
		mScreenHeight = screenHeight;

		// When true, lookups skip the memory cache, decoded images are not cached, and images are
		// centre-cropped to the screen aspect ratio.
		mThumbnailState = isLicense;

		Cache_Original_ImagePath = context.getCacheDir().getAbsolutePath() + "/OriginalImage.txt";
		// One worker thread, so decode and request tasks run one at a time in submission order.
		mExecutorService = Executors.newFixedThreadPool(1);

		mMemoryCache = BitmapMemoryCache.getInstence();

		// Ends with a slash, so each key is this path plus the file-specific part; the directory
		// is created once so later writes have a parent.
		CACHE_Thumnail_PATH = context.getCacheDir().getAbsolutePath() + "/Thumbnail/";
		File root = new File(CACHE_Thumnail_PATH);
		if (!root.exists()) {
			root.mkdirs();
		}

	}

	@SuppressLint("SdCardPath")
	public final String CACHE_Thumnail_PATH;
	private XmppInteractiveManager mXmppInteractiveManager;

	private static final String TAG = "ThumbnailManager";
	private static final boolean BUG = true;

	private Context mContext;

	private static final String NO_ICON_SUFFIX = ".psd";
	private String ImageName;

	public boolean state;
	/**
	 * Latest key requested for each view; written before a task is submitted and checked again
	 * when its result arrives.
	 */
	private Map<ImageView, String> mImageViewMap = Collections.synchronizedMap(new HashMap<ImageView, String>());
	/**
	 * Pending device requests by key; an entry blocks a repeat request and is removed when the 209
	 * reply arrives.
	 */
	private Map<String, HyThumbnail> mDownloadMap = Collections.synchronizedMap(new HashMap<String, HyThumbnail>());
	/**
	 * find() matches the pattern anywhere in the name, not only at its end.
	 */
	private Pattern mPattern = Pattern.compile(NO_ICON_SUFFIX, Pattern.UNICODE_CASE);
	private int mScreenWidth;
	private int mScreenHeight;
	private boolean mThumbnailState = false;
	private ExecutorService mExecutorService;
	private BitmapMemoryCache mMemoryCache;
	/**
	 * Key of the latest share-pop request; mUIHandler compares replies against it to notify the
	 * listener.
	 */
	private String sharePopThumbnailNeedPath;

	/**
	 * Built without a Looper argument, so it handles messages on the thread that constructed this
	 * manager.
	 */
	@SuppressLint("HandlerLeak")
	private Handler mUIHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// 209 is the thumbnail reply: obj holds the key and arg1 is 0 on success.
			if (msg.what == 209) {// DownloadThumbnail

				if (msg.obj == null) {
					return;
				}
				String url = (String) msg.obj;
				HyThumbnail icon = mDownloadMap.get(url);
				// The entry is dropped on both success and failure, so a later load may request
				// the key again.
				mDownloadMap.remove(url);
				if (icon == null || icon.imageView == null) {
					return;
				}

				if (msg.arg1 == 0) {
					if (url.equals(sharePopThumbnailNeedPath) && mSharePopThumbnailPath != null) {
						mSharePopThumbnailPath.onSharePopThumbnailPath(url);
					}

					// The file is now on disk, so the task decodes and shows it instead of sending
					// another request.
					ReadBitmapFromCache readBitmapFromCache = new ReadBitmapFromCache(icon);
					mExecutorService.submit(readBitmapFromCache);

				} else {
					// On failure the listener gets null even when the key is not the share-pop
					// one.
					if (mSharePopThumbnailPath != null) {
						mSharePopThumbnailPath.onSharePopThumbnailPath(null);
					}

					// download failed: show the error icon
					icon.imageView.setImageResource(R.drawable.erricon_download_thumbnail_fail);
				}
			}
		}
	};

	/**
	 * Builds the key as the other entry points do, e.g. disc id 3, object id 42, name a.jpg gives
	 * <cache>/Thumbnail/3^42^a.jpg; "path" always holds the key and "exists" holds it only when
	 * the file is on disk, else null.
	 */
	public Map<String, String> isSharePopThumbnailExists(CloudObjectData appCloudOBjInforData) {
		Map<String, String> map = new HashMap<String, String>();
		String url = "";
		if ("USB".equals(appCloudOBjInforData.getCloudDiscType())) {
			String tmpUrl = appCloudOBjInforData.getName();
			url = CACHE_Thumnail_PATH + "^usb^" + tmpUrl;
		} else {
			int ice = N2Database.getDiscID(appCloudOBjInforData.getMntDir());
			String tmpUrl = appCloudOBjInforData.getName();
			url = CACHE_Thumnail_PATH + ice + "^" + appCloudOBjInforData.getId() + "^" + tmpUrl;
		}
		Log.e(TAG, "---->kai ------isSharePopThumbnailExists-------------" + url);
		File file = new File(url);
		if (file.exists()) {
			Log.e(TAG, "---->kai ------isSharePopThumbnailExists-------------" + file.exists());
			map.put("exists", url);
			map.put("path", url);
		} else {
			map.put("exists", null);
			map.put("path", url);
		}
		return map;
	}

	/**
	 * Stores the context for read(), remembers the key, and submits a task that sends the request
	 * straight away without looking at the disk.
	 */
	public void SharePopDownloadThumbnail(CloudObjectData appCloudOBjInforData, Context context) {
		Log.e(TAG, "---->kai ------SharePopDownloadThumbnail-------------");

		mContext = context;
		String url = "";
		if ("USB".equals(appCloudOBjInforData.getCloudDiscType())) {
			String tmpUrl = appCloudOBjInforData.getName();
			url = CACHE_Thumnail_PATH + "^usb^" + tmpUrl;
		} else {

			int ice = N2Database.getDiscID(appCloudOBjInforData.getMntDir());

			String tmpUrl = appCloudOBjInforData.getName();

			url = CACHE_Thumnail_PATH + ice + "^" + appCloudOBjInforData.getId() + "^" + tmpUrl;
		}
		sharePopThumbnailNeedPath = url;
		sharePopReadFromCache sharePopreadBitmapFromCache;
		if ("USB".equals(appCloudOBjInforData.getCloudDiscType())) {
			// For USB files the device path is the folder path plus "/" plus the name; no view is
			// attached.
			sharePopreadBitmapFromCache = new sharePopReadFromCache(new HyThumbnail(url, appCloudOBjInforData.getPath() + "/" + appCloudOBjInforData.getName(), null));
		} else {
			// Prefers the stored path and falls back to a database lookup by mount directory and
			// object id.
			String path = null;
			if (appCloudOBjInforData.getPath() != null && appCloudOBjInforData.getPath().length() > 0) {
				path = appCloudOBjInforData.getPath();
			} else {
				path = N2Database.getFileAbsolutePath(appCloudOBjInforData.getMntDir(), appCloudOBjInforData.getId());
			}
			sharePopreadBitmapFromCache = new sharePopReadFromCache(new HyThumbnail(url, path, null));
		}
		mExecutorService.submit(sharePopreadBitmapFromCache);
	}

	/**
	 * Shows the thumbnail of the given file in imageView, loading it in the
	 * background when it is not in the memory cache.
	 * 
	 * @param appCloudOBjInforData
	 *            CloudObjectData
	 * @param imageView
	 *            ImageView
	 * @return true if the view was filled right away
	 */
	public boolean loadThumbnail(CloudObjectData appCloudOBjInforData, final ImageView imageView, Context context) {

		// mContext is replaced on every call, and BitmapDisplay uses it for Glide, so GIFs load
		// against the latest caller's Activity.
		mContext = context;
		ImageName = appCloudOBjInforData.getName();
		// psd files get a placeholder icon instead of a thumbnail
		boolean psd = mPattern.matcher(appCloudOBjInforData.getName()).find();
		// Ends true only for the psd placeholder or a non-GIF memory-cache hit.
		boolean isLoaded = true;

		if (psd) {
			imageView.setImageResource(R.drawable.transfer_list_photo);
		} else {
			isLoaded = false;
			String fileName = appCloudOBjInforData.getName();
			boolean isGifPic = isGifImage(fileName);

			String url = "";
			if ("USB".equals(appCloudOBjInforData.getCloudDiscType())) {
				String tmpUrl = appCloudOBjInforData.getName();
				url = CACHE_Thumnail_PATH + "^usb^" + tmpUrl;
			} else {

				int ice = N2Database.getDiscID(appCloudOBjInforData.getMntDir());

				String tmpUrl = appCloudOBjInforData.getName();

				url = CACHE_Thumnail_PATH + ice + "^" + appCloudOBjInforData.getId() + "^" + tmpUrl;
			}

			// The same key names both the memory-cache entry and the file on disk.
			Bitmap bitmap = mMemoryCache.getBitmap(url);
			Log.i(TAG, state + "path:" + url + "--------(!mThumbnailState && bitmap != null) ------" + (!mThumbnailState && bitmap != null) + "ifImageIsGif=======" + isGifPic);

			if (!mThumbnailState && null != bitmap) {
				if (isGifPic) {
					imageView.setBackgroundColor(R.color.transparent);
					// A GIF is loaded animated from the file through Glide rather than from the
					// still bitmap, and isLoaded stays false; context must be an Activity.
					Glide.with((Activity) context).load(url).asGif()
							.into(imageView);
				} else {
					imageView.setImageBitmap(bitmap);
					isLoaded = true;
					// A hit posts the key, while a miss below posts an empty string.
					EventBus.getDefault().post(new MessageEvent(url));
				}
			} else {
				EventBus.getDefault().post(new MessageEvent(""));
				// Recording the view first lets BitmapDisplay drop results of older requests for a
				// reused view.
				mImageViewMap.put(imageView, url);
				mMemoryCache.put(url, bitmap);
				ReadBitmapFromCache readBitmapFromCache;
				if ("USB".equals(appCloudOBjInforData.getCloudDiscType())) {
					readBitmapFromCache = new ReadBitmapFromCache(new HyThumbnail(url, appCloudOBjInforData.getPath() + "/" + appCloudOBjInforData.getName(), imageView));
				} else {
					String path = null;
					if (appCloudOBjInforData.getPath() != null && appCloudOBjInforData.getPath().length() > 0) {
						path = appCloudOBjInforData.getPath();
					} else {
						path = N2Database.getFileAbsolutePath(appCloudOBjInforData.getMntDir(), appCloudOBjInforData.getId());
					}
					readBitmapFromCache = new ReadBitmapFromCache(new HyThumbnail(url, path, imageView));
				}
				// The task decodes the file if it exists, otherwise sends a device request whose
				// reply comes to mUIHandler.
				mExecutorService.submit(readBitmapFromCache);
			}
		}
		return isLoaded;
	}
	
	/**
	 * Tells whether the name has a GIF extension.
	 * 
	 * @param url
	 * @return
	 */
	public boolean isGifImage(String url) {
		// Takes the text after the last dot; with no dot lastIndexOf gives -1, so the whole name
		// is compared, e.g. "a.GIF" gives "GIF" and true.
		int beginIndex = url.lastIndexOf(".");
		String parseImage = url.substring(beginIndex + 1);
		if (parseImage.toUpperCase(Locale.CHINESE).equals("GIF")) {
			return true;
		}
		return false;
	}

	/**
	 * Tells whether the thumbnail file is present and not being downloaded.
	 * 
	 * @param fileName
	 *            String
	 * @return boolean
	 */
	public boolean isDownloaded(String fileName) {
		// fileName is a key path; true only when no request is pending for it and the file exists.
		if (!mDownloadMap.containsKey(fileName) && (new File(fileName)).exists()) {
			return true;
		}
		return false;
	}

	/**
	 * Removes the view from mImageViewMap.
	 * 
	 * @param imageView
	 *            ImageView
	 */
	public void removeView(ImageView imageView) {
		mImageViewMap.remove(imageView);
	}

	/**
	 * Requests a thumbnail download unless one is already pending.
	 * 
	 * @param key
	 *            local path the thumbnail is stored under
	 * @param fileName
	 *            path of the file on the device
	 */
	public void downloadThumbnail(String key, String fileName) {
		// The device path gets ".thumbnail" appended; the pending entry has no view, so only the
		// key is tracked.
		if (!mDownloadMap.containsKey(key)) {
			String url = fileName + ".thumbnail";
			HyThumbnail icon = new HyThumbnail(key, url, null);
			mDownloadMap.put(key, icon);
			mXmppInteractiveManager.sendMessageXpp(209, key, url);
		}
	}

	/**
	 * Checks whether the view has been reused for another path.
	 * 
	 * @param imageView
	 *            ImageView
	 * @param url
	 *            String
	 * @return true if the view no longer belongs to url
	 */
	private boolean imageViewReused(ImageView imageView, String url) {
		// With no entry or a different key the entry is removed, so later checks for this view
		// also return true until loadThumbnail records it again.
		String viewTag = mImageViewMap.get(imageView);
		if (viewTag == null || !viewTag.equals(url)) {
			mImageViewMap.remove(imageView);
			return true;
		}
		return false;
	}

	/**
	 * Rounds a non-integral scale below 10 up to the next integer; other
	 * values give 0.
	 * 
	 * @param scale
	 *            float
	 * @return
	 */
	public int scale(float scale) {
		// Only the i whose open interval holds scale sets s: 2.3 gives 3, while 2.0, 0, negatives
		// and values of 10 or more give 0.
		int s = 0;
		for (int i = 0; i < 10; i++) {
			if (scale > i && scale < i + 1) {
				s = i + 1;
			}
		}
		return s;

	}

	/**
	 * Decodes the file at half size; returns the given bitmap if it cannot
	 * be decoded.
	 * 
	 * @param file
	 * @return
	 */
	public static Bitmap compressBitmap(String file, Bitmap bitmap) {
		// inSampleSize 2 halves each side, e.g. 4000x3000 decodes to 2000x1500; the file is
		// decoded once to test and again for the returned bitmap.
		BitmapFactory.Options op = new BitmapFactory.Options();

		op.inSampleSize = 2;
		if (BitmapFactory.decodeFile(file, op) == null) {
			return bitmap;
		}
		bitmap = BitmapFactory.decodeFile(file, op);
		ByteArrayOutputStream baos = new ByteArrayOutputStream();

		bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
		return bitmap;
	}

	/**
	 * Needs mContext, which only loadThumbnail and SharePopDownloadThumbnail set, so one of them
	 * must be called first.
	 */
	public String read() throws IOException {
		File file = new File(Cache_Original_ImagePath);
		if (!file.exists()) {
			file.createNewFile();
			FileOutputStream output = mContext.openFileOutput(file.getName(), 0);
			output.write("".getBytes());
			output.close();
		}
		FileInputStream input = mContext.openFileInput(file.getName());
		byte[] temp = new byte[1024];
		StringBuilder sb = new StringBuilder("");
		int len;
		// Each 1024-byte chunk is turned into text separately with the default charset.
		while ((len = input.read(temp)) > 0) {
			sb.append(new String(temp, 0, len));
		}
		input.close();
		return sb.toString();
	}

	/**
	 * Runs on the UI thread and does nothing if the view was reused for another key meanwhile.
	 */
	private class BitmapDisplay implements Runnable {
		private Bitmap mBitmap;
		private String mUrl;

		private ImageView mImageView;

		public BitmapDisplay(Bitmap bitmap, String url, ImageView imageView) {
			mBitmap = bitmap;
			mUrl = url;
			mImageView = imageView;
		}

		@SuppressLint("ResourceAsColor")
		@Override
		public void run() {
			if (imageViewReused(mImageView, mUrl)) {
				return;
			}

			if (null != mBitmap) {
				Log.e(TAG, "robin ----------------- mBitmap != null");
				// This checks mUrl, the cached path of the file this bitmap belongs to.
				if (isGifImage(mUrl)) {
					mImageView.setBackgroundColor(R.color.transparent);
					Glide.with((Activity) mContext).load(mUrl).asGif()
							.into(mImageView);
				} else {
					mImageView.setImageBitmap(mBitmap);
				}
			} else {
				Log.e(TAG, "bitmap == null");

				// Without a bitmap only GIFs are still loaded through Glide; otherwise the view is
				// left as it is.
				if (isGifImage(mUrl)) {
					Log.i(TAG, "load GIF " + mUrl);
					mImageView.setBackgroundColor(R.color.transparent);
					Glide.with((Activity) mContext).load(mUrl).asGif().into(mImageView);
					return;
				}
			}
		}
	}

	/**
	 * imageView is null for share-pop and downloadThumbnail requests.
	 */
	private class HyThumbnail {
		public String path; // local path of the cached thumbnail
		public String stbPath; // path of the file on the device
		public ImageView imageView; // view that shows the thumbnail

		public HyThumbnail(String path, String thumbnailPath, ImageView imageView) {
			this.path = path;
			this.stbPath = thumbnailPath;
			this.imageView = imageView;
		}

		@Override
		public String toString() {
			return "HyThumbnail [path=" + path + ", stbPath=" + stbPath + ", imageView=" + imageView + "]";
		}

	}

	/**
	 * Worker-thread task: decodes, scales and caches an existing file, or requests it from the
	 * device.
	 */
	private class ReadBitmapFromCache implements Runnable {

		private HyThumbnail mHyThumbnail;

		public ReadBitmapFromCache(HyThumbnail hyThumbnail) {
			mHyThumbnail = hyThumbnail;
		}

		@SuppressLint("NewApi")
		@Override
		public void run() {
			File file = new File(mHyThumbnail.path);
		
			if (file.exists()) {
				Log.i(TAG, "File is exists:" + mHyThumbnail.path);
				try {
					Bitmap bitmap = BitmapFactory.decodeFile(mHyThumbnail.path);
					// The file is deleted so the next load requests it again, and the error icon
					// is shown only if the view still belongs to this key.
					if (bitmap == null && file.delete()) {
						// A partial or corrupt file is dropped, so the next load downloads it again;
						// meanwhile the view shows the failed-download icon.
						((Activity) mHyThumbnail.imageView.getContext()).runOnUiThread(new Runnable() {
							@Override
							public void run() {
								if (!imageViewReused(mHyThumbnail.imageView, mHyThumbnail.path)) {
									mHyThumbnail.imageView.setImageResource(R.drawable.erricon_download_thumbnail_fail);
								}
							}
						});
						return;
					}
					float floorX, floorY;

					if (!mThumbnailState) {
						// fit inside the screen size, keeping the aspect ratio
						float ratioX = (float) bitmap.getWidth() / (float) mScreenWidth;
						float ratioY = (float) bitmap.getHeight() / (float) mScreenHeight;
						float ratio = (ratioX > ratioY) ? ratioX : ratioY;
						floorX = bitmap.getWidth() / ratio;
						floorY = bitmap.getHeight() / ratio;

					} else {
						// crop the centre to the screen aspect ratio, then scale to the screen size
						float hX = bitmap.getHeight() * mScreenWidth / mScreenHeight;
						float wX = (float) bitmap.getWidth();
						if (wX > hX) {
							wX = hX;
							hX = (float) bitmap.getHeight();
						} else {
							hX = bitmap.getWidth() * mScreenHeight / mScreenWidth;
							wX = (float) bitmap.getWidth();
						}

						Bitmap tmpBitmap = Bitmap.createBitmap(bitmap, (int) ((bitmap.getWidth() - wX) / 2.0f), (int) ((bitmap.getHeight() - hX) / 2.0f), (int) wX, (int) hX);
						// createBitmap may return the same instance, which must not be recycled
						// while still used.
						if (tmpBitmap != bitmap) {
							bitmap.recycle();
						}
						bitmap = tmpBitmap;
						floorX = mScreenWidth;
						floorY = mScreenHeight;
					}

					Bitmap thhumbMap = Bitmap.createScaledBitmap(bitmap, (int) Math.floor(floorX), (int) Math.floor(floorY), true);
					if (thhumbMap != bitmap) {
						bitmap.recycle();
					}

					BitmapDisplay bitmapDisplay = new BitmapDisplay(thhumbMap, mHyThumbnail.path, mHyThumbnail.imageView);
					// Only fit-mode results are cached, matching the lookup in loadThumbnail.
					if (!mThumbnailState) {
						mMemoryCache.put(mHyThumbnail.path, thhumbMap);

					}

					// The view's context must be an Activity to post the display to the UI thread.
					Activity a = (Activity) (mHyThumbnail.imageView.getContext());
					a.runOnUiThread(bitmapDisplay);

				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				// A request is sent only with a known device path and none already pending; its
				// reply goes to mUIHandler.
				if (mHyThumbnail.stbPath != null
						&& !mDownloadMap.containsKey(mHyThumbnail.path)) {
					mDownloadMap.put(mHyThumbnail.path, mHyThumbnail);
					// not cached yet: request the thumbnail from the device
					try {
						mXmppInteractiveManager.sendMessageXpp(209, mUIHandler, mHyThumbnail.path, mHyThumbnail.stbPath);

					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
	}
	
	/**
	 * Receives the key path of a fetched thumbnail, or null when the fetch failed.
	 */
	public interface setSharePopThumbnailPath {
		public void onSharePopThumbnailPath(String sharePopThumbnailPath);
	}
	
	private setSharePopThumbnailPath mSharePopThumbnailPath;
	
	
	/**
	 * Handles share-pop replies and notifies the listener only if the key was still pending.
	 */
	private Handler mSharePopGetPathHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			Log.e(TAG, "---->kai --------mSharePopGetPathHandler----------------------" + msg.what);
			if (msg.what == 209) {// DownloadThumbnail


				String url = (String) msg.obj;
				HyThumbnail icon = mDownloadMap.get(url);
				mDownloadMap.remove(url);
				Log.e(TAG, "---->kai --------mSharePopGetPathHandler------------(hyThumbnail == null)----------" + (icon == null) +";;;;path"+url);
				if (icon != null) {

					if (msg.arg1 == 0) {

						if (mSharePopThumbnailPath != null) {
							mSharePopThumbnailPath.onSharePopThumbnailPath(icon.path);
						}

					} else {
						if (mSharePopThumbnailPath != null) {
							mSharePopThumbnailPath.onSharePopThumbnailPath(null);
						}
					}
				}
			}
		}
	};
	
	/**
	 * Sends the device request without checking the disk; its reply goes to
	 * mSharePopGetPathHandler.
	 */
	private class sharePopReadFromCache implements Runnable {

		private HyThumbnail mSharePopHyThumbnail;

		public sharePopReadFromCache(HyThumbnail hyThumbnail) {
			this.mSharePopHyThumbnail = hyThumbnail;
			Log.e(TAG, "---->kai ------sharePopReadFromCache-------------" + mSharePopHyThumbnail);
		}

		@Override
		public void run() {
			// mDownloadMap is shared with the view flow, so if that key is already pending no
			// request is sent here; mUIHandler then notifies the listener because the key matches
			// sharePopThumbnailNeedPath.
			if (mSharePopHyThumbnail.stbPath != null && !mDownloadMap.containsKey(mSharePopHyThumbnail.path)) {
				mDownloadMap.put(mSharePopHyThumbnail.path, mSharePopHyThumbnail);
				// request the thumbnail from the device
				try {
					mXmppInteractiveManager.sendMessageXpp(209, mSharePopGetPathHandler, mSharePopHyThumbnail.path, mSharePopHyThumbnail.stbPath);

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
}
