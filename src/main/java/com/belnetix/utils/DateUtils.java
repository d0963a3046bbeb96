/*
 * Formats dates into strings with SimpleDateFormat. Each call builds a new formatter using the
 * default locale and time zone.
 */
package com.belnetix.utils;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtils {

	/**
	 * These patterns are public and not final, so a change anywhere alters what getNow() returns.
	 */
	public static String FORMAT_DATE = "yyyy-MM-dd";
	public static String FORMAT_TIME = "HH:mm:ss";
	public static String FORMAT_LONG = "yyyy-MM-dd HH:mm";
	
	public static String FORMAT_DATE_CN = "yyyy年MM月dd";
	public static String FORMAT_TIME_CN = "HH时mm分ss";
	public static String FORMAT_LONG_CN = "yyyy年MM月dd日 HH时mm分";

	/**
	 * 获取系统当前日期
	 * 
	 * @return String
	 */
	public static String getNow() {
		return format(new Date(), FORMAT_DATE);
	}

	public static String getNow(String pattern) {
		return format(new Date(), pattern);
	}
	
	/**
	 * timestamps is in epoch milliseconds, which is what Date(long) expects.
	 */
	public static String parse(long timestamps, String pattern){
		return format(new Date(timestamps),pattern);		
	}
	
	private static String format(Date date, String pattern) {
		// The public methods always pass a new Date, so the empty-string branch is not reached
		// through them.
		if (date != null) {
			SimpleDateFormat df = new SimpleDateFormat(pattern);
			return df.format(date);
		} else {
			return "";
		}
	}
}
