package com.n2.familycloud;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.ListView;

import com.n2.familycloud.appliation.HybroadApplication;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXFileObject;
import com.tencent.mm.sdk.modelmsg.WXImageObject;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * A song goes to a WeChat chat once its original is fetched from the box (202); a photo goes
 * to Moments as the picture itself (209).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShareWeChatTest {

	@Test
	public void sharesASongToAChatAndAPhotoToMoments() throws Exception {
		Phone.freshBox("share-wechat");
		File song = Phone.boxFile("alice/song.mp3", 40000, 1700000000000L);
		// The photo is written straight into the song's box folder rather than through boxPhoto.
		javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(320, 240, java.awt.image.BufferedImage.TYPE_INT_RGB),
				"jpg", new File(song.getParentFile(), "photo.jpg"));
		Activity home = Phone.loginToHome(Phone.toLogin(), "alice", "alice123");
		ListView catalog = Phone.openDisk(home);
		String downloads = ((HybroadApplication) Phone.app()).getDownLoadURL();

		Phone.tapInRow(catalog, "song.mp3", R.id.catalog_item_iv_selected);
		Phone.tap(home, R.id.view_home_bottom_share);
		Phone.tap(Phone.popup(), R.id.view_share_weixin);
		Phone.until(() -> WXAPIFactory.sLastReq != null, 5000);
		SendMessageToWX.Req chat = WXAPIFactory.sLastReq;
		assertEquals(0, chat.scene);
		assertEquals("song.mp3", chat.message.title);
		String sent = ((WXFileObject) chat.message.mediaObject).filePath;
		assertEquals(downloads + "song.mp3", sent);
		assertArrayEquals(Files.readAllBytes(song.toPath()), Files.readAllBytes(new File(sent).toPath()));

		// Tapping the song's checkbox again clears it, so only the photo is selected for Moments.
		Phone.tapInRow(catalog, "song.mp3", R.id.catalog_item_iv_selected);
		Phone.tapInRow(catalog, "photo.jpg", R.id.catalog_item_iv_selected);
		Phone.tap(home, R.id.view_home_bottom_share);
		Phone.tap(Phone.popup(), R.id.view_share_friends);
		// A second send replaces sLastReq, so waiting for it to differ from the chat request
		// detects that send.
		Phone.until(() -> WXAPIFactory.sLastReq != chat, 5000);
		SendMessageToWX.Req moments = WXAPIFactory.sLastReq;
		assertEquals(SendMessageToWX.Req.WXSceneTimeline, moments.scene);
		assertEquals(downloads + "photo.jpg", ((WXImageObject) moments.message.mediaObject).imagePath);
		// The downloaded photo still decodes at its 320-pixel width.
		assertEquals(320, android.graphics.BitmapFactory.decodeFile(downloads + "photo.jpg").getWidth());
	}
}
