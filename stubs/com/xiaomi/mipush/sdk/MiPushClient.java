// Stand-in for the MiPush SDK's MiPushClient (com.xiaomi.mipush.sdk): no network, no push server.
// Each command succeeds at once: its result goes to the app's PushMessageReceiver as the broadcast
// the SDK sends (action com.xiaomi.mipush.RECEIVE_MESSAGE, within the app's package).
package com.xiaomi.mipush.sdk;

import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

public class MiPushClient {
	public static final String COMMAND_REGISTER = "register";
	public static final String COMMAND_SET_ACCOUNT = "set-account";

	static final String ACTION_RECEIVE_MESSAGE = "com.xiaomi.mipush.RECEIVE_MESSAGE";
	static final String EXTRA_COMMAND_MESSAGE = "key_command";

	public static void registerPush(Context context, String appId, String appKey) {
		Logger.log("registerPush " + appId);
		// appKey is never checked and the regId is built from the package name, while the SDK gets
		// its regId from the push server.
		sendResult(context, COMMAND_REGISTER, "regid-" + context.getPackageName());
	}

	public static void setUserAccount(Context context, String userAccount, String category) {
		Logger.log("setUserAccount " + userAccount);
		sendResult(context, COMMAND_SET_ACCOUNT, userAccount);
	}

	private static void sendResult(Context context, String command, String argument) {
		List<String> arguments = new ArrayList<String>();
		arguments.add(argument);
		Intent intent = new Intent(ACTION_RECEIVE_MESSAGE);
		intent.setPackage(context.getPackageName());
		intent.putExtra(EXTRA_COMMAND_MESSAGE, new MiPushCommandMessage(command, arguments, 0L));
		context.sendBroadcast(intent);
	}
}
