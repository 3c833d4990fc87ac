// Stand-in for the WeChat SDK's WXImageObject (com.tencent.mm.sdk.modelmsg): an image given by
// its bytes or its path, of at most 10 MB.
package com.tencent.mm.sdk.modelmsg;

public class WXImageObject implements WXMediaMessage.IMediaObject {
	public byte[] imageData;
	public String imagePath;

	@Override
	public boolean checkArgs() {
		return WXFileObject.fits(imageData, imagePath);
	}
}
