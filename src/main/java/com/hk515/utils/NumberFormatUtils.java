package com.hk515.utils;

/** Date text helpers for the pull-to-refresh lists. */
public class NumberFormatUtils {
	/** "yyyy-MM-dd HH:mm:ss" -> "MM-dd HH:mm"; other text is returned as it is. */
	public static String formatDateTime(String date) {
		if (date == null || date.length() < 16) {
			return date;
		}
		// Index 5 drops "yyyy-" and index 16 drops ":ss", which leaves the 11 characters "MM-dd
		// HH:mm".
		return date.substring(5, 16);
	}


	/** Now plus the given days as "yyyy-MM-dd HH:mm:ss" (a chat message's send time). */
	public static String getTimeString(int days) {
		java.util.Calendar c = java.util.Calendar.getInstance();
		c.add(java.util.Calendar.DAY_OF_MONTH, days);
		// A fixed locale keeps the digits and separators the same whatever the device's locale is.
		return new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss", java.util.Locale.CHINA).format(c.getTime());
	}

	/** A send time as a chat shows it: "HH:mm" today, else "yyyy-MM-dd HH:mm". */
	public static String formatTime(String time) {
		// Shorter text is shown as it is, and null becomes "".
		if (time == null || time.length() < 16) {
			return time == null ? "" : time;
		}
		// Today is found by matching the first 10 characters, "yyyy-MM-dd", of the current time.
		return time.startsWith(getTimeString(0).substring(0, 10)) ? time.substring(11, 16) : time.substring(0, 16);
	}

	/** Shows the time above a chat message. */
	public static void showTime(String time, android.widget.TextView view) {
		view.setVisibility(android.view.View.VISIBLE);
		view.setText(time);
	}

	/** A price with two decimals, e.g. 0.0 -> "0.00". */
	public static String formatPrice(double price) {
		return new java.text.DecimalFormat("0.00").format(price);
	}

	public static String format(double price) {
		return formatPrice(price);
	}
}
