package com.n2.familycloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.n2.familycloud.appliation.HybroadApplication;
import com.n2.familycloud.xmpp.XmppInteractiveManager;

import n2box.BoxStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** When the box reports the session lost, the app logs in again by itself and stays on its screen. */
@RunWith(RobolectricTestRunner.class)
public class SessionRecoveryTest {

	@Test
	public void logsInAgainAfterTheSessionIsLost() throws Exception {
		Activity home = Phone.loginToHome(Phone.toLogin(), "alice", "alice123");
		XmppInteractiveManager xmpp = ((HybroadApplication) home.getApplication()).getXmppInteractiveManager();
		BoxStandIn.dropSession();
		assertNotEquals(2, xmpp.getLoginState());
		BoxStandIn.notice("{\"Action\":\"FunctionCall\",\"FunctionType\":\"Authentication\",\"Command\":\"Login\","
				+ "\"Response\":\"Failed\",\"ErrorCode\":30002}");
		Phone.settle(1000);
		assertTrue(BoxStandIn.loggedIn());
		assertEquals(2, xmpp.getLoginState());
		// Phone.next returning null means no activity, such as a login screen, was started within
		// 500 ms.
		assertNull(Phone.next(500));
	}
}
