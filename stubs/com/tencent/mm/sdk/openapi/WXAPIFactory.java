// Stand-in for the WeChat SDK's WXAPIFactory: no network, no WeChat app. The API it hands out says
// WeChat is installed and records the last request sent in sLastReq (for tests to read).
package com.tencent.mm.sdk.openapi;

import android.content.Context;

import com.tencent.mm.sdk.modelmsg.SendMessageToWX;

public class WXAPIFactory {
	/** Last request handed to IWXAPI.sendReq. */
	public static SendMessageToWX.Req sLastReq;

	public static IWXAPI createWXAPI(Context context, String appId) {
		return createWXAPI(context, appId, true);
	}

	/**
	 * Ignores checkSignature, which the WeChat SDK uses to verify the WeChat app's signing.
	 */
	public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
		return new IWXAPI() {
			@Override
			public boolean registerApp(String appId) {
				return true;
			}

			@Override
			public boolean isWXAppInstalled() {
				return true;
			}

			@Override
			public boolean sendReq(SendMessageToWX.Req req) {
				sLastReq = req;
				return true;
			}
		};
	}
}
