/*
 * Extends HorizontalScrollView to report scroll progress. It forwards each computeScroll to an
 * optional listener. After every scroll change it tells an OnBorderListener whether the offset is
 * at the maximum, at zero, or in between.
 */
package com.n2.familycloud.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.HorizontalScrollView;

public class MyHorizontalScrollView extends HorizontalScrollView {
	private OnComputeScrollListener listener;
	private OnBorderListener onBorderListener;
	private int childtab = 1;

	public MyHorizontalScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public MyHorizontalScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	public void setChildTab(int i){
		childtab=i;
	}
	public MyHorizontalScrollView(Context context) {
		super(context);
	}

	@Override
	public void computeScroll() {
		super.computeScroll();
		if (listener != null) {
			listener.computeScroll(this);
		}
	}

	public void setOnComputeScrollListener(OnComputeScrollListener l) {
		listener = l;
	}
	public interface OnBorderListener {
		void onLeft();
		void onRight();
		void onOther();
	}
	
	public void setOnBorderListener(OnBorderListener onBorderListener) {
		this.onBorderListener = onBorderListener;
	}
	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		// Reads the first child's width, so a child must be attached before any scroll change.
		Log.e("zhao", "l = "+ l + "   t =" + t + "  oldl = " +oldl  + "   oldt= "+ oldt  + "   need= " + (getChildAt(0).getWidth() - getWidth() ));
		super.onScrollChanged(l, t, oldl, oldt);
		doOnBorderListener(l);	
	}
	private void doOnBorderListener(int l) {
		// Maximum offset is child width minus view width; e.g. 1000 and 360 give 640, where onLeft
		// fires, with onRight at 0 and onOther elsewhere.
		if (l == getChildAt(0).getWidth() - getWidth()) {
			if (onBorderListener != null) {
				onBorderListener.onLeft();
			}
		} else if (l == 0) {
			if (onBorderListener != null) {
				onBorderListener.onRight();
			}
		}else{
			if(onBorderListener != null){
				onBorderListener.onOther();
			}
		}
		

	}
	interface OnComputeScrollListener {
		void computeScroll(View view);

	}
	
}
