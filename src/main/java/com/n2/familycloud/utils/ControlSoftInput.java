/*
 * Hides the on-screen keyboard for a view's window or toggles it, using the system input method
 * service.
 */
package com.n2.familycloud.utils;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public class ControlSoftInput {

	public static void hideSoftInput(Context context, View et) {
		InputMethodManager imm = (InputMethodManager) context
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		// 隐藏软键盘
		imm.hideSoftInputFromWindow(et.getWindowToken(), 0);
	}

	public static void showSoftInput(Context mContext, View view) {
		InputMethodManager imm = (InputMethodManager) mContext
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Toggles instead of showing for the given view, so calling it while the keyboard is up
		// hides it.
		imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
	}

}
