package com.n2.familycloud;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.n2.familycloud.ui.fragment.CompleteChangePhoneFragment;
import com.n2.familycloud.ui.fragment.PersonalInformationFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import n2box.BoxStandIn;
import smsgateway.SmsGateway;

/** Bind another phone number with the code sent to it; back on the personal information. */
@RunWith(RobolectricTestRunner.class)
public class ChangePhoneTest {

	@Test
	public void bindsTheNewNumberWithItsCode() throws Exception {
		Phone.freshBox("change-phone");
		SmsGateway.start();
		Activity home = Phone.loginToHome(Phone.toLogin(), "alice", "alice123");
		Phone.personalInformation(home);
		Phone.tap(home, R.id.fragment_personalinformation_layout_changephone);
		Phone.settle(300);
		Phone.type(home, R.id.get_check_num, "13600136000");
		Phone.tap(home, R.id.activity_next_step);
		Phone.settle(300);
		assertEquals(CompleteChangePhoneFragment.class, Phone.shown(home).getClass());
		Phone.type(home, R.id.mine_secret_verification_code, Phone.smsCode(home, R.id.mine_secret_get_verification, "13600136000"));
		Phone.tap(home, R.id.confirm_change);
		// The longer settle gives the confirm round trip time to reach the box before its setting
		// is read.
		Phone.settle(1000);
		assertEquals("13600136000", BoxStandIn.setting("user.alice.mobile"));
		assertEquals(PersonalInformationFragment.class, Phone.shown(home).getClass());
	}
}
