/*
 * A process-wide singleton that replaces the default uncaught-exception handler in init and
 * remembers the previous one. When a thread dies, uncaughtException first records the report to
 * logcat and to a file, then calls the previous handler. The usual crash handling therefore still
 * happens, but only after the log exists.
 */
package com.n2.familycloud.ui.util;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Uncaught-exception handler: writes the stack trace to files/crash/crash-&lt;time&gt;.log and then
 * hands the exception on to the handler that was installed before.
 */
public class CrashException implements Thread.UncaughtExceptionHandler {

	private static final String TAG = "CrashException";

	private static CrashException mCrashException;

	private Thread.UncaughtExceptionHandler mDefaultHandler;

	private Context mContext;

	private CrashException() {
	}

	public static synchronized CrashException getInstance() {
		if (mCrashException == null) {
			mCrashException = new CrashException();
		}
		return mCrashException;
	}

	public void init(Context context) {
		// mContext is set before the handler is installed, because saveCrashLog needs it to find
		// the files directory.
		mContext = context;
		mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(this);
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		saveCrashLog(thread, ex);
		if (mDefaultHandler != null) {
			mDefaultHandler.uncaughtException(thread, ex);
		}
	}

	private void saveCrashLog(Thread thread, Throwable ex) {
		StringWriter sw = new StringWriter();
		PrintWriter pw = new PrintWriter(sw);
		pw.println("time: " + TimeFormat.getCurrentTime("yyyy-MM-dd HH:mm:ss"));
		pw.println("device: " + Build.MODEL + " android " + Build.VERSION.RELEASE);
		pw.println("thread: " + thread.getName());
		ex.printStackTrace(pw);
		pw.close();
		Log.e(TAG, sw.toString());

		// Failures here are caught and logged so the previous handler still runs. Reports written
		// in the same second share a file name, and the later one replaces the earlier.
		try {
			File dir = new File(mContext.getFilesDir(), "crash");
			dir.mkdirs();
			FileWriter writer = new FileWriter(new File(dir, "crash-"
					+ TimeFormat.getCurrentTime("yyyyMMdd-HHmmss") + ".log"));
			writer.write(sw.toString());
			writer.close();
		} catch (Exception e) {
			Log.e(TAG, "saveCrashLog -> " + e.toString());
		}
	}

}
