package com.n2.familycloud;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.n2.familycloud.ui.HomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J02, J03: log in with the account and enter the box. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

	@Test
	public void logsInAndEntersTheOnlyBox() throws Exception {
		Activity home = Phone.loginToHome(Phone.toLogin(), "alice", "alice123");
		assertEquals(HomeActivity.class, home.getClass());
	}
}
