package com.n2.familycloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.n2.familycloud.ui.fragment.TwoDiskBackUpFragment;
import com.n2.familycloud.ui.view.HyToggleButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import n2box.BoxStandIn;

/** Box settings → two-disk mirror on (618 "1"), off only after the dialog is confirmed (618 "0"). */
@RunWith(RobolectricTestRunner.class)
public class BoxMirrorTest {

	@Test
	public void turnsTheMirrorOnAndOff() throws Exception {
		Activity home = Phone.boxSettings("mirror");
		TextView mirror = (TextView) home.findViewById(R.id.two_disk_backup_state);
		// Waits until the settings row shows the mirror state before opening the page, so the page
		// opens on the loaded state.
		Phone.until(() -> mirror.getText().length() > 0, 5000);
		Phone.tap(home, R.id.two_disk_backUp);
		assertTrue(Phone.shown(home) instanceof TwoDiskBackUpFragment);
		HyToggleButton toggle = (HyToggleButton) home.findViewById(R.id.two_disk_toggle);
		assertFalse(toggle.getTaggleState());

		Phone.slide(toggle, true);
		Phone.until(() -> "1".equals(BoxStandIn.setting("box.backup")), 5000);
		assertEquals("1", BoxStandIn.setting("box.backup"));
		assertTrue(toggle.getTaggleState());

		Phone.slide(toggle, false);
		// Cancel sends nothing: the setting stays "1" and the toggle is back on.
		Phone.tap(Phone.dialog(), R.id.btn_cancel);
		assertEquals("1", BoxStandIn.setting("box.backup"));
		assertTrue(toggle.getTaggleState());

		Phone.slide(toggle, false);
		Phone.tap(Phone.dialog(), R.id.btn_ok);
		TextView state = (TextView) home.findViewById(R.id.two_disk_text);
		// The state text becomes visible once the off request is handled, so the test waits for
		// that and then checks the setting and the wording.
		Phone.until(() -> state.getVisibility() == View.VISIBLE, 5000);
		assertEquals("0", BoxStandIn.setting("box.backup"));
		assertEquals(View.VISIBLE, state.getVisibility());
		assertEquals(home.getString(R.string.two_disk_backup_state_deleting), state.getText().toString());
	}
}
