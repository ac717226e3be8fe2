/*
 * Static helpers for formatting millisecond times, parsing time text back to milliseconds, day
 * arithmetic, chat-style time labels and a one-second click gate, plus a few instance methods for
 * calendar pages. Parsing goes through toMillis, which uses 0 as its failure value. parseCalendar,
 * isExpired, showTime and isNotAfterNow all build on it. The account, phone and name checks near
 * the end only forward to StringUtils, while the birth-date checks parse on their own with the
 * date pattern.
 */
package com.hk515.patient.common.utils.tools;

import android.widget.TextView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 日期时间工具。时间文字默认为 "yyyy-MM-dd HH:mm:ss"；解析时也接受 "yyyy-MM-dd HH:mm"、
 * "yyyy-MM-dd"、"yyyy/MM/dd HH:mm:ss" 与毫秒数。
 * 带 double 参数的方法取"当前时刻加上这些毫秒"，0 即当前时刻。
 */
public class DateUtils {

    public static final String DATE_TIME_PATTERN = "yyyy-MM-dd HH:mm:ss";
    public static final String DATE_PATTERN = "yyyy-MM-dd";

    /**
     * Patterns are tried in this order and the first success wins. Order matters because
     * SimpleDateFormat.parse(String) accepts a match on a leading part of the text and ignores the
     * rest. If "yyyy-MM-dd" came first, a time with seconds would parse under it and lose its
     * time.
     */
    private static final String[] PARSE_PATTERNS = {
            DATE_TIME_PATTERN, "yyyy-MM-dd HH:mm", DATE_PATTERN, "yyyy/MM/dd HH:mm:ss", "yyyy/MM/dd"};

    /**
     * Indexed by Calendar.DAY_OF_WEEK minus 1, since Calendar counts Sunday as 1.
     */
    private static final String[] WEEKDAYS = {"周日", "周一", "周二", "周三", "周四", "周五", "周六"};

    /**
     * Shared by every caller of isClickAllowed, so the one-second gate applies app-wide rather
     * than per button.
     */
    private static long lastClickTime;

    /* ---------------- 格式化 ---------------- */

