/*
 * Plays a local copy at once if one exists. Otherwise the download window fetches the file first,
 * and playback starts when a successful transfer reply leaves a copy on the phone. mFetching links
 * the steps: it is true while the window fetches, set false when playback starts, and checked by
 * the window's close callback to leave the screen if the fetch ended without a copy.
 * PlayController drives the layout's own controls: show starts a progress update every second and
 * a delayed hide, and hide stops both. Completion or a player error closes the screen with a
 * message.
 */
package com.n2.familycloud.ui;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.text.format.DateUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.MediaController;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.n2.familycloud.R;
import com.n2.familycloud.data.CloudFileData;
import com.n2.familycloud.media.IMediaController;
import com.n2.familycloud.ui.toast.ReminderToast;
import com.n2.familycloud.ui.util.DownloadUtil;
import com.n2.familycloud.ui.view.ShareFromMePopWindow;

/**
 * Plays a video of the box (boxes M801/M821) from its copy on the phone. Extras: "Data" (the
 * box's file) and "Name" (shown in the top bar); callers also give "Path", its path on the box.
 * A copy already on the phone plays at once; otherwise the download window fetches the file into
 * the download folder (202) with its progress, and the copy plays when it is there. A tap on the
 * picture shows the top bar (back, name) and the controls (play/pause, played time, seek bar,
 * length) for a few seconds.
 */
