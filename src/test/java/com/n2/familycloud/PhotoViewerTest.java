/*
 * Drives the app under Robolectric from login through the catalog into the full-screen photo
 * player, checking which picture, index and total it shows as the gallery is swiped. The test
 * seeds the box with two photos, a real 400x300 JPEG, and a TIFF saved under a .jpg name, then
 * polls with Phone.until while pictures load. The swipe helper fakes a fling with raw touch events
 * and then calls frames, which steps the paused main looper and the clock together so the
 * gallery's scroll animation finishes before the next assertion.
 */
package com.n2.familycloud;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.n2.familycloud.ui.ImagePlayerActivity;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;

/** Photos full screen in ImagePlayerActivity, pictures from the box (209), swiping between them. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoViewerTest {

	@Test
	public void showsTheTappedPhotoFromTheBoxAndSwipesToTheNext() throws Exception {
		Phone.freshBox("photos");
		long t = System.currentTimeMillis();
		for (int i = 1; i <= 2; i++) {
			Phone.boxPhoto("alice/p" + i + ".jpg", null, t);
		}
		// p3 is created empty here and gets its real JPEG bytes two lines below, so it is the one
		// photo whose full bytes can be compared later.
		File p3 = Phone.boxFile("alice/p3.jpg", 0, t);
		// An 8x8 TIFF written under a .jpg name, so the name promises a JPEG the phone cannot
		// decode.
		javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(8, 8, java.awt.image.BufferedImage.TYPE_INT_RGB), "tiff", Phone.boxFile("alice/cut/cut.jpg", 0, t));
		javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(400, 300, java.awt.image.BufferedImage.TYPE_INT_RGB), "jpg", p3);
		Activity home = Phone.loginToHome(Phone.toLogin(), "alice", "alice123");
		Phone.tap(home, R.id.checktextview_homeactivity_catalog);
		ListView list = (ListView) home.findViewById(R.id.listview_fragment_catalog);
		Phone.tapRow(list, "HDD1");
		Phone.tapRow(list, "p2.jpg");
		Activity player = Phone.next(1000);
		assertEquals(ImagePlayerActivity.class, player.getClass());
		TextView name = (TextView) player.findViewById(R.id.image_player_name);
		TextView index = (TextView) player.findViewById(R.id.image_player_index);
		Gallery gallery = (Gallery) player.findViewById(R.id.gallery);
		assertEquals("p2.jpg", name.getText().toString());
		// Index and total sit in two TextViews: "(2" here and "3)" below, three pictures in
		// alice's folder, since cut is a folder.
		assertEquals("(2", index.getText().toString());
		assertEquals("3)", ((TextView) player.findViewById(R.id.image_player_size)).getText().toString());
		assertTrue("picture from the box shown", Phone.until(() -> shown(gallery), 10000));
		// The loaded picture must also have been written to the cache's Thumbnail folder.
		assertTrue(new File(player.getCacheDir(), "Thumbnail").list().length > 0);

		swipe(gallery, -1);
		assertEquals("p3.jpg", name.getText().toString());
		assertEquals("(3", index.getText().toString());
		assertTrue("picture from the box shown", Phone.until(() -> shown(gallery), 10000));

		// the original: its button fills up, then goes and stays away for this picture, which is the box's own
		View open = player.findViewById(R.id.bt_open_image);
		assertEquals(View.VISIBLE, open.getVisibility());
		open.performClick();
		assertTrue(Phone.until(() -> open.getVisibility() == View.GONE, 10000));
		// Cached files are matched by names ending in "^" plus the picture's name, and the kept
		// copy must equal the box's p3 byte for byte.
		File[] shown = new File(player.getCacheDir(), "Thumbnail").listFiles((dir, f) -> f.endsWith("^p3.jpg"));
		assertArrayEquals(Files.readAllBytes(p3.toPath()), Files.readAllBytes(shown[0].toPath()));
		swipe(gallery, 1);
		assertEquals("p2.jpg", name.getText().toString());

		// a picture the phone cannot decode (a TIFF under a .jpg name) shows the failed icon and is not kept
		Phone.backTo(home);
		Phone.tapRow(list, "cut");
		Phone.tapRow(list, "cut.jpg");
		Activity cut = Phone.next(1000);
		ImageView image = (ImageView) ((Gallery) cut.findViewById(R.id.gallery)).getSelectedView().findViewById(R.id.imgImageView);
		assertTrue(Phone.until(() -> image.getDrawable() != null
				&& shadowOf(image.getDrawable()).getCreatedFromResId() == R.drawable.erricon_download_thumbnail_fail, 10000));
		// The undecodable picture must not stay in the cache.
		assertTrue(Phone.until(() -> new File(cut.getCacheDir(), "Thumbnail").listFiles((dir, f) -> f.endsWith("^cut.jpg")).length == 0, 5000));
	}

	private static boolean shown(Gallery gallery) {
		View page = gallery.getSelectedView();
		ImageView image = page == null ? null : (ImageView) page.findViewById(R.id.imgImageView);
		// A missing page or image gives false, so callers can poll before the gallery has laid
		// out.
		return image != null && image.getDrawable() instanceof BitmapDrawable;
	}

	/** A quick swipe across the gallery, to the left (dir -1) or to the right (1). */
	private static void swipe(View v, int dir) {
		long t = SystemClock.uptimeMillis();
		// For dir -1 on width W the finger starts at 0.8W and four steps of -0.15W bring it to
		// 0.2W, 60% of the width in 50 ms.
		float y = v.getHeight() / 2f, from = dir < 0 ? v.getWidth() * 0.8f : v.getWidth() * 0.2f;
		float step = dir * v.getWidth() * 0.15f;
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, from, y, 0));
		for (int i = 1; i <= 4; i++) {
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, from + i * step, y, 0));
		}
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, from + 4 * step, y, 0));
		// Lets the fling's scroll settle before the caller reads the name.
		frames(1000);
	}

	/**
	 * Lets the gallery's scroll animation run frame by frame: it reposts itself at once, which an
	 * idle of the paused main looper would run forever without the clock moving.
	 */
	private static void frames(long ms) {
		ShadowLooper looper = shadowOf(Looper.getMainLooper());
		// 1000 ms gives 63 frames of 16 ms, each moving the clock before running what is due.
		for (long t = 0; t < ms; t += 16) {
			ShadowSystemClock.advanceBy(Duration.ofMillis(16));
			// Caps each frame at 50 tasks, so a task that reposts itself cannot spin without the
			// clock moving.
			for (int i = 0; i < 50 && !looper.isIdle(); i++) {
				looper.runOneTask();
			}
		}
	}
}
