/*
 * Wraps the inflated header layout in this LinearLayout with bottom gravity, and controls how much
 * of it shows by changing the container's layout height. setState switches the arrow, progress bar
 * and hint text, choosing the arrow animation from the state it is leaving. It stores the new
 * state last, so those checks see the old one. setRefreshTime reveals the update label and time,
 * which stay hidden until it is first called.
 */
package com.n2.familycloud.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.n2.familycloud.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Pull-to-refresh header of AutoListView. Its visible height follows the pull; the state says
 * what the hint reads: 0 pull to refresh, 1 release to refresh (arrow turned), 2 refreshing
 * (progress instead of the arrow). After a refresh it shows when the list was last refreshed.
 */
public class XListViewHeader extends LinearLayout {
	public static final int STATE_NORMAL = 0;
	public static final int STATE_READY = 1;
	public static final int STATE_REFRESHING = 2;

	/**
	 * Duration in ms of each arrow turn.
	 */
	private static final int ROTATE_ANIM_DURATION = 180;

	private LinearLayout mContainer;
	private ImageView mArrowImageView;
	private ProgressBar mProgressBar;
	private TextView mHintTextView;
	private TextView mUpdateTextView;
	private TextView mTimeTextView;
	private Animation mRotateUpAnim;
	private Animation mRotateDownAnim;
	private int mState = STATE_NORMAL;

	public XListViewHeader(Context context) {
		super(context);
		initView(context);
	}

	public XListViewHeader(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	private void initView(Context context) {
		// The header starts with no visible height; the pull gives it one.
		mContainer = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.xlistview_header, null);
		addView(mContainer, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
		setGravity(Gravity.BOTTOM);

		mArrowImageView = (ImageView) mContainer.findViewById(R.id.xlistview_header_arrow);
		mArrowImageView.setImageResource(R.drawable.xlistview_arrow);
		mHintTextView = (TextView) mContainer.findViewById(R.id.xlistview_header_hint_textview);
		mProgressBar = (ProgressBar) mContainer.findViewById(R.id.xlistview_header_progressbar);
		mUpdateTextView = (TextView) mContainer.findViewById(R.id.xlistview_header_update_textview);
		mTimeTextView = (TextView) mContainer.findViewById(R.id.xlistview_header_time);
		mHintTextView.setText(R.string.xlistview_header_hint_normal);
		mUpdateTextView.setText(R.string.xlistview_header_last_time);
		// No refresh time is known until the first refresh has finished.
		mUpdateTextView.setVisibility(View.GONE);
		mTimeTextView.setVisibility(View.GONE);
		// INVISIBLE keeps the bar's space in the layout while it is hidden.
		mProgressBar.setVisibility(View.INVISIBLE);

		// Turns the arrow by -180 degrees about its own centre; fill-after holds it turned once
		// the animation ends, which marks the ready state.
		mRotateUpAnim = new RotateAnimation(0.0f, -180.0f, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		mRotateUpAnim.setDuration(ROTATE_ANIM_DURATION);
		mRotateUpAnim.setFillAfter(true);
		// The reverse turn, used only when going from READY to NORMAL.
		mRotateDownAnim = new RotateAnimation(-180.0f, 0.0f, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		mRotateDownAnim.setDuration(ROTATE_ANIM_DURATION);
		mRotateDownAnim.setFillAfter(true);
	}

	public void setState(int state) {
		// Repeating the current state is ignored, so repeated calls during a pull do not restart
		// the up turn.
		if (state == mState) {
			return;
		}
		if (state == STATE_REFRESHING) {
			// The arrow's held rotation is cleared before it is hidden.
			mArrowImageView.clearAnimation();
			mArrowImageView.setVisibility(View.INVISIBLE);
			mProgressBar.setVisibility(View.VISIBLE);
		} else {
			mArrowImageView.setVisibility(View.VISIBLE);
			mProgressBar.setVisibility(View.INVISIBLE);
		}
		switch (state) {
		case STATE_NORMAL:
			// From READY the arrow turns back; from REFRESHING its animation is cleared, so it
			// shows unturned.
			if (mState == STATE_READY) {
				mArrowImageView.startAnimation(mRotateDownAnim);
			} else if (mState == STATE_REFRESHING) {
				mArrowImageView.clearAnimation();
			}
			mHintTextView.setText(R.string.xlistview_header_hint_normal);
			break;
		case STATE_READY:
			// Clearing first restarts the up turn from 0 degrees, even if a down turn was running.
			mArrowImageView.clearAnimation();
			mArrowImageView.startAnimation(mRotateUpAnim);
			mHintTextView.setText(R.string.xlistview_header_hint_ready);
			break;
		case STATE_REFRESHING:
			mHintTextView.setText(R.string.xlistview_header_hint_loading);
			break;
		}
		mState = state;
	}

	/**
	 * Shows the time of the last refresh, e.g. "2024-05-01 18:30".
	 */
	public void setRefreshTime(long time) {
		// Builds a new formatter per call using the device's default locale; the pattern gives
		// year-month-day with 24-hour time to the minute.
		setRefreshTime(new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(new Date(time)));
	}

	public void setRefreshTime(String time) {
		// Any string is shown as given, and the labels stay visible from then on; nothing here
		// hides them again.
		mTimeTextView.setText(time);
		mUpdateTextView.setVisibility(View.VISIBLE);
		mTimeTextView.setVisibility(View.VISIBLE);
	}

	public void setVisiableHeight(int height) {
		LayoutParams lp = (LayoutParams) mContainer.getLayoutParams();
		// Negative heights, which an upward drag in XListView can produce, are clamped to 0.
		lp.height = height < 0 ? 0 : height;
		mContainer.setLayoutParams(lp);
	}

	public int getVisiableHeight() {
		// Reads the layout height last set rather than the measured one, so it matches
		// setVisiableHeight right away.
		return mContainer.getLayoutParams().height;
	}
}
