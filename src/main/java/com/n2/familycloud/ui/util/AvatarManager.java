/*
 * Loads the user's own avatar and roster avatars into image views, asking the XMPP interactive
 * manager to fetch any file that is missing. Messages are sent by numeric code with a path or user
 * name. The own avatar is read synchronously from the application's avatar path. Roster avatars
 * are first looked up in BitmapMemoryCache; on a miss, ReadBitmap decodes the file on a
 * single-thread executor, optionally rounds it, caches it, and posts it to the view. mCheckMap
 * holds the path each view last asked for, so a late load is dropped if the view now expects
 * another avatar. downloadAvatarSuccess resubmits the requests that were parked while their file
 * was missing.
 */
package com.n2.familycloud.ui.util;

import a_vcard.android.util.Log;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.widget.ImageView;

import com.n2.familycloud.R;
import com.n2.familycloud.appliation.HybroadApplication;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class AvatarManager {
	private final static boolean DBUG = true;
	private final static String TAG = "AvatarManager";
	@SuppressLint("SdCardPath")
	private final static String CACHE_PATH = "/data/data/com.n2.familycloud"
			+ "/cache/avatar/";

	private HybroadApplication mAppliation = null;
	private Context mContext;
	/**
	 * Set once the own avatar has been requested, so loadAvatar asks only once until delete()
	 * clears it.
	 */
	private boolean mDownloadAvatarFlag = false;
	private ImageView mImageView;
	private Bitmap mBitmap;

	/**
	 * Requests whose file was missing, keyed by path plus view identity, so one path can wait on
	 * several views.
	 */
	private Map<String, Avatar> mDownloadMap = Collections
			.synchronizedMap(new HashMap<String, Avatar>());
	private Map<ImageView, String> mCheckMap = Collections
			.synchronizedMap(new HashMap<ImageView, String>());
	private BitmapMemoryCache mBitmapMemoryCache;
	private ExecutorService mExecutorService;

	public AvatarManager(Context context, HybroadApplication appliation) {
		mAppliation = appliation;
		mContext = context;
		mBitmapMemoryCache = BitmapMemoryCache.getInstence();
		// One worker thread, so reads and decodes run one at a time in submission order.
		mExecutorService = Executors.newFixedThreadPool(1);
		File file = new File(CACHE_PATH);
		if (!file.exists()) {
			file.mkdirs();
		}
	}

	/**
	 * Crops the central square and masks it to a circle. For a 200x100 input: roundPx is 50, clip
	 * is 50, the source rect spans x 50–150, and the output is 100x100. Integer division happens
	 * before the float store, so an odd side such as 101 still gives a radius of 50. The input
	 * bitmap is recycled, so callers must use only the returned bitmap.
	 */
	private Bitmap toRoundBitmap(Bitmap bitmap) {
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		float roundPx;
		float left, top, right, bottom, dst_left, dst_top, dst_right, dst_bottom;
		if (width <= height) {
			roundPx = width / 2;
			top = 0;
			bottom = width;
			left = 0;
			right = width;
			height = width;
			dst_left = 0;
			dst_top = 0;
			dst_right = width;
			dst_bottom = width;
		} else {
			roundPx = height / 2;
			float clip = (width - height) / 2;
			left = clip;
			right = width - clip;
			top = 0;
			bottom = height;
			width = height;
			dst_left = 0;
			dst_top = 0;
			dst_right = height;
			dst_bottom = height;
		}
		Bitmap output = Bitmap
				.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		final int color = 0xff424242;
		final Paint paint = new Paint();
		final Rect src = new Rect((int) left, (int) top, (int) right,
				(int) bottom);
		final Rect dst = new Rect((int) dst_left, (int) dst_top,
				(int) dst_right, (int) dst_bottom);
		final RectF rectF = new RectF(dst);

		paint.setAntiAlias(true);

		canvas.drawARGB(0, 0, 0, 0);
		paint.setColor(color);
		// A rounded rect whose radius is half its side is a circle; SRC_IN then keeps bitmap
		// pixels only where that circle was drawn.
		canvas.drawRoundRect(rectF, roundPx, roundPx, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, src, dst, paint);
		if (output != bitmap) {
			bitmap.recycle();
		}
		return output;
	}

	public void loadAvatar() {
		if (DBUG)
			Log.i(TAG, "loadAvatar");
		// Does nothing until setAvatarView has supplied a view.
		if (mImageView != null) {
			File file = new File(mAppliation.getAvatarPath());
			if (file.exists()) {
				mBitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
				// An unreadable file falls back to the bundled default avatar, so the view still
				// gets a rounded image.
				if (mBitmap == null) {
					if (DBUG)
						Log.i(TAG, "loadAvatar->file read fail");
					mBitmap = BitmapFactory.decodeResource(mContext
							.getResources(),
							R.drawable.icon_more_defult_avatar);
				}
				mBitmap = toRoundBitmap(mBitmap);
				// The bitmap is applied inside post so the view is changed on its own UI thread.
				mImageView.post(new Runnable() {
					@Override
					public void run() {
						mImageView.setImageBitmap(mBitmap);
					}
				});
			} else {
				if (DBUG)
					Log.i(TAG, "loadAvatar->file is not exists");
				if (mDownloadAvatarFlag == false) {
					mAppliation.getXmppInteractiveManager().sendMessageXpp(120,
							mAppliation.getAvatarPath());
					mDownloadAvatarFlag = true;
				}
			}

		}
	}

	public void setAvatarView(ImageView imageView) {
		mImageView = imageView;
		loadAvatar();
	}

	/**
	 * Writes the bitmap as PNG to the avatar path, then sends code 121 with that path.
	 */
	public void saveAvatar(Bitmap bitmap) {
		File f = new File(mAppliation.getAvatarPath());
		try {
			// A failure here is ignored, because opening the output stream creates the file
			// anyway.
			f.createNewFile();
		} catch (IOException e) {
		}
		FileOutputStream fOut = null;
		try {
			fOut = new FileOutputStream(f);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return;
		}
		// If the stream could not be opened, nothing is written and no message is sent.
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, fOut);
		try {
			fOut.flush();
		} catch (IOException e) {
			e.printStackTrace();
		}
		try {
			fOut.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		mAppliation.getXmppInteractiveManager().sendMessageXpp(121,
				mAppliation.getAvatarPath());
	}

	/**
	 * Clearing the flag lets the next loadAvatar request the file again.
	 */
	public void delete() {
		File file = new File(mAppliation.getAvatarPath());
		if (file.exists()) {
			file.delete();
		}
		mDownloadAvatarFlag = false;
	}

	public void loadRosterAvatar(ImageView imageView, String userName) {
		loadRosterAvatar(imageView, userName, false);
	}

	public void loadRosterAvatar(ImageView imageView, String userName,
			boolean isCircular) {
		if (userName == null || imageView == null)
			return;
		// The cache key derives from the user name, e.g. "bob" gives CACHE_PATH +
		// "bob_avatar.jpeg". A ".circular" suffix keys the rounded form, so both forms can be
		// cached side by side.
		String path = CACHE_PATH + userName + "_avatar.jpeg";
		Bitmap bBitmap = null;

		if (isCircular) {
			bBitmap = mBitmapMemoryCache.getBitmap(path + ".circular");
		} else {
			bBitmap = mBitmapMemoryCache.getBitmap(path);
		}

		if (bBitmap != null) {
			// A cache hit is applied synchronously on the calling thread.
			imageView.setImageBitmap(bBitmap);
		} else {
			Avatar avatar = new Avatar(imageView, path, userName, isCircular);
			// remember which path the view currently expects, so stale loads are skipped
			mCheckMap.put(imageView, path);
			ReadBitmap readBitmap = new ReadBitmap(avatar);
			mExecutorService.submit(readBitmap);
		}
	}

	/**
	 * Resubmits every parked request whose path equals the given one.
	 */
	public void downloadAvatarSuccess(String path) {
		if (path != null) {
			// Iterating a synchronizedMap's views needs the map's own lock held by hand.
			synchronized (mDownloadMap) {
				for (Avatar avatar : mDownloadMap.values()) {
					if (path.equals(avatar.aPath)) {
						ReadBitmap rBitmap = new ReadBitmap(avatar);
						mExecutorService.submit(rBitmap);
					}
				}
			}
		}

	}

	class Avatar {
		ImageView aImageView = null;
		String aPath = null;
		String aUserName = null;
		boolean aCircular = false;

		public Avatar(ImageView imageView, String path, String userName,
				boolean circular) {
			aImageView = imageView;
			aPath = path;
			aUserName = userName;
			aCircular = circular;
		}

		/**
		 * True when the view has no pending path or now expects a different one.
		 */
		public boolean isInvalid() {
			String path = mCheckMap.get(aImageView);
			if (path == null || path.equals(aPath) == false) {
				return true;
			} else {
				return false;
			}
		}
	}

	private class ReadBitmap implements Runnable {
		private Avatar rAvatar;

		public ReadBitmap(Avatar avatar) {
			rAvatar = avatar;
		}

		@Override
		public void run() {
			File file = new File(rAvatar.aPath);
			if (file.exists()) {
				final Bitmap bBitmap = BitmapFactory.decodeFile(file
						.getAbsolutePath());
				// A decode failure leaves the view and the cache untouched.
				if (bBitmap != null) {
					Bitmap newBitmap = bBitmap;
					if (rAvatar.aCircular) {
						newBitmap = toRoundBitmap(newBitmap);
						mBitmapMemoryCache.put(rAvatar.aPath + ".circular",
								newBitmap);
					} else {
						mBitmapMemoryCache.put(rAvatar.aPath, newBitmap);
					}
					final Bitmap showBitmap = newBitmap;
					// Posting only if the view still expects this path stops a slower, older load
					// from overwriting a newer one.
					if (rAvatar.isInvalid() == false)
						rAvatar.aImageView.post(new Runnable() {
							@Override
							public void run() {
								rAvatar.aImageView.setImageBitmap(showBitmap);
							}
						});
					// The check and the remove share the lock, so a request registered meanwhile
					// for another path is not removed.
					synchronized (mCheckMap) {
						if (rAvatar.isInvalid() == false)
							mCheckMap.remove(rAvatar.aImageView);
					}
				}
			} else {
				// A missing file is kept by path and view so downloadAvatarSuccess can retry the
				// same requests after message 124 is answered.
				mDownloadMap.put(rAvatar.aPath + "@"
						+ System.identityHashCode(rAvatar.aImageView), rAvatar);
				mAppliation
						.getXmppInteractiveManager()
						.sendMessageXpp(124, rAvatar.aUserName, CACHE_PATH);
			}
		}
	}

}
