package com.n2.familycloud;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.n2.familycloud.appliation.HybroadApplication;
import com.n2.familycloud.data.CloudAudioData;
import com.n2.familycloud.data.CloudFileData;
import com.n2.familycloud.data.CloudFolderData;
import com.n2.familycloud.data.CloudImageData;
import com.n2.familycloud.data.CloudObjectData;
import com.n2.familycloud.data.CloudVideoData;
import com.n2.familycloud.ui.view.SharePopWindow;
import com.tencent.mm.sdk.modelmsg.WXFileObject;
import com.tencent.mm.sdk.modelmsg.WXImageObject;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * SharePopWindow's rules on what may be shared where (one file; WeChat chat under
 * 10 MB; Moments, QQ and Weibo images only; the TV only video, audio and images) and how it picks
 * a local copy and the WeChat thumbnail (at most 32 KB) before it calls the SDK.
 */
@RunWith(RobolectricTestRunner.class)
public class SharePopRulesTest {
	/**
	 * The pop window reads this list through its lambda at tap time. share() refills it in place,
	 * so it must stay the same instance.
	 */
	private final List<CloudObjectData> mSelection = new ArrayList<CloudObjectData>();
	private Activity mActivity;
	private SharePopWindow mPop;
	private String mDownloads;

	@Before
	public void sharePopWindowOverTheSelection() {
		mActivity = Robolectric.buildActivity(Activity.class).setup().get();
		HybroadApplication app = (HybroadApplication) Phone.app();
		mDownloads = app.getDownLoadURL();
		// The download folder may not exist yet, and both the copy test and photo() write into it.
		new File(mDownloads).mkdirs();
		mPop = new SharePopWindow(mActivity, app, null, () -> mSelection);
		// sLastReq is static, so clearing it and the toasts keeps one test's outcome from leaking
		// into the next.
		WXAPIFactory.sLastReq = null;
		ShadowToast.reset();
	}

	/**
	 * Sets the name, size and mount directory on the data. The generic return keeps the concrete
	 * type, such as CloudVideoData, which the type-based rules depend on.
	 */
	private static <T extends CloudFileData> T file(T data, String name, long size) {
		data.setName(name);
		data.setSize(size);
		data.setMntDir("/mnt/usb0");
		return data;
	}

	/** Taps the share target with these files selected; the toast it answers with, or null. */
	private String share(int target, CloudObjectData... selected) {
		ShadowToast.reset();
		mSelection.clear();
		mSelection.addAll(Arrays.asList(selected));
		mPop.getContentView().findViewById(target).performClick();
		// idle(0) drains the main looper, so a toast posted by the click handler is visible before
		// it is read.
		Phone.idle(0);
		return ShadowToast.getTextOfLatestToast();
	}

	private String text(int id) {
		return mActivity.getString(id);
	}

	@Test
	public void onlyWhatEachTargetTakesIsSent() {
		CloudFileData doc = file(new CloudFileData(), "a.pdf", 10);
		CloudImageData photo = file(new CloudImageData(), "p.jpg", 10);
		CloudAudioData song = file(new CloudAudioData(), "s.mp3", 10);
		// Two items are refused before any type check, because a chat takes exactly one file.
		assertEquals(text(R.string.pleae_selelct_olny_on), share(R.id.view_share_weixin, photo, song));
		assertEquals(text(R.string.share_nonsupport), share(R.id.view_share_weixin, new CloudFolderData()));
		// Exactly 10 MB (10485760 bytes) is already refused, so the chat limit is strictly below
		// 10 MB.
		assertEquals(text(R.string.share_to_weixin_less10M),
				share(R.id.view_share_weixin, file(new CloudVideoData(), "v.mp4", 10 * 1024 * 1024)));
		assertEquals(text(R.string.share_nonsupport), share(R.id.view_share_friends, song));
		assertEquals(text(R.string.share_nonsupport), share(R.id.view_share_qq, song));
		assertEquals(text(R.string.share_nonsupport), share(R.id.view_share_qq, file(new CloudVideoData(), "v.mp4", 10)));
		assertEquals(text(R.string.share_nonsupport), share(R.id.view_share_sina, doc));
		// An empty selection and a selection with no media give the same toast.
		assertEquals(text(R.string.no_media_files_Share), share(R.id.view_share_tv));
		assertEquals(text(R.string.no_media_files_Share), share(R.id.view_share_tv, doc));
		assertEquals(text(R.string.plase_select_same_media_file), share(R.id.view_share_tv, photo, doc));
		assertNull(WXAPIFactory.sLastReq);
	}

