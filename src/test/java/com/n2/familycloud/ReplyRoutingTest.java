/*
 * Pushes hand-written Authentication notices from the box to a logged-in phone and counts what the
 * app sends back or shows. Each count is read before a step and compared after a settle, so every
 * assertion measures only the notices sent in between. The LoginBox count grows by one for each
 * event that should re-send the box login.
 */
package com.n2.familycloud;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import n2box.BoxStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * Session recovery and the failure replies every job rests on: how XmppInteractiveManager.CheckResult
 * routes box state changes and failed replies.
 */
@RunWith(RobolectricTestRunner.class)
public class ReplyRoutingTest {

	/**
	 * Builds a reply in JSON. extra is appended right after the Command value, so it must start
	 * with a comma: reply("GetMobile", ",\"ErrorCode\":1") ends in
	 * \"Command\":\"GetMobile\",\"ErrorCode\":1}.
	 */
	private static String reply(String command, String extra) {
		return "{\"Action\":\"FunctionCall\",\"FunctionType\":\"Authentication\",\"Command\":\"" + command + "\"" + extra + "}";
	}

	@Test
	public void failedRepliesAndBoxStateAreRouted() throws Exception {
		Activity home = Phone.loginToHome(Phone.toLogin(), "alice", "alice123");
		String box = BoxStandIn.setting("box.jid");

		// 127 comes without Response: only the own box coming online makes the app log in to it again
		int loginBox = BoxStandIn.received("LoginBox");
		// Neither another box coming ONLINE nor the own box going OFFLINE may send LoginBox; the
		// count is checked after both.
		BoxStandIn.notice(reply("BoxStateChange", ",\"BOXJID\":\"other@familycloud.example\",\"State\":\"ONLINE\""));
		BoxStandIn.notice(reply("BoxStateChange", ",\"BOXJID\":\"" + box + "\",\"State\":\"OFFLINE\""));
		Phone.settle(500);
		assertEquals(loginBox, BoxStandIn.received("LoginBox"));
		BoxStandIn.notice(reply("BoxStateChange", ",\"BOXJID\":\"" + box + "\",\"State\":\"ONLINE\""));
		Phone.settle(500);
		assertEquals(loginBox + 1, BoxStandIn.received("LoginBox"));

		// avatar failures stay silent; other failures show the error_<code> text
		int toasts = ShadowToast.shownToastCount();
		// An avatar failure is checked by the toast count rather than the text, since the text of
		// the last toast could be left over from an earlier one.
		BoxStandIn.notice(reply("GetAvatar", ",\"Response\":\"Failed\",\"ErrorCode\":30005"));
		Phone.settle(300);
		assertEquals(toasts, ShadowToast.shownToastCount());
		BoxStandIn.notice(reply("GetMobile", ",\"Response\":\"Failed\",\"ErrorCode\":30005"));
		Phone.settle(300);
		assertEquals(home.getString(R.string.error_30005), Phone.toast());

		// 30103 re-sends the box login, except on the box login itself, which logs out
		BoxStandIn.notice(reply("GetMobile", ",\"Response\":\"Failed\",\"ErrorCode\":30103"));
		Phone.settle(500);
		assertEquals(loginBox + 2, BoxStandIn.received("LoginBox"));
		int logout = BoxStandIn.received("Logout");
		// The same error on LoginBox itself must not loop into another LoginBox; the app sends
		// Logout instead.
		BoxStandIn.notice(reply("LoginBox", ",\"Response\":\"Failed\",\"ErrorCode\":30103"));
		Phone.settle(500);
		assertEquals(logout + 1, BoxStandIn.received("Logout"));
	}
}
