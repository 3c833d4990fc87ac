/*
 * Drives phone-number registration end to end: the login screen's register link leads to the phone
 * and SMS-code page, its done button leads to the user form, and submitting the form returns to
 * LoginActivity. The SMS gateway is started before any code is requested. The final checks read
 * the box's settings for the stored mobile number and its logged-in state.
 */
package com.n2.familycloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.n2.familycloud.ui.LoginActivity;
import com.n2.familycloud.ui.NewUserRegistActivity;
import com.n2.familycloud.ui.RegistrationActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import n2box.BoxStandIn;
import smsgateway.SmsGateway;

/** Register a new account by phone, then log in with it. */
@RunWith(RobolectricTestRunner.class)
public class RegisterTest {

	@Test
	public void registersByPhoneAndLogsIn() throws Exception {
		Phone.freshBox("register");
		SmsGateway.start();
		Activity login = Phone.toLogin();
		Phone.tap(login, R.id.login_registation);
		Activity phone = Phone.next(1000);
		assertEquals(NewUserRegistActivity.class, phone.getClass());
		Phone.type(phone, R.id.mine_secret_phone, "13700137000");
		// Phone.smsCode requests the code for the number passed to it, so this literal must match
		// the one typed into the phone field just above.
		Phone.type(phone, R.id.mine_secret_verification_code, Phone.smsCode(phone, R.id.mine_secret_get_verification, "13700137000"));
		Phone.tap(phone, R.id.registration_done);
		Activity form = Phone.next(1000);
		assertEquals(RegistrationActivity.class, form.getClass());
		Phone.type(form, R.id.registration_user, "carol");
		Phone.type(form, R.id.registration_password, "carol123");
		Phone.type(form, R.id.registration_password_1, "carol123");
		Phone.tap(form, R.id.registration_done);
		Activity again = Phone.next(3000);
		assertEquals(LoginActivity.class, again.getClass());
		assertEquals("13700137000", BoxStandIn.setting("user.carol.mobile"));
		// The settle gives the login that follows the return to LoginActivity time to reach the
		// box before loggedIn is read.
		Phone.settle(2000);
		assertTrue(BoxStandIn.loggedIn());
	}
}
