package com.n2.familycloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.widget.ImageView;

import com.n2.familycloud.ui.fragment.MySecretFragment;
import com.n2.familycloud.ui.fragment.PersonalInformationFragment;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import n2box.BoxStandIn;

/** J11: the personal information shows the account's name, phone and avatar (120) and leads on (27). */
@RunWith(RobolectricTestRunner.class)
public class PersonalInformationTest {

	@Test
	public void showsNamePhoneAndAvatar() throws Exception {
		Phone.freshBox("J11");
		File avatar = BoxStandIn.avatar("alice");
		avatar.getParentFile().mkdirs();
		ImageIO.write(new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB), "png", avatar);
		Activity home = Phone.loginToHome(Phone.toLogin(), "alice", "alice123");
		Fragment info = Phone.personalInformation(home);
		assertEquals(PersonalInformationFragment.class, info.getClass());
		assertTrue(Phone.texts(info.getView()).contains("alice"));
		assertTrue(Phone.texts(info.getView()).toString(), Phone.texts(info.getView()).contains("Current phone: 138****8000"));
		assertNotNull(((ImageView) home.findViewById(R.id.fragment_personalinformation_avatar)).getDrawable());
		Phone.tap(home, R.id.current_phone);
		Phone.settle(300);
		assertEquals(MySecretFragment.class, Phone.shown(home).getClass());
	}
}
