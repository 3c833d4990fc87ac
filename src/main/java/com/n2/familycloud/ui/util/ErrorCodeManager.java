/*
 * Shows a toast for an error code using the string resource named "error_" plus the code, e.g.
 * code 7 looks up "error_7".
 */
package com.n2.familycloud.ui.util;

import a_vcard.android.util.Log;

import android.content.Context;

import com.n2.familycloud.ui.toast.ReminderToast;

public class ErrorCodeManager {
	private static final String TAG = "ErrorCodeManager";
	private static final boolean BUG = true;
	public static void showErrorCode(Context context, int errorCode) {
		try {
			if (BUG) Log.i(TAG, "showErrorCode:" + errorCode);
			int id = context.getResources().getIdentifier("error_" + errorCode, "string", context.getPackageName());
			// An ID of 0 means there is no such resource, and then nothing is shown; any exception
			// falls back to a toast with the raw code.
			if (id != 0) {
				String error = context.getString(id);
				ReminderToast.show(context, error);
			}
		} catch (Exception e) {
			ReminderToast.show(context, "ErrorCode:" + errorCode);
			e.printStackTrace();
		}
	}
}
