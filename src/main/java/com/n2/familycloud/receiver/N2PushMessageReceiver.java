/*
 * Receives callbacks from the Xiaomi push SDK and records the registration id and account reported
 * by successful commands in two instance fields, which last only as long as this receiver object.
 * Only onCommandResult and onReceiveRegisterResult do any work; the three message callbacks have
 * empty bodies. Both working handlers read the first command argument and store it only when the
 * result code is 0.
 */
package com.n2.familycloud.receiver;

import a_vcard.android.util.Log;

import android.content.Context;

import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import java.util.List;

public class N2PushMessageReceiver extends PushMessageReceiver {
	private static final String TAG = "N2PushMessageReceiver";
	private String mRegId;
	private String mAccount;
	
	@Override
	public void onReceivePassThroughMessage(Context context,
			MiPushMessage message) {
		
	}

	@Override
	public void onNotificationMessageClicked(Context context,
			MiPushMessage message) {
		
	}

	@Override
	public void onNotificationMessageArrived(Context context,
			MiPushMessage message) {
		
	}

	@Override
	public void onCommandResult(Context context, MiPushCommandMessage message) {
		String command = message.getCommand();
        List<String> arguments = message.getCommandArguments();
        // Takes the first argument, or null when the argument list is null or empty; for example,
        // a register reply with the arguments [id, x] yields id.
        String cmdArg1 = ((arguments != null && arguments.size() > 0) ? arguments.get(0) : null);
        
        if ("register".equals(command)) {
            // A result code of 0 counts as success; any other code leaves mRegId unchanged and
            // logs nothing.
            if (message.getResultCode() == 0L) {
                mRegId = cmdArg1;
                Log.e(TAG, "onCommandResult mRegId: " + mRegId);
            } 
        } else if ("set-account".equals(command)) {
            // The same zero-result rule applies here, so a failed set-account keeps the previous
            // mAccount value.
            if (message.getResultCode() == 0L) {
                mAccount = cmdArg1;
                Log.e(TAG, "onCommandResult  mAccount: " + mAccount);
            } 
        } else if ("unset-account".equals(command)) {
            // A successful unset-account also stores the first argument in mAccount, and unlike
            // the other two branches it logs nothing.
            if (message.getResultCode() == 0L) {
                mAccount = cmdArg1;
            }
        }
	}

	@Override
	public void onReceiveRegisterResult(Context context,
			MiPushCommandMessage message) {
		// Handles only the register command, using the same first-argument and zero-result rule as
		// onCommandResult, so mRegId can be set from either callback; later successes overwrite
		// earlier ones.
		String command = message.getCommand();
        List<String> arguments = message.getCommandArguments();
        String cmdArg1 = ((arguments != null && arguments.size() > 0) ? arguments.get(0) : null);
        if ("register".equals(command)) {
            if (message.getResultCode() == 0L) {
                mRegId = cmdArg1;
                Log.e(TAG, "onReceiveRegisterResult  mRegId: " + mRegId);
            }
        }
	}

}
