package com.n2.familycloud.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.Button;

import com.n2.familycloud.R;

/**
 * Button that shows a download progress: toggle() starts and pauses it (onContinue / onStop),
 * setProgress(0..100) fills it while running, and reaching 100 finishes it (onFinish).
 * initState() brings back the first state with the button's own text.
 */
public class ProgressButton extends Button {
	private static final int MAX = 100;

	private OnStateListener mOnStateListener;
	private CharSequence mText;
	private Paint mPaint = new Paint();
	private int mProgress = 0;
	private boolean mIsStop = true;
	private boolean mIsFinish = false;

	public interface OnStateListener {
		void onStop();

		void onFinish();

		void onContinue();
	}

	public ProgressButton(Context context) {
		this(context, null);
	}

	public ProgressButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		mText = getText();
	}

	public void setOnStateListener(OnStateListener onStateListener) {
		mOnStateListener = onStateListener;
	}

	public boolean isFinish() {
		return mIsFinish;
	}

	/**
	 * Starts or pauses the progress; a finished button does not change.
	 */
	public void toggle() {
		if (mIsFinish) {
			return;
		}
		mIsStop = !mIsStop;
		if (mIsStop) {
			mOnStateListener.onStop();
		} else {
			mOnStateListener.onContinue();
		}
	}

	/**
	 * Progress sent while paused is ignored.
	 */
	public void setProgress(int progress) {
		if (mIsStop || mIsFinish) {
			return;
		}
		mProgress = progress > MAX ? MAX : progress;
		setText(mProgress + "%");
		invalidate();
		if (mProgress == MAX) {
			mIsFinish = true;
			mOnStateListener.onFinish();
		}
	}

	public void initState() {
		mProgress = 0;
		mIsStop = true;
		mIsFinish = false;
		setText(mText);
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (mProgress > 0) {
			mPaint.setColor(getResources().getColor(R.color.catalog_listview_item_progress_bg));
			canvas.drawRect(0, 0, getWidth(), getHeight(), mPaint);
			mPaint.setColor(getResources().getColor(R.color.catalog_listview_item_progress));
			canvas.drawRect(0, 0, getWidth() * mProgress / MAX, getHeight(), mPaint);
		}
		super.onDraw(canvas);
	}
}
