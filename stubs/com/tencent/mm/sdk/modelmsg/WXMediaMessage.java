// Stand-in for the WeChat SDK's WXMediaMessage (com.tencent.mm.sdk.modelmsg) with its
// media-object interface; checkArgs holds the SDK's limits (thumbnail 32 KB, title 512 and
// description 1024 characters, and the media object's own).
package com.tencent.mm.sdk.modelmsg;

public class WXMediaMessage {
	public String title;
	public String description;
	public byte[] thumbData;
	public IMediaObject mediaObject;

	public boolean checkArgs() {
		if (thumbData != null && thumbData.length > 32 * 1024) {
			return false;
		}
		if (title != null && title.length() > 512 || description != null && description.length() > 1024) {
			return false;
		}
		return mediaObject != null && mediaObject.checkArgs();
	}

	public interface IMediaObject {
		boolean checkArgs();
	}
}
