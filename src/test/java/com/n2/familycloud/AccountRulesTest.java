/*
 * Checks two account rules under Robolectric: which strings count as mobile numbers, and which
 * strength label the password view draws for sample passwords.
 */
package com.n2.familycloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.n2.familycloud.ui.view.PassWordStrengthView;
import com.n2.familycloud.utils.SendCheckCodeUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLegacyCanvas;

/** The phone number rule of the code screens; the password strength shown while typing. */
@RunWith(RobolectricTestRunner.class)
public class AccountRulesTest {

	@Test
	public void mobileNumbersAreElevenDigitsFrom13To19() {
		// The two true cases cover the lowest and highest allowed second digit. The false cases
		// cover a second digit of 2, ten and twelve digits, a letter, and an empty string.
		assertTrue(SendCheckCodeUtils.isMobileNO("13800138000"));
		assertTrue(SendCheckCodeUtils.isMobileNO("19912345678"));
		assertFalse(SendCheckCodeUtils.isMobileNO("12800138000"));
		assertFalse(SendCheckCodeUtils.isMobileNO("1380013800"));
		assertFalse(SendCheckCodeUtils.isMobileNO("138001380001"));
		assertFalse(SendCheckCodeUtils.isMobileNO("1380013800a"));
		assertFalse(SendCheckCodeUtils.isMobileNO(""));
	}

	/** The label the view draws for a password (length, digits, letters, symbols and their mix score). */
	private static String strength(String password) {
		// Measures and draws the view into a real bitmap-backed canvas, then reads the last text
		// Robolectric's shadow canvas recorded. This relies on the strength label being the final
		// text the view draws.
		PassWordStrengthView view = new PassWordStrengthView(Phone.app());
		view.measure(400, 40);
		view.setPassWord(password);
		Canvas canvas = new Canvas(Bitmap.createBitmap(400, 40, Bitmap.Config.ARGB_8888));
		view.draw(canvas);
		ShadowLegacyCanvas drawn = Shadow.extract(canvas);
		return drawn.getDrawnTextEvent(drawn.getTextHistoryCount() - 1).text;
	}

	private static String text(int id) {
		return Phone.app().getString(id);
	}

	@Test
	public void strengthGrowsWithLengthAndKindsOfCharacters() {
		// Expected labels rise from very weak (empty or three letters) to weak (five letters),
		// average (letters plus digits at length eight), strong (adding a capital) and very strong
		// (adding symbols).
		assertEquals(text(R.string.passwrod_strength_veryweak), strength(""));
		assertEquals(text(R.string.passwrod_strength_veryweak), strength("abc"));
		assertEquals(text(R.string.passwrod_strength_weak), strength("abcde"));
		assertEquals(text(R.string.passwrod_strength_average), strength("abc12345"));
		assertEquals(text(R.string.passwrod_strength_strong), strength("Abc12345"));
		assertEquals(text(R.string.passwrod_strength_verystrong), strength("Abc123!@"));
		// letters outside ASCII count as symbols
		assertEquals(text(R.string.passwrod_strength_weak), strength("密码密码"));
	}
}
