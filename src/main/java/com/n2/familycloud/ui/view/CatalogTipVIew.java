/*
 * Lays out label chips in rows. setTipStrList rebuilds the children from a string list. onMeasure
 * computes the total size by walking the chips and starting a new row when the next chip would
 * pass the available width. onLayout repeats the same walk to place each chip. Both passes must
 * wrap under the same rule, or chips would land outside the measured area. The layout-params
 * overrides make every child carry MarginLayoutParams, which both passes cast to.
 */
package com.n2.familycloud.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.n2.familycloud.R;

import java.util.ArrayList;

/**
 * Flow layout of label chips: the chips are laid out left to right and wrap to a new line when
 * the width is used up. Tapping a chip hands its label to the ChooseTip listener.
 */
public class CatalogTipVIew extends ViewGroup {
	/**
	 * Must be set before any chip is tapped, because the click handler calls it directly.
	 */
	private ChooseTip mChooseTip;

	public interface ChooseTip {
		void setChooseTip(String tipStr);
	}

	public CatalogTipVIew(Context context) {
		super(context);
	}

	public CatalogTipVIew(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setChooseTip(ChooseTip chooseTip) {
		mChooseTip = chooseTip;
	}

	/**
	 * Replaces the chips by one chip per label of the list.
	 */
	public void setTipStrList(ArrayList<String> tipStrList) {
		// Old chips are dropped first, so each call shows exactly the given list; an empty list
		// leaves no chips.
		removeAllViews();
		LayoutInflater inflater = LayoutInflater.from(getContext());
		for (final String tipStr : tipStrList) {
			// Inflated with this view as parent but not attached, so the chip gets
			// MarginLayoutParams from generateLayoutParams and keeps its XML margins.
			TextView tipView = (TextView) inflater.inflate(R.layout.catalog_tip_tv, this, false);
			tipView.setText(tipStr);
			tipView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// tipStr is the loop's final variable, so each chip reports its own label.
					mChooseTip.setChooseTip(tipStr);
				}
			});
			addView(tipView);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Width available for chips inside the horizontal padding.
		int maxWidth = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
		int lineWidth = 0;
		int lineHeight = 0;
		int width = 0;
		int height = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			// Each chip is measured against the parent spec with its margins included.
			measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, 0);
			MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
			int childWidth = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
			int childHeight = child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
			// Wraps only when the line already holds a chip, so a chip wider than maxWidth still
			// gets a line of its own. For example, with maxWidth 300, chips of 120, 120 and 100
			// give lines of 240 and 100.
			if (lineWidth + childWidth > maxWidth && lineWidth > 0) {
				width = Math.max(width, lineWidth);
				height += lineHeight;
				lineWidth = 0;
				lineHeight = 0;
			}
			lineWidth += childWidth;
			lineHeight = Math.max(lineHeight, childHeight);
		}
		// The widest line plus padding; resolveSize then fits it to the spec, for example capping
		// it at the spec size under AT_MOST.
		width = Math.max(width, lineWidth) + getPaddingLeft() + getPaddingRight();
		height += lineHeight + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// Right edge available for chips, in this view's own coordinates.
		int maxRight = r - l - getPaddingRight();
		int left = getPaddingLeft();
		int top = getPaddingTop();
		int lineHeight = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
			int childWidth = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
			int childHeight = child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
			// Same wrap rule as onMeasure, except that left is compared to the left padding where
			// onMeasure compares lineWidth to 0.
			if (left + childWidth > maxRight && left > getPaddingLeft()) {
				left = getPaddingLeft();
				top += lineHeight;
				lineHeight = 0;
			}
			// The chip is placed inside its margins, while left advances by the margin-inclusive
			// width.
			child.layout(left + lp.leftMargin, top + lp.topMargin,
					left + lp.leftMargin + child.getMeasuredWidth(), top + lp.topMargin + child.getMeasuredHeight());
			left += childWidth;
			lineHeight = Math.max(lineHeight, childHeight);
		}
	}

	@Override
	public LayoutParams generateLayoutParams(AttributeSet attrs) {
		return new MarginLayoutParams(getContext(), attrs);
	}

	@Override
	protected LayoutParams generateDefaultLayoutParams() {
		return new MarginLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
	}

	@Override
	protected LayoutParams generateLayoutParams(LayoutParams p) {
		return new MarginLayoutParams(p);
	}

	@Override
	protected boolean checkLayoutParams(LayoutParams p) {
		// Rejecting other params makes addView convert them through
		// generateLayoutParams(LayoutParams), so the casts in onMeasure and onLayout hold.
		return p instanceof MarginLayoutParams;
	}
}
