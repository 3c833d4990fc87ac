// Stand-in for the MiPush SDK's MiPushCommandMessage (com.xiaomi.mipush.sdk): the result of a
// command (register, set-account), carried to the app's receiver as a Serializable extra.
package com.xiaomi.mipush.sdk;

import java.io.Serializable;
import java.util.List;

/**
 * Carries no reason or category, unlike the SDK's class, which also offers getReason and
 * getCategory.
 */
public class MiPushCommandMessage implements Serializable {
	private static final long serialVersionUID = 1L;

	private String mCommand;
	private List<String> mCommandArguments;
	private long mResultCode;

	MiPushCommandMessage(String command, List<String> commandArguments, long resultCode) {
		mCommand = command;
		mCommandArguments = commandArguments;
		mResultCode = resultCode;
	}

	public String getCommand() {
		return mCommand;
	}

	public List<String> getCommandArguments() {
		return mCommandArguments;
	}

	public long getResultCode() {
		return mResultCode;
	}
}
