/*
 * Provides one lazily created shared instance whose AppExit closes the app's task, starting from a
 * given activity.
 */
package com.n2.familycloud.ui.util;

import android.app.Activity;
import android.content.Context;

/**
 * Leaving the app from the home screen.
 */
public class ActivityUtils {

	private static ActivityUtils mActivityUtils;

	private ActivityUtils() {
	}

	public static synchronized ActivityUtils getAppManager() {
		if (mActivityUtils == null) {
			mActivityUtils = new ActivityUtils();
		}
		return mActivityUtils;
	}

	/**
	 * Finishes the given activity and every activity below it in its task, which closes the
	 * task.
	 */
	public void AppExit(Context context) {
		// Any other Context, such as the application, is ignored and nothing is closed.
		if (context instanceof Activity) {
			((Activity) context).finishAffinity();
		}
	}

}
