/*
 * Loads square thumbnails for images, videos and audio files into ImageViews, serving them from a
 * shared memory cache when it holds them and otherwise decoding them on a five-thread pool. Each
 * display call first records which path the view should now show. A PhotosLoader task builds the
 * bitmap for that path by media type, caches it by path and posts a BitmapDisplay back to the
 * view's Activity. Both classes compare the recorded path with their own and drop the result when
 * they differ, so a recycled list view never shows an older request's picture.
 */
package com.n2.familycloud.ui.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.media.ExifInterface;
import android.media.ThumbnailUtils;
import android.provider.MediaStore.Images;
import android.util.Log;
import android.widget.ImageView;

import com.n2.familycloud.data.LocalFileData;
import com.n2.familycloud.data.LocalObjectData;
import com.n2.familycloud.db.DataType;

import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ThumbnailLoader {

	private static final String TAG = "ThumbnailLoader";

	/**
	 * Target size for the image sample-size estimate and the exact size produced for video and
	 * audio thumbnails.
	 */
	private int				mThumbnailWidth		= 100;
	private int				mThumbailHeight		= 100;

	/**
	 * Maps each view to the path it should show now; weak keys let views that are no longer
	 * referenced drop out, and the synchronized wrapper lets pool threads read it while display
	 * calls write it.
	 */
	private Map<ImageView, String> mImageViewMap = Collections.synchronizedMap(new WeakHashMap<ImageView, String>());
	private ExecutorService		  mExecutorService;

	private BitmapMemoryCache mMemoryCache = BitmapMemoryCache.getInstence();

	public void disPlayImage(LocalObjectData objectData, ImageView imageView) {
		String url = objectData.getPath();
		Log.i("TAG", "Bitmap url is " + url);
		Bitmap bitmap = mMemoryCache.getBitmap(url);

		if (bitmap != null) {
			mImageViewMap.put(imageView, url);
			imageView.setImageBitmap(bitmap);

		} else if (objectData instanceof LocalFileData) {
			mImageViewMap.put(imageView, url);
			PhotosLoader photosLoader = null;
			LocalFileData fileData = (LocalFileData) objectData;

			if (fileData.getFileType() == DataType.Image) {
				photosLoader = new PhotosLoader(new PhotoToLoad(url, imageView),
						DataType.Image);
			} else if (fileData.getFileType() == DataType.Audio) {
				long songId = fileData.getId();
				long albumId = fileData.getAlbumID();
				Log.i(TAG, "disPlayImage -> songId =" + songId + "   albumId = "
						+ albumId);
				photosLoader = new PhotosLoader(new PhotoToLoad(url,
						songId, albumId, imageView), DataType.Audio);

			} else if (fileData.getFileType() == DataType.Video) {
				photosLoader = new PhotosLoader(
						new PhotoToLoad(url, imageView), DataType.Video);

			}

			// A file type other than Image, Audio or Video gets no task, so its map entry is
			// removed.
			if (photosLoader == null) {
				mImageViewMap.remove(imageView);
			} else {
				mExecutorService.submit(photosLoader);
			}

		}

	}

	public ThumbnailLoader() {
		// At most five thumbnails are built at once; further submissions wait in the pool's queue.
		mExecutorService = Executors.newFixedThreadPool(5);
	}

	/**
	 * Always treats the path as an image file, with no type check.
	 */
	public void disPlayImage(String path, ImageView imageView) {
		Bitmap bitmap = mMemoryCache.getBitmap(path);

		if (bitmap != null) {
			mImageViewMap.put(imageView, path);
			imageView.setImageBitmap(bitmap);
		} else {
			mImageViewMap.put(imageView, path);
			PhotosLoader photosLoader = new PhotosLoader(new PhotoToLoad(path,
					imageView), DataType.Image);

			mExecutorService.submit(photosLoader);

		}

	}

	/**
	 * Doubles the power-of-two divisor while both halved sides still exceed the request. For a
	 * 1000x800 image and 100x100: 500/2>100 and 400/2>100 give 4; 125>100 but 100>100 fails, so 4
	 * is returned and the decode is 250x200.
	 */
	private static int calculateInSampleSize(BitmapFactory.Options options,
			int reqWidth, int reqHeight) {
		final int height = options.outHeight;
		final int width = options.outWidth;
		int inSampleSize = 1;
		if (height > reqHeight || width > reqWidth) {
			final int halfHeight = height / 2;
			final int halfWidth = width / 2;

			while ((halfHeight / inSampleSize) > reqHeight
					&& (halfWidth / inSampleSize) > reqWidth) {
				inSampleSize *= 2;
			}
		}
		return inSampleSize;
	}

	// Crops the centred square out of the source bitmap.
	private static Bitmap createScaleBitmap(Bitmap original, int width,
			int height) {
		Bitmap newBitmap;
		Bitmap.createScaledBitmap(original, width, height, false);

		// For a 250x200 source, w > h, so started = (250-200)/2 = 25 and the result is the 200x200
		// square from x = 25; the side is the shorter edge, not the width and height arguments.
		int w = original.getWidth();
		int h = original.getHeight();
		int started = 0;
		if (w > h) {
			started = (w - h) / 2;
			newBitmap = Bitmap.createBitmap(original, started, 0, h, h);
		} else {
			started = (h - w) / 2;
			newBitmap = Bitmap.createBitmap(original, 0, started, w, w);
		}
		// The source is recycled only when a new bitmap was returned, so the result is never
		// recycled.
		if (original != newBitmap) {
			original.recycle();
		}
		return newBitmap;
	}

	private Bitmap getThumbnail(String path, int width, int height) {

		final BitmapFactory.Options options = new BitmapFactory.Options();
		// The first pass reads only the dimensions so that the sample size can be chosen before
		// any pixels are decoded.
		options.inJustDecodeBounds = true;

		BitmapFactory.decodeFile(path, options);
		options.inSampleSize = calculateInSampleSize(options, width, height);
		options.inJustDecodeBounds = false;
		Bitmap bitmap = BitmapFactory.decodeFile(path, options);

		bitmap = createScaleBitmap(bitmap, width, height);
		return bitmap;
	}

	@SuppressLint("NewApi")
	private Bitmap getVideoThumbnail(String path) {

		Bitmap bitmap = null;

		bitmap = ThumbnailUtils.createVideoThumbnail(path,
				Images.Thumbnails.MINI_KIND);

		// Returns null when no frame can be extracted from the video.
		if (bitmap == null) {
			return null;
		}

		Bitmap newBitmap = ThumbnailUtils.extractThumbnail(bitmap, mThumbnailWidth,
				mThumbailHeight);

		bitmap.recycle();

		return newBitmap;

	}

	@SuppressLint("NewApi")
	private Bitmap getAudioThumbnail(Context context, long songId, long albumId) {
		Bitmap newBitmap = null;
		Bitmap bitmap = AblumImageUtils.getArtwork(context, songId, albumId, true);

		if (bitmap != null) {
			newBitmap = ThumbnailUtils.extractThumbnail(bitmap, mThumbnailWidth,
					mThumbailHeight);
			bitmap.recycle();

		} else {
			Log.e(TAG, "getAudioThumbnail -> bitmap = null");
		}
		return newBitmap;

	}

	/**
	 * Returns true, meaning this request is stale, when the view has no recorded path or its
	 * recorded path does not end with this request's path.
	 */
	boolean imageviewReused(PhotoToLoad photoToLoad) {
		String tag = mImageViewMap.get(photoToLoad.mImageView);
		if ((tag == null) || !tag.endsWith(photoToLoad.mUrl)) {
			Log.i(TAG, "imageviewReused -> true");
			return true;
		}
		return false;
	}

	class BitmapDisplay implements Runnable {
		Bitmap mBitmap;
		PhotoToLoad mPhotoToLoad;

		public BitmapDisplay(Bitmap b, PhotoToLoad p) {
			this.mBitmap = b;
			this.mPhotoToLoad = p;
		}

		/**
		 * Checks again on the UI thread, because the view can be rebound between posting and
		 * running.
		 */
		public void run() {
			if (imageviewReused(mPhotoToLoad)) {
				return;
			}
			if (mBitmap != null) {
				mPhotoToLoad.mImageView.setImageBitmap(mBitmap);
			}
		}
	}

	private class PhotoToLoad {
		public String mUrl;
		public long mSongId;
		public long mAblumId;
		public ImageView mImageView;

		public PhotoToLoad(String url, ImageView i) {
			mUrl = url;
			mImageView = i;
		}

		/**
		 * Only audio requests use this form; the song and album ids stay zero otherwise.
		 */
		public PhotoToLoad(String url,  long songId,long ablumId, ImageView i) {
			mUrl = url;
			mSongId = songId;
			mImageView = i;
			mAblumId = ablumId;
		}

	}

	class PhotosLoader implements Runnable {
		private PhotoToLoad mPhotoToLoad;
		private DataType mType;

		public PhotosLoader(PhotoToLoad photoToLoad, DataType type) {
			this.mPhotoToLoad = photoToLoad;
			this.mType = type;
		}

		@Override
		public void run() {
			// Skips all decoding if the view already moved on before this task started.
			if (imageviewReused(mPhotoToLoad)) {
				return;
			}

			Bitmap bmp = null;

			Log.i(TAG, "PhotosLoader -> Type = " + mType);

			switch (mType) {

			case Audio:
				bmp = getAudioThumbnail(mPhotoToLoad.mImageView.getContext(),
						mPhotoToLoad.mSongId, mPhotoToLoad.mAblumId);
				break;

			case Video:
				bmp = getVideoThumbnail(mPhotoToLoad.mUrl);
				break;

			case Image:
				bmp = getThumbnail(mPhotoToLoad.mUrl, mThumbnailWidth, mThumbailHeight);

				// If EXIF cannot be read, the exception is printed and the unrotated thumbnail is
				// kept; a missing orientation tag reads as 0, which means no rotation.
				int ori = 0;
				try {
					ExifInterface exifInterface = new ExifInterface(
							mPhotoToLoad.mUrl);
					ori = exifInterface.getAttributeInt(
							ExifInterface.TAG_ORIENTATION, 0);

					bmp = getBitmap(bmp, ori);

				} catch (Exception e) {
					e.printStackTrace();
				}
				
				break;

			default:
				mImageViewMap.remove(mPhotoToLoad.mImageView);
				Log.e(TAG, "PhotosLoader -> no such TYPE");
				return;
			

			}

			// Cached under the file path even if the view has since been reused, so a later
			// request for the same path hits the cache.
			mMemoryCache.put(mPhotoToLoad.mUrl, bmp);

			if (imageviewReused(mPhotoToLoad)) {
				return;
			}

			BitmapDisplay bd = new BitmapDisplay(bmp, mPhotoToLoad);
			// Requires the view's context to be an Activity; any other context makes this cast
			// throw on the pool thread.
			Activity a = (Activity) mPhotoToLoad.mImageView.getContext();
			a.runOnUiThread(bd);

		}

	}

	/**
	 * Maps the three EXIF rotation values to 90, 180 or 270 degrees; every other value, flips
	 * included, leaves the bitmap as it is.
	 */
	private Bitmap getBitmap(Bitmap bmp, int ori) {
		int degree;
		
		switch (ori) {
		case ExifInterface.ORIENTATION_ROTATE_90:
			degree = 90;
			break;

		case ExifInterface.ORIENTATION_ROTATE_180:
			degree = 180;
			break;

		case ExifInterface.ORIENTATION_ROTATE_270:
			degree = 270;
			break;

		default:
			degree = 0;
			break;
		}

		if (degree != 0) {
			Matrix matrix = new Matrix();
			matrix.postRotate(degree);
			bmp = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(),
					bmp.getHeight(), matrix, false);
		}
		return bmp;
	}
	
	/**
	 * Removing the entry makes any pending load for this view count as stale, so its result is
	 * cached but never shown.
	 */
	public void removerView(ImageView view){
		mImageViewMap.remove(view);
	}
}
