/*
 * Keeps one Matrix as the only record of the picture's scale and offset: every change is applied
 * to mMatrix and then pushed to the view with setImageMatrix. Scales are read back from that
 * matrix. The fit scale and the centring both use the screen size held in ImagePlayerActivity
 * rather than this view's own size. Animated zoom and vertical moves run as Runnables reposted on
 * one Handler, bound to the thread that created the view, until their duration has elapsed.
 */
package com.n2.familycloud.ui.view;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.n2.familycloud.ui.ImagePlayerActivity;

/**
 * Zoomable page of MulitPointTouchGallery. The picture is drawn through the image matrix: a new
 * picture is fitted into the screen and centred; zoomTo scales about a point (optionally animated)
 * and keeps the picture centred where it is smaller than the screen and against the screen edges
 * where it is larger; postTranslate / postTranslateDur move it. mIsScaleFinish is false while an
 * animated zoom runs.
 */
public class MulitPointTouchImageView extends ImageView {
	/**
	 * Cleared when the timed zoomTo starts and set again on its last step; no other code here
	 * changes it.
	 */
	public boolean mIsScaleFinish = true;

	private Matrix mMatrix = new Matrix();
	/**
	 * Scratch array for Matrix.getValues, reused by getScale and center.
	 */
	private final float[] mValues = new float[9];
	private Handler mHandler = new Handler();

	public MulitPointTouchImageView(Context context) {
		super(context);
		// The MATRIX scale type makes the view draw its drawable through the image matrix, which
		// every method here depends on.
		setScaleType(ScaleType.MATRIX);
	}

	public MulitPointTouchImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setScaleType(ScaleType.MATRIX);
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		// Every new picture resets the zoom and offset to the fitted, centred state.
		fitScreen();
	}

	@Override
	public void setImageResource(int resId) {
		super.setImageResource(resId);
		fitScreen();
	}

	public int getBitmapOriginalWidth() {
		Drawable drawable = getDrawable();
		return drawable == null ? 0 : drawable.getIntrinsicWidth();
	}

	public int getBitmapOriginalHeight() {
		Drawable drawable = getDrawable();
		return drawable == null ? 0 : drawable.getIntrinsicHeight();
	}

	/**
	 * Scale at which the whole picture just fits into the screen.
	 */
	public float getFitScreenScale() {
		// Colour placeholders have no size of their own.
		if (getBitmapOriginalWidth() <= 0 || getBitmapOriginalHeight() <= 0) {
			// Returning 1 keeps such drawables at identity scale.
			return 1f;
		}
		float scaleX = (float) ImagePlayerActivity.screenWidth / getBitmapOriginalWidth();
		float scaleY = (float) ImagePlayerActivity.screenHeight / getBitmapOriginalHeight();
		// The smaller ratio keeps both sides inside the screen; for example, a 2000x1000 picture
		// on a 1080x1920 screen gives min(0.54, 1.92) = 0.54.
		return Math.min(scaleX, scaleY);
	}

	public float getScale() {
		mMatrix.getValues(mValues);
		// Only the X scale is read; every scale applied here is uniform, so the X and Y scales
		// stay equal.
		return mValues[Matrix.MSCALE_X];
	}

	public void zoomTo(float scale, float centerX, float centerY) {
		// Turns an absolute target scale into a factor on top of the current one; for example,
		// going from 0.5 to 1.5 is a factor of 3 about the given point.
		float deltaScale = scale / getScale();
		mMatrix.postScale(deltaScale, deltaScale, centerX, centerY);
		// Recentring after each scale keeps the picture against the screen edges or centred.
		center();
		setImageMatrix(mMatrix);
	}

	/**
	 * Zooms in steps over durationMs milliseconds.
	 */
	public void zoomTo(final float scale, final float centerX, final float centerY, final float durationMs) {
		final float startScale = getScale();
		// Linear step per millisecond; for example, going from 1.0 to 2.0 over 200 ms adds 0.005
		// per elapsed ms.
		final float incrementPerMs = (scale - startScale) / durationMs;
		final long startTime = System.currentTimeMillis();
		mIsScaleFinish = false;
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				// Elapsed time is capped at durationMs, so the last step lands exactly on the
				// target scale.
				float currentMs = Math.min(durationMs, System.currentTimeMillis() - startTime);
				zoomTo(startScale + incrementPerMs * currentMs, centerX, centerY);
				if (currentMs < durationMs) {
					// Reposting the same Runnable gives one step per looper pass until the time is
					// up.
					mHandler.post(this);
				} else {
					mIsScaleFinish = true;
				}
			}
		});
	}

	public void postTranslate(float dx, float dy) {
		mMatrix.postTranslate(dx, dy);
		setImageMatrix(mMatrix);
	}

	/**
	 * Moves the picture vertically by dy in steps over durationMs milliseconds.
	 */
	public void postTranslateDur(final float dy, final float durationMs) {
		final long startTime = System.currentTimeMillis();
		mHandler.post(new Runnable() {
			// Distance already moved, so each step applies only the difference and the steps add
			// up to dy.
			private float mOldY = 0;

			@Override
			public void run() {
				float currentMs = Math.min(durationMs, System.currentTimeMillis() - startTime);
				// For dy 300 over 300 ms, y is 100 at 100 ms and 250 at 250 ms, so that later step
				// moves 150.
				float y = dy * currentMs / durationMs;
				postTranslate(0, y - mOldY);
				mOldY = y;
				if (currentMs < durationMs) {
					mHandler.post(this);
				}
			}
		});
	}

	/**
	 * Fits the current picture into the screen, centred.
	 */
	private void fitScreen() {
		// ImageView's constructor sets an XML src before the fields of this class exist.
		if (mMatrix == null) {
			return;
		}
		float scale = getFitScreenScale();
		mMatrix.reset();
		mMatrix.postScale(scale, scale);
		center();
		setImageMatrix(mMatrix);
	}

	/**
	 * Changes only the translation: a dimension smaller than the screen is centred, and a larger
	 * one is shifted so no gap shows at either edge.
	 */
	private void center() {
		mMatrix.getValues(mValues);
		float width = getBitmapOriginalWidth() * mValues[Matrix.MSCALE_X];
		float height = getBitmapOriginalHeight() * mValues[Matrix.MSCALE_Y];
		float left = mValues[Matrix.MTRANS_X];
		float top = mValues[Matrix.MTRANS_Y];
		int screenWidth = ImagePlayerActivity.screenWidth;
		int screenHeight = ImagePlayerActivity.screenHeight;
		float dx = 0;
		float dy = 0;
		if (width < screenWidth) {
			// For a width of 540 on a 1080 screen with left at 100, dx = 270 - 100 = 170, so left
			// becomes 270.
			dx = (screenWidth - width) / 2 - left;
		} else if (left > 0) {
			dx = -left;
		} else if (left + width < screenWidth) {
			// The right end leaves a gap, so the picture shifts right until it ends at the screen
			// edge.
			dx = screenWidth - left - width;
		}
		if (height < screenHeight) {
			dy = (screenHeight - height) / 2 - top;
		} else if (top > 0) {
			dy = -top;
		} else if (top + height < screenHeight) {
			dy = screenHeight - top - height;
		}
		mMatrix.postTranslate(dx, dy);
	}
}
