// Stand-in for the Weibo SDK's WeiboMultiMessage (com.sina.weibo.sdk.api).
package com.sina.weibo.sdk.api;

public class WeiboMultiMessage {
	public ImageObject mediaObject;

	public boolean checkArgs() {
		return mediaObject != null && mediaObject.checkArgs();
	}
}
