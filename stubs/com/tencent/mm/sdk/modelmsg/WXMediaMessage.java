// Stand-in for the WeChat SDK's WXMediaMessage (com.tencent.mm.sdk.modelmsg) with its
// media-object interface.
package com.tencent.mm.sdk.modelmsg;

public class WXMediaMessage {
	public String title;
	public String description;
	public byte[] thumbData;
	public IMediaObject mediaObject;

	public interface IMediaObject {
	}
}
