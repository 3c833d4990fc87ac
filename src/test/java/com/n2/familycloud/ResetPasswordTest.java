/*
 * Covers the same entry as the rules test, but with a valid code straight away. The new password
 * alice456 is submitted on GetPasswordFinalActivity and the app returns to LoginActivity. The box
 * setting and the box's logged-in state confirm the change took effect.
 */
package com.n2.familycloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.n2.familycloud.ui.GetPasswordFinalActivity;
import com.n2.familycloud.ui.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import n2box.BoxStandIn;
import smsgateway.SmsGateway;

/** Reset a forgotten password with the code sent to the account's phone, then log in with it. */
@RunWith(RobolectricTestRunner.class)
public class ResetPasswordTest {

	@Test
	public void resetsBySmsAndLogsIn() throws Exception {
		Phone.freshBox("reset-password");
		SmsGateway.start();
		Activity login = Phone.toLogin();
		Phone.type(login, R.id.login_username, "alice");
		Phone.tap(login, R.id.login_auto_forget_password);
		Activity phone = Phone.next(1000);
		Phone.settle(500);
		Phone.type(phone, R.id.get_check_num, Phone.smsCode(phone, R.id.forget_psw_get_verification, "13800138000"));
		Phone.tap(phone, R.id.activity_next_step);
		Activity reset = Phone.next(1000);
		assertEquals(GetPasswordFinalActivity.class, reset.getClass());
		Phone.type(reset, R.id.login_password, "alice456");
		Phone.tap(reset, R.id.reset_password);
		assertEquals(LoginActivity.class, Phone.next(3000).getClass());
		assertEquals("alice456", BoxStandIn.setting("user.alice.password"));
		// The settle lets the login that follows the reset reach the box before loggedIn is read.
		Phone.settle(2000);
		assertTrue(BoxStandIn.loggedIn());
	}
}
