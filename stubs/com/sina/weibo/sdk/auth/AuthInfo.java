// Stand-in for the Weibo SDK's AuthInfo (com.sina.weibo.sdk.auth): the app's key, redirect and
// scope, which the stand-in never sends anywhere.
package com.sina.weibo.sdk.auth;

import android.content.Context;

public class AuthInfo {
	/**
	 * Keeps none of its arguments, unlike the SDK's AuthInfo.
	 */
	public AuthInfo(Context context, String appKey, String redirectUrl, String scope) {
	}
}
