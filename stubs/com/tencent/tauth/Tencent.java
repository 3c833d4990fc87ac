// Stand-in for the QQ Open SDK (com.tencent.tauth.Tencent): no sign-in, no network, no QQ app.
// shareToQQ only records the request; the answer comes back where the SDK gives it, through
// onActivityResultData(10103, ...) calling the listener's onComplete.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import org.json.JSONObject;

public class Tencent {
	/** Request code of the QQ share result (the SDK's REQUEST_QQ_SHARE). */
	private static final int REQUEST_QQ_SHARE = 10103;

	/** Last share request handed to shareToQQ, for tests to read. */
	public static Bundle sLastShareParams;

	private Tencent() {
	}

	public static Tencent createInstance(String appId, Context context) {
		return new Tencent();
	}

	public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
		sLastShareParams = params;
	}

	public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
		if (requestCode != REQUEST_QQ_SHARE) {
			return false;
		}
		listener.onComplete(new JSONObject());
		return true;
	}
}
