package com.n2.familycloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import com.n2.familycloud.appliation.HybroadApplication;
import com.n2.familycloud.ui.fragment.CloudSambaFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import n2box.BoxStandIn;

/** Box settings → LAN (Samba) access on (130) and off (131). */
@RunWith(RobolectricTestRunner.class)
public class BoxSambaTest {

	@Test
	public void turnsLanAccessOnAndOff() throws Exception {
		Activity home = Phone.boxSettings("samba");
		HybroadApplication app = (HybroadApplication) Phone.app();
		Phone.tap(home, R.id.fragment_mine_samba);
		assertTrue(Phone.shown(home) instanceof CloudSambaFragment);
		View toggle = home.findViewById(R.id.fragment_samba);

		Phone.slide(toggle, true);
		// The toggle becoming enabled again is taken as the sign that the box has answered.
		Phone.until(() -> toggle.isEnabled(), 5000);
		assertEquals("alice", BoxStandIn.setting("box.samba"));
		assertTrue(app.getSambaEnabel() && toggle.isEnabled());

		Phone.slide(toggle, false);
		Phone.until(() -> toggle.isEnabled(), 5000);
		assertEquals("", BoxStandIn.setting("box.samba"));
		assertTrue(!app.getSambaEnabel() && toggle.isEnabled());
	}
}
