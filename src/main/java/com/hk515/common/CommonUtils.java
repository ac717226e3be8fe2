package com.hk515.common;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.hk515.patient.common.utils.tools.StringUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The oldest version's small helpers (the obfuscated com.hk515.a.CommonUtils).
 */
public class CommonUtils {

    /** The string resource fmt with data filled in, data shown in the colour colorId. */
    public static CharSequence getColoredText(Context context, int fmt, String data, int colorId) {
        return StringUtils.formatColored(context, fmt, data, colorId);
    }

    /** The last four characters of a card or order number (the whole text when shorter). */
    public static String getShortNumber(String number) {
        // null and texts of four or fewer characters come back unchanged; "12345678" gives "5678".
        if (number == null || number.length() <= 4) {
            return number;
        }
        return number.substring(number.length() - 4);
    }

    /**
     * Sets an alarm at the start of the visit (date "yyyy-MM-dd", time "HH:mm" or "HH:mm-HH:mm"):
     * AlarmActivity then shows text. id tells the alarms apart; an unreadable date sets none.
     */
    public static void addAlarmReminder(Context context, String date, String time, int id, String text) {
        // "09:00-11:30" gives "09:00". A null or blank time falls back to 08:00 below.
        String start = time == null ? "" : time.split("-")[0].trim();
        Date at;
        try {
            // The text is parsed in the device's time zone. A null date makes it unparseable, so
            // no alarm is set.
            at = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).parse(date + " " + (start.isEmpty() ? "08:00" : start));
        } catch (ParseException e) {
            return;
        }
        Intent intent = new Intent().setClassName(context, "com.hk515.patient.smart_hospital.AlarmActivity")
                .putExtra("CONTENT", text).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // id is the request code, so a later call with the same id replaces the earlier alarm and
        // its text.
        PendingIntent pending = PendingIntent.getActivity(context, id, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // RTC_WAKEUP wakes the device, and a time already past fires at once.
        am.set(AlarmManager.RTC_WAKEUP, at.getTime(), pending);
    }
}
