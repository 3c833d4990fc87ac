package com.n2.familycloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import com.n2.familycloud.ui.fragment.TwoDiskBackUpFragment;
import com.n2.familycloud.ui.view.HyToggleButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import n2box.BoxStandIn;

/** J24: box settings → two-disk mirror on (618 "1"), off only after the dialog is confirmed (618 "0"). */
@RunWith(RobolectricTestRunner.class)
public class BoxMirrorTest {

	@Test
	public void turnsTheMirrorOnAndOff() throws Exception {
		Activity home = Phone.boxSettings("mirror");
		Phone.settle(500);
		Phone.tap(home, R.id.two_disk_backUp);
		Phone.settle(500);
		assertTrue(Phone.fragment(home) instanceof TwoDiskBackUpFragment);
		HyToggleButton toggle = (HyToggleButton) home.findViewById(R.id.two_disk_toggle);
		assertFalse(toggle.getTaggleState());

		Phone.slide(toggle, true);
		Phone.settle(500);
		assertEquals("1", BoxStandIn.setting("box.backup"));
		assertTrue(toggle.getTaggleState());

		Phone.slide(toggle, false);
		Phone.tap(ShadowDialog.getLatestDialog().findViewById(R.id.btn_cancel), R.id.btn_cancel);
		Phone.settle(300);
		assertEquals("1", BoxStandIn.setting("box.backup"));
		assertTrue(toggle.getTaggleState());

		Phone.slide(toggle, false);
		Dialog confirm = ShadowDialog.getLatestDialog();
		Phone.tap(confirm.findViewById(R.id.btn_ok), R.id.btn_ok);
		Phone.settle(500);
		assertEquals("0", BoxStandIn.setting("box.backup"));
		TextView state = (TextView) home.findViewById(R.id.two_disk_text);
		assertEquals(View.VISIBLE, state.getVisibility());
		assertEquals(home.getString(R.string.two_disk_backup_state_deleting), state.getText().toString());
	}
}
