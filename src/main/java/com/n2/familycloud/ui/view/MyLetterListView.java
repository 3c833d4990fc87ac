/*
 * Draws a vertical strip of 27 labels, A to Z then #, spread evenly over the measured height, with
 * the current label in a highlight colour. Touch down or move maps the finger's Y to a label. When
 * the label changes, it notifies the listener and redraws. mHeight, captured in onMeasure, drives
 * both the layout and the touch mapping, so both stay consistent.
 */
package com.n2.familycloud.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.n2.familycloud.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 自定义的字母选择组件，绘制A-Z索引作为联系人快速定位
 */
public class MyLetterListView extends View {
    private static final String TAG = MyLetterListView.class.getSimpleName();

    private float mHeight;

    float textHeight;
    float distance;

    private int mCurrentIndex = 0;

    private Paint mPaint;

    private final List<String> mLetters = new ArrayList<String>() {
        {
            add("A");
            add("B");
            add("C");
            add("D");
            add("E");
            add("F");
            add("G");
            add("H");
            add("I");
            add("J");
            add("K");
            add("L");
            add("M");
            add("N");
            add("O");
            add("P");
            add("Q");
            add("R");
            add("S");
            add("T");
            add("U");
            add("V");
            add("W");
            add("X");
            add("Y");
            add("Z");
            add("#");
        }
    };

    private OnSelectChangedListener onSelectChangedListener;

    /**
     * 选择索引字母监听器
     *
     */
    public interface OnSelectChangedListener {
        void onSelectChangedListener(String letter);
    }

    public void setOnSelectChangedListener(OnSelectChangedListener onSelectChangedListener) {
        this.onSelectChangedListener = onSelectChangedListener;
    }

    public MyLetterListView(Context context, AttributeSet attrs) {
        super(context, attrs);

        setBackgroundColor(Color.TRANSPARENT);

        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setTextSize((float) context.getResources().getDimension(R.dimen.text_size_small));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        mHeight = getMeasuredHeight();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        //calculate height per letter
        textHeight = mPaint.descent() - mPaint.ascent();
        Log.e(TAG,"mPaint.descent(): " +mPaint.descent() + "    mPaint.ascent(): "+ mPaint.ascent());
        // Leftover height is split into one more gap than there are labels; e.g. height 1080 and
        // textHeight 30 give (1080-810)/28, about 9.6, so baselines run from about 39.6 to about
        // 1070.
        float distance = ( mHeight - (textHeight * mLetters.size())) / (mLetters.size()+1);

        for (int i = 0; i < mLetters.size(); i++) {
            //draw
            float yPos = (textHeight+distance) * (i + 1);

            if (mCurrentIndex == i) {
                mPaint.setColor(Color.parseColor("#02b300"));
            } else {
                mPaint.setColor(Color.parseColor("#3f3f3f"));
            }

            // Centres each label horizontally using its measured text width.
            float xPos = (getWidth() - mPaint.measureText(mLetters.get(i))) / 2;
            canvas.drawText(mLetters.get(i), xPos, yPos, mPaint);
        }
    }

    /**
     * 按下或移动到新的字母时选中该字母并通知监听器
     *
     * @param event MotionEvent
     * @return boolean
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        boolean isDispatch;
        // Maps Y linearly over the full height; e.g. y 540 of 1080 gives 13, which is N. Touches
        // below the bottom give 27 or more and are rejected by the range check.
        int selectIndex = (int) (event.getY() / mHeight * mLetters.size());

        if (event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_MOVE) {
            // Only a change of label is consumed here. The listener hears it before mCurrentIndex
            // updates and the strip redraws.
            if ((mCurrentIndex != selectIndex) && (selectIndex >= 0) &&
                    (selectIndex < mLetters.size())) {
                if (onSelectChangedListener != null) {
                    onSelectChangedListener.onSelectChangedListener(mLetters.get(selectIndex));
                }
                mCurrentIndex = selectIndex;
                Log.e(TAG, "selectIndex-->" + mLetters.get(selectIndex));

                //重新draw
                invalidate();
                isDispatch = true;
            } else {
                isDispatch = super.dispatchTouchEvent(event);
            }
        } else {
            isDispatch = super.dispatchTouchEvent(event);
        }

        return isDispatch;
    }

    /**
     * No bounds check; a value outside 0 to 26 leaves no label highlighted.
     */
    public void setCurrentIndex(int dex) {
        this.mCurrentIndex = dex;
        invalidate();
    }

    /**
     * Selects the first label equal to the text; null or unknown text leaves the selection
     * unchanged.
     */
    public void setCurrent(String dex) {
        if (dex != null) {
            for (int i = 0; i < mLetters.size(); i++) {
                if (dex.equals(mLetters.get(i))) {
                    setCurrentIndex(i);
                    break;
                }
            }
        }
    }

    /**
     * Returns the field itself, so changes made through it alter what is drawn.
     */
    public List<String> getLetterArray() {
        return mLetters;
    }
}
