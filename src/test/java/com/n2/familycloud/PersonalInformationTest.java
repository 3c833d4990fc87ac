/*
 * Puts a 16-pixel red PNG where the box keeps the account's avatar, logs in, and waits tab by tab
 * for each header image to show it. It then opens personal information from the Mine header,
 * checks the account name and the masked phone line, and follows the phone row to
 * MySecretFragment. Last, it empties the account's mobile setting on the box and checks that
 * personal information still opens.
 */
package com.n2.familycloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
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
import org.robolectric.annotation.GraphicsMode;

import n2box.BoxStandIn;

/**
 * The avatar the box hands over (120) shows in the home, catalog, Mine and personal-information
 * headers; the personal information shows the account's name and phone and leads on (27).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PersonalInformationTest {

	@Test
	public void showsNamePhoneAndAvatar() throws Exception {
		// The class runs in native graphics mode, so getPixel reads real decoded pixels.
		Phone.freshBox("personal-information");
		File avatar = BoxStandIn.avatar("alice");
		avatar.getParentFile().mkdirs();
		BufferedImage red = new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB);
		java.awt.Graphics g = red.getGraphics();
		g.setColor(java.awt.Color.RED);
		g.fillRect(0, 0, 16, 16);
		// PNG keeps the red exact, so the Color.RED comparison can match.
		ImageIO.write(red, "png", avatar);
		Activity home = Phone.loginToHome(Phone.toLogin(), "alice", "alice123");
		// Each header may show the avatar only after loading it, so every check polls for up to 5
		// s.
		assertTrue(Phone.until(() -> showsAvatar(home, R.id.classification_header_imageview_head), 5000));
		Phone.tap(home, R.id.checktextview_homeactivity_catalog);
		assertTrue(Phone.until(() -> showsAvatar(home, R.id.catalog_header_imageview_userportrait), 5000));
		Phone.tap(home, R.id.checktextview_homeactivity_mine);
		assertTrue(Phone.until(() -> showsAvatar(home, R.id.imageview_setting_avatar), 5000));
		Fragment info = Phone.personalInformation(home);
		assertEquals(PersonalInformationFragment.class, info.getClass());
		assertTrue(Phone.texts(info.getView()).contains("alice"));
		// On failure, the message lists every text the view showed.
		assertTrue(Phone.texts(info.getView()).toString(), Phone.texts(info.getView()).contains("Current phone: 138****8000"));
		assertTrue(Phone.until(() -> showsAvatar(home, R.id.fragment_personalinformation_avatar), 5000));
		Phone.tap(home, R.id.current_phone);
		Phone.settle(300);
		assertEquals(MySecretFragment.class, Phone.shown(home).getClass());

		// an account the box has no phone number for still opens its personal information
		BoxStandIn.setting("user.alice.mobile", "");
		// With the mobile setting emptied, personal information must still open.
		Phone.personalInformation(home);
		Phone.settle(1000);
		assertEquals(PersonalInformationFragment.class, Phone.shown(home).getClass());
	}

	/** The view shows the box's avatar: the red square, rounded. */
	private static boolean showsAvatar(Activity home, int id) {
		Drawable d = ((ImageView) home.findViewById(id)).getDrawable();
		// Samples the centre pixel (8, 8), which rounding the corners leaves red; any other
		// drawable type or colour fails.
		return d instanceof BitmapDrawable && ((BitmapDrawable) d).getBitmap().getPixel(8, 8) == Color.RED;
	}
}
