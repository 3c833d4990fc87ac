// Stand-in for the Weibo SDK's SsoHandler (com.sina.weibo.sdk.auth.sso): no sign-in, no network.
// authorize answers at once on the listener with a token bundle as the SDK would after sign-in.
package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.os.Bundle;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.WeiboAuthListener;

public class SsoHandler {
	public SsoHandler(Activity activity, AuthInfo authInfo) {
	}

	public void authorize(WeiboAuthListener listener) {
		Bundle values = new Bundle();
		values.putString("uid", "0");
		values.putString("access_token", "standin-token");
		values.putString("refresh_token", "");
		values.putString("expires_in", "86400");
		listener.onComplete(values);
	}
}
