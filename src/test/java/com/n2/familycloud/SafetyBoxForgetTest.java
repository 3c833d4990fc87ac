/*
 * With a key already set, the forget link on the safety box's login view opens
 * ForgetPasswordFragment. There the account password is typed into the same field the key uses. A
 * wrong password gives the error_30005 toast. The right one gives the success toast and lands on
 * LoginSafeBoxFragment.
 */
package com.n2.familycloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.n2.familycloud.ui.fragment.ForgetPasswordFragment;
import com.n2.familycloud.ui.fragment.LoginSafeBoxFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A forgotten safety-box password is recovered with the account password (checked on the phone, then 123). */
@RunWith(RobolectricTestRunner.class)
public class SafetyBoxForgetTest {

	@Test
	public void recoversThePasswordWithTheAccountPassword() throws Exception {
		Phone.freshBox("safeforget");
		n2box.BoxStandIn.setting("user.alice.safekey", "secret12");
		Activity home = Phone.loginToHome(Phone.toLogin(), "alice", "alice123");
		Phone.tap(home, R.id.classification_linearlayout_linetwo_safe_box);
		// The link is found by its visible text inside the shown fragment's view.
		Phone.tapText(Phone.shown(home).getView(), home.getString(R.string.login_forget_password));
		assertTrue(Phone.shown(home) instanceof ForgetPasswordFragment);

		// alice124 differs from the account password alice123 by one character and is refused.
		Phone.type(home, R.id.et_set_pwd_affirm, "alice124");
		Phone.tap(home, R.id.bt_my_safebox_into);
		assertEquals(home.getString(R.string.error_30005), Phone.toast());

		Phone.type(home, R.id.et_set_pwd_affirm, "alice123");
		Phone.tap(home, R.id.bt_my_safebox_into);
		// The success toast comes only after the box replies, so it is polled for up to 5000 ms.
		assertTrue(Phone.until(() -> home.getString(R.string.found_safety_password_successed).equals(Phone.toast()), 5000));
		assertTrue(Phone.shown(home) instanceof LoginSafeBoxFragment);
	}
}
