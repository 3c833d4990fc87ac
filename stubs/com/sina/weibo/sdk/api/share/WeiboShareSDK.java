// Stand-in for the Weibo SDK's WeiboShareSDK (com.sina.weibo.sdk.api.share; the Weibo SDK on Maven
// Central is a later, different API): no network, no Weibo app. The API it hands out says Weibo
// is installed and records the last request in sLastRequest (for tests to read); with no token
// it signs in first through SsoHandler, which answers on the listener.
package com.sina.weibo.sdk.api.share;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;

public class WeiboShareSDK {
	/** Last request handed to IWeiboShareAPI.sendRequest. */
	public static SendMultiMessageToWeiboRequest sLastRequest;

	/**
	 * Ignores context and appKey, which the Weibo SDK's API keeps to reach the Weibo app.
	 */
	public static IWeiboShareAPI createWeiboAPI(Context context, String appKey) {
		return new IWeiboShareAPI() {
			@Override
			public boolean registerApp() {
				return true;
			}

			@Override
			public boolean isWeiboAppInstalled() {
				return true;
			}

			@Override
			public boolean sendRequest(Activity activity, SendMultiMessageToWeiboRequest request,
					AuthInfo authInfo, String token, WeiboAuthListener listener) {
				sLastRequest = request;
				if (TextUtils.isEmpty(token)) {
					new SsoHandler(activity, authInfo).authorize(listener);
				}
				return true;
			}
		};
	}
}
