/*
 * Process-wide cache of bitmaps keyed by string, bounded by an estimated byte total. The limit is
 * a third of the maximum heap, capped at 5 MB. The map is kept in access order, so iteration
 * starts at the least recently used entry, which is what eviction removes first. put adjusts the
 * running total, evicts as needed, then inserts.
 */
package com.n2.familycloud.ui.util;

import android.graphics.Bitmap;
import android.util.Log;

import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class BitmapMemoryCache {
	private final static String TAG = "BitmapMemoryCache";
	/**
	 * 5 × 1024 × 1024 = 5,242,880 bytes.
	 */
	private final static long MEMORYSIZE = 5 * 1024 * 1024;
	private Map<String, Bitmap> mCache = Collections
			.synchronizedMap(new LinkedHashMap<String, Bitmap>(10, 1.5f, true));
	private long mCurrentAlloctedSize = 0;
	private long mMaxMemorySize = 0;

	private static BitmapMemoryCache mBitmapMemoryCache = null;

	private BitmapMemoryCache() {
		setMaxMemorySize(Runtime.getRuntime().maxMemory() / 3);
	}

	/**
	 * Created on the first call and shared after that.
	 */
	public static BitmapMemoryCache getInstence() {
		if (mBitmapMemoryCache == null) {
			mBitmapMemoryCache = new BitmapMemoryCache();
		}
		return mBitmapMemoryCache;
	}

	public synchronized void setMaxMemorySize(long maxMemorySize) {
		// With a 64 MB heap, a third is about 21 MB, so the cap of 5 MB applies. With a 12 MB
		// heap, the limit is 4 MB.
		if (MEMORYSIZE < maxMemorySize) {
			mMaxMemorySize = MEMORYSIZE;
		} else {
			mMaxMemorySize = maxMemorySize;
		}
		Log.i(TAG,
				"maxMemorySize will use up to" + mMaxMemorySize / 1024 / 1024
						+ "MB");
	}

	public synchronized Bitmap getBitmap(String path) {
		try {
			if (mCache != null && mCache.size() > 0) {
				if (mCache.containsKey(path)) {
					return mCache.get(path);
				} else {
					return null;
				}
			}
		} catch (NullPointerException e) {
			return null;
		} catch (IndexOutOfBoundsException e) {
			Log.e(TAG, "getBitmap->IndexOutOfBoundsException");
			e.printStackTrace();
			return null;
		}
		return null;
	}

	public synchronized void put(String path, Bitmap bitmap) {
		try {
			if (mCache.containsKey(path)) {
				// When a key is replaced, the old bitmap's size is subtracted first so the total
				// is not counted twice.
				mCurrentAlloctedSize -= getSizeInBytes(mCache.get(path));
			}
			mCurrentAlloctedSize += getSizeInBytes(bitmap);
			// Eviction runs before the new entry is inserted, so this call cannot evict the bitmap
			// being added.
			checkSize();
			mCache.put(path, bitmap);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// evicts least recently used entries until the cache is below its limit
	private void checkSize() {
		Log.i(TAG, "CurrentAlloctedSize = " + mCurrentAlloctedSize
				+ "length =" + mCache.size() );
		if (mCurrentAlloctedSize > mMaxMemorySize) {
			Iterator<Map.Entry<String, Bitmap>> iterator = mCache.entrySet()
					.iterator();
			while (iterator.hasNext()) {
				Map.Entry<String, Bitmap> entry = iterator.next();
				mCurrentAlloctedSize -= getSizeInBytes(entry.getValue());
				iterator.remove();
				// Stops as soon as the total drops below the limit, so only as many old entries as
				// needed are removed.
				if (mCurrentAlloctedSize < mMaxMemorySize) {
					break;
				}
			}
			Log.i(TAG, "Clean cache new size is " + mCurrentAlloctedSize);
		}
	}

	/**
	 * The byte total is reset here, so later puts count only bitmaps still cached.
	 */
	public synchronized void clear() {
		mCache.clear();
		mCurrentAlloctedSize = 0;
	}

	private long getSizeInBytes(Bitmap bitmap) {
		if (bitmap == null) {
			return 0;
		}
		// Row bytes times height. For example, a 100x100 ARGB_8888 bitmap has 400-byte rows,
		// giving 40,000 bytes.
		return bitmap.getRowBytes() * bitmap.getHeight();
	}

}
