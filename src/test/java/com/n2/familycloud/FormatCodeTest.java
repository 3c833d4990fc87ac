/*
 * Uses FormatDiskTest.askCode to reach the format confirmation with a real SMS code, then tries to
 * confirm twice. The first attempt uses a code that differs from the sent one. The second uses the
 * right code after the send time has been moved back by reflection. Both must toast an error,
 * leave the same confirmation fragment shown and leave the seeded file on the disk.
 */
package com.n2.familycloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.n2.familycloud.ui.fragment.FormatAffirmFragment;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import n2box.BoxStandIn;

/** The disk format's code rules: a wrong code, or the right one more than five minutes after it was sent, formats nothing. */
@RunWith(RobolectricTestRunner.class)
public class FormatCodeTest {

	@Test
	public void refusesAWrongOrExpiredCode() throws Exception {
		Activity home = Phone.boxSettings("formatcode");
		Phone.boxFile("alice/keep.txt", 100, System.currentTimeMillis());
		String code = FormatDiskTest.askCode(home);
		FormatAffirmFragment affirm = (FormatAffirmFragment) Phone.shown(home);

		// Whichever of the two fixed codes differs from the real one is typed, so the wrong-code
		// path is always taken.
		Phone.type(home, R.id.get_check_num, code.equals("000000") ? "111111" : "000000");
		Phone.tap(home, R.id.affirm_next_step);
		assertEquals(home.getString(R.string.checkCode_error), Phone.toast());

		// five minutes and a millisecond since the code was sent
		Field sent = FormatAffirmFragment.class.getDeclaredField("mCodeUsefulTime");
		// mCodeUsefulTime is private, so reflection sets it directly to test expiry without
		// waiting.
		sent.setAccessible(true);
		sent.setLong(affirm, System.currentTimeMillis() - 300001);
		Phone.type(home, R.id.get_check_num, code);
		Phone.tap(home, R.id.affirm_next_step);
		assertEquals(home.getString(R.string.error_30105), Phone.toast());

		Phone.settle(500);
		// Still the same fragment instance, so neither attempt moved on to formatting.
		assertTrue(Phone.shown(home) == affirm);
		assertTrue(new java.io.File(BoxStandIn.diskRoot(), "alice/keep.txt").exists());
	}
}
