/*
 * Builds a view intent for a local file, shares the file as a content URI on newer Android
 * versions, and shows a toast when no app can open it.
 */
package com.n2.familycloud.ui.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;
import android.webkit.MimeTypeMap;

import com.n2.familycloud.R;
import com.n2.familycloud.ui.toast.ReminderToast;

import java.io.File;
import java.util.Locale;

/**
 * Opens a downloaded file with another app chosen by the MIME type of its extension.
 */
public class CallOtherOpenFile {

	public void openFile(Context context, File file) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		Uri uri;
		if (Build.VERSION.SDK_INT >= 24) {
			uri = FileProvider.getUriForFile(context, "com.n2.familycloud.fileprovider", file);
			intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		} else {
			uri = Uri.fromFile(file);
		}
		intent.setDataAndType(uri, getMIMEType(file));
		try {
			context.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			ReminderToast.show(context, R.string.toast_no_open);
		}
	}

	private String getMIMEType(File file) {
		String name = file.getName();
		int dot = name.lastIndexOf(".");
		if (dot >= 0) {
			String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(
					name.substring(dot + 1).toLowerCase(Locale.US));
			if (type != null) {
				return type;
			}
		}
		return "*/*";
	}

}
