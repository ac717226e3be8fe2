package com.hk515.utils;

/** Date text helpers for the pull-to-refresh lists. */
public class NumberFormatUtils {
	/** "yyyy-MM-dd HH:mm:ss" -> "MM-dd HH:mm"; other text is returned as it is. */
	public static String formatDateTime(String date) {
		if (date == null || date.length() < 16) {
			return date;
		}
		return date.substring(5, 16);
	}
}
