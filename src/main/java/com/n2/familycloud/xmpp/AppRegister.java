/*
 * Broadcast receiver that, on each broadcast it receives, creates a WeChat SDK API object from the
 * receiving context and registers the app id with it.
 */
package com.n2.familycloud.xmpp;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class AppRegister extends BroadcastReceiver 
{
	@Override
	public void onReceive(Context context, Intent intent) 
	{
		IWXAPI api = WXAPIFactory.createWXAPI(context, null);
		api.registerApp("YOUR_WX_APP_ID");
	}
}
