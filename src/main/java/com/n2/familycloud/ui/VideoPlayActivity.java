package com.n2.familycloud.ui;

import android.app.Activity;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.VideoView;

import com.n2.familycloud.R;
import com.n2.familycloud.ui.toast.ReminderToast;

/**
 * Plays a video of the box (boxes M801/M821) by the path it has there. Extras: "Path" (the
 * file's absolute path on the box, from N2Database.getFileAbsolutePath) and "Name" (shown in the
 * top bar).
 */
public class VideoPlayActivity extends Activity implements View.OnClickListener {
	private VideoView mVideoView;
	private Button mButtonBack;
	private TextView mNameView;
	private MediaController mMediaController;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_video_play);
		String path = getIntent().getStringExtra("Path");
		String name = getIntent().getStringExtra("Name");

		mVideoView = (VideoView) findViewById(R.id.video_view);
		mButtonBack = (Button) findViewById(R.id.btn_video_back);
		mNameView = (TextView) findViewById(R.id.tv_video_name);
		mNameView.setText(name);
		mButtonBack.setOnClickListener(this);

		mMediaController = new MediaController(this);
		mMediaController.setAnchorView(mVideoView);
		mVideoView.setMediaController(mMediaController);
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
				return true;
			}
		});
		mVideoView.setVideoPath(path);
		mVideoView.start();
	}

	@Override
	protected void onPause() {
		super.onPause();
		mVideoView.pause();
	}

	@Override
	protected void onDestroy() {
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
}
