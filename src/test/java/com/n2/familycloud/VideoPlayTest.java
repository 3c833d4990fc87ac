/*
 * Follows one video from the library list to the player and back. On the first open the app
 * fetches clip.mp4 from the box into its download folder and hands that copy to the VideoView. No
 * media is decoded, so the test fires the player's callbacks by hand. It checks the time labels,
 * pause, seek, the auto-hiding controls and the close on completion. A second open from the time
 * list must reuse the copy, with only one GetFile seen by the box.
 */
package com.n2.familycloud;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.n2.familycloud.appliation.HybroadApplication;
import com.n2.familycloud.ui.VideoPlayActivity;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

/**
 * A video of the library is fetched from the box (202) into the download folder and plays
 * from there; the controls pause and seek; the end closes the player; the copy then plays at once.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoPlayTest {

	@Test
	public void playsTheFetchedCopyWithItsControls() throws Exception {
		n2box.BoxStandIn.reset();
		File clip = Phone.boxFile("alice/Movies/clip.mp4", 0, PhotoLibraryTest.at(2017, 7, 14));
		// Known bytes, written over the empty file, let the fetched copy be compared byte for
		// byte.
		Files.write(clip.toPath(), "a short clip from the box".getBytes());
		Activity home = Phone.loginToHome(Phone.toLogin(), "alice", "alice123");
		Phone.tap(home, R.id.classification_linearlayout_lineone_video);
		Activity lib = Phone.next(2000);
		Phone.settle(1000);
		Phone.tapRow((ListView) lib.findViewById(R.id.video_file_listview), "clip.mp4");
		Activity player = Phone.next(1000);
		assertEquals(VideoPlayActivity.class, player.getClass());
		VideoView video = (VideoView) player.findViewById(R.id.video_view);
		ShadowVideoView shadow = shadowOf(video);
		// The fetch does not finish at once, so this waits up to 10 s for a video path to be set.
		assertTrue("the copy plays", Phone.until(() -> shadow.getVideoPath() != null, 10000));
		String copy = shadow.getVideoPath();
		assertEquals(((HybroadApplication) Phone.app()).getDownLoadURL() + "clip.mp4", copy);
		assertArrayEquals(Files.readAllBytes(clip.toPath()), Files.readAllBytes(new File(copy).toPath()));
		assertEquals(ShadowVideoView.START, shadow.getCurrentVideoState());

		// ready: the top bar with the name and the controls show the length
		shadow.setDuration(90000);
		// With the duration set to 90000 ms, the total-time label reads 01:30.
		shadow.getOnPreparedListener().onPrepared(null);
		Phone.idle(0);
		assertEquals(View.VISIBLE, player.findViewById(R.id.rl_video_play_top).getVisibility());
		assertEquals("clip.mp4", ((TextView) player.findViewById(R.id.tv_video_name)).getText().toString());
		assertEquals("01:30", ((TextView) player.findViewById(R.id.tv_video_totalTime)).getText().toString());

		Phone.tap(player, R.id.bt_video_start);
		assertEquals(ShadowVideoView.PAUSE, shadow.getCurrentVideoState());
		// Progress 500, with fromUser true, moves the video to 45000 ms, half of 90000. So the bar
		// runs from 0 to 1000, and the current time reads 00:45.
		shadowOf((SeekBar) player.findViewById(R.id.sb_video_play)).getOnSeekBarChangeListener()
				.onProgressChanged((SeekBar) player.findViewById(R.id.sb_video_play), 500, true);
		assertEquals(45000, video.getCurrentPosition());
		assertEquals("00:45", ((TextView) player.findViewById(R.id.tv_video_currenttime)).getText().toString());

		// the controls hide after a while and come back on a touch
		Phone.idle(3500);
		// 3.5 s of idle clock is past the controls' hide delay.
		assertEquals(View.GONE, player.findViewById(R.id.rl_video_play_top).getVisibility());
		video.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
		assertEquals(View.VISIBLE, player.findViewById(R.id.rl_video_play_top).getVisibility());

		shadow.getOnCompletionListener().onCompletion(null);
		assertEquals(player.getString(R.string.video_play_complete), ShadowToast.getTextOfLatestToast());
		assertTrue(player.isFinishing());

		// the copy on the phone plays at once, with nothing fetched again
		Phone.tap(lib, R.id.lib_video_header_time_tv);
		Phone.tapRow((ListView) lib.findViewById(R.id.video_time_listview), "clip.mp4");
		Activity again = Phone.next(1000);
		assertEquals(copy, shadowOf((VideoView) again.findViewById(R.id.video_view)).getVideoPath());
		// One GetFile across both opens shows that the second open used the copy on the phone.
		assertEquals(1, n2box.BoxStandIn.received("GetFile"));
	}
}
