/*
 * Wraps android.util.Log so every call site passes a flag that decides whether the line is written
 * at all. When the flag is false nothing is logged.
 */
package com.n2.familycloud.log;

import android.util.Log;

public class Hlog {
	public static final String TAG_Video = "VideoDeviceSoftFragment";
	
	/**
	 * Info messages alone get a "Message:" prefix; the other four levels pass msg through
	 * unchanged.
	 */
	public static void i(boolean boolen, String tag, String msg) {
		if (boolen) {
			Log.i(tag, "Message:" + msg);
		}
	}

	public static void e(boolean boolen, String tag, String msg) {
		if (boolen) {
			Log.e(tag, msg);
		}
	}

	public static void d(boolean boolen, String tag, String msg) {
		if (boolen) {
			Log.d(tag, msg);
		}
	}
	public static void v(boolean boolen, String tag, String msg) {
		if (boolen) {
			Log.v(tag, msg);
		}
	}
	public static void w(boolean boolen, String tag, String msg) {
		if (boolen) {
			Log.w(tag, msg);
		}
	}
}