    public static String formatDate(long millis, String pattern) {
        // A new SimpleDateFormat per call, because that class isn't thread-safe. The device's
        // default time zone applies.
        return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(millis));
    }

    /**
     * @param offsetMillis 相对当前时刻的毫秒数
     * @return "yyyy-MM-dd HH:mm:ss"
     */
    public static String formatDate(double offsetMillis) {
        return formatDate(now(offsetMillis), DATE_TIME_PATTERN);
    }

    public static String formatTime(double offsetMillis) {
        return formatDate(now(offsetMillis), DATE_TIME_PATTERN);
    }

    /**
     * @return 毫秒时间戳文字
     */
    public static String getTimestamp(double offsetMillis) {
        return String.valueOf(now(offsetMillis));
    }

    public static String getCurrentTime() {
        return formatDate(System.currentTimeMillis(), DATE_TIME_PATTERN);
    }

    public static String getCurrentDateTime() {
        return formatDate(System.currentTimeMillis(), DATE_TIME_PATTERN);
    }

    /**
     * 个位数补 0，如 3 → "03"
     */
    public static String padZero(int value) {
        // Only 0 to 9 get a leading zero; -3 stays "-3" and 12 stays "12".
        return value < 10 && value >= 0 ? "0" + value : String.valueOf(value);
    }

    /**
     * 月份显示文字，如 "03" → "3月"
     */
    public static String formatMonth(String month) {
        try {
            // A null or non-numeric month is returned unchanged, because the catch covers any
            // exception.
            return Integer.parseInt(month.trim()) + "月";
        } catch (Exception e) {
            return month;
        }
    }

    /* ---------------- 解析 ---------------- */

    /**
     * @return 毫秒数；空或无法解析时为 0
     */
    public static long toMillis(String time) {
        if (time == null) {
            return 0;
        }
        time = time.trim();
        if (time.length() == 0) {
            return 0;
        }
        // An all-digit text is already taken as a millisecond count rather than a compact date,
        // e.g. "1500" gives 1500.
        if (time.matches("\\d+")) {
            return Long.parseLong(time);
        }
        for (String pattern : PARSE_PATTERNS) {
            SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.CHINA);
            // Strict parsing rejects out-of-range fields, such as month 13, instead of rolling
            // them into the next year.
            format.setLenient(false);
            try {
                return format.parse(time).getTime();
            } catch (ParseException ignored) {
            }
        }
        return 0;
    }

    public static long parseTimestamp(String time) {
        return toMillis(time);
    }

    public static long parseToMillis(String time) {
        return toMillis(time);
    }

    /**
     * @return 该时刻的 Calendar；空或无法解析时为 null
     */
    public static Calendar parseCalendar(String time) {
        long millis = toMillis(time);
        // 0 is toMillis's failure value, so it maps to null.
        if (millis == 0) {
            return null;
        }
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(millis);
        return calendar;
    }

    public static Calendar parseDate(String date) {
        return parseCalendar(date);
    }

    /* ---------------- 计算 ---------------- */

    /**
     * @return calendar 的副本加上 amount 个 field（如 Calendar.DATE）
     */
    public static Calendar addDays(Calendar calendar, int field, int amount) {
        // Works on a clone, so the caller's Calendar is unchanged. field can be any Calendar
        // field, e.g. Calendar.MONTH with -1.
        Calendar result = (Calendar) calendar.clone();
        result.add(field, amount);
        return result;
    }

    /**
     * 两个日期相隔的天数（只看日期，不看时刻），end 在 start 之前时为负
     */
    public static int daysBetween(Calendar start, Calendar end) {
        // Rounding absorbs days that aren't 24 hours long: across a daylight-saving change, a
        // 23-hour gap is 0.958 days and rounds to 1.
        return (int) Math.round((dayStart(end) - dayStart(start)) / 86400000.0);
    }

    /**
     * 过期时间已过，或为空、无法解析时为 true
     */
    public static boolean isExpired(String expireTime) {
        long millis = toMillis(expireTime);
        return millis == 0 || millis < System.currentTimeMillis();
    }

    /**
     * 防止重复点击：距上次放行不足 1000 毫秒时为 false
     */
    public static synchronized boolean isClickAllowed() {
        long now = System.currentTimeMillis();
        // Example: after a pass at t, a call at t+400 is refused and does not move lastClickTime,
        // while one at t+1000 passes. The first call ever passes, because lastClickTime starts at
        // 0.
        if (now - lastClickTime < 1000) {
            return false;
        }
        lastClickTime = now;
        return true;
    }

    /* ---------------- 消息时间显示 ---------------- */

    /**
     * 把消息时间写到 view：今天 "HH:mm"，昨天 "昨天 HH:mm"，今年 "MM-dd HH:mm"，更早 "yyyy-MM-dd"。
     *
     * @param offsetMillis 当前时刻的修正毫秒数
     */
    public static void showTime(String time, TextView view, double offsetMillis) {
        long millis = toMillis(time);
        if (millis == 0) {
            view.setText(time == null ? "" : time);
            return;
        }
        Calendar now = Calendar.getInstance();
        now.setTimeInMillis(now(offsetMillis));
        Calendar then = Calendar.getInstance();
        then.setTimeInMillis(millis);
        // days counts from the message's day to today, so 23:50 yesterday seen at 00:10 gives 1. A
        // future time gives a negative count and falls through to the year check.
        int days = daysBetween(then, now);
        String text;
        if (days == 0) {
            text = formatDate(millis, "HH:mm");
        } else if (days == 1) {
            text = "昨天 " + formatDate(millis, "HH:mm");
        } else if (then.get(Calendar.YEAR) == now.get(Calendar.YEAR)) {
            text = formatDate(millis, "MM-dd HH:mm");
        } else {
            text = formatDate(millis, DATE_PATTERN);
        }
        view.setText(text);
    }

    public static void displayTime(String time, TextView view, int offsetMillis) {
        showTime(time, view, offsetMillis);
    }

    /* ---------------- 日历 ---------------- */

    /**
     * @return date 之后第 days 天（可为负）的 "yyyy-MM-dd"
     */
    public String getDateString(Date date, int days) {
        // This and the two weekday methods are instance methods, so they need a DateUtils object,
        // unlike the rest of the class.
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.add(Calendar.DATE, days);
        return formatDate(calendar.getTimeInMillis(), DATE_PATTERN);
    }

    /**
     * @return 星期几的文字，如 "周一"
     */
    public String getWeekday(String date) {
        int number = getWeekdayNumber(date);
        return number < 0 ? "" : WEEKDAYS[number];
    }

    /**
     * @return 0 周日，1 周一 … 6 周六；无法解析时为 -1
     */
    public int getWeekdayNumber(String date) {
        Calendar calendar = parseCalendar(date);
        return calendar == null ? -1 : calendar.get(Calendar.DAY_OF_WEEK) - 1;
    }

    private static long now(double offsetMillis) {
        // The double offset is truncated toward zero, so 1500.9 adds 1500 ms.
        return System.currentTimeMillis() + (long) offsetMillis;
    }

    private static long dayStart(Calendar calendar) {
        Calendar day = (Calendar) calendar.clone();
        // Zeroing the time fields gives that day's midnight in the calendar's own time zone.
        day.set(Calendar.HOUR_OF_DAY, 0);
        day.set(Calendar.MINUTE, 0);
        day.set(Calendar.SECOND, 0);
        day.set(Calendar.MILLISECOND, 0);
        return day.getTimeInMillis();
    }

    // The oldest version's input checks, called under this class's name; they hand on to StringUtils.
    public static boolean isValidAccount(String s) {
        // isValidUserName forwards to this same check. hasInvalidChars, containsIllegalChars and
        // isInvalidFormat all share StringUtils.containsIllegalChar.
        return StringUtils.isValidAccount(s);
    }

    public static boolean isValidUserName(String s) {
        return StringUtils.isValidAccount(s);
    }

    /** Blanks, non-ASCII characters or ' " < > \ */
    public static boolean hasInvalidChars(String s) {
        return StringUtils.containsIllegalChar(s);
    }

    public static boolean containsIllegalChars(String s) {
        return StringUtils.containsIllegalChar(s);
    }

    public static boolean isInvalidFormat(String s) {
        return StringUtils.containsIllegalChar(s);
    }

    public static boolean isLengthOutOfRange(String s, int min, int max) {
        return StringUtils.isLengthOutOfRange(s, min, max);
    }

    public static boolean isMobileNumber(String s) {
        return StringUtils.isMobileNumber(s);
    }

    public static boolean isValidPhone(String s) {
        return StringUtils.isMobileNumber(s);
    }

    public static boolean isValidName(String s) {
        return StringUtils.isValidName(s);
    }

    /** A yyyy-MM-dd birth date: 0 when valid, -1 when it is no date, -2 when it lies after today. */
    public static int checkBirthDate(String date) {
        // Unlike toMillis, only the date pattern is accepted. Today parses to its midnight, which
        // is not after now, so it gives 0, while tomorrow gives -2.
        java.text.SimpleDateFormat format = new java.text.SimpleDateFormat(DATE_PATTERN, java.util.Locale.CHINA);
        format.setLenient(false);
        try {
            return format.parse(date).getTime() > System.currentTimeMillis() ? -2 : 0;
        } catch (java.text.ParseException e) {
            return -1;
        }
    }

    public static boolean isNotAfterNow(String time) {
        // false when the date/time can't be parsed
        long millis = toMillis(time);
        // Unlike checkBirthDate, this accepts every form toMillis reads, including a time of day.
        return millis != 0 && millis <= System.currentTimeMillis();
    }

    /** A yyyy-MM-dd date that exists and does not lie after today (birth dates, treatment dates). */
    public static boolean isValidDate(String date) {
        // Both -1 and -2 give false.
        return checkBirthDate(date) == 0;
    }
}
