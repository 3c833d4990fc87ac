/*
 * Shows a full-screen popup with a message and two buttons, and reports the pressed button through
 * a DismissResultListener before closing itself. The message is fixed at construction.
 * setOnClickListener must be called before either button is pressed, because onClick calls the
 * listener without a null check.
 */
package com.n2.familycloud.ui.view;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.n2.familycloud.R;

public class ReminderPopupWindow extends PopupWindow implements View.OnClickListener {
	private DismissResultListener dismissResultListener;
	Context mcontext;
	TextView toastB_negative;
	TextView toastB_positive;
	TextView toastB_text;
	String text;

	public ReminderPopupWindow(Context context, String text) {
		mcontext = context;
		this.text = text;
		View contentView = ((LayoutInflater) mcontext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.popup_window_reminder, null);
		setContentView(contentView);
		// -1 is MATCH_PARENT, so the popup fills its window in both directions.
		setWidth(-1);
		setHeight(-1);
		setFocusable(true);
		setOutsideTouchable(true);

		initView(contentView);
	}

	/**
	 * Instead of placing the popup below the given view, centers it in that view's window.
	 */
	public void showAsDropDown(View parent) {

		showAtLocation(parent, Gravity.CENTER, 0, 0);
	}

	private void initView(View contentView) {

		toastB_negative = (TextView) contentView
				.findViewById(R.id.toastB_negative);
		toastB_positive = (TextView) contentView
				.findViewById(R.id.toastB_positive);
		toastB_text = (TextView) contentView.findViewById(R.id.toastB_text);
		toastB_text.setText(text);
		toastB_negative.setOnClickListener(this);
		toastB_positive.setOnClickListener(this);
	}

	public void setOnClickListener(DismissResultListener dismissResultListener) {
		this.dismissResultListener = dismissResultListener;
	}

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.toastB_negative:
			dismissResultListener.doCancel();
			break;
		case R.id.toastB_positive:
			dismissResultListener.doConfirm();
			break;
		}
		// Runs after any click, so the popup closes after either callback.
		dismiss();
	}

	public interface DismissResultListener {
		void doConfirm();

		void doCancel();
	}
}
