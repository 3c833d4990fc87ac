/*
 * Checks automatic login on the next start: it stores the remember flag and saved credentials in
 * shared preferences, opens the login screen, and expects the box list and then the home screen
 * without any input.
 */
package com.n2.familycloud;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.n2.familycloud.ui.HomeActivity;
import com.n2.familycloud.ui.SelectCloudActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** On the next start the app logs in by itself with the login it remembered (LoginTest checks that it does). */
@RunWith(RobolectricTestRunner.class)
public class AutoLoginTest {

	@Test
	public void nextStartLogsInWithTheRememberedLogin() throws Exception {
		// The flag and credentials are written with commit before the login screen starts, so they
		// are already readable when it checks them.
		Phone.app().getSharedPreferences("hybroad_cloudlet", 0).edit().putBoolean("hybroad_flag", true).commit();
		Phone.app().getSharedPreferences("n2", 0).edit().putString("n2_user", "alice")
				.putString("n2_password", "alice123").commit();
		Phone.toLogin();
		assertEquals(SelectCloudActivity.class, Phone.next(5000).getClass());
		Phone.settle(1000);
		assertEquals(HomeActivity.class, Phone.next(5000).getClass());
	}
}
