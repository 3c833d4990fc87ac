package com.n2.familycloud;

import android.app.Activity;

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
	}
}
