/*
 * Shows short, centered toasts with a custom layout, keeping a single shared instance so a new
 * message cancels the one still on screen. Long text is shortened before display. The int overload
 * resolves a string resource and logs a missing id instead of throwing.
 */
package com.n2.familycloud.ui.toast;

import android.content.Context;
import android.content.res.Resources;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.n2.familycloud.R;

public class ReminderToast {
	private static final int SHOW_TIME = android.widget.Toast.LENGTH_SHORT;
	private static android.widget.Toast mToast = null;

	public static void show(Context context, String text) {
		Log.i("Toast", "Text:" + text);
		if (text != null) {
			// Cancelling before the static reference is replaced stops rapid calls from queuing
			// several toasts.
			if (mToast != null) {
				mToast.cancel();
			}

			// Keeps the first 5 and last 14 characters, so the result is always 22 long. For
			// example, a 30-character text becomes characters 0–4, then "...", then characters
			// 16–29.
			if (text.length() > 22) {
				text = text.substring(0, 5) + "..."
						+ text.substring(text.length() - 14, text.length());
			}
			Log.w("text", text);
			mToast = android.widget.Toast.makeText(context, text, SHOW_TIME);
			mToast.setGravity(Gravity.CENTER, 0, 0);
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// The view is inflated with no parent because the toast, not a layout, will own it.
			View view = inflater.inflate(R.layout.toast_reminder, null);
			TextView textView = (TextView) view
					.findViewById(R.id.TextViewInfo);
			// 17 equals Gravity.CENTER, which is horizontal and vertical centering combined.
			textView.setGravity(17);
			textView.setText(text);
			mToast.setView(view);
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
