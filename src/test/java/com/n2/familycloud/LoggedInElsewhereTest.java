/*
 * Logs in, then pushes a failed-login notice from the box, as one that names another device would
 * arrive. The home screen has to finish and the login screen has to open with a dialog naming the
 * user and that device.
 */
package com.n2.familycloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import com.n2.familycloud.ui.LoginActivity;

import n2box.BoxStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Logged in on another device: the home screen closes and the login screen names that device. */
@RunWith(RobolectricTestRunner.class)
public class LoggedInElsewhereTest {

	@Test
	public void namesTheOtherDevice() throws Exception {
		Activity home = Phone.loginToHome(Phone.toLogin(), "alice", "alice123");
		// The device name in this notice is what the dialog message must contain.
		BoxStandIn.notice("{\"Action\":\"FunctionCall\",\"FunctionType\":\"Authentication\",\"Command\":\"Login\","
				+ "\"Response\":\"Failed\",\"ErrorCode\":30031,\"DeviceName\":\"Pixel of alice\"}");
		Phone.settle(500);
		// Waits up to one second for the next activity to start.
		Activity login = Phone.next(1000);
		assertEquals(LoginActivity.class, login.getClass());
		assertTrue(home.isFinishing());
		TextView message = (TextView) Phone.dialog().findViewById(android.R.id.message);
		// The expected text is the app's own format string filled with the user name and the
		// device name from the notice.
		assertEquals(login.getString(R.string.longin_ordeay_login_deviceName, "alice", "Pixel of alice"),
				message.getText().toString());
	}
}
