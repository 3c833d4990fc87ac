/*
 * Draws a transfer-state icon with a circular progress ring over it, for one row of a transfer
 * list. Every constructor decodes the four state bitmaps once through initbitmap. setProgress and
 * setTransferState each store a value and invalidate. onDraw then picks the bitmap from
 * mTransferState and, for the active, paused and waiting states, strokes a clockwise arc sized by
 * mProgress out of 100.
 */
package com.n2.familycloud.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.n2.familycloud.R;
import com.n2.familycloud.data.CloudUpAndDownloadData.TransferState;

public class CircleProgressBar extends View {

	private Paint mPaint;

	private RectF oval;

	/**
	 * Percent in 0 to 100, held as a float so that mProgress / 100 in onDraw keeps its fraction;
	 * integer division would leave the ring either empty or full.
	 */
	private float mProgress;

	/**
	 * Taken from the start bitmap only; the arc bounds use this size whichever bitmap is drawn.
	 */
	private int mBitmapWidth;

	private int mBitmapHeight;

	private Bitmap mBitmapStart;

	private Bitmap mBtimapWait;

	private Bitmap mBitmapSuccess;

	private Bitmap mBitmapPause;

	private TransferState mTransferState;

	public CircleProgressBar(Context context) {
		super(context);
		initbitmap();
	}

	public CircleProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		initbitmap();
	}

	public CircleProgressBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initbitmap();
	}

	public void setProgress(int progress) {
		mProgress = progress;
		this.invalidate();
	}

	public TransferState getTransferState() {
		return mTransferState;
	}

	public void setTransferState(TransferState transferState) {
		mTransferState = transferState;
		this.invalidate();
	}

	private void initbitmap() {
		mPaint = new Paint();
		oval = new RectF();
		mBitmapStart = BitmapFactory.decodeResource(getResources(),
				R.drawable.transfer_list_down_start);
		mBitmapWidth = mBitmapStart.getWidth();
		mBitmapHeight = mBitmapStart.getHeight();
		mBtimapWait = BitmapFactory.decodeResource(getResources(),
				R.drawable.transfer_list_down_wait);
		mBitmapPause = BitmapFactory.decodeResource(getResources(),
				R.drawable.transfer_list_down_pause);
		mBitmapSuccess = BitmapFactory.decodeResource(getResources(),
				R.drawable.transfer_list_down_success);

	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		Log.d("CircleProgress", "pause:" + mTransferState);

		// Transfering draws the pause bitmap, Pause draws the start bitmap, and Waiting or
		// StopWaiting draw the wait bitmap. Any other value, including null before
		// setTransferState is called, draws the success bitmap with no ring.
		if (mTransferState == TransferState.Transfering) {
			mPaint.setAntiAlias(true);
			canvas.drawBitmap(mBitmapPause, 0, 0, mPaint);

			// reset also clears anti-aliasing, so it is turned on again before the stroke is set
			// up.
			mPaint.reset();// 重置
			mPaint.setAntiAlias(true);
			mPaint.setColor(getResources().getColor(
					R.color.catalog_listview_item_progress_bg));
			mPaint.setStrokeWidth(3);

			mPaint.setStyle(Style.STROKE);
			// The 2 px inset keeps the centred 3 px stroke inside the bitmap's edge.
			oval.set(2, 2, mBitmapWidth - 2, mBitmapHeight - 2);
			// A start angle of -90 is twelve o'clock and the sweep runs clockwise: progress 25
			// gives 360 * 0.25 = 90 degrees, ending at three o'clock.
			canvas.drawArc(oval, -90, 360 * (mProgress / 100), false, mPaint);
		} else if (mTransferState == TransferState.Pause) {
			mPaint.setAntiAlias(true);
			canvas.drawBitmap(mBitmapStart, 0, 0, mPaint);

			mPaint.reset();// 重置
			mPaint.setAntiAlias(true);
			mPaint.setColor(getResources().getColor(
					R.color.catalog_listview_item_progress_bg));
			mPaint.setStrokeWidth(3);

			mPaint.setStyle(Style.STROKE);
			oval.set(2, 2, mBitmapWidth - 2, mBitmapHeight - 2);
			canvas.drawArc(oval, -90, 360 * (mProgress / 100), false, mPaint);
		} else if (mTransferState == TransferState.Waiting || mTransferState == TransferState.StopWaiting) {
			mPaint.setAntiAlias(true);
			canvas.drawBitmap(mBtimapWait, 0, 0, mPaint);

			mPaint.reset();// 重置
			mPaint.setAntiAlias(true);
			mPaint.setColor(getResources().getColor(
					R.color.catalog_listview_item_progress_bg));
			mPaint.setStrokeWidth(3);

			mPaint.setStyle(Style.STROKE);
			oval.set(2, 2, mBitmapWidth - 2, mBitmapHeight - 2);
			canvas.drawArc(oval, -90, 360 * (mProgress / 100), false, mPaint);
		} else {
			mPaint.setAntiAlias(true);
			canvas.drawBitmap(mBitmapSuccess, 0, 0, mPaint);
		}

	}

}
