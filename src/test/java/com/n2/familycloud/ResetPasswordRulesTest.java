/*
 * Walks the forgotten-password flow for alice. The next-step button must refuse a wrong code and a
 * correct code older than 300 s. After that the reset page must refuse passwords that break its
 * rules. The stored password stays alice123 throughout. Phone.shows checks the error text a button
 * gives on the given page.
 */
package com.n2.familycloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.n2.familycloud.ui.GetPasswordFinalActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import n2box.BoxStandIn;
import smsgateway.SmsGateway;

/** Resetting the password refuses a wrong or expired (300 s) code, then a short, long or non-ASCII password. */
@RunWith(RobolectricTestRunner.class)
public class ResetPasswordRulesTest {

	@Test
	public void refusesWhatTheFormsCheck() throws Exception {
		Phone.freshBox("reset-password-rules");
		SmsGateway.start();
		Activity login = Phone.toLogin();
		Phone.type(login, R.id.login_username, "alice");
		Phone.tap(login, R.id.login_auto_forget_password);
		Activity phone = Phone.next(1000);
		Phone.settle(500);
		String code = Phone.smsCode(phone, R.id.forget_psw_get_verification, "13800138000");
		// The wrong code is chosen so it always differs from the sent one: 000001 if the SMS code
		// is 000000, otherwise 000000.
		Phone.type(phone, R.id.get_check_num, code.equals("000000") ? "000001" : "000000");
		assertTrue(Phone.shows(phone, R.id.activity_next_step, R.string.checkCode_error));
		Phone.type(phone, R.id.get_check_num, code);
		// The correct code is in the field, but 301 s pass, one past the 300 s limit, so the check
		// must fail as expiry.
		Phone.idle(301 * 1000);
		assertTrue(Phone.shows(phone, R.id.activity_next_step, R.string.checkCode_error));
		// After both refusals, Phone.next with no wait returns null: no next activity was reached.
		assertNull(Phone.next(0));

		// A fresh code is requested, since the expired one stays refused.
		Phone.type(phone, R.id.get_check_num, Phone.smsCode(phone, R.id.forget_psw_get_verification, "13800138000"));
		Phone.tap(phone, R.id.activity_next_step);
		Activity reset = Phone.next(1000);
		assertEquals(GetPasswordFinalActivity.class, reset.getClass());
		// ali12 has 5 characters and is too short. The next entry has 33 characters and is too
		// long. The third contains non-ASCII characters.
		Phone.type(reset, R.id.login_password, "ali12");
		assertTrue(Phone.shows(reset, R.id.reset_password, R.string.login_sign_password_atlaest));
		Phone.type(reset, R.id.login_password, "a2345678901234567890123456789012x");
		assertTrue(Phone.shows(reset, R.id.reset_password, R.string.login_sign_password_most));
		Phone.type(reset, R.id.login_password, "密码alice1");
		assertTrue(Phone.shows(reset, R.id.reset_password, R.string.regis_sign_password_error_cn));
		assertEquals("alice123", BoxStandIn.setting("user.alice.password"));
	}
}
