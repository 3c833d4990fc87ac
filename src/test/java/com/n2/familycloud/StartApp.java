/*
 * Chains Phone calls in a fixed order: each Phone.next call takes the screen that the previous
 * timeout or tap opened, and Phone.show saves it under a numbered name so the saved files sort in
 * the order the screens were visited.
 */
package com.n2.familycloud;

import android.app.Activity;
import android.support.v4.view.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start example: the phone taps the app's icon and goes through its first screens
 * (README: how to run it). Each screen is printed and saved under target/screens.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		Activity logo = Phone.launch();
		Phone.show(logo, "01-logo");
		Activity guide = Phone.next(3000);
		Phone.show(guide, "02-guide");
		((ViewPager) guide.findViewById(R.id.activity_guide_page_viewpage)).setCurrentItem(3);
		Phone.idle(500);
		Phone.tap(guide, R.id.start_cloud);
		Activity login = Phone.next(1000);
		Phone.show(login, "03-login");
		Phone.type(login, R.id.login_username, "alice");
		Phone.type(login, R.id.login_password, "alice123");
		Phone.tap(login, R.id.login_sign_in);
		Activity boxes = Phone.next(5000);
		Phone.show(boxes, "04-boxes");
		// After login a box screen shows first; the home screen is taken only after a further
		// settle and wait.
		Phone.settle(1000);
		Activity home = Phone.next(5000);
		Phone.show(home, "05-home");
	}
}
