package com.n2.familycloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import com.n2.familycloud.appliation.HybroadApplication;
import com.n2.familycloud.ui.ModifyNicknameActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import n2box.BoxStandIn;

/** Box settings → rename the box (117); a name with a space is refused before it is sent. */
@RunWith(RobolectricTestRunner.class)
public class BoxRenameTest {

	@Test
	public void renamesTheBox() throws Exception {
		Activity home = Phone.boxSettings("rename");
		Phone.tap(home, R.id.modify_cloud_name);
		Activity rename = Phone.next(1000);
		assertEquals(ModifyNicknameActivity.class, rename.getClass());

		Phone.type(rename, R.id.modify_input, "Big Box");
		Phone.tap(rename, R.id.save_modifynickname);
		assertEquals(rename.getString(R.string.regis_sign_cloudname_error_space), ShadowToast.getTextOfLatestToast());
		assertEquals("FamilyCloud", BoxStandIn.setting("box.nickname"));

		Phone.type(rename, R.id.modify_input, "Attic");
		Phone.tap(rename, R.id.save_modifynickname);
		// The screen closes after the save is answered, so the test waits for it before reading
		// any stored name.
		Phone.until(rename::isFinishing, 5000);
		assertTrue(rename.isFinishing());
		assertEquals("Attic", BoxStandIn.setting("box.nickname"));
		// The box setting and the name cached in the application must both hold the new value.
		assertEquals("Attic", ((HybroadApplication) Phone.app()).getBoxNickName());
		Phone.tap(home, R.id.checktextview_homeactivity_mine);
		Phone.tap(home, R.id.fragment_mine_info);
		assertEquals("Attic", ((TextView) home.findViewById(R.id.cloud_set_fragment_cloud_name)).getText().toString());
	}
}
