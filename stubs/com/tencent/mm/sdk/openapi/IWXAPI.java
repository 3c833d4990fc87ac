// Stand-in for the WeChat SDK's IWXAPI (com.tencent.mm.sdk.openapi; Maven Central serves only the
// later com.tencent.mm.opensdk packages). No network, no WeChat app.
package com.tencent.mm.sdk.openapi;

import com.tencent.mm.sdk.modelmsg.SendMessageToWX;

public interface IWXAPI {
	boolean registerApp(String appId);

	boolean isWXAppInstalled();

	boolean sendReq(SendMessageToWX.Req req);
}
