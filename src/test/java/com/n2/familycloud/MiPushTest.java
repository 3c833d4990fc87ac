/*
 * Logs in once and then reads the Robolectric log for the push receiver's tag, expecting both the
 * registration result and the account command.
 */
package com.n2.familycloud;

import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/** The push registration at the app's start and the account bound at login reach N2PushMessageReceiver. */
@RunWith(RobolectricTestRunner.class)
public class MiPushTest {

	@Test
	public void registersAndBindsTheAccount() throws Exception {
		Phone.loginToHome(Phone.toLogin(), "alice", "alice123");
		List<String> stored = new ArrayList<String>();
		// Only the message text of each log item is collected for the checks below.
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("N2PushMessageReceiver")) {
			stored.add(item.msg);
		}
		// The whole collected list is the failure message, so a miss shows every logged line.
		assertTrue(stored.toString(), stored.contains("onReceiveRegisterResult  mRegId: regid-com.n2.familycloud"));
		assertTrue(stored.toString(), stored.contains("onCommandResult  mAccount: alice"));
	}
}
