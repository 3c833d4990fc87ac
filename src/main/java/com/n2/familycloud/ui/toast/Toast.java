/*
 * Shows plain platform toasts through one shared static instance, remembering the last text shown.
 * The int overload looks up a string resource and logs a missing id.
 */
package com.n2.familycloud.ui.toast;

import android.content.Context;
import android.content.res.Resources;
import android.util.Log;

public class Toast {
	private static final int SHOW_TIME = 1000;
	private static android.widget.Toast mToast = null;
	private static String mCurrentText = "";
	
	public static void show(Context context, String text) {
		Log.i("Toast", "Text:" + text);
		if (text != null) {
			// New or changed text is only recorded. Only a repeat of the same text cancels the
			// earlier toast, so the repeat restarts rather than stacking.
			if (mToast == null || !text.equals(mCurrentText) ) {
				mCurrentText = text;
			} else {
				mToast.cancel();
			}
			
			mToast = android.widget.Toast.makeText(context, text, SHOW_TIME);
			mToast.show();
		}	
	}
	
	public static void show(Context context, int id) {
		try {
			String text = context.getString(id);
			show(context, text);
		} catch (Resources.NotFoundException e) {
			Log.e("Toast", "no fount such ID :" + id);
			e.printStackTrace();
		}
	}
}
