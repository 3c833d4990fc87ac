/*
 * Logs in as bob, whose account has no box, chooses the box option, and enters the box's bind
 * code. The new box must be first in the box list and then open into the home screen.
 */
package com.n2.familycloud;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.ListView;

import com.n2.familycloud.data.UserData;
import com.n2.familycloud.ui.BindCloudActivity;
import com.n2.familycloud.ui.HomeActivity;
import com.n2.familycloud.ui.SelecteTypeActivity;

import n2box.BoxStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** An account without a box binds one with its 6-digit code; the box appears in the list and opens. */
@RunWith(RobolectricTestRunner.class)
public class BindBoxTest {

	@Test
	public void bindsANewBoxWithItsCode() throws Exception {
		Phone.freshBox("bind-box");
		Activity login = Phone.toLogin();
		Phone.type(login, R.id.login_username, "bob");
		Phone.type(login, R.id.login_password, "bob123");
		Phone.tap(login, R.id.login_sign_in);
		// The first activity opened after sign-in is skipped. The next one must be the type
		// chooser.
		Phone.next(5000);
		Activity type = Phone.next(1000);
		assertEquals(SelecteTypeActivity.class, type.getClass());
		Phone.tap(type, R.id.activity_selecte_nd);
		Activity bind = Phone.next(1000);
		assertEquals(BindCloudActivity.class, bind.getClass());

		// The bind code is read from BoxStandIn's settings, so the test enters whatever code the
		// box expects.
		Phone.type(bind, R.id.registration_verification, BoxStandIn.setting("box.bindcode"));
		Phone.tap(bind, R.id.registration_done);
		Activity boxes = Phone.next(5000);
		// The first row of the box list must be the box just bound, matched by its jid.
		UserData box = (UserData) ((ListView) boxes.findViewById(R.id.select_cloud_listview)).getAdapter().getItem(0);
		assertEquals(BoxStandIn.setting("box.jid"), box.getJid());
		Phone.settle(1000);
		assertEquals(HomeActivity.class, Phone.next(5000).getClass());
	}
}
