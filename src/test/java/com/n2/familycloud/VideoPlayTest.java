package com.n2.familycloud;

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

import com.n2.familycloud.ui.VideoPlayActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

/** J31: a video of the library plays by its box path; the controls pause and seek; the end closes the player. */
@RunWith(RobolectricTestRunner.class)
public class VideoPlayTest {

	@Test
	public void playsTheBoxPathWithItsControls() throws Exception {
		n2box.BoxStandIn.reset();
		Phone.boxFile("alice/Movies/clip.mp4", 3000, PhotoLibraryTest.at(2017, 7, 14));
		Activity home = Phone.loginToHome(Phone.toLogin(), "alice", "alice123");
		Phone.tap(home, R.id.classification_linearlayout_lineone_video);
		Activity lib = Phone.next(2000);
		Phone.settle(1000);
		Phone.tapRow((ListView) lib.findViewById(R.id.video_file_listview), "clip.mp4");
		Activity player = Phone.next(1000);
		assertEquals(VideoPlayActivity.class, player.getClass());
		VideoView video = (VideoView) player.findViewById(R.id.video_view);
		ShadowVideoView shadow = shadowOf(video);
		assertEquals("/mnt/usb0/alice/Movies/clip.mp4", shadow.getVideoPath());
		assertEquals(ShadowVideoView.START, shadow.getCurrentVideoState());

		// ready: the top bar with the name and the controls show the length
		shadow.setDuration(90000);
		shadow.getOnPreparedListener().onPrepared(null);
		Phone.idle(0);
		assertEquals(View.VISIBLE, player.findViewById(R.id.rl_video_play_top).getVisibility());
		assertEquals("clip.mp4", ((TextView) player.findViewById(R.id.tv_video_name)).getText().toString());
		assertEquals("01:30", ((TextView) player.findViewById(R.id.tv_video_totalTime)).getText().toString());

		Phone.tap(player, R.id.bt_video_start);
		assertEquals(ShadowVideoView.PAUSE, shadow.getCurrentVideoState());
		shadowOf((SeekBar) player.findViewById(R.id.sb_video_play)).getOnSeekBarChangeListener()
				.onProgressChanged((SeekBar) player.findViewById(R.id.sb_video_play), 500, true);
		assertEquals(45000, video.getCurrentPosition());
		assertEquals("00:45", ((TextView) player.findViewById(R.id.tv_video_currenttime)).getText().toString());

		// the controls hide after a while and come back on a touch
		Phone.idle(3500);
		assertEquals(View.GONE, player.findViewById(R.id.rl_video_play_top).getVisibility());
		video.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
		assertEquals(View.VISIBLE, player.findViewById(R.id.rl_video_play_top).getVisibility());

		shadow.getOnCompletionListener().onCompletion(null);
		assertEquals(player.getString(R.string.video_play_complete), ShadowToast.getTextOfLatestToast());
		assertTrue(player.isFinishing());
	}
}
