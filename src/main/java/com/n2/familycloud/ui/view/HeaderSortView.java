/*
 * Shows three checkable sort headers (initial, time and size) and turns clicks on them into an
 * integer sort code for an OrderInterface. All three share one click handler, which keeps only the
 * clicked item checked and resets the other two through initCheckTextView. Clicking an unchecked
 * item selects it in descending order. Clicking the already checked item flips its direction,
 * which is kept as the string tag "up" or "down" on that view, and swaps its right-hand arrow
 * drawable. Each item has a pair of codes: initial is 1 for up and 2 for down, time is 3 and 4,
 * and size is 5 and 6.
 */
package com.n2.familycloud.ui.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.RelativeLayout;

import com.n2.familycloud.R;
import com.n2.familycloud.inface.OrderInterface;

public class HeaderSortView extends RelativeLayout implements
		View.OnClickListener {
	private CheckedTextView mCheckedTextViewInitial;

	private CheckedTextView mCheckedTextViewSize;

	private CheckedTextView mCheckedTextViewTime;

	/**
	 * Receives each sort code; it may stay null, and then clicks only change the headers.
	 */
	private OrderInterface mOrderInterface = null;

	/**
	 * Each constructor ends in initView, so the three child views exist before any click or
	 * setVisibility call reaches them.
	 */
	public HeaderSortView(Context context) {
		super(context);
		initView(context);
	}

	public HeaderSortView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public HeaderSortView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}

	public HeaderSortView(Context context, AttributeSet attrs, int defStyleAttr,
			int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		initView(context);
	}

	private void initView(Context context) {
		inflate(context, R.layout.layout_sort, this);
		mCheckedTextViewInitial = (CheckedTextView) findViewById(R.id.checktextview_sort_initial);
		mCheckedTextViewTime = (CheckedTextView) findViewById(R.id.checktextview_sort_time);
		mCheckedTextViewSize = (CheckedTextView) findViewById(R.id.checktextview_sort_size);

		mCheckedTextViewInitial.setOnClickListener(this);
		mCheckedTextViewTime.setOnClickListener(this);
		mCheckedTextViewSize.setOnClickListener(this);

		// Initial starts checked with no tag, so a first tap on it finds no "up" tag, switches to
		// ascending and sends code 1.
		mCheckedTextViewInitial.setChecked(true);
	}

	/**
	 * Unchecks the item, and for positions 1 to 3 restores its top icon and the neutral sort arrow
	 * on the right, replacing any red up arrow; any other position only unchecks.
	 */
	private void initCheckTextView(CheckedTextView checkedTextView, int positon) {
		checkedTextView.setChecked(false);
		if (positon == 1) {
			checkedTextView.setCompoundDrawablesWithIntrinsicBounds(
					null,
					getResources().getDrawable(R.drawable.pic_zimu),
					getResources().getDrawable(
							R.drawable.icon_catalog_sort), null);
		}
		if (positon == 2) {
			checkedTextView.setCompoundDrawablesWithIntrinsicBounds(
					null,
					getResources().getDrawable(R.drawable.pic_shijan),
					getResources().getDrawable(
							R.drawable.icon_catalog_sort), null);
		}
		if (positon == 3) {
			checkedTextView
					.setCompoundDrawablesWithIntrinsicBounds(
							null,
							getResources().getDrawable(R.drawable.pic_wjdx),
							getResources().getDrawable(
									R.drawable.icon_catalog_sort), null);
		}
	}

	public void onClick(View v) {
		// Stays 0 for a view id that matches no case, and 0 is still passed to the listener.
		int type = 0;
		switch (v.getId()) {
		case R.id.checktextview_sort_initial:
			if (mCheckedTextViewSize.isChecked()) {
				initCheckTextView(mCheckedTextViewSize, 3);
			}
			if (mCheckedTextViewTime.isChecked()) {
				initCheckTextView(mCheckedTextViewTime, 2);
			}
			// A newly selected item always starts descending and keeps its current drawables,
			// which initCheckTextView reset to the neutral arrow when it was last deselected.
			if (!mCheckedTextViewInitial.isChecked()) {
				type = 2;
				mCheckedTextViewInitial.setChecked(true);
				mCheckedTextViewInitial.setTag("down");
			} else {
				Drawable mDrawable = null;
				String tag = (String) mCheckedTextViewInitial.getTag();

				// Flips the direction: "up" becomes "down" (code 2, neutral arrow), and any other
				// tag, including none, becomes "up" (code 1, red arrow).
				if ("up".equals(tag)) {
					mDrawable = getResources().getDrawable(
							R.drawable.icon_catalog_sort);
					type = 2;
					mCheckedTextViewInitial.setTag("down");
				} else {
					mDrawable = getResources().getDrawable(R.drawable.up_red);
					type = 1;
					mCheckedTextViewInitial.setTag("up");
				}
				mCheckedTextViewInitial.setCompoundDrawablesWithIntrinsicBounds(
						null, getResources().getDrawable(R.drawable.pic_zimu),
						mDrawable, null);
			}
			break;
		case R.id.checktextview_sort_time:
			if (mCheckedTextViewSize.isChecked()) {
				initCheckTextView(mCheckedTextViewSize, 3);
			}
			if (mCheckedTextViewInitial.isChecked()) {
				initCheckTextView(mCheckedTextViewInitial, 1);
			}
			if (!mCheckedTextViewTime.isChecked()) {
				type = 4;
				mCheckedTextViewTime.setChecked(true);
				mCheckedTextViewTime.setTag("down");
			} else {
				Drawable mDrawable = null;
				String tag = (String) mCheckedTextViewTime.getTag();
				if ("up".equals(tag)) {
					mDrawable = getResources().getDrawable(R.drawable.icon_catalog_sort);
					type = 4;
					mCheckedTextViewTime.setTag("down");
				} else {
					mDrawable = getResources().getDrawable(R.drawable.up_red);
					type = 3;
					mCheckedTextViewTime.setTag("up");
				}
				mCheckedTextViewTime.setCompoundDrawablesWithIntrinsicBounds(
						null, getResources().getDrawable(R.drawable.pic_shijan),
						mDrawable, null);
			}
			break;
		case R.id.checktextview_sort_size:
			if (mCheckedTextViewInitial.isChecked()) {
				initCheckTextView(mCheckedTextViewInitial, 1);
			}
			if (mCheckedTextViewTime.isChecked()) {
				initCheckTextView(mCheckedTextViewTime, 2);
			}
			if (!mCheckedTextViewSize.isChecked()) {
				type = 6;
				mCheckedTextViewSize.setChecked(true);
				mCheckedTextViewSize.setTag("down");
			} else {
				Drawable mDrawable = null;
				String tag = (String) mCheckedTextViewSize.getTag();
				if ("up".equals(tag)) {
					mDrawable = getResources().getDrawable(
							R.drawable.icon_catalog_sort);
					type = 6;
					mCheckedTextViewSize.setTag("down");
				} else {
					mDrawable = getResources().getDrawable(R.drawable.up_red);
					type = 5;
					mCheckedTextViewSize.setTag("up");
				}
				mCheckedTextViewSize.setCompoundDrawablesWithIntrinsicBounds(
						null, getResources().getDrawable(R.drawable.pic_wjdx),
						mDrawable, null);
			}
			break;
		default:
			break;
		}
		if (mOrderInterface != null) {
			mOrderInterface.order(type);
		}
	}

	/**
	 * Applies the visibility to each child and then to the container itself.
	 */
	public void setVisibility(int visibility) {
		mCheckedTextViewInitial.setVisibility(visibility);
		mCheckedTextViewSize.setVisibility(visibility);
		mCheckedTextViewTime.setVisibility(visibility);

		super.setVisibility(visibility);
	}

	public void setOrderInterface(OrderInterface orderInterface) {
		mOrderInterface = orderInterface;
	}
}
