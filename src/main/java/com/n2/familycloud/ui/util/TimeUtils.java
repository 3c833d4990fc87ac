/*
 * Formats durations as text: milliseconds become zero-padded hours:minutes:seconds, and a count of
 * seconds given as a string becomes a short readable form.
 */
package com.n2.familycloud.ui.util;

public class TimeUtils {

	public static String parseString(int time) {
		int hour = 0;
		int min = 0;
		int sec = 0;
		String str = "";

		// Integer division drops the leftover milliseconds, so 3725999 becomes 3725 s, which is 1
		// h, 2 min, 5 s and prints "01:02:05". Hours are not capped, so 100 h prints as "100".
		time /= 1000;
		hour = time / 3600;
		if (hour > 0) {
			time -= hour * 3600;
		}
		str += parseDigit(hour);

		min = time / 60;
		if (min > 0) {
			time -= min * 60;
		}
		str += ":" + parseDigit(min);

		sec = time;
		str += ":" + parseDigit(sec);

		return str;
	}

	private static String parseDigit(int time) {
		if (time < 10) {
			return "0" + time;
		} else {
			return "" + time;
		}
	}
	
	public static String formatDuring(String ss) {
	    // Non-numeric text throws NumberFormatException. For example, 45 gives "45s", 125 gives
	    // "02min" and 3700 gives "01:01".
	    long s = Long.parseLong(ss);
	    long days = s / (60 * 60 * 24);
	    long hours = s % (60 * 60 * 24) / (60*60);
        String hourstr = "";
	    if(hours < 10){
	        hourstr = "0"+hours;
	    }else{
	        hourstr = ""+hours;
	    }
	    long minutes = s % (60 * 60 * 24) % (60*60) / 60;
	    String minutestr = "";
        if(minutes < 10){
            minutestr = "0"+minutes;
        }else{
            minutestr = ""+minutes;
        }
	    // When days is non-zero but hours is 0, the days are still shown. For example, 86460 gives
	    // "1天 00:01".
	    return (days == 0) ? (hours == 0 ? (minutes == 0 ? (s + "s") : ( minutestr+ "min")) : (hourstr + ":" + minutestr))
                : (days + "天 " + hourstr + ":" + minutestr);
	}
}
