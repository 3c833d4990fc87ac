package com.n2.familycloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.widget.ListView;

import com.n2.familycloud.appliation.HybroadApplication;
import com.n2.familycloud.utils.AccessTokenKeeper;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.tencent.tauth.Tencent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/**
 * A photo goes to QQ, whose answer comes back through onActivityResult 10103 to BaseUiListener;
 * a photo goes to Sina Weibo, signing in first through the app's auth listener (AccessTokenKeeper).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShareQQWeiboTest {

	@Test
	public void sharesAPhotoToQQAndToWeibo() throws Exception {
		Phone.freshBox("share-qq-weibo");
		Phone.boxPhoto("alice/photo.jpg", null, 1700000000000L);
		Activity home = Phone.loginToHome(Phone.toLogin(), "alice", "alice123");
		ListView catalog = Phone.openDisk(home);
		Phone.tapInRow(catalog, "photo.jpg", R.id.catalog_item_iv_selected);

		Phone.tap(home, R.id.view_home_bottom_share);
		Phone.tap(Phone.popup(), R.id.view_share_qq);
		Phone.until(() -> Tencent.sLastShareParams != null, 5000);
		String downloads = ((HybroadApplication) Phone.app()).getDownLoadURL();
		// The expected path is the download folder joined with the name and no separator, so
		// getDownLoadURL must end with one.
		assertEquals(downloads + "photo.jpg", Tencent.sLastShareParams.getString("imageLocalUrl"));
		ShadowActivity.IntentForResult toQQ = shadowOf(home).getNextStartedActivityForResult();
		assertEquals(10103, toQQ.requestCode);
		// RESULT_OK with an empty intent is all the reply needs to produce the success toast.
		shadowOf(home).receiveResult(toQQ.intent, Activity.RESULT_OK, new Intent());
		Phone.idle(0);
		assertEquals(home.getString(R.string.QQ_share_success), ShadowToast.getTextOfLatestToast());

		Phone.tap(home, R.id.view_home_bottom_share);
		Phone.tap(Phone.popup(), R.id.view_share_sina);
		Phone.until(() -> WeiboShareSDK.sLastRequest != null, 5000);
		assertTrue(WeiboShareSDK.sLastRequest.multiMessage.checkArgs());
		byte[] sent = ((ImageObject) WeiboShareSDK.sLastRequest.multiMessage.mediaObject).imageData;
		// Comparing decoded widths rather than bytes still passes if the image is re-encoded
		// before it is sent.
		assertEquals(BitmapFactory.decodeFile(downloads + "photo.jpg").getWidth(), BitmapFactory.decodeByteArray(sent, 0, sent.length).getWidth());
		assertEquals(home.getString(R.string.authentication_success), ShadowToast.getTextOfLatestToast());
		assertTrue(AccessTokenKeeper.readAccessToken(home).isSessionValid());
	}
}