public class VideoPlayActivity extends AuthenticationActivity implements View.OnClickListener {
	/**
	 * Milliseconds the controls stay up after show(). Passing 0 to show(int) keeps them up.
	 */
	private static final int SHOW_TIMEOUT = 3000;
	private VideoView mVideoView;
	private Button mButtonBack;
	private TextView mNameView;
	private PlayController mController;
	private CloudFileData mData;
	private ShareFromMePopWindow mDownloadWindow;
	/**
	 * True only from a started fetch until playback begins. It stays false when the copy was
	 * already on the phone.
	 */
	private boolean mFetching;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_video_play);
		mData = (CloudFileData) getIntent().getSerializableExtra("Data");
		String name = getIntent().getStringExtra("Name");

		mVideoView = (VideoView) findViewById(R.id.video_view);
		mButtonBack = (Button) findViewById(R.id.btn_video_back);
		mNameView = (TextView) findViewById(R.id.tv_video_name);
		mNameView.setText(name);
		mButtonBack.setOnClickListener(this);

		mController = new PlayController();
		mController.setAnchorView(findViewById(R.id.rl_video_play_top));
		mController.setMediaPlayer(mVideoView);
		// Disabled until onPrepared, so play and seek cannot act on a player that has no prepared
		// source.
		mController.setEnabled(false);
		// the loading picture covers the surface until the video is ready
		mVideoView.setBackgroundResource(R.drawable.video_play_loading);
		mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

			@Override
			public void onPrepared(MediaPlayer mp) {
				// Once the video is ready the background is cleared so the picture shows, and the
				// controls are enabled and shown for SHOW_TIMEOUT.
				mVideoView.setBackgroundDrawable(null);
				mController.setEnabled(true);
				mController.show();
			}
		});
		mVideoView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Only ACTION_DOWN toggles, so one tap toggles once. Returning true consumes the
				// whole gesture.
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					if (mController.isShowing()) {
						mController.hide();
					} else {
						mController.show();
					}
				}
				return true;
			}
		});
		mVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

			@Override
			public void onCompletion(MediaPlayer mp) {
				ReminderToast.show(VideoPlayActivity.this, R.string.video_play_complete);
				finish();
			}
		});
		mVideoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {

			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				ReminderToast.show(VideoPlayActivity.this, R.string.video_play_error);
				finish();
				// Returning true marks the error as handled, so MediaPlayer does not also call the
				// completion listener.
				return true;
			}
		});
		// Non-null means a copy is already on the phone. It plays at once, and no close listener
		// or transfer callback is set up.
		String copy = DownloadUtil.getDownloadPath(this, mData);
		mDownloadWindow = new ShareFromMePopWindow(this);
		if (copy != null) {
			play(copy);
			return;
		}
		mDownloadWindow.setRefreshBackUIListener(new ShareFromMePopWindow.RefreshBackUIListener() {

			@Override
			public void refreshBackUI() {
				// closed while fetching: cancelled or failed, nothing to play
				if (mFetching) {
					finish();
				}
			}
		});
		// the fetch's replies come here from its start, before onResume registers the player
		mAppliation.setXMPPCallback(this);
		// setData reports whether a fetch started. When it returns false, mFetching stays false
		// and the window is never shown.
		mFetching = mDownloadWindow.setData(mData);
		// Posted so the popup is shown only after the activity's window is attached. If a fast
		// reply has already cleared mFetching, the window stays hidden.
		mVideoView.post(new Runnable() {

			@Override
			public void run() {
				if (mFetching) {
					mDownloadWindow.showAtLocation(mVideoView, Gravity.CENTER, 0, 0);
				}
			}
		});
	}

	private void play(String path) {
		mVideoView.setVideoPath(path);
		mVideoView.start();
	}

	@Override
	public void transfer(CallbackState state, String buffer) {
		// Every transfer reply, failed ones included, feeds the window's progress; only SUCCESSED
		// replies check for a copy.
		mDownloadWindow.setJson(buffer);
		if (state == CallbackState.SUCCESSED) {
			// The check and playback run on the UI thread because the video view and the popup are
			// UI objects.
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					String copy = DownloadUtil.getDownloadPath(VideoPlayActivity.this, mData);
					// mFetching stops a second success reply from starting playback twice. A
					// success with no file on disk is ignored.
					if (copy != null && mFetching) {
						// Cleared before dismiss, so if this dismiss reaches refreshBackUI it sees
						// false and does not finish the screen.
						mFetching = false;
						mDownloadWindow.dismiss();
						play(copy);
					}
				}
			});
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Nothing resumes playback on return; the user presses play.
		mVideoView.pause();
		// Switches the button to the play icon to match the paused player.
		mController.updatePausePlay();
	}

	@Override
	protected void onDestroy() {
		// Hiding first removes the pending hide and progress runnables before the player stops.
		mController.hide();
		mVideoView.stopPlayback();
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_video_back:
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * The layout's own controls as the player's controller: the top bar (the anchor) and the
	 * play/pause button, times and seek bar below the picture.
	 */
	private class PlayController implements IMediaController, View.OnClickListener,
			SeekBar.OnSeekBarChangeListener {
		/**
		 * Created on the main thread in onCreate, so mHide and mProgress run on the UI thread.
		 */
		private final Handler mHandler = new Handler();
		/**
		 * The field initializers call findViewById, so the controller must be created after
		 * setContentView, as onCreate does.
		 */
		private final Button mPlayButton = (Button) findViewById(R.id.bt_video_start);
		private final SeekBar mSeekBar = (SeekBar) findViewById(R.id.sb_video_play);
		private final TextView mCurrentTime = (TextView) findViewById(R.id.tv_video_currenttime);
		private final TextView mTotalTime = (TextView) findViewById(R.id.tv_video_totalTime);
		private View mAnchor;
		/**
		 * An extra view shown by showOnce and hidden by the next hide.
		 */
		private View mOnceView;
		private MediaController.MediaPlayerControl mPlayer;
		private boolean mShowing;

		private final Runnable mHide = new Runnable() {
			@Override
			public void run() {
				hide();
			}
		};

		private final Runnable mProgress = new Runnable() {
			@Override
			public void run() {
				setProgress();
				if (mShowing) {
					// Reposts itself every second only while the controls show. hide removes it,
					// which ends the loop.
					mHandler.postDelayed(this, 1000);
				}
			}
		};

		PlayController() {
			mPlayButton.setOnClickListener(this);
			// The seek bar runs from 0 to 1000 as thousandths of the duration, whatever the
			// video's length.
			mSeekBar.setMax(1000);
			mSeekBar.setOnSeekBarChangeListener(this);
		}

		@Override
		public void setAnchorView(View view) {
			mAnchor = view;
		}

		@Override
		public void setMediaPlayer(MediaController.MediaPlayerControl player) {
			mPlayer = player;
		}

		@Override
		public void setEnabled(boolean enabled) {
			mPlayButton.setEnabled(enabled);
			mSeekBar.setEnabled(enabled);
		}

		@Override
		public void show() {
			show(SHOW_TIMEOUT);
		}

		@Override
		public void show(int timeout) {
			mShowing = true;
			mAnchor.setVisibility(View.VISIBLE);
			((View) mSeekBar.getParent()).setVisibility(View.VISIBLE);
			updatePausePlay();
			// Removing before posting keeps a single progress loop when show is called repeatedly.
			mHandler.removeCallbacks(mProgress);
			mHandler.post(mProgress);
			// Any earlier hide is cancelled, so each show restarts the full timeout.
			mHandler.removeCallbacks(mHide);
			// A timeout of 0 leaves no hide pending; this is used while the seek bar is being
			// dragged.
			if (timeout != 0) {
				mHandler.postDelayed(mHide, timeout);
			}
		}

		@Override
		public void hide() {
			mShowing = false;
			mHandler.removeCallbacks(mHide);
			mHandler.removeCallbacks(mProgress);
			mAnchor.setVisibility(View.GONE);
			((View) mSeekBar.getParent()).setVisibility(View.GONE);
			if (mOnceView != null) {
				mOnceView.setVisibility(View.GONE);
				mOnceView = null;
			}
		}

		@Override
		public boolean isShowing() {
			return mShowing;
		}

		/** Shows v with the controls until they hide next. */
		@Override
		public void showOnce(View v) {
			mOnceView = v;
			v.setVisibility(View.VISIBLE);
			show();
		}

		void updatePausePlay() {
			mPlayButton.setBackgroundResource(mPlayer.isPlaying() ? R.drawable.btn_video_pause
					: R.drawable.btn_video_start);
		}

		private void setProgress() {
			int position = mPlayer.getCurrentPosition();
			int duration = mPlayer.getDuration();
			// With a duration of 0 or less the bar is left unchanged, but the times still update.
			if (duration > 0) {
				// The long math keeps position * 1000 from overflowing: at 40 minutes, 2,400,000
				// ms * 1000 is past the int range. For example, 30,000 ms of 120,000 ms gives 250.
				mSeekBar.setProgress((int) (1000L * position / duration));
			}
			// formatElapsedTime takes seconds, so 125,000 ms becomes 125 s and is shown as
			// "02:05".
			mCurrentTime.setText(DateUtils.formatElapsedTime(position / 1000));
			mTotalTime.setText(DateUtils.formatElapsedTime(duration / 1000));
		}

		@Override
		public void onClick(View v) {
			if (mPlayer.isPlaying()) {
				mPlayer.pause();
			} else {
				mPlayer.start();
			}
			updatePausePlay();
			// Showing again restarts the hide timer, so the controls stay up while the user acts.
			show();
		}

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			// Only the user's drags seek. The updates made by setProgress arrive with fromUser
			// false and are ignored, which avoids a seek loop.
			if (fromUser) {
				// For example, progress 500 on a 90,000 ms video seeks to 45,000 ms. The long math
				// avoids the same overflow as in setProgress.
				mPlayer.seekTo((int) ((long) mPlayer.getDuration() * progress / 1000));
				setProgress();
			}
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
			// A timeout of 0 keeps the controls up for the whole drag.
			show(0);
		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			// Restores the normal timeout once the drag ends.
			show();
		}
	}
}
