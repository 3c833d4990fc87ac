/*
 * Turns a dash-separated date string of 4 to 10 characters into readable text by appending
 * localized year, month and day suffixes from string resources to each part.
 */
package com.n2.familycloud.ui.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.Log;

import com.n2.familycloud.R;

public class HybroadTimeUtil {
	private static final String TAG = "HybroadTimeUtil";

	@SuppressLint("SimpleDateFormat")
	public static String getTimeFormat(Context context, String t) {
		Log.i(TAG, "getTime ->   date:" + t);
		String year = context.getString(R.string.unkown);
		// Null input, or input shorter than 4 or longer than 10 characters, keeps the unknown
		// text. In range, splitting on "-" gives one to three parts, e.g. "Y-M" becomes Y, the
		// year suffix, M, then the month suffix. Four or more parts fall back to the unknown text,
		// and parts are used as written, without padding or checks.
		if (t != null && t.length() <= 10 && t.length() >= 4) {
			year = "";
			String[] timeDates = t.split("-");
			if (timeDates.length == 1) {
				year = new StringBuilder(String.valueOf(timeDates[0])).append(
						context.getString(R.string.format_year)).toString();
			} else if (timeDates.length == 2) {
				year = new StringBuilder(String.valueOf(timeDates[0])).append(
						context.getString(R.string.format_year)).append(
						timeDates[1])
						.append(context.getString(R.string.format_month))
						.toString();
			} else if (timeDates.length == 3) {
				year = new StringBuilder(String.valueOf(timeDates[0])).append(
						context.getString(R.string.format_year)).append(
						timeDates[1])
						.append(context.getString(R.string.format_month))
						.append(timeDates[2])
						.append(context.getString(R.string.day)).toString();
			} else {
				year = context.getString(R.string.unkown);
			}
		}
		return year;
	}
}
