/*
 * Walks the two registration screens, checking each refusal in turn. The first screen covers the
 * phone number, SMS code and code timing; the second, RegistrationActivity, covers the name and
 * password. Phone.shows pairs a button with the message expected when it is pressed in the current
 * state, and each Phone.type changes one field before the next check. SmsGateway captures the
 * codes that are sent, so the test can read the real code and build a wrong one. The final submit
 * uses a name already taken, so no activity follows and the form stays usable.
 */
package com.n2.familycloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.n2.familycloud.ui.RegistrationActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import n2box.BoxStandIn;
import smsgateway.SmsGateway;

/**
 * The registration refuses a bad or taken number, a wrong code, a code sent to another number,
 * an expired code (300 s), then empty, short, long, spaced and mismatched passwords and a taken name.
 */
@RunWith(RobolectricTestRunner.class)
public class RegisterRulesTest {

	@Test
	public void refusesWhatTheFormsCheck() throws Exception {
		Phone.freshBox("register-rules");
		SmsGateway.start();
		Phone.tap(Phone.toLogin(), R.id.login_registation);
		Activity phone = Phone.next(1000);
		// Ten digits: refused as not a phone number.
		Phone.type(phone, R.id.mine_secret_phone, "1380013800");
		assertTrue(Phone.shows(phone, R.id.mine_secret_get_verification, R.string.input_phone_num));
		// A well-formed number that is already registered. It is refused, and no SMS may be sent
		// to it.
		Phone.type(phone, R.id.mine_secret_phone, "13800138000");
		assertTrue(Phone.shows(phone, R.id.mine_secret_get_verification, R.string.regis_phone_error));
		assertNull(SmsGateway.lastMessage("13800138000"));

		Phone.type(phone, R.id.mine_secret_phone, "13700137000");
		String code = Phone.smsCode(phone, R.id.mine_secret_get_verification, "13700137000");
		assertTrue(code, code.matches("\\d{6}"));
		// The wrong code is whichever of 000000 and 000001 differs from the real one, so this
		// check can never pass by chance.
		Phone.type(phone, R.id.mine_secret_verification_code, code.equals("000000") ? "000001" : "000000");
		assertTrue(Phone.shows(phone, R.id.registration_done, R.string.checkCode_error));
		Phone.type(phone, R.id.mine_secret_verification_code, code);
		// The right code, but for a different number, is refused just like a wrong code.
		Phone.type(phone, R.id.mine_secret_phone, "13700137001");
		assertTrue(Phone.shows(phone, R.id.registration_done, R.string.checkCode_error));
		Phone.type(phone, R.id.mine_secret_phone, "13700137000");
		// 301 s takes the code past its 300 s lifetime, so even the right code for the right
		// number is now refused.
		Phone.idle(301 * 1000);
		assertTrue(Phone.shows(phone, R.id.registration_done, R.string.checkCode_error));
		// None of the refused attempts started a new activity.
		assertNull(Phone.next(0));

		String again = Phone.smsCode(phone, R.id.mine_secret_get_verification, "13700137000");
		Phone.type(phone, R.id.mine_secret_verification_code, again);
		Phone.tap(phone, R.id.registration_done);
		Activity form = Phone.next(1000);
		assertEquals(RegistrationActivity.class, form.getClass());
		assertTrue(Phone.shows(form, R.id.registration_done, R.string.login_sign_username));
		Phone.type(form, R.id.registration_user, "bob");
		assertTrue(Phone.shows(form, R.id.registration_done, R.string.login_sign_password));
		// Five characters: refused as too short.
		Phone.type(form, R.id.registration_password, "bob12");
		assertTrue(Phone.shows(form, R.id.registration_done, R.string.login_sign_password_atlaest));
		// Thirty-three characters: refused as too long.
		Phone.type(form, R.id.registration_password, "b23456789012345678901234567890123");
		assertTrue(Phone.shows(form, R.id.registration_done, R.string.login_sign_password_most));
		// A space and, below, Chinese characters both bring the same refusal message.
		Phone.type(form, R.id.registration_password, "bob 1234");
		assertTrue(Phone.shows(form, R.id.registration_done, R.string.regis_sign_password_error_cn));
		Phone.type(form, R.id.registration_password, "密码bob123");
		assertTrue(Phone.shows(form, R.id.registration_done, R.string.regis_sign_password_error_cn));
		Phone.type(form, R.id.registration_password, "bob12345");
		// The confirmation differs only in its last character, and that is enough to be refused.
		Phone.type(form, R.id.registration_password_1, "bob12346");
		assertTrue(Phone.shows(form, R.id.registration_done, R.string.mine_pswwrong_reinput));
		Phone.type(form, R.id.registration_password_1, "bob12345");
		Phone.tap(form, R.id.registration_done);
		Phone.settle(1000);
		assertNull(Phone.next(0));
		// bob's stored mobile is unchanged, showing the taken name was not registered again.
		assertEquals("13900139000", BoxStandIn.setting("user.bob.mobile"));
		// The done button is enabled again after the refusal, so the user can correct the form.
		assertTrue(form.findViewById(R.id.registration_done).isEnabled());
	}
}
