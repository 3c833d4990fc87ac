// Stand-in for the Weibo SDK's ImageObject (com.sina.weibo.sdk.api): the picture of a share.
package com.sina.weibo.sdk.api;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

public class ImageObject {
	public String imagePath;
	public byte[] imageData;

	/** Takes a copy of the picture (as JPEG), so the caller may recycle the bitmap afterwards. */
	public void setImageObject(Bitmap bitmap) {
		ByteArrayOutputStream os = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 85, os);
		imageData = os.toByteArray();
	}
}
