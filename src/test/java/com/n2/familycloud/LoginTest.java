/*
 * Drives the login screen three times in order: an empty user name, a wrong password for the
 * mobile number, then the right password. Only the last attempt may leave the login screen, and it
 * must store what was typed in the "n2" preferences.
 */
package com.n2.familycloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.content.SharedPreferences;
import android.view.View;

import com.n2.familycloud.ui.HomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Log in with the mobile number; an empty field is refused, a wrong password gets the app's failure message. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

	@Test
	public void refusesEmptyAndWrongThenLogsInWithMobileAndRemembersIt() throws Exception {
		Activity login = Phone.toLogin();
		// Only the password is filled in, so the user-name check refuses the attempt.
		Phone.type(login, R.id.login_password, "alice123");
		Phone.tap(login, R.id.login_sign_in);
		assertEquals(login.getString(R.string.login_sign_username), Phone.toast());
		// No activity may start within half a second of the refused tap.
		assertNull(Phone.next(500));

		Phone.type(login, R.id.login_username, "13800138000");
		Phone.type(login, R.id.login_password, "alice321");
		Phone.tap(login, R.id.login_sign_in);
		Phone.settle(1000);
		assertEquals(login.getString(R.string.error_30005), Phone.toast());
		// After the wrong password the login form is still shown.
		assertEquals(View.VISIBLE, login.findViewById(R.id.login_mian_layout).getVisibility());

		Activity home = Phone.loginToHome(login, "13800138000", "alice123");
		assertEquals(HomeActivity.class, home.getClass());
		SharedPreferences n2 = home.getSharedPreferences("n2", 0);
		// The stored user is the mobile number as typed, not a user name.
		assertEquals("13800138000", n2.getString("n2_user", null));
		assertEquals("alice123", n2.getString("n2_password", null));
	}
}
