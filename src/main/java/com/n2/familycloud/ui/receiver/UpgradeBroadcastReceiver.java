/*
 * Relaunches the app's launcher activity when a package broadcast names this app's own package.
 * onReceive accepts the added or replaced action, strips the data string down to a package name,
 * and on a match starts LogoActivity in a new task. getIntentFilter builds a filter for
 * registering the receiver in code.
 */
package com.n2.familycloud.ui.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

public class UpgradeBroadcastReceiver extends BroadcastReceiver {
	public final static String ACTION_ADDED = "android.intent.action.PACKAGE_ADDED";
	public final static String ACTION_REPLACED = "android.intent.action.PACKAGE_REPLACED";

	@Override
	public void onReceive(Context context, Intent intent) {
		Log.i("UpgradeBroadcastReceiver", "text333:" + intent.getAction());
		if (intent.getAction().equals(ACTION_REPLACED)||intent.getAction().equals(ACTION_ADDED)) {

			String packageName_1 = intent.getDataString();
			// Package broadcasts carry data such as "package:com.n2.familycloud"; dropping the
			// prefix leaves the bare name compared below.
			String packageName = packageName_1.replace("package:", "");
			if (("com.n2.familycloud").equals(packageName)) {
				try {
					Intent startApp = new Intent();
					startApp.setClassName("com.n2.familycloud","com.n2.familycloud.ui.LogoActivity");
					startApp.setAction("android.intent.action.MAIN");
					startApp.addCategory(Intent.CATEGORY_LAUNCHER);
					// A receiver's context is not an activity, so the launch needs a new task.
					startApp.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(startApp);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	public IntentFilter getIntentFilter() {
		IntentFilter intentFilter = new IntentFilter();
		// Only the replaced action is added, so a receiver registered with this filter gets no
		// added broadcasts through it.
		intentFilter.addAction(ACTION_REPLACED);
		// These broadcasts carry package: data URIs, and a filter with no data scheme would not
		// match them.
		intentFilter.addDataScheme("package");
		return intentFilter;
	}
}
