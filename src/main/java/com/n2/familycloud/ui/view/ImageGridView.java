/*
 * A two-column GridView that lays out all its rows at full height and consumes move gestures
 * instead of scrolling itself.
 */
package com.n2.familycloud.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.GridView;

public class ImageGridView extends GridView {

    private static final String TAG = ImageGridView.class.getSimpleName();

    private int mSpacing;

    public ImageGridView(Context context) {
        this(context, null);
    }

    public ImageGridView(Context context,
                         AttributeSet attrs) {
        super(context, attrs);
		float density = context.getResources().getDisplayMetrics().density;
		Log.d(TAG, "Density = " + density + "mSpace = " + mSpacing);
		setNumColumns(2);
    }

    // Measure with a very large height so the grid shows all its rows inside a scrolling parent
    @Override
    protected void onMeasure(int widthMeasureSpec,
            int heightMeasureSpec) {
        // MeasureSpec keeps the mode in its top two bits, so the size is shifted right by two to
        // fit in the remaining bits.
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,
                MeasureSpec.AT_MOST);

        super.onMeasure(widthMeasureSpec, expandSpec);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Move events are swallowed so the grid never scrolls on its own; other actions, such as
        // taps, get normal handling.
        switch (ev.getAction()) {
            case MotionEvent.ACTION_MOVE: {
                return true;
            }
            default: {
                return super.onTouchEvent(ev);
            }
        }
    }
}
