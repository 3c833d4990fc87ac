/*
 * Draws an on/off switch from bitmaps and lets the user drag its knob; the committed state changes
 * only when the finger lifts. onMeasure scales the knob and both backgrounds to the measured size,
 * onTouchEvent tracks the finger, and onDraw paints either the live drag position or the resting
 * position for the committed state. Two flags split the state: mCurrentState is the committed
 * value, while mState follows the finger during a drag and is reset from mCurrentState whenever
 * onDraw runs outside a drag.
 */
package com.n2.familycloud.ui.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.n2.familycloud.R;

@SuppressLint("DrawAllocation")
public class HyToggleButton extends View {
    private static final String TAG = "MyToggleButton";
    private int mWidth = 0;
    private int mHeight = 0;
    private Bitmap mBitmapBgOn;
    private Bitmap mBitmapBgOff;
    private Bitmap mBitmapSwitcher;
    private boolean mIsSliding = false;
    /**
     * Last touch x in view pixels; during a drag, onDraw centres the knob on it.
     */
    private int mCurrentX = 0;
    private boolean mCurrentState = false;
    /**
     * Position shown during a drag; it is true when the finger is past the horizontal midpoint.
     */
    private boolean mState = false;
    private Context mContext;

    public interface OnTaggleStateChangeListener {
        void onToggleStateChange(View v, boolean state);
    }

    private OnTaggleStateChangeListener mTaggleStateChangeListener;
    // When false, the "invalid" images are used and no changes are reported or redrawn
    private boolean mAvailable = true;

    public HyToggleButton(Context context) {
        super(context);
        initBitmap(context);
    }

    public HyToggleButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        initBitmap(context);
    }

    public HyToggleButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initBitmap(context);
    }

    private void initBitmap(Context context) {
        mContext = context;

    }

    /**
     * The bitmaps are rebuilt on every measure pass, so a change to mAvailable only swaps the
     * images after the next layout.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        mWidth = this.getMeasuredWidth();
        mHeight = this.getMeasuredHeight();
        Bitmap bitmapTmp;
        bitmapTmp = BitmapFactory.decodeResource(mContext.getResources(),
                R.drawable.icon_switch_bar);
        // The knob is a square 8 pixels smaller than the height and is drawn 4 pixels down, which
        // leaves 4 above and below; a view 40 px tall gets a 32 px knob.
        mBitmapSwitcher = Bitmap.createScaledBitmap(bitmapTmp, mHeight - 8,
                mHeight - 8, false);
        // createScaledBitmap can return the source itself when no scaling is needed, so the source
        // is recycled only when a separate copy was made.
        if (mBitmapSwitcher != bitmapTmp) {
            bitmapTmp.recycle();
        }

        if (mAvailable) {
            bitmapTmp = BitmapFactory.decodeResource(mContext.getResources(),
                    R.drawable.icon_switch_off);
        } else {
            bitmapTmp = BitmapFactory.decodeResource(mContext.getResources(),
                    R.drawable.icon_switch_off_invail);
        }
        mBitmapBgOff = Bitmap
                .createScaledBitmap(bitmapTmp, mWidth, mHeight, false);
        if (mBitmapBgOff != bitmapTmp) {
            bitmapTmp.recycle();
        }
        if (mAvailable) {
            bitmapTmp = BitmapFactory.decodeResource(mContext.getResources(),
                    R.drawable.icon_switch_on);
        } else {
            bitmapTmp = BitmapFactory.decodeResource(mContext.getResources(),
                    R.drawable.icon_switch_on_invail);
        }
        mBitmapBgOn = Bitmap
                .createScaledBitmap(bitmapTmp, mWidth, mHeight, false);
        if (mBitmapBgOn != bitmapTmp) {
            bitmapTmp.recycle();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        if (mIsSliding) {
            if (!mState) {
                canvas.drawBitmap(mBitmapBgOff, 0, 0, paint);
            } else {
                canvas.drawBitmap(mBitmapBgOn, 0, 0, paint);
            }
            // Centres the knob on the finger and then clamps it: with a 32 px knob, x = 50 gives
            // left 34, and x = 10 gives -6, which is raised to 4.
            float left = mCurrentX - mBitmapSwitcher.getWidth() / 2;
            if (left < 4) {
                left = 4;
            } else if (left > mBitmapBgOff.getWidth()
                    - mBitmapSwitcher.getWidth() - 4) {
                left = mBitmapBgOff.getWidth() - mBitmapSwitcher.getWidth();
            }
            canvas.drawBitmap(mBitmapSwitcher, left, 4, paint);
        } else {
            Log.i(TAG, "mIsSliding = false  mCurrentState:" + mCurrentState);
            // Outside a drag the shown state snaps back to the committed one, which also undoes a
            // cancelled drag.
            mState = mCurrentState;

            if (!mState) {
                canvas.drawBitmap(mBitmapBgOff, 0, 0, paint);
                canvas.drawBitmap(mBitmapSwitcher, 4, 4, paint);

            } else {
                canvas.drawBitmap(mBitmapBgOn, 0, 0, paint);
                float left = mBitmapBgOff.getWidth()
                        - mBitmapSwitcher.getWidth() - 4;
                canvas.drawBitmap(mBitmapSwitcher, left, 4, paint);

            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
        case MotionEvent.ACTION_UP:
            Log.e(TAG, "jdoe_ACTION_UP");
            mIsSliding = false;
            mCurrentX = (int) event.getX();
            // The half the finger ends in decides the state: in a view 100 px wide, x = 60 gives
            // on and x = 50 gives off, because the test is strictly greater.
            mState = (mCurrentX > mWidth / 2) ? true : false;
            if (mState != mCurrentState) {
                Log.i(TAG, "MotionEvent.ACTION_UP : state :" + mState);
                // The committed state still updates when the button is unavailable; only the
                // callback is skipped.
                if (mTaggleStateChangeListener != null && mAvailable) {
                    mTaggleStateChangeListener.onToggleStateChange(this, mState);
                }
                mCurrentState = mState;
            }
            break;
        // A cancelled gesture ends the drag without committing anything.
        case MotionEvent.ACTION_CANCEL:
            mIsSliding = false;
            break;
        case MotionEvent.ACTION_DOWN:
            mCurrentX = (int) event.getX();
            mIsSliding = true;
            break;
        case MotionEvent.ACTION_MOVE:
            mCurrentX = (int) event.getX();
            mState = (mCurrentX > mWidth / 2) ? true : false;
            break;
        }
        if (mAvailable) {
            invalidate();
        }
        // Consuming every event keeps the move and up events of the gesture coming to this view.
        return true;
    }

    public void setTwoDiskBkupAvail(boolean available) {
        mAvailable = available;
    }

    public boolean getTaggleState() {
        return mCurrentState;
    }

    /**
     * Sets the committed state from code without calling the listener.
     */
    public void setTaggleState(boolean state) {
        mCurrentState = state;
        invalidate();
    }

    public void setOnTaggleStateChangeListener(
            OnTaggleStateChangeListener listener) {
        this.mTaggleStateChangeListener = listener;
    }
}
