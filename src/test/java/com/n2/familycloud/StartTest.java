/*
 * Checks the screen order of two launches in one test: the first goes splash, guide, login; the
 * second launch shares the state the first one left, so it goes from the splash straight to login.
 */
package com.n2.familycloud;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.support.v4.view.ViewPager;

import com.n2.familycloud.ui.LoginActivity;
import com.n2.familycloud.ui.LogoActivity;
import com.n2.familycloud.ui.WelcomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The start (splash, first-run guide, login). */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void firstRunShowsTheGuideThenLoginAndLaterRunsGoStraightToLogin() throws Exception {
		Activity logo = Phone.launch();
		assertEquals(LogoActivity.class, logo.getClass());
		Activity guide = Phone.next(3000);
		assertEquals(WelcomeActivity.class, guide.getClass());
		((ViewPager) guide.findViewById(R.id.activity_guide_page_viewpage)).setCurrentItem(3);
		Phone.idle(500);
		guide.findViewById(R.id.start_cloud).performClick();
		assertEquals(LoginActivity.class, Phone.next(1000).getClass());

		Phone.launch();
		// The guide is expected only on the first run, so after the splash this launch must land
		// on LoginActivity.
		assertEquals(LoginActivity.class, Phone.next(3000).getClass());
	}
}
