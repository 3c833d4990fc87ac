/*
 * Formats millisecond timestamps and Date values into date strings with fixed patterns. It
 * compares such strings by prefix to test for the same day, month or year, and stamps the current
 * time onto two refreshable list views. Each method builds its own SimpleDateFormat, so no
 * formatter is shared between calls, and every pattern uses the device's default time zone and
 * locale.
 */
package com.n2.familycloud.utils;

import android.annotation.SuppressLint;
import android.content.Context;

import com.n2.familycloud.R;
import com.n2.familycloud.ui.view.RefreshListView;
import com.n2.familycloud.ui.view.XListView;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 时间戳、日期转换工具类
 *
 */
@SuppressLint("SimpleDateFormat")
public class TimeStampToDateUtil {

	/**
	 * 时间戳转日期
	 * @param timeStamp
	 */
	public static String getStampTime(long timeStamp){
		// Full date and time to the second; both setUpdatetime methods pass the current time
		// through here.
		SimpleDateFormat sdr = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		
		Date date = new Date(timeStamp);
		return sdr.format(date);
	}
	
	/**
	 * 时间戳转换 年月日
	 * @param timeStamp
	 * @return
	 */
	public static String getStampDay(long timeStamp) {
		SimpleDateFormat sdr = new SimpleDateFormat("yyyy-MM-dd");
		
		Date date = new Date(timeStamp);
		return sdr.format(date);
	}
	
	/**
	 * 时间戳转换到 年月日
	 * @param timeStamp
	 * @return
	 */
	public static String getStampDay2(long timeStamp){
		SimpleDateFormat sdr = new SimpleDateFormat("yyyy年MM月dd");
		
		Date date = new Date(timeStamp);
		return sdr.format(date);
	}
	
	/**
	 * 获取日期 （年月日）
	 * @param date
	 * @return
	 */
	public static String getStampDay3(Date date){
		SimpleDateFormat sdr = new SimpleDateFormat("yyyy年MM月dd日");
		return sdr.format(date);
	}
	public static String getStampDay3(Context c,long timeStamp) {
		// The year and month separators come from string resources, so the pattern follows the
		// app's current language; no separator follows the day.
		SimpleDateFormat sdr = new SimpleDateFormat("yyyy"+c.getString(R.string.format_year)+"MM"+c.getString(R.string.format_month)+"dd");
		
		Date date = new Date(timeStamp);
		return sdr.format(date);
	}
	/**
	 * 比较 两个时间戳是同一天
	 * @param firstTimeStamp
	 * @param secondTimeStamp
	 * @return
	 */
	public static boolean compareDay(String firstTimeStamp,String secondTimeStamp){
		// Plain string equality, so both inputs must come from the same day-only pattern such as
		// getStampDay; two getStampTime strings differ whenever the time of day differs.
		return firstTimeStamp.equals(secondTimeStamp);
	}
	
	/**
	 * 比较两个时间戳是否在同一个月
	 * @param firstTimeStamp
	 * @param secondTimeStamp
	 * @return
	 */
	public static boolean compareMonth(String firstTimeStamp,String secondTimeStamp){
		// In a yyyy-MM-dd string the first seven characters are the year, the dash and the month;
		// input shorter than seven characters throws StringIndexOutOfBoundsException.
		return firstTimeStamp.substring(0, 7).equals(secondTimeStamp.substring(0, 7));
	}
	
	/**
	 * 比较两个时间戳是否在同一个年
	 * @param firstTimeStamp
	 * @param secondTimeStamp
	 * @return
	 */
	
	public static boolean compareYear(String firstTimeStamp,String secondTimeStamp){
		// Compares only the four-digit year prefix; input shorter than four characters throws.
		return firstTimeStamp.substring(0, 4).equals(secondTimeStamp.substring(0, 4));
	}
	
	/**
	 * 给刷新类控件 设置更新时间
	 * @param mRefreshListView
	 */
	public static void setUpdatetime(RefreshListView mRefreshListView) {
		// 获取系统时间
		long currentTimeMillis = System.currentTimeMillis();

		String getStampDay = TimeStampToDateUtil.getStampTime(currentTimeMillis);

		mRefreshListView.setFirstTime(getStampDay);
	}
	public static void setUpdatetime(XListView mListView) {
		// 获取系统时间
		long currentTimeMillis = System.currentTimeMillis();

		String getStampDay = TimeStampToDateUtil.getStampTime(currentTimeMillis);
		// 给我们的控件进行设置时间
		mListView.setFirstTime(getStampDay);
	}
	
}
