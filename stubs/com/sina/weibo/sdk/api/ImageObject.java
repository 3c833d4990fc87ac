// Stand-in for the Weibo SDK's ImageObject (com.sina.weibo.sdk.api): the picture of a share, by
// its bytes (at most 2 MB) or its path (at most 512 characters, a file of at most 10 MB).
package com.sina.weibo.sdk.api;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;
import java.io.File;

public class ImageObject {
	public String imagePath;
	public byte[] imageData;

	/** Takes a copy of the picture (as JPEG), so the caller may recycle the bitmap afterwards. */
	public void setImageObject(Bitmap bitmap) {
		ByteArrayOutputStream os = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 85, os);
		imageData = os.toByteArray();
	}

	public boolean checkArgs() {
		if (imageData != null && imageData.length > 0) {
			return imageData.length <= 2 * 1024 * 1024;
		}
		return imagePath != null && imagePath.length() <= 512 && new File(imagePath).isFile()
				&& new File(imagePath).length() <= 10 * 1024 * 1024;
	}
}
