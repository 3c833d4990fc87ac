/*
 * Logs in, opens the Mine tab, taps log off and confirms the dialog, then checks that the box no
 * longer has a session and that the new login screen is filled in from the remembered login.
 */
package com.n2.familycloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import com.n2.familycloud.ui.LoginActivity;
import com.n2.familycloud.ui.fragment.MineFragment;

import n2box.BoxStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Mine → log off → confirm logs out of the box and opens the login screen with the remembered login. */
@RunWith(RobolectricTestRunner.class)
public class LogoutTest {

	@Test
	public void logOffFromMine() throws Exception {
		Activity home = Phone.loginToHome(Phone.toLogin(), "alice", "alice123");
		Phone.tap(home, R.id.checktextview_homeactivity_mine);
		assertTrue(Phone.shown(home) instanceof MineFragment);
		Phone.tap(home, R.id.btn_fragment_more_logoff);
		// Logging off asks first; only the dialog's confirm button goes on.
		Phone.tap(Phone.dialog(), R.id.dialog_delete_confir);
		Activity login = Phone.next(1000);
		assertEquals(LoginActivity.class, login.getClass());
		assertTrue(home.isFinishing());
		// Gives the logout time to reach the box before its state is checked.
		Phone.settle(500);
		assertFalse(BoxStandIn.loggedIn());
		assertEquals("alice", ((TextView) login.findViewById(R.id.login_username)).getText().toString());
		assertEquals("alice123", ((TextView) login.findViewById(R.id.login_password)).getText().toString());
		// No further screen may open after the login screen.
		assertEquals(null, Phone.next(1000));
	}
}
