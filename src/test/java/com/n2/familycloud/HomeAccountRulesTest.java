/*
 * Walks one logged-in user through the change-password and change-mobile forms with inputs the
 * forms must refuse, and checks that the box settings keep the old password and number. Each
 * refused value is typed over the previous one in the same field, so the steps depend on their
 * order. The password part runs first and is left by its back button before the phone part starts.
 */
package com.n2.familycloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import n2box.BoxStandIn;
import smsgateway.SmsGateway;

/**
 * The new password must differ from the old one, be 6 to 32 plain characters; the new
 * number must be a mobile number, the code must be given and right (its 300 s limit reads the
 * wall clock, which the test cannot move).
 */
@RunWith(RobolectricTestRunner.class)
public class HomeAccountRulesTest {

	@Test
	public void refusesWhatTheFormsCheck() throws Exception {
		Phone.freshBox("home-account-rules");
		SmsGateway.start();
		Activity home = Phone.loginToHome(Phone.toLogin(), "alice", "alice123");
		Phone.personalInformation(home);
		Phone.tap(home, R.id.fragment_personalinformation_layout_changepassword);
		Phone.settle(300);
		// The old password typed here is not the stored one, and save is asserted to stay
		// disabled.
		Phone.type(home, R.id.fragment_modifypassword, "alice12");
		Phone.type(home, R.id.fragment_modify_newpassword, "alice456");
		assertFalse(home.findViewById(R.id.fragment_modify_password_save).isEnabled());
		Phone.type(home, R.id.fragment_modifypassword, "alice123");
		// From here on the old password is right, so each new value tests only the new-password
		// rules; a new password equal to the old one is the first to be refused.
		Phone.type(home, R.id.fragment_modify_newpassword, "alice123");
		assertTrue(Phone.shows(home, R.id.fragment_modify_password_save, R.string.reset_new_psw));
		// Five characters, one short of the lower bound of six.
		Phone.type(home, R.id.fragment_modify_newpassword, "al456");
		assertTrue(Phone.shows(home, R.id.fragment_modify_password_save, R.string.login_sign_password_atlaest_new));
		// Thirty-three characters, one past the upper bound of thirty-two.
		Phone.type(home, R.id.fragment_modify_newpassword, "a2345678901234567890123456789012x");
		assertTrue(Phone.shows(home, R.id.fragment_modify_password_save, R.string.login_sign_password_most_new));
		// The length is within bounds, so only the '*' can bring up this message.
		Phone.type(home, R.id.fragment_modify_newpassword, "alice*456");
		assertTrue(Phone.shows(home, R.id.fragment_modify_password_save, R.string.wriright));
		Phone.type(home, R.id.fragment_modify_newpassword, "alice 456");
		assertTrue(Phone.shows(home, R.id.fragment_modify_password_save, R.string.regis_sign_password_error_cn));
		// None of the refused attempts may reach the box.
		assertEquals("alice123", BoxStandIn.setting("user.alice.password"));

		Phone.tap(home, R.id.fragment_modifypassword_back);
		Phone.settle(300);
		Phone.tap(home, R.id.fragment_personalinformation_layout_changephone);
		Phone.settle(300);
		assertTrue(Phone.shows(home, R.id.activity_next_step, R.string.ur_change_phone_num));
		// Ten digits, one fewer than the eleven-digit number typed next.
		Phone.type(home, R.id.get_check_num, "1360013600");
		assertTrue(Phone.shows(home, R.id.activity_next_step, R.string.mySecret_phoneNumber_error));
		Phone.type(home, R.id.get_check_num, "13600136000");
		Phone.tap(home, R.id.activity_next_step);
		Phone.settle(300);
		// The code is read back for the number just entered, so the wrong code below can be picked
		// to differ from it.
		String code = Phone.smsCode(home, R.id.mine_secret_get_verification, "13600136000");
		assertTrue(Phone.shows(home, R.id.confirm_change, R.string.checkCode_input));
		// Any code but the sent one works: if the real code is 100000 the test types 100001,
		// otherwise 100000.
		Phone.type(home, R.id.mine_secret_verification_code, code.equals("100000") ? "100001" : "100000");
		assertTrue(Phone.shows(home, R.id.confirm_change, R.string.checkCode_error));
		// The wrong code leaves the number the box started with.
		assertEquals("13800138000", BoxStandIn.setting("user.alice.mobile"));
	}
}
