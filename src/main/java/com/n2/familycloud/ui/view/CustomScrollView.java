/*
 * Extends ScrollView to report scroll offsets and pull gestures to a single listener.
 * onInterceptTouchEvent takes clearly vertical drags away from child views. onTouchEvent reports
 * the drag distance while the content sits at the top and signals when the finger lifts.
 * onScrollChanged forwards real scroll offsets. The touch handlers share start coordinates that
 * are reset to -1 on ACTION_DOWN or ACTION_UP.
 */
package com.n2.familycloud.ui.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.ScrollView;

public class CustomScrollView extends ScrollView {

	public interface OnScrollViewListener {

		/**
		 * isPullingDown is false for ordinary scroll changes. During a drag at the top, t carries
		 * the drag distance. On finger lift, isPullingDown is true, t is the last scroll offset
		 * and oldt is 1.
		 */
		void onScrollChanged(boolean isPullingDown, int l, int t, int oldl,
				int oldt);

	}

	private OnScrollViewListener mOnScrollViewListener = null;

	private float mTouchSlop;

	/**
	 * -1 means no start point is recorded. When a child consumed ACTION_DOWN, the first
	 * ACTION_MOVE that reaches onTouchEvent records the start instead.
	 */
	private float mStartRawY = -1;

	private float mInterceptStartX = -1;
	private float mInterceptStartY = -1;

	private float mStartScrollY = 0;

	private int mCurrentScrollY = 0;

	public CustomScrollView(Context context) {
		super(context);
		initView(context);

	}

	public CustomScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public CustomScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initView(context);
	}

	private void initView(Context context) {

		ViewConfiguration configuration = ViewConfiguration.get(context);
		mTouchSlop = configuration.getScaledTouchSlop();

	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {

		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			mStartRawY = -1;
			mInterceptStartX = -1;
			mInterceptStartY = -1;
		} else if (ev.getAction() == MotionEvent.ACTION_MOVE) {
			if (mInterceptStartX == -1) {
				mInterceptStartX = ev.getRawX();
				mInterceptStartY = ev.getRawY();
			}

			// Intercepts once vertical travel exceeds horizontal travel by more than 50 px. For
			// example, dx 10 and dy 70 give 60, so the gesture is taken; dx 30 and dy 70 give 40,
			// so the decision is left to ScrollView.
			if (Math.abs(ev.getRawX() - mInterceptStartX) < Math.abs(ev
					.getRawY() - mInterceptStartY)
					&& Math.abs(ev.getRawY() - mInterceptStartY)
							- Math.abs(ev.getRawX() - mInterceptStartX) > 50) {
				//拦截移动
				return true;
			}
		}

		return super.onInterceptTouchEvent(ev);
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		mCurrentScrollY = t;
		if (mOnScrollViewListener != null) {
			mOnScrollViewListener.onScrollChanged(false, l, t, oldl, oldt);
		}
	}

	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouchEvent(MotionEvent ev) {

		if (ev.getAction() == MotionEvent.ACTION_DOWN) {

			mStartRawY = ev.getRawY();

		} else if (ev.getAction() == MotionEvent.ACTION_MOVE) {

			if (mStartRawY == -1) {
				mStartRawY = ev.getRawY();
			}
			float deltaY = ev.getRawY() - mStartRawY;

			// Moves shorter than the system touch slop are ignored, and a pull is reported only
			// while the content is scrolled fully to the top.
			if (Math.abs(deltaY) >= mTouchSlop) {
				mStartScrollY = getScrollY();
				if (mStartScrollY == 0) {
					boolean state = true;
					// Any upward drag reports false; zero or downward movement reports true.
					if (deltaY < 0) {
						state = false;
					}
					Log.i("ScrollDebug", "state:"+state+" deltaY:"+deltaY);
					if (mOnScrollViewListener != null) {
						mOnScrollViewListener.onScrollChanged(state, 0,
								(int) deltaY, 0, 0);
					}
				}
			}

		} else if (ev.getAction() == MotionEvent.ACTION_UP) {
			//初始化点击时状态
			mStartRawY = -1;
			mInterceptStartX = -1;
			mInterceptStartY = -1;
			if (mOnScrollViewListener != null) {
				mOnScrollViewListener.onScrollChanged(true, 0,
						mCurrentScrollY, 0, 1);
			}
		}

		// Hands the event to ScrollView so the content scrolls by touch.
		return super.onTouchEvent(ev);
	}

	public void setOnScrollViewListener(
			OnScrollViewListener onScrollViewListener) {
		mOnScrollViewListener = onScrollViewListener;
	}

}
