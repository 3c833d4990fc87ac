/*
 * Shrinks an image file into JPEG bytes of about 30 KB for sharing. It first reads only the image
 * bounds and picks a whole-number downsample factor, then decodes the reduced bitmap and
 * re-encodes it at falling quality until it fits; an empty path or a failed decode returns null.
 */
package com.n2.familycloud.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import java.io.ByteArrayOutputStream;

public class WeiboImagePressUtills {

	/**
	 * 对微博图片进行缩放和压缩，压缩后约 30k
	 * 
	 */
	public static byte[] compressSharePic(String path) {
		if (TextUtils.isEmpty(path)) {
			return null;
		}

		BitmapFactory.Options options = new BitmapFactory.Options();
		int nSrcWidth = 0;
		int nSrcHeight = 0;
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		nSrcHeight = options.outHeight;
		nSrcWidth = options.outWidth;

		int nMaxPictureHeight = 200;
		int nMaxPictureWidth = 120;
		int inSampleSize = 1;
		// Example: an image 800 high and 600 wide gives ratios 4 and 5, and the smaller one, 4, is
		// used, so the result is 200 by 150 and neither side falls below its limit.
		if (nSrcHeight > nMaxPictureHeight || nSrcWidth > nMaxPictureWidth) {

			int nHeightRatio = Math.round((float) nSrcHeight
					/ (float) nMaxPictureHeight);
			int nWidthRatio = Math.round((float) nSrcWidth
					/ (float) nMaxPictureWidth);

			if (nHeightRatio < nWidthRatio) {
				inSampleSize = nHeightRatio;
			} else {
				inSampleSize = nWidthRatio;
			}
		}

		options.inSampleSize = inSampleSize;
		options.inJustDecodeBounds = false;
		Bitmap tmpBitmap = BitmapFactory.decodeFile(path, options);
		if (tmpBitmap == null) {
			return null;
		}

		ByteArrayOutputStream compressOutput = new ByteArrayOutputStream();
		int nQuality = 100;
		tmpBitmap.compress(Bitmap.CompressFormat.JPEG, nQuality,
				compressOutput);
		// Integer division lets up to 31743 bytes pass. Quality steps down by 5 and the last pass
		// runs at 5, after which the bytes are returned whatever their size.
		while ((compressOutput.toByteArray().length / 1024) > 30
				&& nQuality >= 10) {
			compressOutput.reset();
			nQuality -= 5;
			tmpBitmap.compress(Bitmap.CompressFormat.JPEG, nQuality,
					compressOutput);
		}

		tmpBitmap.recycle();
		return compressOutput.toByteArray();
	}
}
