/*
 * Reduces an image file to a JPEG under a byte limit in two stages. compressPic picks a decode
 * sample size from the file length. spaceBitmap then re-encodes in memory, lowering quality first
 * and size second, and writes the result once.
 */
package com.n2.familycloud.ui.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Shrinking images before they are shared (SharePopWindow).
 */
public class BitmapUtils {

	/**
	 * Prepares options for a real decode of a file of fileLen bytes: the sample size is doubled
	 * until fileLen / (sample * sample) fits in maxLen.
	 */
	public static void compressPic(BitmapFactory.Options options, long fileLen, int maxLen) {
		int sampleSize = 1;
		// Example: a 2,000,000-byte file with a limit of 300,000 tries sample 1 (2,000,000) and
		// sample 2 (500,000), then settles on 4 (125,000). The long cast keeps the square from
		// overflowing int.
		while (fileLen / ((long) sampleSize * sampleSize) > maxLen) {
			sampleSize *= 2;
		}
		options.inSampleSize = sampleSize;
		options.inJustDecodeBounds = false;
	}

	/**
	 * Writes a JPEG copy of srcPath to dstPath that is at most maxLen bytes: decoded with a sample
	 * size from the file length, then the quality is lowered in steps of 10 (down to 10) and the
	 * picture halved while it is still too big.
	 */
	public static void spaceBitmap(String srcPath, long maxLen, String dstPath) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		compressPic(options, new File(srcPath).length(), (int) maxLen);
		Bitmap bitmap = BitmapFactory.decodeFile(srcPath, options);
		// An unreadable or non-image source returns here, and no destination file is written.
		if (bitmap == null) {
			return;
		}

		ByteArrayOutputStream out = new ByteArrayOutputStream();
		int quality = 90;
		bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
		// Quality steps 90, 80 and so on down to 10; only after that is the picture halved, once
		// per round, at quality 10. The width and height checks stop the loop at 1 pixel, so the
		// written file can still be larger than maxLen.
		while (out.size() > maxLen && bitmap.getWidth() > 1 && bitmap.getHeight() > 1) {
			// Cleared so that out.size() measures only the latest encoding.
			out.reset();
			if (quality > 10) {
				quality -= 10;
			} else {
				Bitmap half = Bitmap.createScaledBitmap(bitmap, bitmap.getWidth() / 2,
						bitmap.getHeight() / 2, true);
				bitmap.recycle();
				bitmap = half;
			}
			bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
		}
		bitmap.recycle();

		try {
			FileOutputStream fos = new FileOutputStream(dstPath);
			out.writeTo(fos);
			fos.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

}
