/*
 * Runs two failing logins on one screen sequence: first a user the box does not list, then a
 * listed user whose session is dropped just before the box is picked. Both must show the same
 * failure toast and give the screen back usable.
 */
package com.n2.familycloud;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import n2box.BoxStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The failure branches of the login sequence: an unknown name (122) keeps the typed password,
 * a refused box login (104) with the session gone hides the wait and leaves the list usable.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginFailureTest {

	@Test
	public void failedStepsGiveTheScreenBack() throws Exception {
		Phone.freshBox("login-failures");
		// Only these two users exist, so the next name typed is unknown to the box.
		BoxStandIn.setting("box.users", "alice,bob");
		// A phone record for the second user, whose login then reaches the box-selection screen.
		BoxStandIn.setting("user.bob.phones", "a-phone-of-bob");
		Activity login = Phone.toLogin();
		Phone.type(login, R.id.login_username, "carol");
		Phone.type(login, R.id.login_password, "carol123");
		Phone.tap(login, R.id.login_sign_in);
		Phone.settle(1000);
		assertEquals(login.getString(R.string.error_30005), Phone.toast());
		// The password typed for the unknown user stays in the field.
		assertEquals("carol123", ((TextView) login.findViewById(R.id.login_password)).getText().toString());

		Phone.type(login, R.id.login_username, "bob");
		Phone.type(login, R.id.login_password, "bob123");
		Phone.tap(login, R.id.login_sign_in);
		Activity boxes = Phone.next(5000);
		Phone.settle(1000);
		// Going back first, then dropping the session, makes the next box login meet a refused
		// session.
		Phone.tap(boxes, R.id.select_cloud_back);
		BoxStandIn.dropSession();
		Phone.tap(boxes, R.id.select_cloud_login);
		Phone.settle(1000);
		assertEquals(boxes.getString(R.string.error_30005), Phone.toast());
		// The wait indicator must be hidden after the failure, or the list would stay blocked.
		assertEquals(View.GONE, boxes.findViewById(R.id.select_cloud_progressbar_wait).getVisibility());
	}
}
