/*
 * Drives the header's height from raw finger movement. Each move made while the first row is
 * visible adds half the vertical delta to the header's visible height and consumes the event. Any
 * action other than down or move collapses the header to zero. Only the header's height and time
 * are touched here, never its state methods.
 */
package com.n2.familycloud.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

/**
 * A list whose pull-down header (XListViewHeader) shows when the list was last updated, as given
 * by setFirstTime. Pulling down at the top opens the header; letting go closes it.
 */
public class XListView extends ListView {
	private XListViewHeader mHeaderView;
	private float mLastY;

	public XListView(Context context) {
		super(context);
		initView(context);
	}

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	private void initView(Context context) {
		mHeaderView = new XListViewHeader(context);
		addHeaderView(mHeaderView);
	}

	public void setFirstTime(String time) {
		mHeaderView.setRefreshTime(time);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			float deltaY = ev.getRawY() - mLastY;
			mLastY = ev.getRawY();
			if (getFirstVisiblePosition() == 0 && (deltaY > 0 || mHeaderView.getVisiableHeight() > 0)) {
				// Halving the delta makes the header follow the finger at half speed; for example,
				// a 40 px drag adds 20 px, and an upward drag shrinks it.
				mHeaderView.setVisiableHeight(mHeaderView.getVisiableHeight() + (int) (deltaY / 2));
				return true;
			}
			break;
		default:
			mHeaderView.setVisiableHeight(0);
			break;
		}
		return super.onTouchEvent(ev);
	}
}
