/*
 * Makes bob a box user whose known phones are a different device, so the box refuses this phone
 * after login. The test expects the certificate panel and the rebind toast, enters the bind code
 * to authorise the phone, and reaches the home screen. The remember-password box is unticked, so
 * the saved preferences must not contain the password.
 */
package com.n2.familycloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.view.View;

import com.n2.familycloud.ui.HomeActivity;

import n2box.BoxStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The box refuses a phone without its certificate; the bind code authorises the phone and the box opens.
 * With "Remember password" unticked, the login still enters the box and the password is not kept.
 */
@RunWith(RobolectricTestRunner.class)
public class BindCodeTest {

	@Test
	public void bindCodeAuthorisesThisPhone() throws Exception {
		Phone.freshBox("bind-code");
		// Adding bob to the users but listing only another phone for him is what makes the box
		// refuse this phone.
		BoxStandIn.setting("box.users", "alice,bob");
		BoxStandIn.setting("user.bob.phones", "a-phone-of-bob");
		Activity login = Phone.toLogin();
		Phone.type(login, R.id.login_username, "bob");
		Phone.type(login, R.id.login_password, "bob123");
		// This tap unticks remember password before sign-in, which is why "n2_password" must be
		// absent at the end.
		Phone.tap(login, R.id.login_remember_password);
		Phone.tap(login, R.id.login_sign_in);
		Activity boxes = Phone.next(5000);
		Phone.settle(1000);
		assertEquals(View.VISIBLE, boxes.findViewById(R.id.relativelayout_check_cert).getVisibility());
		assertEquals(boxes.getString(R.string.bind_rebind_tip), Phone.toast());

		// The bind code is entered in the certificate panel on the box list, and no separate bind
		// screen is opened.
		Phone.type(boxes, R.id.select_cloud_verification, BoxStandIn.setting("box.bindcode"));
		Phone.tap(boxes, R.id.download_cert_done);
		Phone.settle(1000);
		Activity home = Phone.next(5000);
		assertEquals(HomeActivity.class, home.getClass());
		assertFalse(home.getSharedPreferences("n2", 0).contains("n2_password"));
	}
}
