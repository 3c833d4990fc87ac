/*
 * With no key set, tapping the safety box first shows SafetyBoxOpenFragment, whose open button
 * leads to SafetyBoxPasswordFragment. Two refused passwords each produce their own toast. A valid
 * one moves on to SafetyBoxFragment and leaves a non-empty key in the box settings.
 */
package com.n2.familycloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.n2.familycloud.ui.fragment.SafetyBoxFragment;
import com.n2.familycloud.ui.fragment.SafetyBoxOpenFragment;
import com.n2.familycloud.ui.fragment.SafetyBoxPasswordFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The first time, the safety box asks for a new password (6-32 characters) and opens empty. */
@RunWith(RobolectricTestRunner.class)
public class SafetyBoxCreateTest {

	@Test
	public void createsThePasswordAndLandsInTheEmptySafetyBox() throws Exception {
		Phone.freshBox("safecreate");
		Activity home = Phone.loginToHome(Phone.toLogin(), "alice", "alice123");
		Phone.tap(home, R.id.classification_linearlayout_linetwo_safe_box);
		assertTrue(Phone.shown(home) instanceof SafetyBoxOpenFragment);
		Phone.tap(home, R.id.fragment_open_saftybox_open);
		assertTrue(Phone.shown(home) instanceof SafetyBoxPasswordFragment);

		// abc12 has 5 characters, one below the minimum of 6.
		Phone.type(home, R.id.et_set_pwd_affirm, "abc12");
		Phone.tap(home, R.id.btn_set_box_pwd_commit);
		assertEquals(home.getString(R.string.login_sign_safe_password_atlaest), Phone.toast());
		// "secret 12" is long enough but contains a space, refused with the same message as
		// non-ASCII input.
		Phone.type(home, R.id.et_set_pwd_affirm, "secret 12");
		Phone.tap(home, R.id.btn_set_box_pwd_commit);
		assertEquals(home.getString(R.string.regis_sign_password_error_cn), Phone.toast());

		Phone.type(home, R.id.et_set_pwd_affirm, "secret12");
		Phone.tap(home, R.id.btn_set_box_pwd_commit);
		// The switch to SafetyBoxFragment waits on the box's reply, hence the 10000 ms until.
		assertTrue(Phone.until(() -> Phone.shown(home) instanceof SafetyBoxFragment, 10000));
		assertTrue(n2box.BoxStandIn.setting("user.alice.safekey").length() > 0);
	}
}
