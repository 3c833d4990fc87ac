// Stand-in for the WeChat SDK's WXFileObject (com.tencent.mm.sdk.modelmsg).
package com.tencent.mm.sdk.modelmsg;

public class WXFileObject implements WXMediaMessage.IMediaObject {
	public String filePath;
}
