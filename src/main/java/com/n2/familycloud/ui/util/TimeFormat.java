/*
 * Formats and parses local times with a new SimpleDateFormat on each call, since that class is not
 * thread-safe and these static methods can be called from any thread.
 */
package com.n2.familycloud.ui.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Times as the box databases and the notice table store them ("yyyy-MM-dd HH:mm:ss").
 */
public class TimeFormat {

	private static final String DB_PATTERN = "yyyy-MM-dd HH:mm:ss";

	/**
	 * The current local time in the given SimpleDateFormat pattern.
	 */
	public static String getCurrentTime(String pattern) {
		return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date());
	}

	/**
	 * Parses a database time; null when the text is not in that form.
	 */
	public static Date getDate(String time) {
		try {
			// parse reads from the start of the text and ignores anything after the seconds.
			return new SimpleDateFormat(DB_PATTERN, Locale.getDefault()).parse(time);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return null;
	}

}