	/** A copy in the download folder is sent as it is, but only when it is whole (the box's size). */
	@Test
	public void aWholeLocalCopyUnder10MBGoesToAChatAsItIs() throws Exception {
		File copy = new File(mDownloads, "v.mp4");
		RandomAccessFile f = new RandomAccessFile(copy, "rw");
		// The local copy is 10485759 bytes, one byte short of 10 MB.
		f.setLength(10 * 1024 * 1024 - 1);
		f.close();
		// a partial copy is not sent: the original is fetched from the box, which has none here
		share(R.id.view_share_weixin, file(new CloudVideoData(), "v.mp4", 10 * 1024 * 1024 - 2));
		Phone.settle(500);
		assertEquals(text(R.string.error_20202), ShadowToast.getTextOfLatestToast());
		assertNull(WXAPIFactory.sLastReq);
		// The sizes now match, so the existing copy's path is sent as it is.
		share(R.id.view_share_weixin, file(new CloudVideoData(), "v.mp4", 10 * 1024 * 1024 - 1));
		assertEquals(copy.getPath(), ((WXFileObject) WXAPIFactory.sLastReq.message.mediaObject).filePath);
	}

	/** A chat's photo carries itself as the thumbnail below 32 KB, else a shrunk copy of at most 32 KB. */
	@Test
	public void aChatPhotoThumbnailIsAtMost32KB() throws Exception {
		File small = photo("small.jpg", 40);
		// A 40×40 noise image stays under the 32768-byte limit.
		assertTrue(small.length() < 32 * 1024);
		share(R.id.view_share_weixin, file(new CloudImageData(), "small.jpg", small.length()));
		Phone.until(() -> WXAPIFactory.sLastReq != null, 5000);
		assertEquals(small.getPath(), ((WXImageObject) WXAPIFactory.sLastReq.message.mediaObject).imagePath);
		assertArrayEquals(Files.readAllBytes(small.toPath()), WXAPIFactory.sLastReq.message.thumbData);

		WXAPIFactory.sLastReq = null;
		File big = photo("big.jpg", 400);
		// A 400×400 noise image is well over 32768 bytes, which forces a shrunk thumbnail.
		assertTrue(big.length() >= 32 * 1024);
		share(R.id.view_share_weixin, file(new CloudImageData(), "big.jpg", big.length()));
		Phone.until(() -> WXAPIFactory.sLastReq != null, 5000);
		byte[] thumb = WXAPIFactory.sLastReq.message.thumbData;
		assertTrue(thumb.length > 0 && thumb.length <= 32 * 1024);
		// The shrunk thumbnail sits beside the photo with a .btemp suffix, and the sent bytes must
		// equal that file's bytes.
		assertArrayEquals(Files.readAllBytes(new File(big.getPath() + ".btemp").toPath()), thumb);
	}

	/** A noisy JPEG of size x size pixels in the download folder. */
	private File photo(String name, int size) throws Exception {
		BufferedImage img = new BufferedImage(size, size, BufferedImage.TYPE_INT_RGB);
		// Seeding with the size makes each photo identical on every run. Random colours resist
		// JPEG compression, so the file size tracks the pixel count.
		Random random = new Random(size);
		for (int y = 0; y < size; y++) {
			for (int x = 0; x < size; x++) {
				img.setRGB(x, y, random.nextInt());
			}
		}
		File f = new File(mDownloads, name);
		ImageIO.write(img, "jpg", f);
		return f;
	}
}
