/*
 * Draws a 240-degree gauge ring that starts at 150 degrees, with the filled share in green, the
 * rest in grey and a white dot where the two meet. onMeasure stores the measured size, onDraw fits
 * the ring into the centred square of the shorter side, and setProgress triggers a redraw.
 */
package com.n2.familycloud.ui.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.n2.familycloud.R;

/**
 * Arc-shaped ring progress bar.
 */
public class ArcProgressBar extends View {

    private int mWidth = 0;
    private int mHeight = 0;
    /**
     * Overwritten in initView from the ring_width dimension, and also used as the diameter of the
     * dot.
     */
    private float mRingWidth = 20f;        // Ring line width
    private int mMaxProgress = 100;        // Max progress
    private int mProgress = 0;            // Current progress
    private static final boolean DEBUG = true;
    private static final String TAG = "ArcProgressBar";

    private static final float MAX_ANGLE = 240f;                    // Max fan-shape angle
    private static final float START_ANGLE = 150f;                    // The starting point of the fan-shape angle

    private static final int PROGRESS_COLOR = 0xff80d492;
    private static final int BACKGROUND_COLOR = 0xffb2b2b2;

    public ArcProgressBar(Context context) {
        super(context);
        initView();
    }

    public ArcProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public ArcProgressBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    public ArcProgressBar(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView();
    }

    private void initView() {
        mRingWidth = getResources().getDimension(R.dimen.ring_width);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        mWidth = getMeasuredWidth();
        mHeight = getMeasuredHeight();
    }

    @SuppressLint("DrawAllocation")
	@Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The ring sits in a centred square: for a 300x200 view, size is 200, paddingLeft is 50
        // and paddingTop is 0.
        int size = (mWidth > mHeight) ? mHeight : mWidth;        // Take the width or height of a small one
        int paddingLeft = (mWidth - size) / 2;
        int paddingTop = (mHeight - size) / 2;

        // Insetting by half the stroke keeps the whole stroke inside the square, because strokes
        // are drawn centred on the oval's edge.
        RectF oval = new RectF(paddingLeft + mRingWidth / 2f, paddingTop + mRingWidth / 2f,
                paddingLeft + size - mRingWidth / 2f, paddingTop + size - mRingWidth / 2f);

        Paint paint = new Paint();
        paint.setAntiAlias(true);                    // Set to Anti-aliasing
        paint.setStrokeWidth(mRingWidth);            // Set the stroke width
        paint.setStyle(Paint.Style.STROKE);            // Set the stroke style

        float progresAngle = 0f;
        float curAngle = START_ANGLE;
        if (mProgress > 0) {        // Draw progress
            // The angle grows linearly with progress: 40 of 100 gives 240*40/100 = 96 degrees, so
            // the grey arc then starts at 246 and spans the remaining 144.
            progresAngle = MAX_ANGLE * mProgress / mMaxProgress;    // calculate the progress angle
            paint.setColor(PROGRESS_COLOR);
            canvas.drawArc(oval, curAngle, progresAngle, false, paint);
            curAngle += progresAngle;
        }
        // Draw remaining
        paint.setColor(BACKGROUND_COLOR);
        canvas.drawArc(oval, curAngle, MAX_ANGLE - progresAngle, false, paint);

        // Draw the dot
        float cx = (float) (size / 2 + paddingLeft + (size / 2 - mRingWidth / 2f) * Math.cos(Math.toRadians(-curAngle)));
        float cy = (float) (size / 2 + paddingTop - (size - mRingWidth) / 2f * Math.sin(Math.toRadians(-curAngle)));
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.WHITE);
        canvas.drawCircle(cx, cy, mRingWidth / 2f, paint);
    }

    public void setProgress(int progress) {
        // Only values from 1 to mMaxProgress are accepted; 0, negatives and larger values leave
        // the current progress and drawing unchanged.
        if (progress > 0 && progress <= mMaxProgress) {
            mProgress = progress;
            invalidate();
        }
    }

    public void setMaxProgress(int maxProgress) {
        // Zero or negative maxima are ignored, which keeps the division in onDraw away from zero;
        // no redraw is requested here.
        if (maxProgress > 0) {
            mMaxProgress = maxProgress;
        }
    }

}
