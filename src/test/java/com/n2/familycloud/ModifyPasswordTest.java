/*
 * Changes the password from the personal information page; saving logs the user out to the login
 * screen, and the new password is checked both in the box settings and by logging in with it.
 */
package com.n2.familycloud;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.n2.familycloud.ui.HomeActivity;
import com.n2.familycloud.ui.LoginActivity;
import com.n2.familycloud.ui.fragment.ModifyPasswordFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import n2box.BoxStandIn;

/** Change the login password from the personal information; the app logs out and the new one logs in. */
@RunWith(RobolectricTestRunner.class)
public class ModifyPasswordTest {

	@Test
	public void changesThePasswordAndLogsInAgain() throws Exception {
		Phone.freshBox("modify-password");
		Activity home = Phone.loginToHome(Phone.toLogin(), "alice", "alice123");
		Phone.personalInformation(home);
		Phone.tap(home, R.id.fragment_personalinformation_layout_changepassword);
		Phone.settle(300);
		assertEquals(ModifyPasswordFragment.class, Phone.shown(home).getClass());
		// The right old password and a new one that passes the rules, so save goes through.
		Phone.type(home, R.id.fragment_modifypassword, "alice123");
		Phone.type(home, R.id.fragment_modify_newpassword, "alice789");
		Phone.tap(home, R.id.fragment_modify_password_save);
		// Waits up to three seconds for the login screen that follows the change.
		Activity login = Phone.next(3000);
		assertEquals(LoginActivity.class, login.getClass());
		assertEquals("alice789", BoxStandIn.setting("user.alice.password"));
		// The new password must be accepted by a full login.
		assertEquals(HomeActivity.class, Phone.loginToHome(login, "alice", "alice789").getClass());
	}
}
