// Stand-in for the MiPush SDK's PushMessageReceiver (com.xiaomi.mipush.sdk): hands a command
// result broadcast by MiPushClient on to the app's callbacks (register goes to both
// onReceiveRegisterResult and onCommandResult, other commands to onCommandResult).
package com.xiaomi.mipush.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class PushMessageReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		MiPushCommandMessage message = (MiPushCommandMessage) intent
				.getSerializableExtra(MiPushClient.EXTRA_COMMAND_MESSAGE);
		// Any broadcast without a command result stops here, so the callbacks below are never
		// reached, while the SDK's receiver delivers pass-through and notification messages to
		// them.
		if (message == null) {
			return;
		}
		if (MiPushClient.COMMAND_REGISTER.equals(message.getCommand())) {
			onReceiveRegisterResult(context, message);
		}
		onCommandResult(context, message);
	}

	public void onReceivePassThroughMessage(Context context, MiPushMessage message) {
	}

	public void onNotificationMessageClicked(Context context, MiPushMessage message) {
	}

	public void onNotificationMessageArrived(Context context, MiPushMessage message) {
	}

	public void onCommandResult(Context context, MiPushCommandMessage message) {
	}

	public void onReceiveRegisterResult(Context context, MiPushCommandMessage message) {
	}
}
