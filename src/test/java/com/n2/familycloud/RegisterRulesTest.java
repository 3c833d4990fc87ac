package com.n2.familycloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.n2.familycloud.ui.RegistrationActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import n2box.BoxStandIn;
import smsgateway.SmsGateway;

/**
 * J07: the registration refuses a bad or taken number, a wrong code, a code sent to another number,
 * an expired code (300 s), then empty, short, long, spaced and mismatched passwords and a taken name.
 */
@RunWith(RobolectricTestRunner.class)
public class RegisterRulesTest {

	/** The account changes stay out of the next test class's box. */
	@After
	public void freshBox() {
		BoxStandIn.reset();
	}

	private static void refuses(Activity a, int button, int message) throws Exception {
		ShadowToast.reset();
		Phone.tap(a, button);
		Phone.settle(300);
		assertTrue(a.getString(message), ShadowToast.showedToast(a.getString(message)));
		assertNull(Phone.next(0));
	}

	@Test
	public void refusesWhatTheFormsCheck() throws Exception {
		BoxStandIn.reset();
		SmsGateway.start();
		Phone.tap(Phone.toLogin(), R.id.login_registation);
		Activity phone = Phone.next(1000);
		Phone.type(phone, R.id.mine_secret_phone, "1380013800");
		refuses(phone, R.id.mine_secret_get_verification, R.string.input_phone_num);
		Phone.type(phone, R.id.mine_secret_phone, "13800138000");
		refuses(phone, R.id.mine_secret_get_verification, R.string.regis_phone_error);
		assertNull(SmsGateway.lastMessage("13800138000"));

		Phone.type(phone, R.id.mine_secret_phone, "13700137000");
		Phone.tap(phone, R.id.mine_secret_get_verification);
		String code = Phone.smsCode("13700137000");
		assertTrue(code, code.matches("\\d{6}"));
		Phone.type(phone, R.id.mine_secret_verification_code, code.equals("000000") ? "000001" : "000000");
		refuses(phone, R.id.registration_done, R.string.checkCode_error);
		Phone.type(phone, R.id.mine_secret_verification_code, code);
		Phone.type(phone, R.id.mine_secret_phone, "13700137001");
		refuses(phone, R.id.registration_done, R.string.checkCode_error);
		Phone.type(phone, R.id.mine_secret_phone, "13700137000");
		Phone.idle(301 * 1000);
		refuses(phone, R.id.registration_done, R.string.checkCode_error);

		Phone.tap(phone, R.id.mine_secret_get_verification);
		Phone.settle(300);
		String again = Phone.smsCode("13700137000");
		Phone.type(phone, R.id.mine_secret_verification_code, again);
		Phone.tap(phone, R.id.registration_done);
		Activity form = Phone.next(1000);
		assertEquals(RegistrationActivity.class, form.getClass());
		refuses(form, R.id.registration_done, R.string.login_sign_username);
		Phone.type(form, R.id.registration_user, "bob");
		refuses(form, R.id.registration_done, R.string.login_sign_password);
		Phone.type(form, R.id.registration_password, "bob12");
		refuses(form, R.id.registration_done, R.string.login_sign_password_atlaest);
		Phone.type(form, R.id.registration_password, "b23456789012345678901234567890123");
		refuses(form, R.id.registration_done, R.string.login_sign_password_most);
		Phone.type(form, R.id.registration_password, "bob 1234");
		refuses(form, R.id.registration_done, R.string.regis_sign_password_error_cn);
		Phone.type(form, R.id.registration_password, "密码bob123");
		refuses(form, R.id.registration_done, R.string.regis_sign_password_error_cn);
		Phone.type(form, R.id.registration_password, "bob12345");
		Phone.type(form, R.id.registration_password_1, "bob12346");
		refuses(form, R.id.registration_done, R.string.mine_pswwrong_reinput);
		Phone.type(form, R.id.registration_password_1, "bob12345");
		Phone.tap(form, R.id.registration_done);
		Phone.settle(1000);
		assertNull(Phone.next(0));
		assertEquals("13900139000", BoxStandIn.setting("user.bob.mobile"));
		assertTrue(form.findViewById(R.id.registration_done).isEnabled());
	}
}
