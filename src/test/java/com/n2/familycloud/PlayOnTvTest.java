/*
 * Sets up a box linked to a TV over HDMI, holding a song and a photo, then shares the selected
 * song to the TV from the disk catalog. The first share must send the user to the
 * overlay-permission screen. Once Robolectric grants overlays, the same tap starts playback and
 * brings up the floating remote held by HybroadApplication. Every remote action is confirmed by
 * polling the TV state from the box (Path, Paused, Volume, Time). Stopping must clear Path before
 * the photo is shared the same way.
 */
package com.n2.familycloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;

import com.n2.familycloud.appliation.HybroadApplication;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSettings;

/**
 * A song plays on the TV through the box once the phone may draw over other apps; the
 * floating remote pauses, resumes, seeks, turns up and closes it; then a photo shows on the TV.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayOnTvTest {

	@Test
	public void playsASongWithTheRemoteThenShowsAPhoto() throws Exception {
		Phone.freshBox("share-tv");
		n2box.BoxStandIn.setting("box.linktv", "HDMI");
		Phone.boxFile("alice/song.mp3", 1600 * 1024, 1700000000000L); // 100 s at the box's 16 KB/s
		Phone.boxPhoto("alice/photo.jpg", null, 1700000000000L);
		Activity home = Phone.loginToHome(Phone.toLogin(), "alice", "alice123");
		ListView catalog = Phone.openDisk(home);
		Phone.tapInRow(catalog, "song.mp3", R.id.catalog_item_iv_selected);
		Phone.tap(home, R.id.view_home_bottom_share);
		Phone.tap(Phone.popup(), R.id.view_share_tv);
		// Without overlay permission, sharing only opens the system settings screen, and nothing
		// reaches the TV yet.
		assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, shadowOf(Phone.app()).getNextStartedActivity().getAction());

		// Granting overlays through ShadowSettings lets the second tap on the same share entry go
		// through.
		ShadowSettings.setCanDrawOverlays(true);
		Phone.tap(Phone.popup(), R.id.view_share_tv);
		// The TV reports the file as /mnt/usb0 followed by its path on the disk.
		assertTrue(Phone.until(() -> "/mnt/usb0/alice/song.mp3".equals(tv().optString("Path")), 5000));
		View remote = ((HybroadApplication) Phone.app()).getSuspendView();
		SeekBar time = (SeekBar) remote.findViewById(R.id.view_suspend_playtime);
		// The wait is not asserted. It only lets the seek bar become enabled before it is dragged,
		// since a disabled SeekBar ignores touches.
		Phone.until(() -> time.isEnabled(), 5000);

		Phone.tap(remote, R.id.checkedtextview_play);
		assertTrue(Phone.until(() -> tv().optBoolean("Paused"), 5000));
		Phone.tap(remote, R.id.checkedtextview_play);
		assertTrue(Phone.until(() -> !tv().optBoolean("Paused"), 5000));
		Phone.tap(remote, R.id.view_suspend_volume_big);
		assertTrue(Phone.until(() -> tv().optInt("Volume") == 55, 5000));

		// Half of the 100 s song is about 50 s. The range runs from 50000 to just under 60000 ms
		// because playback keeps going after the seek.
		drag(time, 0.5f);
		assertTrue(Phone.until(() -> tv().optLong("Time") >= 50000, 5000));
		assertTrue(tv().optLong("Time") < 60000);

		Phone.tap(remote, R.id.chechedtextview_stop_play);
		// Stopping removes Path from the TV state entirely rather than blanking it.
		assertTrue(Phone.until(() -> !tv().has("Path"), 5000));

		// The catalog list is still the one from the start, so the photo is selected in it the
		// same way as the song.
		Phone.tapInRow(catalog, "photo.jpg", R.id.catalog_item_iv_selected);
		Phone.tap(home, R.id.view_home_bottom_share);
		Phone.tap(Phone.popup(), R.id.view_share_tv);
		assertTrue(Phone.until(() -> "/mnt/usb0/alice/photo.jpg".equals(tv().optString("Path")), 5000));
	}

	/**
	 * Called anew on every poll, so each check reads the latest TV state.
	 */
	private static JSONObject tv() {
		return n2box.BoxStandIn.tv();
	}

	/** Drags the seek bar's thumb from its start to the fraction of its width, as the user does. */
	private static void drag(SeekBar bar, float fraction) {
		long t = SystemClock.uptimeMillis();
		float y = bar.getHeight() / 2f;
		// x lies within the padded track. For example, with padding 10 on each side, width 220 and
		// fraction 0.5, x = 10 + 200 * 0.5 = 110.
		float x = bar.getPaddingLeft() + (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight()) * fraction;
		// The press lands at the track's left edge, and the move and release at x, so the bar
		// follows a real drag rather than a jump.
		bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, bar.getPaddingLeft(), y, 0));
		bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x, y, 0));
		bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x, y, 0));
		Phone.idle(0);
	}
}
