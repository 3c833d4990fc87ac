// Stand-in for the QQ Open SDK (com.tencent.tauth.Tencent): no sign-in, no network. shareToQQ
// records the request (sLastShareParams, for tests to read) and hands it to the QQ app as the SDK
// does, by starting it for a result (request code 10103); the answer comes back where the SDK gives
// it, through onActivityResultData(10103, ...) calling the listener.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import org.json.JSONObject;

public class Tencent {
	/** Request code of the QQ share result (the SDK's REQUEST_QQ_SHARE). */
	private static final int REQUEST_QQ_SHARE = 10103;

	/** Last share request handed to shareToQQ, for tests to read. */
	public static Bundle sLastShareParams;

	private Tencent() {
	}

	/**
	 * Ignores appId and context, which the QQ SDK's instance keeps for its calls.
	 */
	public static Tencent createInstance(String appId, Context context) {
		return new Tencent();
	}

	public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
		sLastShareParams = params;
		Intent qq = new Intent(Intent.ACTION_VIEW, Uri.parse("mqqapi://share/to_fri"));
		qq.putExtras(params);
		activity.startActivityForResult(qq, REQUEST_QQ_SHARE);
	}

	/** The QQ app's answer: RESULT_OK completes the share, anything else is a cancel. */
	public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
		if (requestCode != REQUEST_QQ_SHARE) {
			return false;
		}
		if (resultCode == Activity.RESULT_OK) {
			listener.onComplete(new JSONObject());
		} else {
			listener.onCancel();
		}
		return true;
	}
}
